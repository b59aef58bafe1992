/*
 * Keeps the drawable's aspect ratio at the offered width, measuring normally when there is no
 * drawable or its intrinsic size is not positive.
 */
package com.evralix.qianghongbao.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose height follows its image's aspect ratio at the width it is given.
 */
public class AdjustableImageView extends ImageView {

	public AdjustableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Multiplying first keeps precision: width 300 with a 200x100 drawable gives 30000/200 =
		// 150.
		setMeasuredDimension(width, width * d.getIntrinsicHeight() / d.getIntrinsicWidth());
	}
}
