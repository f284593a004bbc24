/*
 * A BaseXListView that loads the technician type list and shows one row per type name. The
 * constructor names the JSON array results and starts a refresh. getDataSource ignores pageIndex
 * and fetches the whole list each time. getView inflates a fresh row for each in-range position.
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

public class TechnicianType_View extends BaseXListView {

	Technician technician;

	public TechnicianType_View(Context context, Technician technician) {
		super(context, R.layout.fruit_listview);
		this.technician = technician;
		super.setArrayName("results");
		super.startRefresh();
	}

	

	@Override
	public JSONObject getDataSource(int pageIndex) throws NetConnectionException, JSONException{
		JSONObject jsobj = BaseDataService.gr_technicianmarjorlist();
		return jsobj;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent,LayoutInflater inflater) {
		if (position < items.size()) {
			convertView = inflater.inflate(R.layout.car_technician_type__view, null);
			Map map = (Map) items.get(position);// 返回键值

			String name = map.get("name").toString();

			TextView technicianType_name = (TextView) convertView.findViewById(R.id.technicianType_name);
			technicianType_name.setText(name);
			
			// technicianmarjorkey must be a numeric string, or the Integer constructor throws
			// while the row is built.
			final int technicianmarjorkey = new Integer(map.get("technicianmarjorkey").toString());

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
