/*
 * Second step of choosing a car: loads the terms for the brand and model keys from the starting
 * intent on a worker thread, then adds one clickable row per term. A tap passes the name, brand,
 * model and the chosen term key and number to Friends_Displacement and waits for its result. A
 * RESULT_OK coming back means the chain is complete, so this screen also returns RESULT_OK and
 * closes, passing the signal up.
 */
package com.valnenix.icar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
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

public class Friends_Trem extends Activity{
     
	private String Name;
	private int brandkey;
	private int modelkey;
   
	private LayoutInflater factory;
	private LinearLayout Friends_TremMain;
	private ProgressDialogEx progressDlgEx;
	
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends_trem);

		Name= this.getIntent().getStringExtra("Name");
		// Missing extras default to 0, and that 0 is sent to add_icarTerm unchanged.
		modelkey = this.getIntent().getIntExtra("modelkey", 0);
		brandkey = this.getIntent().getIntExtra("brandkey", 0);
		factory = LayoutInflater.from(this);
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		Friends_TremMain = (LinearLayout) findViewById(R.id.Friends_TremMain);
		
		TextView Friends_TremName = (TextView) findViewById(R.id.Friends_TremName);
		Friends_TremName.setText(Name);

		ImageView Friends_TremRetreat = (ImageView) findViewById(R.id.Friends_TremRetreat);
		Friends_TremRetreat.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {			
				finish();
			}
		});
		
		show();
	}
	public void show(){
		new Thread(new Runnable() {

			@Override
			public void run() {
				progressDlgEx.simpleModeShowHandleThread();
				JSONObject jsobj;
				try {
					// Runs off the main thread because it is a network call; only code 100 fills
					// the list, and other codes leave it empty with no message.
					jsobj = BaseDataService.add_icarTerm(brandkey,modelkey);
                	int code=jsobj.getInt("code");
					if(code==100){
						final JSONArray results =jsobj.getJSONArray("results");
						final List mList = JsonUtils.parseJsonArray(results);
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								// Row building is posted to the main thread because views may only
								// be changed there; rows keep the server's order.
								for (int i = 0; i < mList.size(); i++) {
									LinearLayout layout = (LinearLayout) factory.inflate(R.layout.modeltype_name_list, null);// 载入布局
									Friends_TremMain.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
									Map map = (Map) mList.get(i);
			                        
									TextView modelTypeName = (TextView) layout.findViewById(R.id.modelTypeName);
									modelTypeName.setText(map.get("termnum").toString());
									// Each row captures its own final term number and key, so
									// every listener passes the values of the row that was tapped.
									final String termnum=map.get("termnum").toString();
									// Parses the key text, so "7" gives 7; non-numeric text throws
									// NumberFormatException on the main thread.
									final int termkey=new Integer(map.get("termkey").toString());
									layout.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												Intent intent = new Intent();
												intent.putExtra("Name", Name);
												intent.putExtra("brandkey", brandkey);
												intent.putExtra("modelkey", modelkey);
												intent.putExtra("termkey", termkey);
												intent.putExtra("termnum", termnum);
												intent.setClass(Friends_Trem.this, Friends_Displacement.class);
												startActivityForResult(intent, 255);
											}
									    });				
										}
							}
						});
					}
				} catch (NetConnectionException e) {
					// Unlike the displacement screen, failures here are reported to the user as
					// well as logged.
					DialogUtils.showPopMsgInHandleThread(Friends_Trem.this, mHandler, Text.NetConnectFault);
					e.printStackTrace();
				} catch (JSONException e) {
					DialogUtils.showPopMsgInHandleThread(Friends_Trem.this, mHandler, Text.ParseFault);
					e.printStackTrace();
				}finally{
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();	
		
	}
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data){
		// Leaving Friends_Displacement through its back image sets no result, so it arrives as
		// RESULT_CANCELED and this screen stays open for another choice.
		if (resultCode == Activity.RESULT_OK) {
			this.setResult(Activity.RESULT_OK);
			finish();
		}
	}
}
