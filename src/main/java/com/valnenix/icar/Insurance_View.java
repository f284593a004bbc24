/*
 * Shows a paged list of insurance technicians on top of BaseXListView. getDataSource supplies each
 * page and setArrayName names the JSON array holding its rows. getView renders entries of the
 * inherited items list. companykey, areakey, subareakey and sortType are sent with every request.
 * areakey comes from the constructor, while the setters only change fields, so new values apply
 * from the next request on. Each row can place a call or open InsuranceDetails.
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
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ui.BaseXListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 保险单品页
 */
public class Insurance_View extends BaseXListView  {
	/**
	 * Filter defaults sent with every request until the constructor or a setter changes them.
	 */
	private int companykey=0;
	private int areakey=0;
	private int subareakey=0;
	private int sortType=1;

	public Insurance_View(Context context, int areakey) {
		super(context, R.layout.fruit_listview);
		setArrayName("results");
		// areakey is stored before startRefresh(), so the first load already filters by it.
		this.areakey=areakey;
		super.startRefresh();
	}
	
	@Override
	public JSONObject getDataSource(int pageNum) throws NetConnectionException,JSONException {
		// Pages are numbered from 1. With CountEveryPage 10, page 3 gives start 20 and count 10.
		int start = (pageNum - 1) * Define.CountEveryPage;
		int count = Define.CountEveryPage;
		return BaseDataService.gr_insuranceList(companykey, areakey, subareakey, start, count, sortType);
	}

	@Override
	public View getView(int position, View cachedView, ViewGroup parent,LayoutInflater inflater) {
		// A fresh row is inflated each time, ignoring the recycled view. Positions at or past
		// items.size() return cachedView unchanged.
		if (position < items.size()) {
			cachedView = inflater.inflate(R.layout.car_insurance_view, null);
			final Map map = (Map) items.get(position);

			ImageView ivInsurance_viewImg = (ImageView)cachedView.findViewById(R.id.ivInsurance_viewImg);
			TextView tvInsurance_viewName= (TextView)cachedView.findViewById(R.id.tvInsurance_viewName);
			TextView tvInsurance_viewAdd= (TextView)cachedView.findViewById(R.id.tvInsurance_viewAdd);
			TextView tvInsurance_viewDistance= (TextView)cachedView.findViewById(R.id.tvInsurance_viewDistance);

			final String phone = map.get("phone").toString();
			final String companyname = map.get("companyname").toString();
			// Kept as a String; InsuranceDetails parses it back with Integer.parseInt.
			final String techniciankey = map.get("techniciankey").toString();
			
			try {
				ImageLoader.getInstance().displayImage(Define.BASEADDR1+map.get("photo").toString(), ivInsurance_viewImg,Define.getDisplayImageOptions());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			tvInsurance_viewName.setText(map.get("techname").toString());
			tvInsurance_viewAdd.setText(map.get("companyname").toString());
			tvInsurance_viewDistance.setText(map.get("companyaddress").toString());
			
			//咨询按钮
			LinearLayout layoutInsurance_viewConsulting = (LinearLayout)cachedView.findViewById(R.id.layoutInsurance_viewConsulting);
			// Only 确认, the negative button, dials with ACTION_CALL. 取消 just dismisses.
			layoutInsurance_viewConsulting.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(getContext())
							.setTitle("提示")
							.setMessage("将要拨打咨询电话:" + phone)
							.setPositiveButton("取消", null)
							.setNegativeButton("确认",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											Intent phoneIntent = new Intent(
													"android.intent.action.CALL",
													Uri.parse("tel:" + phone));
											getContext().startActivity(phoneIntent);
										}
									}).show();

				}
			});

			//单品页按钮
			LinearLayout layoutInsurance_view = (LinearLayout)cachedView.findViewById(R.id.layoutInsurance_view);
			// Opens the detail page with the two extras InsuranceDetails reads in onCreate.
			layoutInsurance_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getContext(), InsuranceDetails.class);
					intent.putExtra("techniciankey", techniciankey);
					intent.putExtra("companyname", companyname);
					getContext().startActivity(intent);
				}
			});

		}
		return cachedView;
	}
	
	public void setCompany(int companyKey) {
		companykey=companyKey;		
	}
	
	/**
	 * Sets subareakey, not areakey, which only the constructor assigns.
	 */
	public void setArea(int id) {
		subareakey=id;		
	}

	public void setSort(int type) {
		sortType=type;		
	}


}
