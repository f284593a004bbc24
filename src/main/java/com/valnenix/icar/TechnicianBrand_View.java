/*
 * A BaseXListView that loads the brand list and shows one row per brand name. The constructor
 * names the JSON array results and starts a refresh. getDataSource ignores pageIndex and fetches
 * the whole brand list each time. getView inflates a fresh row for each in-range position.
 */
package com.valnenix.icar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnenix.data.BaseDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ui.BaseXListView;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TechnicianBrand_View extends BaseXListView {

	Technician technician;

	public TechnicianBrand_View(Context context, Technician technician) {
		super(context, R.layout.fruit_listview);
		this.technician = technician;
		super.setArrayName("results");
		super.startRefresh();
	}

	

	@Override
	public JSONObject getDataSource(int pageIndex) throws NetConnectionException, JSONException{
		JSONObject jsobj = BaseDataService.gr_brandlist();
		return jsobj;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent,LayoutInflater inflater) {
		if (position < items.size()) {
			convertView = inflater.inflate(R.layout.car_technician_brand__view, null);
			Map map = (Map) items.get(position);// 返回键值

			String carname = map.get("carname").toString();

			TextView technicianBrand_carName = (TextView) convertView.findViewById(R.id.technicianBrand_carName);
			technicianBrand_carName.setText(carname);
			
			// brandkey must be a numeric string, or the Integer constructor throws while the row
			// is built.
			final int brandkey = new Integer(map.get("brandkey").toString());

			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

		}
		// Positions at or past items.size() return convertView unchanged.
		return convertView;
	}

}
