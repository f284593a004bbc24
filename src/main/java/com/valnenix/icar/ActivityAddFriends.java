/*
 * Two-level picker that reuses one container. brandkey chooses the mode: show fetches either all
 * brands or one brand's models on a worker thread, then rebuilds the rows on the UI thread through
 * mHandler. Tapping a brand switches the mode and fetches again. Tapping a model opens
 * Friends_Trem for a result, and an OK result is passed up and closes this screen. Back from the
 * model list returns to the brand list instead of closing.
 */
package com.valnenix.icar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Text;
import com.valnenix.data.BaseDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加车辆第一步：先选品牌，再选车型，然后交给 Friends_Trem 选年款。
 */
public class ActivityAddFriends extends Activity {

	private LayoutInflater factory;
	private LinearLayout Friends_ViewMain;
	private ProgressDialogEx progressDlgEx;
	/**
	 * Created during construction on the main thread, so runnables posted to it touch views on the
	 * UI thread.
	 */
	private Handler mHandler = new Handler();
	/** 已选品牌，-1 表示还在品牌列表 */
	private int brandkey = -1;
	private String brandName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friends);
		factory = LayoutInflater.from(this);
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		Friends_ViewMain = (LinearLayout) findViewById(R.id.Friends_ViewMain);
		ImageView Friends_Retreat = (ImageView) findViewById(R.id.Friends_Retreat);
		Friends_Retreat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 车型列表返回品牌列表，品牌列表直接关闭
				if (brandkey >= 0) {
					// Resetting the key before show makes the next fetch load brands again.
					brandkey = -1;
					show();
				} else {
					finish();
				}
			}
		});
		show();
	}

	/** brandkey 小于 0 时加载品牌，否则加载该品牌的车型 */
	private void show() {
		// Captures brandkey at call time, so this batch's labels and click handlers keep their
		// mode even if brandkey changes before the response arrives.
		final int key = brandkey;
		new Thread(new Runnable() {
			@Override
			public void run() {
				progressDlgEx.simpleModeShowHandleThread();
				try {
					JSONObject jsobj = key < 0 ? BaseDataService.add_brand() : BaseDataService.add_icarModel(key);
					// Only code 100 is rendered. Any other code leaves the existing rows as they
					// are and just closes the progress dialog.
					if (jsobj.getInt("code") == 100) {
						final List mList = JsonUtils.parseJsonArray(jsobj.getJSONArray("results"));
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// Clears the previous rows so that switching from brands to models
								// replaces the list instead of appending to it.
								Friends_ViewMain.removeAllViews();
								for (int i = 0; i < mList.size(); i++) {
									final Map map = (Map) mList.get(i);
									LinearLayout layout = (LinearLayout) factory.inflate(R.layout.modelname_list, null);
									Friends_ViewMain.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
									TextView modelName = (TextView) layout.findViewById(R.id.modelName);
									modelName.setText(map.get(key < 0 ? "carname" : "modelname").toString());
									layout.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											if (key < 0) {
												// The brand name is kept for the Name extra: a brand
												// "A" and a model "B" give "A B".
												brandkey = new Integer(map.get("brandkey").toString());
												brandName = map.get("carname").toString();
												show();
											} else {
												Intent intent = new Intent();
												intent.putExtra("Name", brandName + " " + map.get("modelname").toString());
												intent.putExtra("brandkey", key);
												intent.putExtra("modelkey", new Integer(map.get("modelkey").toString()).intValue());
												intent.setClass(ActivityAddFriends.this, Friends_Trem.class);
												// Request code 0; the outcome is handled in
												// onActivityResult.
												startActivityForResult(intent, 0);
											}
										}
									});
								}
							}
						});
					}
				} catch (NetConnectionException e) {
					DialogUtils.showPopMsgInHandleThread(ActivityAddFriends.this, mHandler, Text.NetConnectFault);
				} catch (JSONException e) {
					DialogUtils.showPopMsgInHandleThread(ActivityAddFriends.this, mHandler, Text.ParseFault);
				} finally {
					// Closes the dialog on success, on a non-100 code and on either exception.
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 车辆已保存：通知 Management 刷新
		if (resultCode == RESULT_OK) {
			// Passes the saved result on to whoever started this screen; any other result keeps
			// the user on the model list.
			setResult(RESULT_OK);
			finish();
		}
	}
}
