/*
 * Adds no behaviour to LinearLayout; it has only the constructor that XML inflation calls, so it
 * is meant to be declared in layouts.
 */
package com.evralix.qianghongbao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The row of flash-sale header cells inside the header's HorizontalScrollView, which does the
 * smooth scrolling (MiaoshaHomeFragment snaps it to a cell).
 */
public class SmoothScrollLinearLayout extends LinearLayout {

	public SmoothScrollLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
