/*
 * Shows the customer-service page: the constructor inflates frame_service and makes the phone row
 * open a confirmation dialog whose confirm button places a call through an ACTION_CALL intent on a
 * fixed tel: URI.
 */
package com.valnenix.tp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.valnenix.icar.R;
import com.valnenix.utils.ui.WindowsBase;

public class ServiceFrame extends WindowsBase {
	private Handler mHandler = new Handler();
	public ServiceFrame(Context context) {
		super(context);
		LayoutInflater factory = LayoutInflater.from(context);
		LinearLayout view = (LinearLayout) factory.inflate(R.layout.frame_service, null);
		addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		LinearLayout layoutService_tel = (LinearLayout)findViewById(R.id.layoutService_tel);
		layoutService_tel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button labelled confirm is registered as the negative button and is the one
				// that starts the call; the positive button, labelled cancel, has no listener and
				// only closes the dialog.
				new AlertDialog.Builder(getContext())
				.setTitle("提示")
				.setMessage("将要拨打客服电话")
				.setPositiveButton("取消", null)
				.setNegativeButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// ACTION_CALL dials at once instead of opening the dialer, so it
								// needs the CALL_PHONE permission or startActivity throws a
								// SecurityException.
								Intent phoneIntent =  new Intent("android.intent.action.CALL", Uri.parse("tel:4000000000"));
								
								//启动
								getContext().startActivity(phoneIntent);
							}
						}).show();
			}
		});
	}
	/**
	 * Empty, so returning from another activity changes nothing on this page.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

}
