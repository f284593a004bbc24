/*
 * Single process-wide holder of session state that the activities share: login details, the
 * member's cars and the selected one, the last location fix, and city, weather and banner data.
 */
package com.valnenix.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全局数据（单例）
 */
public class Data {
	private static final Data instance = new Data();

	public static Data getInstance() {
		return instance;
	}

	public int memberKey;
	public String memberimg;
	public String tel;
	public String loginName;
	public boolean isLogin = false;
	public boolean isIndexRefresh = false;
	/** ListCar 中选中车辆的下标，-1 表示没有 **/
	public int selmycarkey = -1;
	/**
	 * Each element is a Map parsed from JSON; keys such as mycarkey, carname and platenumber are
	 * read from it.
	 */
	public List ListCar = new ArrayList();
	public double Latitude;
	public double Longitude;
	public int areakey;
	public String cityname = "北京";
	public String cityid;
	public String num;
	public Map mapWeather = new HashMap();
	public List listBanner = new ArrayList();

	/**
	 * Returns the selected car's mycarkey as text, or "0" when the index is -1 or past the end of
	 * the list, for example after the list shrinks.
	 */
	public String getSelmycarkey() {
		if (selmycarkey >= 0 && selmycarkey < ListCar.size())
			return ((Map) ListCar.get(selmycarkey)).get("mycarkey").toString();
		return "0";
	}
}
