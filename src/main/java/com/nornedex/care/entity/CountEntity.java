/*
 * Holds two int counters, an overall count and a per-day count, each accessed only through its
 * getter and setter.
 */
package com.nornedex.care.entity;

public class CountEntity {
	/**
	 * 总次数
	 */
	private int count;
	/**
	 * 当天次数
	 */
	private int daycount;

	public int getDaycount() {
		return daycount;
	}

	public void setDaycount(int daycount) {
		this.daycount = daycount;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
