/*
 * Builds the home screen as a view: it inflates the layout, starts location updates, fills a
 * banner from cached banner data, pings the server every hour, wires the shortcut tiles to their
 * activities and loads a list of offers. Background threads call BaseDataService, and their
 * results come back to the main thread through mHandler, the only place where views are touched.
 * show() is the shared list loader; it runs at construction, on the first location fix, on tab
 * clicks, on pull-to-refresh, after a city change and on resume, and it reads orderType each time.
 * A city picked in City comes back through onActivityResult, which updates the Data singleton and
 * starts the weather, city-id and number lookups whose result banner.refresh() shows.
 */
package com.valnenix.tp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.icar.City;
import com.valnenix.icar.Claims;
import com.valnenix.icar.Commission;
import com.valnenix.icar.Ihongbao;
import com.valnenix.icar.Insurance;
import com.valnenix.icar.LocationApplication;
import com.valnenix.icar.Login;
import com.valnenix.icar.Maintenance;
import com.valnenix.icar.Maintenance_details;
import com.valnenix.icar.More;
import com.valnenix.icar.PhoneCall;
import com.valnenix.icar.R;
import com.valnenix.icar.Search;
import com.valnenix.icar.Technician;
import com.valnenix.icar.Violation;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.Banner;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.WindowsBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home tab content, built entirely in the constructor; the hosting activity must forward
 * onActivityResult and onResume to it.
 */
