/*
 * Holds app-wide settings that are computed once when the class loads. The server root comes from
 * the icar.server system property and is forced to end in a slash, and that value is used for
 * BASEURL, BASEADDR and BASEADDR1. It also lazily builds one shared image-loader option set and
 * resolves the app folder on external storage.
 */
package com.valnenix.config;

import android.os.Environment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.valnenix.icar.R;

import java.io.File;

/**
 * 全局配置。服务器地址取自系统属性 icar.server（默认本机）。
 */
public class Define {
	private static String SERVER = System.getProperty("icar.server", "http://127.0.0.1:8080/");
	public static String BASEURL = SERVER.endsWith("/") ? SERVER : SERVER + "/";
	public static String BASEADDR = BASEURL;
	public static String BASEADDR1 = BASEURL;
	public static String key = "icar";
	public static String skey = "icarskey";
	/** 每页条数 **/
	public static int CountEveryPage = 10;
	private static DisplayImageOptions options;

	/**
	 * Synchronized, so two first calls at the same moment still build only one options object. A
	 * stub, an empty URI and a failed load all show empty_photo.
	 */
	public static synchronized DisplayImageOptions getDisplayImageOptions() {
		if (options == null) {
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.empty_photo)
					.showImageForEmptyUri(R.drawable.empty_photo)
					.showImageOnFail(R.drawable.empty_photo)
					.cacheInMemory().cacheOnDisc().build();
		}
		return options;
	}

	public static String getPathBase() {
		File dir = new File(Environment.getExternalStorageDirectory(), "icar");
		// Runs on every call and does nothing if the folder already exists; the returned path
		// always ends with a separator.
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}
}
