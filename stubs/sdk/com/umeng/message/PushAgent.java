// Stand-in for the Umeng push agent: no push server; it is enabled on request and accepts aliases.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.proguard.k;

import org.json.JSONException;

public class PushAgent {

	private static PushAgent instance;

	private boolean enabled;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null)
			instance = new PushAgent();
		return instance;
	}

	public void enable() {
		enabled = true;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/** The stand-in posts no notifications itself, so there is nothing to merge. */
	public void setMergeNotificaiton(boolean merge) {
	}

	/** Push intents go straight to the app's service (see UmengBaseIntentService). */
	public void setPushIntentServiceClass(Class<?> serviceClass) {
	}

	/** Quiet hours from startHour:startMinute to endHour:endMinute; all zero means none. */
	public void setNoDisturbMode(int startHour, int startMinute, int endHour, int endMinute) {
	}

	/** With no push server, every alias is accepted. */
	public boolean addAlias(String alias, String type) throws k.e, JSONException {
		return true;
	}

	/** Messages reach the app through its push intent service, not through this handler. */
	public void setMessageHandler(UmengMessageHandler handler) {
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
	}

	/** Called by each activity on start; the stand-in has no start statistics to send. */
	public void onAppStart() {
	}

	/** The stand-in posts no notifications of its own, so there is none to delete. */
	public void deleteLocalNotification(String msgId) {
	}
}
