/*
 * Prepares a share on the shared controller in Constant by setting a title, text, target link and
 * image; each public method chooses these values and passes them to setShare, and the share that
 * runs next uses whatever was set last. Picture shares pass an empty text and a null link, while
 * link shares pass the caller's title and text with a drawable icon.
 */
package com.nornedex.care.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.nornedex.care.variable.Constant;
import com.umeng.socialize.media.UMImage;

/**
 * 分享内容：设置到 Constant.mController 上，随后的 postShare 分享出去
 */
public class UmShare {

	/** 分享链接 */
	public static String targetUrl = "http://203.0.113.1:8127/";

	/**
	 * 图文分享（QQ、QQ空间）
	 */
	public static void initShare1(Context context, Bitmap bitmap) {
		setShare("牵挂", "记录和传递你的牵挂", targetUrl, new UMImage(context, bitmap));
	}

	/**
	 * 微信朋友圈，分享图片
	 */
	public static void ShareWeixinCircleIcon(Context context, Bitmap bitmap) {
		setShare("牵挂", "", null, new UMImage(context, bitmap));
	}

	/**
	 * 微信好友，分享图片
	 */
	public static void ShareWeixinIcon(Context context, Bitmap bitmap) {
		setShare("牵挂", "", null, new UMImage(context, bitmap));
	}

	/**
	 * 微信好友，分享链接
	 */
	public static void ShareWeixinUrl(Context context, String title, String content, int icon) {
		setShare(title, content, targetUrl, new UMImage(context, icon));
	}

	/**
	 * QQ好友，分享链接
	 */
	public static void ShareQQFriendUrl(Context context, String title, String content, int icon) {
		setShare(title, content, targetUrl, new UMImage(context, icon));
	}

	/**
	 * QQ空间，分享链接
	 */
	public static void ShareQzon(Context context, String title, String content, int icon) {
		setShare(title, content, targetUrl, new UMImage(context, icon));
	}

	/**
	 * All four fields are set on every call, so no value from an earlier share carries over.
	 */
	private static void setShare(String title, String content, String url, UMImage image) {
		Constant.mController.setShareTitle(title);
		Constant.mController.setShareContent(content);
		Constant.mController.setTargetUrl(url);
		Constant.mController.setShareMedia(image);
	}
}
