/*
 * Small system helpers: a hex MD5 digest of a string's UTF-8 bytes, and the app's version name.
 */
package com.valnenix.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SystemUtil {
	/** 32 位小写 MD5 **/
	public static String Md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			// Masking with 0xff lets a negative byte print as two hex digits, so -1 becomes ff,
			// and 16 bytes give 32 lowercase characters.
			for (int i = 0; i < digest.length; i++)
				sb.append(String.format("%02x", digest[i] & 0xff));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Java requires every platform to support MD5 and UTF-8, so these checked exceptions
			// are rethrown unchecked.
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// The app can always find its own package, but this fallback returns an empty string
			// if the lookup fails.
			return "";
		}
	}
}
