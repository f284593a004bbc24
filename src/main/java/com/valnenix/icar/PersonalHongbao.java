/*
 * Lists the signed-in member's hongbao entries. When the screen is created, show() runs on a
 * worker thread: it requests the list for memberkey, parses the "results" array into maps, and
 * posts a runnable that rebuilds the container with one inflated row per entry, showing the price,
 * gift name and validity period. Network and parse failures each show a message, and the progress
 * dialog is closed in every case.
 */
package com.valnenix.icar;

import android.app.Activity;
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
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//个人红包
public class PersonalHongbao extends Activity {

	/**
	 * Copied from Data once in onCreate and used for the list request.
	 */
	private int memberkey;
	private LinearLayout layoutPersonal_hb;
	
	private LayoutInflater factory;
	/**
	 * Holds only the row inflated last; each pass of the loop overwrites it.
	 */
	private LinearLayout hongbao_view;
	
	private ProgressDialogEx progressDlgEx;
	private Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_personal_hongbao);	
		
		factory = LayoutInflater.from(this);
		layoutPersonal_hb = (LinearLayout) findViewById(R.id.layoutPersonal_hb);
		
		progressDlgEx = new ProgressDialogEx(this,  mHandler);
		memberkey =  Data.getInstance().memberKey;
		
		ImageView tvPersonal_hbBack = (ImageView) findViewById(R.id.tvPersonal_hbBack);
		tvPersonal_hbBack.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		show();
	}
	
	private void show(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					progressDlgEx.simpleModeShowHandleThread();
					
					// Only code 100 fills the list; any other code leaves it empty without a
					// message.
					JSONObject jsobj = BaseDataService.gr_giftlist(memberkey);

					int codeType = jsobj.getInt("code");

					if (codeType == 100) {
						final JSONArray results = jsobj.getJSONArray("results");
						// Parsed off the UI thread; the list is final so the posted runnable can
						// use it.
						final List<Map<String, Object>> list = JsonUtils.parseJsonArray(results);
								
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// Clears the old rows first, so calling show() again does not
								// duplicate entries.
								layoutPersonal_hb.removeAllViews();
								for(int i=0;i<list.size();i++){
								// Inflated with a null parent, which is why the layout params are
								// passed to addView.
								hongbao_view = (LinearLayout) factory.inflate(R.layout.car_personal_hongbao_view, null);
								layoutPersonal_hb.addView(hongbao_view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
								Map<String, Object> map=list.get(i);
								TextView tvp_hongbao_money=(TextView)hongbao_view.findViewById(R.id.tvp_hongbao_money);
								TextView tvp_hongbao_type=(TextView)hongbao_view.findViewById(R.id.tvp_hongbao_type);
								TextView tvp_hongbao_time=(TextView)hongbao_view.findViewById(R.id.tvp_hongbao_time);
								
								tvp_hongbao_money.setText(map.get("price").toString());//红包金额
								tvp_hongbao_type.setText(map.get("giftname").toString());//红包名称
								
								final String createdate = map.get("createdate").toString();//开始时间
								final String enddate = map.get("enddate").toString();//结束时间
								
									// Joins the two values with "至"; for example createdate "A"
									// and enddate "B" give "A至B".
									String date = createdate + "至"+enddate;
									tvp_hongbao_time.setText(date);
								
								
								}
							}
						});	
					}					

				} catch (NetConnectionException e) {
					DialogUtils.showPopMsgInHandleThread(PersonalHongbao.this, mHandler, Text.NetConnectFault);
					e.printStackTrace();
				} catch (JSONException e) {
					DialogUtils.showPopMsgInHandleThread(PersonalHongbao.this, mHandler, Text.ParseFault);
					e.printStackTrace();

				} 
				finally{
					// Runs after a success, after a non-100 code and after either caught
					// exception.
					progressDlgEx.closeHandleThread();
				}
				
			}
		}).start();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any items.
		return true;
	}

}
