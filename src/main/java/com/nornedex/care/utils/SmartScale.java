/*
 * Screen-size helpers that read the context's display metrics.
 */
package com.nornedex.care.utils;

import android.content.Context;

/**
 * 屏幕尺寸换算
 */
public class SmartScale {

	/** dip转像素 */
	public static int dipTOPx(Context context, float dip) {
		// Adding 0.5 before the cast rounds to nearest, e.g. 3dip at density 1.5 is 4.5, plus 0.5
		// gives 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 屏幕高度（像素） */
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
