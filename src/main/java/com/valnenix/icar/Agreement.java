/*
 * Displays a static screen whose only action is the back image, which finishes the activity and
 * returns to the previous screen.
 */
package com.valnenix.icar;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * 服务协议：协议正文写在 car_agreement 布局里。
 */
public class Agreement extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before findViewById, which would otherwise return null here.
		setContentView(R.layout.car_agreement);
		ImageView ivAgreement_back = (ImageView) findViewById(R.id.ivAgreement_back);
		ivAgreement_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
