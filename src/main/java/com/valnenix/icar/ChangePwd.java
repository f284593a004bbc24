/*
 * Activity for changing the logged-in member's password. On save, a background thread runs checks
 * in order: the old password is not empty, it equals the "pwd" Intent extra, the new password is
 * not empty, and the confirmation equals the new one. The first failing check shows a popup and
 * stops. Only when all pass does it call BaseDataService.gr_changePwd with the member key from
 * Data. A code of 100 shows a success popup and closes the screen.
 */
package com.valnenix.icar;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnenix.config.Text;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwd extends Activity {

	private Handler mHandler = new Handler();
	
	private int memberKey;
	private String newpwd;	
	private String oldpwd ;
	private String pwd_second;
	private String pwd;
	private EditText etChangePwd_old;
	private EditText etChangePwd_new;
	private EditText etChangePwd_second;
	private ProgressDialogEx progressDlgEx;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_change_pwd);
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		// Read once here; the request later sends this value even if Data changes afterwards.
		memberKey = Data.getInstance().memberKey;  
		
		
        // The starting Intent carries "pwd". If it is missing (the profile had not loaded), the
        // comparison below refuses any old password.
        pwd = getIntent().getStringExtra("pwd");
		
		etChangePwd_old = (EditText) findViewById(R.id.etChangePwd_old);
		etChangePwd_new = (EditText) findViewById(R.id.etChangePwd_new);
		etChangePwd_second = (EditText) findViewById(R.id.etChangePwd_second);
		
		// 点击返回按钮关闭当前界面
		ImageView ivChangePwd_back = (ImageView) findViewById(R.id.ivChangePwd_back);
		ivChangePwd_back.setOnClickListener( new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 点击完成执行一些操作
		TextView tvChangePwd_save  = (TextView) findViewById(R.id.tvChangePwd_save);
		tvChangePwd_save.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Each tap starts a new thread, so the network call stays off the UI thread. Every
				// popup is routed through mHandler.
				new Thread(new Runnable()
				{
					public void run()
					{						
						oldpwd  = etChangePwd_old.getText().toString();
						if(oldpwd.equals("")){
							DialogUtils.showPopMsgInHandleThread(ChangePwd.this, mHandler, "请输入旧密码！");
						}else if(!oldpwd.equals(pwd)){
							DialogUtils.showPopMsgInHandleThread(ChangePwd.this, mHandler, "旧密码不正确！");
						}else{
							newpwd = etChangePwd_new.getText().toString();
							if(newpwd.equals("")){
								DialogUtils.showPopMsgInHandleThread(ChangePwd.this, mHandler, "请输入新密码！");
							}else{
								pwd_second = etChangePwd_second.getText().toString();
								// An empty confirmation cannot pass this test, because newpwd has
								// already been checked to be non-empty.
								if(!pwd_second.equals(newpwd)){
									DialogUtils.showPopMsgInHandleThread(ChangePwd.this, mHandler, "密码输入不一致！");
								}else{
									try{
										// The progress dialog opens only after every local check
										// passes. The finally block closes it whether the request
										// succeeds, returns another code or throws.
										progressDlgEx.simpleModeShowHandleThread();
										JSONObject jsobj = BaseDataService.gr_changePwd(memberKey,oldpwd,newpwd); 
										if(jsobj.getInt("code")== 100)
										{
											// The success popup and finish run on mHandler's
											// thread, the one that created the activity.
											mHandler.post(new Runnable(){

												@Override
												public void run() {
													DialogUtils.showPopMsgInHandleThread(ChangePwd.this, mHandler, "修改成功！");
													finish();
												}
												
											});
										}else{
											// Any code other than 100 asks the user to retry.
											DialogUtils.showPopMsgInHandleThread(ChangePwd.this, mHandler, "请稍后重试！");
										}
									} catch (NetConnectionException e) {
										DialogUtils.showPopMsgInHandleThread(ChangePwd.this, mHandler, Text.NetConnectFault);
										e.printStackTrace();
									} catch (JSONException e) {
										DialogUtils.showPopMsgInHandleThread(ChangePwd.this, mHandler, Text.ParseFault);
										e.printStackTrace();
									}finally{
										progressDlgEx.closeHandleThread();
									}
								}
							}
							
						}
					}
				}).start();
			}
		});
			
	}

	/**
	 * Inflates the change_pwd menu; returning true lets it be displayed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.change_pwd, menu);
		return true;
	}

}
