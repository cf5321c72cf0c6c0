/*
 * Supplies wheel items for the integers from minValue to maxValue inclusive. Each item is a
 * centred TextView showing the number, formatted with format when one is given, followed by label.
 * A passed convertView is reused when it is a TextView. setLabel notifies every registered
 * observer so the wheel can redraw; the range and format are fixed at construction.
 */
package com.nornedex.care.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 数字滚轮的适配器：第index项显示 min+index（可按format格式化），后面跟上label
 */
public class NumericWheelAdapter implements WheelViewAdapter {

	private Context context;
	private int minValue;
	private int maxValue;
	private String format;
	private String label;
	private List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		this.context = context;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	public void setLabel(String label) {
		this.label = label;
		for (DataSetObserver observer : observers) {
			observer.onChanged();
		}
	}

	@Override
	public int getItemsCount() {
		// Inclusive count: min 1 and max 12 give 12 items. If max < min, the count is zero or less
		// and getItem returns null for every index.
		return maxValue - minValue + 1;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		int value = minValue + index;
		TextView tv = getTextView(convertView);
		// Example: format "%02d", min 0, index 5 and label "h" give "05h"; with no format it would
		// be "5h".
		tv.setText((format != null ? String.format(format, value) : Integer.toString(value))
				+ (label != null ? label : ""));
		return tv;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView tv = getTextView(convertView);
		tv.setText("");
		return tv;
	}

	/**
	 * A new TextView is made only when convertView is missing or of another type.
	 */
	private TextView getTextView(View convertView) {
		if (convertView instanceof TextView) {
			return (TextView) convertView;
		}
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(18);
		tv.setTextColor(0xFF333333);
		return tv;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// The list allows duplicates, so an observer registered twice is notified twice and one
		// unregister removes only one entry.
		observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}
}
