/*
 * A Gallery subclass that only hands its two constructors, one for code and one for XML inflation,
 * to Gallery.
 */
package com.valnenix.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

public class DetialGallery extends Gallery {
	public DetialGallery(Context context) {
		super(context);
	}

	public DetialGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
