/*
 * Shows a technician list, a Technician_View placed in layout_technician_Main, under three filter
 * bars for brand, area and sort order. onCreate wires the bars and then fills their choice lists.
 * Brands and areas each get a 全部 entry with key 0; a background thread then fetches the rest and
 * appends them on the main thread through mHandler. The three sort choices are fixed. Tapping a
 * bar swaps the main area for a scroll view holding one panel of rows built from the current list.
 * Tapping a row hides the panel, passes its key to the list view, updates the bar label and calls
 * startRefresh.
 */
package com.valnenix.icar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Technician extends Activity {
	public static int screen_width = 0;
	public static int screen_height = 0;

	/**
	 * The hosted list; row click handlers set its brand, area or sort key before each
	 * startRefresh.
	 */
	private Technician_View view;
	private ProgressDialogEx progressDlgEx;
	private Handler mHandler = new Handler();
	private LinearLayout layoutTechnician_City;
	private LinearLayout area_model;
	private LinearLayout layout_technician_Main;
	private LinearLayout layout_technician_FBrand;
	private LinearLayout layout_technician_FArea;
	private LinearLayout layoutTechnician_FSort;
	private TextView tv_technician_Brand;
	private TextView tv_technician_Area;
	private TextView tvTechnician_Sort;
	private TextView tvTechnician_City;
	private ScrollView technician_scroll;
	private List list = new ArrayList();
	private List subList = new ArrayList();
	private Map mapBrand = new HashMap();
	private Map mapArea=new HashMap();
	/**
	 * Choice lists behind the three filter panels. Each entry is a Map whose values are read with
	 * toString and parsed as int, so keys must be numeric strings.
	 */
	private List<Map> listBrand=new ArrayList<Map>();
	private List<Map> listArea=new ArrayList<Map>();
	private List<Map> listSort=new ArrayList<Map>();
	private int areakey;
	private int brandkey;
	private int technicianmarjorkey;
	/**
	 * Inflater for panel rows; it is set in onCreate before any click handler can run.
	 */
	private LayoutInflater factory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.car_technician);

		factory = LayoutInflater.from(this);
		
		// Area key taken from the Data singleton and later passed to the area request in showArea.
		areakey=Data.getInstance().areakey;
		
		progressDlgEx = new ProgressDialogEx(this, mHandler);

		layout_technician_Main = (LinearLayout) super
				.findViewById(R.id.layout_technician_Main);
		technician_scroll = (ScrollView) super.findViewById(R.id.technician_scroll);
		layout_technician_FBrand = (LinearLayout) super
				.findViewById(R.id.layout_technician_FBrand);
		layout_technician_FArea = (LinearLayout) super
				.findViewById(R.id.layout_technician_FArea);
		layoutTechnician_FSort = (LinearLayout) super
				.findViewById(R.id.layoutTechnician_FSort);
		tv_technician_Brand = (TextView) super
				.findViewById(R.id.tv_technician_Brand);
		tv_technician_Area = (TextView) super
				.findViewById(R.id.tv_technician_Area);
		tvTechnician_Sort = (TextView) super
				.findViewById(R.id.tvTechnician_Sort);
		view = new Technician_View(this);
		// Start in list mode: only the main container is visible, and the scroll view and all
		// three filter panels are hidden.
		layout_technician_Main.setVisibility(View.VISIBLE);
		technician_scroll.setVisibility(View.GONE);
		layout_technician_FBrand.setVisibility(View.GONE);
		layout_technician_FArea.setVisibility(View.GONE);
		layoutTechnician_FSort.setVisibility(View.GONE);
		// Cleared first so the Technician_View is the container's only child and fills it.
		layout_technician_Main.removeAllViews();
		layout_technician_Main.addView(view, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		ImageView technician_Back=(ImageView)super.findViewById(R.id.technician_Back);
		technician_Back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Technician.this.finish();
			}
		});
		
		LinearLayout layout_technician_Brand = (LinearLayout) super
				.findViewById(R.id.layout_technician_Brand);
		// Rebuilds the brand panel from listBrand on every tap, clearing old rows first. Brands
		// fetched since the previous tap appear, and no row is added twice.
		layout_technician_Brand.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				layout_technician_Main.setVisibility(View.GONE);
				technician_scroll.setVisibility(View.VISIBLE);
				layout_technician_FBrand.setVisibility(View.VISIBLE);
				layout_technician_FArea.setVisibility(View.GONE);
				layoutTechnician_FSort.setVisibility(View.GONE);
				layout_technician_FBrand.removeAllViews();
				
				for (int i = 0; i < listBrand.size(); i++) {
					Map mapBra=listBrand.get(i);
					// Copied into final locals so each row's handler keeps its own key and label.
					// The area_model field is overwritten on every pass, so it cannot be used for
					// this. A non-numeric brandkey makes parseInt throw while the panel is built.
					final int brandkey=Integer.parseInt(mapBra.get("brandkey").toString());//品牌id
					final String carname=mapBra.get("carname").toString();//品牌
					area_model = (LinearLayout) factory.inflate(
							R.layout.area_model, null);
					layout_technician_FBrand
							.addView(area_model, new LinearLayout.LayoutParams(
									LayoutParams.FILL_PARENT,
									LayoutParams.FILL_PARENT));
					TextView Name = (TextView) area_model.findViewById(R.id.Name);
					Name.setText(carname);
					
					area_model.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							layout_technician_FBrand.setVisibility(View.GONE);
							layout_technician_Main.setVisibility(View.VISIBLE);
							technician_scroll.setVisibility(View.GONE);
							
							// The brand key is set before startRefresh, so the reload is requested
							// after the new brand is in place.
							view.setBrand(brandkey);
							tv_technician_Brand.setText(carname);
							view.startRefresh();
						}
					});
				}
			}
		});

		LinearLayout layout_technician_Area = (LinearLayout) super
				.findViewById(R.id.layout_technician_Area);
		// Same rebuild as the brand panel, driven by listArea.
		layout_technician_Area.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				layout_technician_Main.setVisibility(View.GONE);
				technician_scroll.setVisibility(View.VISIBLE);
				layout_technician_FBrand.setVisibility(View.GONE);
				layout_technician_FArea.setVisibility(View.VISIBLE);
				layoutTechnician_FSort.setVisibility(View.GONE);
				layout_technician_FArea.removeAllViews();
				
				for (int i = 0; i < listArea.size(); i++) {
					Map mapAr=listArea.get(i);
					area_model = (LinearLayout) factory.inflate(
							R.layout.area_model, null);
					layout_technician_FArea
							.addView(area_model, new LinearLayout.LayoutParams(
									LayoutParams.FILL_PARENT,
									LayoutParams.FILL_PARENT));
					
					// Area rows use the keys id and name; the 全部 entry supplies id 0.
					final int id=Integer.parseInt(mapAr.get("id").toString());//地区id
					final String name=mapAr.get("name").toString();//地区名称
					
					TextView Name = (TextView) area_model.findViewById(R.id.Name);
					Name.setText(name);
					
					area_model.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							layout_technician_FArea.setVisibility(View.GONE);
							layout_technician_Main.setVisibility(View.VISIBLE);
							technician_scroll.setVisibility(View.GONE);
							view.setArea(id);
							tv_technician_Area.setText(name);
							view.startRefresh();
						}
					});
				}
			}
		});
		
		LinearLayout layoutTechnician_Sort = (LinearLayout) super
				.findViewById(R.id.layoutTechnician_Sort);
		// Sort rows use a fresh local layout per row rather than area_model. The fixed entries
		// give sortType 1, 2 or 3.
		layoutTechnician_Sort.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				layout_technician_Main.setVisibility(View.GONE);
				technician_scroll.setVisibility(View.VISIBLE);
				layout_technician_FBrand.setVisibility(View.GONE);
				layout_technician_FArea.setVisibility(View.GONE);
				layoutTechnician_FSort.setVisibility(View.VISIBLE);
				layoutTechnician_FSort.removeAllViews();
				
				for (int i = 0; i < listSort.size(); i++) {
					Map mapSequ=listSort.get(i);
					final int sortType=Integer.parseInt(mapSequ.get("sortType").toString());//排序类型
					final String sortName=mapSequ.get("sortName").toString();//排序名称
					LinearLayout layout = (LinearLayout) factory.inflate(R.layout.area_model, null);
					layoutTechnician_FSort.addView(layout, new LinearLayout.LayoutParams(
									LayoutParams.FILL_PARENT,
									LayoutParams.FILL_PARENT));
					TextView Name = (TextView) layout.findViewById(R.id.Name);
					Name.setText(sortName);
					
					layout.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							layoutTechnician_FSort.setVisibility(View.GONE);
							layout_technician_Main.setVisibility(View.VISIBLE);
							technician_scroll.setVisibility(View.GONE);
							
							view.setSort(sortType);
							tvTechnician_Sort.setText(sortName);
							view.startRefresh();
						}
					});
				}
				
			}
		});
		
		// Each call seeds its list synchronously, so the 全部 entries and all three sort choices
		// exist before the first tap. Fetched brands and areas are appended later, whenever their
		// requests finish.
		showArea(areakey);
		brandShow();
		showSort();
	}

	/**
	 * Puts the 全部 entry at index 0 of listBrand, then fetches brands off the main thread. A code
	 * other than 100, a network failure or bad JSON only prints a trace, which leaves 全部 as the
	 * only brand.
	 */
	private void brandShow() {	
		String carname="全部";
		String brandkey="0";
		mapBrand.put("brandkey", brandkey);
		mapBrand.put("carname", carname);
		listBrand.add(0, mapBrand);
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					JSONObject jsobj = BaseDataService.gr_brandlist();
					if (jsobj.getInt("code")==100) {
						// The append goes through mHandler, which was created with the activity on
						// the main thread. listBrand is therefore changed only on the thread that
						// reads it in the click handler.
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								try {
									JSONArray results = jsobj.getJSONArray("results");
									List listB = JsonUtils.parseJsonArray(results);
									listBrand.addAll(listB);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							});
					}
				} catch (NetConnectionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
		
	}
	
	/**
	 * Same pattern as brandShow, but for areas requested with the given areakey. The 全部 entry is
	 * appended, and it ends up first because listArea starts empty.
	 */
	private void showArea(final int areakey) {
		String name="全部";
		String id="0";
		mapArea.put("id", id);
		mapArea.put("name", name);
		listArea.add(mapArea);
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					JSONObject jsobj = BaseDataService.gr_otherAreaList(areakey);
					if (jsobj.getInt("code")==100) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								try {
									JSONArray results = jsobj.getJSONArray("results");
									List listA = JsonUtils.parseJsonArray(results);
									listArea.addAll(listA);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							});
					}
				} catch (NetConnectionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Fills listSort with three fixed choices, types 1 to 3. Values are strings so the panel code
	 * parses them the same way as fetched entries.
	 */
	private void showSort(){
		Map map=new HashMap();
		map.put("sortType", "1");
		map.put("sortName", "离我最近");
		listSort.add(map);
		Map map1=new HashMap();
		map1.put("sortType", "2");
		map1.put("sortName", "销量最大");
		listSort.add(map1);
		Map map2=new HashMap();
		map2.put("sortType", "3");
		map2.put("sortName", "好评最多");
		listSort.add(map2);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply to request code 4095 reloads the list; other results are ignored.
		if ((requestCode == 4095) && (resultCode == RESULT_OK)) {
			view.startRefresh();
		}
	}

}
