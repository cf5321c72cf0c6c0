// Stand-in for the Umeng social SDK's listeners: share, sign-in and user-info callbacks.
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

import java.util.Map;

public class SocializeListeners {

	public interface SnsPostListener {
		void onStart();

		/** status 200 means shared */
		void onComplete(SHARE_MEDIA platform, int status, SocializeEntity entity);
	}

	public interface UMAuthListener {
		/** value holds the account id under "uid" and "openid" */
		void onComplete(Bundle value, SHARE_MEDIA platform);
	}

	public interface UMDataListener {
		/** status 200: info holds "screen_name" and "profile_image_url" */
		void onComplete(int status, Map<String, Object> info);
	}
}
