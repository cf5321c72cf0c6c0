/*
 * Wraps a single time string, which is also package-visible.
 */
package com.nornedex.care.entity;

public class TimeEntity {
	String time;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
