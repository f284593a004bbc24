/*
 * Screen for editing an existing car or entering a new one: onCreate fills the form from Intent
 * extras, and the save button reads the views back into fields and sends them to BaseDataService
 * on a worker thread. The intType extra picks the mode: 0 splits the given plate into its parts
 * and saves through editmycar, and any other value stamps today as the buy date and saves through
 * add_icarSave. The plate's first two characters come from two slide-in grids built by
 * carBrandShow and catNumShow, and carB and carN mark which grid is open. A date field click sends
 * a message to dateandtimeHandler, which opens the managed date dialog; Datatype names the field
 * that receives the picked date. showBao fetches the insurance company list in the background, and
 * the company dialog reads the names it stores.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
 * Keeps the form's values in string fields between onCreate and the save threads; the worker
 * threads read them only after the save click has refreshed them from the views.
 */
public class Management_details extends Activity {
	private FrameLayout frameM_details;
	/**
	 * Server key of the car being edited; only editsave sends it, and it is 0 when the extra is
	 * absent.
	 */
	private int mycarkey;
	/**
	 * Keys received from the caller and passed unchanged to both save calls; nothing on this
	 * screen changes them.
	 */
	private int brandkey,modelkey,termkey,displacementkey;
	private String carname;
	private String termnum;
	private String displacement;
	/**
	 * Read back from the term and displacement views at save time and checked only for being
	 * empty, before the rest of the form is read.
	 */
	private String carTerm;
	private String carDisplacement;
	private String platenumber;
	private String enginenumber;
	private String chassisnumber;
	private TextView tvClaims_InsureDate;
	private String company;
	private String insuretime;
	/**
	 * Inflates one car_brandlist cell for every entry of the plate grids.
	 */
	private LayoutInflater factory;
	private String buytime;
	private String owner;
	private String kilometres;
	/**
	 * Shown and closed from the worker threads in editsave, show and showBao.
	 */
	private ProgressDialogEx progressDlgEx;
	/**
	 * Created with the activity on the UI thread, so Runnables that worker threads post to it run
	 * there.
	 */
	private Handler mHandler = new Handler();
	private Animation topInAnimation;
	private Animation bottomOutAnimation;
	/**
	 * 1 while the letter grid is open; the letter label's listener opens the grid only when this
	 * is 0, and any grid cell click or opening the province grid resets it.
	 */
	private int carN = 0;
	/**
	 * Six rows of six province prefixes, one array per grid row; blank strings become empty cells
	 * with no click listener, and the last cell of the sixth row only closes the grid.
	 */
	private String[] carBrand_one = { "京", "津", "沪", "渝", "冀", "晋", };
	private String[] carBrand_two = { "辽", "吉", "黑", "苏", "浙", "皖", };
	private String[] carBrand_three = { "闽", "赣", "鲁", "豫", "鄂", "湘", };
	private String[] carBrand_four = { "粤", "琼", "川", "黔", "滇", "陕", };
	private String[] carBrand_five = { "甘", "青", "藏", "桂", "内", "宁", };
	private String[] carBrand_six = { "新", "台", "", "", "", "取消", };
	/**
	 * Five rows of letters for the plate's second character, laid out like the province grid and
	 * ending in the same blank cells and closing cell.
	 */
	private String[] carNum_one = { "A", "B", "C", "D", "E", "F" };
	private String[] carNum_two = { "G", "H", "I", "J", "K", "L" };
	private String[] carNum_three = { "M", "N", "O", "P", "Q", "R" };
	private String[] carNum_four = { "S", "T", "U", "V", "W", "X" };
	private String[] carNum_five = { "Y", "Z", "", "", "", "取消", };
	/**
	 * Company records from showBao, each a Map read for its "companykey" and "companyname"
	 * entries; null until that request returns code 100.
	 */
	private List baoList;
	/**
	 * Company names in the same order as baoList, so an item index in the company dialog also
	 * indexes baoList.
	 */
	private String[] baoDetails;
	/**
	 * Key of the company last picked in the dialog, parsed from the map's "companykey" string.
	 */
	private int mcompanykey;
	/**
	 * 1 while the province grid is open; works with carN so that only one grid is shown at a time.
	 */
	private int carB;
	/**
	 * 0 means edit an existing car and any other value means add a new one; it decides the plate
	 * split in onCreate, the default buy date and which save call runs.
	 */
	private int intType = 0;
	private TextView etClaims_carTerm;
	private TextView etClaims_carDisplacement;
	private TextView tvClaims_BuyCarDate;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_management_details);
        //接收数据
        mycarkey = getIntent().getIntExtra("mycarkey", 0);
        // A missing intType extra gives 0, so the screen opens in edit mode unless the caller says
        // otherwise; missing string extras become null.
        intType = getIntent().getIntExtra("intType", 0);
		carname = getIntent().getStringExtra("carname");
		termnum = getIntent().getStringExtra("termnum");
		displacement = getIntent().getStringExtra("displacement");
		platenumber = getIntent().getStringExtra("platenumber");
		chassisnumber = getIntent().getStringExtra("chassisnumber");
		enginenumber = getIntent().getStringExtra("enginenumber");
		buytime = getIntent().getStringExtra("buytime");
		company = getIntent().getStringExtra("company");
		insuretime = getIntent().getStringExtra("insuretime");
		owner = getIntent().getStringExtra("owner");
		kilometres = getIntent().getStringExtra("kilometres");
		modelkey = getIntent().getIntExtra("modelkey", 0);
		brandkey = getIntent().getIntExtra("brandkey", 0);
		termkey = getIntent().getIntExtra("termkey", 0);
		displacementkey = getIntent().getIntExtra("displacementkey", 0);
		//界面不同
		frameM_details = (FrameLayout)findViewById(R.id.frameM_details);
		etClaims_carTerm = (TextView)findViewById(R.id.etClaims_carTerm);
		etClaims_carDisplacement = (TextView)findViewById(R.id.etClaims_carDisplacement);
		//加载浮动项目布局
		factory = LayoutInflater.from(this);
		// The progress dialog is given mHandler because the worker threads below show and close
		// it.
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		topInAnimation = AnimationUtils.loadAnimation(this,R.drawable.top_in);
		bottomOutAnimation = AnimationUtils.loadAnimation(this,R.drawable.bottom_out);
		//管理我的车辆修改车辆信息title
		TextView tvM_detailsTitle = (TextView)findViewById(R.id.tvM_detailsTitle);
		tvM_detailsTitle.setText(carname);
		//车型--termnum
		etClaims_carTerm = (TextView)findViewById(R.id.etClaims_carTerm);
		etClaims_carTerm.setText(termnum);
		//车型--排量
		etClaims_carDisplacement = (TextView)findViewById(R.id.etClaims_carDisplacement);
		etClaims_carDisplacement.setText(displacement);
		//车牌号 把前两位汉字和车牌号分开
		TextView Management_carBrand = (TextView)findViewById(R.id.Management_carBrand);
		TextView Management_catNum = (TextView)findViewById(R.id.Management_catNum);
		EditText etClaims_CarNumber =(EditText)findViewById(R.id.etClaims_CarNumber);
		// Edit mode splits the stored plate into three views: for "京A12345" the province label
		// gets "京", the letter label "A" and the text box "12345". The split needs at least two
		// characters in platenumber.
		if(intType == 0){
			String num = platenumber;
			Management_carBrand.setText(num.substring(0,1));
			Management_catNum.setText(num.substring(1,2));
			etClaims_CarNumber.setText(num.substring(2, num.length()));
		}
		//车架号
		EditText etClaims_Carriage =(EditText)findViewById(R.id.etClaims_Carriage);
		etClaims_Carriage.setText(chassisnumber);
		//发动机号
		EditText etClaims_Engine =(EditText)findViewById(R.id.etClaims_Engine);
		etClaims_Engine.setText(enginenumber);
		//汽车购买时间
		TextView etClaims_BuyCarDate = (TextView)findViewById(R.id.tvClaims_BuyCarDate);
		etClaims_BuyCarDate.setText(buytime);
		//保险公司
		TextView tvClaims_InsuranceText=(TextView)findViewById(R.id.tvClaims_InsuranceText);
		tvClaims_InsuranceText.setText(company);
		//保险到期
		tvClaims_InsureDate = (TextView)findViewById(R.id.tvClaims_InsureDate);
		tvClaims_InsureDate.setText(insuretime);
		//车主
		EditText etClaims_Carhost =(EditText)findViewById(R.id.etClaims_Carhost);
		etClaims_Carhost.setText(owner);
		//行驶公里
		EditText etClaims_KmNumber =(EditText)findViewById(R.id.etClaims_KmNumber);
		etClaims_KmNumber.setText(kilometres);
		//表单日期--调用
		final Calendar c = Calendar.getInstance(); 
		// Seeds the shared date with today, so the first date dialog opens on today's date.
		mYear = c.get(Calendar.YEAR); 
	    mMonth = c.get(Calendar.MONTH); 
	    mDay = c.get(Calendar.DAY_OF_MONTH); 
	    
	    //汽车购买时间
		tvClaims_BuyCarDate = (TextView)findViewById(R.id.tvClaims_BuyCarDate);
		tvClaims_BuyCarDate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Datatype 0 sends the picked date to the buy date field in updateDateDisplay.
				Datatype = 0;
				Message msg = new Message();
				// A new Message has what 0, the same value as SHOW_DATAPICK, so the handler opens
				// the date dialog whichever way this test goes.
				if(tvClaims_BuyCarDate.equals((TextView)v)){
					msg.what = SHOW_DATAPICK;
				}
				dateandtimeHandler.sendMessage(msg);
			}
		});
		
		//保险到期
		tvClaims_InsureDate = (TextView)findViewById(R.id.tvClaims_InsureDate);
		tvClaims_InsureDate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Datatype 1 sends the picked date to the insurance expiry field.
				Datatype = 1;
				Message msg = new Message();
				if(tvClaims_InsureDate.equals((TextView)v)){
					msg.what = SHOW_DATAPICK;
				}
				dateandtimeHandler.sendMessage(msg);
			}
		});
		//保险公司选择
		LinearLayout etClaims_Insurance = (LinearLayout)findViewById(R.id.etClaims_Insurance);
		etClaims_Insurance.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				
				// The item list is baoDetails, filled by showBao once the company request
				// succeeds; picking an item shows its name and stores its key in mcompanykey.
				new AlertDialog.Builder(Management_details.this)
						.setTitle("列表框")
							.setItems(baoDetails, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
								// which indexes baoList directly because baoDetails was built from
								// it in the same order.
								Map mapbao = (Map) baoList.get(which);
								String companykey = mapbao.get("companykey").toString();
								String companyname = mapbao.get("companyname").toString();
								TextView tvClaims_InsuranceText=(TextView)findViewById(R.id.tvClaims_InsuranceText);
								tvClaims_InsuranceText.setText(companyname);
								// The key string must parse as an int, or the Integer constructor
								// throws NumberFormatException.
								mcompanykey = new Integer(companykey);
							}
						})
						.setNegativeButton("取消", null).show();
			}
		});

		// 状态栏返回
		ImageView tvM_detailsBack = (ImageView) findViewById(R.id.tvM_detailsBack);
		tvM_detailsBack.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Finishing without setResult leaves the caller with the default RESULT_CANCELED.
				Management_details.this.finish();
			}
		});
		
		// 车牌号前两位
		LinearLayout Management_carBrandLin = (LinearLayout) findViewById(R.id.Management_carBrandLin);
		Management_carBrandLin.setOnClickListener(new OnClickListener() {
			
            public void onClick(View v) {
            	
            	LinearLayout CarBrandMain = (LinearLayout)findViewById(R.id.CarBrandMain);
            	LinearLayout CarNumMain = (LinearLayout)findViewById(R.id.CarNumMain);
            	
            	// Opens only while the province grid is closed; opening it hides the letter grid
            	// and clears carN so that grid can be opened again. The grid cells are rebuilt on
            	// every opening.
            	if (carB == 0) {
            		CarBrandMain.startAnimation(topInAnimation);
            		CarBrandMain.setVisibility(View.VISIBLE);
            		CarNumMain.setVisibility(View.GONE);
            		carB = 1; 
            		carN = 0;
            		carBrandShow(CarBrandMain);
				}
			}
		});
		// 车牌号后面数字
		LinearLayout Management_catNumLin = (LinearLayout) findViewById(R.id.Management_catNumLin);
		Management_catNumLin.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
            	LinearLayout CarBrandMain = (LinearLayout)findViewById(R.id.CarBrandMain);
            	LinearLayout CarNumMain = (LinearLayout)findViewById(R.id.CarNumMain);
            	
				// Mirror of the province grid logic: opens only while closed, hides the province
				// grid and clears carB.
				if (carN == 0) {
            		CarNumMain.startAnimation(topInAnimation);
            		CarBrandMain.setVisibility(View.GONE);
            		CarNumMain.setVisibility(View.VISIBLE);
            		carN = 1; 
            		carB = 0;
            		catNumShow(CarNumMain);
				}
            }
		});
		
		// 修改车辆信息保存
		TextView tvM_detailsSave = (TextView) findViewById(R.id.tvM_detailsSave);
		tvM_detailsSave.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Term and displacement are checked first; if either is empty, nothing else is
				// read and nothing is sent.
				carTerm = etClaims_carTerm.getText().toString();
				carDisplacement = etClaims_carDisplacement.getText().toString();
				if(carTerm.equals("")||carDisplacement.equals("")){
					Toast.makeText(Management_details.this, "输入不完整", Toast.LENGTH_SHORT).show(); 
					return;
				}
				//车牌号
				TextView Management_carBrand = (TextView)findViewById(R.id.Management_carBrand);
				TextView Management_catNum = (TextView)findViewById(R.id.Management_catNum);
				EditText etClaims_CarNumber =(EditText)findViewById(R.id.etClaims_CarNumber);
				// Rebuilds the plate from its three views, so "京", "A" and "12345" become
				// "京A12345".
				platenumber = Management_carBrand.getText().toString()+Management_catNum.getText().toString() + etClaims_CarNumber.getText().toString();
				//车架号
				EditText etClaims_Carriage =(EditText)findViewById(R.id.etClaims_Carriage);
				chassisnumber = etClaims_Carriage.getText().toString();
				//发动机号
				EditText etClaims_Engine =(EditText)findViewById(R.id.etClaims_Engine);
				enginenumber = etClaims_Engine.getText().toString();
				//保险公司
				TextView tvClaims_InsuranceText=(TextView)findViewById(R.id.tvClaims_InsuranceText);
				company = tvClaims_InsuranceText.getText().toString();
				//保险到期
				TextView tvClaims_InsureDate = (TextView)findViewById(R.id.tvClaims_InsureDate);
				insuretime = tvClaims_InsureDate.getText().toString();
				//购买时间
				TextView tvClaims_BuyCarDate = (TextView)findViewById(R.id.tvClaims_BuyCarDate);
				buytime = tvClaims_BuyCarDate.getText().toString();
				//车主
				EditText etClaims_Carhost =(EditText)findViewById(R.id.etClaims_Carhost);
				// The owner must be two to five characters in the U+4E00 to U+9FA5 range,
				// optionally followed by more such groups joined by a middle dot; three such
				// characters match, while one character or Latin letters fail.
				String re2 = "[\u4e00-\u9fa5]{2,5}(?:·[\u4e00-\u9fa5]{2,5})*";
				owner = etClaims_Carhost.getText().toString();
				// The name check runs before the completeness check, so an empty owner gets the
				// name format message rather than the incomplete one, and kilometres is not read.
				if(!(Pattern.compile(re2).matcher(owner).matches())){
					DialogUtils.showPopMsgInHandleThread(Management_details.this, mHandler, "输入的姓名格式不正确！");
				}
				else{
					//行驶公里
					EditText etClaims_KmNumber =(EditText)findViewById(R.id.etClaims_KmNumber);
			        kilometres = etClaims_KmNumber.getText().toString();
			        // Every field must be non-empty; kilometres must also parse as a number, since
			        // both save calls convert it with new Double.
			        if (platenumber.equals("") || enginenumber.equals("") || chassisnumber.equals("") || company.equals("") || insuretime.equals("") 
							|| buytime.equals("") || owner.equals("") || kilometres.equals("")) {
					Toast.makeText(Management_details.this, "输入不完整", Toast.LENGTH_SHORT).show(); 
					}else if(intType == 0){
			    	   editsave();
			    	}else{
						show();
					}
				}
			}
		});
		// A new car's buy date defaults to today; an edited car keeps its own.
		if (intType != 0)
			setDateTime();
		showBao();
	}
   //车辆编辑保存逻辑
	public void editsave() {
		// The network call runs on a new thread, and the success steps are posted to mHandler
		// because views, setResult and finish belong on the UI thread. Only code 100 counts as
		// success; any other code closes the progress dialog and leaves the form open with no
		// message.
		new Thread(new Runnable() {
			public void run() {
				try {
					progressDlgEx.simpleModeShowHandleThread();													             	
					// Sends the edit with mycarkey and the member key from the Data singleton;
					// kilometres becomes a Double at this point.
					JSONObject jsobj = BaseDataService.editmycar(mycarkey, brandkey, modelkey, termkey,
							displacementkey, Data.getInstance().memberKey,platenumber, enginenumber, chassisnumber, company, insuretime,
							buytime, owner, new Double(kilometres));

					if (jsobj.getInt("code") == 100) {
						mHandler.post(new Runnable() {
							public void run() {
								DialogUtils.showPopMsgInHandleThread(
										Management_details.this, mHandler,"修改车辆信息成功！");
								Intent intent = new Intent();
								// Reports RESULT_OK to the caller before the screen closes.
								setResult(RESULT_OK, intent);
								finish();
							}
						});
					}
				} catch (NetConnectionException e) {
					// A failure shows a popup through mHandler and logs the stack trace; the form
					// stays open, so the user can save again.
					DialogUtils.showPopMsgInHandleThread(
							Management_details.this, mHandler,
							Text.NetConnectFault);
					e.printStackTrace();
				} catch (JSONException e) {
					DialogUtils.showPopMsgInHandleThread(
							Management_details.this, mHandler, Text.ParseFault);
					e.printStackTrace();
				} finally {
					// The finally block closes the progress dialog on success, on a non-100 code
					// and after either caught failure.
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
	}
	/**
	 * Adds a new car with the same flow as editsave, but through add_icarSave, with no car key,
	 * and with setResult called without an Intent.
	 */
	public void show() {
		new Thread(new Runnable() {
			public void run() {
				try {
					progressDlgEx.simpleModeShowHandleThread();
					JSONObject jsobj = BaseDataService.add_icarSave(brandkey, modelkey , termkey,
							displacementkey, Data.getInstance().memberKey, platenumber, enginenumber, chassisnumber, company, insuretime, buytime,
							owner,new Double(kilometres));

					if (jsobj.getInt("code") == 100) {
						mHandler.post(new Runnable() {
							public void run() {
								DialogUtils.showPopMsgInHandleThread(
										Management_details.this, mHandler,"保存车辆成功");
								setResult(RESULT_OK);
								finish();
							}
						});
					}

				} catch (NetConnectionException e) {
					DialogUtils.showPopMsgInHandleThread(Management_details.this, mHandler, Text.NetConnectFault);
					e.printStackTrace();
				} catch (JSONException e) {
					DialogUtils.showPopMsgInHandleThread(Management_details.this, mHandler, Text.ParseFault);
					e.printStackTrace();
				} finally {
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
	}
	
	//展示车牌号第一位
	public void carBrandShow(final LinearLayout CarBrandMain) {
		
		// Fills each of the six province rows from its array; a row is emptied when i is 0, so
		// reopening the grid replaces the cells instead of adding a second set.
		final TextView Management_carBrand = (TextView)findViewById(R.id.Management_carBrand);
		int i = 0;
		for (i = 0; i < carBrand_one.length; i++) {
				
				LinearLayout carBrand_yi = (LinearLayout) findViewById(R.id.carBrand_yi);
			
			    if(i==0){
				carBrand_yi.removeAllViews();
			    }
			    // Each cell is a fresh car_brandlist inflation with weight 1, so the six cells of
			    // a row share its width equally.
			    LinearLayout layout=(LinearLayout) factory.inflate(R.layout.car_brandlist, null);
			    carBrand_yi.addView(layout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1));
			     
				final TextView car_BrandName = (TextView) layout.findViewById(R.id.car_BrandName);
				car_BrandName.setText(carBrand_one[i]);
				
				// A cell click slides the grid out, clears both open flags and copies the cell's
				// text into the province label.
				layout.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						CarBrandMain.startAnimation(bottomOutAnimation);
						CarBrandMain.setVisibility(View.GONE);
						carN = 0;
						carB = 0;
						Management_carBrand.setText(car_BrandName.getText().toString());
					}
				
				});
			}
			
			for (i = 0; i < carBrand_two.length; i++) {
				
				LinearLayout carBrand_er = (LinearLayout) findViewById(R.id.carBrand_er);
			
			    if(i==0){
				carBrand_er.removeAllViews();
			    }
			    LinearLayout layout=(LinearLayout) factory.inflate(R.layout.car_brandlist, null);
			    carBrand_er.addView(layout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1));
			     
				final TextView car_BrandName = (TextView) layout.findViewById(R.id.car_BrandName);
				car_BrandName.setText(carBrand_two[i]);
				
				layout.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						CarBrandMain.startAnimation(bottomOutAnimation);
						CarBrandMain.setVisibility(View.GONE);
						carN = 0;
						carB = 0;
						Management_carBrand.setText(car_BrandName.getText().toString());
					}
				
				});
			}
			for (i = 0; i < carBrand_three.length; i++) {
				
				LinearLayout carBrand_san = (LinearLayout) findViewById(R.id.carBrand_san);
			
			    if(i==0){
				carBrand_san.removeAllViews();
			    }
			    LinearLayout layout=(LinearLayout) factory.inflate(R.layout.car_brandlist, null);
			    carBrand_san.addView(layout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1));
			     
				final TextView car_BrandName = (TextView) layout.findViewById(R.id.car_BrandName);
				car_BrandName.setText(carBrand_three[i]);
				
				layout.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						CarBrandMain.startAnimation(bottomOutAnimation);
						CarBrandMain.setVisibility(View.GONE);
						carN = 0;
						carB = 0;
						Management_carBrand.setText(car_BrandName.getText().toString());
					}
				
				});
			}
			for (i = 0; i < carBrand_four.length; i++) {
				
				LinearLayout carBrand_si = (LinearLayout) findViewById(R.id.carBrand_si);
			
			    if(i==0){
			    	carBrand_si.removeAllViews();
			    }
			    LinearLayout layout=(LinearLayout) factory.inflate(R.layout.car_brandlist, null);
			    carBrand_si.addView(layout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1));
			     
				final TextView car_BrandName = (TextView) layout.findViewById(R.id.car_BrandName);
				car_BrandName.setText(carBrand_four[i]);
				
				layout.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						CarBrandMain.startAnimation(bottomOutAnimation);
						CarBrandMain.setVisibility(View.GONE);
						carN = 0;
						carB = 0;
						Management_carBrand.setText(car_BrandName.getText().toString());
					}
				
				});
			}
			for (i = 0; i < carBrand_five.length; i++) {
				
				LinearLayout carBrand_wu = (LinearLayout) findViewById(R.id.carBrand_wu);
			
			    if(i==0){
				carBrand_wu.removeAllViews();
			    }
			    LinearLayout layout=(LinearLayout) factory.inflate(R.layout.car_brandlist, null);
			    carBrand_wu.addView(layout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1));
			     
				final TextView car_BrandName = (TextView) layout.findViewById(R.id.car_BrandName);
				car_BrandName.setText(carBrand_five[i]);
				
				layout.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						CarBrandMain.startAnimation(bottomOutAnimation);
						CarBrandMain.setVisibility(View.GONE);
						carN = 0;
						carB = 0;
						Management_carBrand.setText(car_BrandName.getText().toString());
					}
				
				});
			}
			for (i = 0; i < carBrand_six.length; i++) {
				
				LinearLayout carBrand_liu = (LinearLayout) findViewById(R.id.carBrand_liu);
			
			    if(i==0){
				carBrand_liu.removeAllViews();
			    }
			    LinearLayout layout=(LinearLayout) factory.inflate(R.layout.car_brandlist, null);
			    carBrand_liu.addView(layout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1));
			     
				final TextView car_BrandName = (TextView) layout.findViewById(R.id.car_BrandName);
				car_BrandName.setText(carBrand_six[i]);
				
				// In the last row, index 5 only closes the grid and keeps the label, indexes 2 to
				// 4 are blank and get no listener, and indexes 0 and 1 set the label.
				if(i==5){
					layout.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							CarBrandMain.startAnimation(bottomOutAnimation);
							CarBrandMain.setVisibility(View.GONE);
							carN = 0;
							carB = 0;
						}
					
					});
				}
				else if(i!=2&&i!=3&&i!=4){
				layout.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						CarBrandMain.startAnimation(bottomOutAnimation);
						CarBrandMain.setVisibility(View.GONE);
						carN = 0;
						carB = 0;
						Management_carBrand.setText(car_BrandName.getText().toString());
					}
				});
				}
			}
	}
	
	//展示车牌号第二位
	public void catNumShow(final LinearLayout CarNumMain) {
		
		// Builds the five letter rows the same way carBrandShow builds the province rows, writing
		// the chosen letter into the second plate label.
		int i = 0;
		final TextView Management_catNum = (TextView)findViewById(R.id.Management_catNum);
		for (i = 0; i < carNum_one.length; i++) {
				
				LinearLayout carNum_yi = (LinearLayout) findViewById(R.id.carNum_yi);
			
			    if(i==0){
				carNum_yi.removeAllViews();
			    }
			    LinearLayout layout=(LinearLayout) factory.inflate(R.layout.car_brandlist, null);
			    carNum_yi.addView(layout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1));
			     
				final TextView car_BrandName = (TextView) layout.findViewById(R.id.car_BrandName);
				car_BrandName.setText(carNum_one[i]);
				
				layout.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						CarNumMain.startAnimation(bottomOutAnimation);
						CarNumMain.setVisibility(View.GONE);
						carN = 0;
						carB = 0;
						Management_catNum.setText(car_BrandName.getText().toString());
					}
				
				});
			}
			
			for (i = 0; i < carNum_two.length; i++) {
				
				LinearLayout carNum_er = (LinearLayout) findViewById(R.id.carNum_er);
			
			    if(i==0){
				carNum_er.removeAllViews();
			    }
			    LinearLayout layout=(LinearLayout) factory.inflate(R.layout.car_brandlist, null);
			    carNum_er.addView(layout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1));
			     
				final TextView car_BrandName = (TextView) layout.findViewById(R.id.car_BrandName);
				car_BrandName.setText(carNum_two[i]);
				
				layout.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						CarNumMain.startAnimation(bottomOutAnimation);
						CarNumMain.setVisibility(View.GONE);
						carN = 0;
						carB = 0;
						Management_catNum.setText(car_BrandName.getText().toString());
					}
				
				});
			}
			for (i = 0; i < carNum_three.length; i++) {
				
				LinearLayout carNum_san = (LinearLayout) findViewById(R.id.carNum_san);
			
			    if(i==0){
				carNum_san.removeAllViews();
			    }
			    LinearLayout layout=(LinearLayout) factory.inflate(R.layout.car_brandlist, null);
			    carNum_san.addView(layout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1));
			     
				final TextView car_BrandName = (TextView) layout.findViewById(R.id.car_BrandName);
				car_BrandName.setText(carNum_three[i]);
				
				layout.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						CarNumMain.startAnimation(bottomOutAnimation);
						CarNumMain.setVisibility(View.GONE);
						carN = 0;
						carB = 0;
						Management_catNum.setText(car_BrandName.getText().toString());
					}
				
				});
			}
			for (i = 0; i < carNum_four.length; i++) {
				
				LinearLayout carNum_si = (LinearLayout) findViewById(R.id.carNum_si);
			
			    if(i==0){
			    	carNum_si.removeAllViews();
			    }
			    LinearLayout layout=(LinearLayout) factory.inflate(R.layout.car_brandlist, null);
			    carNum_si.addView(layout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1));
			     
				final TextView car_BrandName = (TextView) layout.findViewById(R.id.car_BrandName);
				car_BrandName.setText(carNum_four[i]);
				
				layout.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						CarNumMain.startAnimation(bottomOutAnimation);
						CarNumMain.setVisibility(View.GONE);
						carN = 0;
						carB = 0;
						Management_catNum.setText(car_BrandName.getText().toString());
					}
				
				});
			}
			for (i = 0; i < carNum_five.length; i++) {
				
				LinearLayout carNum_wu = (LinearLayout) findViewById(R.id.carNum_wu);
			
			    if(i==0){
			    	carNum_wu.removeAllViews();
			    }
			    LinearLayout layout=(LinearLayout) factory.inflate(R.layout.car_brandlist, null);
			    carNum_wu.addView(layout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1));
			     
				final TextView car_BrandName = (TextView) layout.findViewById(R.id.car_BrandName);
				car_BrandName.setText(carNum_five[i]);
				// Same cell roles as the province grid's last row: index 5 closes the grid, 2 to 4
				// are blank, and 0 and 1 set the letter.
				if(i==5){
					layout.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							CarNumMain.startAnimation(bottomOutAnimation);
							CarNumMain.setVisibility(View.GONE);
							carN = 0;
							carB = 0;
						}
					
					});
				}
				else if(i!=2&&i!=3&&i!=4){
				layout.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						CarNumMain.startAnimation(bottomOutAnimation);
						CarNumMain.setVisibility(View.GONE);
						carN = 0;
						carB = 0;
						Management_catNum.setText(car_BrandName.getText().toString());
					}
				});
				}
			}
	}
	//保险公司列表
		private void showBao() {
			// Runs once per onCreate on a worker thread; baoList is assigned on this thread, while
			// the names array is built in the posted Runnable on the UI thread.
			new Thread(new Runnable() {
				public void run() {
					progressDlgEx.simpleModeShowHandleThread();
					try {
						JSONObject jsobj = BaseDataService.gr_companylist();
						if (jsobj.getInt("code") == 100) {
							//保险信息
							JSONArray results = jsobj.getJSONArray("results");
							// Turns the JSON results into a list of maps, each of which must hold
							// "companyname" and "companykey" for the loops and the dialog.
							baoList = JsonUtils.parseJsonArray(results);
							mHandler.post(new Runnable() {
								public void run() {
									// The frame becomes visible only after a code-100 response. On
									// network or parse failure it stays as the layout leaves it,
									// and the fault's message is shown.
									frameM_details.setVisibility(View.VISIBLE);
									// The names array is sized to the list, so an empty list gives
									// a company dialog with no items.
									baoDetails = new String[baoList.size()];
									for (int j = 0; j < baoList.size(); j++) {
										Map mapbao = (Map) baoList.get(j);
										String companyname = mapbao.get("companyname").toString();
										baoDetails[j] = companyname;
									}
								}
							});
						}
					} catch (NetConnectionException e) {
						DialogUtils.showPopMsgInHandleThread(Management_details.this, mHandler, Text.NetConnectFault);
						e.printStackTrace();
					} catch (JSONException e) {
						DialogUtils.showPopMsgInHandleThread(Management_details.this, mHandler, Text.ParseFault);
						e.printStackTrace();
					} finally {
						progressDlgEx.closeHandleThread();
					}
				}
			}).start();
		}
		// 设置日期时间逻辑
		private void setDateTime() { 
		    // Resets the shared date to today and writes it to whichever field Datatype names;
		    // when called from onCreate that is the buy date, because Datatype is still 0.
		    final Calendar c = Calendar.getInstance(); 
		    mYear = c.get(Calendar.YEAR); 
		    mMonth = c.get(Calendar.MONTH); 
		    mDay = c.get(Calendar.DAY_OF_MONTH); 
		    updateDateDisplay(); 
		}
		// 更新日期时间显示
		private void updateDateDisplay() { 
        	// Formats the date as year-month-day with a two-digit month and day; Calendar months
        	// start at 0, so month index 2 and day 5 print as 03 and 05. A Datatype other than 0
        	// or 1 writes nothing.
        	if(Datatype==0){
        		tvClaims_BuyCarDate.setText(new StringBuilder().append(mYear).append("-")
    	        .append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-")
    	        .append((mDay < 10) ? "0" + mDay : mDay));
        	}
        	if(Datatype==1){
        		tvClaims_InsureDate.setText(new StringBuilder().append(mYear).append("-")
    	        .append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-")
    	        .append((mDay < 10) ? "0" + mDay : mDay));
        	}
		}   
		/**日期控件**/
		private static final int DATE_DIALOG_ID = 1; 
		/**
		 * Message code handled by dateandtimeHandler; it equals the what value of a new Message.
		 */
		private static final int SHOW_DATAPICK = 0; 
		private static final int SHOW_TIMEPICK = 2; 
	    private static final int TIME_DIALOG_ID = 3; 
		/**
		 * One date shared by both date fields, so a date picked for one field becomes the starting
		 * date of the next dialog for the other.
		 */
		private int mYear; 
	    private int mMonth; 
	    private int mDay;
	    //调用datedialog事件，汽车购买时间和保险时间分别调用
	    private int Datatype;
	  //日期
	    Handler dateandtimeHandler = new Handler() 
		{ 
		    @Override 
		    public void handleMessage(Message msg) { 
		        // Runs on the UI thread, where the managed dialogs are shown.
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
	    //为日期控件注册事件
	    private DatePickerDialog.OnDateSetListener mDateSetListener = 
	    		new DatePickerDialog.OnDateSetListener() { 
                public void onDateSet(DatePicker view, int year, 
                        int monthOfYear, int dayOfMonth) {
               		// Stores the picked date, then writes it to the field chosen by the Datatype
               		// that the click listener set.
               		mYear = year; 
                    mMonth = monthOfYear; 
                    mDay = dayOfMonth; 
                    updateDateDisplay(); 
                }
	    };
	    /**
	     * 日期控件的事件 
	     */ 
	    @Override 
	    protected void onPrepareDialog(int id, Dialog dialog) { 
	        // The date dialog is built only once by onCreateDialog; this method runs before every
	        // showing and moves the dialog to the current shared date.
	        switch(id){ 
	        case DATE_DIALOG_ID:
	            ((DatePickerDialog)dialog).updateDate(mYear, mMonth, mDay); 
	            break; 
	        } 
	    } 

	    @Override 
	    protected Dialog onCreateDialog(int id) { 
	        switch (id) { 
	        case DATE_DIALOG_ID: 
	            // Starts on the shared date; later showings are updated in onPrepareDialog.
	            return new DatePickerDialog(this, 
	                    mDateSetListener, 
	                    mYear, mMonth, mDay); 
	         
	        } 
	        // Ids other than DATE_DIALOG_ID get no dialog.
	        return null; 
	    }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.management_details, menu);
		// Returning true shows the inflated menu.
		return true;
	}

}
