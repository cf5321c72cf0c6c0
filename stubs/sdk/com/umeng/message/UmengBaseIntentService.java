// Stand-in for Umeng's push intent service: each intent delivered to the service reaches onMessage.
package com.umeng.message;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public class UmengBaseIntentService extends IntentService {

	public UmengBaseIntentService() {
		super("UmengBaseIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null)
			onMessage(this, intent);
	}

	/** A push message; its JSON is in the intent's "body" extra. */
	protected void onMessage(Context context, Intent intent) {
	}
}
