/*
 * Builds 300 ms horizontal slide animations measured in parent widths: 1 is one full width to the
 * right, -1 one width to the left, and 0 is in place. Every call returns a new Animation.
 */
package com.valnenix.utils;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 窗口切换动画
 */
public class AnimationRes {
	private static Animation slide(float fromX, float toX) {
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX,
				Animation.RELATIVE_TO_PARENT, toX, Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0);
		animation.setDuration(300);
		return animation;
	}

	public static Animation inFromRightAnimation() {
		return slide(1, 0);
	}

	public static Animation outToLeftAnimation() {
		return slide(0, -1);
	}

	public static Animation inFromLeftAnimation() {
		return slide(-1, 0);
	}

	public static Animation outToRightAnimation() {
		return slide(0, 1);
	}
}
