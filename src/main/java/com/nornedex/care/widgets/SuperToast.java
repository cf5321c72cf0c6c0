/*
 * Shows a text strip in an overlay window at the top of the screen for four seconds. create builds
 * the view and the fluent setters attach a tag and listeners. show adds the strip through the
 * WindowManager, first dismissing the strip recorded in the static current field, then schedules
 * dismiss on the main looper. A tap runs the click listener and then dismisses; dismiss removes
 * the view and notifies the dismiss listener.
 */
package com.nornedex.care.widgets;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 推送到达时在屏幕顶部浮出的提示条，几秒后自动消失，点击回调OnClickListener
 */
public class SuperToast {

	public interface OnClickListener {
		void onClick(SuperToast superToast);
	}

	public interface OnDismissListener {
		void onDismiss(SuperToast superToast);
	}

	private static final long DURATION = 4000;
	/**
	 * The strip now on screen, or null; show uses it to close the previous strip first.
	 */
	private static SuperToast current;

	private final Context context;
	private final WindowManager windowManager;
	private final TextView view;
	/**
	 * Bound to the main looper, so the timed dismiss runs on the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Object tag;
	private OnClickListener onClickListener;
	private OnDismissListener onDismissListener;
	private boolean showing;

	private final Runnable dismissRunnable = new Runnable() {
		@Override
		public void run() {
			dismiss();
		}
	};

	private SuperToast(Context context, int id, String text) {
		this.context = context;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		view = new TextView(context);
		view.setId(id);
		view.setText(text);
		view.setTextColor(0xFFFFFFFF);
		view.setBackgroundColor(0xE0333333);
		int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
		view.setPadding(pad, pad, pad, pad);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClickListener != null) {
					onClickListener.onClick(SuperToast.this);
				}
				dismiss();
			}
		});
	}

	public static SuperToast create(Context context, int id, String text) {
		return new SuperToast(context, id, text);
	}

	public SuperToast setTag(Object tag) {
		this.tag = tag;
		return this;
	}

	public <T> T getTag(Class<T> cls) {
		// Returns null instead of throwing when the tag is missing or of another type.
		return cls.isInstance(tag) ? cls.cast(tag) : null;
	}

	public SuperToast setOnClickListener(OnClickListener listener) {
		onClickListener = listener;
		return this;
	}

	public SuperToast setOnDismissListener(OnDismissListener listener) {
		onDismissListener = listener;
		return this;
	}

	public Context getContext() {
		return context;
	}

	@SuppressWarnings("deprecation")
	public void show() {
		if (current != null) {
			current.dismiss();
		}
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.TOP;
		params.format = PixelFormat.TRANSLUCENT;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		// Uses the application overlay type from Android O on, and the toast window type before
		// that.
		params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_TOAST;
		try {
			windowManager.addView(view, params);
		} catch (RuntimeException e) {
			// 没有悬浮窗权限时不显示，系统通知仍在
			e.printStackTrace();
			// showing stays false here, so a later dismiss does nothing and current stays cleared.
			return;
		}
		showing = true;
		current = this;
		handler.postDelayed(dismissRunnable, DURATION);
	}

	private void dismiss() {
		// Lets a tap and the timer both end the strip while the view is removed and the listener
		// notified only once.
		if (!showing) {
			return;
		}
		showing = false;
		handler.removeCallbacks(dismissRunnable);
		if (current == this) {
			current = null;
		}
		windowManager.removeView(view);
		if (onDismissListener != null) {
			onDismissListener.onDismiss(this);
		}
	}
}
