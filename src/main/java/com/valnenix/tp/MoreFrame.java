/*
 * Builds the "more" settings screen as a WindowsBase view from the frame_more layout, filling its
 * parent. The rating button opens the app's own store page, with a popup if no store app can open
 * it. The cache button asks for confirmation. The version label shows the installed version name.
 * showNoticeDialog offers an update to a given version, and its download button leads on to
 * showDownloadDialog, which shows a progress layout with a cancel button.
 */
package com.valnenix.tp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.icar.R;
import com.valnenix.utils.SystemUtil;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.WindowsBase;

public class MoreFrame extends WindowsBase{
	/**
	 * Created on the thread that builds the view; the store-missing popup is shown through it.
	 */
	private Handler mHandler = new Handler();
	public MoreFrame(Context context) {
		super(context);
		// Inflated with no parent, so the layout's root params are replaced by those given to
		// addView at the end of the constructor.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(
				this.getContext()).inflate(R.layout.frame_more, null);
		LinearLayout btnyjfk = (LinearLayout) layout.findViewById(R.id.btnyjfk);
		btnyjfk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		View btnpingfen = layout.findViewById(R.id.btnpingfen);
		btnpingfen.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The cast requires this view to be created with an Activity as its context.
				Activity activity = (Activity) MoreFrame.this.getContext();
				Uri uri;
				try {
					// The details URI is built from this app's own package name, so no fixed id is
					// needed.
					uri = Uri.parse("market://details?id="
							+ MoreFrame.this.getContext().getPackageName());
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(it);
				} catch (ActivityNotFoundException e) {
					DialogUtils.showPopMsgInHandleThread(getContext(),
							mHandler, "您的手机没有安装app商店应用");
					e.printStackTrace();
				}
			}
		});
		
		View layoutPushMsg = layout.findViewById(R.id.layoutPushMsg);
		layoutPushMsg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

			}
		});	
		View btnclearmem= layout.findViewById(R.id.btnclearmem);
		btnclearmem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both buttons have null listeners, so either one only closes the dialog.
				new AlertDialog.Builder(getContext())
				.setTitle("确认").setMessage("确定清空缓存吗？")
				.setPositiveButton("是", null).setNegativeButton("否", null)
				.show();
			}
		});	
		
		View btnAbout = layout.findViewById(R.id.btnAbout);
		btnAbout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {}
		});
		TextView btnUpdate = (TextView) layout.findViewById(R.id.btnUpdate);
		// The label reads the fixed prefix, then "V", then the version name; a version name of 1.2
		// shows as ...V1.2.
		btnUpdate.setText("当前版本" + "V" + SystemUtil.getVersionName(getContext()));
		btnUpdate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
					}
				});
				t.start();
			}
		});

		this.addView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	/**
	 * The version string is placed into the message. "Download" dismisses this dialog before
	 * opening the download dialog; "later" only dismisses.
	 */
	private void showNoticeDialog(String version) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle("软件版本更新");
		builder.setMessage("有新版本Ｖ" + version + "是否现在更新?");
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton("以后再说",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}
	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle("软件版本更新");
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// The progress layout is inflated without a parent and becomes the dialog's body; Cancel
		// only dismisses the dialog.
		View v = inflater.inflate(R.layout.progress, null);
		builder.setView(v);
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		Dialog downloadDialog = builder.create();
		downloadDialog.show();
	}

}
