/*
 * Shows the details of one service item, fetched from the backend by the itemkey extra, along with
 * a short list of user comments, and lets the user book or pay for it, call the shop or share it.
 * onCreate wires up all click handlers and then starts showComment and show. Each of those runs
 * its network request on a background thread and posts its view work to mHandler on the main
 * thread. show fills shared fields (mapItem, Name, phone, discountPrice, itemcategorykey) that the
 * handlers read later, so booking, calling and sharing only work once the details have loaded. The
 * buy and share handlers share the isSubmitEnable flag as a debounce that a Timer clears.
 */
package com.valnenix.icar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.valnenix.config.Define;
import com.valnenix.config.Text;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.DensityUtil;
import com.valnenix.utils.DrawableLoadUtils;
import com.valnenix.utils.ImageUtils;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.RoundAngleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Maintenance_details extends Activity {
	/**
	 * Created with the activity on the main thread; background threads post view updates through
	 * it, and it is passed to the dialog helpers so they can show from any thread.
	 */
	private Handler mHandler = new Handler(); 
	private ProgressDialogEx progressDlgEx;
	private View frameMaintenance_details;
	/**
	 * Running sum of the maintenance item prices, added to row by row in show(); it starts at 0
	 * and is never reset.
	 */
	private int TotlePrice;
	private LayoutInflater factory;
	private LinearLayout layoutMaintenance_detailsPay;
	private LinearLayout layoutMaintenance_detailsAll;
	private LinearLayout layoutMaintenance_detailsBottom;
	private LinearLayout layoutTenance_DetailsNeirong;
	private LinearLayout layoutTenance_DetailsF;
	private LinearLayout layoutTenance_DetailsM;
	private LinearLayout layoutTenance_DetailsFree;
	private LinearLayout layoutTenance_DetailsN;
	private String phone;
	private String Name;
	private int itemkey;
	/**
	 * Filled from the details in show() and forwarded to AppointmentOffer; it stays 0 until the
	 * details have been shown.
	 */
	private double discountPrice = 0;	
	private int cateId;
	/**
	 * Parsed details map; null until show() gets a successful response, and the share handler
	 * returns early while it is null.
	 */
	private Map mapItem = null;
	/**
	 * Set to 1 or 2 by the appointment tap according to itemcategorykey, then passed on to Payment
	 * by the buy tap.
	 */
	private int orderType = 1;
	/**
	 * Debounce flag shared by the buy and share taps: a tap clears it and proceeds, any tap while
	 * it is clear returns, and a Timer sets it back after 3 s (buy) or 5 s (share) from the
	 * timer's own thread.
	 */
	private boolean isSubmitEnable = true;
	/**
	 * Never assigned after this, so MoreComments always receives 0.
	 */
	private int type = 0;
	private LinearLayout MD_comments;
	private RoundAngleImageView ivMD_img;
	private double la;
	private double lo;
	/**
	 * Category from the details: 1 opens the in-page pay panel, 2 opens AppointmentOffer, and any
	 * other value, including 0 before the details load, makes the appointment tap do nothing for a
	 * logged-in user.
	 */
	private int itemcategorykey;
	@Override	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_maintenance_details);
		// The caller must pass itemkey as a string extra; a missing or non-numeric value makes
		// parseInt throw and the activity fails to start.
		itemkey = Integer.parseInt(this.getIntent().getStringExtra("itemkey"));
		cateId = this.getIntent().getIntExtra("cateId", 0); 
		factory = LayoutInflater.from(this);
		// Given the handler so show() can open and close it from its background thread.
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		frameMaintenance_details = findViewById(R.id.frameMaintenance_details);
		layoutMaintenance_detailsPay = (LinearLayout)findViewById(R.id.layoutMaintenance_detailsPay);
		layoutTenance_DetailsNeirong = (LinearLayout)findViewById(R.id.layoutTenance_DetailsNeirong);
		layoutTenance_DetailsF=(LinearLayout)findViewById(R.id.layoutTenance_DetailsF);
		layoutMaintenance_detailsBottom = (LinearLayout)findViewById(R.id.layoutMaintenance_detailsBottom);
		// Alpha 220 of 255 keeps the bottom bar mostly opaque, while 120 below makes the overlay
		// about half transparent so the page shows through behind the pay panel.
		layoutMaintenance_detailsBottom.getBackground().setAlpha(220);
		layoutMaintenance_detailsAll = (LinearLayout)findViewById(R.id.layoutMaintenance_detailsAll);
		layoutMaintenance_detailsAll.getBackground().setAlpha(120);

		//返回
		ImageView maintenanceBack = (ImageView) findViewById(R.id.maintenanceBack);
		maintenanceBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Maintenance_details.this.finish();
			}
		});
		
		// The empty listener makes the pay panel clickable, so taps on it are consumed instead of
		// falling through to views beneath it.
		layoutMaintenance_detailsPay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		layoutMaintenance_detailsAll = (LinearLayout)findViewById(R.id.layoutMaintenance_detailsAll);
		// Tapping the dimmed overlay hides both it and the pay panel, the same as the cancel
		// button.
		layoutMaintenance_detailsAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				layoutMaintenance_detailsAll.setVisibility(View.GONE);
				layoutMaintenance_detailsPay.setVisibility(View.GONE);
			}
		});
		
		//预约服务
		TextView maintenanceAppointment = (TextView) findViewById(R.id.maintenanceAppointment);
		maintenanceAppointment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guests are sent to Login with a toast asking them to log in first, and nothing
				// else happens.
				if (Data.getInstance().isLogin) {
					if (itemcategorykey==1) {
						orderType = 1;
						layoutMaintenance_detailsAll.setVisibility(View.VISIBLE);
						layoutMaintenance_detailsPay.setVisibility(View.VISIBLE);
						TextView tvPay_name = (TextView)findViewById(R.id.tvMaintenance_detailsPay_name);
						tvPay_name.setText(Name);								
					}
					if (itemcategorykey==2) {
						orderType = 2;
						Intent intent = new Intent();
						intent.putExtra("Name",Name);
						intent.putExtra("itemkey",itemkey);
						// The discount price is sent as a double under the key "TotlePrice", so
						// the receiver has to read it as a double.
						intent.putExtra("TotlePrice", discountPrice);
						intent.putExtra("itemcategorykey", itemcategorykey);
						intent.setClass(Maintenance_details.this, AppointmentOffer.class);	
			    		startActivity(intent);
					}
				} else {
					Intent intent = new Intent();
					intent.setClass(Maintenance_details.this, Login.class);
					startActivity(intent);
					Toast.makeText(Maintenance_details.this, "请先登录", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		//立即买
		TextView tvMaintenance_detailsPay_buy = (TextView)findViewById(R.id.tvMaintenance_detailsPay_buy);
		tvMaintenance_detailsPay_buy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Only the first tap gets through; later taps return until the timer below
				// restores the flag.
				if(isSubmitEnable){
					isSubmitEnable = false;
				}else{
					return;
				}
				
				// A new Timer per accepted tap; its task restores the flag and cancels that same
				// timer so the timer's thread ends.
				Timer timer = new Timer(); 
				TimerTask task = new TimerTask(){  
                    public void run() {  
                    	isSubmitEnable =true;
                    	timer.cancel();
                    }  
                };
				timer.schedule(task, 3000);
				
				EditText et_price = (EditText)findViewById(R.id.etMaintenance_detailsPay_price);
				String price =et_price.getText().toString();
				// Only an exactly empty field is rejected; any other text, spaces included, is
				// passed to Payment as is.
				if (price.equals("")) {
					DialogUtils.showPopMsgInHandleThread(Maintenance_details.this, mHandler, "请输入服务价格！");
				} else {
					Intent intent = new Intent();
					intent.putExtra("price", price);
					intent.putExtra("Name", Name);
					// The item key is sent under the key "techniciankey".
					intent.putExtra("techniciankey", itemkey);
					intent.putExtra("orderType", orderType);
					intent.setClass(Maintenance_details.this, Payment.class);
		    		startActivityForResult(intent, 0);
					// The overlay and pay panel are hidden as soon as Payment is launched, so
					// returning to this screen shows the plain details.
					layoutMaintenance_detailsAll.setVisibility(View.GONE);
					layoutMaintenance_detailsPay.setVisibility(View.GONE);
				}
			}
		});

		//取消付款
		TextView tv_cancle = (TextView)findViewById(R.id.tvMaintenance_detailsPay_cancle);
		tv_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				layoutMaintenance_detailsAll.setVisibility(View.GONE);
				layoutMaintenance_detailsPay.setVisibility(View.GONE);
			}
		});
		
		//电话
		TextView maintenanceTelephone = (TextView) findViewById(R.id.maintenanceTelephone);
		maintenanceTelephone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			 // The positive button is labelled cancel and does nothing, and the negative button is
			 // labelled confirm and places the call; phone is the value set by show().
			 AlertDialog dialog = new AlertDialog.Builder(Maintenance_details.this)
			         .setTitle("提示")
			         .setMessage("将要拨打咨询电话  "+phone)
			         .setPositiveButton("取消", null)
			         .setNegativeButton("确认", new DialogInterface.OnClickListener() {
			             public void onClick(DialogInterface dialog, int which) {
			            	 // ACTION_CALL starts the call directly instead of opening the dialer,
			            	 // which needs the CALL_PHONE permission.
			            	 Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:"+phone));
								startActivity(phoneIntent);
			             }
			         })
			         .show();
			}
		});

		//分享
		TextView maintenanceShare = (TextView) findViewById(R.id.maintenanceShare);
		maintenanceShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// mapItem is set by show(), so until the details have loaded the tap does nothing.
				if (mapItem == null) {
					return;
				}
				
				if(isSubmitEnable){
					isSubmitEnable = false;
				}else{
					return;
				}
				
				Timer timer = new Timer(); 
				TimerTask task = new TimerTask(){  
                    public void run() {  
                    	isSubmitEnable =true;
                    	timer.cancel();
                    }  
                };
				// Sharing uses the same flag as buying, so a share tap also blocks the buy button
				// for these 5 seconds, and the reverse.
				timer.schedule(task, 5000);
				
				// Loading the image from Define.BASEADDR1 plus the item's img path runs on this
				// worker thread, away from the main thread.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						final String img = mapItem.get("img").toString();
						Name = mapItem.get("name").toString();	
						Drawable drawable = DrawableLoadUtils.loadDrawable(Define.BASEADDR1 + img);
						if(drawable == null){
							// If the image cannot be loaded, a message is shown and nothing is
							// shared; the flag is still restored by the timer.
							DialogUtils.showPopMsgInHandleThread(Maintenance_details.this, mHandler, "图片不存在分享失败");
							return ;
						}
						
						Bitmap bm = ImageUtils.convertDrawableToBitmap(drawable);
						// Writes the image as a quality-100 JPEG to temp.jpg under the base path,
						// the same path showShare hands to the share sheet, so this must finish
						// before the post below.
						ImageUtils.saveJPEGImage(Define.getPathBase()+ "temp.jpg",bm,bm.getWidth(),bm.getHeight(),100);
						
						// The share sheet is UI, so it is opened on the main thread; the item name
						// becomes the title and the img path string is passed as the second
						// argument.
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								showShare(mapItem.get("name").toString(), img);
							}
						});
					}
				}).start();
			}		
		});
		
		//查看所有评论
		TextView tvDetails_moreComments = (TextView)findViewById(R.id.tvDetails_moreComments);
		tvDetails_moreComments.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("itemkey", itemkey);
				intent.putExtra("type", type);
				intent.setClass(Maintenance_details.this, MoreComments.class);	
	    		startActivity(intent);
			}
		});
		
		showComment();
		
		show();
		
		
	}
	
	
	
	/**
	 * Loads the item details on a worker thread with the progress dialog showing, then posts a
	 * block that fills every detail view; the finally clause closes the progress dialog on every
	 * path, including the early return.
	 */
	public void show(){
		new Thread(new Runnable() {
			public  void run() {
				try {				
					progressDlgEx.simpleModeShowHandleThread();
					JSONObject jsobj =  BaseDataService.gr_allGoodsdetails(itemkey);
					
					// 100 is the success code; any other code returns with no message, and the
					// details frame is only made visible inside the posted block below.
					if(jsobj.getInt("code")!= 100){
						return ;
					}
					
					JSONObject result = jsobj.getJSONObject("result");
					
					final Map map =JsonUtils.parseJson(result);
					// Assigned on the worker thread before the post, so sharing can start even
					// before the views are filled.
					mapItem = map;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
						
							frameMaintenance_details.setVisibility(View.VISIBLE);
							ImageView Tenance_DetailsImg = (ImageView)findViewById(R.id.Tenance_DetailsImg);
							TextView Tenance_DetailsName = (TextView)findViewById(R.id.Tenance_DetailsName);
							TextView Tenance_DetailsDiscount = (TextView)findViewById(R.id.Tenance_DetailsDiscount);
							TextView Tenance_DetailsPrice = (TextView)findViewById(R.id.Tenance_DetailsPrice);
							// setFlags replaces the paint's flags with these two, drawing the
							// original price struck through and anti-aliased.
							Tenance_DetailsPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG); 
							TextView tvIntroduce = (TextView)findViewById(R.id.tvTenance_DetailsIntroduce);
							ImageView Tenance_DetailsXJ1 = (ImageView)findViewById(R.id.Tenance_DetailsXJ1);
							ImageView Tenance_DetailsXJ2 = (ImageView)findViewById(R.id.Tenance_DetailsXJ2);
							ImageView Tenance_DetailsXJ3 = (ImageView)findViewById(R.id.Tenance_DetailsXJ3);
							ImageView Tenance_DetailsXJ4 = (ImageView)findViewById(R.id.Tenance_DetailsXJ4);
							ImageView Tenance_DetailsXJ5 = (ImageView)findViewById(R.id.Tenance_DetailsXJ5);
							TextView Tenance_DetailsServiceLocation=(TextView)findViewById(R.id.Tenance_DetailsServiceLocation);
							TextView Tenance_DetailsDistance=(TextView)findViewById(R.id.Tenance_DetailsDistance);
							
							// Read here on the main thread, so the appointment tap sees 0 until
							// this block has run.
							itemcategorykey = new Integer(map.get("itemcategorykey").toString());
							try {
								ImageLoader.getInstance().displayImage(Define.BASEADDR1 +map.get("img").toString(), Tenance_DetailsImg,Define.getDisplayImageOptions());
							} catch (Exception e) {
								e.printStackTrace();
							}
							// The discount is a fraction turned into the 折 form by multiplying by
							// 10, rounded to one place. For example, 0.85 becomes 8.5 and shows "8.5折", while 0.8
							// becomes 8.0 and the ".0" is stripped to "8折".
							Double stDiscount =Math.round(new Double(map.get("discount").toString()) * 100) / 10.0;
							String str=stDiscount+"";
							String st = str.replace(".0", "");
							Tenance_DetailsDiscount.setText(st+"折");
							Name = map.get("name").toString();
							Tenance_DetailsName.setText(map.get("name").toString());	
							// Parsed as a double, so decimal prices are kept as they are.
							discountPrice = (new Double(map.get("discountPrice").toString()));
							Tenance_DetailsPrice.setText("￥"+map.get("price").toString());
							Tenance_DetailsServiceLocation.setText(map.get("detailAddr").toString());
							Tenance_DetailsDistance.setText(map.get("distance").toString());
							tvIntroduce.setText(map.get("introduce").toString());
							phone = map.get("phone").toString();
							
							//商品综合评价
							int place = Integer.parseInt(map.get("place").toString());
							List listX = new ArrayList();
							listX.add(Tenance_DetailsXJ1);
							listX.add(Tenance_DetailsXJ2);
							listX.add(Tenance_DetailsXJ3);
							listX.add(Tenance_DetailsXJ4);
							listX.add(Tenance_DetailsXJ5);
							int i;
							for (i=0;i<place;i++) {
								ImageView iv = (ImageView) listX.get(i);
								iv.setImageResource(R.drawable.xingji_1);
							}
							
							//服务项目
							layoutTenance_DetailsM = (LinearLayout)findViewById(R.id.layoutTenance_DetailsM);
							LayoutInflater factory = LayoutInflater.from(Maintenance_details.this);		
							layoutTenance_DetailsFree = (LinearLayout)findViewById(R.id.layoutTenance_DetailsFree);
							List givingItems = (List)map.get("GivingItemArray");
							if (givingItems.size()==0) {								
									layoutTenance_DetailsF.setVisibility(View.GONE);						
							}
							for(i=0;i<givingItems.size();i++){
								layoutTenance_DetailsF.setVisibility(View.VISIBLE);
								Map givingItem = (Map) givingItems.get(i);
								String keyword = givingItem.get("keyword").toString();
								LinearLayout convertViewM = (LinearLayout) factory.inflate(R.layout.car_maintenance_details_mian, null);
								layoutTenance_DetailsM.addView(convertViewM, new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
								TextView tvTenance_DetailsM = (TextView)convertViewM.findViewById(R.id.tvTenance_DetailsM);
								tvTenance_DetailsM.setText(keyword);
								
								String introduce = givingItem.get("introduce").toString();
								LinearLayout convertViewF = (LinearLayout) factory.inflate(R.layout.car_maintenance_details_free, null);
								layoutTenance_DetailsFree.addView(convertViewF, new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
								TextView tvTenance_DetailsFree = (TextView)convertViewF.findViewById(R.id.tvTenance_DetailsFree);
								TextView tvTenance_DetailsGive = (TextView)convertViewF.findViewById(R.id.tvTenance_DetailsGive);
								tvTenance_DetailsFree.setText(keyword);
								tvTenance_DetailsGive.setText(introduce);
								
							}
							//服务内容
							layoutTenance_DetailsN = (LinearLayout)findViewById(R.id.layoutTenance_DetailsN);
							List maintenanceItems = (List)map.get("MaintenanceItemArray");
							if (maintenanceItems.size()==0) {
								layoutTenance_DetailsNeirong.setVisibility(View.GONE);
							}
							for(i=0;i<maintenanceItems.size();i++){
								layoutTenance_DetailsNeirong.setVisibility(View.VISIBLE);
								Map maintenanceItem = (Map) maintenanceItems.get(i);
								// Each maintenance price must be an integer string, or parseInt
								// throws inside this posted block.
								int price = Integer.parseInt(maintenanceItem.get("price").toString());
								
								LinearLayout convertViewN = (LinearLayout) factory.inflate(R.layout.car_maintenance_details_neirong, null);
								layoutTenance_DetailsN.addView(convertViewN, new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
								TextView Tenance_tvDetailsName =(TextView)convertViewN.findViewById(R.id.Tenance_tvDetailsName);
								TextView Tenance_tvDetailsPrice =(TextView)convertViewN.findViewById(R.id.Tenance_tvDetailsPrice);
								TextView Tenance_tvDetailsTotle = (TextView)findViewById(R.id.Tenance_tvDetailsTotle);
								Tenance_tvDetailsName.setText(maintenanceItem.get("name").toString());
								Tenance_tvDetailsPrice.setText("￥"+maintenanceItem.get("price").toString());
								// The total label is rewritten after every row, so it ends with
								// the full sum; for prices 100 and 50 it reads "￥100" and then
								// "￥150".
								TotlePrice += price;
								Tenance_tvDetailsTotle.setText("￥"+TotlePrice);								
							}
							
						}
					});				
					
				} catch (NetConnectionException e) {
					// Network and parse failures show a message through the handler; the progress
					// dialog is still closed in finally.
					DialogUtils.showPopMsgInHandleThread(Maintenance_details.this, mHandler,Text.NetConnectFault);
					e.printStackTrace();
				}catch (JSONException e) {
					DialogUtils.showPopMsgInHandleThread(Maintenance_details.this, mHandler,Text.ParseFault);
					e.printStackTrace();
				}finally{
					progressDlgEx.closeHandleThread();
				}
				
			}
		}).start();
	}
	
	/**
	 * Requests comments for the item and, on code 100, adds one row per entry in "results"; on any
	 * failure nothing is added and the exception is only printed.
	 */
	private void showComment() {
		new Thread(new Runnable() {
			public  void run() {
				try {		
					
					JSONObject jsobj =  BaseDataService.showjscomment(itemkey, 0, 0, 3); 							
					if (jsobj.getInt("code") == 100) {						
						JSONArray results = jsobj.getJSONArray("results");					
						final List list = JsonUtils.parseJsonArray(results);
						
						mHandler.post(new Runnable() {						
							public void run() {								
								for(int i=0;i<list.size();i++){									
									Map map = (Map) list.get(i);
									// Rows are appended to the comment container in the order the
									// results arrive.
									LinearLayout layoutTenance_DetailsComments = (LinearLayout)findViewById(R.id.layoutTenance_DetailsComments);								
									// The MD_comments and ivMD_img fields are overwritten for each
									// row, so after the loop they refer to the last row.
									MD_comments = (LinearLayout) factory.inflate(R.layout.car_maintenance_details_comments, null);
									layoutTenance_DetailsComments.addView(MD_comments, new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
									
									ivMD_img = (RoundAngleImageView) MD_comments.findViewById(R.id.ivMD_img);
									TextView ivMD_name = (TextView) MD_comments.findViewById(R.id.ivMD_name);
									TextView tvMD_comments = (TextView) MD_comments.findViewById(R.id.tvMD_comments);
									TextView tvMD_time = (TextView) MD_comments.findViewById(R.id.tvMD_time);
									ImageView MD_DetailsXJ1 = (ImageView)MD_comments.findViewById(R.id.MD_DetailsXJ1);
									ImageView MD_DetailsXJ2 = (ImageView)MD_comments.findViewById(R.id.MD_DetailsXJ2);
									ImageView MD_DetailsXJ3 = (ImageView)MD_comments.findViewById(R.id.MD_DetailsXJ3);
									ImageView MD_DetailsXJ4 = (ImageView)MD_comments.findViewById(R.id.MD_DetailsXJ4);
									ImageView MD_DetailsXJ5 = (ImageView)MD_comments.findViewById(R.id.MD_DetailsXJ5);
									// The avatar is sized at 25 dp converted to pixels for this
									// screen, with all four corners rounded.
									int w = DensityUtil.dip2px(MD_comments.getContext(), 25);
									int h = DensityUtil.dip2px(MD_comments.getContext(), 25);
									ivMD_img.setParam(w, h);
									ivMD_img.setArc(true,true,true,true);		
									String st = map.get("memberimg").toString();
									try {
										// An exception from the image loader is caught and printed
										// so the rest of the row is still filled in.
										ImageLoader.getInstance().displayImage(Define.BASEADDR1 +map.get("memberimg").toString(), ivMD_img,Define.getDisplayImageOptions());
									} catch (Exception e) {
										e.printStackTrace();
									}
									ivMD_name.setText(map.get("loginName").toString());
									tvMD_comments.setText(map.get("content").toString());
									tvMD_time.setText(map.get("createdate").toString());
									
									// Same star rule as the item rating: score fills the first
									// score of the five stars and must be between 0 and 5.
									int score = Integer.parseInt(map.get("score").toString());
									
									List listX = new ArrayList();
									listX.add(MD_DetailsXJ1);
									listX.add(MD_DetailsXJ2);
									listX.add(MD_DetailsXJ3);
									listX.add(MD_DetailsXJ4);
									listX.add(MD_DetailsXJ5);
									for(int j=0;j<score;j++){
										ImageView ive = (ImageView) listX.get(j);
										ive.setImageResource(R.drawable.xingji_1);
									}																			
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
	 * Called on the main thread once temp.jpg has been written; the SDK is initialised on every
	 * call and the share sheet is built with Name as the title, Text as both body and comment, the
	 * saved image, and one fixed link for the title, content and site URLs.
	 */
	private  void showShare(String Name,String Text) { 
		final String appurl="http://www.share.example";
		 ShareSDK.initSDK(this); 
		 OnekeyShare oks = new OnekeyShare();
		 // Turns off single sign-on through installed client apps, so authorization goes through
		 // the SDK's web flow.
		 oks.disableSSOWhenAuthorize(); 
		 oks.setTitle(Name);
		 oks.setTitleUrl(appurl);
		 oks.setText(Text);
		 oks.setImagePath(Define.getPathBase()+ "temp.jpg");
		 oks.setUrl(appurl);
		 oks.setSite(appurl);
		 oks.setSiteUrl(appurl);
		 oks.setImagePath(Define.getPathBase()+ "temp.jpg"); 
		 oks.setUrl(appurl); 
		 oks.setComment(Text);
		 oks.setSiteUrl(appurl);
        // Opens the one-key share sheet for this activity.
        oks.show(this); 
    } 

	/**
	 * Inflates this screen's menu resource; returning true lets the menu be shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.maintenance_details, menu);
		return true;
	}
	
}
