/*
 * Shows a paged list of technicians and opens a call prompt or a detail screen for the tapped row.
 * The base list class calls getDataSource for each 1-based page and getView for each row, and the
 * rows come from the parsed "results" array. The brand, sub-area and sort fields are sent with
 * every fetch, so a setter only changes the request made on the next load. The area filter is read
 * from the shared Data singleton once, in the constructor.
 */
package com.valnenix.icar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ui.BaseXListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Technician_View extends BaseXListView{
	
	/**
	 * Filter keys sent to the technician list request; 0 is their starting value, and only brand
	 * and sub-area have setters.
	 */
	private int brandkey=0;
	private int areakey=0;
	private int subareakey=0;
	private int sortType=1;

	
	public Technician_View(Context context) {
		super(context,R.layout.fruit_listview);
		// Rows are read from the response's "results" array.
		setArrayName("results");
		// areakey is copied from Data before startRefresh(), so the first page is fetched with it.
		this.areakey = Data.getInstance().areakey;
		// Starts the first page load once the filters are set, so it already uses areakey.
		super.startRefresh();      
	}

	
	@Override
	public JSONObject getDataSource(int pageIndex)
			throws NetConnectionException, JSONException {
		// Converts the 1-based page number to a row offset: if CountEveryPage were 10, page 1 asks
		// for rows 0–9 and page 3 starts at row 20.
		int startIndex =(pageIndex-1)*Define.CountEveryPage;
		int count =Define.CountEveryPage;
		return BaseDataService.gr_technicianList(brandkey, sortType, areakey, subareakey,startIndex,count);
	} 

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			LayoutInflater factory) {
		// Positions at or past items.size() skip the row setup and return convertView as it came
		// in.
		if (position < items.size()) {// 装入数据
			// A new row view is inflated on every call, so no listener or text from an older row
			// carries over.
			convertView = factory.inflate(R.layout.car_technician_list, null);
			Map map = (Map)items.get(position);
			 ImageView technician_iv = (ImageView)convertView.findViewById(R.id.technician_iv);
			 TextView technician_name=(TextView) convertView.findViewById(R.id.technician_name);
			 TextView technician_level=(TextView) convertView.findViewById(R.id.technician_level);
			 TextView technician_area=(TextView) convertView.findViewById(R.id.technician_area);
			 TextView technician_years=(TextView) convertView.findViewById(R.id.technician_years);
			 TextView technician_carName=(TextView) convertView.findViewById(R.id.technician_carName);

			map.get("areaname").toString();

			// These values are copied into final locals so the click listeners below can capture
			// them after getView returns.
			final String phone=map.get("technicianphone").toString();
			final String techniciankey = map.get("techniciankey").toString();
			final String technicianmarjorname = map.get("technicianmarjorname").toString();
			
			technician_name.setText(map.get("techname").toString());
			technician_level.setText(technicianmarjorname);
			technician_area.setText(map.get("preareaname").toString());
			technician_carName.setText(map.get("carname").toString());
		
			// 图
			try {
				// The photo field holds a path that is appended to BASEADDR1; any exception from
				// the load is printed and the row still shows.
				ImageLoader.getInstance().displayImage(
				        Define.BASEADDR1+map.get("photo").toString(),technician_iv, Define.getDisplayImageOptions());
	        } catch (Exception e) {
			     e.printStackTrace();
		    }
			
			//咨询电话
			LinearLayout layoutTlist_consulting = (LinearLayout) convertView.findViewById(R.id.layoutTlist_consulting);
			layoutTlist_consulting.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					   // The dialog's negative button places the call and its positive button only
					   // closes the dialog.
					   new AlertDialog.Builder(getContext())
					    .setTitle("提示")
					    .setMessage("将要拨打咨询电话:"+phone)
					    .setPositiveButton("取消",null)
					    .setNegativeButton("确认",new DialogInterface.OnClickListener(){
                        
					     //实现拨打电话操作                 
					           public void onClick(DialogInterface dialog, int which) {
                         //执行拨打电话操作
					           Intent phoneIntent = new Intent("android.intent.action.CALL",Uri.parse("tel:"+phone));
					           getContext().startActivity(phoneIntent);
					           }})
					    .show();//显示            
				}
			});
			
			//详情
			LinearLayout layout_technician = (LinearLayout) convertView.findViewById(R.id.layout_technician);
			layout_technician.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {					
					Intent intent = new Intent();
					intent.setClass(getContext(),Technician_details.class);
					// The key goes as a String; Technician_details parses it back with
					// Integer.parseInt.
					intent.putExtra("techniciankey", techniciankey);
					intent.putExtra("technicianmarjorname", technicianmarjorname);
					getContext().startActivity(intent);
				}
			});
		
		}
		return convertView;
	}

	/**
	 * Like the setters below, this only stores the value; nothing is reloaded until the next page
	 * request.
	 */
	public void setBrand(int brandkey){
		this.brandkey=brandkey;
	}
	/**
	 * Sets the sub-area key, not areakey, which stays at the value read from Data in the
	 * constructor.
	 */
	public void setArea(int id){
 		subareakey=id;
	 }
	public void setSort(int sortType){
		this.sortType = sortType;
	}

}
