/*
 * A LinearLayout base for the app's windows, with empty lifecycle hooks for subclasses to override
 * and two public flags.
 */
package com.valnenix.utils.ui;

import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;

/**
 * 窗口基类
 */
public class WindowsBase extends LinearLayout {
	public boolean isShowMainMenu = true;
	/**
	 * FrameParent sets this to true for the root window.
	 */
	public boolean isRootWindow = false;

	public WindowsBase(Context context) {
		super(context);
	}

	public void onInit() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
