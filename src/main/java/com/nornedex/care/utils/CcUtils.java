/*
 * Helpers for an EditText: a length cap through InputFilter.LengthFilter, and optionally a watcher
 * that passes the whole new text to a callback after every change.
 */
package com.nornedex.care.utils;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.nornedex.care.callback.CallBackInterface;

/**
 * 输入框的字数限制与内容变化监听
 */
public class CcUtils {

	/** 最多输入max个字符 */
	public static void setTC(Context context, EditText et, int max) {
		// setFilters replaces any filters already set on the field.
		et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(max) });
	}

	/** 最多输入max个字符，内容每次变化后以新内容回调cb */
	public static void setTC(Context context, EditText et, int max, TextView tv_save,
			final CallBackInterface cb) {
		setTC(context, et, max);
		// Each call adds another watcher, so calling this twice on one field makes the callback
		// run twice per change; programmatic setText also triggers it.
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				cb.callBack(s.toString());
			}
		});
	}
}
