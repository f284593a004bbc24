/*
 * Pages a shop's goods list from the server and builds one row per item. Each row shows the image,
 * name, discount, struck-through price, address, distance and keyword tags. BaseXListView drives
 * paging through getDataSource and rendering through getView, reading rows from the "results"
 * array into items. Tapping a row opens the item's details, passing its itemkey as a string.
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

public class Ibaoyang_View extends BaseXListView {

	private int mycarkey;
	private int shopkey;

	public Ibaoyang_View(Context context, int shopkey,int mycarkey) {
		super(context, R.layout.fruit_listview);
		// Names the JSON array in each page response that holds the rows that end up in items.
		setArrayName("results");
		super.startRefresh();
		this.shopkey = shopkey;
		this.mycarkey = mycarkey;
	}

	@Override
	public JSONObject getDataSource(int pageNum) throws NetConnectionException,JSONException {
		int pageSize = Define.CountEveryPage;
		JSONObject page = BaseDataService.gr_getGoodsListByShop(shopkey,pageSize, pageNum);// 获取4s店商品列表
		return page;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent,LayoutInflater inflater) {

		// Positions past the loaded items return convertView unchanged. Each row is inflated fresh
		// rather than recycled, so tag views added below never pile up in reused rows.
		if (position < items.size()) {

			convertView = inflater.inflate(R.layout.car_maintenance_list_, null);// 各店铺列表服务项目层
			Map map = (Map) items.get(position);

			ImageView Tenance_ListImg = (ImageView) convertView.findViewById(R.id.Tenance_ListImg);// 店铺图片
			TextView Tenance_ListName = (TextView) convertView.findViewById(R.id.Tenance_ListName);// 店铺名称
			TextView Tenance_ListDiscount = (TextView) convertView.findViewById(R.id.Tenance_ListDiscount);// 折扣
			TextView Tenance_ListPrice = (TextView) convertView.findViewById(R.id.Tenance_ListPrice);// 服务保养总价
			// Setting the strike-through flag replaces the paint's existing flags, so
			// anti-aliasing is set again in the same call.
			Tenance_ListPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);// 在金钱前加上删除线
			TextView Tenance_ListServiceLocation = (TextView) convertView.findViewById(R.id.Tenance_ListServiceLocation);// 服务地址
			TextView Tenance_ListDistance = (TextView) convertView.findViewById(R.id.Tenance_ListDistance);// 距离

			
			//服务保养图片
			try {
				ImageLoader.getInstance().displayImage(Define.BASEADDR1+map.get("img").toString(),
						Tenance_ListImg, Define.getDisplayImageOptions());
			} catch (Exception e) {
				e.printStackTrace();
			}
			Tenance_ListName.setText(map.get("name").toString());
			// The fraction is turned into a count of tenths: 0.85 becomes 85, then 8.5, shown as
			// "8.5折". For 0.8 the value 8.0 has ".0" removed, giving "8折".
			Double stDiscount = Math.round(new Double(map.get("discount").toString()) * 100) / 10.0;
			Tenance_ListDiscount.setText((stDiscount+"").replace(".0", "") + "折");
			Tenance_ListPrice.setText("￥" + map.get("price").toString());
			Tenance_ListServiceLocation.setText(map.get("detailAddr").toString());
			Tenance_ListDistance.setText(map.get("distance").toString());

			
			
			/////////////子标题，提示信息/////////////
			LinearLayout layoutTenance_ListM = (LinearLayout) convertView.findViewById(R.id.layoutTenance_ListM);// 服务项提示信息
			
			// 服务项列表子提示信息
			List ListGivingItemArray = (List) map.get("GivingItemArray");// 获取提示信息内容
		
			
			// Adds one tag view per entry in GivingItemArray, each showing that entry's keyword.
			for (int i = 0; i < ListGivingItemArray.size(); i++) {
				Map m = (Map) ListGivingItemArray.get(i);
				String keyword = m.get("keyword").toString();
				LinearLayout convertViewM = (LinearLayout) factory.inflate(R.layout.car_maintenance_details_mian, null);
				layoutTenance_ListM.addView(convertViewM, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
				TextView tvTenance_DetailsM = (TextView) convertViewM.findViewById(R.id.tvTenance_DetailsM);
				tvTenance_DetailsM.setText(keyword);
			 }
			
			//保养服务项目点击事件
			new Integer(map.get("itemkey").toString()).intValue();// 服务项ID
			// The id is passed as a String extra, so the details screen must read it with
			// getStringExtra.
			String itemkey = map.get("itemkey").toString();
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("itemkey", itemkey);//服务项id
					intent.setClass(getContext(), Maintenance_details.class);
					getContext().startActivity(intent);
				}
			});
			
			//店铺图片
			try {
				// The shop thumbnail is loaded into the same ImageView as the item image above.
				ImageLoader.getInstance().displayImage(Define.BASEADDR1+map.get("shopthumb").toString(),
						Tenance_ListImg, Define.getDisplayImageOptions());//商铺图片
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		return convertView;
	}

}
