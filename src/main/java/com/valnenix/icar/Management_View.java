/*
 * Shows the member's cars in a BaseXListView, loaded from the same car-list request that
 * Management uses, with items taken from the response's "results" array. getDataSource ignores the
 * page number, so every page request returns the whole list. getView fills each row with the car's
 * name and model, and a tap opens the details screen for that row's car.
 */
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

public class Management_View extends BaseXListView {
	private int mMycarkey = 0;
	public Management_View(Context context) {
		super(context, R.layout.fruit_listview);
		// The array name is set before the first refresh is started.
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
		// For positions at or past items.size(), convertView is returned unchanged.
		if (position < items.size()) {
			// Each call inflates a new row. The recycled convertView is not reused.
			view = inflater.inflate(R.layout.car_management_views, null);
			final Map map = (Map) items.get(position);
			final String mycarkey = map.get("mycarkey").toString();
			final String carname = map.get("carname").toString();
			final String modelname = map.get("modelname").toString();
			final String displacement = map.get("displacement").toString();
			final TextView tvManagement_view_carName = (TextView)view.findViewById(R.id.tvManagement_view_carName);
			tvManagement_view_carName.setText(carname);
			final TextView tvManagement_view_carModels = (TextView)view.findViewById(R.id.tvManagement_view_carModels);
			// The second line shows modelname-displacement, for example "M-1.6", where Management
			// shows modelname-termnum.
			tvManagement_view_carModels.setText(modelname+"-"+displacement);
			// This field is overwritten on every getView, so it holds the key of the last row
			// drawn, not the tapped one. A tap passes its own row's car instead.
			mMycarkey = new Integer(mycarkey);
			final LinearLayout layoutManagement_Linear = (LinearLayout)view.findViewById(R.id.layoutManagement_Linear);
			layoutManagement_Linear.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// Starts the details screen with the tapped row's car, as Management does.
					intent.setClass(getContext(), Management_details.class);
					intent.putExtra("intType", 0);
					intent.putExtra("carname", carname);
					intent.putExtra("termnum", map.get("termnum").toString());
					intent.putExtra("displacement", displacement);
					intent.putExtra("platenumber", map.get("platenumber").toString());
					intent.putExtra("chassisnumber", map.get("chassisnumber").toString());
					intent.putExtra("enginenumber", map.get("enginenumber").toString());
					intent.putExtra("buytime", map.get("buytime").toString());
					intent.putExtra("company", map.get("company").toString());
					intent.putExtra("insuretime", map.get("insuretime").toString());
					intent.putExtra("owner", map.get("owner").toString());
					intent.putExtra("kilometres", map.get("kilometres").toString());
					intent.putExtra("mycarkey", new Integer(mycarkey));
					intent.putExtra("modelkey", new Integer(map.get("modelkey").toString()));
					intent.putExtra("brandkey", new Integer(map.get("brandkey").toString()));
					intent.putExtra("termkey", new Integer(map.get("termkey").toString()));
					intent.putExtra("displacementkey", new Integer(map.get("displacementkey").toString()));
					// Started with startActivity rather than for a result, so this list does not
					// reload when the details screen closes.
					getContext().startActivity(intent);
				}
			});
		}
		return view;
	}
}
