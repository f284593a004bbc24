/*
 * Collects an appointment order for one service item and hands it to a payment screen. onCreate
 * reads the item key, name, category and total price from the launching Intent, wires the date,
 * car, gift and payment pickers, and starts two background loads that fill the gift and car lists.
 * Each network call runs on its own thread, and its UI results come back through mHandler.post.
 * Submit checks the car list, the name and the phone, creates the order on the server, then opens
 * PayDemoActivity or WXPayActivity according to orderPaymentTypeName. The screen closes when that
 * activity returns RESULT_OK.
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
import android.view.View.OnClickListener;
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
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentOffer extends Activity{
	/**
	 * Holds the chosen appointment date. The month is zero-based as in Calendar.MONTH, so
	 * updateDateDisplay adds 1 before showing it.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * Shown and closed from the worker threads in WXOrderPaymentShow, getOfferShow and myCarShow;
	 * it is built with mHandler so those threads can drive it.
	 */
	private ProgressDialogEx progressDlgEx;
	private Handler mHandler = new Handler();
	/**
	 * listOff holds the gift rows and mList the car rows, each parsed by JsonUtils from a server
	 * "results" array. Both are assigned on worker threads and stay null until a load returns code
	 * 100.
	 */
	private List listOff,baoList,mList;
	/**
	 * offerDetails and carDetails are picker labels built on the main thread in the same order as
	 * listOff and mList, so a picked index selects the matching row.
	 */
	private String[] offerDetails,baoDetails,carDetails;
	private TextView appointmentTime,tvAppointmentOffer;
	private View svAppointmentOffer;
	private EditText appointmentOff_Tel;
	/**
	 * Set from the form only after validation passes, then read by the order thread.
	 */
	private String recipients,phone;
	/**
	 * orderPaymentTypeName stays 4 until a payment row is tapped; the Alipay row sets 4 and the
	 * WeChat row sets 2. Submit dispatches on this value, and it is also sent to the server as the
	 * payment type. membergiftkey stays 0 until a gift is picked.
	 */
	private int orderPaymentTypeName=4,membergiftkey=0,orderType=2,
			itemkey,itemcategorykey,mMycarkey;
	/**
	 * Comes from the "TotlePrice" extra, defaulting to 0, and is sent as two Float arguments of
	 * the order call.
	 */
	private double TotlePrice;
	private String Name;
	// 标注是否允许提交表单
	private boolean isSubmitEnable = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_appointment_offer);
		progressDlgEx = new ProgressDialogEx(this,mHandler);
		// A missing int extra becomes 0; a missing "Name" leaves Name null.
		itemkey = getIntent().getIntExtra("itemkey", 0);
		Name = getIntent().getStringExtra("Name");
		TotlePrice = getIntent().getDoubleExtra("TotlePrice", 0);
		itemcategorykey = getIntent().getIntExtra("itemcategorykey", 0);
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		appointmentTime = (TextView) findViewById(R.id.appointmentTime);
		svAppointmentOffer = findViewById(R.id.svAppointmentOffer);
		tvAppointmentOffer = (TextView) findViewById(R.id.tvAppointmentOffer);		
		appointmentOff_Tel = (EditText) findViewById(R.id.appointmentOff_Tel);
		// Prefills the phone field with the tel value from the Data singleton; submit still
		// validates whatever is in the field.
		appointmentOff_Tel.setText(Data.getInstance().tel);
		
		//返回
		ImageView appointmentBack = (ImageView)findViewById(R.id.appointmentBack);
		appointmentBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//选择上门保养时间
		final LinearLayout layout_apTime = (LinearLayout) findViewById(R.id.layout_apTime);
		layout_apTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The message goes through dateandtimeHandler, which calls
				// showDialog(DATE_DIALOG_ID); onCreateDialog and onPrepareDialog then build the
				// picker or reset it to the current date.
				Message msg = new Message();
				if (layout_apTime.equals((LinearLayout) v)) {
					msg.what = SHOW_DATAPICK;
				}
				dateandtimeHandler.sendMessage(msg);
			}
		});
		
		//选择车型
		LinearLayout layout_carChange = (LinearLayout) findViewById(R.id.layout_carChange);
		layout_carChange.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// mList is empty or null while myCarShow is still running, after it failed, or
				// when the account has no cars.
				if (mList == null || mList.size() == 0) {
					DialogUtils.showPopMsgInHandleThread(AppointmentOffer.this, mHandler, "请先添加车辆信息！");
				} else {
					new AlertDialog.Builder(AppointmentOffer.this).setTitle("列表框")
					.setItems(carDetails, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// which indexes mList because carDetails was built in the same order.
							// The model text leaves out carname, e.g. modelname "A", termnum "B",
							// displacement "1.6" gives "A-B-1.6".
							Map map = (Map) mList.get(which);
							String mycarkey = map.get("mycarkey").toString();
							String carname = map.get("carname").toString();
							String modelname = map.get("modelname").toString();
							String termnum = map.get("termnum").toString();
							String displacement = map.get("displacement").toString();
							String carmodel = modelname+"-"+termnum+"-"+displacement;
							
							TextView appointment_carName = (TextView) findViewById(R.id.appointment_carName);
							appointment_carName.setText(carname);
							TextView appointment_carModels = (TextView) findViewById(R.id.appointment_carModels);
							appointment_carModels.setText(carmodel);
							// Parses the key from its string form; a non-numeric value would throw
							// NumberFormatException here.
							mMycarkey = new Integer(mycarkey);
						}
					}).setNegativeButton("取消", null).show();
				}
			}
		});
		
		//选择礼券
		LinearLayout layout_apOffer = (LinearLayout) findViewById(R.id.layout_apOffer);
		layout_apOffer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list shows the labels built by getOfferShow, and each label's index matches
				// its row in listOff.
				new AlertDialog.Builder(AppointmentOffer.this).setTitle("列表框")
				.setItems(offerDetails, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Map mapO = (Map) listOff.get(which);
						String price = mapO.get("price").toString();
						// Replaces any earlier pick; the row's price string, not the full label,
						// is shown in tvAppointmentOffer.
						membergiftkey = new Integer(mapO.get("membergiftkey").toString());
						tvAppointmentOffer.setText(price);
					}
				}).setNegativeButton("取消", null).show();
			}
		});

		final LinearLayout appointment_ZFBlayout = (LinearLayout) findViewById(R.id.appointment_ZFBlayout);
		final LinearLayout appointment_WXlayout = (LinearLayout) findViewById(R.id.appointment_WXlayout);
		final ImageView appointment_ZFBImg = (ImageView) findViewById(R.id.appointment_ZFBImg);
		final ImageView appointment_WXImg = (ImageView) findViewById(R.id.appointment_WXImg);
		
		//支付宝
		appointment_ZFBlayout.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The two icons swap, so the chosen row shows fz_010 and the other shows fz_011.
				appointment_ZFBImg.setImageResource(R.drawable.fz_010);
				appointment_WXImg.setImageResource(R.drawable.fz_011);
				orderPaymentTypeName = 4;
			}
		});
		//微信
		appointment_WXlayout.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				appointment_ZFBImg.setImageResource(R.drawable.fz_011);
				appointment_WXImg.setImageResource(R.drawable.fz_010);
				orderPaymentTypeName = 2;
			}
		});
		
		//下单
		TextView appointment_submit = (TextView) findViewById(R.id.appointment_submit);
		appointment_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: car list, empty name, name pattern, empty phone, phone
				// pattern. The first failure shows its message and nothing is sent.
				if (mList == null || mList.size() == 0) {
					DialogUtils.showPopMsgInHandleThread(AppointmentOffer.this, mHandler, "请先添加车辆信息！");
				} else {
					//姓名
					EditText appointmentOff_Name = (EditText)findViewById(R.id.appointmentOff_Name);
					recipients = appointmentOff_Name.getText().toString();
					// matches() needs the whole name to be 2 to 5 characters in the U+4E00 to
					// U+9FA5 range, optionally followed by more such groups, each starting with
					// "·". Three such characters pass; six characters in a row, or Latin letters,
					// fail.
					String re1 = "[\u4e00-\u9fa5]{2,5}(?:·[\u4e00-\u9fa5]{2,5})*";
					if(recipients.equals("")){
						DialogUtils.showPopMsgInHandleThread(AppointmentOffer.this, mHandler, "请输入姓名！");
					}else{
						Pattern p1 = Pattern.compile(re1);
						Matcher m1 = p1.matcher(recipients);
						boolean rs1 = m1.matches();
						if(rs1 == false){
							DialogUtils.showPopMsgInHandleThread(AppointmentOffer.this, mHandler, "输入的姓名格式不正确！");
						}else{
							//手机号
							phone = appointmentOff_Tel.getText().toString();
							// Exactly 11 digits with nothing else; a 10-digit number or one
							// containing spaces or "+" fails.
							String re2 = "\\d{11}";
							if(phone.equals("")){
								DialogUtils.showPopMsgInHandleThread(AppointmentOffer.this, mHandler, "请输入联系电话！");
							}else{
								Pattern p2 = Pattern.compile(re2);
								Matcher m2 = p2.matcher(phone);
								boolean rs2 = m2.matches();
								if(rs2 == false){
									DialogUtils.showPopMsgInHandleThread(AppointmentOffer.this, mHandler, "输入的手机号格式不正确！");
								}else{
									// Blocks repeated taps for 3000 ms. The TimerTask runs on the
									// Timer's own thread, sets the flag back to true and cancels
									// its Timer.
									if(isSubmitEnable){
										isSubmitEnable = false;
										Timer timer = new Timer();  
									    TimerTask task = new TimerTask() {  
									        @Override  
									        public void run() {  
									            isSubmitEnable = true;  
									            timer.cancel();
									        }  
									    };  
									    timer.schedule(task, 3000);
									    // orderPaymentTypeName is only ever 4 or 2, so exactly one
									    // of these two calls runs.
									    if(orderPaymentTypeName==4){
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
			}
		});
		// Writes today's date into appointmentTime, so the order always has a date string even if
		// the picker is never opened.
		setDateTime();
		
		//加载礼券类型
		getOfferShow();
		//加载我的车辆
		myCarShow();
	}
	
	//下单(生成预约订单)
	public void submit_indentShow(){
		// The network call runs off the main thread; the payment screen is started inside
		// mHandler.post because it touches the UI.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The appointment time goes as the "yyyy-MM-dd" text of appointmentTime.
					// mMycarkey is the first car from myCarShow unless another car was picked, and
					// membergiftkey is 0 when no gift was chosen.
					final JSONObject jsobj = BaseDataService.add_icarIndent(Data.getInstance().memberKey,
							orderPaymentTypeName, 2, new Float(TotlePrice), new Float(TotlePrice), "2",
							itemkey, 1, recipients, phone, 
							appointmentTime.getText().toString(), mMycarkey, Name,
							itemcategorykey, membergiftkey,orderType);
					int code = jsobj.getInt("code");
					// Only code 100 opens the payment screen, passing the server's order number,
					// remark and amount; any other code shows a retry prompt.
					if (code == 100) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// The extra keys "orderNum", "remark" and "reallyPay" carry the
								// server's values to PayDemoActivity. A JSONException here is only
								// printed, so no payment screen opens.
								Intent intent = new Intent();
								try {
									intent.putExtra("orderNum", jsobj.getString("orderNum"));
									intent.putExtra("remark", jsobj.getString("remark"));
									intent.putExtra("reallyPay", jsobj.getDouble("reallyPay"));
									intent.setClass(AppointmentOffer.this, PayDemoActivity.class);
									startActivityForResult(intent, 119);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					} else {
						DialogUtils.showPopMsgInHandleThread(AppointmentOffer.this, mHandler, "请稍后重试！");
					}
				} catch (NetConnectionException e) {
					DialogUtils.showPopMsgInHandleThread(AppointmentOffer.this, mHandler, Text.NetConnectFault);
					e.printStackTrace();
				} catch (JSONException e) {
					DialogUtils.showPopMsgInHandleThread(AppointmentOffer.this, mHandler, Text.ParseFault);
					e.printStackTrace();
				}
			}
		}).start();
	}
	//下单微信支付
	public void WXOrderPaymentShow(){
		// Creates the same order as submit_indentShow, but keeps the progress dialog up during the
		// call and starts WXPayActivity, whose extras use other keys.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					progressDlgEx.simpleModeShowHandleThread();
					final JSONObject jsobj = BaseDataService.add_icarIndent(Data.getInstance().memberKey,
							orderPaymentTypeName, 2, new Float(TotlePrice), new Float(TotlePrice), "2",
							itemkey, 1, recipients, phone, 
							appointmentTime.getText().toString(), mMycarkey, Name,
							itemcategorykey, membergiftkey,orderType);
					int code = jsobj.getInt("code");
					if (code == 100) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent();
								try {
									// The order number, remark and amount go as "No", "Name" and
									// "PayPrice", with fixed "type" 2 and "IsWay" 1.
									intent.putExtra("No", jsobj.getString("orderNum"));
									intent.putExtra("Name", jsobj.getString("remark"));
									intent.putExtra("PayPrice", jsobj.getDouble("reallyPay"));
									intent.putExtra("type", 2);
									intent.putExtra("IsWay", 1);
									intent.setClass(AppointmentOffer.this, WXPayActivity.class);
									startActivityForResult(intent, 119);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}						
						});
					} else {
						DialogUtils.showPopMsgInHandleThread(AppointmentOffer.this, mHandler, "请稍后重试！");
					}					
				} catch (NetConnectionException e) {
					DialogUtils.showPopMsgInHandleThread(AppointmentOffer.this, mHandler, Text.NetConnectFault);
					e.printStackTrace();
				} catch (JSONException e) {
					DialogUtils.showPopMsgInHandleThread(AppointmentOffer.this, mHandler, Text.ParseFault);
					e.printStackTrace();
				} finally {
					// Runs on success, on failure and when the code is not 100, so the dialog
					// opened above is always closed.
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
	}
	
	//加载所有礼券类型
	private void getOfferShow(){
		// A network or parse failure is only printed; offerDetails then stays null and the gift
		// list has no labels.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					progressDlgEx.simpleModeShowHandleThread();
					JSONObject jsobj = BaseDataService.gr_giftlist(Data.getInstance().memberKey);
					int code = jsobj.getInt("code");
					if (code == 100) {
						JSONArray results = jsobj.getJSONArray("results");
						// listOff is written on the worker thread and read in the posted Runnable,
						// which runs only after this assignment.
						listOff = JsonUtils.parseJsonArray(results);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								offerDetails = new String[listOff.size()];
								for (int i = 0; i < listOff.size(); i++) {
									Map mapOff = (Map) listOff.get(i);
									String giftname = mapOff.get("giftname").toString();
									String price = mapOff.get("price").toString();
									// A gift named "X" priced "20" becomes "X\t\t￥20", with two
									// tabs between name and price.
									String stOffer = giftname + "\t\t" + "￥" + price;
									offerDetails[i] = stOffer;
								}
							}
						});
					}
				} catch (NetConnectionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
	}
	
	//加载我的车辆
	private void myCarShow(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Shown before the try block so the finally block closes it whatever happens.
				progressDlgEx.simpleModeShowHandleThread();
				try {
					JSONObject jsobj = BaseDataService.gr_mycarlist(Data.getInstance().memberKey);
					int code = jsobj.getInt("code");
					if (code == 100) {
						JSONArray results = jsobj.getJSONArray("results");
						// mList drives the label array, the default car, and the empty-list checks
						// in the car picker and submit.
						mList = JsonUtils.parseJsonArray(results);
						mHandler.post(new Runnable() {							
							@Override
							public void run() {
								carDetails = new String[mList.size()];
								for (int i = 0; i < mList.size(); i++) {
									Map map = (Map) mList.get(i);
									final String mycarkey = map.get("mycarkey").toString();
									final String stcarname = map.get("carname").toString();
									final String stmodelname = map.get("modelname").toString();
									final String sttermnum = map.get("termnum").toString();
									final String stdisplacement = map.get("displacement").toString();
									// Unlike the picker's model text, the label includes the car
									// name, e.g. "Car-A-B-1.6".
									String stcarmodel = stcarname+"-"+stmodelname+"-"+sttermnum+"-"+stdisplacement;
									carDetails[i] = stcarmodel;
									// The first car becomes the default selection: its name and
									// model fill the form and its key goes into mMycarkey.
									if(i==0){
										TextView appointment_carName = (TextView) findViewById(R.id.appointment_carName);
										appointment_carName.setText(stcarname);
										TextView appointment_carModels = (TextView) findViewById(R.id.appointment_carModels);
										appointment_carModels.setText(stmodelname + "-" + sttermnum + "-" + stdisplacement);
										mMycarkey = new Integer(mycarkey);
									}
								}
								// The form is made visible here, and only after the car list loads
								// with code 100.
								svAppointmentOffer.setVisibility(View.VISIBLE);
							}
						});
					}
				} catch (NetConnectionException e) {
					DialogUtils.showPopMsgInHandleThread(AppointmentOffer.this, mHandler, Text.NetConnectFault);
					e.printStackTrace();
				} catch (JSONException e) {
					DialogUtils.showPopMsgInHandleThread(AppointmentOffer.this, mHandler, Text.ParseFault);
					e.printStackTrace();
				} finally {
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
	}

	/**
	 * SHOW_DATAPICK and SHOW_TIMEPICK are message codes for dateandtimeHandler; DATE_DIALOG_ID and
	 * TIME_DIALOG_ID are ids for showDialog.
	 */
	private static final int SHOW_DATAPICK = 0;
	private static final int DATE_DIALOG_ID = 1;
	private static final int SHOW_TIMEPICK = 2;
	private static final int TIME_DIALOG_ID = 3;
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and can
	 * call showDialog.
	 */
	Handler dateandtimeHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DATAPICK:
				showDialog(DATE_DIALOG_ID);
				break;
			case SHOW_TIMEPICK:
				showDialog(TIME_DIALOG_ID);
				break;
			}
		}
	};

	/**
	 * Stores the picked date in the shared fields and rewrites the date text that the order reads.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};
	
	/**
	 * Resets the date to today, as onCreate also does, then updates the text view.
	 */
	private void setDateTime() {
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		updateDateDisplay();
	}
	
	/**
	 * Pads month and day to two digits: mMonth 2 and mDay 5 give "-03-05" after the year, while
	 * mMonth 10 and mDay 15 give "-11-15".
	 */
	private void updateDateDisplay() {
		appointmentTime.setText(new StringBuilder().append(mYear).append("-")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("-").append((mDay < 10) ? "0" + mDay : mDay));
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Only DATE_DIALOG_ID builds a dialog; any other id returns null.
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code counts: RESULT_OK from either payment activity closes this screen, and
		// other results leave it open for another try.
		if (resultCode==RESULT_OK) {
			finish();
		}
	}
	
}
