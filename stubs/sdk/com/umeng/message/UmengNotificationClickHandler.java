// Stand-in for Umeng's notification click handler: the app overrides it; the base does nothing.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

	public void dealWithCustomAction(Context context, UMessage msg) {
	}

	public void launchApp(Context context, UMessage msg) {
	}
}
