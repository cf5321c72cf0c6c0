package com.nornedex.care.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Dates come as "yyyy-MM-dd HH:mm:ss" (or only "yyyy-MM-dd") and are read in local time.
 */
public class TimeUtils {

	private static final String TIME = "yyyy-MM-dd HH:mm:ss";
	private static final String DAY = "yyyy-MM-dd";

	private static Date parse(String time) {
		if (time == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(TIME).parse(time.trim());
		} catch (ParseException e) {
			try {
				return new SimpleDateFormat(DAY).parse(time.trim());
			} catch (ParseException e1) {
				return null;
			}
		}
	}

	private static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	/**
	 * 毫秒转为 yyyy-MM-dd
	 */
	public static String Current_To_String(long time) {
		return format(DAY, time);
	}

	/**
	 * 时间转为毫秒; 0 when the text is no date.
	 */
	public static long timeToTimestamp(String time) {
		Date date = parse(time);
		return date == null ? 0 : date.getTime();
	}

	/**
	 * Full years from the birth time to now.
	 * 
	 * @throws IllegalArgumentException for a birth after now
	 */
	public static int getAge(long birth) {
		Calendar now = Calendar.getInstance();
		Calendar born = Calendar.getInstance();
		born.setTimeInMillis(birth);
		if (born.after(now)) {
			throw new IllegalArgumentException("生日晚于当前日期");
		}
		int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
		if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH)
				|| (now.get(Calendar.MONTH) == born.get(Calendar.MONTH) && now
						.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		return age;
	}

	/**
	 * Days from today to the next birthday, 0 when it is today or the text is no date.
	 */
	public static int getDaysToBirthday(String birthday) {
		Date date = parse(birthday);
		if (date == null) {
			return 0;
		}
		Calendar born = Calendar.getInstance();
		born.setTime(date);
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		Calendar next = (Calendar) today.clone();
		next.set(today.get(Calendar.YEAR), born.get(Calendar.MONTH), born.get(Calendar.DAY_OF_MONTH));
		if (next.before(today)) {
			next.set(today.get(Calendar.YEAR) + 1, born.get(Calendar.MONTH),
					born.get(Calendar.DAY_OF_MONTH));
		}
		return (int) Math.round((next.getTimeInMillis() - today.getTimeInMillis()) / 86400000.0);
	}

	/**
	 * Year, month and day ("yyyy", "MM", "dd") of a date text; empty texts when it is no date.
	 */
	public static List<String> getYear_Month_Day(String time) {
		List<String> list = new ArrayList<String>();
		Date date = parse(time);
		for (String pattern : new String[] { "yyyy", "MM", "dd" }) {
			list.add(date == null ? "" : new SimpleDateFormat(pattern).format(date));
		}
		return list;
	}

	/**
	 * Year, month (1 to 12) and day of a time in milliseconds.
	 */
	public static List<Integer> timeTempToDate(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		List<Integer> list = new ArrayList<Integer>();
		list.add(c.get(Calendar.YEAR));
		list.add(c.get(Calendar.MONTH) + 1);
		list.add(c.get(Calendar.DAY_OF_MONTH));
		return list;
	}

	/**
	 * Year, month, day and hour ("yyyy", "MM", "dd", "HH") of a log entry given in hours since
	 * 1970.
	 */
	public static List<String> getLogTime(long timestampinhour) {
		long time = timestampinhour * 3600 * 1000;
		List<String> list = new ArrayList<String>();
		for (String pattern : new String[] { "yyyy", "MM", "dd", "HH" }) {
			list.add(format(pattern, time));
		}
		return list;
	}
}
