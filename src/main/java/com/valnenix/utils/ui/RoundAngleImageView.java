/*
 * Draws an image clipped to a rounded rectangle whose corner radii come from the roundWidth and
 * roundHeight attributes, with each corner switched on or off by setArc. setParam fixes the
 * measured size, otherwise normal ImageView measuring applies. onDraw clips the canvas before the
 * image is drawn.
 */
package com.valnenix.utils.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valnenix.icar.R;

/**
 * 圆角图片：roundWidth/roundHeight 为圆角半径，setParam 设置图像宽高，setArc 选择圆角
 */
public class RoundAngleImageView extends ImageView {
	private int roundWidth;
	private int roundHeight;
	private int width = 0;
	private int height = 0;
	private boolean[] arc = { true, true, true, true };

	public RoundAngleImageView(Context context) {
		this(context, null);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Default radius of 5 dp in pixels, used when an attribute is absent or attrs is null. At
		// density 2 this is 10 px.
		int def = (int) (5 * context.getResources().getDisplayMetrics().density);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
		roundWidth = a.getDimensionPixelSize(R.styleable.RoundAngleImageView_roundWidth, def);
		roundHeight = a.getDimensionPixelSize(R.styleable.RoundAngleImageView_roundHeight, def);
		a.recycle();
	}

	/** 设置图像宽高 **/
	public void setParam(int w, int h) {
		width = w;
		height = h;
		requestLayout();
	}

	/** 左上，右上，左下，右下 **/
	public void setArc(boolean leftTop, boolean rightTop, boolean leftBottom, boolean rightBottom) {
		// Stored in the clockwise order of the Path.addRoundRect radii (top-left, top-right,
		// bottom-right, bottom-left), which is why the last two arguments swap places.
		arc = new boolean[] { leftTop, rightTop, rightBottom, leftBottom };
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both sizes must be positive; with either one at zero, the parent's measuring is used.
		if (width > 0 && height > 0)
			setMeasuredDimension(width, height);
		else
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Eight values, an x and a y radius per corner; a switched-off corner keeps 0 and stays
		// square. For setArc(true, true, false, false), only radii 0 to 3 are set, which rounds
		// the top two corners.
		float[] radii = new float[8];
		for (int i = 0; i < 4; i++) {
			if (arc[i]) {
				radii[2 * i] = roundWidth;
				radii[2 * i + 1] = roundHeight;
			}
		}
		Path path = new Path();
		path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radii, Path.Direction.CW);
		// restore undoes the clip, so it does not carry over to later drawing on the canvas.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
