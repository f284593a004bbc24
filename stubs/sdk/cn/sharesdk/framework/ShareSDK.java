// Stand-in for the ShareSDK entry class: nothing to set up here.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	/**
	 * Does nothing here, unlike ShareSDK, where initSDK sets the SDK up before any sharing.
	 */
	public static void initSDK(Context context) {}
}
