/*
 * A root window that holds child windows and treats the topmost visible one as current.
 */
package com.valnenix.utils.ui;

import android.content.Context;
import android.view.View;

/**
 * 根窗口：容纳子窗口，最上面的可见子窗口为当前窗口
 */
public class FrameParent extends WindowsBase {
	public FrameParent(Context context) {
		super(context);
		isRootWindow = true;
	}

	/**
	 * Scans from the last child, the one drawn on top, and returns the first visible WindowsBase,
	 * or null if none is visible.
	 */
	public WindowsBase getCurrentDialog() {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View v = getChildAt(i);
			if (v instanceof WindowsBase && v.getVisibility() == VISIBLE)
				return (WindowsBase) v;
		}
		return null;
	}
}
