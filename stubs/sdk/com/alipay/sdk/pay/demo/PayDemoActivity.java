// Stand-in for the Alipay pay screen (billing): answers unpaid (RESULT_CANCELED) unless a test called
// setPaid(true); then it completes the order with pay_complete and returns RESULT_OK.
package com.alipay.sdk.pay.demo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.valnenix.data.BaseDataService;
import com.valnenix.exception.NetConnectionException;

import org.json.JSONException;

public class PayDemoActivity extends Activity {
	private static boolean paid;
	private Handler mHandler = new Handler();

	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!paid) {
			finish();
			return;
		}
		final String orderNum = getIntent().getStringExtra("orderNum");
		final int payType = getIntent().getIntExtra("payType", 4);
		new Thread(new Runnable() {
			@Override
			public void run() {
				int code = 0;
				try {
					code = BaseDataService.pay_complete(payType, orderNum).getInt("code");
				} catch (NetConnectionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				final boolean done = code == 100;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (done) {
							setResult(RESULT_OK);
						}
						finish();
					}
				});
			}
		}).start();
	}
}
