/*
 * Lists the member's orders filtered by one status and gives each row the actions that fit that
 * status. getDataSource fetches a page for Data.getInstance().memberKey and the status from
 * BaseDataService.add_icarOrderIndent. getView fills each row from the inherited items list.
 * Status 1 rows offer a details screen and a choice of two payment screens; status 2 rows offer a
 * call to the service line and the MDetails_MoreComments screen. Screens started for a result
 * report back through onActivityResult, where result code 2 reloads the list.
 */
package com.valnenix.icar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.pay.demo.PayDemoActivity;
import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.icar.wxapi.WXPayActivity;
import com.valnenix.utils.ui.BaseXListView;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Order_IndentView extends BaseXListView{
	/**
	 * Set once in the constructor; it chooses both the query filter and which button group every
	 * row shows.
	 */
	private int status;
	/**
	 * Reassigned for every row built, so these fields hold the layouts of the latest row only.
	 */
	private LinearLayout layoutOrder_indentPay;
	private LinearLayout layoutOrder_indentService;
	private ProgressDialogEx progressDlgEx;
	public Order_IndentView(Context context, int status) {
		super(context, R.layout.fruit_listview);
		this.setArrayName("results");		
		super.startRefresh();
		this.status = status;
		progressDlgEx = new ProgressDialogEx(this.getContext(), mHandler);
	}

	@Override
	public JSONObject getDataSource(int pageNum) throws NetConnectionException,
			JSONException {
		int pageSize = Define.CountEveryPage;		
		// Unlike the comment list, this passes the raw page number rather than a record offset.
		return BaseDataService.add_icarOrderIndent(Data.getInstance().memberKey, status, pageNum, pageSize);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			LayoutInflater inflater) {
		if(position < items.size())
		{
			convertView = inflater.inflate(R.layout.car_orderindent_view, null);
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			final Map map = (Map) items.get(position);
			final TextView order_indentNum = (TextView) convertView.findViewById(R.id.order_indentNum);
			final TextView order_indentName = (TextView) convertView.findViewById(R.id.order_indentName);
			final TextView order_indentDate = (TextView) convertView.findViewById(R.id.order_indentDate);
			final TextView order_indentPay = (TextView) convertView.findViewById(R.id.order_indentPay);
			// The order id is captured as final for the details and finish click handlers.
			final int id = new Integer(map.get("id").toString());
			
			// Only the first entry of mapList names the row and supplies remark and itemkey, so
			// the list needs at least one entry.
			List maplist = (List) (map.get("mapList"));
			Map map1 = (Map) maplist.get(0);
            order_indentName.setText(map1.get("itemname").toString());

			final String remark=map1.get("itemname").toString();
			final int itemkey=Integer.parseInt(map1.get("itemkey").toString());
			final int orderType = new Integer(map.get("orderType").toString());
			
			order_indentNum.setText(map.get("orderNum").toString());
			order_indentDate.setText(map.get("orderDate").toString());
			// The amount is parsed to a Double before it is joined to the label, so "12" shows as
			// 12.0.
			order_indentPay.setText("共计：￥"+new Double(map.get("amount").toString()));
			layoutOrder_indentPay = (LinearLayout) convertView.findViewById(R.id.layoutOrder_indentPay);
			layoutOrder_indentService = (LinearLayout) convertView.findViewById(R.id.layoutOrder_indentService);
			
			// Statuses other than 1 and 2 leave both button groups as the inflated layout sets
			// them and attach no actions.
			if (status==1) {
				layoutOrder_indentPay.setVisibility(View.VISIBLE);
				layoutOrder_indentService.setVisibility(View.GONE);
				final TextView tvOrder_indentAll = (TextView) convertView.findViewById(R.id.tvOrder_indentAll);
				tvOrder_indentAll.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
		                    Intent detailsInte=new Intent();
		                    
							detailsInte.putExtra("id", id);
							detailsInte.setClass(Order_IndentView.this.getContext(), Order_IndentDetails.class);
		                    Order_IndentView.this.getContext().startActivity(detailsInte);
					}
				});
				
				final TextView tvOrder_indentPayment = (TextView) convertView.findViewById(R.id.tvOrder_indentPayment);
				tvOrder_indentPayment.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The two items map by index. Item 0 opens PayDemoActivity with payType 4
						// under request code 0; item 1 opens WXPayActivity with type 2 and IsWay 1
						// under request code 119. Both pass the order number, the amount and the
						// first item's name.
						new AlertDialog.Builder(Order_IndentView.this.getContext()).setTitle("请选择支付方式").setItems(
		            			new String[]{"支付宝支付","微信支付"},
		            			new DialogInterface.OnClickListener()
		            			{
		            				@Override
		            				public void onClick(DialogInterface dialog, int which) {
		            					dialog.dismiss();
		            					if (which == 0) {
		            						int payType=4;
		            						Intent payintent=new Intent();
		            						payintent.putExtra("orderNum", map.get("orderNum").toString());
											payintent.putExtra("remark", remark);
											payintent.putExtra("reallyPay", new Double(map.get("amount").toString()));
											payintent.putExtra("payType", payType);
											payintent.setClass(Order_IndentView.this.getContext(), PayDemoActivity.class);
											((Activity)Order_IndentView.this.getContext()).startActivityForResult(payintent, 0);
		            					}
		            					if (which == 1) {
		            						Activity activity = (Activity) Order_IndentView.this.getContext();
		            						Intent intent = new Intent(activity, WXPayActivity.class);											
											intent.putExtra("No", map.get("orderNum").toString());
											intent.putExtra("PayPrice", new Double(map.get("amount").toString()));
											intent.putExtra("Name", remark);
											intent.putExtra("type", 2);
											intent.putExtra("IsWay", 1);											
											activity.startActivityForResult(intent, 119);
										}
		           
		            				}
		            			}
		            	)
		            	.setNegativeButton("取消", null).show();
					}
				});
			}
			//待服务
			if (status==2) {
				layoutOrder_indentPay.setVisibility(View.GONE);
				layoutOrder_indentService.setVisibility(View.VISIBLE);					
				final TextView tvOrder_indentDissent = (TextView) convertView.findViewById(R.id.tvOrder_indentDissent);
				tvOrder_indentDissent.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The positive button has a null listener and only closes the dialog; the
						// negative button places the call.
						new AlertDialog.Builder(Order_IndentView.this.getContext()).setTitle("提示").setMessage("将要拨打客服电话").setPositiveButton("取消", null).setNegativeButton("确认", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								 // ACTION_CALL dials directly, which Android allows only when the
								 // CALL_PHONE permission has been granted.
								 Intent phoneIntent = new  Intent("android.intent.action.CALL",   
						            		  Uri.parse("tel:" + "4000000000" ));   
						            //启动   	
						            
						            Order_IndentView.this.getContext().startActivity(phoneIntent);   				
							}
						}).show();
					}
				});
				
				final TextView tvOrder_indentFinish = (TextView) convertView.findViewById(R.id.tvOrder_indentFinish);
				tvOrder_indentFinish.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						Intent intent = new Intent();
						// Carries the row's itemkey, orderType and id; the result comes back under
						// request code 0.
						intent.putExtra("itemkey", itemkey);
						intent.putExtra("orderType", orderType);
						intent.putExtra("id", id);
						intent.setClass(Order_IndentView.this.getContext(), MDetails_MoreComments.class);
						((Activity)(Order_IndentView.this.getContext())).startActivityForResult(intent, 0);
						
					}
				});
				
			}
		}
		return convertView;
	}
	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so a result code of 2 from any started screen reloads
		// the list.
		if (resultCode == 2) {
			this.startRefresh();
			
		}
	}
	
	   

}
