/*
 * Receives push deliveries through the Umeng base intent service, parses the "body" extra into a
 * UMessage, records it with UTrack and passes it to the shared MessageHandler, which posts the
 * notification and toast.
 */
package com.nornedex.care.service;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.nornedex.care.utils.Logger;
import com.umeng.message.UTrack;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class MyPushIntentService extends UmengBaseIntentService {

    private Context context;
    private String msgId;
    private PendingIntent contentIntent;
    private NotificationManager manager;
    private String ticker;
    private String title;
    private String text;
    private int contentType;
    private int contentId;
    private int scene_type = -1;
    private static final String TAG = MyPushIntentService.class.getName();

    Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(Looper.getMainLooper());
        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        super.onMessage(context, intent);
        // Keeps the delivering context for later use, while MessageHandler is given the
        // application context, so the context stored on the singleton is not tied to this call.
        this.context = context;
        try {
            String message = intent.getStringExtra("body");
            UMessage msg = new UMessage(new JSONObject(message));
            // The message is reported as clicked via trackMsgClick as soon as it arrives, before
            // it is shown.
            UTrack.getInstance(context).trackMsgClick(msg);
            Logger.d(TAG, "Receive push message: " + message);

            MessageHandler.getInstance(getApplicationContext()).handleMessage(msg);
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }


}
