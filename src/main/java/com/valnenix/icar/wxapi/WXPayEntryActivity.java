/*
 * Handles WeChat SDK callbacks for a payment. The launching or reused intent goes through
 * api.handleIntent, which calls onResp. On a successful pay response, a background thread reports
 * completion using the static WXPayActivity.billno while a progress dialog shows. Then, on the
 * main thread, it either shows a gift dialog or finishes at once and calls
 * WXPayActivity.mWXPayActivity.onActivityResult(). Both statics must be set before this activity
 * receives a response.
 */
package com.valnenix.icar.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.valnenix.data.BaseDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.icar.R;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    private IWXAPI api;
    private ProgressDialogEx progressDlgEx;
    /**
     * Created on the main thread when the activity is constructed, so runnables posted to it run
     * on the UI thread.
     */
    private Handler mHandler = new Handler();
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pay_result); 
        progressDlgEx=new ProgressDialogEx(this,mHandler);
        // The api must exist before handleIntent here and in onNewIntent.
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");

        // Parses the launching intent and calls back onReq or onResp on this activity.
        api.handleIntent(getIntent(), this);
        
        Log.e(TAG, "onCreate");
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so a later getIntent sees the newest one, then dispatches it
		// again on the reused instance.
		setIntent(intent);
        api.handleIntent(intent, this);
        Log.e(TAG, "onNewIntent");
	}

	@Override
	public void onReq(BaseReq req) {		
		Log.e(TAG, "onReq");
	}
	@Override
	public void onResp(BaseResp resp) {
		Log.e(TAG, "onPayFinish, errCode = " + resp.errCode);
		Log.e(TAG, "onPayFinish, errStr = " + resp.errStr);
		
		// 5 is the WeChat pay response type
		if (resp.getType() == 5) {			
			// Only errCode 0 reports the payment; any other code closes the activity without a
			// message.
			if (resp.errCode == 0){
				
                // report the completed payment and show a gift notice if one was granted
                new Thread(new Runnable() {

                    public void run() {
                        JSONObject jsobj=null;
                        try {
                            // The dialog opens before the network call and closes in finally, so
                            // it goes away on success, failure or exception.
                            progressDlgEx.simpleModeShowHandleThread();

                            jsobj = BaseDataService.pay_complete(2, WXPayActivity.billno);

                            // Only code 100 continues; any other value leaves the activity open
                            // after the dialog closes.
                            if(jsobj.getInt("code")==100){

                                if ( jsobj.getInt("isGetGift")==1){
                                    final String giftText=jsobj.getString("giftText");

                                    // The AlertDialog is built on the main thread via mHandler,
                                    // because this runnable runs on the background thread.
                                    mHandler.post(new Runnable() {   //mHandler是所在activity定义的一个Handler变量
                                        public void run() {
                                            new AlertDialog.Builder(WXPayEntryActivity.this)
                                                    .setTitle("领取到了洗车券")
                                                    .setMessage(giftText)
                                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                        // The payment activity is notified only after the
                                                        // user confirms the gift dialog.
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            WXPayEntryActivity.this.finish();
                                                            WXPayActivity.mWXPayActivity.onActivityResult();
                                                        }
                                                    }).show();
                                        }
                                    });
                                }else {
                                    WXPayEntryActivity.this.finish();
                                    WXPayActivity.mWXPayActivity.onActivityResult();
                                }
                            }
                        } catch (NetConnectionException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }finally {
                            progressDlgEx.closeHandleThread();
                        }
                    }
                }).start();

                // Shows before the background report finishes, so it appears whatever the report's
                // outcome.
                Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
			}
			else {
				finish();
			}
		}		
	}
}
