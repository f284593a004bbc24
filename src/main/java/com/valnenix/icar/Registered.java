/*
 * Runs a registration screen. The send-code listener checks the phone number, generates a random
 * numeric code into ValCode and sends it through BaseDataService.sendMessageValCode on a worker
 * thread; on success a 60-second CountDownTimer swaps the send button for a countdown label.
 * Tapping the agreement image toggles which of two submit views is visible. The submit listener
 * validates the fields in order, compares the typed code with ValCode, then calls gr_register on a
 * worker thread and finishes on success. ValCode is shared state between the two listeners, so
 * submit rejects every code until one has been generated.
 */
package com.valnenix.icar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Text;
import com.valnenix.data.BaseDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.security.SecureRandom;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Registered extends Activity {
	private ProgressDialogEx progressDlgEx;
	/**
	 * Created during construction on the UI thread, so Runnables posted from the worker threads
	 * run there and may touch views.
	 */
	private Handler mHandler = new Handler();
	private String phoneNo;
	private EditText registered_phoneNo;
	private EditText registered_name;
	private String name;
	private EditText registered_pwd;
	private String pwd;
	private EditText registered_qrpwd;
	private EditText etRegistered_code;//输入验证码
	private TextView tvRegistered_code;//发送验证码
	private TextView registered_submit;
	private boolean isCheckBox = false;
	private TextView registered_submit1;
	/**
	 * Mirrors which submit view is visible; true means registered_submit is shown.
	 */
	private boolean isAgreement = false;
	private String code;//用户输入的验证码
	/**
	 * Written by the send thread and read by the submit listener; null until the first send, and
	 * replaced on every later send.
	 */
	private String ValCode;//系统生成的验证码
	private TextView tvRegistered_sending;//发送中
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_registered);
		// Given the handler so the worker threads can show and close the dialog.
		progressDlgEx = new ProgressDialogEx(this, mHandler);//声明等待对话框	
		registered_phoneNo = (EditText) findViewById(R.id.registered_phoneNo);
		registered_name = (EditText) findViewById(R.id.registered_name);
		registered_pwd = (EditText) findViewById(R.id.registered_pwd);
		registered_qrpwd = (EditText) findViewById(R.id.registered_qrpwd);
		etRegistered_code = (EditText) findViewById(R.id.etRegistered_code);
		registered_submit = (TextView) findViewById(R.id.registered_submit);
		registered_submit1 = (TextView) findViewById(R.id.registered_submit1);
		tvRegistered_code = (TextView) findViewById(R.id.tvRegistered_code);
		tvRegistered_sending = (TextView) findViewById(R.id.tvRegistered_sending);
		
		//返回键
		ImageView ivRegistered_Back = (ImageView) findViewById(R.id.ivRegistered_Back);
		ivRegistered_Back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
		
		//点击获取验证码按钮
		tvRegistered_code.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				phoneNo = registered_phoneNo.getText().toString();
				// matches() needs the whole input to be exactly 11 digits, so "1380000000" (10
				// digits) or "138 0000 0000" is rejected.
				String regEx = "\\d{11}";//手机正则表达式
				if(phoneNo.equals("")){
					DialogUtils.showPopMsgInHandleThread(Registered.this,mHandler, "请输入手机号！");
					
				}else if(!Pattern.compile(regEx).matcher(phoneNo).matches()){
					DialogUtils.showPopMsgInHandleThread(Registered.this,mHandler, "输入的手机号格式不正确！");
				}else{
					new Thread(new Runnable() {
						
						// Captures the number at click time, so a later click that rewrites
						// phoneNo does not change what this thread sends.
						String Phone = phoneNo;
						@Override
						public void run() {
							// nextInt(10000) gives 0..9999; adding 1000 gives 1000..10999, so the
							// code has four or five digits.
							ValCode = String.valueOf(new SecureRandom().nextInt(10000) + 1000);//生成随机数
							JSONObject jsonResult;
							try {
								progressDlgEx.simpleModeShowHandleThread();
								
								jsonResult = BaseDataService.sendMessageValCode(Phone,ValCode);
								// Only Res 0 changes the UI; any other value leaves the send
								// button visible and shows no message.
								int Res = jsonResult.getInt("Res");
								if(Res == 0){
									// Visibility changes and timer.start must happen on the UI
									// thread, hence the post instead of direct calls from the
									// worker.
									mHandler.post(new Runnable() {

										@Override
										public void run() {
											DialogUtils.showPopMsgInHandleThread(Registered.this, mHandler, "验证码发送成功！");
											tvRegistered_code.setVisibility(View.GONE);
											tvRegistered_sending.setVisibility(View.VISIBLE);
											timer.start();//开启计时器
										}
									});
									
								}
							} catch (NetConnectionException e) {
								DialogUtils.showPopMsgInHandleThread(Registered.this, mHandler, Text.NetConnectFault);
								e.printStackTrace();
							} catch (JSONException e) {
								DialogUtils.showPopMsgInHandleThread(Registered.this, mHandler, Text.ParseFault);
								e.printStackTrace();
							}finally{
								// Runs on success, on both caught exceptions and on non-zero Res,
								// so the dialog never stays open.
								progressDlgEx.closeHandleThread();
							}
						}
					}).start();
				}
			}
		});
		
		//我已阅读并确认服务条款代码
		LinearLayout layoutRegistered_agreement = (LinearLayout) findViewById(R.id.layoutRegistered_agreement);
		layoutRegistered_agreement.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
		        intent.setClass(Registered.this, Agreement.class);
		        startActivity(intent);	//启动一个Activity，而不管该Activity是否结束回传的结果
			}
		});
		
		//是否同意协议
		final	ImageView ivRegistered_agree =(ImageView) findViewById(R.id.ivRegistered_agree);
		ivRegistered_agree.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isAgreement){
					isAgreement = true;
					// registered_submit1 has no listener here, so submit is reachable only while
					// the agreement is ticked.
					registered_submit1.setVisibility(View.GONE);
					registered_submit.setVisibility(View.VISIBLE);
					ivRegistered_agree.setImageResource(R.drawable.car_checkbox1);
				}else{
					isAgreement = false;
					registered_submit1.setVisibility(View.VISIBLE);
					registered_submit.setVisibility(View.GONE);
					ivRegistered_agree.setImageResource(R.drawable.car_checkbox2);
				}
			}
		});
		//提交
		registered_submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				phoneNo = registered_phoneNo.getText().toString();
				String telRegex = "\\d{11}";//正则表达式
				if(phoneNo.equals("")){
					DialogUtils.showPopMsgInHandleThread(Registered.this, mHandler, "手机号不能为空！");
				}else if(!Pattern.compile(telRegex).matcher(phoneNo).matches()){
					DialogUtils.showPopMsgInHandleThread(Registered.this, mHandler, "手机号格式不正确！");
				}else {
					name = registered_name.getText().toString();
					if(name.equals("")){
						DialogUtils.showPopMsgInHandleThread(Registered.this, mHandler, "请输入昵称！");
					}else{
						pwd = registered_pwd.getText().toString();
						if(pwd.equals("")){
							DialogUtils.showPopMsgInHandleThread(Registered.this, mHandler, "请输入密码！");
						}else {
							String qrpwd = registered_qrpwd.getText().toString();
							if(qrpwd.equals("")){
								DialogUtils.showPopMsgInHandleThread(Registered.this, mHandler, "请再输一次密码！");
							}else{
								if(!pwd.equals(qrpwd)){
									DialogUtils.showPopMsgInHandleThread(Registered.this, mHandler, "密码输入不一致！");
								}else {
									code = etRegistered_code.getText().toString();//输入的验证码
									// With ValCode still null, equals returns false, so any input,
									// including empty, is rejected here.
									if(!code.equals(ValCode)){
										DialogUtils.showPopMsgInHandleThread(Registered.this, mHandler, "验证码不正确！");
									}else {
										new Thread(new Runnable() {
											@Override
											public void run() {
												try {
													JSONObject jsonResult;
													progressDlgEx.simpleModeShowHandleThread();
													jsonResult = BaseDataService.gr_register(phoneNo, name, pwd, code);
													// The result's "code" key drives the outcome: 101
													// and 102 show their messages, and every other value
													// counts as success.
													int status = jsonResult.getInt("code");
													if(status == 101){
														DialogUtils.showPopMsgInHandleThread(Registered.this, mHandler, "用户已经存在！");
													}else if(status == 102){
														DialogUtils.showPopMsgInHandleThread(Registered.this, mHandler, "验证码错误！");
													}else{
														mHandler.post(new Runnable() {
															
															@Override
															public void run() {
																DialogUtils.showPopMsgInHandleThread(Registered.this, mHandler, "注册成功！");
																// Called inside the posted Runnable so the activity
																// closes on the UI thread after the success message
																// is queued.
																finish();
															}
														});
														
													}
												} catch (NetConnectionException e) {
													DialogUtils.showPopMsgInHandleThread(Registered.this, mHandler, Text.NetConnectFault);
													e.printStackTrace();
												} catch (JSONException e) {
													DialogUtils.showPopMsgInHandleThread(Registered.this, mHandler, Text.ParseFault);
													e.printStackTrace();
												}finally{
													progressDlgEx.closeHandleThread();
												}
											}
										}).start();
									}
								}
							}
						}
					}
				}
			}

			
		});
		
	}
	//验证码发送计时器
	private CountDownTimer timer = new CountDownTimer(60*1000, 1000) {

	    @Override
	    public void onTick(long millisUntilFinished) {
	    	// Integer division truncates, e.g. 59,500 ms left shows "59秒后可重新发送".
	    	tvRegistered_sending.setText((millisUntilFinished/1000)+"秒后可重新发送");
	    }

	    @Override
	    public void onFinish() {
	        
	    	// Restores the send button so a new code can be requested.
	    	tvRegistered_sending.setVisibility(View.GONE);
	    	tvRegistered_code.setVisibility(View.VISIBLE);
	    }
	};

	@Override
	protected void onDestroy() {
		// Cancelled here so a running countdown does not keep updating views of a destroyed
		// activity.
		timer.cancel();
		super.onDestroy();
	}
}
