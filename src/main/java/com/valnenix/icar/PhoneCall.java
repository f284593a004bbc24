/*
 * Lists phone numbers from the server and lets the user call one. When the screen is created,
 * show() fetches the list on a worker thread, parses the "results" array, and posts a runnable
 * that appends one row per entry with its name and number. Tapping a row opens a confirmation
 * dialog, and its "确认" button starts a direct call to that row's tel: number. Network and parse
 * errors show a message, and the progress dialog is closed in the finally block.
 */
package com.valnenix.icar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Text;
import com.valnenix.data.BaseDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//电话拨号
public class PhoneCall extends Activity {

	private LayoutInflater factory;
	private LinearLayout layoutPhone_call;
	
	/**
	 * Holds the row inflated last; the click listeners capture each row's own number, not this
	 * field.
	 */
	private LinearLayout phonecall_view;
	private ProgressDialogEx progressDlgEx;
	private Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_phone_call);
		factory = LayoutInflater.from(this);
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		layoutPhone_call = (LinearLayout) findViewById(R.id.layoutPhone_call);
		
		ImageView ivPhone_callBack = (ImageView) findViewById(R.id.ivPhone_callBack);
		ivPhone_callBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PhoneCall.this.finish();
			}
		});
		show();
	}
	private void show() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
				progressDlgEx.simpleModeShowHandleThread();
				
				// Takes no member key, so every user gets the same list.
				JSONObject jsobj = BaseDataService.gr_phonenumlist();				
				int codeType = jsobj.getInt("code");

				// Other codes add no rows and show no message.
				if (codeType == 100) {
					
					final JSONArray results = jsobj.getJSONArray("results");						
					final List<Map<String, Object>> list = JsonUtils.parseJsonArray(results);
									
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// Appends without clearing the container; show() is only called from
							// onCreate, so it runs once per screen.
							for(int i=0;i<list.size();i++){
								phonecall_view = (LinearLayout) factory.inflate(R.layout.car_phonecall_view, null);
								layoutPhone_call.addView(phonecall_view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
								Map<String, Object> map=list.get(i);
								
								TextView tvPhoneCall_company=(TextView)phonecall_view.findViewById(R.id.tvPhoneCall_company);
								TextView tvPhoneCall_number=(TextView)phonecall_view.findViewById(R.id.tvPhoneCall_number);
								// A final local, so each row's listener dials its own number
								// rather than the one from the last pass.
								final String phonenum = map.get("phonenum").toString();
								
								tvPhoneCall_company.setText(map.get("phonename").toString());
								tvPhoneCall_number.setText(map.get("phonenum").toString());
							
								phonecall_view.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										// The positive slot holds "取消" with no listener, so it
										// only dismisses; the call is started from "确认" in the
										// negative slot.
										new AlertDialog.Builder(PhoneCall.this).setTitle("提示").setMessage("将要拨打咨询电话:" + phonenum)
												.setPositiveButton("取消", null)
												.setNegativeButton("确认", new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														// ACTION_CALL dials at once without opening the
														// dialer, which needs the CALL_PHONE permission.
														Intent phoneIntent = new Intent("android.intent.action.CALL", Uri
																.parse("tel:" + phonenum));
														startActivity(phoneIntent);
													}
												}).show();
									}
								});
							}
						}
					});	
				}
			}catch (NetConnectionException e) {
				DialogUtils.showPopMsgInHandleThread(PhoneCall.this, mHandler, Text.NetConnectFault);
				e.printStackTrace();
			} catch (JSONException e) {
				DialogUtils.showPopMsgInHandleThread(PhoneCall.this, mHandler, Text.ParseFault);
				e.printStackTrace();
			} 
			finally{
				// Closes the dialog on every path, including a non-100 code.
				progressDlgEx.closeHandleThread();
			}
		}
		}).start();
	}
	
	/**
	 * Fills the options menu from R.menu.phone_call.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.phone_call, menu);
		return true;
	}

}
