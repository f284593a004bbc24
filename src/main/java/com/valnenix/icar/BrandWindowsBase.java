/*
 * Shows a list of car brands inside a WindowsBase. The constructor inflates car_act_brand and
 * calls show. The first time, show fetches the brand list on a background thread, parses the
 * results array and puts an entry with brandkey "0" and carname "全部" at its front. It then builds
 * the rows on the handler's thread. Later instances reuse the static listBrand cached by the first
 * successful load, and each row shows the carname of one map.
 */
package com.valnenix.icar;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.data.BaseDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.WindowsBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandWindowsBase extends WindowsBase {
	private Handler mHandler = new Handler();
	

	Technician technician;
	public BrandWindowsBase(Context context,Technician technician) {
		super(context); 
		
		this.technician = technician;
        
		factory = LayoutInflater.from(context);		
		progressDlgEx = new ProgressDialogEx(getContext(), mHandler);

		LinearLayout layout = (LinearLayout) factory.inflate(R.layout.car_act_brand, null);		
		this.addView(layout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				

		mianView_brand = (LinearLayout) findViewById(R.id.mianView_brand);
		
		// This map becomes the first entry of listBrand once the list is fetched, so it gives a
		// row ahead of the server's brands.
		map.put("brandkey", "0");
		map.put("carname", "全部");
	   	
		LinearLayout layoutAll = (LinearLayout)layout.findViewById(R.id.layoutAll);
		layoutAll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		show();
	}
	
	private void show(){
		// listBrand is static, so it is shared by every instance and stays set after the first
		// successful fetch. An exception or a code other than 100 leaves it null, and the next
		// show tries again.
		if(listBrand==null){
			new Thread(new Runnable()
			{
				public void run()
				{
					try
					{					
						final JSONObject jsobj = BaseDataService.gr_brandlist(); 
						if(jsobj.getInt("code") == 100)
						{
							// Parsing and row building are posted to mHandler, which belongs to
							// the thread that constructed this view, because the views may only be
							// touched there.
							mHandler.post(new Runnable()
							{
								@Override
								public void run() {
									try {
										JSONArray results = jsobj.getJSONArray("results");							
										listBrand = JsonUtils.parseJsonArray(results);
				
										listBrand.add(0, map);
									
										getBrand();
					
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								
							});
						}
					}catch (NetConnectionException e)
					{
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}	
				}
			}).start();
		}else{
			getBrand();
		}
	}
	
	public static List listBrand=null;
	private Map map = new HashMap();
	LayoutInflater factory;
	private ProgressDialogEx progressDlgEx;
	LinearLayout mianView_brand;
	LinearLayout area_model;
	
	/**
	 * Appends one row per listBrand entry to mianView_brand without clearing it first. Each map
	 * needs a "carname" entry and a "brandkey" that parses as an int.
	 */
	public void getBrand() {
		for (int i = 0; i < listBrand.size(); i++) {
			Map mapBrand = (Map) listBrand.get(i);
				
			area_model = (LinearLayout) factory.inflate(R.layout.area_model, null);
			mianView_brand.addView(area_model, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		
			String carname = mapBrand.get("carname").toString();
				
				
			TextView Name = (TextView) area_model.findViewById(R.id.Name);
			Name.setText(carname);
		
			final int brandkey = new Integer(mapBrand.get("brandkey").toString()).intValue();
			
			area_model.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
				
		}
	}

}
