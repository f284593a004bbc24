/*
 * Lets the user pick a city and returns it to the calling activity. onCreate starts initView,
 * which fetches all provinces on a background thread. Each result is split into a name in list and
 * its mapList in subList at the same index, and both are handed to an AreaWindowsBase placed in
 * layoutCity. Picking a city sets RESULT_OK with "areakey" and "cityname" extras and finishes; the
 * back button sets RESULT_CANCELED.
 */
package com.valnenix.icar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valnenix.config.Text;
import com.valnenix.data.BaseDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class City extends Activity {
	private Handler mHandler = new Handler();
	private LinearLayout layoutCity;
	private ProgressDialogEx progressDlgEx;
	/**
	 * list and subList are filled in parallel by initView, and AreaWindowsBase pairs
	 * subList.get(i) with the i-th name.
	 */
	private List list = new ArrayList();
	private List subList = new ArrayList();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_city);
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		//获取控件
		layoutCity = (LinearLayout) findViewById(R.id.layoutCity);	
		// With empty lists the provinces are fetched; otherwise the picker is built directly from
		// the lists already held.
		if(list.size() == 0){
			initView();
		}else{
			final AreaWindowsBase view = new AreaWindowsBase(this,list,subList);
			view.setSelCityImp(new AreaWindowsBase.SelCityImp() {
				@Override
				public void selCity(int areakey, String cityname) {
					Intent intent=new Intent();  
					intent.putExtra("areakey", areakey);
					intent.putExtra("cityname", cityname);
				    setResult(RESULT_OK,intent); 
				    finish();				
				}			
			});
			
			layoutCity.removeAllViews();
			layoutCity.addView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		}		
		//监听器
		ImageView ivCity_Back = (ImageView) findViewById(R.id.ivCity_Back);
		ivCity_Back.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// The caller receives no extras.
				City.this.setResult(RESULT_CANCELED);
				finish();			
			}
		});
	}
	
	public void initView(){
		
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					// The dialog is shown before the request and closed in finally. It therefore
					// closes after success and after either exception, and a code other than 100
					// closes it without any message.
					progressDlgEx.simpleModeShowHandleThread();
					final JSONObject jsobj = BaseDataService.gr_provinceAllList(); 
					
					if(jsobj.getInt("code") == 100)
					{
						// Building the lists and the picker is posted to mHandler so that it runs
						// on the thread that created the activity.
						mHandler.post(new Runnable()
						{
							@Override
							public void run() {
								try {
									JSONArray results = jsobj.getJSONArray("results");	
									List Alllist = JsonUtils.parseJsonArray(results);
									
									for (int i = 0; i < Alllist.size(); i++) {
										Map map = (Map) Alllist.get(i);
										final String name = map.get("name").toString();
										list.add(name);
										
										 // Each province map keeps its cities under "mapList".
										 // That list goes into subList at the same index as the
										 // province name in list, which is how AreaWindowsBase
										 // pairs them.
										 List  mapList = (List) map.get("mapList");
										 subList.add(mapList);
									}
									// Clears any earlier content of layoutCity before the new
									// picker is added.
									layoutCity.removeAllViews();
									final AreaWindowsBase view = new AreaWindowsBase(City.this,list,subList);
									layoutCity.addView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
									view.setSelCityImp(new AreaWindowsBase.SelCityImp() {
										@Override
										public void selCity(int areakey, String cityname) {
											Intent intent=new Intent();  
											intent.putExtra("areakey", areakey);
											intent.putExtra("cityname", cityname);
										    setResult(RESULT_OK,intent); 
										    finish();				
										}			
									});								
				
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}					
						});
					}
				}catch (NetConnectionException e)
				{
					// A network failure shows the shared NetConnectFault text, and the lists are
					// left without the failed response.
					DialogUtils.showPopMsgInHandleThread(City.this, mHandler, Text.NetConnectFault);
					e.printStackTrace();
				} catch (JSONException e) {
					DialogUtils.showPopMsgInHandleThread(City.this, mHandler, Text.ParseFault);
					e.printStackTrace();
				}finally{
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
	}
	
}
