/*
 * Shows one technician's details, their three newest comments and a booking panel that leads on to
 * payment. onCreate reads the technician key from the Intent, wires every button and then starts
 * show() and commentShow(), each on its own thread. Both threads post their view updates through
 * mHandler to the UI thread. show() fills phone and Name, which the call button and the booking
 * panel read later, so those buttons depend on the detail request having finished. Booking needs a
 * login, and paying needs a non-empty price.
 */
package com.valnenix.icar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnenix.config.Define;
import com.valnenix.config.Text;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.DensityUtil;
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

/**
 * 技师服务_详情
 */
public class Technician_details extends Activity {
	/**
	 * Wraps the loading dialog so it can be opened and closed from a worker thread via mHandler.
	 */
	private ProgressDialogEx progressDlgEx;
	/**
	 * Built on the UI thread while the activity is constructed, so every Runnable posted to it
	 * runs on the UI thread and may touch views.
	 */
	private Handler mHandler = new Handler();
	private LayoutInflater factory;
	private View frameTechnician_details;	
	private LinearLayout ivlist_CommentMain;
	private RoundAngleImageView ivlist_CommentImg;
	private LinearLayout layoutTdetarls_tel;
	private FrameLayout layoutTechnician_details;
	/**
	 * Set only by show() after a successful detail response; until then it is still null.
	 */
	private String phone;//电话
	/**
	 * Passed to Payment unchanged as the "orderType" extra.
	 */
	private int orderType = 5;
	private View svTechnician_details;
	private LinearLayout layoutTechnician_detailsAll;
	private LinearLayout layoutTechnician_detailsPay;
	/**
	 * Built by show() from the technician's name and shown in the booking panel and sent to
	 * Payment; it is null until show() has filled it.
	 */
	private String Name;//维修服务名
	/**
	 * Lets the pay button act once, then blocks further taps for three seconds until a timer sets
	 * it back.
	 */
	private boolean isSubmitEnable = true;
	private int techniciankey;
	private String technicianmarjorname;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_technician_details);//存放第一个界面
		factory = LayoutInflater.from(this);
        progressDlgEx = new ProgressDialogEx(this, mHandler);
        
		ivlist_CommentMain = (LinearLayout) findViewById(R.id.ivlist_CommentMain);

		svTechnician_details = findViewById(R.id.svTechnician_details);
		frameTechnician_details = findViewById(R.id.frameTechnician_details);
				
		layoutTechnician_detailsPay=(LinearLayout)findViewById(R.id.layoutTechnician_detailsPay);
	
		//底部
		LinearLayout layoutBottom = (LinearLayout) findViewById(R.id.layoutBottom);
		// Alpha 220 of 255 leaves the bottom bar mostly opaque.
		layoutBottom.getBackground().setAlpha(220);// 增加底部的透明度

		layoutTechnician_detailsAll = (LinearLayout) findViewById(R.id.layoutTechnician_detailsAll);
		// Alpha 120 makes this full-screen layer roughly half transparent, so the page behind it
		// stays visible while the pay panel is open.
		layoutTechnician_detailsAll .getBackground().setAlpha(120);// 增加底部的透明度
		
		
		
		//上一个页面传递过来的值
		Intent intent = getIntent();
		// The list screen sends the key as a String; a missing or non-numeric extra throws
		// NumberFormatException here and stops onCreate.
		techniciankey = Integer.parseInt(intent.getStringExtra("techniciankey"));
		technicianmarjorname = intent.getStringExtra("technicianmarjorname");
		
		//标题
		TextView tvlist_title = (TextView) findViewById(R.id.tvlist_title);
		tvlist_title.setText(technicianmarjorname);
		
		//返回按钮
		ImageView ivlist_back = (ImageView) findViewById(R.id.ivlist_back);
		ivlist_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	            finish();
			}
		});
		
		//更多评论
		TextView ivlist_CommentMore = (TextView) findViewById(R.id.ivlist_CommentMore);
		ivlist_CommentMore.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent();
				// Sent as an int extra here, unlike the String extra this screen receives.
				intent.putExtra("techniciankey", techniciankey);
				intent.setClass(Technician_details.this,TechnicianComment.class);
				startActivity(intent);
			}
		});
		
		//客服按钮
		TextView tvBottom_tel = (TextView) findViewById(R.id.tvBottom_tel);
		tvBottom_tel.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// As in the list rows, the negative button dials and the positive one only closes
				// the dialog.
				new AlertDialog.Builder(Technician_details.this)
				.setTitle("提示")
				.setMessage("将要拨打客服电话:"+phone)
				.setPositiveButton("取消",null)
				.setNegativeButton("确认",new DialogInterface.OnClickListener(){
          
				 //实现拨打电话操作                 
				     public void onClick(DialogInterface dialog, int which) {
             //执行拨打电话操作
				     Intent phoneIntent = new Intent("android.intent.action.CALL",Uri.parse("tel:"+phone));
				     // The number used is whatever phone holds when the button is confirmed.
				     startActivity(phoneIntent);  
				     }
				 }).show();//显示
			}
		});
		

		//点击支付时弹出页面
		layoutTechnician_detailsPay.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			}
		});
		
	 	// Same view as found above; tapping this dimmed layer closes the pay panel with it.
	 	layoutTechnician_detailsAll=(LinearLayout)findViewById(R.id.layoutTechnician_detailsAll);
	 	layoutTechnician_detailsAll.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){		
				layoutTechnician_detailsAll.setVisibility(View.GONE);
				layoutTechnician_detailsPay.setVisibility(View.GONE);
			}
		});
		
		
	 	//立即预约点击事件
		TextView tvBottom_buy = (TextView) findViewById(R.id.tvBottom_buy);	
		tvBottom_buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//登录状态判断
				if (Data.getInstance().isLogin) {
					layoutTechnician_detailsAll.setVisibility(View.VISIBLE);
					layoutTechnician_detailsPay.setVisibility(View.VISIBLE);
					TextView tvTPay_name = (TextView)findViewById(R.id.tvTechnician_detailsPay_name);
					tvTPay_name .setText(Name);
				} else {
					Intent intent = new Intent();
					intent.setClass(Technician_details.this,Login.class);
					startActivity(intent);
					Toast.makeText(Technician_details.this, "请先登录", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		//立即支付点击事件
		TextView tvTechnician_detailsPay_buy = (TextView) findViewById(R.id.tvTechnician_detailsPay_buy);	
		tvTechnician_detailsPay_buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap while the flag is false returns at once, so a second tap within three
				// seconds does nothing.
				if(isSubmitEnable){
					isSubmitEnable = false;
					Timer timer = new Timer();
					TimerTask timerTask = new TimerTask(){
						@Override
						public void run() {
							// Runs on the Timer's own thread, not the UI thread; cancelling
							// afterwards ends that one-shot timer's thread.
							isSubmitEnable = true;
							timer.cancel();
						}
					};
					// The lock is set before the price check, so even an empty-price tap blocks
					// the button for 3000 ms.
					timer.schedule(timerTask, 3000L);
				}else{
					return ;
				}
				EditText et_price = (EditText) findViewById(R.id.etTechnician_detailsPay_price);
				String price = et_price.getText().toString();
				// Only an empty string is refused; spaces or a non-numeric price are passed to
				// Payment as typed.
				if(price.equals("")){
					DialogUtils.showPopMsgInHandleThread(Technician_details.this,mHandler, "请输入服务价格！");
				}else{
					Intent intent=new Intent();
					intent.putExtra("price", price);
					intent.putExtra("Name", Name);
					intent.putExtra("techniciankey", techniciankey);
					intent.putExtra("orderType",orderType);
					intent.setClass(Technician_details.this,Payment.class);
					// The pay panel is hidden once Payment has been started.
					startActivityForResult(intent, 0);
					layoutTechnician_detailsAll.setVisibility(View.GONE);
					layoutTechnician_detailsPay.setVisibility(View.GONE);										
				}
			}
		});
		
		//不支付点击事件
		TextView tv_cancle = (TextView)findViewById(R.id.tvTechnician_detailsPay_cancle);
		tv_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layoutTechnician_detailsAll.setVisibility(View.GONE);
				layoutTechnician_detailsPay.setVisibility(View.GONE);
			}
		});
		
		// Both requests start at the same time on separate threads; neither waits for the other.
		show();//详情
		commentShow();//评论
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}
	
	
	//详情接口
	private void show() {
		 // The network call runs off the UI thread; a response whose code is not 100 gives no
		 // update and no message.
		 new Thread(new Runnable() {
			public void run() {
				JSONObject jsobj;
				try {
					jsobj = BaseDataService.gr_techniciandetails(techniciankey);
					if (jsobj.getInt("code") == 100) {
						JSONArray results = jsobj.getJSONArray("results");
						final List list = JsonUtils.parseJsonArray(results);
						// Parsing is done on the worker thread; only the view updates are posted
						// to the UI thread.
						mHandler.post(new Runnable() {
				            @Override
							public void run() {
				            	// Each entry overwrites phone, Name and the same views, so with
				            	// several results the last one wins.
				            	for(int i=0;i<list.size();i++){
				            		Map map = (Map)list.get(i);
				            		
				            		phone = map.get("technicianphone").toString();
				            		
				            		ImageView ivlist_head = (ImageView) findViewById(R.id.ivlist_head);
				            		TextView tvlist_name = (TextView) findViewById(R.id.tvlist_name);
				            		TextView tvlist_carName = (TextView) findViewById(R.id.tvlist_carName);
				            		TextView tvlist_position = (TextView) findViewById(R.id.tvlist_position);
									TextView tvlist_information = (TextView) findViewById(R.id.tvlist_information);
									ImageView ivlist_certificate1 = (ImageView) findViewById(R.id.ivlist_certificate1);
									ImageView ivlist_certificate2 = (ImageView) findViewById(R.id.ivlist_certificate2);
									TextView tvBottom_name = (TextView) findViewById(R.id.tvBottom_name);
									ImageView ivBottom_head = (ImageView)findViewById(R.id.ivBottom_head);

									// Name wraps the technician's name in full-width brackets
									// after a fixed prefix, and the pay panel and Payment both use
									// it.
									Name = "技师服务（"+map.get("techname").toString()+"）";
									
									tvlist_name.setText(map.get("techname").toString());
									tvlist_carName.setText(map.get("carname").toString());
									tvlist_position.setText(map.get("job").toString());
									tvlist_information.setText(map.get("introduction").toString());
									tvBottom_name.setText(map.get("techname").toString());
									
									// 图
									try {
										// The same photo path fills both the header image and the
										// bottom-bar image.
										ImageLoader.getInstance().displayImage(
										        Define.BASEADDR1+map.get("photo").toString(),ivlist_head, Define.getDisplayImageOptions());
										ImageLoader.getInstance().displayImage(
										        Define.BASEADDR1+map.get("photo").toString(),ivBottom_head, Define.getDisplayImageOptions());
							        } catch (Exception e) {
									     e.printStackTrace();
								    }
										
									//认证图，两张图地址以|分隔
									String techpoto = map.get("techpoto").toString();
									// split takes a regex, so the pipe must be escaped. A value
									// without '|' is one photo, and the second view keeps its image.
									String[] names = techpoto.split("\\|");
									// names[0] always exists, because split returns at least one
									// element; an empty techpoto gives an empty path.
									String techpoto1 = names[0];
									String techpoto2 = names.length > 1 ? names[1] : null;
									
									try {
										ImageLoader.getInstance().displayImage(
										        Define.BASEADDR1+techpoto1,ivlist_certificate1, Define.getDisplayImageOptions());
										if (techpoto2 != null)
											ImageLoader.getInstance().displayImage(
													Define.BASEADDR1+techpoto2,ivlist_certificate2, Define.getDisplayImageOptions());
							        } catch (Exception e) {
									     e.printStackTrace();
								    }
									
									
				            	}  								
				            }
				        });
					}
				} catch (NetConnectionException e) {
					DialogUtils.showPopMsgInHandleThread(Technician_details.this, mHandler, Text.NetConnectFault);
					e.printStackTrace();
				}catch (JSONException e) {
					DialogUtils.showPopMsgInHandleThread(Technician_details.this, mHandler, Text.ParseFault);
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	//最新评论接口
	public void commentShow(){
		new Thread(new Runnable(){
			public void run(){
				JSONObject jsobj;
				try{
					// The loading dialog is opened here and closed in the finally block, whether
					// the request succeeds, fails or returns another code.
					progressDlgEx.simpleModeShowHandleThread();
					// Only techniciankey varies; the other arguments are fixed, and the loop below
					// shows as many comments as the response returns.
					jsobj = BaseDataService.gr_commentShow(techniciankey, 1, 0, 1, 3);
					if(jsobj.getInt("code")==100){
						JSONArray results = jsobj.getJSONArray("results");
						final List list = JsonUtils.parseJsonArray(results);
						mHandler.post(new Runnable(){
							public void run(){
								// The comment frame is shown only when a response with code 100
								// arrives.
								frameTechnician_details.setVisibility(View.VISIBLE);
								for(int i=0;i<list.size();i++){
				            		Map map = (Map)list.get(i);
									LinearLayout layout_comments = (LinearLayout) factory.inflate(R.layout.car_maintenance_details_comments, null);
									// Each comment row is appended to ivlist_CommentMain, so a
									// second call to commentShow would add rows after the existing
									// ones.
									ivlist_CommentMain.addView(layout_comments, new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));												
									
									RoundAngleImageView ivMD_img = (RoundAngleImageView) layout_comments.findViewById(R.id.ivMD_img);
									TextView ivMD_name = (TextView) layout_comments.findViewById(R.id.ivMD_name);
									TextView tvMD_comments = (TextView) layout_comments.findViewById(R.id.tvMD_comments);
									TextView tvMD_time = (TextView) layout_comments.findViewById(R.id.tvMD_time);
									ImageView MD_DetailsXJ1 = (ImageView) layout_comments.findViewById(R.id.MD_DetailsXJ1);//最左
									ImageView MD_DetailsXJ2 = (ImageView) layout_comments.findViewById(R.id.MD_DetailsXJ2);
									ImageView MD_DetailsXJ3 = (ImageView) layout_comments.findViewById(R.id.MD_DetailsXJ3);
									ImageView MD_DetailsXJ4 = (ImageView) layout_comments.findViewById(R.id.MD_DetailsXJ4);
									ImageView MD_DetailsXJ5 = (ImageView) layout_comments.findViewById(R.id.MD_DetailsXJ5);//最右
									
									//圆角
									int w =DensityUtil.dip2px(layout_comments.getContext(), 25f);
									int h =DensityUtil.dip2px(layout_comments.getContext(), 25f);
									ivMD_img.setParam(w, h);
									ivMD_img.setArc(true, true, true, true);
									//头像								
									map.get("memberimg").toString();
									try {
										ImageLoader.getInstance().displayImage(Define.BASEADDR1+map.get("memberimg").toString(),ivMD_img, Define.getDisplayImageOptions());
									} catch (Exception e) {
										e.printStackTrace();
									}
									ivMD_name.setText(map.get("loginName").toString());
									tvMD_comments.setText(map.get("content").toString());
									tvMD_time.setText(map.get("createdate").toString());
									// The score fills that many of the five star views from the
									// left, for example a score of 3 sets stars 1–3. It must be
									// between 0 and 5, since a larger value makes listX.get fail.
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
				}catch (NetConnectionException e) {
					DialogUtils.showPopMsgInHandleThread(Technician_details.this, mHandler, Text.NetConnectFault);
					e.printStackTrace();
				}catch (JSONException e) {
					DialogUtils.showPopMsgInHandleThread(Technician_details.this, mHandler, Text.ParseFault);
					e.printStackTrace();
				}finally {
					// Runs after the worker's try block, even when a network or parse error was
					// caught.
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
		
		
	}
}
