/*
 * Cancels a notification when a broadcast with ACTION_NAME arrives, taking its id from the
 * NOTIFICATION_ID int extra; other actions are ignored.
 */
package com.nornedex.care.service;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationButtonBroadcastReceiver extends BroadcastReceiver {

	public static final String ACTION_NAME = "com.xiaoma.teacher.pigai.notification.button.click";
	public static final String NOTIFICATION_ID = "notificationId";
	
	public NotificationButtonBroadcastReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if(ACTION_NAME.equals(intent.getAction())){
			// Without the extra the id defaults to -1, so only a notification posted with id -1
			// would be cancelled.
			int notificationId = intent.getIntExtra(NOTIFICATION_ID, -1);
			
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.cancel(notificationId);
		}
	}

}
