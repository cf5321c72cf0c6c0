/*
 * Supplies image-loading display options: getOptions passes straight through to ImageLoaderUtil's
 * avatar options, and getOptionsImageScale serves one shared option set for large pictures.
 */
package com.nornedex.care.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 大图查看的显示选项
 */
public class ImageLoaderConfigOptionsUtils {

	private static DisplayImageOptions optionsImageScale;

	public static DisplayImageOptions getOptions() {
		return ImageLoaderUtil.getOptions();
	}

	/** 大图：只缓存到磁盘，按原尺寸（不超过内存允许）解码，占位与失败由界面自己处理 */
	public static DisplayImageOptions getOptionsImageScale() {
		// Built on the first call, and every later call returns that same instance.
		if (optionsImageScale == null) {
			optionsImageScale = new DisplayImageOptions.Builder()
					.cacheInMemory(false)
					.cacheOnDisk(true)
					.imageScaleType(ImageScaleType.NONE_SAFE)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}
		return optionsImageScale;
	}
}
