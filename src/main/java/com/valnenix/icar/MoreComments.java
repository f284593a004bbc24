/*
 * Reads an item key and a type from the starting intent and passes both to a MoreComments_View,
 * which is added to fill the layoutMore_commentsMore container. The back icon closes the screen.
 */
package com.valnenix.icar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class MoreComments extends Activity {
	private int itemkey;
	private int type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_more_comments);
		Intent intent = getIntent();
		// Both extras fall back to 0 when the caller leaves them out, and the view is then built
		// with 0.
		itemkey = intent.getIntExtra("itemkey",0);
		type = intent.getIntExtra("type", 0);
		final LinearLayout layoutMore_commentsMore = (LinearLayout)findViewById(R.id.layoutMore_commentsMore);
		MoreComments_View view = new MoreComments_View(MoreComments.this,itemkey,type);
		layoutMore_commentsMore.addView(view, new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT));
		
		//返回
		final ImageView ivMore_commentsBack = (ImageView)findViewById(R.id.ivMore_commentsBack);
		ivMore_commentsBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
