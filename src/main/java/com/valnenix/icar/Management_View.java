package com.valnenix.icar;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ui.BaseXListView;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * List variant of the car screen, built on BaseXListView. It reads rows from the "results" array
 * of the member's car list.
 */
public class Management_View extends BaseXListView {
	private int mMycarkey = 0;
	public Management_View(Context context) {
		super(context, R.layout.fruit_listview);
		setArrayName("results");
		super.startRefresh();
	}
	@Override
	public JSONObject getDataSource(int intPage) throws NetConnectionException,JSONException {
		return BaseDataService.gr_mycarlist(Data.getInstance().memberKey);
	}
	/**
	 * 完成列表的布局
	 */
	@Override
	public View getView(int position, final View convertView, ViewGroup parent,LayoutInflater inflater) {
		View view = convertView;
		// A fresh row is inflated on every call and convertView is not reused. Positions at or
		// past items.size() return convertView unchanged, which may be null.
		if (position < items.size()) {
			view = inflater.inflate(R.layout.car_management_views, null);
			Map map = (Map) items.get(position);
			final String mycarkey = map.get("mycarkey").toString();
			final String carname = map.get("carname").toString();
			final String modelname = map.get("modelname").toString();
			final String displacement = map.get("displacement").toString();
			final TextView tvManagement_view_carName = (TextView)view.findViewById(R.id.tvManagement_view_carName);
			tvManagement_view_carName.setText(carname);
			final TextView tvManagement_view_carModels = (TextView)view.findViewById(R.id.tvManagement_view_carModels);
			tvManagement_view_carModels.setText(modelname+"-"+displacement);
			// This field is overwritten on every getView, so it holds the key of the last row
			// drawn, not the tapped one.
			mMycarkey = new Integer(mycarkey);
			final LinearLayout layoutManagement_Linear = (LinearLayout)view.findViewById(R.id.layoutManagement_Linear);
			layoutManagement_Linear.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// Starts the details screen with no extras.
					intent.setClass(getContext(), Management_details.class);
					getContext().startActivity(intent);
				}
			});
		}
		return view;
	}
}
