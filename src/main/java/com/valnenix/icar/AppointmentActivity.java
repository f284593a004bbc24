/*
 * Android screen for booking a service item and placing it as an order. The item key, name, price
 * and category come from the launching intent. Two background threads load the member's cars and
 * gifts and post UI updates through mHandler. The user picks a car and a date, and the date
 * request goes through dateandtimeHandler to the onCreateDialog and onPrepareDialog pair. The
 * submit tap checks the name and phone, then posts the order on another thread, with
 * isSubmitEnable blocking repeat taps until it ends.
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
import android.view.Menu;
import android.view.View;
import android.widget.DatePicker;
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

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields such as mList, mMycarkey and isSubmitEnable are written both by worker threads and by
 * main-thread callbacks.
 */
public class AppointmentActivity extends Activity 
{
	/**
	 * Built during field initialisation on the main thread, so Runnables posted to it and the
	 * pop-up messages routed through it run on the UI thread.
	 */
	private Handler mHandler = new Handler();
	// 日期对话框ID
	private static final int DATE_DIALOG_ID=1;
	// 时间对话框ID
	private static final int TIME_DIALOG_ID = 3;

	/**
	 * Message codes for dateandtimeHandler, which turns SHOW_DATAPICK into DATE_DIALOG_ID and
	 * SHOW_TIMEPICK into TIME_DIALOG_ID.
	 */
	private static final int SHOW_DATAPICK = 0;
	private static final int SHOW_TIMEPICK=2;
	// 年，月，日
	private int mYear;
	/**
	 * Zero-based like Calendar.MONTH; updateDateDisplay adds one when showing it.
	 */
	private int mMonth;
	private int mDay;

	private ProgressDialogEx progressDlgEx;
	
