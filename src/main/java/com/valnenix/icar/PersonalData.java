/*
 * Shows and edits the signed-in member's profile: nickname, age and sex. On creation show()
 * fetches the stored profile on a worker thread and posts the result to the UI thread through
 * mHandler, which fills the fields and the sex toggle and keeps the password for the
 * change-password screen. The sex field is shared by the two toggle rows, by the loaded profile
 * and by the save handler, which sends it with the nickname and age. On success the shared
 * loginName in Data is updated and the screen closes with result code 2.
 */
package com.valnenix.icar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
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

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//个人资料
public class PersonalData extends Activity {

	/**
	 * Read by the save thread and filled by show(), so both threads work on the same two views.
	 */
	private EditText etPD_nick, etPD_age;
	/**
	 * Set only when saving, on the save worker thread; copied into Data once the save succeeds.
	 */
	private String loginName;
	private String age;
	/**
	 * Key of the signed-in member, sent with both the profile fetch and the save request.
	 */
	private int memberKey;
	/**
	 * Taken from the fetched profile, so it stays null until show() has succeeded; ChangePwd
	 * receives null if it is opened earlier.
	 */
	private	String pwd;
	
	private ImageView registered_manImg;// 男
	private ImageView registered_womanImg;// 女
	/**
	 * Sex code sent on save: "1" for the man row and "0" for the woman row; it stays "1" until the
	 * user picks a row or the profile loads.
	 */
	String sex ="1";
	
