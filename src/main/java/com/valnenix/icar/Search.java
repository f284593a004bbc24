/*
 * Shows search results by placing a SearchView, built from the "text" intent extra, in the
 * container; back finishes the screen.
 */
package com.valnenix.icar;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

//搜索结果
public class Search extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_search);
		LinearLayout layoutMore_search = (LinearLayout) findViewById(R.id.layoutMore_search);
		// getStringExtra returns null when the extra is absent, and that null is passed to the
		// view as it is.
		SearchView view = new SearchView(this, getIntent().getStringExtra("text"));
		layoutMore_search.addView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		ImageView ivSearch_back = (ImageView) findViewById(R.id.ivSearch_back);
		ivSearch_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
