/*
 * Serializable record of one hourly entry: touchuserid, userid, touchid, a count and
 * timestampinhour. Each field has a getter and setter.
 */
package com.nornedex.care.entity;

import java.io.Serializable;

public class WhoTouchMe implements Serializable {

	private int touchuserid;
	private int userid;
	private int touchid;
	private int count;
	/**
	 * Held as a long, unlike the int ids and count.
	 */
	private long timestampinhour;

	public int getTouchuserid() {
		return touchuserid;
	}

	public void setTouchuserid(int touchuserid) {
		this.touchuserid = touchuserid;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public long getTimestampinhour() {
		return timestampinhour;
	}

	public void setTimestampinhour(long timestampinhour) {
		this.timestampinhour = timestampinhour;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getTouchid() {
		return touchid;
	}

	public void setTouchid(int touchid) {
		this.touchid = touchid;
	}

}
