/*
 * Shows the member's points and lets them claim a gift or an exchange gift, each through a server
 * call keyed by Data.getInstance().memberKey. Every network call runs on a new worker thread and
 * wraps itself in the progress dialog. UI changes are posted back through mHandler. show() loads
 * the score and the canGetGift flag and switches which of the two get views is visible. The claim
 * handler flips those views itself, while the exchange handler re-runs show() once its result
 * dialog is confirmed. Network and JSON failures are only printed, so the screen keeps its
 * previous state.
 */
package com.valnenix.icar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Ihongbao extends Activity {

	private TextView tvIhongbao_integral;
	/**
	 * The two get views are shown one at a time: every path that touches them sets one VISIBLE and
	 * the other GONE, with get1 offered only when the server's canGetGift is 1.
	 */
	private TextView tvIhongbao_get1;
	private TextView tvIhongbao_get2;
	private TextView tvIhongbao_exchange;
	private ProgressDialogEx progressDlgEx;
	/**
	 * The Handler is created while the activity is constructed on the main thread, so runnables
	 * that worker threads post to it run where views and dialogs may be touched.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_ihongbao);
		// The progress dialog gets the same handler, which lets the worker threads below open and
		// close it.
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		tvIhongbao_integral = (TextView) findViewById(R.id.tvIhongbao_integral);
		ImageView ivIhongbao_back = (ImageView) findViewById(R.id.ivIhongbao_back);
		ivIhongbao_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});

		tvIhongbao_get1 = (TextView) findViewById(R.id.tvIhongbao_get1);
		tvIhongbao_get2 = (TextView) findViewById(R.id.tvIhongbao_get2);
		// The gift is claimed off the main thread. Code 100 and code 101 both hide get1 and show
		// get2, so after either answer the claim is no longer offered. Any other code changes
		// nothing on screen.
		tvIhongbao_get1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// 网络操作，显示进度条
							progressDlgEx.simpleModeShowHandleThread();
							final JSONObject jsobj = BaseDataService
									.getgift(Data.getInstance().memberKey);
							// getInt throws JSONException when "code" is missing, which skips both
							// branches and lands in the catch below.
							int code = jsobj.getInt("code");
							if (code == 100) {

								mHandler.post(new Runnable() {
									@Override
									public void run() {
										// The reply is parsed inside the posted runnable, on the
										// main thread; it must carry a message, since toString()
										// is called on it directly.
										Map map = JsonUtils.parseJson(jsobj);
										String message = map.get("message")
												.toString();
										new AlertDialog.Builder(Ihongbao.this)
												.setTitle("领取成功")
												.setMessage(message)
												.setPositiveButton("确定", null)
												.show();
										tvIhongbao_get1
												.setVisibility(View.GONE);
										tvIhongbao_get2
												.setVisibility(View.VISIBLE);
									}
								});
							}
							if (code == 101) {
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										Map map = JsonUtils.parseJson(jsobj);
										String message = map.get("message")
												.toString();
										new AlertDialog.Builder(Ihongbao.this)
												.setTitle("领取失败")
												.setMessage(message)
												.setPositiveButton("确定", null)
												.show();
										tvIhongbao_get1
												.setVisibility(View.GONE);
										tvIhongbao_get2
												.setVisibility(View.VISIBLE);

									}
								});

							}
						} catch (NetConnectionException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// This runs on every path, including both exceptions, so the progress
							// dialog opened above is closed even when the request fails.
							progressDlgEx.closeHandleThread();
						}
					}
				}).start();
			}
		});

		tvIhongbao_exchange = (TextView) findViewById(R.id.tvIhongbao_exchange);
		// This follows the same flow as the claim handler but calls getxcgift and leaves the get
		// views alone. Pressing the dialog's confirm button calls show() instead, which re-fetches
		// the score and canGetGift after the exchange.
		tvIhongbao_exchange.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// 网络操作，显示进度条
							progressDlgEx.simpleModeShowHandleThread();
							final JSONObject jsobj = BaseDataService
									.getxcgift(Data.getInstance().memberKey);
							int code = jsobj.getInt("code");
							if (code == 100) {
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										Map map = JsonUtils.parseJson(jsobj);
										String message = map.get("message")
												.toString();
										new AlertDialog.Builder(Ihongbao.this)
												.setTitle("领取成功")
												.setMessage(message)
												.setPositiveButton("确定",
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																show();
															}

														}).show();
									}
								});

							}
							if (code == 101) {
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										Map map = JsonUtils.parseJson(jsobj);
										String message = map.get("message")
												.toString();
										new AlertDialog.Builder(Ihongbao.this)
												.setTitle("领取失败")
												.setMessage(message)
												.setPositiveButton("确定",
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																show();
															}

														}).show();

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
		});
		// The first load of score and claim state starts only after every listener has been
		// attached.
		show();
	}

	/**
	 * Only code 100 updates the screen. canGetGift must parse as an int: 0 shows get2, 1 shows
	 * get1, and any other value keeps the current visibility. For example, score 120 with
	 * canGetGift 1 puts the points prefix plus "120" in the label and offers get1.
	 */
	private void show() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// 网络操作，显示进度条
					progressDlgEx.simpleModeShowHandleThread();
					final JSONObject jsobj = BaseDataService
							.getmembergiftinfo(Data.getInstance().memberKey);
					int code = jsobj.getInt("code");
					if (code == 100) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Map map = JsonUtils.parseJson(jsobj);
								String score = map.get("score").toString();
								tvIhongbao_integral.setText("用户积分：" + score);
								int canGetGift = Integer.parseInt(map.get(
										"canGetGift").toString());
								if (canGetGift == 0) {
									tvIhongbao_get1.setVisibility(View.GONE);
									tvIhongbao_get2.setVisibility(View.VISIBLE);
								} else if (canGetGift == 1) {
									tvIhongbao_get1.setVisibility(View.VISIBLE);
									tvIhongbao_get2.setVisibility(View.GONE);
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.ihongbao, menu);
		return true;
	}

}
