/*
 * Screen that links to the company introduction and the service agreement. Each row opens its
 * screen on top of this one, and the back icon finishes this screen.
 */
package com.valnenix.icar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 关于我们：公司简介（ForUs）和服务协议（Agreement）的入口。
 */
public class AboutUs extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_about_us);
		ImageView ivAbout_back = (ImageView) findViewById(R.id.ivAbout_back);
		ivAbout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		LinearLayout layoutAbout_for = (LinearLayout) findViewById(R.id.layoutAbout_for);
		layoutAbout_for.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This screen is not finished here, so pressing back in ForUs returns to it.
				startActivity(new Intent(AboutUs.this, ForUs.class));
			}
		});
		LinearLayout layoutAbout_agreement = (LinearLayout) findViewById(R.id.layoutAbout_agreement);
		layoutAbout_agreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Agreement is stacked the same way as ForUs, so pressing back returns here.
				startActivity(new Intent(AboutUs.this, Agreement.class));
			}
		});
	}
}
