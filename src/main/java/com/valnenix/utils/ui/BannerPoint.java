/*
 * Horizontal row of indicator dots for a carousel. setPoint rebuilds one ImageView per item, and
 * each reports its index to the listener when tapped. setCurrentPoint marks one dot as selected.
 * Call setPoint first, because setCurrentPoint only restyles the children that already exist.
 */
package com.valnenix.utils.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valnenix.icar.R;

/**
 * 轮播指示点
 */
public class BannerPoint extends LinearLayout {
	public interface OnSelItemListener {
		void onSelItemListener(int idx);
	}

	private OnSelItemListener onSelItemListener;

	public BannerPoint(Context context) {
		super(context);
	}

	public void setOnSelItemListener(OnSelItemListener listener) {
		onSelItemListener = listener;
	}

	public void setPoint(int count) {
		removeAllViews();
		for (int i = 0; i < count; i++) {
			final int idx = i;
			ImageView iv = new ImageView(getContext());
			iv.setImageResource(R.drawable.point);
			iv.setPadding(4, 0, 4, 0);
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at click time, so it can be set after setPoint, and if
					// it is null a tap does nothing.
					if (onSelItemListener != null)
						onSelItemListener.onSelItemListener(idx);
				}
			});
			addView(iv);
		}
	}

	public void setCurrentPoint(int idx) {
		// An idx outside the range leaves every dot unselected.
		for (int i = 0; i < getChildCount(); i++)
			((ImageView) getChildAt(i)).setImageResource(i == idx ? R.drawable.point_sel : R.drawable.point);
	}
}
