/*
 * Holds at most one waiting dialog in a static field: wait first closes any earlier one through
 * hidDg, then inflates the message layout and shows a new dialog, and hidDg dismisses it and
 * forgets it.
 */
package com.nornedex.care.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nornedex.care.R;

/**
 * 全局唯一的等待对话框：wait显示（替换上一个），hidDg关闭
 */
public class LoadingDialog {

	private static Dialog dialog;

	public static void wait(Context context, String message) {
		hidDg();
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_wait, null);
		((TextView) view.findViewById(R.id.tv_info)).setText(message);
		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public static void hidDg() {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (IllegalArgumentException e) {
				// 所在的Activity已经关闭
			}
		}
		// Cleared even when nothing was showing, so a later wait never acts on a stale dialog.
		dialog = null;
	}
}
