/*
 * Lists the member's cars, which a background thread loads from the server, and builds one
 * inflated row per car on the main thread through mHandler. Each reload also refills idList and
 * the shared Data.ListCar and sets Data.selmycarkey. Delete mode slides every row's frame, shows
 * an overlay and, after a delay, a delete icon. Finish reverses this and reloads. A confirmed
 * delete calls the server and then reloads through show(). Returning from the add or details
 * screen with RESULT_OK also reloads.
 */
package com.valnenix.icar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Management extends Activity {
	LayoutInflater factory;
	/**
	 * Shown at the start of each network thread and closed in that thread's finally block, so it
	 * closes even when the request fails.
	 */
	private ProgressDialogEx progressDlgEx;
	private Handler mHandler = new Handler();
	private LinearLayout managementLayout;
	private TextView managementDelete;
	private TextView managementFinish;
	/**
	 * Each animation is loaded once in onCreate, and all rows share the same instance.
	 */
	Animation rightInAnimation;
	Animation rightOutAnimation;
	Animation leftInAnimation;
	Animation leftOutAnimation;
	/**
	 * LinCar holds the row views now shown so the Delete and Finish handlers can reach each row's
	 * frame, overlay and delete icon.
	 */
	private List LinCar = new ArrayList();
	/**
	 * Holds one map per loaded car with its mycarkey and carname, in row order. show() rebuilds it
	 * on every reload.
	 */
	private List idList = new ArrayList();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_management);
		factory = LayoutInflater.from(this);
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		/***目前的父布局*****/
		managementLayout = (LinearLayout) findViewById(R.id.managementLayout);
		/***动画*****/
		rightInAnimation = AnimationUtils.loadAnimation(Management.this, R.drawable.right_in);
		rightOutAnimation = AnimationUtils.loadAnimation(Management.this, R.drawable.right_out);
		leftInAnimation = AnimationUtils.loadAnimation(Management.this, R.drawable.left_in);
		leftOutAnimation = AnimationUtils.loadAnimation(Management.this, R.drawable.left_out);
		
		/***后退按钮监听事件*****/
		ImageView managementBack = (ImageView) findViewById(R.id.managementBack);
		managementBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		managementDelete = (TextView) findViewById(R.id.managementDelete);
		managementFinish = (TextView) findViewById(R.id.managementFinish);
		managementDelete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Swaps the buttons so only Finish is visible while delete mode is on.
				managementFinish.setVisibility(View.VISIBLE);
				managementDelete.setVisibility(View.GONE);
				for (int i=0;i<LinCar.size();i++) {
					final LinearLayout carView = (LinearLayout)LinCar.get(i);
					final FrameLayout layoutManagement_frame = (FrameLayout)carView.findViewById(R.id.layoutManagement_frame);
					// Every row starts the same shared animation. setFillAfter(true) keeps each
					// frame at the animation's end position instead of snapping back.
					layoutManagement_frame.startAnimation(rightInAnimation);
					rightInAnimation.setFillAfter(true);
					LinearLayout layoutManagement_layout = (LinearLayout)carView.findViewById(R.id.layoutManagement_layout);
					layoutManagement_layout.setVisibility(View.VISIBLE);
					// The empty listener makes the overlay clickable, so taps on it are consumed
					// there and do not reach the row's own listener, which opens the details
					// screen.
					layoutManagement_layout.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
						}
					});
					// Each row gets its own Timer, and the task cancels it on its first run, so
					// the task fires once. The task runs on the Timer's thread, so the icon is
					// shown through mHandler on the main thread.
					final Timer timer = new Timer();  
					 TimerTask task = new TimerTask(){  
				            public void run() {  
				            	timer.cancel();
				            	mHandler.post(new Runnable() {
				        			public void run() {
				        				ImageView ivManagement_delete = (ImageView)carView.findViewById(R.id.ivManagement_delete);
				        				ivManagement_delete.setVisibility(View.VISIBLE);
				        			}
				        		});  
				            }  
				         };     
				         
				         // The delete icon appears 500 ms after the slide animation starts.
				         timer.schedule(task, 500);
				}
			}
		});
		managementFinish.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the icons at once, slides the frames back and hides the overlays. It then
				// restores the Delete button and calls show(), which rebuilds every row from the
				// server.
				for (int i=0;i<LinCar.size();i++) {
					final LinearLayout carView = (LinearLayout)LinCar.get(i);
					final ImageView ivManagement_delete = (ImageView)carView.findViewById(R.id.ivManagement_delete);
					ivManagement_delete.setVisibility(View.GONE);
					final FrameLayout layoutManagement_frame = (FrameLayout)carView.findViewById(R.id.layoutManagement_frame);
					layoutManagement_frame.startAnimation(leftOutAnimation);
					leftOutAnimation.setFillAfter(true);
					LinearLayout layoutManagement_layout = (LinearLayout)carView.findViewById(R.id.layoutManagement_layout);
					layoutManagement_layout.setVisibility(View.GONE);
				}
				managementFinish.setVisibility(View.GONE);
				managementDelete.setVisibility(View.VISIBLE);
				show();
			}
		});
		/***添加车辆*****/
		TextView management_addFriends = (TextView) findViewById(R.id.management_addFriends);
		management_addFriends.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Management.this, ActivityAddFriends.class);
				startActivityForResult(intent, 0);
			}
		});
		show();
	}
