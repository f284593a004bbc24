/*
 * Shows paged search results for a keyword in a BaseXListView. getDataSource fetches one page
 * through gr_searchGoodsList. getView builds each row from a map: image, name, discount,
 * struck-through price, address, distance and one tag view per GivingItemArray entry. Clicking a
 * row opens Maintenance_details with that row's itemkey.
 */
package com.valnenix.icar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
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

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchView extends BaseXListView{
	private String keyword;
	
	
	public SearchView(Context context, String keyword) {
		super(context, R.layout.fruit_listview);
		this.setArrayName("results");
		super.startRefresh();	
		this.keyword=keyword;
		
	}

	@Override
	public JSONObject getDataSource(int pageNum)
			throws NetConnectionException, JSONException {
		// Every page asks for Define.CountEveryPage items; pageNum is passed through unchanged.
		int pageSize = Define.CountEveryPage;
		return BaseDataService.gr_searchGoodsList(
				keyword,
				pageSize,
				pageNum);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
		// Positions at or past items.size() return the incoming convertView unchanged, which may
		// be null.
		if(position < items.size()){
			// A new row is inflated on every call, so the tag container starts empty and tags from
			// an earlier row never pile up.
			convertView=inflater.inflate(R.layout.car_maintenance_list_, null);
			Map  map=(Map) items.get(position);
			ImageView Tenance_ListImg=(ImageView)convertView.findViewById(R.id.Tenance_ListImg);//头像
			TextView Tenance_ListName=(TextView)convertView.findViewById(R.id.Tenance_ListName);//名字
			TextView Tenance_ListDiscount=(TextView)convertView.findViewById(R.id.Tenance_ListDiscount);//打折
			TextView Tenance_ListPrice=(TextView)convertView.findViewById(R.id.Tenance_ListPrice);//原价
			// setFlags replaces all paint flags with strike-through plus anti-aliasing.
			Tenance_ListPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //加删除线
			TextView Tenance_ListServiceLocation=(TextView)convertView.findViewById(R.id.Tenance_ListServiceLocation);//服务地点
			TextView Tenance_ListDistance=(TextView)convertView.findViewById(R.id.Tenance_ListDistance);//距离

			//图片显示
			try{	

				// Any exception, such as a missing "img" entry, is caught so the row still renders
				// without its image.
				ImageLoader.getInstance().displayImage(Define.BASEADDR1+map.get("img").toString(), Tenance_ListImg, Define.getDisplayImageOptions());	
			}catch(Exception ex){
				ex.printStackTrace();
			}
			Tenance_ListName.setText(map.get("name").toString());
			// The fraction is scaled and rounded to one decimal, e.g. 0.85 → 85 → 8.5 shows
			// "8.5折", while 0.8 → 80 → 8.0 becomes "8折" after ".0" is removed.
			Double stDiscount = Math.round(new Double(map.get("discount").toString()) * 100) / 10.0;
			Tenance_ListDiscount.setText((stDiscount+"").replace(".0", "")+"折");
			Tenance_ListPrice.setText("￥"+map.get("price").toString());
			Tenance_ListServiceLocation.setText(map.get("detailAddr").toString());
			Tenance_ListDistance.setText(map.get("distance").toString());
			
			LinearLayout layoutTenance_ListM = (LinearLayout) convertView.findViewById(R.id.layoutTenance_ListM);
			// Each entry's "keyword" becomes one tag view appended in list order; the array must
			// be present in every row map.
			List GivingItemArray =(List) map.get("GivingItemArray");
			for(int j = 0;j<GivingItemArray.size();j++){
				Map  GivingItemArrayMap=(Map) GivingItemArray.get(j);
				String keyword = GivingItemArrayMap.get("keyword").toString();
				
				LinearLayout convertViewM=(LinearLayout) factory.inflate(R.layout.car_maintenance_details_mian, null);
				layoutTenance_ListM.addView(convertViewM, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				TextView tvTenance_DetailsM = (TextView) convertViewM.findViewById(R.id.tvTenance_DetailsM);
				tvTenance_DetailsM.setText(keyword);
			}
			
			//保养套餐的Id
			int id = new Integer(map.get("itemkey").toString());
			
			// Copied into a final local so the click listener can pass it as the "itemkey" extra.
			final String itemkey = map.get("itemkey").toString();
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(); 
					intent.putExtra("itemkey", itemkey);
					intent.setClass(getContext(), Maintenance_details.class); 
					 getContext().startActivity(intent);
				}
			});

			try{				
				ImageLoader.getInstance().displayImage(Define.BASEADDR1+map.get("img").toString(), Tenance_ListImg, Define.getDisplayImageOptions());	
			}catch(Exception ex){
				ex.printStackTrace();
			}
			return convertView;
		}		
		return convertView;
	}

}