	/**
	 * One dialog shared by the fetch thread and the save thread; it is shown and closed through
	 * mHandler.
	 */
	private ProgressDialogEx progressDlgEx;
	/**
	 * Created during field initialisation on the main thread, so every runnable posted to it runs
	 * on the UI thread.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_personal_data);
		
		progressDlgEx = new ProgressDialogEx(this,  mHandler);
		
		// Read once here; a later change to Data.memberKey does not reach this screen.
		memberKey = Data.getInstance().memberKey;
		
		etPD_nick = (EditText) findViewById(R.id.etPD_nick);
		etPD_age = (EditText) findViewById(R.id.etPD_age);

		ImageView ivPD_back = (ImageView) findViewById(R.id.ivPD_back);
		ivPD_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PersonalData.this.finish();
			}
		});
		//修改密码
		TextView tvPD_changePwd = (TextView) findViewById(R.id.tvPD_changePwd);
		tvPD_changePwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(PersonalData.this, ChangePwd.class);
				// Passes the password kept from the profile fetch.
				intent.putExtra("pwd", pwd);
				startActivity(intent);
			}
		});
		 registered_manImg =  (ImageView) findViewById(R.id.registered_manImg);// 男
		 registered_womanImg =  (ImageView) findViewById(R.id.registered_womanImg);// 女

		 LinearLayout registered_woman = (LinearLayout) findViewById(R.id.registered_woman);
		 LinearLayout registered_man = (LinearLayout) findViewById(R.id.registered_man);
		 registered_man.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The chosen row gets fz_010 and the other row fz_011; show() uses the same
					// pairing when it loads the profile.
					registered_manImg.setImageResource(R.drawable.fz_010);
					registered_womanImg.setImageResource(R.drawable.fz_011);
					sex ="1";
				}
			});
		 registered_woman.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					registered_manImg.setImageResource(R.drawable.fz_011);
					registered_womanImg.setImageResource(R.drawable.fz_010);
					sex ="0";
				}
			});
		//保存
		TextView tvPD_save = (TextView) findViewById(R.id.tvPD_save);
		tvPD_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The request cannot run on the UI thread, so validation and the network call run
				// on a new thread for each tap.
				new Thread(new Runnable() {
					@Override
					public void run() {
						loginName = etPD_nick.getText().toString();
						// An empty nickname or age returns before the try block, so the progress
						// dialog is never opened and the finally block that closes it is not
						// needed.
						if (loginName.equals("")) {
							DialogUtils.showPopMsgInHandleThread(
									PersonalData.this, mHandler, "请输入昵称！");
							return;
						}
						
						age = etPD_age.getText().toString();
						if (age.equals("")) {
							DialogUtils.showPopMsgInHandleThread(
									PersonalData.this, mHandler, "请输入年龄！");
							return;
						}
						
						try {
							progressDlgEx.simpleModeShowHandleThread();

							// Sends memberKey, the sex code, the age text and the nickname, in
							// that order.
							JSONObject jsobj = BaseDataService.inputinformation(memberKey,sex,age,loginName);

							int codeType = jsobj.getInt("code");

							// 100 means success, 101 and 102 each get their own message, and any
							// other code gets the retry message; each of these returns still runs
							// the finally block.
							if (codeType == 101) {
								DialogUtils.showPopMsgInHandleThread(
										PersonalData.this, mHandler, "用户已经存在！");									
								return;
							} 
							else if(codeType == 102){
								DialogUtils.showPopMsgInHandleThread(
										PersonalData.this, mHandler, "验证码错误！");
								return;
							}
							else if(codeType != 100){
								DialogUtils.showPopMsgInHandleThread(
										PersonalData.this, mHandler, "请稍后重试！");
								return;
							}

							// Posted so that the Data update, setResult and finish run on the UI
							// thread.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									DialogUtils.showPopMsgInHandleThread(
											PersonalData.this, mHandler, "修改成功！");
									Data.getInstance().loginName= loginName;
									// Result code 2 tells the calling screen that the profile
									// changed.
									setResult(2);
									finish();
								}
							});							

						} catch (NetConnectionException e) {
							DialogUtils.showPopMsgInHandleThread(PersonalData.this, mHandler, Text.NetConnectFault);
							e.printStackTrace();
						} catch (JSONException e) {
							DialogUtils.showPopMsgInHandleThread(PersonalData.this, mHandler, Text.ParseFault);
							e.printStackTrace();

						} 
						finally{
							progressDlgEx.closeHandleThread();
						}
					}
				}).start();
			}
		});		
		// Starts the fetch at once; a save made before it finishes sends the default sex "1" with
		// whatever has been typed.
		show();
	}
	
	private void show(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					progressDlgEx.simpleModeShowHandleThread();
					
					// Only code 100 is acted on; any other code leaves the form empty and shows no
					// message.
					JSONObject jsobj = BaseDataService.information(memberKey);
					int codeType = jsobj.getInt("code");

					if (codeType == 100) {
						final JSONObject result = jsobj.getJSONObject("result");
						
						mHandler.post(new Runnable() {
							@Override
							public void run() {								
								// Reads the keys loginName, age, Sex with a capital S, and pwd
								// from the parsed result.
								Map<String, Object> map= JsonUtils.parseJson(result);
								
								// These locals shadow the loginName and age fields, so the fields
								// stay unset until the user saves.
								String loginName = map.get("loginName").toString();
								String age =  map.get("age").toString();
								String Sex =  map.get("Sex").toString();
								pwd = map.get("pwd").toString();
								// Only "0" selects woman; any other value, for example "2", shows
								// man and stores "1".
								if(Sex.equals("0")){
									registered_manImg.setImageResource(R.drawable.fz_011);
									registered_womanImg.setImageResource(R.drawable.fz_010);
									sex = "0";
								}
								else{
									registered_manImg.setImageResource(R.drawable.fz_010);
									registered_womanImg.setImageResource(R.drawable.fz_011);
									sex = "1";
								}
								etPD_nick.setText(loginName);
								etPD_age.setText(age);
	
							}
						});	
					}					

				} catch (NetConnectionException e) {
					DialogUtils.showPopMsgInHandleThread(PersonalData.this, mHandler, Text.NetConnectFault);
					e.printStackTrace();
				} catch (JSONException e) {
					DialogUtils.showPopMsgInHandleThread(PersonalData.this, mHandler, Text.ParseFault);
					e.printStackTrace();

				} 
				finally{
					progressDlgEx.closeHandleThread();
				}
				
			}
		}).start();
	}
	/**
	 * Fills the options menu from R.menu.personal_data.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.personal_data, menu);
		return true;
	}

}