	/**
	 * Maps parsed from the car list results, or null until myCarShow gets code 100; both click
	 * handlers treat null or empty as "no car yet".
	 */
	private List mList;
	/**
	 * Same order as mList, so an index picked in the car dialog is also an index into mList.
	 */
	private String carDetails[];
	/**
	 * Set to the first car's key by myCarShow, then replaced by whatever car is picked; stays 0 if
	 * no car has loaded.
	 */
	private int mMycarkey;
	private int orderType;
	private int orderPaymentTypeName = 4;
	private List listOff;
	private String offerDetails[];
	private int membergiftkey = 0;
	private List baoList;
	private String[] baoDetails;
	private String Name;
	private String recipients;
	private String phone;
	private TextView appointmentTime;
	private double TotlePrice;
	private int itemkey;
	private int itemcategorykey;
	// 标注是否允许提交表单
	private boolean isSubmitEnable = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_appointment);
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		// Missing extras fall back to 0, and to null for Name.
		itemkey = getIntent().getIntExtra("itemkey", 0);
		Name = getIntent().getStringExtra("Name");
		TotlePrice = getIntent().getDoubleExtra("TotlePrice", 0);
		itemcategorykey = getIntent().getIntExtra("itemcategorykey", 0);
		// 返回按钮
				ImageView appointmentBack = (ImageView) findViewById(R.id.appointmentBack);
				appointmentBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		
		//日期  选择
		 Calendar c = Calendar.getInstance();
		  mYear = c.get(Calendar.YEAR);
		  mMonth = c.get(Calendar.MONTH);
		    mDay = c.get(Calendar.DAY_OF_MONTH);
	    appointmentTime =(TextView) findViewById(R.id.appointmentTime);
	    final LinearLayout layout_apTime=(LinearLayout)findViewById(R.id.layout_apTime);
	    layout_apTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				Message msg=new Message();
				
				// Only layout_apTime has this listener, so this branch always runs; a new Message
				// has what 0 anyway, which is SHOW_DATAPICK.
				if(layout_apTime.equals((LinearLayout)v))
				{
					msg.what=SHOW_DATAPICK;
				}
				
				dateandtimeHandler.sendMessage(msg);
			}
		});
	    
	    
	    //更改关联车辆
	    LinearLayout layout_carChange=(LinearLayout)findViewById(R.id.layout_carChange);
	    layout_carChange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				if(mList == null || mList.size() == 0)
				{
					DialogUtils.showPopMsgInHandleThread(AppointmentActivity.this, mHandler, "请先添加车辆信息！");
				}
				else
				{

					new AlertDialog.Builder(AppointmentActivity.this)
					.setTitle("列表框")
					.setItems(carDetails, 
					        new DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface dialog, int which)
					            {
					                dialog.dismiss();
					                // which is the row index in carDetails, which matches mList
					                // order.
					                Map  map = (Map) mList.get(which);
					            	String mycarkey = (map.get("mycarkey")).toString();
									String carname = map.get("carname").toString(); 
									String modelname = (map.get("modelname")).toString(); 
									String termnum = (map.get("termnum")).toString();
									String displacement = (map.get("displacement")).toString();
									// Unlike the carDetails row, the model line leaves out the car
									// name and joins only model, term and displacement.
									String carmodel = modelname+"-"+termnum+"-"+displacement;
									
									TextView appointment_carName = (TextView)findViewById(R.id.appointment_carName);
									appointment_carName.setText(carname);
									TextView appointment_carModels = (TextView)findViewById(R.id.appointment_carModels);
									appointment_carModels.setText(carmodel);// 上下相同 为车型和排量
					            	// The picked car's key is parsed as a decimal integer and used
					            	// as the car in the next submit.
					            	mMycarkey = new Integer (mycarkey);
					            }
					        }).setNegativeButton(
					        "取消", null)
					.show();
				}
			}
		});
	    
	    //提交预约
	    TextView appointment_submit=(TextView)findViewById(R.id.appointment_submit);
	    appointment_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//判断是否添加车辆信息！
				if(mList == null || mList.size() == 0)
				{
					DialogUtils.showPopMsgInHandleThread(AppointmentActivity.this, mHandler, "请先添加车辆信息！");
				}
				else
				{
					TextView appointmentName =(TextView)findViewById(R.id.appointmentName);
					recipients = appointmentName.getText().toString();
					// Two to five characters from the CJK ideograph range, optionally followed by
					// groups of a middle dot plus two to five more; with matches() a two-character
					// name passes, while a one-character name or one with Latin letters fails.
					String re1="[\u4e00-\u9fa5]{2,5}(?:·[\u4e00-\u9fa5]{2,5})*";

					// The empty case is tested before the pattern so it gets its own message.
					if(recipients.equals(""))
					{
						DialogUtils.showPopMsgInHandleThread(AppointmentActivity.this, mHandler, "请输入姓名！");
					}
					else
					{
						if(!Pattern.compile(re1).matcher(recipients).matches())
						{
							DialogUtils.showPopMsgInHandleThread(AppointmentActivity.this, mHandler, "输入的姓名格式不正确！");
						}
						else
						{
							TextView appointmentTel =(TextView)findViewById(R.id.appointmentTel);
							phone = appointmentTel.getText().toString();
							// matches() needs the whole string to be exactly eleven digits, so ten
							// digits, spaces or a leading plus sign fail.
							String re2="\\d{11}";
							if(phone.equals(""))
							{
								DialogUtils.showPopMsgInHandleThread(AppointmentActivity.this, mHandler, "请输入联系电话！");
							}
							else
							{
								if(!Pattern.compile(re2).matcher(phone).matches())
								{
									DialogUtils.showPopMsgInHandleThread(AppointmentActivity.this, mHandler, "输入的手机号格式不正确！");
								}
								else
								{
									// While a submit is running, further taps do nothing.
									if(isSubmitEnable)
									{
										// Cleared on the UI thread before the worker starts, so a
										// second tap that arrives while the request runs sees
										// false.
										isSubmitEnable = false;
										submit_Show();
									}
									
								}
							}
						}
					}
				}
			}
		});
	    
	
	    // Resets the date fields to today and writes them into appointmentTime, so a date is shown
	    // before the picker is ever opened.
	    setDateTime(); 
	    
		//获取我的车辆
		myCarShow();
		//获取礼品信息
		getOfferShow();	
	}
	
	/**
	 * Sends the order on a new thread using the recipients and phone just read, the shown date
	 * text, the selected car and the intent values.
	 */
	public  void submit_Show() {

		new Thread(new Runnable() {
			public void run() 
			{
				try 
				{
					orderType = 1;
					progressDlgEx.simpleModeShowHandleThread();
					// TotlePrice is boxed as a Float and passed in both price positions.
					JSONObject jsobj =  BaseDataService.add_icarIndent(Data.getInstance().memberKey, orderPaymentTypeName, 2,
							 new Float(TotlePrice),new Float(TotlePrice), "2", itemkey, 1, recipients, phone, appointmentTime.getText().toString(), mMycarkey, Name,itemcategorykey, membergiftkey, orderType);
					
					// Only code 100 closes the screen. Any other code shows a retry prompt.
					int code = jsobj.getInt("code");
					// A response without an int "code" throws JSONException and ends up in the
					// parse-fault branch.
					if(code == 100)
					{
						DialogUtils.showPopMsgInHandleThread(AppointmentActivity.this, mHandler, "提交成功！");
						// finish() makes isFinishing() return true, which the finally block reads
						// to keep submission disabled.
						AppointmentActivity.this.finish();
						
					}
					else
					{
						DialogUtils.showPopMsgInHandleThread(AppointmentActivity.this, mHandler, "请稍后重试！");
					}
				} 
				catch (NetConnectionException e) 
				{
					// Network failure shows a message; the finally block then re-enables the
					// button.
					DialogUtils.showPopMsgInHandleThread(AppointmentActivity.this, mHandler, Text.NetConnectFault);
					e.printStackTrace();
				}
				catch (JSONException e) 
				{
					DialogUtils.showPopMsgInHandleThread(AppointmentActivity.this, mHandler, Text.ParseFault);
					e.printStackTrace();
				}
				finally
				{
					// A failed submit may be tried again once the progress dialog closes; a placed
					// one has finished the screen.
					isSubmitEnable = !isFinishing();
					progressDlgEx.closeHandleThread();

				}
			}
		}).start();
	}

	/**
	 * Loads the member's gift list in the background and builds display rows from it on the UI
	 * thread.
	 */
	private void getOfferShow() 
	{
		new Thread(new Runnable() {
			public void run() 
			{
				try 
				{
					progressDlgEx.simpleModeShowHandleThread();

					JSONObject jsobj =  BaseDataService.gr_giftlist(Data.getInstance().memberKey);
					if( jsobj.getInt("code") == 100 )
					{
						JSONArray results = jsobj.getJSONArray("results");
						listOff = JsonUtils.parseJsonArray(results);
						// Posting to mHandler builds offerDetails on the main thread after listOff
						// has been set on the worker.
						mHandler.post(new Runnable() {
							@Override
							public void run() 
							{
								offerDetails = new String[listOff.size()];
								for (int i = 0; i < listOff.size(); i++) 
								{
									Map  mapOff = (Map) listOff.get(i);
									String giftname = (mapOff.get("giftname")).toString();
									String price = (mapOff.get("price")).toString();
									// Each row is the gift name, two tabs, a yuan sign and the
									// price; a gift "Wash" priced 10 gives "Wash\t\t￥10".
									String stOffer = giftname + "\t\t" + "￥" + price;
									offerDetails[i] = stOffer;
								}
								
							}
						});
					}
				} 
				catch (NetConnectionException e) 
				{
					// Failures here only print the stack trace; no message is shown.
					e.printStackTrace();
				}
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
				finally
				{
					// Runs on success and on every caught failure, so the progress dialog is
					// always closed.
					progressDlgEx.closeHandleThread();

				}
			}

		}).start();
		
	}

	
	/**
	 * 显示我的车辆　车型
	 */
	private void myCarShow()  
	{
		// Loads the member's cars in the background, fills mList and carDetails, and preselects
		// the first car.
		new Thread(new Runnable() 
		{
			public void run() 
			{
				// Shown before the try, so the finally close pairs with it even when the request
				// throws.
				progressDlgEx.simpleModeShowHandleThread();
				try 
				{
					JSONObject jsobj = BaseDataService.gr_mycarlist(Data.getInstance().memberKey);
					
					// With any other code mList is left as it was, so the "add a car first"
					// prompts keep appearing if no list has loaded yet.
					if( jsobj.getInt("code") == 100 )
					{
						JSONArray results = jsobj.getJSONArray("results");
						mList =  JsonUtils.parseJsonArray(results);
						
						mHandler.post(new Runnable() 
						{	
							@Override
							public void run() 
							{
								carDetails = new String[mList.size()];
								for (int i = 0; i < mList.size(); i++) 
								{
									Map  map = (Map) mList.get(i);
									String mycarkey = (map.get("mycarkey")).toString();
									String stcarname = map.get("carname").toString(); 
									String stmodelname = (map.get("modelname")).toString(); 
									String sttermnum = (map.get("termnum")).toString();
									String stdisplacement = (map.get("displacement")).toString();
									// Picker rows join name, model, term and displacement with
									// dashes; name A, model B, term 2 and displacement 1.6 give
									// "A-B-2-1.6".
									String stcarmodel = stcarname+"-"+stmodelname+"-"+sttermnum + "-"+stdisplacement;
									
									carDetails[i] = stcarmodel;
									
									// Only the first car fills the name and model views and sets
									// mMycarkey, making it the default selection.
									if(i == 0 )
									{
										TextView appointment_carName = (TextView)findViewById(R.id.appointment_carName);
										appointment_carName.setText(stcarname);
										TextView appointment_carModels = (TextView)findViewById(R.id.appointment_carModels);
										appointment_carModels.setText(stmodelname+"-"+sttermnum+ "-"+stdisplacement);// 上下相同 为车型和排量
										mMycarkey = new Integer (mycarkey);
									}
				
								}
								
							}
						});
					}
				} 
				catch (NetConnectionException e) 
				{
					DialogUtils.showPopMsgInHandleThread(AppointmentActivity.this, mHandler, Text.NetConnectFault);
					e.printStackTrace();
				} 
				catch (JSONException e) 
				{
					DialogUtils.showPopMsgInHandleThread(AppointmentActivity.this, mHandler, Text.ParseFault);
					e.printStackTrace();
				}
				finally
				{
					progressDlgEx.closeHandleThread();

				}
			}

		}).start();
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
			
	}
	
		// 显示日期对话框
	Handler dateandtimeHandler= new Handler()
	{
		 // Runs on the main thread because this Handler is created in a field initialiser, so it
		 // can call showDialog.
		 @Override
		public void handleMessage(Message msg) 
	      {
		    switch (msg.what) 
		      {
		        // showDialog calls onCreateDialog only the first time for an id and
		        // onPrepareDialog on every show.
		        case SHOW_DATAPICK:
		        	showDialog(DATE_DIALOG_ID);
		          break;
		       
		        case SHOW_TIMEPICK:
		        	showDialog(TIME_DIALOG_ID);
		          break;
		        
		      }
	      }
		
	};
		
	// 日期控件的日期监听器 
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener()
	{
		// 参数view：该事件关联的组件 
		// 参数year、monthOfYear、dayOfMonth：用户选择的年月日 
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
		//修改日历控件的年，月，日

			mYear = year; 
			// Saves the picked date so later onPrepareDialog calls reopen the picker on it.
			mMonth = monthOfYear; 
  			mDay = dayOfMonth; 
			//更新日期
		updateDateDisplay();
		}
	};


	// 设置日期
	private void setDateTime() 
	{ 		
		// Fills the date fields from the current time; Calendar.MONTH is zero-based.
		final Calendar c= Calendar.getInstance(); 
		mYear=c.get(Calendar.YEAR); //获取年 
		mMonth=c.get(Calendar.MONTH); //获取月份，0表示1月份 
		mDay =c.get(Calendar.DAY_OF_MONTH);//获取当前月份的日期号码
		updateDateDisplay();

	}
		// 以 yyyy-MM-dd 格式显示所选日期
	private void updateDateDisplay()
	{ 
		// Pads month and day to two digits; mMonth 8 and mDay 12 give the month and day parts "09"
		// and "12".
		appointmentTime .setText(new StringBuilder().append(mYear).append("-").append((mMonth+1)<10 ? "0"+(mMonth+1) :(mMonth+1)) .append("-").append((mDay <10) ? "0"+mDay : mDay)); 
	} 
	
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		// Ids not handled below return null.
		Dialog dialog=null;
	   switch (id) 
	   {
		 case DATE_DIALOG_ID:
		          // The picker starts from the current fields and reports through
		          // mDateSetListener.
		          dialog= new DatePickerDialog(this,mDateSetListener, 
		                  mYear, mMonth, mDay);
		         break;
	   case TIME_DIALOG_ID:
		    
	        break;
	         
	        default:
	             break;
		 }
		return dialog;
	}	  
		
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) 
	{
		switch (id) 
		{
			// The dialog from onCreateDialog is reused, so it is reset here to the stored date
			// before each show.
			case DATE_DIALOG_ID:
				((DatePickerDialog)dialog).updateDate(mYear, mMonth, mDay);
				break;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.appointment, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}

}
