// Stand-in for the Umeng social service: share and QQ/WeChat sign-in on this device, no network.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;

import com.umeng.message.UmengRegistrar;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMDataListener;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.Log;

import java.util.HashMap;
import java.util.Map;

public class UMSocialService {

	/** Java system property naming the account that sign-in reports; unset, it is this device's id. */
	public static final String ACCOUNT_PROPERTY = "care.account";

	private final String descriptor;
	private final Config config = new Config();
	private String title;
	private String content;
	private String targetUrl;
	private UMImage media;

	UMSocialService(String descriptor) {
		this.descriptor = descriptor;
	}

	public void setShareTitle(String title) {
		this.title = title;
	}

	public void setShareContent(String content) {
		this.content = content;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void setShareMedia(UMImage media) {
		this.media = media;
	}

	public void postShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
		listener.onStart();
		SocializeEntity entity = new SocializeEntity(platform, title, content, targetUrl, media);
		Log.i(descriptor, "share " + entity);
		listener.onComplete(platform, 200, entity);
	}

	public void doOauthVerify(Context context, SHARE_MEDIA platform, UMAuthListener listener) {
		String account = account(context);
		Bundle value = new Bundle();
		value.putString("uid", account);
		value.putString("openid", account);
		listener.onComplete(value, platform);
	}

	public void getPlatformInfo(Context context, SHARE_MEDIA platform, UMDataListener listener) {
		String account = account(context);
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("screen_name", "用户" + account.substring(0, Math.min(6, account.length())));
		info.put("profile_image_url", "");
		listener.onComplete(200, info);
	}

	public Config getConfig() {
		return config;
	}

	private static String account(Context context) {
		String account = System.getProperty(ACCOUNT_PROPERTY);
		return account != null && account.length() > 0 ? account : UmengRegistrar.getRegistrationId(context);
	}

	public static class Config {

		/** The stand-in shows no share toast, so there is none to close. */
		public void closeToast() {
		}

		/** No platform app is started to sign in, so no request code has a handler. */
		public UMSsoHandler getSsoHandler(int requestCode) {
			return null;
		}
	}
}
