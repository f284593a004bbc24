/*
 * Resets a forgotten password in two steps. The send-code button checks the phone number, makes a
 * random code on a worker thread and asks BaseDataService to text it. On success it keeps the
 * returned memberkey in id and swaps the button for a 60-second countdown. The confirm button
 * rechecks the phone, compares the typed code with ValCode, requires two equal non-empty new
 * passwords, and sends id, password and code to gr_setPwd on another worker thread. Confirming
 * before any send fails the code check, because ValCode is still null.
 */
package com.valnenix.icar;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

public class FindPwd extends Activity {

    private Handler mHandler = new Handler();
    private ProgressDialogEx progressDlgEx;
    private EditText etFind_pwdTel;
    private EditText etFind_pwdCode;
    private EditText etFind_pwdNew1;
    private EditText etFind_pwdNew2;
    private String etTel;
    private String etCode;
    private String etNew1;
    private String etNew2;
    /**
     * Set on the send worker thread and read by the confirm handler on the UI thread; it is
     * assigned before the request, so it holds a value even when sending fails.
     */
    private String ValCode ;
    private TextView tvFind_pwdCode;
    private TextView tvFind_pwdSend;
    /**
     * memberkey from a successful send reply, passed to gr_setPwd as the account key; it stays 0
     * until a reply supplies one.
     */
    private int id;
    