public class HomeFrame extends WindowsBase{
	/**
	 * Set in the constructor and read from outside this class to reach the live frame.
	 */
	public static HomeFrame mHomeFrame = null;
	/**
	 * Assigned near the end of the constructor; show() calls onRefreshComplete on it from a posted
	 * runnable, so that call runs on the main thread after construction.
	 */
	private PullToRefreshScrollView mPullRefreshScrollView = null;
	/**
	 * Created on the constructing thread, which is the main thread, so every post through it runs
	 * UI work there.
	 */
	private Handler mHandler = new Handler();
	private LinearLayout layoutCarHome_view;
	/**
	 * Sort key sent with the list request: 1 for the near tab (the initial tab) and 3 for the
	 * good-review tab.
	 */
	private int orderType = 1;
	private int memberkey;
	private Banner banner;
	private LocationClient mLocationClient;
	private LinearLayout layoutTenance_ListM;
	/**
	 * Holds whichever row show() inflated last; each row is rebuilt on every refresh.
	 */
	private LinearLayout maintenance_list;
	private LinearLayout layoutCarHome_city;
	private LayoutInflater factory;
	private ProgressDialogEx progressDlgEx;
	/**
	 * Runs only the hourly online ping; it is cancelled when a newer HomeFrame replaces this one.
	 */
	private Timer timer = new Timer();
	/**
	 * Click guard shared by the near and good tabs, so a click on either locks both for 3 seconds.
	 */
	private boolean isSubmitEnable = true;
	/**
	 * Becomes true on the first location callback, so later location fixes don't reload the list.
	 */
	private boolean isLoad = false;
	private LinearLayout layoutCarHome_banner;
	public HomeFrame(Context context) {
		super(context);
		factory = LayoutInflater.from(context);
		// Inflated without a parent, so the frame takes the fill-parent params given in addView.
		LinearLayout frame = (LinearLayout) factory.inflate(R.layout.frame_home, null);
		this.addView(frame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		
		// Static handle to the most recently constructed frame. A later construction replaces it
		// and cancels the replaced frame's online timer.
		if (mHomeFrame != null)
			mHomeFrame.timer.cancel();
		mHomeFrame = this;
		
		// Registers the callback before start() so that the first fix can't arrive with no
		// listener set.
		mLocationClient = LocationApplication.getInstance(getContext()).mLocationClient;
		LocationApplication.getInstance(getContext()).setLocationImp(new LocationApplication.LocationImp() {
			@Override
			public void location() {
				// Only the first fix reloads the list and redraws the banner; later fixes pass
				// without effect.
				if (!isLoad) {
					isLoad = true;
					show();
					banner.refresh();
				}
			}
		});
		// Starts delivering fixes to the callback registered above.
		mLocationClient.start();
		
		View v = findViewById(R.id.layoutCarHome_layout);
	 	// Alpha runs from 0 to 255, so 120 makes the header background roughly 47% opaque; it
	 	// changes the shared background drawable.
	 	v.getBackground().setAlpha(120);

		layoutCarHome_view = (LinearLayout) findViewById(R.id.layoutCarHome_view);
		// Bound to mHandler so the dialog can be driven from background threads.
		progressDlgEx = new ProgressDialogEx(getContext(), mHandler);
		//------------------------------- 轮播 -----------------------------------------------
		layoutCarHome_banner = (LinearLayout) findViewById(R.id.layoutCarHome_banner);
		// The item listener has an empty body, so tapping a banner image does nothing here.
		banner = new Banner(getContext(), new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
			}
		});
		// Fills the banner from cached banner entries; each entry must hold image, type, shopkey
		// and itemkey, or toString() fails on null, and the image path gets the Define.BASEADDR1
		// prefix.
		for (int i = 0; i < Data.getInstance().listBanner.size(); i++) {
			Map map = (Map) Data.getInstance().listBanner.get(i);
			banner.addImage(Define.BASEADDR1+map.get("image").toString(), map.get("type").toString(), map.get("shopkey").toString(), map.get("itemkey").toString());
		}
		layoutCarHome_banner.addView(banner, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		// Draws the banner once the images are added; an empty cached list leaves it with no
		// images.
		banner.refresh();

		//------------------------------- 在线次数 -----------------------------------------------
		TimerTask task = new TimerTask() {
		    @Override
		    public void run() {
		    	// The network call can't run on the timer thread's schedule slot for long, so each
		    	// tick starts its own thread; the reply code is read but nothing is done with it.
		    	new Thread(new Runnable() {
					@Override
					public void run() {
						JSONObject jsobj;
						try {
							jsobj = BaseDataService.gr_online(Data.getInstance().memberKey);
							jsobj.getInt("code");
						} catch (NetConnectionException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}).start();
		    }
		};
		// First ping after 1000 ms, then every 60*60*1000 = 3,600,000 ms, that is once an hour,
		// until the timer is cancelled.
		timer.schedule(task, 1000, 60*60*1000);
        
		//------------------------------- 查询 -----------------------------------------------
		final EditText etCarHome_text = (EditText) findViewById(R.id.etCarHome_text);
		TextView tvCarHome_search = (TextView) findViewById(R.id.tvCarHome_search);
		tvCarHome_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = etCarHome_text.getText().toString();
				// An empty box shows a prompt and starts nothing; text of spaces only counts as
				// non-empty and is passed on.
				if (text.equals("")) {
					DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, "请输入关键字！");
				}else{
					Intent intent = new Intent();
					intent.putExtra("text", text);
					intent.setClass(getContext(), Search.class);
					getContext().startActivity(intent);
				}
			}
		});
		//------------------------------- 定位 -----------------------------------------------
		layoutCarHome_city = (LinearLayout) findViewById(R.id.layoutCarHome_city);
		layoutCarHome_city.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getContext(), City.class);
				((Activity) getContext()).startActivityForResult(intent, 0xfff);
			}
		});
		//------------------------------- 保养  。。。--------------------------------------------
		LinearLayout layoutCarHome_baoyang = (LinearLayout) findViewById(R.id.layoutCarHome_baoyang);
		layoutCarHome_baoyang.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getContext(), Maintenance.class);
				getContext().startActivity(intent);
			}
		});
		//------------------------------- 索赔 -----------------------------------------------
		LinearLayout layoutCarHome_baojia = (LinearLayout) findViewById(R.id.layoutCarHome_baojia);
		layoutCarHome_baojia.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Claims, violation and hongbao tiles share this gate: a user who isn't logged in
				// sees a notice and is sent to Login instead.
				if (Data.getInstance().isLogin) {
					Intent intent = new Intent();
					intent.setClass(getContext(), Claims.class);
					getContext().startActivity(intent);
				}else{
					DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, "尚未登录！");
					Intent intent = new Intent();
					intent.setClass(getContext(), Login.class);
					getContext().startActivity(intent);
				}
			}
		});
		//------------------------------- 代办 -----------------------------------------------
		LinearLayout layoutCarHome_daiban = (LinearLayout) findViewById(R.id.layoutCarHome_daiban);
		layoutCarHome_daiban.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getContext(), Commission.class);
				getContext().startActivity(intent);
			}
		});
		//------------------------------- 电话 -----------------------------------------------
		LinearLayout layoutCarHome_phoneCall = (LinearLayout) findViewById(R.id.layoutCarHome_phoneCall);
		layoutCarHome_phoneCall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getContext(), PhoneCall.class);
				getContext().startActivity(intent);
			}
		});
		//------------------------------- 保险 -----------------------------------------------
		LinearLayout layoutCarHome_baoxian = (LinearLayout) findViewById(R.id.layoutCarHome_baoxian);
		layoutCarHome_baoxian.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getContext(), Insurance.class);
				getContext().startActivity(intent);
			}
		});
		//------------------------------- 技师 -----------------------------------------------
		LinearLayout layoutCarHome_jishi = (LinearLayout) findViewById(R.id.layoutCarHome_jishi);
		layoutCarHome_jishi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getContext(), Technician.class);
				getContext().startActivity(intent);
			}
		});
		//------------------------------- 违章 -----------------------------------------------
		LinearLayout layoutCarHome_violation = (LinearLayout) findViewById(R.id.layoutCarHome_violation);
		layoutCarHome_violation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Data.getInstance().isLogin) {
					Intent intent = new Intent();
					intent.setClass(getContext(), Violation.class);
					getContext().startActivity(intent);
				}else{
					DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, "尚未登录！");
					Intent intent = new Intent();
					intent.setClass(getContext(), Login.class);
					getContext().startActivity(intent);
				}
			}
		});
		//------------------------------- 红包 -----------------------------------------------
		LinearLayout layoutCarHome_hongbao = (LinearLayout) findViewById(R.id.layoutCarHome_hongbao);
		layoutCarHome_hongbao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Data.getInstance().isLogin) {
					Intent intent = new Intent();
					intent.setClass(getContext(), Ihongbao.class);
					getContext().startActivity(intent);
				}else{
					DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, "尚未登录！");
					Intent intent = new Intent();
					intent.setClass(getContext(), Login.class);
					getContext().startActivity(intent);
				}
			}
		});
		//------------------------------- 附近 -----------------------------------------------
		LinearLayout layoutCarHome_near = (LinearLayout) findViewById(R.id.layoutCarHome_near);
		layoutCarHome_near.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A second click within 3 seconds is ignored, so fast taps can't start overlapping
				// list loads.
				if (isSubmitEnable) {
					isSubmitEnable = false;
					//防止快速点击
					Timer timer=new Timer();    
					TimerTask task= new TimerTask() {
					    @Override
					    public void run() {
					    	// Written from the timer thread while the click handler reads it on
					    	// the main thread.
					    	isSubmitEnable = true;
					    	timer.cancel();
					    }
					};
					timer.schedule(task,3000);
					
					ImageView ivCarHome_ivline1 = (ImageView) findViewById(R.id.ivCarHome_ivline1);
					ImageView ivCarHome_ivline2 = (ImageView) findViewById(R.id.ivCarHome_ivline2);
					// The underline under the selected tab is shown and the other is hidden before
					// the reload.
					ivCarHome_ivline1.setVisibility(View.VISIBLE);
					ivCarHome_ivline2.setVisibility(View.GONE);
					// Set before show() so the request, and the stale-reply check, use the near
					// tab's key.
					orderType = 1;
					show();
				}
			}
		});
		//------------------------------- 好评 -----------------------------------------------
		LinearLayout layoutCarHome_good = (LinearLayout) findViewById(R.id.layoutCarHome_good);
		layoutCarHome_good.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isSubmitEnable) {
					isSubmitEnable = false;
					//防止快速点击
					Timer timer=new Timer();    
					TimerTask task= new TimerTask() {
					    @Override
					    public void run() {
					    	isSubmitEnable = true;
					    	timer.cancel();
					    }
					};
					timer.schedule(task,3000);
					
					ImageView ivCarHome_ivline1 = (ImageView) findViewById(R.id.ivCarHome_ivline1);
					ImageView ivCarHome_ivline2 = (ImageView) findViewById(R.id.ivCarHome_ivline2);
					ivCarHome_ivline2.setVisibility(View.VISIBLE);
					ivCarHome_ivline1.setVisibility(View.GONE);
					// Key 3 marks the good-review tab; a reply to an earlier near-tab request is
					// now dropped in show().
					orderType = 3;
					show();
				}
			}
		});
		
		//------------------------------- 更多 -----------------------------------------------
		TextView tvCarHome_more = (TextView) findViewById(R.id.tvCarHome_more);
		tvCarHome_more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getContext(), More.class);
				getContext().startActivity(intent);
			}
		});
		//-------------------------------  商家列表  -----------------------------------------------
		show();
		// 获取ScrollView
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.scroll);
		mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("松开刷新数据"); 
		mPullRefreshScrollView.getLoadingLayoutProxy().setPullLabel("PULLLABLE-上次更新时间"); 
		mPullRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel("refreshingLabel-正在加载···"); 
		mPullRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel("releaseLabel-刚刚"); 	
		// Pulling only from the top triggers a refresh; the labels above are what the pull header
		// shows.
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Each pull reloads the list; show() always ends the refresh animation, even when
				// the request fails.
				show();
			}
		});
		
	}
	/**
	 * Fetches the offer list on a new thread and rebuilds the rows on the main thread; only a
	 * reply with code 100 changes the view.
	 */
	private void show(){
		// The tab's orderType when the request is made: a late reply for a tab left since is dropped.
		final int requestType = orderType;
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsobj;
				try {
					// Only requestType changes between calls; the other arguments are fixed.
					jsobj = BaseDataService.api_MainTain(1, requestType, 0, 1, 3);
					int code = jsobj.getInt("code");
					if (code == 100) {
						JSONArray results = jsobj.getJSONArray("results");
						final List list = JsonUtils.parseJsonArray(results);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (requestType != orderType)
									return;
								// Rows from the previous load are removed first, so an empty
								// result leaves the list blank.
								layoutCarHome_view.removeAllViews();
								for (int i = 0; i < list.size(); i++) {
									maintenance_list = (LinearLayout) factory.inflate(R.layout.car_maintenance_list_, null);
									// Each row gets a fresh layout; the fields it holds are
									// shared, but the click listener captures only the row's own
									// itemkey.
									layoutCarHome_view.addView(maintenance_list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
									
									Map map = (Map) list.get(i);

									 ImageView Tenance_ListImg = (ImageView) maintenance_list.findViewById(R.id.Tenance_ListImg);						
									 TextView  Tenance_ListName = (TextView) maintenance_list.findViewById(R.id.Tenance_ListName);
									 TextView  Tenance_ListDiscount = (TextView) maintenance_list.findViewById(R.id.Tenance_ListDiscount);
									 TextView  Tenance_ListPrice = (TextView) maintenance_list.findViewById(R.id.Tenance_ListPrice);
									 // Strikes through the original price so that it reads as the
									 // price before discount.
									 Tenance_ListPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
									 TextView  Tenance_ListServiceLocation = (TextView) maintenance_list.findViewById(R.id.Tenance_ListServiceLocation);
									 TextView  Tenance_ListDistance = (TextView) maintenance_list.findViewById(R.id.Tenance_ListDistance);
									 final String itemkey = map.get("itemkey").toString();
									//显示图片
									try{
								    	// Image load failures are caught here so that one bad row
								    	// can't stop the rest of the list being built.
								    	ImageLoader.getInstance().displayImage(Define.BASEADDR1+map.get("img").toString(), Tenance_ListImg, Define.getDisplayImageOptions());
								    } catch(Exception e){
								    	e.printStackTrace();
								    }
									//显示折扣
									Double stDiscount= Math.round(new Double(map.get("discount").toString()) * 100) / 10.0;
									String str = stDiscount +"";
									// Strips a trailing ".0", so 8.0 shows as "8折" while 8.5 stays
									// "8.5折"; 1.0 gives 10.0 and shows "10折".
									String st = str.replace(".0","");
									Tenance_ListDiscount.setText(st+"折");
									//活动标题
									Tenance_ListName.setText(map.get("name").toString());
									//显示价格
									Tenance_ListPrice.setText("￥"+map.get("price").toString());
									//显示位置
									Tenance_ListServiceLocation.setText(map.get("detailAddr").toString());
									//显示距离
									Tenance_ListDistance.setText(map.get("distance").toString()+"");
									
									layoutTenance_ListM = (LinearLayout) maintenance_list.findViewById(R.id.layoutTenance_ListM);
									// Entries in the GivingItemArray of the row each add one
									// keyword tag view, sized to wrap its text.
									List list = (List) map.get("GivingItemArray");
									for(int j=0;j<list.size();j++) {
										Map map_d = (Map) list.get(j);
										String keyword = map_d.get("keyword").toString();
										LinearLayout convertViewM = (LinearLayout) factory.inflate(R.layout.car_maintenance_details_mian, null);
										layoutTenance_ListM.addView(convertViewM, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
										TextView tvTenance_DetailsM = (TextView) convertViewM.findViewById(R.id.tvTenance_DetailsM);
										tvTenance_DetailsM.setText(keyword);
									}
									maintenance_list.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent = new Intent();
											// The row's own itemkey opens its details; each row
											// captures its own final copy.
											intent.putExtra("itemkey", itemkey);
											intent.setClass(getContext(), Maintenance_details.class);
											getContext().startActivity(intent);
										}
									});
								}
							}
						});
					}
				}catch (NetConnectionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally{
					// Runs on success, on a non-100 code and after either caught exception, so the
					// pull spinner always stops.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mPullRefreshScrollView.onRefreshComplete();
						}
					});
				}
			}
		}).start();
	}
	/**
	 * Fetches weather on a new thread and stores two temperatures and an icon URL in
	 * Data.mapWeather; it updates no view itself.
	 */
	public void getWeather(){
		//------------------------------- 天气 -----------------------------------------------
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsobj;
				try {
					jsobj = BaseDataService.weather("");
					JSONObject Profiles = jsobj.getJSONObject("Profiles");
					Map mapSecond = JsonUtils.parseJson(Profiles);
					Map map = (Map) mapSecond.get("Weather");
					String temperature1 = map.get("temperature1").toString();
					String temperature2 = map.get("temperature2").toString();
					String figure1 = map.get("figure1").toString();
					// The icon URL is the fixed path plus figure1 and "_0.png".
					String imgurl = "http://php.weather.sina.com.cn/images/yb3/78_78/"+figure1+"_0.png";
					Map mapWeather = Data.getInstance().mapWeather;
					mapWeather.put("temperature1", temperature1);
					mapWeather.put("temperature2", temperature2);
					mapWeather.put("imgurl", imgurl);
				} catch (NetConnectionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * Looks up the current city's id in the list the service returns and then fetches its number;
	 * if the city is missing, the number is cleared.
	 */
	private void getCityId(){
		//------------------------------- 限行 -----------------------------------------------
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsobj;
				try {
					String key = "YOUR_API_KEY";
					// A non-zero error_code, or a thrown exception, leaves Data.cityid and
					// Data.num unchanged.
					jsobj = BaseDataService.xianxing(key);
					int error_code = jsobj.getInt("error_code");
					if (error_code == 0) {
						JSONArray jsonArray = jsobj.getJSONArray("result");
						final List listX = JsonUtils.parseJsonArray(jsonArray);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								for (int i = 0; i < listX.size(); i++) {
									Map mapX = (Map) listX.get(i);
									String cityname = mapX.get("cityname").toString();
									// Strips "市" from the stored name before comparing, since the
									// service list may give the bare name and equals() needs an
									// exact match.
									String city = Data.getInstance().cityname.replace("市", "");
									if (cityname.equals(city)) {
										String cityid = mapX.get("cityid").toString();
										Data.getInstance().cityid = cityid;
										// The follow-up request needs Data.cityid, so it starts
										// only after that field is set; return skips the clearing
										// below.
										getXianxingNum();
										return;
									}
								}
								// 当前城市不在限行城市列表中
								Data.getInstance().num = null;
								banner.refresh();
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
	 * Reads Data.cityid, set by getCityId, and stores the first num from the result in Data.num.
	 */
	private void getXianxingNum(){
		//------------------------------- 限行 -----------------------------------------------
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsobj;
				try {
					String key = "YOUR_API_KEY";
					jsobj = BaseDataService.query(Data.getInstance().cityid, key);
					int error_code = jsobj.getInt("error_code");
					if (error_code == 0) {
						JSONObject result = jsobj.getJSONObject("result");
						JSONArray jsonArray = result.getJSONArray("data");
						final List listX = JsonUtils.parseJsonArray(jsonArray);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								for (int i = 0; i < listX.size(); i++) {
									Map mapX = (Map) listX.get(i);
									// Only the first entry is used; an empty data array leaves
									// Data.num and the banner unchanged.
									String num = mapX.get("num").toString();
									Data.getInstance().num = num;
									banner.refresh();
									break;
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
		// areakey defaults to 0 when the result doesn't carry it.
		if (requestCode == 0xfff && resultCode == Activity.RESULT_OK) {
			// citykey is stored as Data.areakey; the city name is shown in the header and saved in
			// Data before the lookups below read it.
			int citykey = data.getIntExtra("areakey", 0);
			String cityname = data.getStringExtra("cityname");
			Data.getInstance().cityname = cityname;
			TextView tvCarHome_address = (TextView)findViewById(R.id.tvCarHome_address);
			tvCarHome_address.setText(cityname);
			Data.getInstance().areakey = citykey;
			// All three run in the background and in parallel; only getCityId chains a further
			// request.
			getWeather();
			getCityId();
			// Reloads the list for the new city with the current tab's orderType.
			show();
		}
	}
	@Override
	public void onResume() {
		// The list reloads only when isIndexRefresh is false; the flag is then set to true, so a
		// later resume skips the reload unless other code clears it again.
		if (!Data.getInstance().isIndexRefresh) {
			show();
		}Data.getInstance().isIndexRefresh = true;
		// The banner redraws on every resume, picking up any change in Data.num.
		banner.refresh();
	}
}
