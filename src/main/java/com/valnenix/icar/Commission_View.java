/*
 * Lists technicians in a paged list built on BaseXListView: the list asks getDataSource for each
 * page and getView for each row, drawing on the loaded entries in items. The constructor sets the
 * area and starts the first refresh. The setters change the service item, sub-area and sort used
 * by later page requests. Each row offers a confirmed phone call, and a tap on it opens
 * CommissionDetails for that technician.
 */
package com.valnenix.icar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ui.BaseXListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Commission_View extends BaseXListView {


	/**
	 * Defaults to 1 until setCompany changes it; it is also forwarded to CommissionDetails.
	 */
	private int serviceitemkey=1;
	private int areakey=0;
	private int subareakey=0;
	private int sortType=1;
	
	public Commission_View(Context context,int areakey) {
		super(context, R.layout.fruit_listview);
		setArrayName("results");
		this.areakey=areakey;
		// Refresh starts inside the constructor, so the first request uses the given areakey with
		// serviceitemkey 1, subareakey 0 and sortType 1; setters called afterwards affect only
		// later requests.
		super.startRefresh();
	}

	@Override
	public JSONObject getDataSource(int pageNum) throws NetConnectionException, JSONException {
		// Pages are 1-based: page 1 starts at offset 0, and with a page size of 10, page 3 would
		// start at 20.
		int start = (pageNum - 1) * Define.CountEveryPage;
		int pageSize = Define.CountEveryPage;
		return BaseDataService.gr_serviceList(serviceitemkey, areakey, subareakey, start, pageSize, sortType);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
		
		// Positions at or beyond items.size() return convertView as passed in, without inflating a
		// row.
		if (position < items.size()) {
			// A new row is inflated on every call and the recycled convertView is discarded, so
			// listeners are bound afresh for each row.
			convertView = inflater.inflate(R.layout.car_commission_view, null);
			Map map = (Map) items.get(position);
			  
		  ImageView ivCommission_viewImg=(ImageView)convertView.findViewById(R.id.ivCommission_viewImg);
		  TextView tvCommission_viewName=(TextView)convertView.findViewById(R.id.tvCommission_viewName);
		  TextView tvCommission_viewAdd=(TextView)convertView.findViewById(R.id.tvCommission_viewAdd);
		  TextView tvCommission_viewDistance=(TextView)convertView.findViewById(R.id.tvCommission_viewDistance);
		  final String phone=map.get("phone").toString();
		  // Kept as the raw String, which CommissionDetails parses back with Integer.parseInt.
		  final String techniciankey=map.get("techniciankey").toString();
		  final String companyname=map.get("companyname").toString();
		  
		  try {
				ImageLoader.getInstance().displayImage(Define.BASEADDR1+map.get("photo").toString(), ivCommission_viewImg, Define.getDisplayImageOptions());
			}catch(Exception e) {
				e.printStackTrace();
			}
		 
		  tvCommission_viewName.setText(map.get("techname").toString());
		  tvCommission_viewAdd.setText(map.get("companyname").toString());
		  tvCommission_viewDistance.setText(map.get("companyaddress").toString());
		  
		  
		  LinearLayout layoutCommission_viewConsulting=(LinearLayout)convertView.findViewById(R.id.layoutCommission_viewConsulting);
		  layoutCommission_viewConsulting.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The positive 取消 button only closes the dialog; the negative 确认 button starts
				// ACTION_CALL through the list's context.
				new AlertDialog.Builder(getContext())
		        .setTitle("提示").setMessage("将要拨打咨询电话:"+phone)
		        .setPositiveButton("取消", null).setNegativeButton("确认",new DialogInterface.OnClickListener(){
		         public void onClick(DialogInterface dialog,int which){
		          	
		       	  Intent phoneIntent = new   Intent("android.intent.action.CALL", Uri.parse("tel:" +phone));
			  	  getContext().startActivity(phoneIntent);
		         }
		     }).show();
			 
			
			}
			  
		  });
		  LinearLayout layoutCommission_view=(LinearLayout)convertView.findViewById(R.id.layoutCommission_view);
		  layoutCommission_view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				   Intent intent = new Intent();
					intent.setClass(getContext(), CommissionDetails.class);
					intent.putExtra("techniciankey", techniciankey);
					// Reads the field when the row is tapped, so a setCompany call made after the
					// row was drawn is already reflected.
					intent.putExtra("serviceitemkey", serviceitemkey);
					intent.putExtra("companyname", companyname);
					getContext().startActivity(intent);		
			}
		});
		}
	
		return convertView;
	}
	
	
	/**
	 * Sets only the field: the new service item applies from the next getDataSource call and to
	 * rows tapped from then on.
	 */
	public void setCompany(int serviceItemKey){
		this.serviceitemkey=serviceItemKey;
	}
	public void setArea(int subAreaKey){
		this.subareakey=subAreaKey;
	}
	public void setSort(int sortTypeValue){
		this.sortType=sortTypeValue;
	}

	

}
