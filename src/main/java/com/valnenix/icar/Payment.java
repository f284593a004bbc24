/*
 * Collects the details of a service order (the member's car, a service date, the recipient's name
 * and phone, and Alipay or WeChat as the payment method), submits it to the server, then opens the
 * matching payment screen. onCreate reads the intent extras, wires the click listeners, shows
 * today's date and starts loading the member's cars on a worker thread. That load fills mList and
 * carDetails, which both the car chooser and the submit check depend on. Network calls run on
 * worker threads and touch views only through runnables posted to mHandler. The payment screen is
 * started for a result, and a RESULT_OK reply closes this screen too.
 */
package com.valnenix.icar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.pay.demo.PayDemoActivity;
import com.valnenix.config.Text;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.icar.wxapi.WXPayActivity;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Payment extends Activity{
	private ProgressDialogEx progressDlgEx;
	private EditText etPayment_tel;
	private TextView tvPayment_time;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it from
	 * the worker threads run on the UI thread.
	 */
	private Handler mHandler = new Handler();
	private LinearLayout layoutPayment_car;
	private  View svPayment;
	
	/**
	 * Raw list of maps parsed from the car-list response. It stays null until myCarShow succeeds,
	 * which is why the chooser and submit both test it for null or empty.
	 */
	private List mList;
	
	/**
	 * Kept parallel to mList: entry i of the chooser dialog describes mList.get(i).
	 */
	private String[] carDetails;	//车型详情
	private String[] baoDetails;	//爆炸险
	private String[] offerDetails;	//优惠券
	private String Name;				//用于存保养类型
	private List baoList,listOff;
	/**
	 * Parsed from the "price" extra and sent as both amount arguments of the order request.
	 */
	private double TotlePrice;//总金额
	
	private String recipients,phone;//收件人,电话
	
	private static final int DATE_DIALOG_ID = 1;
	private static final int TIME_DIALOG_ID = 3;
	private static final int SHOW_DATAPICK = 0;
	private static final int SHOW_TIMEPICK = 2;
	/**
	 * mMonth is zero-based, as in Calendar. orderPaymentTypeName starts at 4, which matches the
	 * Alipay row shown as selected (4 Alipay, 2 WeChat, per the listeners below).
	 */
	private int mYear,mMonth,mDay,itemkey,mMycarkey,orderPaymentTypeName=4;//item,mycar主键,订单支付类型
	private int orderType;//订单类型
	/**
	 * Nothing in this class changes it, so every order is sent with gift key 0.
	 */
	private int membergiftkey = 0;//礼券的主键(默认是0)
	
	
	//日期监听
	private DatePickerDialog.OnDateSetListener mDateSetListener =new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
            // monthOfYear arrives zero-based and is stored as is; the display adds one.
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;

            updateDateDisplay();
        }
    };
  //更新日期  
    private void updateDateDisplay() {
        // Pads month and day to two digits, e.g. mMonth 2 and mDay 5 give "-03-05". The resulting
        // text is read back and sent as the service time of the order.
        tvPayment_time.setText(new StringBuilder()
            .append(mYear).append("-")
            .append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-")
            .append((mDay < 10) ? "0" + mDay : mDay));
    }
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_payment);
		
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		
		itemkey = getIntent().getIntExtra("techniciankey", 0);
		Name = getIntent().getStringExtra("Name");
		// Double.parseDouble throws on a missing or non-numeric "price" extra, which stops
		// onCreate.
		TotlePrice = Double.parseDouble(getIntent().getStringExtra("price"));
		orderType= getIntent().getIntExtra("orderType", 0);
		
		svPayment = findViewById(R.id.svPayment);//整个界面
		layoutPayment_car = (LinearLayout) findViewById(R.id.layoutPayment_time);
		
		//设置编辑框显示电话
		etPayment_tel = (EditText) findViewById(R.id.etPayment_tel);
		// Prefills the phone from the shared Data singleton; the user may still edit it before
		// submit.
		etPayment_tel.setText(Data.getInstance().tel);
		
		//返回按钮
		ImageView ivPayment_back = (ImageView) findViewById(R.id.ivPayment_back);
		ivPayment_back.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//透射日期监听
		Calendar c = Calendar.getInstance();
        // These are overwritten again by setDateTime at the end of onCreate, which also puts the
        // date on screen.
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        tvPayment_time = (TextView) findViewById(R.id.tvPayment_time);//时间
        
        final LinearLayout layoutPayment_time = (LinearLayout) findViewById(R.id.layoutPayment_time);
        layoutPayment_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// A new Message has what 0, equal to SHOW_DATAPICK, so the date picker opens even
            	// without the check below.
            	Message msg = new Message();
            	if (layoutPayment_time.equals((LinearLayout)v)) {
            		msg.what=Payment.SHOW_DATAPICK;
				}              	
            	Payment.this.dateandtimeHandler.sendMessage(msg);//sendMessage传入Message对象
            }
        });
		
		
		//选择车辆信息
		LinearLayout layoutPayment_carChange = (LinearLayout) findViewById(R.id.layoutPayment_carChange);
		layoutPayment_carChange.setOnClickListener(new View.OnClickListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				// Covers both "still loading" and "load failed", since mList is only set on a
				// code-100 response.
				if(mList == null || mList.size() == 0){
					DialogUtils.showPopMsgInHandleThread(Payment.this, mHandler, "请先添加车辆信息！");
				}
				else{
					new AlertDialog.Builder(Payment.this).setTitle("列表框")
					.setItems(carDetails, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// which indexes mList directly because carDetails was built from it in
							// the same order.
							Map map = (Map) mList.get(which);
							String mycarkey = map.get("mycarkey").toString();
							String carname = map.get("carname").toString();
							String modelname = map.get("modelname").toString();
							String termnum = map.get("termnum").toString();
							String displacement = map.get("displacement").toString();
							// The display line omits the car name, matching the initial text set
							// in myCarShow, while the dialog entries include it.
							String carmodel = modelname + "-" + termnum + "-" + displacement;//车型
							
							TextView tvPayment_carName = (TextView) findViewById(R.id.tvPayment_carName);
							tvPayment_carName.setText(carname);
							
							TextView tvPayment_carModels = (TextView) findViewById(R.id.tvPayment_carModels);
							tvPayment_carModels.setText(carmodel);
							
							// Parses the key text; a non-numeric value would throw
							// NumberFormatException on the UI thread.
							mMycarkey = new Integer(mycarkey);
						}
					}).setNegativeButton("取消", null).show();
				}
				
			}
		});
		
		//选择支付方式
		final LinearLayout Payment_ZFBlayout = (LinearLayout) findViewById(R.id.Payment_ZFBlayout);
		final LinearLayout Payment_WXlayout = (LinearLayout) findViewById(R.id.Payment_WXlayout);
		final ImageView Payment_ZFBImg = (ImageView) findViewById(R.id.Payment_ZFBImg);
		final ImageView Payment_WXImg = (ImageView) findViewById(R.id.Payment_WXImg);
		Payment_ZFBlayout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Payment_ZFBImg.setImageResource(R.drawable.fz_010);
				Payment_WXImg.setImageResource(R.drawable.fz_011);
				// fz_010 marks the selected row; the flag set here decides which submit path runs.
				orderPaymentTypeName=4;//支付宝
			}
		});
		
		Payment_WXlayout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Payment_ZFBImg.setImageResource(R.drawable.fz_011);
				Payment_WXImg.setImageResource(R.drawable.fz_010);
				orderPaymentTypeName=2;//微信
			}
		});
		
		
		//提交
		TextView tvPayment_submit = (TextView) findViewById(R.id.tvPayment_submit);
		tvPayment_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in order (car list, name present, name format, phone present, phone
				// format), and the first failure shows its message and stops.
				if(mList == null || mList.size() == 0){
					DialogUtils.showPopMsgInHandleThread(Payment.this, mHandler, "请先添加车辆信息！");
				}
				else{			
					//TextView,得到String
					//EditText,得到Editable-->String
			
					TextView tvPayment_name = (TextView) findViewById(R.id.tvPayment_name);
					recipients = tvPayment_name.getText().toString();//姓名
					// Two to five CJK characters, optionally followed by more such groups joined
					// by a middle dot; matches() needs the whole string to fit.
					String re1 = "[\u4e00-\u9fa5]{2,5}(?:·[\u4e00-\u9fa5]{2,5})*";// 效验中文
					if(recipients.equals("")) {
						DialogUtils.showPopMsgInHandleThread(Payment.this, mHandler, "请输入姓名！");
					}else {
						if (!Pattern.compile(re1).matcher(recipients).matches()){
							DialogUtils.showPopMsgInHandleThread(Payment.this, mHandler, "输入的姓名格式不正确！");
						}else {
							phone = etPayment_tel.getText().toString();//得到电话号码
							// Exactly eleven digits; nothing else about the number is checked.
							String re2="\\d{11}";//效验电话号码		
							if (phone.equals("")) {
								DialogUtils.showPopMsgInHandleThread(Payment.this, mHandler, "请输入联系电话！");
							}else {
								if (!Pattern.compile(re2).matcher(phone).matches()){
									DialogUtils.showPopMsgInHandleThread(Payment.this, mHandler, "输入的手机号格式不正确！");
								}
								else {
									// Only the values 4 and 2 lead to a request; any other value
									// submits nothing.
									if(orderPaymentTypeName ==4){
										submit_indentShow();
									}
									if(orderPaymentTypeName==2){
										WXOrderPaymentShow();
									}
								}
							}
						}
					}
				}
			}	
			
		});
		
		setDateTime();
		myCarShow();
	}

	
	
	//提交订单,支付宝
	public void submit_indentShow() {
		new Thread(new Runnable() {
			JSONObject jsobj;
			@Override
			public void run() {
				try {
					// Shown from the worker thread; the finally block closes it on every outcome,
					// including non-100 codes and exceptions.
					progressDlgEx.simpleModeShowHandleThread();
					// Blocking order request with the chosen payment type, the price twice as
					// Float, the displayed date text, the selected car key, the service Name, the
					// gift key and orderType.
					jsobj = BaseDataService.add_icarIndent(Data.getInstance().memberKey, orderPaymentTypeName, 2, new Float(TotlePrice), new Float(TotlePrice), "2", itemkey, 1, recipients,phone, tvPayment_time.getText().toString(), mMycarkey, Name, 0, membergiftkey,orderType);
					
					int code = jsobj.getInt("code");
					// Code 100 means the order was created; orderNum and remark are read only
					// afterwards, on the UI thread, and any other code gets a generic retry
					// message.
					if(code == 100){
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Intent intent=new Intent();
								try {
									String orderNum=jsobj.getString("orderNum");
									intent.putExtra("orderNum", orderNum);
									intent.putExtra("remark", jsobj.getString("remark"));
									intent.putExtra("reallyPay", TotlePrice);
									intent.putExtra("payType", orderPaymentTypeName);
									intent.setClass(Payment.this, PayDemoActivity.class);
									// Request code 119 is not checked in onActivityResult; only
									// the result code matters.
									startActivityForResult(intent, 119);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
							}
						});
					}else{
						DialogUtils.showPopMsgInHandleThread(Payment.this, mHandler, "请稍后重试！");
					}
					
				} catch (NetConnectionException e) {
					DialogUtils.showPopMsgInHandleThread(Payment.this, mHandler, Text.NetConnectFault);
					e.printStackTrace();
				} catch (JSONException e) {
					DialogUtils.showPopMsgInHandleThread(Payment.this, mHandler, Text.ParseFault);
					e.printStackTrace();
				} finally {
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
	}
	
	
	//提交订单,微信
	public void WXOrderPaymentShow() {
		// Sends the same order request as the Alipay path; only the extras and target screen after
		// success differ.
		new Thread(new Runnable() {
			JSONObject jsobj;
			
			@Override
			public void run() {
				try {
					progressDlgEx.simpleModeShowHandleThread();
					jsobj = BaseDataService.add_icarIndent(Data.getInstance().memberKey, orderPaymentTypeName, 2, new Float(TotlePrice), new Float(TotlePrice), "2", itemkey, 1, recipients,phone, tvPayment_time.getText().toString(), mMycarkey, Name, 0, membergiftkey,orderType);
					
					int code = jsobj.getInt("code");
					if(code == 100){
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Intent intent=new Intent();
								try {
									// WXPayActivity expects different keys: "No" for the order
									// number, "Name" for the remark, "PayPrice", and fixed values
									// type 2 and IsWay 1.
									intent.putExtra("No",jsobj.getString("orderNum"));
									intent.putExtra("Name",jsobj.getString("remark"));
									intent.putExtra("PayPrice", TotlePrice);
									intent.putExtra("type", 2);
									intent.putExtra("IsWay", 1);
									intent.setClass(Payment.this, WXPayActivity.class);
									startActivityForResult(intent, 119);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
							}
						});
					}else{
						DialogUtils.showPopMsgInHandleThread(Payment.this, mHandler, "请稍后重试！");
					}
					
				} catch (NetConnectionException e) {
					DialogUtils.showPopMsgInHandleThread(Payment.this, mHandler, Text.NetConnectFault);
					e.printStackTrace();
				} catch (JSONException e) {
					DialogUtils.showPopMsgInHandleThread(Payment.this, mHandler, Text.ParseFault);
					e.printStackTrace();
				} finally {
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
	}
	
	
	
	
	
	//加载我的车辆列表
	private void myCarShow() {
		new Thread(new Runnable() {
			JSONObject jsobj;
			JSONArray results;
			@Override
			public void run() {
				try {
					progressDlgEx.simpleModeShowHandleThread();
					jsobj = BaseDataService.gr_mycarlist(Data.getInstance().memberKey);
					
					int code = jsobj.getInt("code");
					if(code == 100){
						results = jsobj.getJSONArray("results");
						//结果
						mList = JsonUtils.parseJsonArray(results);
							
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// Rebuilds the chooser labels from scratch each time the list loads.
							carDetails = new String[mList.size()];
							for (int i = 0; i < mList.size(); i++) {
								Map map = (Map) mList.get(i);
								String mycarkey = map.get("mycarkey").toString();
								String stcarname = map.get("carname").toString();
								String stmodelname = map.get("modelname").toString();
								String sttermnum = map.get("termnum").toString();
								String stdisplacement = map.get("displacement").toString();
								String stcarmodel = stcarname + "-" + stmodelname + "-" + sttermnum + "-" + stdisplacement;//车型
								
								carDetails[i] = stcarmodel;
								
								
								// The first car becomes the default selection, so mMycarkey is set
								// even if the chooser is never opened.
								if (i == 0) {//初始车名,车型
									TextView tvPayment_carName = (TextView) findViewById(R.id.tvPayment_carName);
									tvPayment_carName.setText(stcarname);
									
									TextView tvPayment_carModels = (TextView) findViewById(R.id.tvPayment_carModels);
									tvPayment_carModels.setText(stmodelname + "-" + sttermnum + "-" + stdisplacement);
									
									mMycarkey = new Integer(mycarkey);
								}
							}
							// Content is made visible only on this success path; on a failed load
							// it is never set visible here.
							svPayment.setVisibility(View.VISIBLE);
	
									}
								});
							}	
					
						
					} catch (NetConnectionException e) {
						DialogUtils.showPopMsgInHandleThread(Payment.this, mHandler, Text.NetConnectFault);
						e.printStackTrace();
					} catch (JSONException e) {
						DialogUtils.showPopMsgInHandleThread(Payment.this, mHandler, Text.ParseFault);
						e.printStackTrace();
					} finally {
						progressDlgEx.closeHandleThread();
					}
				}
			}).start();
		}
	




	
	
	/**
	 * Resets the date fields to today and shows them, so the screen always opens on the current
	 * date.
	 */
	private void setDateTime() {
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        
        updateDateDisplay();
    }
	
	/**
	 * Turns a message into a managed-dialog request; showDialog calls onCreateDialog once per id
	 * and onPrepareDialog before each showing.
	 */
	Handler dateandtimeHandler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Payment.SHOW_DATAPICK: showDialog(DATE_DIALOG_ID);
			break;
			case Payment.SHOW_TIMEPICK:showDialog(TIME_DIALOG_ID);
			break;

			default:
				break;
			}
		}
	};
	
	
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case DATE_DIALOG_ID:
            // Built once with the current fields; the listener writes the chosen date back to
            // them.
            dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
            break;
        }
        return dialog;
    }
	
	@Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
        case DATE_DIALOG_ID:
            ((DatePickerDialog)dialog).updateDate(mYear, mMonth,mDay);
            break;
        }
        
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A RESULT_OK from either payment screen closes this screen; any other result leaves it
		// open so the user can retry.
		if (resultCode == RESULT_OK) {
			Payment.this.finish();
		}
	}
	
}
