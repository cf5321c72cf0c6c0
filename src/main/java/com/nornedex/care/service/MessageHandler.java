/*
 * Turns an incoming push message into a system notification, an on-screen toast and, when the
 * screen is locked, a full-screen message activity. One shared instance is reused, and getInstance
 * stores the caller's context on it, so the latest caller's context is what handleMessage, the
 * toast callbacks and getActivityIntent use. handleMessage derives a notification id from the
 * message id, builds and posts the notification, then posts a SuperToast on the main thread whose
 * click and dismiss both cancel that same notification.
 */
package com.nornedex.care.service;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.nornedex.care.R;
import com.nornedex.care.activity.MainActivity1;
import com.nornedex.care.activity.MyNotification;
import com.nornedex.care.utils.Logger;
import com.nornedex.care.widgets.SuperToast;
import com.umeng.message.entity.UMessage;

import java.util.List;

public class MessageHandler {

    public static final String TAG = MessageHandler.class.getSimpleName();

    private static MessageHandler INSTANCE = new MessageHandler();

    private Context mContext;

    /**
     * Bound to the main looper so the toast is created and shown on the UI thread even when
     * handleMessage is called from another thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Handler mTimeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    private MessageHandler() {
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public static synchronized MessageHandler getInstance(Context context) {
        INSTANCE.setContext(context);
        return INSTANCE;
    }

    public void handleMessage(UMessage message) {
        if (message == null) {
            return;
        }

        // The notification id is the integer value of the last four characters of msg_id; for
        // example, an id ending in "0042" gives 42. An id shorter than four characters or ending
        // in non-digits throws here. Two messages with the same last four digits share an id, so
        // the later notification replaces the earlier one.
        int messageId = Integer.parseInt(message.msg_id.substring(message.msg_id.length() - 4, message.msg_id.length()));
        Logger.i("tankuang", messageId + "");
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext)
                .setContentTitle("牵挂")
                .setContentText(message.text)
                .setTicker(message.text)
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_launcher);

        // Builds the defaults bitmask from the message's flags; for example, sound and vibrate
        // without lights gives DEFAULT_SOUND | DEFAULT_VIBRATE, and with no flags set no default
        // sound, lights or vibration are used.
        int defaults = 0;

        if (message.play_sound) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (message.play_lights) {
            defaults |= Notification.DEFAULT_LIGHTS;
        }
        if (message.play_vibrate) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        mBuilder.setDefaults(defaults);
        Intent activityIntent = getActivityIntent(message);

        if (activityIntent != null) {
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Using messageId as the request code with FLAG_UPDATE_CURRENT gives each id its own
            // PendingIntent and refreshes its extras when the same id arrives again.
            PendingIntent notifyIntent = PendingIntent.getActivity(mContext, messageId, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(notifyIntent);
        } else {
            mBuilder.setContentIntent(PendingIntent.getActivity(mContext, 0, new Intent(), 0));
        }
        NotificationManager mNotifyMgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.notify(messageId, mBuilder.build());
        KeyguardManager mKeyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
    	/**自定义消息界面*/
        Logger.i("tankuang", "消息界面");
        // While the keyguard is up, the posted notification is cancelled at once and the
        // MyNotification activity is started instead, with the text and a type of 2 when the extra
        // "type" is "2", otherwise 1.
        if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
            dismissNotification(messageId);
            mContext.startActivity(new Intent(mContext, MyNotification.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("text", message.text).putExtra("type", "2".equals(message.extra.get("type")) ? 2 : 1));
        }
        // The toast is shown whether or not the screen is locked.
        showSuperToast(message);

    }

    /**
     * True only when the top running task belongs to another package; an empty task list gives
     * false.
     */
    public static boolean isApplicationBroughtToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 消失通知
     */
    private void dismissNotification(int notificationId) {
        NotificationManager manager = (NotificationManager)
                mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notificationId);
    }

    /**
     * 系统的通知上面，显示SuperToast，
     *
     * @param message
     */
    private void showSuperToast(final UMessage message) {
        // Recomputes the same id as handleMessage so the toast cancels the matching notification.
        final int messageId = Integer.parseInt(message.msg_id.substring(message.msg_id.length() - 4, message.msg_id.length()));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                SuperToast.create(mContext, messageId, message.text)
                        .setTag(message)
                        .setOnClickListener(new SuperToast.OnClickListener() {

                            @Override
                            public void onClick(SuperToast view) {
                                try {
                                    // The message is read back from the toast's tag. A click
                                    // cancels the notification and opens the same activity intent
                                    // the notification uses, and any exception is logged rather
                                    // than thrown.
                                    UMessage msg = view.getTag(UMessage.class);
                                    if (msg != null) {
                                        dismissNotification(messageId);
                                        Intent intent = getActivityIntent(msg);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        if (intent != null) {
                                            view.getContext().startActivity(intent);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Logger.e(TAG, e.toString());
                                }
                            }
                        })
                        .setOnDismissListener(
                                new SuperToast.OnDismissListener() {
                                    @Override
                                    public void onDismiss(SuperToast view) {
                                        // Dismissing the toast also cancels its notification, so
                                        // the message leaves the notification shade together with
                                        // the toast.
                                        UMessage msg = view.getTag(UMessage.class);
                                        if (msg != null) {
                                            dismissNotification(messageId);
                                        }
                                    }
                                }
                        )
                        .show();
            }
        });
    }


    public static final String MESSAGE_ID = "messageId";
    public static final String SCENE_TYPE = "sceneType";

    public static final String EXTRA_ARG_MESSAGE_ID = "extra_arg_message_id";
    public static final String EXTRA_ARG_FROM_NOTIFICATION_CLICK = "extra_arg_from_notification_click";

    /**
     * Both branches open MainActivity1 as a new task and differ only in the int "type" extra: 2
     * when the message's "type" extra equals "2", and 1 for any other value, including a missing
     * one.
     */
    public Intent getActivityIntent(UMessage message) {
        if (message == null) {
            return null;
        }
        Intent intent;
        if ("2".equals(message.extra.get("type"))) {
            intent = new Intent(mContext, MainActivity1.class);
            intent.putExtra("type", 2);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent = new Intent(mContext, MainActivity1.class);
            intent.putExtra("type", 1);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
