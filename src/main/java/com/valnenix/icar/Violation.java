/*
 * Lists traffic violations for all of the member's cars. show runs on a worker thread: it fetches
 * the car list for Data's memberKey, then queries each car by plate, engine and chassis number in
 * the current city name. Each record becomes one row, posted to the UI thread. Rows are appended
 * car by car, in list order. Network and parse failures show a message, and the progress dialog
 * always closes.
 */
package com.valnenix.icar;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//违章查询
public class Violation extends Activity {
	private LayoutInflater factory;
	private LinearLayout layoutViolation;
	private ProgressDialogEx progressDlgEx;
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_violation);
		factory = LayoutInflater.from(this);
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		layoutViolation = (LinearLayout) findViewById(R.id.layoutViolation);
		ImageView ivViolation_back = (ImageView) findViewById(R.id.ivViolation_back);
		ivViolation_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		show();
	}

	private void show() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The dialog is shown inside the try, so the finally block closes it on every
					// exit path.
					progressDlgEx.simpleModeShowHandleThread();
					JSONObject jsobj = BaseDataService.gr_mycarlist(Data.getInstance().memberKey);
					// A code other than 100 ends the work with no message, though the finally
					// block still closes the dialog.
					if (jsobj.getInt("code") != 100) {
						return;
					}
					List listCar = JsonUtils.parseJsonArray(jsobj.getJSONArray("results"));
					// With no cars there is nothing to query, so the user is asked to add one
					// first.
					if (listCar.size() == 0) {
						DialogUtils.showPopMsgInHandleThread(Violation.this, mHandler, "请先添加车辆信息！");
						return;
					}
					String key = "YOUR_API_KEY";
					for (int i = 0; i < listCar.size(); i++) {
						Map car = (Map) listCar.get(i);
						JSONObject result = BaseDataService.EasyQuery(car.get("platenumber").toString(),
								car.get("enginenumber").toString(), car.get("chassisnumber").toString(),
								Data.getInstance().cityname, key);
						// error_code 0 means success; any other code skips that car and the loop
						// moves on to the next one.
						if (result.getInt("error_code") == 0) {
							final List list = JsonUtils.parseJsonArray(result.getJSONArray("result"));
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									// Each posted batch appends to the rows already shown, so
									// results from several cars stack in one list. A handled value
									// of "1" shows as processed and any other value as
									// unprocessed.
									for (int j = 0; j < list.size(); j++) {
										Map map = (Map) list.get(j);
										LinearLayout view = (LinearLayout) factory.inflate(R.layout.car_violation_view, null);
										layoutViolation.addView(view, new LinearLayout.LayoutParams(
												LinearLayout.LayoutParams.FILL_PARENT,
												LinearLayout.LayoutParams.FILL_PARENT));
										((TextView) view.findViewById(R.id.tvViolation_dv_time)).setText(map.get("date").toString());
										((TextView) view.findViewById(R.id.tvViolation_dv_address)).setText(map.get("area").toString());
										((TextView) view.findViewById(R.id.tvViolation_dv_act)).setText(map.get("act").toString());
										((TextView) view.findViewById(R.id.tvViolation_dv_money)).setText(map.get("money").toString() + "元");
										((TextView) view.findViewById(R.id.tvViolation_dv_fen)).setText(map.get("fen").toString() + "分");
										((TextView) view.findViewById(R.id.tvViolation_dv_result)).setText(
												"1".equals(map.get("handled").toString()) ? "已处理" : "未处理");
									}
								}
							});
						}
					}
				} catch (NetConnectionException e) {
					DialogUtils.showPopMsgInHandleThread(Violation.this, mHandler, Text.NetConnectFault);
					e.printStackTrace();
				} catch (JSONException e) {
					DialogUtils.showPopMsgInHandleThread(Violation.this, mHandler, Text.ParseFault);
					e.printStackTrace();
				} finally {
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
	}
}
