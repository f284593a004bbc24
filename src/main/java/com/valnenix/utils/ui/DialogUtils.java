/*
 * Shows a short toast on the given handler's thread, so code on any thread can report a message.
 */
package com.valnenix.utils.ui;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class DialogUtils {
	/** 通过 handler 弹出提示，可在任意线程调用 **/
	public static void showPopMsgInHandleThread(Context context, Handler handler, final String msg) {
		// The posted task keeps only the application context, not the caller's context.
		final Context ctx = context.getApplicationContext();
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
