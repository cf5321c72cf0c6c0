/*
 * Shows a full-screen popup anchored at the bottom, with three wheels for picking a year, month
 * and day, and passes the choice to a CallBackInterface on confirm. showWheel inflates the popup
 * and builds the wheels through getDatePick. Years run from 1950 to the current year, and each
 * wheel's current item is its value minus that wheel's first value. When the year or month wheel
 * stops scrolling, the day wheel is rebuilt with the number of days in that month. Tapping the
 * backdrop or cancel closes the popup without calling back.
 */
package com.nornedex.care.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nornedex.care.R;
import com.nornedex.care.adapters.NumericWheelAdapter;
import com.nornedex.care.callback.CallBackInterface;
import com.nornedex.care.widgets.OnWheelScrollListener;
import com.nornedex.care.widgets.WheelView;

import java.util.Calendar;

public class DayView {

	private WheelView year;
	private WheelView month;
	private WheelView day;


	private TextView dialog_tv_cancel,dialog_tv_certain;
	private LinearLayout ll_my_setting;
	private Context context;
	private CallBackInterface cb;
	/**
	 * Package-private so that the caller's callback can dismiss the popup.
	 */
	PopupWindow popuWindow;


	/**
	 * Initial selection is year 1996, month index 0 (January), day 1.
	 */
	private int mYear = 1996;
	private int mMonth = 0;
	private int mDay = 1;

	public DayView(Context c) {
		context = c;
	}

	public void showWheel(View v,final CallBackInterface cb) {

		this.cb=cb;
		View view = ((Activity) context).getLayoutInflater().inflate(R.layout.popu_birthday, null);
		popuWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popuWindow.setOutsideTouchable(true);

		// Setting a background drawable lets an outside touch dismiss the popup.
		popuWindow.setBackgroundDrawable(new BitmapDrawable());

		LinearLayout ll_my_setting=(LinearLayout) view
				.findViewById(R.id.ll_my_setting);

		LinearLayout ll_popu=(LinearLayout) view
				.findViewById(R.id.ll_popu);

		dialog_tv_certain=(TextView) view
				.findViewById(R.id.dialog_tv_certain);
		dialog_tv_cancel=(TextView) view
				.findViewById(R.id.dialog_tv_cancel);


		ll_my_setting.addView(getDatePick());

		ll_popu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popuWindow.dismiss();
			}
		});
		dialog_tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popuWindow.dismiss();
			}
		});
		dialog_tv_certain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The year is passed as an int (index + 1950). Month and day are index + 1, turned
				// into a two-character string with a leading "0" when below 10. Example: indices
				// 46, 2 and 14 give 1996, "03" and 15.
				cb.callBack((year.getCurrentItem() + 1950),((month
						.getCurrentItem() + 1)<10?"0"+(month
						.getCurrentItem() + 1):(month
						.getCurrentItem() + 1)),(day
						.getCurrentItem() + 1)<10?"0"+(day
						.getCurrentItem() + 1):(day
						.getCurrentItem() + 1));
				// Dismissed here after the callback, which may already have dismissed it.
				popuWindow.dismiss();
			}
		});

		popuWindow.setBackgroundDrawable(new BitmapDrawable());
		popuWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}

	private View getDatePick() {
		Calendar c = Calendar.getInstance();
		int norYear = c.get(Calendar.YEAR);

		int curYear = mYear;
		int curMonth = mMonth + 1;
		int curDate = mDay;


		View view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.wheel_date_picker, null);
		year = (WheelView) view.findViewById(R.id.year);
		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(
				context, 1950, norYear);
		numericWheelAdapter1.setLabel("年");
		year.setViewAdapter(numericWheelAdapter1);
		year.setCyclic(false);
		year.addScrollingListener(scrollListenerYear);

		month = (WheelView) view.findViewById(R.id.month);
		NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(
				context, 1, 12, "%02d");
		numericWheelAdapter2.setLabel("月");
		month.setViewAdapter(numericWheelAdapter2);
		month.setCyclic(false);
		month.addScrollingListener(scrollListenerYear);

		day = (WheelView) view.findViewById(R.id.day);
		initDay(context, curYear, curMonth);
		// Only the day wheel wraps around.
		day.setCyclic(true);

		year.setVisibleItems(7);
		month.setVisibleItems(7);
		day.setVisibleItems(7);

		// Indices are offsets from each adapter's first value, for example 1996 - 1950 = 46.
		year.setCurrentItem(curYear - 1950);
		month.setCurrentItem(curMonth - 1);
		day.setCurrentItem(curDate - 1);

		return view;
	}


	private void initDay(Context c, int year, int month) {
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(c, 1,
				getDay(year, month), "%02d");
		numericWheelAdapter.setLabel("日");
		day.setViewAdapter(numericWheelAdapter);
	}

	/**
	 * Months 1, 3, 5, 7, 8, 10 and 12 get 31 days, February gets 28 or 29, and every other month
	 * gets 30. A year counts as leap when it divides by 4, so 1996 and 2000 give February 29 days.
	 */
	private int getDay(int year, int month) {
		int day = 30;
		boolean flag = false;
		switch (year % 4) {
			case 0:
				flag = true;
				break;
			default:
				flag = false;
				break;
		}
		switch (month) {
			case 1:
			case 3:
			case 5:
			case 7:
			case 8:
			case 10:
			case 12:
				day = 31;
				break;
			case 2:
				day = flag ? 29 : 28;
				break;
			default:
				day = 30;
				break;
		}
		return day;
	}

	/**
	 * Shared by the year and month wheels. It reads both wheels' current items, so February's
	 * length follows the picked year.
	 */
	OnWheelScrollListener scrollListenerYear = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
		}

		public void onScrollingFinished(WheelView wheel) {
			initDay(context, year.getCurrentItem() + 1950,
					month.getCurrentItem() + 1);
		}
	};

}
