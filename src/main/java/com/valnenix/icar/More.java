/*
 * Places a MoreFrame in the layoutMore container so it fills it, with a back icon that finishes
 * the activity.
 */
package com.valnenix.icar;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valnenix.tp.MoreFrame;

//更多
public class More extends Activity {
	private MoreFrame moreFrame;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		LinearLayout layoutMore = (LinearLayout) findViewById(R.id.layoutMore);
		// The frame is given this activity as its context, so it can start screens and inflate
		// views from it.
		moreFrame = new MoreFrame(this);
		layoutMore.addView(moreFrame, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		ImageView ivmoreBack = (ImageView) findViewById(R.id.ivmoreBack);
		ivmoreBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
