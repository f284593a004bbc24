/*
 * Builds a popup of technician categories, listing an "all" entry with key "0" ahead of the
 * categories from the server. The list is kept in the static listType, so only the first popup
 * whose listType is still null fetches it on a worker thread; later popups build their rows from
 * the cache straight away. In both cases getType() inflates one row per entry into mianView_brand.
 */
package com.valnenix.icar;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Text;
import com.valnenix.data.BaseDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.WindowsBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TypeWindowsBase extends WindowsBase{
	
	LayoutInflater factory;
	Technician technician;
	LinearLayout mianView_brand;
	LinearLayout area_model;
	private Handler mHandler = new Handler();
	private ProgressDialogEx progressDlgEx;

	
	/**
	 * Field initializers such as map run after super(context) returns and before this body, so map
	 * is ready here even though it is declared further down.
	 */
	public TypeWindowsBase(Context context, Technician technician) {
		super(context);
		this.technician=technician;
		factory= LayoutInflater.from(context);	
		progressDlgEx = new ProgressDialogEx(getContext(), mHandler);
		String name ="全部";
		String technicianmarjorkey ="0";
		// This entry is later put at index 0 of listType, so it always heads the list.
		map.put("technicianmarjorkey",technicianmarjorkey);
		map.put("name",name);
		
		LinearLayout layout = (LinearLayout) factory.inflate(
				R.layout.car_act_brand, null);
		this.addView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		mianView_brand = (LinearLayout) findViewById(R.id.mianView_brand);
		 LinearLayout layoutAll=(LinearLayout) layout.findViewById(R.id.layoutAll);
		 layoutAll.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			}
		});
		show();
	}
		
		
	/**
	 * Static, so it is shared by every instance; once filled it is never refetched in this class,
	 * and later popups reuse it.
	 */
	public static List listType=null;
	
	/**
	 * Holds the fixed "all" entry that show() puts in front of the fetched list.
	 */
	private Map map = new HashMap();
	
	private void show() {
		//判断是否为空
		if(listType == null){
			//为空——请求数据后调用getType()
					 new Thread(new Runnable() {
							public void run() {
								final JSONObject jsobj;
								try {
									jsobj = BaseDataService.gr_technicianmarjorlist();
									if(jsobj.getInt("code")==100){
										// The response is parsed and the rows built on the UI
										// thread through mHandler; a code other than 100 leaves
										// listType null, so the next popup fetches again.
										mHandler.post(new Runnable() {
											@Override
											public void run() {
												JSONArray results;
												try {
													results = jsobj.getJSONArray("results");
													listType=JsonUtils.parseJsonArray(results);
													// Put at position 0 so the "all" row appears first.
													listType.add(0,map);
													getType();
												} catch (JSONException e) {
													DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, Text.ParseFault);
													e.printStackTrace();
												}
											}					
										});
									}
								} catch (NetConnectionException e) {
									DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, Text.NetConnectFault);
									e.printStackTrace();
								}catch (JSONException e) {
									DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, Text.ParseFault);
									e.printStackTrace();
								}
							}
						}).start();
		}else{
			//有数据——
			getType();
		}
	}

	/**
	 * Expects listType to be non-null; each call appends a full set of rows to mianView_brand, and
	 * area_model ends up holding the last row built.
	 */
	public void getType(){
		    
			for(int i=0;i<listType.size();i++){
				Map mapType = (Map)listType.get(i);
				area_model = (LinearLayout) factory.inflate(R.layout.area_model, null);
				mianView_brand.addView(area_model, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));	
				// Each entry must have "name" and "technicianmarjorkey" values.
				String name =mapType.get("name").toString();
				TextView Name  = (TextView) area_model.findViewById(R.id.Name);
				Name.setText(name);
				new Integer(mapType.get("technicianmarjorkey").toString()).intValue();
				
				//对ListView区域进行监听操作
				area_model.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
					}
				});
				
			}
		
	}
	
	

}
