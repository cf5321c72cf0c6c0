// Stand-in for Umeng's push message handler: the app overrides it; the base does nothing.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

	public void dealWithNotificationMessage(Context context, UMessage msg) {
	}

	public void dealWithCustomMessage(Context context, UMessage msg) {
	}
}
