package com.valnenix.utils;

import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class DrawableLoadUtils {
	/** 同步下载图片，失败返回 null **/
	public static Drawable loadDrawable(String url) {
		try (InputStream in = new URL(url).openStream()) {
			return Drawable.createFromStream(in, "src");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
