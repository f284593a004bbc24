/*
 * Shows a swipeable banner: a DetialGallery fed by ImageAdapter from listData, a title TextView
 * pinned to the bottom, and a BannerPoint of indicator dots in layoutBannerPoint. Callers fill
 * listData with clear() and addImage(), then call refresh(), which notifies the adapter and a
 * second later re-attaches the dots for the new item count. The gallery and the dots keep each
 * other in step through their listeners. Item 0 is a weather and car panel read from the Data
 * singleton; every later item is an image whose type decides which activity a tap opens.
 */
package com.valnenix.utils.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.data.Data;
import com.valnenix.icar.CustomDialog;
import com.valnenix.icar.Ibaoyang;
import com.valnenix.icar.Maintenance_details;
import com.valnenix.icar.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Banner extends FrameLayout {
	/**
	 * Adapter over the outer listData; position 0 is always inflated as the weather panel and
	 * every other position as an ImageView, and convertView is ignored, so each call builds a
	 * fresh view.
	 */
	public class ImageAdapter extends BaseAdapter{
		private Context mContext;
		
		public ImageAdapter(Context context){
			mContext = context;
		}

		@Override
		public int getCount() {
			// The count includes item 0, so the weather panel needs its own entry in listData.
			return listData.size();
		}
		
		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the map; callers wanting the data must read
			// listData.
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if(position == 0){
				LinearLayout car_weather_view = (LinearLayout) factory
						.inflate(R.layout.car_weather_view, null);
				car_weather_view.setLayoutParams(new Gallery.LayoutParams(
						Gallery.LayoutParams.FILL_PARENT,
						Gallery.LayoutParams.FILL_PARENT));
				ImageView ivWeather_img = (ImageView) car_weather_view
						.findViewById(R.id.ivWeather_img);
				// Item 0 still comes from listData: its url is loaded into ivWeather_img, while
				// its type, shopkey and itemkey are not read here.
				Map map = (Map) listData.get(position);
				String url = map.get("url").toString();
				ImageLoader.getInstance().displayImage(url, ivWeather_img,
						Define.getDisplayImageOptions());
				// 温度显示
				TextView tvWeather_temp = (TextView) car_weather_view
						.findViewById(R.id.tvWeather_temp);
				TextView tvXianxing_num = (TextView) car_weather_view
						.findViewById(R.id.tvXianxing_num);
				// 天气图片
				ivWeather_image = (ImageView) car_weather_view
						.findViewById(R.id.ivWeather_image);
				// 车辆
				layoutWeather_car = (LinearLayout) car_weather_view
						.findViewById(R.id.layoutWeather_car);
				// 车辆显示，
				tvWeather_carName = (TextView) car_weather_view
						.findViewById(R.id.tvWeather_carName);

				// The restriction line shows only when Data holds a number; e.g. num "3" displays
				// 今日限行：尾号3.
				if (Data.getInstance().num != null) {// 有限行时显示
					tvXianxing_num.setVisibility(View.VISIBLE);
					String num = Data.getInstance().num;
					tvXianxing_num.setText("今日限行：尾号" + num);
				} else {
					tvXianxing_num.setVisibility(View.GONE);
				}
				// 天气解析
				Map mapWeather = Data.getInstance().mapWeather;
				// Icon and temperatures are set only when the weather map has imgurl; temperature1
				// and temperature2 must then be present too, or toString() on a null value throws;
				// e.g. 12 and 20 display as 12°C ~ 20°C.
				if (mapWeather.containsKey("imgurl")) {
					String imgurl = mapWeather.get("imgurl").toString();

					String temperature1 = mapWeather.get("temperature1").toString();
					String temperature2 = mapWeather.get("temperature2").toString();
					try {
						ImageLoader.getInstance().displayImage(imgurl,
								ivWeather_image, Define.getDisplayImageOptions());
					} catch (Exception e) {
						e.printStackTrace();
					}
					tvWeather_temp.setText(temperature1 + "°C ~ " + temperature2 + "°C");
				}
				
				final List ListCar = Data.getInstance().ListCar;
				// 点击，弹出提示框
				layoutWeather_car.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 自定义对话框
						 CustomDialog.Builder builder = new CustomDialog.Builder(getContext(),Banner.this);
						 builder.setMessage("这个就是自定义的提示框");
						 builder.setTitle("提示");
						 builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
							 @Override
							 public void onClick(DialogInterface dialog, int which) {
							 dialog.dismiss();
							 }
						 });
						 builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
							 @Override
							 public void onClick(DialogInterface dialog, int which) {
								 dialog.dismiss();
							 }
						 });
						 builder.create().show();
					}
				});
				// 已登录且选中了车辆时显示车辆信息
				if (Data.getInstance().selmycarkey >= 0
						&& Data.getInstance().isLogin) {
					layoutWeather_car.setVisibility(View.VISIBLE);
					Map mapCar = (Map) ListCar.get(Data.getInstance().selmycarkey);
					mapCar.get("brandimg").toString();
					String carname = mapCar.get("carname").toString();
					String carModel = mapCar.get("carModel").toString();
					tvWeather_carName.setText(carname + "-" + carModel);
				} else {
					layoutWeather_car.setVisibility(View.GONE);
				}
				view = car_weather_view;
			}else{
				
			// A fresh ImageView for each call, stretched with FIT_XY to fill the cell whatever its
			// aspect ratio.
			final ImageView image = new ImageView(mContext);
			view = image;
			image.setScaleType(ImageView.ScaleType.FIT_XY);

			Map map = (Map) listData.get(position);
			
			// 触摸事件交给gallery处理，横向移动很小时视为点击
			image.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					gallery.onTouchEvent(event); 
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						Log.e("", "ACTION_DOWN");
						// x and y are Banner fields shared by every image; only x is checked on
						// release.
						x = event.getX();
						y = event.getY();
						break;
					
					case MotionEvent.ACTION_UP:
						Log.e("", "ACTION_UP");
						// E.g. down at x=100 and up at 106 gives 6 < 10 and counts as a tap; up at
						// 130 gives 30 and only scrolls the gallery.
						if(Math.abs(event.getX()-x)<10 ){
							image.performClick();
						}
						break;
						
					case MotionEvent.ACTION_POINTER_DOWN:
						Log.e("", "ACTION_POINTER_DOWN");
						break;
						
					case MotionEvent.ACTION_POINTER_UP:
						Log.e("", "ACTION_POINTER_UP");
						break;
					default:
						break;
					}
					// Consuming every event keeps the ImageView's own click handling out, so its
					// OnClickListener runs only through performClick above.
					return true;
				}
			});
			
			// "type" must be a numeric string, or parsing throws. Type 2 opens Ibaoyang with an
			// int shopkey; type 4 opens Maintenance_details with the itemkey string. Any other type
			// shows its image and opens nothing.
			int type = new Integer(map.get("type").toString());
			if(type == 2){
				String url = map.get("url").toString();
				// Parsed while the view is built, so a missing or non-numeric shopkey throws
				// during layout, not on tap.
				final int shopkey = new Integer(map.get("shopkey").toString());
				
				image.setLayoutParams(new Gallery.LayoutParams(
						Gallery.LayoutParams.FILL_PARENT,
						Gallery.LayoutParams.FILL_PARENT));
				ImageLoader.getInstance().displayImage(url, image,
						Define.getDisplayImageOptions());
				image.setOnClickListener (new OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(getContext(), Ibaoyang.class);
						intent.putExtra("shopkey", shopkey);
						getContext().startActivity(intent);
    				}
				});
			}else if(type == 4){
				String url = map.get("url").toString();
				final String itemkey = map.get("itemkey").toString();
				image.setLayoutParams(new Gallery.LayoutParams(
						Gallery.LayoutParams.FILL_PARENT,
						Gallery.LayoutParams.FILL_PARENT));
				ImageLoader.getInstance().displayImage(url, image,
						Define.getDisplayImageOptions());
				image.setOnClickListener (new OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(getContext(), Maintenance_details.class);
						intent.putExtra("itemkey", itemkey);
						getContext().startActivity(intent);
    				}
				});
			}else{
				image.setLayoutParams(new Gallery.LayoutParams(
						Gallery.LayoutParams.FILL_PARENT,
						Gallery.LayoutParams.FILL_PARENT));
				ImageLoader.getInstance().displayImage(map.get("url").toString(), image,
						Define.getDisplayImageOptions());
			}
			}
			return view;
		}

	}
	
	private ImageAdapter imageAdapter; 
	private float x, y;
	private LayoutInflater factory;
	protected boolean isNetMode = false;
	protected DetialGallery gallery;
	private BannerPoint bannerPoint;
	private TextView tvTitle;
	/**
	 * Raw list of HashMaps from addImage with keys url, type, shopkey and itemkey; the adapter
	 * casts each entry back to Map.
	 */
	private List listData = new ArrayList();  
	
	private Handler mHandler = new Handler();
	private LinearLayout layoutBannerPoint;
	
	/** 车辆信息 **/
	private String[] carDetails = null;
	private LinearLayout layoutWeather_car;
	private ImageView ivWeather_carImage;
	private ImageView ivWeather_image;
	// 车辆显示，
	private TextView tvWeather_carName;

	/**
	 * The click listener goes straight to the gallery; children are added as gallery then title,
	 * so the title draws over the images, and refresh() later adds the dots above both.
	 */
	public Banner(Context context,AdapterView.OnItemClickListener onItemClickListener) {
		super(context);
		gallery = new DetialGallery(context);
		layoutBannerPoint = new LinearLayout(getContext());
		bannerPoint = new BannerPoint(getContext());
		imageAdapter = new ImageAdapter(context);
		gallery.setAdapter(imageAdapter);
		factory = LayoutInflater.from(context);
		
		// The two sync both ways: choosing a dot sets the gallery selection, and a gallery
		// selection moves the current dot.
		bannerPoint.setOnSelItemListener(new BannerPoint.OnSelItemListener() {
			
			@Override
			public void onSelItemListener(int idx) {
				gallery.setSelection(idx);
			}
			
		});
		
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				bannerPoint.setCurrentPoint(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
		gallery.setOnItemClickListener(onItemClickListener);
		
		addView(gallery,LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// 设置标题
		tvTitle = new TextView(getContext());
		tvTitle.setTextSize(16);
		tvTitle.setTextColor(Color.WHITE);
		tvTitle.setPadding(5, 0, 130, 3);
		tvTitle.setMaxLines(1);
		// One line only, cut with an ellipsis at the end when the title is too long.
		tvTitle.setMaxEms(40);
		tvTitle.setEllipsize(TextUtils.TruncateAt.END);
		tvTitle.setTextColor(Color.WHITE);
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.BOTTOM;
		addView(tvTitle,lp);
	}
	
	/**
	 * Only empties the data; the gallery keeps showing the old items until refresh() notifies the
	 * adapter.
	 */
	public void clear(){
		listData.clear();
	}
	
	/**
	 * 添加一条轮播数据
	 */
	public void addImage(String url,String type,String shopkey,String itemkey){
		// All four values are stored as given, nulls included; getView later calls toString() on
		// url for item 0, and on type plus the fields that type uses for every later item.
		Map map = new HashMap();
		map.put("url", url);
		map.put("type", type);
		map.put("shopkey", shopkey);
		map.put("itemkey", itemkey);
		listData.add(map);
	}
	
	public void refresh(){
		
		// Posting runs notifyDataSetChanged on the handler's looper, the thread that built the
		// banner.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				imageAdapter.notifyDataSetChanged();
			}
		});

		// The dots are re-attached one second later; the two removal loops first detach
		// layoutBannerPoint and bannerPoint if they are already attached, because adding a view
		// that already has a parent throws an IllegalStateException.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
				
				for (int i = 0; i < getChildCount(); i++) {
					if (getChildAt(i) == layoutBannerPoint) {
						removeView(layoutBannerPoint);
						break;
					}
				}
				addView(layoutBannerPoint,params);
				layoutBannerPoint.setPadding(10, 0, 0, 10);
				// Passes the full listData size, weather panel included, and then resets the
				// current dot to 0 while the gallery's own selection is left unchanged.
				bannerPoint.setPoint(listData.size());
				LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp1.gravity = Gravity.TOP|Gravity.RIGHT;
				
				for (int i = 0; i < layoutBannerPoint.getChildCount(); i++) {
					if(layoutBannerPoint.getChildAt(i) == bannerPoint){
						layoutBannerPoint.removeView(bannerPoint);
						break;
					}
				}
				layoutBannerPoint.addView(bannerPoint,lp1);
				bannerPoint.setCurrentPoint(0);
			}
			
		}, 1000);
	}
	

	class ImgData {
		public int imgid;
		public String param;
		public String url;
		public boolean isLoad = false;
		public Drawable img = null;
	}
	
	//设置默认轮播车辆信息
	public void setData(int carKey) {
		Data.getInstance().selmycarkey = carKey;
	}

}
