/*
 * Shows one technician's detail page. onCreate reads the technician and service keys from the
 * starting Intent, wires the buttons, then starts show() and commentShow(); each fetches on its
 * own worker thread and posts view updates back through mHandler. show() fills the profile and
 * sets phone and Name, which the call dialog and the pay panel read later, so both fields stay
 * null until that response is applied. The buy button opens a translucent overlay with a pay
 * panel, but only for logged-in users. Submitting a non-empty price hands price, Name,
 * techniciankey and orderType to Payment, and no result from any started activity is used.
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
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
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

public class CommissionDetails extends Activity {
	/**
	 * Carries work from the worker threads and the progress dialog onto the UI thread; it is built
	 * while the activity is constructed on the main thread, so it binds to the main looper.
	 */
	private Handler mHandler = new Handler();
	
	
    /**
     * Pay-panel title built by show() from the technician name; it is null until that response is
     * applied, so opening the panel earlier shows an empty title.
     */
    private String Name;
	/**
	 * Sent to Payment as the orderType extra and never changed in this class.
	 */
	private int orderType = 4;
	
	
	/**
	 * Guard against double submission from the pay button; the click handler clears it and a Timer
	 * thread sets it back, so it is written from two threads.
	 */
	private boolean isSubmitEnable = true;
	/**
	 * Parsed from a String extra, which matches how Commission_View sends it.
	 */
	private int techniciankey;
    private int serviceitemkey;
    /**
     * Container to which commentShow() appends one inflated row per comment.
     */
    private LinearLayout layoutCommission_detailsMain;
    /**
     * Translucent overlay shown behind the pay panel; a tap on it hides both.
     */
    private LinearLayout layoutCommission_detailsAll;
    private LinearLayout layoutCommission_detailsPay;
	private View Commission_detailsScroll;
    /**
     * Comment section, made visible when the comment request returns code 100.
     */
    private View layoutCommission_details;
	private ProgressDialogEx progressDlgEx;
	private LayoutInflater factory;
	private String companyname;
     /**
      * Price text last submitted from the pay panel.
      */
     private String price;
     /**
      * Service phone number set by show() and read by the call dialog.
      */
     private String phone;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);



		setContentView(R.layout.car_commission_details);
		this.factory = LayoutInflater.from(this);
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		layoutCommission_detailsMain = (LinearLayout) findViewById(R.id.layoutCommission_detailsMain);
		layoutCommission_details = findViewById(R.id.layoutCommission_details);
		Commission_detailsScroll = findViewById(R.id.Commission_detailsScroll);
		layoutCommission_detailsPay= (LinearLayout) findViewById(R.id.layoutCommission_detailsPay);
		LinearLayout layoutCommission_detailsBottom = (LinearLayout) findViewById(R.id.layoutCommission_detailsBottom);
		// setAlpha takes 0–255, so the bottom bar keeps 220/255 of its background opacity and the
		// overlay below keeps 120/255.
		layoutCommission_detailsBottom.getBackground().setAlpha(220);
		layoutCommission_detailsAll = (LinearLayout) findViewById(R.id.layoutCommission_detailsAll);
		layoutCommission_detailsAll.getBackground().setAlpha(120);
		Intent intent =this.getIntent();
		// Integer.parseInt throws NumberFormatException if the extra is absent or not numeric, so
		// the starter must put techniciankey as a numeric String.
		this.techniciankey=Integer.parseInt(intent.getStringExtra("techniciankey"));
	    // A missing extra defaults to 0, which is passed unchanged to the details request.
	    this.serviceitemkey = intent.getIntExtra("serviceitemkey", 0);
		this.companyname = intent.getStringExtra("companyname");
		
		
	    TextView tv_title=(TextView)findViewById(R.id.tvCommission_detailsTitle);
	    tv_title.setText(companyname);
		
	    ImageView ivCommission_detailsBack=(ImageView)findViewById(R.id.ivCommission_detailsBack);
	    ivCommission_detailsBack.setOnClickListener(new  OnClickListener() {		
			@Override
			public void onClick(View v) {
			    CommissionDetails.this.finish();			
			}
		});
	    
	    // Swallow clicks on the pay panel so they don't reach the overlay behind it
	    layoutCommission_detailsPay.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
			}
	    	
	    });
		
	    layoutCommission_detailsAll = (LinearLayout) CommissionDetails.this.findViewById(R.id.layoutCommission_detailsAll);
	    layoutCommission_detailsAll.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Closes the pay panel together with its overlay; taps on the panel itself are
				// consumed by its own listener and never get here.
				layoutCommission_detailsAll.setVisibility(View.GONE);
				layoutCommission_detailsPay.setVisibility(View.GONE);
			}
	    	
	    });
	    
	    TextView tvCommission_detailsMore =(TextView)findViewById(R.id.tvCommission_detailsMore);
	    tvCommission_detailsMore.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// Opens this technician's full comment list; its request-code-0 result goes to the
				// empty onActivityResult.
				Intent intent = new Intent();
					intent.putExtra("techniciankey", techniciankey);
					intent.setClass(CommissionDetails.this, TechnicianComment.class);
				    CommissionDetails.this.startActivityForResult(intent, 0);				
			}
	    	
	    });
	    
	    TextView tvCommission_detailsBottom_tel=(TextView)findViewById(R.id.tvCommission_detailsBottom_tel);
	    tvCommission_detailsBottom_tel.setOnClickListener(new OnClickListener (){

			@Override
			public void onClick(View v) {
				
				
				// The positive button is labelled 取消 and has no listener, so it only closes the
				// dialog; the call is placed from the negative 确认 button. phone is still null if
				// show() has not finished.
				new AlertDialog.Builder(CommissionDetails.this)
		        .setTitle("提示").setMessage("将要拨打客服电话:"+phone)
		        .setPositiveButton("取消", null).setNegativeButton("确认",new DialogInterface.OnClickListener(){
		         public void onClick(DialogInterface dialog,int which){
		          	
		       	  // ACTION_CALL dials immediately and needs the CALL_PHONE permission, so this
		       	  // dialog is the user's confirmation step.
		       	  Intent phoneIntent = new   Intent("android.intent.action.CALL", Uri.parse("tel:" +phone));
			  	  startActivity(phoneIntent);
		         }
		     }).show();
			 
			}
	    	
	    });
	    TextView tvCommission_detailsBottom_buy=(TextView)findViewById(R.id.tvCommission_detailsBottom_buy);
	    tvCommission_detailsBottom_buy.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Users who are not logged in are sent to Login with this screen left underneath,
				// so after logging in they must tap buy again to open the panel.
				if(Data.getInstance().isLogin){
				layoutCommission_detailsAll.setVisibility(View.VISIBLE);
				layoutCommission_detailsPay.setVisibility(View.VISIBLE);
				TextView tvPay_name=(TextView)findViewById(R.id.tvCommission_detailsPay_name);
				tvPay_name.setText(Name);	
				}else{					
					Intent intent = new Intent();
					intent.setClass(CommissionDetails.this, Login.class);
				    CommissionDetails.this.startActivity(intent);
					Toast.makeText(CommissionDetails.this,"请先登录", Toast.LENGTH_SHORT).show();
				}
			}
	    	
	    });
	    TextView tvCommission_detailsPay_buy=(TextView)findViewById(R.id.tvCommission_detailsPay_buy);
	    tvCommission_detailsPay_buy.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Taps in the 3-second window after any earlier tap are ignored, including a retry
				// right after the empty-price message.
				if (!isSubmitEnable) {
					return;
				}
			     isSubmitEnable = false;

				 // Re-enable submitting after 3 seconds to block repeated taps
				 Timer timer = new Timer();
				 TimerTask task = new TimerTask() {
				  public void run() {
				    isSubmitEnable = true;
				    // Cancelling from inside the one-shot task ends the Timer's thread after it
				    // has run.
				    timer.cancel();
				   }
				 };
				 timer.schedule(task, 3000);
				 EditText et_price=(EditText)findViewById(R.id.etCommission_detailsPay_price); 
				 price=et_price.getText().toString();
				 // Only the empty string is rejected; whitespace or non-numeric text goes to
				 // Payment exactly as typed.
				 if (price.equals("")) {
						DialogUtils.showPopMsgInHandleThread(CommissionDetails.this, mHandler, "请输入服务价格！");
					} 				 
				 else {
				   Intent intent = new Intent();
					intent.putExtra("price",price);
					intent.putExtra("Name", Name);
					intent.putExtra("techniciankey", techniciankey);
					intent.putExtra("orderType", orderType);
					intent.setClass(CommissionDetails.this, Payment.class);
				    CommissionDetails.this.startActivityForResult(intent, 0);
				    // The overlay closes right after Payment starts, so it is already hidden when
				    // the user returns.
				    layoutCommission_detailsAll.setVisibility(View.GONE);
				    layoutCommission_detailsPay.setVisibility(View.GONE);
	 }	

			}
	    	
	    });
	    TextView tv_cancle=(TextView)findViewById(R.id.tvCommission_detailsPay_cancle);
	    tv_cancle.setOnClickListener(new OnClickListener(){
                
			
			@Override
			public void onClick(View v) {
			// Closes the panel without clearing the typed price, so it is still there when the
			// panel reopens.
			layoutCommission_detailsAll.setVisibility(View.GONE);
			layoutCommission_detailsPay.setVisibility(View.GONE);
				}
	    	
	    });		
	           
       // Both loaders run on separate threads at the same time, and their responses may be applied
       // in either order.
       show();
       commentShow();
	}

	/**
	 * Loads the technician details on a worker thread and applies them through mHandler on the UI
	 * thread. Only code 100 updates the screen; any other code, or a network or JSON error, leaves
	 * the views as they are, and the two errors show a message.
	 */
	private void show() {
		
		new 	Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jsobj = BaseDataService.gr_servicedetails(techniciankey, serviceitemkey);
					if (jsobj.getInt("code") == 100) {
						JSONArray results = jsobj.getJSONArray("results");
						final List list = JsonUtils.parseJsonArray(results);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								
								
								// Every result writes into the same views, so with several entries
								// the last one is what stays on screen.
								for(int i=0;i<list.size();i++){
									Map map = (Map)list.get(i);
									List listA = (List) map.get("serviceItemArray");
									String serviceItem = "";
									// Joins the service item names with 、; for example, names A
									// and B give "A、B", and an empty array gives an empty string.
									for (int j = 0; j < listA.size(); j++) {
										Map mapA = (Map) listA.get(j);
										if (j != 0) {
											serviceItem += "、";
										}
										serviceItem += mapA.get("serviceItemName");
									}
									phone = map.get("phone").toString();
									
									ImageView iv_head = (ImageView)findViewById(R.id.ivCommission_detailsHead);
									TextView tv_name = (TextView)findViewById(R.id.tvCommission_detailsName);
									TextView tv_carName = (TextView)findViewById(R.id.tvCommission_detailsCarname);
									TextView tv_job = (TextView)findViewById(R.id.tvCommission_detailsJob);							
									TextView tv_information=(TextView)findViewById(R.id.tvCommission_detailsInfor);
									TextView tv_Serviceitem=(TextView)findViewById(R.id.tvCommission_detailsServiceitem);
									TextView tvBottom_name=(TextView)findViewById(R.id.tvBottom_name);
									ImageView ivBottom_head = (ImageView)findViewById(R.id.ivBottom_head);
									// Title shown in the pay panel, e.g. techname "X" becomes
									// "代办服务（X）".
									Name = "代办服务"+"（"+map.get("techname").toString()+"）";
									tv_name.setText(map.get("techname").toString());
									tv_carName.setText(map.get("carname").toString());
									tv_job.setText(map.get("address").toString());
									tv_information.setText(map.get("introduction").toString());
									tv_Serviceitem.setText(serviceItem);
									tvBottom_name.setText(map.get("name").toString());
									// Image-loader errors are caught and logged here so they do
									// not escape the posted Runnable after the text fields are
									// already set.
									try {
										ImageLoader.getInstance().displayImage(Define.BASEADDR1+map.get("photo").toString(), iv_head, Define.getDisplayImageOptions());
										ImageLoader.getInstance().displayImage(Define.BASEADDR1+map.get("photo").toString(), ivBottom_head, Define.getDisplayImageOptions());
									}catch(Exception e) {
										e.printStackTrace();
									}
								}
								
							}
						});
					}
				} catch (NetConnectionException e) {
					// This runs on the worker thread, so the message goes through DialogUtils with
					// mHandler rather than touching views directly.
					DialogUtils.showPopMsgInHandleThread(CommissionDetails.this, mHandler, Text.NetConnectFault);
					e.printStackTrace();
				} catch (JSONException e) {
					DialogUtils.showPopMsgInHandleThread(CommissionDetails.this, mHandler, Text.ParseFault);
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * Loads this technician's comments on a worker thread behind a progress dialog and adds one
	 * row per result to layoutCommission_detailsMain. A second call appends another set of rows
	 * instead of replacing the first.
	 */
	public void commentShow() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The dialog is opened from the worker thread and closed in finally, so it
					// closes after code 100, any other code, and either caught error.
					progressDlgEx.simpleModeShowHandleThread();
					JSONObject jsobj = BaseDataService.gr_commentShow(techniciankey,1, 0, 1, 3);
					if (jsobj.getInt("code") == 100) {
						JSONArray results = jsobj.getJSONArray("results");
						final List list = JsonUtils.parseJsonArray(results);
						mHandler.post(new Runnable() {
							public void run() {
								// The section becomes visible even when results is empty.
								layoutCommission_details.setVisibility(View.VISIBLE);
								for (int i = 0; i < list.size(); i++) {
									Map map = (Map) list.get(i);
									LinearLayout layout_comments = (LinearLayout) factory.inflate(R.layout.car_maintenance_details_comments, null);
									layoutCommission_detailsMain.addView(layout_comments, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
									RoundAngleImageView ivMD_img = (RoundAngleImageView) layout_comments.findViewById(R.id.ivMD_img);
									TextView ivMD_name = (TextView) layout_comments.findViewById(R.id.ivMD_name);
									TextView tvMD_comments = (TextView) layout_comments.findViewById(R.id.tvMD_comments);
									TextView tvMD_time = (TextView) layout_comments.findViewById(R.id.tvMD_time);	   									
									ImageView MD_DetailsXJ1 = (ImageView) layout_comments.findViewById(R.id.MD_DetailsXJ1);
									ImageView MD_DetailsXJ2 = (ImageView) layout_comments.findViewById(R.id.MD_DetailsXJ2);
									ImageView MD_DetailsXJ3 = (ImageView) layout_comments.findViewById(R.id.MD_DetailsXJ3);
									ImageView MD_DetailsXJ4 = (ImageView) layout_comments.findViewById(R.id.MD_DetailsXJ4);
									ImageView MD_DetailsXJ5 = (ImageView) layout_comments.findViewById(R.id.MD_DetailsXJ5);								
								    // The avatar is 25dp square, converted to pixels for the
								    // device density, with all four corners rounded.
								    int w = DensityUtil.dip2px(layout_comments.getContext(), 25f);
								    int h = DensityUtil.dip2px(layout_comments.getContext(), 25f);
								    ivMD_img.setParam(w, h);
									ivMD_img.setArc(true, true, true, true);

									map.get("memberimg").toString();
								
									try {
										ImageLoader.getInstance().displayImage(Define.BASEADDR1+map.get("memberimg").toString(), ivMD_img, Define.getDisplayImageOptions());
									}catch(Exception e) {
										e.printStackTrace();
									}
									ivMD_name.setText(map.get("loginName").toString());
									tvMD_comments.setText(map.get("content").toString());
									tvMD_time.setText(map.get("createdate").toString());
									// score must lie in 0–5: a negative value lights no stars, and
									// anything above 5 makes listX.get throw
									// IndexOutOfBoundsException on the UI thread.
									int score = Integer.parseInt(map.get("score").toString());
									
					    			// Stars are indexed in display order; for example, score 3
					    			// switches stars 1–3 to xingji_1 and leaves 4 and 5 as
					    			// inflated.
					    			List<ImageView> listX = new ArrayList();
					    			listX.add(MD_DetailsXJ1);
					    			listX.add(MD_DetailsXJ2);
					    			listX.add(MD_DetailsXJ3);
					    			listX.add(MD_DetailsXJ4);
					    			listX.add(MD_DetailsXJ5);
					    			
									// Light up one star per score point
									for(int j=0;j<score;j++){
										ImageView ive =listX.get(j);
										ive.setImageResource(R.drawable.xingji_1);
									}
								}

							}
						});
					}
				} catch (NetConnectionException e) {
					DialogUtils.showPopMsgInHandleThread(CommissionDetails.this, mHandler, Text.NetConnectFault);
					e.printStackTrace();
				} catch (JSONException e) {
					DialogUtils.showPopMsgInHandleThread(CommissionDetails.this, mHandler, Text.ParseFault);
					e.printStackTrace();
				} finally {
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
	}

    /**
     * Results from TechnicianComment and Payment, both started with request code 0, are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
