/*
 * Bitmap helpers for filtered scaling, saving as JPEG at a given size and quality, and drawing a
 * Drawable into a bitmap. Write errors are printed, not thrown.
 */
package com.valnenix.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
	public static Bitmap scaleBitmap(Bitmap src, int w, int h) {
		return Bitmap.createScaledBitmap(src, w, h, true);
	}

	public static void saveJPEGImage(String path, Bitmap bm, int w, int h, int quality) {
		// Scaling is skipped when the bitmap is already the target size. Otherwise the aspect
		// ratio is ignored, so 200x100 saved at 100x100 is squashed horizontally.
		Bitmap out = bm.getWidth() == w && bm.getHeight() == h ? bm : scaleBitmap(bm, w, h);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(path);
			// quality runs from 0 to 100, where higher values give larger files.
			out.compress(Bitmap.CompressFormat.JPEG, quality, fos);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** Drawable 转 Bitmap **/
	public static Bitmap convertDrawableToBitmap(Drawable drawable) {
		// A Drawable with no intrinsic size reports -1. Clamping to 1 keeps createBitmap from
		// rejecting the size, and the result is a 1x1 bitmap.
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(new Canvas(bm));
		return bm;
	}
}
