/*
 * Shows one spinner dialog for any number of overlapping requests: each show adds to count, each
 * close takes one away, and the dialog goes only when count reaches zero. Both steps run on the
 * handler's thread, so count and dialog are never changed from two threads at once.
 */
package com.valnenix.utils.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

/**
 * 进度框，显示和关闭都通过 handler；多个请求重叠时最后一个关闭时才关闭
 */
public class ProgressDialogEx {
	private Context context;
	private Handler handler;
	private ProgressDialog dialog;
	private int count = 0;

	public ProgressDialogEx(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void simpleModeShowHandleThread() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Counted even while a dialog is up, so two shows need two closes: after show,
				// show, close the count is 1 and the dialog stays.
				count++;
				if (dialog != null)
					return;
				dialog = new ProgressDialog(context);
				dialog.setIndeterminate(true);
				dialog.setMessage("请稍候...");
				dialog.show();
			}
		});
	}

	public void closeHandleThread() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// A close with no open show leaves count at zero instead of letting it go
				// negative.
				if (count > 0)
					count--;
				if (count > 0 || dialog == null)
					return;
				dialog.dismiss();
				dialog = null;
			}
		});
	}
}
