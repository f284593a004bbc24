/*
 * Shows a paged list of maintenance items for one category and order type through BaseXListView.
 * Each page is fetched from api_MainTain. Each row shows image, name, discount, struck-through
 * price, address, distance and keyword labels. Tapping a row opens Maintenance_details with the
 * item key and category.
 */
package com.valnenix.icar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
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

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainTenance_View extends BaseXListView {
	private int cateId;
	private int orderType;

	/**
	 * cateId and orderType are stored after startRefresh is called; getDataSource reads them when
	 * a page loads.
	 */
	public MainTenance_View(Context context, int cateId, int orderType) {
		super(context, R.layout.fruit_listview);
		setArrayName("results");
		super.startRefresh();
		this.cateId = cateId;
		this.orderType = orderType;
	}

	@Override
	public JSONObject getDataSource(final int pageNum)
			throws NetConnectionException, JSONException {
		final int pageSize = Define.CountEveryPage;
		// The car key sent with every page request is always 0.
		final int carKey = 0;

		return BaseDataService.api_MainTain(cateId, orderType, carKey, pageNum,
				pageSize);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			LayoutInflater factory) {
		// Every row is inflated fresh, so keyword labels added below never pile up from an earlier
		// row.
		if (position < items.size()) {
			convertView = factory.inflate(R.layout.car_maintenance_list_ , null);
			final Map map = (Map) items.get(position);
			
			ImageView Tenance_ListImg = (ImageView) convertView
					.findViewById(R.id.Tenance_ListImg);
			
			TextView Tenance_ListName = (TextView) convertView
					.findViewById(R.id.Tenance_ListName);
			TextView Tenance_ListDiscount = (TextView) convertView
					.findViewById(R.id.Tenance_ListDiscount);
			
			TextView Tenance_ListPrice = (TextView) convertView
					.findViewById(R.id.Tenance_ListPrice);
			// setFlags replaces the paint's flags, keeping only strike-through and anti-aliasing
			// for the price.
			Tenance_ListPrice.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			TextView Tenance_ListServiceLocation = (TextView) convertView
					.findViewById(R.id.Tenance_ListServiceLocation);
			TextView Tenance_ListDistance = (TextView) convertView
					.findViewById(R.id.Tenance_ListDistance);

			// 图片
			String img = map.get("img").toString();
			
			try {
				ImageLoader.getInstance().displayImage(
						Define.BASEADDR1 + map.get("img").toString(),
						Tenance_ListImg, Define.getDisplayImageOptions());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The fraction is turned into a "折" figure with one decimal. 0.85 gives
			// round(85.0)/10.0 = 8.5 and shows "8.5折". 0.9 gives 9.0, and removing ".0" shows
			// "9折".
			Double stDiscount = Math.round(new Double(map.get("discount").toString()) * 100) / 10.0;
			String str = stDiscount+"";
			final String st = str.replace(".0", "");
			Tenance_ListDiscount.setText(st + "折");
			
			Tenance_ListName.setText(map.get("name").toString());
			
			Tenance_ListPrice.setText("￥" + map.get("price").toString());
			Tenance_ListServiceLocation.setText(map.get("detailAddr")
					.toString());

			Tenance_ListDistance.setText(map.get("distance").toString());
			//小标签
			final LinearLayout layoutTenance_ListM=(LinearLayout) convertView.findViewById(R.id.layoutTenance_ListM);
			
			// Each entry of GivingItemArray gives one small label with its keyword, added to the
			// row in list order.
			List givingItems=(List) map.get("GivingItemArray");
				for(int i=0;i<givingItems.size();i++)
				{
					Map givingItem=(Map) givingItems.get(i);
					String keyword=givingItem.get("keyword").toString();
					
					LinearLayout convertViewM = (LinearLayout) factory.inflate( R.layout.car_maintenance_details_mian, null);
					layoutTenance_ListM.addView(convertViewM, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					TextView tvTenance_DetailsM = (TextView) convertViewM.findViewById(R.id.tvTenance_DetailsM);
					tvTenance_DetailsM.setText(keyword);
				}
			//点击事件
				 int key=new Integer(map.get("itemkey").toString());
				 final String itemkey=map.get("itemkey").toString();
				convertView.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						Intent intent=new Intent();
						// itemkey goes as a String extra and cateId as an int extra, so
						// Maintenance_details must read them with the matching getters.
						intent.putExtra("itemkey", itemkey);
						intent.putExtra("cateId", cateId);
						intent.setClass(getContext(), Maintenance_details.class);
						getContext().startActivity(intent);
						
					}});
		}
		return convertView;
	}
}
