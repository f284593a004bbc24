/*
 * Downloads an image on the calling thread and decodes it into a Drawable. It returns null on an
 * I/O failure, and the stream is always closed.
 */
package com.valnenix.utils;

import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class DrawableLoadUtils {
	/** 同步下载图片，失败返回 null **/
	public static Drawable loadDrawable(String url) {
		InputStream in = null;
		try {
			in = new URL(url).openStream();
			// createFromStream can itself return null when the bytes cannot be decoded.
			return Drawable.createFromStream(in, "src");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
