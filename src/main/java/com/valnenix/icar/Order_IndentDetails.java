/*
 * Shows the details of one order, whose id comes from the starting intent's "id" extra (0 if
 * absent). onCreate makes the back image finish the screen and then calls show. show fetches the
 * order from BaseDataService.add_icarOrderIndentDetails on a worker thread while a progress dialog
 * is up. It then posts the filling of the text views to mHandler, so view work runs on the thread
 * that created the handler. Network and parse failures become pop-up messages, and the dialog is
 * closed on every path.
 */
package com.valnenix.icar;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Text;
import com.valnenix.data.BaseDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Order_IndentDetails extends Activity{
	private LinearLayout layoutOrder_IndentDetails;
	private int id;
	private ProgressDialogEx progressDlgEx;
	/**
	 * Created while the activity is constructed, so runnables posted to it run on the activity's
	 * main thread.
	 */
	private Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_order_indent_details);
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		
		
		id = this.getIntent().getIntExtra("id", 0);
		layoutOrder_IndentDetails = (LinearLayout) findViewById(R.id.layoutOrder_IndentDetails);
		
		ImageView order_IndentDetailsRetreat = (ImageView) findViewById(R.id.order_IndentDetailsRetreat);
		order_IndentDetailsRetreat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Order_IndentDetails.this.finish();
			}
		});
		

		show();
		
		
	}
	
	
public void show() {
		
		new Thread(new Runnable() {
			public void run() {
				try {					
					progressDlgEx.simpleModeShowHandleThread();
					
					JSONObject jsobj = BaseDataService.add_icarOrderIndentDetails(id);
					// Only code 100 leads to any display; any other code skips the UI update and
					// just closes the dialog.
					if (jsobj.getInt("code") == 100) {
						JSONObject result = jsobj.getJSONObject("result");
																	
						// The map is built on the worker thread and captured as final so the
						// posted runnable can read it.
						final Map map = JsonUtils.parseJson(result);						
						mHandler.post(new Runnable() {
							public void run() {
								layoutOrder_IndentDetails.setVisibility(View.VISIBLE);
								
								
								final TextView order_IndentDetailsOrderNum = (TextView) findViewById(R.id.order_IndentDetailsOrderNum);
								final TextView order_IndentDetailsStatus = (TextView) findViewById(R.id.order_IndentDetailsStatus);
								final TextView order_IndentDetailsName = (TextView) findViewById(R.id.order_IndentDetailsName);
								final TextView order_IndentDetailsDate = (TextView) findViewById(R.id.order_IndentDetailsDate);
								final TextView order_IndentDetailsAmount = (TextView) findViewById(R.id.order_IndentDetailsAmount);
								final TextView order_IndentDetailsPay = (TextView) findViewById(R.id.order_IndentDetailsPay);
								final TextView tvOrder_Way = (TextView) findViewById(R.id.tvOrder_IndentDetailsWay);
								final TextView tvorder_Status = (TextView) findViewById(R.id.tvorder_IndentDetailsStatus);
								final TextView order_IndentDetailsRecipients = (TextView) findViewById(R.id.order_IndentDetailsRecipients);
								final TextView order_IndentDetailsPhone = (TextView) findViewById(R.id.order_IndentDetailsPhone);
								final TextView order_IndentDetailsPrice = (TextView) findViewById(R.id.order_IndentDetailsPrice);
								
								
								order_IndentDetailsOrderNum.setText(map.get("orderNum").toString());
								order_IndentDetailsDate.setText(map.get("orderDate").toString());
								// Both the pay and price views show the same amount field with a ￥
								// prefix; for example, amount 12.5 gives "￥ 12.5".
								order_IndentDetailsPay.setText("￥ "+map.get("amount").toString());
								order_IndentDetailsRecipients.setText(map.get("ordername").toString());
								order_IndentDetailsPhone.setText(map.get("orderphone").toString());
								tvOrder_Way.setText(map.get("payTypeText").toString());
								tvorder_Status.setText(map.get("payStatusText").toString());
								order_IndentDetailsPrice.setText("￥ "+map.get("amount").toString());
								// Status codes 1 to 5 each pick a fixed label; any other value
								// leaves the status view's text as the layout sets it.
								int status = Integer.parseInt(map.get("status").toString());
								if (status==1) {
									order_IndentDetailsStatus.setText("待付款");

								}
								if (status==2) {
									order_IndentDetailsStatus.setText("待服务");
								}
								if (status==3) {
									order_IndentDetailsStatus.setText("已完成");
								}
								if (status==4) {
									order_IndentDetailsStatus.setText("申请撤销");
								}
								if (status==5) {
									order_IndentDetailsStatus.setText("已撤销");
								}
								
								// Each goods entry overwrites the same name view, so with several
								// goods only the last one's name stays.
								List list = (List) map.get("goodsList");
								for (int i = 0; i < list.size(); i++) {
									Map map1 = (Map) list.get(i);
									
									order_IndentDetailsName.setText(map1.get("name").toString());
									
								}
								
								
							}
						});
					}
					
				} catch (NetConnectionException e) {					
					// This runs on the worker thread, so the message is shown through mHandler.
					DialogUtils.showPopMsgInHandleThread(Order_IndentDetails.this, mHandler, 
							Text.NetConnectFault);
					e.printStackTrace();
				}	catch (JSONException e) {					
					DialogUtils.showPopMsgInHandleThread(Order_IndentDetails.this, mHandler, 
							Text.ParseFault);
					e.printStackTrace();
				} finally {
					// Runs after success, after a non-100 code and after a caught failure, so the
					// progress dialog never stays open.
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
		
	}
}
