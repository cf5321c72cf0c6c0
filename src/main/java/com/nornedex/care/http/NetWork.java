/*
 * Reports whether the device has an active network that is connected, using ConnectivityManager.
 */
package com.nornedex.care.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 检查网络信息类
 */
public class NetWork {
    private final static String TAG = "NetWork";

    /**
     * 检查网络是否可用
     */
    public static boolean netIsAvailable(Context context) {
        ConnectivityManager cManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cManager.getActiveNetworkInfo();
        // A null active network and one that exists but is not connected both give false.
        if (info != null && info.isConnected()) {
            return true;
        } else {
            return false;
        }
    }
}
