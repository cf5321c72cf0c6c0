/*
 * Shows a short toast with the given text through the nested GT class.
 */
package com.nornedex.care.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static class GT {

		public static void showShort(Context context, String message) {
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
	}
}
