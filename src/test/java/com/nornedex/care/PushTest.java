/*
 * Feeds push messages into the app's push intent service and checks what follows. While the device
 * is unlocked, a push posts a notification and shows an on-screen toast. While it is locked, a
 * push opens a lock-screen page that holds a wake lock instead. A button broadcast removes one
 * notification. The tests expect the notification id to be the number that ends the msg_id, so
 * "uu0000000123" posts notification 123.
 */
package com.nornedex.care;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.nornedex.care.activity.MainActivity1;
import com.nornedex.care.activity.MyNotification;
import com.nornedex.care.fragment.MsgFragment;
import com.nornedex.care.service.MyPushIntentService;
import com.nornedex.care.service.NotificationButtonBroadcastReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestBase {

	/** Delivers a push message to the app's push service, as the push SDK does. */
	private void push(String msgId, String text, String type) {
		// The text and type are pasted into the JSON unescaped, so a quote or backslash in them
		// would break the body.
		Intent intent = new Intent(app, MyPushIntentService.class).putExtra("body", "{\"msg_id\":\"" + msgId
				+ "\",\"text\":\"" + text + "\",\"extra\":{\"type\":\"" + type + "\"}}");
		// Creates the service and runs one start command, with flags 0 and start id 1, on this
		// intent.
		Robolectric.buildService(MyPushIntentService.class, intent).create().startCommand(0, 1);
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void pushNotifiesToastsAndOnLockScreenOpensTheTabItsTypeNames() {
		signIn("tdpush1");
		push("uu0000000123", "有人牵挂你", "2");
		waitUntil("notification", () -> notifications().getNotification(123) != null);
		Notification posted = notifications().getNotification(123);
		assertEquals("有人牵挂你", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The push's type "2" becomes int extra 2 on the intent that tapping the notification
		// sends.
		assertEquals(2, shadowOf(posted.contentIntent).getSavedIntent().getIntExtra("type", 0));
		ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		// The toast is added to the window manager as a view that carries the notification's id,
		// 123.
		waitUntil("SuperToast", () -> windows.getViews().stream().anyMatch(v -> v.getId() == 123));
		assertEquals("有人牵挂你", ((TextView) windows.getViews().get(windows.getViews().size() - 1)).getText().toString());
		// The notification is expected to be cancelled once its toast goes away.
		waitUntil("the toast gone, and its notification with it", () -> notifications().getNotification(123) == null);

		// The keyguard now reports a locked screen, so the next push takes the lock-screen path.
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		push("uu0000000456", "又有人牵挂你", "2");
		// On the locked path, the push opens this page instead of leaving a notification.
		MyNotification locked = next(MyNotification.class);
		assertNull("the lock screen page replaces the notification", notifications().getNotification(456));
		assertEquals("又有人牵挂你", ((TextView) locked.findViewById(R.id.textViewContent)).getText().toString());
		// The page keeps a wake lock held while it shows, so the screen stays on.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// Tapping the content opens the main screen; destroying the page must then release the
		// wake lock.
		click(locked, R.id.notificationContainer);
		destroy(locked);
		assertFalse("the screen may sleep again", ShadowPowerManager.getLatestWakeLock().isHeld());
		MainActivity1 main = next(MainActivity1.class);
		// The tap opens the main screen on the message tab that type 2 names, where iv_me is
		// invisible.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.iv_me).getVisibility());
		MsgFragment tab = null;
		// Finds the message tab by type among the attached fragments; if there are several, the
		// last one wins.
		for (Object f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof MsgFragment) tab = (MsgFragment) f;
		}
		assertNotNull("second tab", tab);
		assertTrue(tab.isVisible());
	}

	@Test
	public void notificationButtonCancelsTheNotificationItsBroadcastCarries() {
		launch();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// An unrelated notification, id 8, which the broadcast below must leave alone.
		manager.notify(8, new Notification.Builder(app, "other").setSmallIcon(R.drawable.ic_launcher).build());
		push("uu0000000007", "有人牵挂你", "1");
		// Two notifications are now posted: id 8, and id 7 from the push's msg_id.
		waitUntil("notification", () -> notifications().size() == 2);
		// The broadcast names only id 7, so only that notification should be cancelled.
		app.sendBroadcast(new Intent(NotificationButtonBroadcastReceiver.ACTION_NAME)
				.putExtra(NotificationButtonBroadcastReceiver.NOTIFICATION_ID, 7));
		// Runs the pending main-looper work so the receiver has handled the broadcast before the
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(notifications().getNotification(7));
		assertNotNull(notifications().getNotification(8));
	}
}
