/*
 * Hosts an Insurance_View list plus three drop-down pickers (company, area and sort) whose choices
 * are passed to that view. The option lists are filled at start: companies and areas come from the
 * server on worker threads, each with an "all" entry of key 0 first, and the sort options are
 * fixed. Tapping a picker header hides the main list and shows the scroll view with that picker's
 * rows rebuilt. Tapping a row passes its key to the view through setCompany, setArea or setSort,
 * sets the header label and calls startRefresh. The option lists are read and changed only on the
 * main thread, through mHandler for the network results.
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

public class Insurance extends Activity {

	/**
	 * Main holds the list view; the three F layouts are picker panels shown inside
	 * Insurance_scroll, and each handler makes at most one of them visible.
	 */
	private LinearLayout layoutInsurance_Main, layoutInsurance_FCompany,
			layoutInsurance_FArea, layoutInsurance_FSort;
	private Insurance_View view;
	private ProgressDialogEx progressDlgEx;
	private Handler mHandler = new Handler();
	private LayoutInflater factory;
	private TextView tvInsurance_Company;
	private TextView tvInsurance_Area;
	private TextView tvInsurance_Sort;
	private TextView tvInsurance_City;
	/**
	 * listCompany is replaced wholesale once companies load, while listArea and listSort grow in
	 * place. Each entry is a Map whose values are read with toString() and, for keys, parsed as
	 * ints.
	 */
	private List listCompany = new ArrayList();
	private List<Map> listArea = new ArrayList<Map>();
	private List<Map> listSort = new ArrayList<Map>();
	/**
	 * These maps are the "all" entries with key "0"; mapSort is never filled here.
	 */
	private Map mapCompany = new HashMap();
	private Map mapArea = new HashMap();
	private Map mapSort = new HashMap();
	/**
	 * areakey is read once from Data and used both to build the view and to request the area list.
	 */
	private int areakey;
	private ScrollView Insurance_scroll;
	private LinearLayout layoutInsurance_City;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_insurance);
		factory = LayoutInflater.from(this);
		areakey = Data.getInstance().areakey;
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		layoutInsurance_Main = (LinearLayout) findViewById(R.id.layoutInsurance_Main);
		Insurance_scroll = (ScrollView) findViewById(R.id.Insurance_scroll);
		layoutInsurance_FCompany = (LinearLayout) findViewById(R.id.layoutInsurance_FCompany);
		layoutInsurance_FArea = (LinearLayout) findViewById(R.id.layoutInsurance_FArea);
		layoutInsurance_FSort = (LinearLayout) findViewById(R.id.layoutInsurance_FSort);
		tvInsurance_Company = (TextView) findViewById(R.id.tvInsurance_Company);
		tvInsurance_Area = (TextView) findViewById(R.id.tvInsurance_Area);
		tvInsurance_Sort = (TextView) findViewById(R.id.tvInsurance_Sort);
		// The view is built with only the area key; company, area and sort are set later as the
		// user picks them.
		view = new Insurance_View(this, areakey);
		layoutInsurance_Main.setVisibility(View.VISIBLE);
		Insurance_scroll.setVisibility(View.GONE);
		layoutInsurance_FCompany.setVisibility(View.GONE);
		layoutInsurance_FArea.setVisibility(View.GONE);
		layoutInsurance_FSort.setVisibility(View.GONE);
		// 初始化数据集
		layoutInsurance_Main.removeAllViews();
		layoutInsurance_Main.addView(view, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		ImageView ivInsurance_Back = (ImageView) findViewById(R.id.ivInsurance_Back);
		ivInsurance_Back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		LinearLayout layoutInsurance_Company = (LinearLayout) findViewById(R.id.layoutInsurance_Company);
		layoutInsurance_Company.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				layoutInsurance_Main.setVisibility(View.GONE);
				Insurance_scroll.setVisibility(View.VISIBLE);
				layoutInsurance_FCompany.setVisibility(View.VISIBLE);
				layoutInsurance_FArea.setVisibility(View.GONE);
				layoutInsurance_FSort.setVisibility(View.GONE);
				layoutInsurance_FCompany.removeAllViews();
				// Rows are rebuilt from listCompany each time the panel opens. Until the company
				// request answers, the list is empty and the panel shows no rows. For example,
				// with two companies loaded three rows appear, the first being "all" with
				// companykey 0.
				for (int k = 0; k < listCompany.size(); k++) {
					Map mapComp = (Map) listCompany.get(k);
					// Key and name are final per row, so each row's listener keeps its own values
					// rather than the last loop value.
					final int companykey = Integer.parseInt(mapComp.get(
							"companykey").toString());
					final String companyname = mapComp.get("companyname")
							.toString();

					LinearLayout layout = (LinearLayout) factory.inflate(
							R.layout.area_model, null);
					layoutInsurance_FCompany.addView(layout,
							new LinearLayout.LayoutParams(
									LayoutParams.FILL_PARENT,
									LayoutParams.FILL_PARENT));
					TextView Name = (TextView) layout.findViewById(R.id.Name);
					Name.setText(companyname);
					layout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							layoutInsurance_FCompany.setVisibility(View.GONE);
							layoutInsurance_Main.setVisibility(View.VISIBLE);
							Insurance_scroll.setVisibility(View.GONE);
							view.setCompany(companykey);
							tvInsurance_Company.setText(companyname);
							// The panel is closed and the list shown again before the refresh;
							// area and sort choices stay as they were.
							view.startRefresh();
						}
					});
				}
			}
		});

		LinearLayout layoutInsurance_Area = (LinearLayout) findViewById(R.id.layoutInsurance_Area);
		layoutInsurance_Area.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				layoutInsurance_Main.setVisibility(View.GONE);
				Insurance_scroll.setVisibility(View.VISIBLE);
				layoutInsurance_FCompany.setVisibility(View.GONE);
				layoutInsurance_FArea.setVisibility(View.VISIBLE);
				layoutInsurance_FSort.setVisibility(View.GONE);
				layoutInsurance_FArea.removeAllViews();
				// The "all" entry is added synchronously by showArea, so this panel has at least
				// one row even before the server answers. Area rows use WRAP_CONTENT height,
				// unlike company and sort rows.
				for (int k = 0; k < listArea.size(); k++) {
					Map mapAre = listArea.get(k);
					final int id = Integer.parseInt(mapAre.get("id").toString());
					final String name = mapAre.get("name").toString();
					LinearLayout layout = (LinearLayout) factory.inflate(
							R.layout.area_model, null);
					layoutInsurance_FArea.addView(layout,
							new LinearLayout.LayoutParams(
									LayoutParams.FILL_PARENT,
									LayoutParams.WRAP_CONTENT));
					TextView Name = (TextView) layout.findViewById(R.id.Name);
					Name.setText(name);
					layout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							layoutInsurance_FArea.setVisibility(View.GONE);
							layoutInsurance_Main.setVisibility(View.VISIBLE);
							Insurance_scroll.setVisibility(View.GONE);
							view.setArea(id);
							tvInsurance_Area.setText(name);
							view.startRefresh();
						}
					});
				}
			}
		});

		LinearLayout layoutInsurance_Sort = (LinearLayout) findViewById(R.id.layoutInsurance_Sort);
		layoutInsurance_Sort.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				layoutInsurance_Main.setVisibility(View.GONE);
				Insurance_scroll.setVisibility(View.VISIBLE);
				layoutInsurance_FCompany.setVisibility(View.GONE);
				layoutInsurance_FArea.setVisibility(View.GONE);
				layoutInsurance_FSort.setVisibility(View.VISIBLE);
				layoutInsurance_FSort.removeAllViews();
				// listSort holds the three fixed entries from showSort, so this panel always
				// offers exactly those options.
				for (int k = 0; k < listSort.size(); k++) {
					Map mapSequ = listSort.get(k);
					final int sortType = Integer.parseInt(mapSequ.get(
							"sortType").toString());
					final String sortName = mapSequ.get("sortName").toString();
					LinearLayout layout = (LinearLayout) factory.inflate(
							R.layout.area_model, null);
					layoutInsurance_FSort.addView(layout,
							new LinearLayout.LayoutParams(
									LayoutParams.FILL_PARENT,
									LayoutParams.FILL_PARENT));
					TextView Name = (TextView) layout.findViewById(R.id.Name);
					Name.setText(sortName);
					layout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							layoutInsurance_FSort.setVisibility(View.GONE);
							layoutInsurance_Main.setVisibility(View.VISIBLE);
							Insurance_scroll.setVisibility(View.GONE);
							view.setSort(sortType);
							tvInsurance_Sort.setText(sortName);
							view.startRefresh();
						}
					});
				}
			}
		});
		// The company and area requests start here and answer later; the sort options are ready as
		// soon as showSort returns.
		showCompany();
		showArea();
		showSort();
	}

	/**
	 * Builds the fixed sort options with sortType "1" to "3". Each call appends three more
	 * entries, and onCreate is its only caller.
	 */
	private void showSort() {
		Map map = new HashMap();
		map.put("sortType", "1");
		map.put("sortName", "离我最近");
		listSort.add(map);
		Map map1 = new HashMap();
		map1.put("sortType", "2");
		map1.put("sortName", "销量最大");
		listSort.add(map1);
		Map map2 = new HashMap();
		map2.put("sortType", "3");
		map2.put("sortName", "好评最多");
		listSort.add(map2);
	}

	/**
	 * 显示保险公司
	 */
	private void showCompany() {
		// Companies load without the progress dialog. On code 100 the parsed results replace
		// listCompany; if "results" is missing, the old list stays.
		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					final JSONObject jsobj = BaseDataService.gr_companylist();
					int code = jsobj.getInt("code");
					if (code == 100) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								JSONArray results;
								try {
									results = jsobj.getJSONArray("results");
									listCompany = JsonUtils
											.parseJsonArray(results);
									String companyname = "全部";
									String companykey = "0";
									mapCompany.put("companykey", companykey);
									mapCompany.put("companyname", companyname);
									// The "all" entry is inserted after the replacement, so it
									// sits at index 0.
									listCompany.add(0, mapCompany);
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
	 * The "all" entry is added on the calling thread before the request starts, so the server's
	 * areas are appended after it and it stays first.
	 */
	private void showArea() {
		String name = "全部";
		String id = "0";
		mapArea.put("id", id);
		mapArea.put("name", name);
		listArea.add(mapArea);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final JSONObject jsobj = BaseDataService
							.gr_otherAreaList(areakey);
					int code = jsobj.getInt("code");
					if (code == 100) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								JSONArray results;
								try {
									results = jsobj.getJSONArray("results");
									List listAr = JsonUtils
											.parseJsonArray(results);
									listArea.addAll(listAr);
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The list refreshes only when a launched activity with request code 0xfff returns
		// RESULT_OK; all other results are ignored.
		if (requestCode == 0xfff && resultCode == RESULT_OK) {
			view.startRefresh();
		}

	}

}