/**
 * Fetches the car list on a new thread because the network call cannot run on the main thread.
 * Rows are rebuilt only when the response code is 100. A network or parse error only prints a
 * stack trace and leaves the current rows in place.
 */
private void show() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					progressDlgEx.simpleModeShowHandleThread();
					JSONObject jsobj = BaseDataService.gr_mycarlist(Data.getInstance().memberKey);
					if(jsobj.getInt("code") == 100){
						JSONArray results = jsobj.getJSONArray("results");
						// Turns the results array into a list of maps. The UI update is posted to
						// mHandler because views may only change on the main thread.
						final List mList = JsonUtils.parseJsonArray(results);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// Rebuilding always resets to non-delete mode and empties the row
								// container, LinCar, idList and the shared Data.ListCar before
								// refilling them.
								managementFinish.setVisibility(View.GONE);
								managementDelete.setVisibility(View.VISIBLE);
								managementLayout.removeAllViews();
								LinCar.clear();
								idList.clear();
								Data.getInstance().ListCar.clear();
								if(mList.size() == 0){
									// Set to -1 when the member has no cars, otherwise to 0.
									Data.getInstance().selmycarkey = -1;
								}else{
									Data.getInstance().selmycarkey = 0;
								}
								for (int i = 0; i < mList.size(); i++) {
									final LinearLayout car_management_view = (LinearLayout) factory.inflate(R.layout.car_management_views,null);
									managementLayout.addView(car_management_view,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
									LinCar.add(car_management_view);
									// Every key read below must be present in each result. The
									// four key fields are parsed with new Integer, which throws
									// NumberFormatException on non-numeric text.
									Map map = (Map)mList.get(i);
									final String brandimg = map.get("brandimg").toString();
									final String mycarkey = map.get("mycarkey").toString();
									final String carname = map.get("carname").toString();
									final String modelname = map.get("modelname").toString();
									final String termnum = map.get("termnum").toString();
									final String displacement = map.get("displacement").toString();
									// For example, modelname "M", termnum "T1" and displacement
									// "1.6" give carModel "M-T1" and carModels "M-T1-1.6". Only
									// carModel is shown on the row.
									String carModel = modelname+"-"+termnum;
									String carModels = modelname+"-"+termnum+"-"+displacement;
									final TextView tvManagement_view_carName = (TextView)car_management_view.findViewById(R.id.tvManagement_view_carName);
									tvManagement_view_carName.setText(carname);
									final TextView tvManagement_view_carModels = (TextView)car_management_view.findViewById(R.id.tvManagement_view_carModels);
									tvManagement_view_carModels.setText(carModel);
									final int modelkey = new Integer(map.get("modelkey").toString());
									final int brandkey = new Integer(map.get("brandkey").toString());
									final int termkey = new Integer(map.get("termkey").toString());
									final int displacementkey = new Integer(map.get("displacementkey").toString());
									final String platenumber  = map.get("platenumber").toString();
									final String chassisnumber = map.get("chassisnumber").toString();
									final String enginenumber = map.get("enginenumber").toString();
									final String buytime = map.get("buytime").toString();
									final String company = map.get("company").toString();
									final String insuretime = map.get("insuretime").toString();
									final String owner = map.get("owner").toString();
									final String kilometres = map.get("kilometres").toString();
									Map mapId = new HashMap();
									mapId.put("mycarkey", mycarkey);
									mapId.put("carname", carname);
									idList.add(mapId);
									// The row's summary goes into the shared Data.ListCar in the
									// same order as the rows, so the list always matches the last
									// successful load.
									Map mapCar = new HashMap();
									mapCar.put("brandimg", brandimg);
									mapCar.put("mycarkey", mycarkey);
									mapCar.put("carname", carname);
									mapCar.put("carModels", carModels);
									mapCar.put("carModel", carModel);
									mapCar.put("platenumber", platenumber);
									Data.getInstance().ListCar.add(mapCar);
									// A row tap opens the details screen with intType 0 and every
									// field of this car. Request code 0 routes its result to
									// onActivityResult.
									car_management_view.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent = new Intent();
											intent.setClass(Management.this, Management_details.class);
											intent.putExtra("intType", 0);
											intent.putExtra("carname", carname);
											intent.putExtra("termnum", termnum);
											intent.putExtra("displacement", displacement);
											intent.putExtra("platenumber", platenumber);
											intent.putExtra("chassisnumber", chassisnumber);
											intent.putExtra("enginenumber", enginenumber);
											intent.putExtra("buytime", buytime);
											intent.putExtra("company", company);
											intent.putExtra("insuretime", insuretime);
											intent.putExtra("owner", owner);
											intent.putExtra("kilometres", kilometres);
											// mycarkey is parsed from its string here. The other
											// keys were already parsed to int above.
											intent.putExtra("mycarkey", new Integer(mycarkey));
											intent.putExtra("modelkey", new Integer(modelkey));
											intent.putExtra("brandkey", brandkey);
											intent.putExtra("termkey", new Integer(termkey));
											intent.putExtra("displacementkey", new Integer(displacementkey));
											startActivityForResult(intent, 0);
										}
									});
									ImageView ivManagement_delete = (ImageView)car_management_view.findViewById(R.id.ivManagement_delete);
									// Asks for confirmation first. Only the positive button calls
									// deleteCarShow with this row's key, and the negative button
									// just closes the dialog.
									ivManagement_delete.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											new AlertDialog.Builder(Management.this).setTitle("删除").setMessage("你确定要删除这辆车吗？").setPositiveButton("是", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													deleteCarShow(new Integer(mycarkey));
												}
											}).setNegativeButton("否", null).show();
										}
									});
								}
							}
						});
					}
				}catch(NetConnectionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
	}
	//删除我的车
	public void deleteCarShow(final int mycarkey){
		// Sends the delete request on a new thread. A response code other than 100 returns without
		// any message, and the finally block still closes the progress dialog.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					progressDlgEx.simpleModeShowHandleThread();
					JSONObject jsobj = BaseDataService.add_icarDelete(Data.getInstance().memberKey,mycarkey);
					if(jsobj.getInt("code") != 100){
						return;
					}
					DialogUtils.showPopMsgInHandleThread(Management.this, mHandler, "删除成功");
					// show() starts its own thread, so this thread goes on to its finally block
					// without waiting for the reload.
					show();
				} catch (NetConnectionException e) {
					// A network failure shows the NetConnectFault text as a popup, and a parse
					// failure shows ParseFault.
					DialogUtils.showPopMsgInHandleThread(Management.this, mHandler, Text.NetConnectFault);
					e.printStackTrace();
					return;
				} catch (JSONException e) {
					DialogUtils.showPopMsgInHandleThread(Management.this, mHandler, Text.ParseFault);
					e.printStackTrace();
					return;
				}finally{
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is ignored, so both the add screen and the details
		// screen trigger a reload.
		if(resultCode == RESULT_OK){
			show();
		}
	}
}
