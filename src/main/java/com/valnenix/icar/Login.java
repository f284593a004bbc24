/*
 * Logs a user in from a phone number and password, then loads that member's car list into the
 * shared Data singleton. Input is checked on the main thread, the login call runs on a worker
 * thread, and its parsed result is applied back on the main thread through mHandler. A successful
 * login saves the credentials, fills Data, sets result code 2 and finishes the screen. A second
 * worker thread then fetches the cars, rebuilds Data.ListCar on the main thread and calls
 * HomeFrame's onResume. That work can finish after this activity is gone.
 */
package com.valnenix.icar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnenix.config.Text;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.tp.HomeFrame;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.SharedPreferencesUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity
{

	/**
	 * Created while the activity is constructed on the main thread, so every post through it runs
	 * on the UI thread; the worker threads below send all Data writes and dialogs through it.
	 */
	private Handler mHandler=new Handler();
	private ProgressDialogEx progressDlgEx;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_login);
		
		progressDlgEx = new ProgressDialogEx(this,mHandler);
		
		
		ImageView ivloginBack=(ImageView) findViewById(R.id.ivloginBack);
		ivloginBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				
				Login.this.finish();
			}
			
		});
		TextView tvLogin_registered=(TextView) findViewById(R.id.tvLogin_registered);
		tvLogin_registered.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				Intent intent=new Intent();
				intent.setClass(Login.this, Registered.class);
				startActivity(intent);
			}
			
		});
		
		TextView tvLogin_forget=(TextView) findViewById(R.id.tvLogin_forget);
		tvLogin_forget.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				Intent intent=new Intent();
				intent.setClass(Login.this, FindPwd.class);
				startActivity(intent);
			}
			
		});
		
		TextView login_submit=(TextView) findViewById(R.id.login_submit);
		login_submit.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				// The phone field is checked before the password, so only one message shows at a
				// time. The network thread starts only when both are non-empty. The check is
				// equals(""), so a value of only spaces passes.
				TextView login_tel=(TextView) findViewById(R.id.login_tel);
				TextView login_pwd=(TextView) findViewById(R.id.login_pwd);
				final String loginTel=login_tel.getText().toString();
				if(loginTel.equals(""))
				{
					DialogUtils.showPopMsgInHandleThread(Login.this,mHandler,"手机号不能为空！");
				}else
				{
					final String pwd=login_pwd.getText().toString();
					if(pwd.equals(""))
					{
						DialogUtils.showPopMsgInHandleThread(Login.this,mHandler,"请输入密码！");
					}else
					{
						new Thread(new Runnable(){

							@Override
							public void run()
							{
								try
								{
									// The progress dialog is opened from the worker thread; the
									// finally block closes it on every path, including both
									// exceptions. The close can happen before the posted success
									// runnable has run.
									progressDlgEx.simpleModeShowHandleThread();
									final JSONObject jsobj= BaseDataService.login(loginTel, pwd);
									int code=jsobj.getInt("code");
									// Only code 100 counts as success; any other code shows the
									// wrong-credentials message and leaves Data untouched.
									if(code==100)
									{
										SharedPreferencesUtils.put(Login.this, "userTel", loginTel);
										SharedPreferencesUtils.put(Login.this, "userPass", pwd);
										
										// Parsing and writing Data happen on the main thread, so
										// UI code reading Data never sees a half-filled login.
										mHandler.post(new Runnable(){

											@Override
											public void run()
											{
												try
												{
													JSONObject result=jsobj.getJSONObject("result");
													Map map = JsonUtils.parseJson(result);
													// A missing key makes map.get return null, and
													// toString then throws a NullPointerException; only
													// JSONException is caught here.
													Data.getInstance().memberKey = new Integer(map.get("memberkey").toString());
													Data.getInstance().memberimg = map.get("memberimg").toString();
													Data.getInstance().tel = map.get("tel").toString();
													Data.getInstance().loginName = map.get("loginName").toString();
													Data.getInstance().isLogin = true;
													// Result code 2 is what a caller started with
													// startActivityForResult receives once this activity
													// finishes.
													setResult(2);
													Data.getInstance().isIndexRefresh=false;
													
													
													// The car list needs a network call, so it runs on a
													// new thread. The activity finishes without waiting
													// for it, and its result is applied later through
													// mHandler.
													new Thread(new Runnable(){

														@Override
														public void run()
														{
															try
															{
																JSONObject jsobj = BaseDataService.gr_mycarlist(Data.getInstance().memberKey);
																int code = jsobj.getInt("code");
																if (code == 100)
																{
																	JSONArray results = jsobj.getJSONArray("results");
																	final List mList = JsonUtils.parseJsonArray(results);
																	mHandler.post(new Runnable()
																	{
																		@Override
																		public void run()
																		{
																			// The list is cleared and rebuilt, so cars from an
																			// earlier login or fetch never stay mixed in.
																			Data.getInstance().ListCar.clear();

																			for (int i = 0; i < mList.size(); i++)
																			{
																				Map map = (Map) mList.get(i);
																				String platenumber = map.get("platenumber").toString(); //车牌号；
																				String brandimg = map.get("brandimg").toString(); //车型图片；
																				String mycarkey = map.get("mycarkey").toString(); //mycarkey	当前车型key
																				String carname = map.get("carname").toString(); //当前车型名字；
																				String	modelname=map.get("modelname").toString();
																				String	termnum=map.get("termnum").toString();
																				String displacement=map.get("displacement").toString();
																				// For example, modelname "A", termnum "B" and
																				// displacement "1.6" give carModel "A-B" and
																				// carModels "A-B-1.6".
																				String carModel = modelname + "-" + termnum; //车型
																				String carModels = modelname + "-" + termnum+"-"+displacement; //车型
																				
																				
																				Map mapCar = new HashMap();
																				mapCar.put("brandimg", brandimg);
																				mapCar.put("mycarkey", mycarkey);
																				mapCar.put("carname", carname);
																				mapCar.put("carModels", carModels);
																				mapCar.put("carModel", carModel);
																				mapCar.put("platenumber", platenumber);

																				Data.getInstance().ListCar.add(mapCar);
																			}
																			// The selection goes back to index 0 only when at
																			// least one car exists; an empty list leaves
																			// selmycarkey as it was.
																			if (Data.getInstance().ListCar.size() > 0)
																			{
																				Data.getInstance().selmycarkey=0; //默认选第一个

																			}
																			
																			Data.getInstance().isIndexRefresh=false;
																			// Runs only after ListCar and isIndexRefresh are
																			// set, so HomeFrame's resume logic works with the
																			// new member's data.
																			HomeFrame.mHomeFrame.onResume();
																			
																		}
																	});
																}
															} catch (NetConnectionException e)
															{
																e.printStackTrace();
															} catch (JSONException e)
															{
																e.printStackTrace();
															}
														}}).start();
													DialogUtils.showPopMsgInHandleThread(Login.this,mHandler,"登陆成功！");									
													
													Login.this.finish();
												
												} catch (JSONException e)
												{
													e.printStackTrace();
												}
											}});
									}else
									{
										DialogUtils.showPopMsgInHandleThread(Login.this,mHandler,"用户名或密码不正确！");
									}
								} catch (NetConnectionException e)
								{
									// A network failure shows Text.NetConnectFault and a malformed
									// response shows Text.ParseFault; in both cases the user stays
									// on this screen.
									DialogUtils.showPopMsgInHandleThread(Login.this,mHandler,Text.NetConnectFault);
									e.printStackTrace();
								}
								catch (JSONException e)
								{
									DialogUtils.showPopMsgInHandleThread(Login.this,mHandler,Text.ParseFault);
									e.printStackTrace();
								}finally
								{
									progressDlgEx.closeHandleThread();
								}
							}}).start();
					}
				}
			}
			
		});
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}

}
