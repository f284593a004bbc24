// Stand-in for the Umeng analytics SDK: no analytics here, every call does nothing.
package com.umeng.analytics;

import android.content.Context;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

public class MobclickAgent {
	public static void updateOnlineConfig(Context context) {}
	public static void setOnlineConfigureListener(UmengOnlineConfigureListener listener) {}
	public static void onResume(Context context) {}
	public static void onPause(Context context) {}
}
