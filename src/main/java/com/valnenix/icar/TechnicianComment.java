/*
 * Shows the comments for one technician. onCreate reads techniciankey from the starting Intent,
 * using 0 when the extra is absent, and fills Technician_CommentMain with a TechnicianCommentView
 * built for that key. Tapping the back image finishes the activity.
 */
package com.valnenix.icar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valnenix.utils.ui.ProgressDialogEx;

public class TechnicianComment extends Activity {

	private ProgressDialogEx progressDlgEx;
	private LinearLayout Technician_CommentMain;
	private Handler mHandler = new Handler();
	private int techniciankey;
	private int score=5;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.car_technician_comment);
		progressDlgEx = new ProgressDialogEx(TechnicianComment.this, mHandler);
		
		Technician_CommentMain = (LinearLayout) super.findViewById(R.id.Technician_CommentMain);
		Intent intent = super.getIntent();
		techniciankey = intent.getIntExtra("techniciankey", 0);
		
		ImageView Technician_CommentRetreat=(ImageView)super.findViewById(R.id.Technician_CommentRetreat);
		Technician_CommentRetreat.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TechnicianComment.this.finish();
			}
		});
		
		// Cleared first so the comment list is the container's only child and fills it.
		Technician_CommentMain.removeAllViews();

		TechnicianCommentView list = new TechnicianCommentView(this, techniciankey);
		Technician_CommentMain.addView(list, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

	}
	
}
