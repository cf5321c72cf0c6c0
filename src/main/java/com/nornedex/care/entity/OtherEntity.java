package com.nornedex.care.entity;

/**
 * Reply of touch/get: what one who cares about me did, and how I named them.
 */
public class OtherEntity {

	private int error_code;
	private String message;
	private int count;
	private int daycount;
	private int isnotify;
	private String nickname;

	public int getError_code() {
		return error_code;
	}

	public String getMessage() {
		return message;
	}

	public int getCount() {
		return count;
	}

	public int getDaycount() {
		return daycount;
	}

	public int getIsnotify() {
		return isnotify;
	}

	public String getNickname() {
		return nickname;
	}
}
