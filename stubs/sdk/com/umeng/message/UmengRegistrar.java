// Stand-in for the Umeng push registrar: hands out this device's push token, made once and kept.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UmengRegistrar {

	private static final String PREFS = "umeng_push_registrar";
	private static final String KEY = "device_token";

	public static synchronized String getRegistrationId(Context context) {
		SharedPreferences sp = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String token = sp.getString(KEY, "");
		if (token.length() == 0) {
			token = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(KEY, token).commit();
		}
		return token;
	}
}
