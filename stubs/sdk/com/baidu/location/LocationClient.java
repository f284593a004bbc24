// Stand-in for the Baidu location client: start() reports the position of the system properties
// icar.latitude / icar.longitude (default 39.915, 116.404) to its listeners on the main looper.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Handler mHandler;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	public LocationClient(Context context) {
		mHandler = new Handler(context.getMainLooper());
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				BDLocation location = new BDLocation(Double.parseDouble(System.getProperty("icar.latitude", "39.915")),
						Double.parseDouble(System.getProperty("icar.longitude", "116.404")));
				for (BDLocationListener listener : listeners) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}
}
