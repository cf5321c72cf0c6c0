// Stand-in for Umeng analytics: the app's statistics calls, kept on this device only (nothing is sent).
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Sends nothing, unlike Umeng's SDK, which uploads statistics; debug mode only logs page and event
 * calls.
 */
public class MobclickAgent {

	private static boolean debug;

	public static void updateOnlineConfig(Context context) {
	}

	public static void setDebugMode(boolean debugMode) {
		debug = debugMode;
	}

	public static void setSessionContinueMillis(long millis) {
	}

	public static void onPageStart(String page) {
		log("page start " + page);
	}

	public static void onPageEnd(String page) {
		log("page end " + page);
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
		log("event " + eventId);
	}

	public static void onKillProcess(Context context) {
	}

	private static void log(String msg) {
		if (debug)
			Log.i("MobclickAgent", msg);
	}
}
