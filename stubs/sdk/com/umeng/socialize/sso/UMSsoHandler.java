// Stand-in for the Umeng social SDK's single sign-on handler; the stand-in signs in without another app.
package com.umeng.socialize.sso;

import android.content.Intent;

public class UMSsoHandler {

	/** Result of a platform app's sign-in screen; the stand-in starts none. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
