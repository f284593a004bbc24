/*
 * Runs the order page: the constructor inflates frame_order, binds the tab labels and count
 * badges, starts a count fetch and puts a status-1 Order_IndentView into orderMain. Each tab click
 * recolours the labels, sets status, drops the old list and builds a new Order_IndentView for that
 * status. show() fetches the pending-payment and pending-service counts on a worker thread and
 * hands them to mHandler for the view update. onActivityResult re-runs show() and asks the current
 * list to reload.
 */
package com.valnenix.tp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.icar.Order_IndentView;
import com.valnenix.icar.R;
import com.valnenix.utils.ui.WindowsBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order page with three tabs: pending payment (status 1), pending service (status 2) and finished
 * (status 3). Choosing a tab replaces the list in orderMain with a new Order_IndentView for that
 * status.
 */
public class OrderFrame extends WindowsBase {
	/**
	 * Created while the frame is built, so its posts run on that thread's looper; show() relies on
	 * this to touch views from its worker thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Passed to every new Order_IndentView; the three click handlers set it to 1, 2 or 3.
	 */
	private int status = 1; // 默认为待付款状态
	private LinearLayout orderMain; // 中间的订单显示页面
	private TextView order_payment, order_service, order_finish;
	private LinearLayout layoutOrder_paymentNum; // 0，不显示
	private TextView order_paymentNum; // 待付款数字
	private LinearLayout layoutOrder_serviceNum; // 0，不显示
	private TextView order_serviceNum; // 待服务数字
	private LinearLayout layoutOrder_stateMain;
	private Order_IndentView indentView;
	private LayoutInflater factory;

	public OrderFrame(Context context) {
		super(context);
		factory = LayoutInflater.from(context);
		// Inflated with no parent, then added with fill-parent params so it fills the frame; the
		// findViewById calls below find its children through this frame.
		LinearLayout view = (LinearLayout) factory.inflate(
				R.layout.frame_order, null);
		addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		// 待付款
		order_payment = (TextView) findViewById(R.id.order_payment);
		// 待付款数字的layout
		layoutOrder_paymentNum = (LinearLayout) findViewById(R.id.layoutOrder_paymentNum);
		// 待付款数字
		order_paymentNum = (TextView) findViewById(R.id.order_paymentNum);
		// 待服务
		order_service = (TextView) findViewById(R.id.order_service);
		// 待服务数字的layout
		layoutOrder_serviceNum = (LinearLayout) findViewById(R.id.layoutOrder_serviceNum);
		// 待服务数字
		order_serviceNum = (TextView) findViewById(R.id.order_serviceNum);
		// 已完成
		order_finish = (TextView) findViewById(R.id.order_finish);
		// The count fetch starts before the first list is built, and the badges change whenever
		// the reply arrives.
		show();

		orderMain = (LinearLayout) findViewById(R.id.orderMain);
		layoutOrder_stateMain = (LinearLayout) findViewById(R.id.layoutOrder_stateMain);

		Order_IndentView view1 = new Order_IndentView(getContext(),status);
		orderMain.addView(view1,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		// indentView always points at the list currently shown, so onActivityResult refreshes the visible
		// tab.
		indentView = view1;
		
		// 待付款
		LinearLayout layoutOrder_payment = (LinearLayout) findViewById(R.id.layoutOrder_payment);
		layoutOrder_payment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The chosen tab's label gets the highlight colour and the other two go grey; each
				// handler repeats this for its own tab.
				order_payment.setTextColor(Color.parseColor("#F25455"));
				order_service.setTextColor(Color.parseColor("#5B5B5B"));
				order_finish.setTextColor(Color.parseColor("#5B5B5B"));
				status = 1; // 待付款状态
				// Re-fetches the counts on each switch to this tab.
				show();
				// The old list is removed before the new one is added, so orderMain holds one list
				// at a time; the old Order_IndentView is dropped, not reused.
				orderMain.removeAllViews();
				Order_IndentView view = new Order_IndentView(getContext(),status);
				orderMain.addView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT));
				indentView = view;
			}
		});

		// 待服务
		LinearLayout layoutOrder_service = (LinearLayout) findViewById(R.id.layoutOrder_service);
		layoutOrder_service.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				order_payment.setTextColor(Color.parseColor("#5B5B5B"));
				order_service.setTextColor(Color.parseColor("#F25455"));
				order_finish.setTextColor(Color.parseColor("#5B5B5B"));
				status = 2; // 待服务状态
				show();
				orderMain.removeAllViews();
				Order_IndentView view = new Order_IndentView(getContext(),status);
				orderMain.addView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT));
				indentView = view;
			}
		});
		// 已完成
		order_finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				order_payment.setTextColor(Color.parseColor("#5B5B5B"));
				order_service.setTextColor(Color.parseColor("#5B5B5B"));
				order_finish.setTextColor(Color.parseColor("#F25455"));
				status = 3; // 已完成状态
				orderMain.removeAllViews();
				Order_IndentView view = new Order_IndentView(getContext(),status);
				orderMain.addView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT));
				indentView = view;
			}
		});
	}
	// 显示订单状态数量
	private void show() {
		// The network call runs off the UI thread; its results reach the views only through
		// mHandler.post.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					final JSONObject jsobj = BaseDataService.gr_orderNum(Data.getInstance().memberKey);
					int code = jsobj.getInt("code");
					// Only code 100 changes the views; any other code, a NetConnectionException or
					// a JSON error leaves the state bar and badges as they were.
					if(code == 100){
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								layoutOrder_stateMain.setVisibility(View.VISIBLE);
								try {
									int num1 = jsobj.getInt("num1");
									int num2 = jsobj.getInt("num2");
									// num1 drives the pending-payment badge and num2 the
									// pending-service badge, and a count of 0 hides its badge;
									// e.g. num1=3, num2=0 shows 3 on payment and hides the service
									// badge.
									if(num1 == 0){
										layoutOrder_paymentNum.setVisibility(View.GONE);
									}else{
										layoutOrder_paymentNum.setVisibility(View.VISIBLE);
										order_paymentNum.setText(num1+"");
									}
									if(num2 == 0){
										layoutOrder_serviceNum.setVisibility(View.GONE);
									}else{
										layoutOrder_serviceNum.setVisibility(View.VISIBLE);
										order_serviceNum.setText(num2+"");
									}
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
	public void onInit (){
		super.onInit();
	}
	/**
	 * Refreshes both the badge counts and the list of the visible tab; requestCode, resultCode and
	 * data are not read.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 刷新
		show();
		// indentView is set in the constructor, so it is never null here.
		indentView.startRefresh();
	}
	@Override
	public void onResume() {
		super.onResume();
	}

}
