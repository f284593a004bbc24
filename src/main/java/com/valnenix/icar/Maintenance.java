/*
 * Shows one list view inside the TenanceMain container, built from two values: a category from the
 * upkeep and wash tabs and a sort order from the default, distance and discount tabs. Each tab tap
 * colours its own group of tabs, updates its value, clears the container and adds a new
 * MainTenance_View built from both current values. The tabs never touch the existing view, so
 * every change means building a new one. The back icon closes the screen.
 */
package com.valnenix.icar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Maintenance extends Activity {
	LayoutInflater factory;
	LinearLayout TenanceMain;
	private Handler mHandler = new Handler();
	/**
	 * Category passed to each new view: 1 from the upkeep tab, 2 from the wash tab. Both values
	 * start at 1 so the first view matches the default tabs.
	 */
	private int cateId = 1;
	/**
	 * Sort order passed to each new view: 1 from default, 2 from distance, 3 from discount.
	 */
	private int orderType = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_maintenance);
		factory = LayoutInflater.from(this);
		TenanceMain = (LinearLayout)findViewById(R.id.TenanceMain);
		// The first view uses the starting values (1, 1). No tab is recoloured here, so the
		// starting tab colours come from the layout.
		MainTenance_View view = new MainTenance_View(Maintenance.this,cateId,orderType);
		TenanceMain.addView(view, new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT));
		final TextView TenanceUpkeepCar = (TextView)findViewById(R.id.TenanceUpkeepCar);
		final TextView TenanceWashCar = (TextView)findViewById(R.id.TenanceWashCar);
		final TextView TenanceDefault = (TextView)findViewById(R.id.TenanceDefault);
		final TextView TenanceDistance = (TextView)findViewById(R.id.TenanceDistance);
		final TextView TenanceDiscount = (TextView)findViewById(R.id.TenanceDiscount);
		// Colours this tab with the selected colour and the wash tab with the unselected one, then
		// rebuilds with category 1. The field is set before the view is built, so the new view
		// gets the new value.
		TenanceUpkeepCar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TenanceUpkeepCar.setTextColor(Color.parseColor("#F25455"));
				TenanceWashCar.setTextColor(Color.parseColor("#5B5B5B"));
				cateId = 1;
				// Clearing first keeps exactly one list in the container. Without it each tap
				// would add another list below the old ones.
				TenanceMain.removeAllViews();
				// The sort order keeps whatever the last sort tab set. For example, after Distance
				// and then Upkeep the view is built with (1, 2).
				MainTenance_View view = new MainTenance_View(Maintenance.this,cateId,orderType);
				TenanceMain.addView(view, new LinearLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.FILL_PARENT,
						android.view.ViewGroup.LayoutParams.FILL_PARENT));
			}
		});
		TenanceWashCar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TenanceUpkeepCar.setTextColor(Color.parseColor("#5B5B5B"));
				TenanceWashCar.setTextColor(Color.parseColor("#F25455"));
				cateId = 2;
				TenanceMain.removeAllViews();
				MainTenance_View view = new MainTenance_View(Maintenance.this,cateId,orderType);
				TenanceMain.addView(view, new LinearLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.FILL_PARENT,
						android.view.ViewGroup.LayoutParams.FILL_PARENT));
			}
		});
		
		// The sort tabs recolour only the three sort tabs, so the highlighted category tab stays
		// as it was.
		TenanceDefault.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TenanceDefault.setTextColor(Color.parseColor("#F25455"));
				TenanceDistance.setTextColor(Color.parseColor("#5B5B5B"));
				TenanceDiscount.setTextColor(Color.parseColor("#5B5B5B"));
				orderType = 1;
				TenanceMain.removeAllViews();
				MainTenance_View view = new MainTenance_View(Maintenance.this,cateId,orderType);
				TenanceMain.addView(view, new LinearLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.FILL_PARENT,
						android.view.ViewGroup.LayoutParams.FILL_PARENT));
			}
		});
		
		TenanceDistance.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TenanceDefault.setTextColor(Color.parseColor("#5B5B5B"));
				TenanceDistance.setTextColor(Color.parseColor("#F25455"));
				TenanceDiscount.setTextColor(Color.parseColor("#5B5B5B"));
				orderType = 2;
				TenanceMain.removeAllViews();
				MainTenance_View view = new MainTenance_View(Maintenance.this,cateId,orderType);
				TenanceMain.addView(view, new LinearLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.FILL_PARENT,
						android.view.ViewGroup.LayoutParams.FILL_PARENT));
			}
		});
		TenanceDiscount.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TenanceDefault.setTextColor(Color.parseColor("#5B5B5B"));
				TenanceDistance.setTextColor(Color.parseColor("#5B5B5B"));
				TenanceDiscount.setTextColor(Color.parseColor("#F25455"));
				// For example, Wash followed by Discount builds the view with (2, 3).
				orderType = 3;
				TenanceMain.removeAllViews();
				MainTenance_View view = new MainTenance_View(Maintenance.this,cateId,orderType);
				TenanceMain.addView(view, new LinearLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.FILL_PARENT,
						android.view.ViewGroup.LayoutParams.FILL_PARENT));
			}
		});
		
		// The back icon just finishes the activity. No result is set.
		ImageView TenanceBack = (ImageView)findViewById(R.id.TenanceBack);
		TenanceBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
