/*
 * Shows a commission listing screen. A Commission_View fills the main panel, and three header
 * buttons swap it for a scrolling picker of companies, areas or sort orders. The company and area
 * choices are fetched on background threads and appended to lists on the UI thread through
 * mHandler; the three sort choices are built in place. Picking a row hides the picker, passes the
 * chosen key to the view with setCompany, setArea or setSort, copies the name into the matching
 * header label and calls startRefresh. Picker rows are rebuilt from the lists on every open, so
 * they show whatever has loaded by then.
 */
package com.valnenix.icar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valnenix.config.Text;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Commission extends Activity {

	private ProgressDialogEx progressDlgEx;

	/**
	 * Created with the activity on the main thread, so runnables posted here run on the UI thread.
	 * Both loaders post through it, so the lists are changed only on the thread where the click
	 * handlers read them.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Copied from the shared Data singleton at creation and passed both to the view and to the
	 * area request; onActivityResult can overwrite it later.
	 */
	private int areakey;

	private LayoutInflater factory;

	private Commission_View view;

	/**
	 * Rows parsed from the service-item response, each a map read for serviceitemkey and
	 * serviceItemName. It stays empty until the company request finishes.
	 */
	private List listCompany = new ArrayList();
	/**
	 * The first entry is the fixed id 0 row added by showArea, followed by any rows from the area
	 * request.
	 */
	private List<Map> listArea = new ArrayList<Map>();
	private List<Map> listSort = new ArrayList<Map>();

	private Map mapArea = new HashMap();
	private Map mapSort = new HashMap();

	private TextView tvCommission_Company;
	private TextView tvCommission_City;
	private TextView tvCommission_Area;
	private TextView tvCommission_Sort;

	private ScrollView Commission_scroll;

	private LinearLayout layoutCommission_Main;
	private LinearLayout layoutCommission_FCompany;
	private LinearLayout layoutCommission_FArea;
	private LinearLayout layoutCommission_FSort;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_commission);
		factory = LayoutInflater.from(this);
		areakey = Data.getInstance().areakey;
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		layoutCommission_Main = (LinearLayout) findViewById(R.id.layoutCommission_Main);
		Commission_scroll = (ScrollView) findViewById(R.id.Commission_scroll);
		layoutCommission_FCompany = (LinearLayout) findViewById(R.id.layoutCommission_FCompany);
		layoutCommission_FArea = (LinearLayout) findViewById(R.id.layoutCommission_FArea);
		layoutCommission_FSort = (LinearLayout) findViewById(R.id.layoutCommission_FSort);

		tvCommission_Company = (TextView) findViewById(R.id.tvCommission_Company);
		tvCommission_Area = (TextView) findViewById(R.id.tvCommission_Area);
		tvCommission_Sort = (TextView) findViewById(R.id.tvCommission_Sort);

		// Built before any filter is chosen, with the area key read above; later choices reach it
		// only through its setters.
		view = new Commission_View(this, areakey);

		// Starting state shows only the main panel. Each header click hides it and shows the
		// scroll plus one of the three filter layouts, and each row click reverses that.
		layoutCommission_Main.setVisibility(View.VISIBLE);
		Commission_scroll.setVisibility(View.GONE);
		layoutCommission_FCompany.setVisibility(View.GONE);
		layoutCommission_FArea.setVisibility(View.GONE);
		layoutCommission_FSort.setVisibility(View.GONE);

		layoutCommission_Main.removeAllViews();
		layoutCommission_Main.addView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		ImageView ivCommission_Back = (ImageView) findViewById(R.id.ivCommission_Back);
		ivCommission_Back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		LinearLayout layoutCommission_Company = (LinearLayout) findViewById(R.id.layoutCommission_Company);
		layoutCommission_Company.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				layoutCommission_Main.setVisibility(View.GONE);
				Commission_scroll.setVisibility(View.VISIBLE);
				layoutCommission_FCompany.setVisibility(View.VISIBLE);
				layoutCommission_FArea.setVisibility(View.GONE);
				layoutCommission_FSort.setVisibility(View.GONE);
				// Cleared first so that reopening the picker does not append a second copy of
				// every row.
				layoutCommission_FCompany.removeAllViews();

				// Iterates the list as it stands at click time; if the picker is opened before the
				// request returns, it is empty.
				for (int k = 0; k < listCompany.size(); k++) {
					Map mapComp = (Map) listCompany.get(k);
					// Values are read as strings and parsed, so a missing key or a non-numeric
					// value throws here on the UI thread while the picker is being built.
					final int serviceitemkey = Integer.parseInt(mapComp.get(
							"serviceitemkey").toString());
					final String serviceItemName = mapComp
							.get("serviceItemName").toString();
					LinearLayout layout = (LinearLayout) factory.inflate(
							R.layout.area_model, null);
					layoutCommission_FCompany.addView(layout,
							new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.FILL_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT));
					TextView Name = (TextView) layout.findViewById(R.id.Name);
					Name.setText(serviceItemName);
					// Each row's key and name are captured in final locals, so every row applies
					// its own choice. The click restores the main panel, sets the filter and
					// label, then refreshes the view.
					layout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							layoutCommission_FCompany
									.setVisibility(View.GONE);
							layoutCommission_Main.setVisibility(View.VISIBLE);
							Commission_scroll.setVisibility(View.GONE);
							view.setCompany(serviceitemkey);
							tvCommission_Company.setText(serviceItemName);
							view.startRefresh();
						}
					});
				}
			}
		});

		// 所在地区
		LinearLayout layoutCommission_Area = (LinearLayout) findViewById(R.id.layoutCommission_Area);
		layoutCommission_Area.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				layoutCommission_Main.setVisibility(View.GONE);
				Commission_scroll.setVisibility(View.VISIBLE);
				layoutCommission_FCompany.setVisibility(View.GONE);
				layoutCommission_FArea.setVisibility(View.VISIBLE);
				layoutCommission_FSort.setVisibility(View.GONE);
				layoutCommission_FArea.removeAllViews();
				// Built the same way as the company picker, but reading id and name. The all-areas
				// row with id 0 is always first because showArea adds it before starting its
				// request.
				for (int k = 0; k < listArea.size(); k++) {
					Map mapAre = listArea.get(k);
					final int id = Integer.parseInt(mapAre.get("id").toString());
					final String name = mapAre.get("name").toString();
					LinearLayout layout = (LinearLayout) factory.inflate(
							R.layout.area_model, null);
					layoutCommission_FArea.addView(layout,
							new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.FILL_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT));
					TextView Name = (TextView) layout.findViewById(R.id.Name);
					Name.setText(name);
					// Selecting the fixed first row passes 0 to setArea.
					layout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							layoutCommission_FArea.setVisibility(View.GONE);
							layoutCommission_Main.setVisibility(View.VISIBLE);
							Commission_scroll.setVisibility(View.GONE);
							view.setArea(id);
							tvCommission_Area.setText(name);
							view.startRefresh();
						}
					});

				}

			}
		});

		// 按顺序
		LinearLayout layoutCommission_Sort = (LinearLayout) findViewById(R.id.layoutCommission_Sort);
		layoutCommission_Sort.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				layoutCommission_Main.setVisibility(View.GONE);
				Commission_scroll.setVisibility(View.VISIBLE);
				layoutCommission_FCompany.setVisibility(View.GONE);
				layoutCommission_FArea.setVisibility(View.GONE);
				layoutCommission_FSort.setVisibility(View.VISIBLE);
				layoutCommission_FSort.removeAllViews();
				for (int k = 0; k < listSort.size(); k++) {
					Map mapSequ = listSort.get(k);
					// sortType is stored as a string in showSort and parsed back here to 1, 2 or
					// 3.
					final int sortType = Integer.parseInt(mapSequ.get("sortType").toString());
					final String sortName = mapSequ.get("sortName").toString();
					LinearLayout layout = (LinearLayout) factory.inflate(
							R.layout.area_model, null);
					layoutCommission_FSort.addView(layout,
							new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.FILL_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT));
					TextView Name = (TextView) layout.findViewById(R.id.Name);
					Name.setText(sortName);
					layout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							layoutCommission_FSort.setVisibility(View.GONE);
							layoutCommission_Main.setVisibility(View.VISIBLE);
							Commission_scroll.setVisibility(View.GONE);
							view.setSort(sortType);
							tvCommission_Sort.setText(sortName);
							view.startRefresh();
						}
					});

				}

			}
		});

		
		// All three lists are filled after the listeners are attached. Only showSort finishes
		// before onCreate returns; the other two complete later on their own threads.
		showCompany();
		showArea();
		showSort();
	}

	private ScrollView findViewById(ScrollView commission_scroll) {
		return null;
	}

	/**
	 * Adds three fixed options with sortType 1, 2 and 3, in the order the picker lists them. It is
	 * called once from onCreate; a second call would append duplicates, since the list is never
	 * cleared.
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
	 * Runs the blocking service-item request off the UI thread, then hands parsing and the list
	 * update to mHandler so listCompany is written on the same thread that reads it.
	 */
	private void showCompany() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Blocking call; a NetConnectionException here skips straight to the network
					// message.
					final JSONObject jsobj = BaseDataService.gr_getServiceItemsList();
					// Only code 100 adds entries. Any other code, a network error or a JSON error
					// leaves the list as it was; the two errors show a message.
					if (jsobj.getInt("code") == 100) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								try {
									JSONArray results = jsobj
											.getJSONArray("results");
									List listCo = JsonUtils
											.parseJsonArray(results);
									listCompany.addAll(listCo);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}
				} catch (NetConnectionException e) {
					// This runs on the worker thread, so the message is routed through mHandler
					// rather than shown directly.
					DialogUtils.showPopMsgInHandleThread(Commission.this, mHandler, Text.NetConnectFault);
					e.printStackTrace();
				} catch (JSONException e) {
					DialogUtils.showPopMsgInHandleThread(Commission.this, mHandler, Text.ParseFault);
					e.printStackTrace();
				}
			}
		}).start();
	}

	// 所在地区
	private void showArea() {
		// Stored as the string "0" because the picker parses every id with Integer.parseInt after
		// toString, so it reads back as 0.
		String id = "0";
		String name = "全部";
		
		mapArea.put("id", id);
		mapArea.put("name", name);
		listArea.add(mapArea);
		
		
		// Follows the same pattern as showCompany but requests areas for the current areakey.
		// Network and JSON errors are only printed, so on failure the picker holds just the fixed
		// first row.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					final JSONObject jsobj = BaseDataService.gr_otherAreaList(areakey);
					if (jsobj.getInt("code") == 100) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								try {
									JSONArray results = jsobj
											.getJSONArray("results");
									List listAr = JsonUtils
											.parseJsonArray(results);
									// Appended after the fixed row, which keeps that row first.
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
		// Acts only on request code 4095 with RESULT_OK. Here data must be non-null, and a missing
		// areakey extra gives 0.
		if (requestCode == 4095) {
			if (resultCode == Activity.RESULT_OK) {
				areakey = data.getIntExtra("areakey", 0);
				view.startRefresh();
			}
		}
	}
}
