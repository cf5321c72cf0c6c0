/*
 * Builds one shared DisplayImageOptions for small pictures such as avatars on first use and
 * returns it on every later call; the default avatar shows while loading, for an empty address and
 * on failure.
 */
package com.nornedex.care.utils;

import android.graphics.Bitmap;

import com.nornedex.care.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 头像等小图的显示选项：加载中、地址为空、失败时都显示默认头像
 */
public class ImageLoaderUtil {

	private static DisplayImageOptions options;

	public static DisplayImageOptions getOptions() {
		if (options == null) {
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.default_avatar)
					.showImageForEmptyUri(R.drawable.default_avatar)
					.showImageOnFail(R.drawable.default_avatar)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}
		return options;
	}
}
