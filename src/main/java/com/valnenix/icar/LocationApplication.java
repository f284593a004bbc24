/*
 * Application subclass that owns the single Baidu LocationClient. Every fix is copied into the
 * shared Data latitude and longitude before one optional callback is notified. getInstance reaches
 * this object from any context; nothing here starts the client.
 */
package com.valnenix.icar;

import android.app.Application;
import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.valnenix.data.Data;

public class LocationApplication extends Application {
	public LocationClient mLocationClient;
	/**
	 * Only one callback is held: setLocationImp replaces the previous one, and null turns
	 * notification off.
	 */
	private LocationImp locationImp;

	public interface LocationImp {
		void location();
	}

	public static LocationApplication getInstance(Context context) {
		// The cast works only when this class is the application declared for the app.
		return (LocationApplication) context.getApplicationContext();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				Data.getInstance().Latitude = location.getLatitude();
				Data.getInstance().Longitude = location.getLongitude();
				if (locationImp != null) {
					locationImp.location();
				}
			}
		});
	}

	public void setLocationImp(LocationImp locationImp) {
		this.locationImp = locationImp;
	}
}
