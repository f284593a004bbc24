/*
 * Sends a WeChat pay request and then waits. billno and a static reference to this instance are
 * stored so other code can reach it and call onActivityResult, which sets RESULT_OK and finishes.
 * If the user comes back without that call, the second onResume closes the screen with no result.
 */
package com.valnenix.icar.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayActivity extends Activity {
	public static String billno;
	public static WXPayActivity mWXPayActivity;
	private boolean wasResumed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWXPayActivity = this;
		billno = getIntent().getStringExtra("No");
		PayReq req = new PayReq();
		req.appId = "WX_APP_ID_PLACEHOLDER";
		WXAPIFactory.createWXAPI(this, req.appId).sendReq(req);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Back from WeChat without onActivityResult(): not paid, so close without RESULT_OK.
		if (wasResumed) {
			finish();
		}
		// The first resume follows onCreate and only sets the flag; every later resume means the
		// user has returned from WeChat.
		wasResumed = true;
	}

	public void onActivityResult() {
		// Runs on the UI thread, so it can be called from any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