 // 定义计时器
 	private CountDownTimer timer = new CountDownTimer(60000, 1000) {
 		@Override
 		public void onTick(long millisUntilFinished) {
 			// Integer division floors the remaining time, so with 59500 ms left the label reads
 			// 59; ticks arrive about once a second for the whole minute.
 			tvFind_pwdSend.setText(Long.toString(millisUntilFinished / 1000)
 					+ "秒后可重新发送");
 			
 		}
 		
 		@Override
 		public void onFinish() {
 			// Once the minute is over, the countdown label is hidden and the send button shown
 			// again, so a new code can only be requested after the wait.
 			tvFind_pwdSend.setVisibility(View.GONE);
 			tvFind_pwdCode.setVisibility(View.VISIBLE);
 		}
 	};
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.car_find_pwd);
        
        
        // The dialog is driven through mHandler so that the worker threads can show and close it.
        progressDlgEx = new ProgressDialogEx(this, mHandler);

        etFind_pwdTel = (EditText)findViewById(R.id.etFind_pwdTel);
        etFind_pwdCode = (EditText)findViewById(R.id.etFind_pwdCode);
        etFind_pwdNew1= (EditText)findViewById(R.id.etFind_pwdNew1);
        etFind_pwdNew2= (EditText)findViewById(R.id.etFind_pwdNew2);
		tvFind_pwdCode = (TextView)findViewById(R.id.tvFind_pwdCode);
		tvFind_pwdSend = (TextView)findViewById(R.id.tvFind_pwdSend);
        ImageView iv_findPwd_back = (ImageView)findViewById(R.id.ivFind_pwdBack);
        iv_findPwd_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        tvFind_pwdCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 etTel= etFind_pwdTel.getText().toString();
				// Exactly eleven digits and nothing else, so a ten-digit number, or one with
				// spaces or a leading plus sign, is rejected.
				String  telRegex = "\\d{11}";
				if (etTel.equals("")) {
					DialogUtils.showPopMsgInHandleThread(FindPwd.this, mHandler, "请输入手机号！");
				} else if (!Pattern.compile(telRegex).matcher(etTel).matches()) {
					DialogUtils.showPopMsgInHandleThread(FindPwd.this, mHandler, "输入的手机号格式不正确！");
				} else {
	        		new Thread(new Runnable() {
                   	 // Copies the number when the runnable is built, so later reassignments of
                   	 // etTel don't change what is sent.
                   	 String Phone=etTel;
                   	 public void run() {
                   		 // nextInt(10000) yields 0 to 9999, so the code ranges from 1000 to 10999.
                   		 ValCode= String.valueOf( new SecureRandom().nextInt(10000)+1000 );
                   		    try {
							    	progressDlgEx.simpleModeShowHandleThread();
									final JSONObject jsobj= BaseDataService.sendMessageValCode(Phone,ValCode);
							    	// A missing Res throws JSONException and shows the parse
							    	// message; any Res other than 0 leaves the button and timer
							    	// unchanged and shows nothing.
							    	final int Res=jsobj.getInt("Res");
							    	if(Res==0){
							    		// Views and the timer must be touched on the main thread,
							    		// hence the post.
							    		mHandler.post(new Runnable() {
											
											@Override
											public void run() {
												
													try {
														// A missing memberkey is only logged; id keeps its
														// previous value and the success path still runs.
														id=jsobj.getInt("memberkey");
													} catch (JSONException e) {
														e.printStackTrace();
													}
													
													DialogUtils.showPopMsgInHandleThread(FindPwd.this,mHandler, "验证码发送成功！");
													tvFind_pwdCode.setVisibility(View.GONE);
													tvFind_pwdSend.setVisibility(View.VISIBLE);
													timer.start();
												}
										});
                   				 
							    	}
							} catch (NetConnectionException e) {
								DialogUtils.showPopMsgInHandleThread(FindPwd.this, mHandler, Text.NetConnectFault);
								e.printStackTrace();
							} catch (JSONException e) {
								DialogUtils.showPopMsgInHandleThread(FindPwd.this, mHandler, Text.ParseFault);
								e.printStackTrace();
							} finally {
								// Runs on every outcome, so the dialog is closed even after an
								// exception.
								progressDlgEx.closeHandleThread();
                       		 	}
                      }
            }).start();
					
				}
			
			}
		});
        
        TextView tvFind_pwdOK= (TextView)findViewById(R.id.tvFind_pwdOK);
        tvFind_pwdOK.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				 // Checks run in the order phone, code, new password, repeat; the first failure
				 // shows its message and stops the rest.
				 etTel= etFind_pwdTel.getText().toString();
				 String  telRegex = "\\d{11}";
				if (etTel.equals("")) {
					DialogUtils.showPopMsgInHandleThread(FindPwd.this, mHandler, "手机号不能为空！");
				} else if (!Pattern.compile(telRegex).matcher(etTel).matches()) {
					DialogUtils.showPopMsgInHandleThread(FindPwd.this, mHandler, "手机号格式不正确！");
				} else {
				  etCode=etFind_pwdCode.getText().toString();
					if(etCode.equals("")){
						DialogUtils.showPopMsgInHandleThread(FindPwd.this, mHandler, "请输入验证码！");
					}else if(!etCode.equals(ValCode)){
						DialogUtils.showPopMsgInHandleThread(FindPwd.this, mHandler, "验证码不正确！");
					}
					else{
						etNew1=etFind_pwdNew1.getText().toString();
						if(etNew1.equals("")){
							DialogUtils.showPopMsgInHandleThread(FindPwd.this, mHandler, "请输入新密码！");
						}
												
						else{
							etNew2=etFind_pwdNew2.getText().toString();
							if(etNew2.equals("")){
								DialogUtils.showPopMsgInHandleThread(FindPwd.this, mHandler, "请再输一次新密码！");
							}
							else if(!etNew1.equals(etNew2)){
								DialogUtils.showPopMsgInHandleThread(FindPwd.this, mHandler, "两次新密码输入不一致！");
							}else{
								new Thread(new Runnable() {
									public void run() {
										JSONObject jsobj;
										try {
											progressDlgEx.simpleModeShowHandleThread();
											// etNew1 and etCode are fields read here on the worker
											// thread after being validated on the UI thread.
											jsobj = BaseDataService.gr_setPwd(id, etNew1, etCode);
											
											 int code=jsobj.getInt("code");
												// Reply code 100 means success, while 101 and 102
												// show their messages; any other code shows nothing
												// and keeps the screen open.
												if(code==101){
													DialogUtils.showPopMsgInHandleThread(FindPwd.this,mHandler, "用户已经存在！");
												}
												else if(code==102){
													DialogUtils.showPopMsgInHandleThread(FindPwd.this,mHandler, "验证码错误！");								
												}
												else if(code==100){
													mHandler.post(new Runnable() {
														
														@Override
														public void run() {
															DialogUtils.showPopMsgInHandleThread(FindPwd.this,mHandler, "修改成功！");
							                    			// Finishing only on code 100 keeps the form open for
							                    			// another try on every other reply.
							                    			finish();				                    			
														}
												});
											}
										} catch (NetConnectionException e) {
											DialogUtils.showPopMsgInHandleThread(FindPwd.this, mHandler, Text.NetConnectFault);
											e.printStackTrace();
										} catch (JSONException e) {
											DialogUtils.showPopMsgInHandleThread(FindPwd.this, mHandler, Text.ParseFault);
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
		});
		
		
		
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling stops onTick from writing to the views of a destroyed activity.
		timer.cancel();
		super.onDestroy();
	}

}
