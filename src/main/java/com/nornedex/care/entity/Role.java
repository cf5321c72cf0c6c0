/*
 * Has getters only. Its field names match the keys LoginActivity reads from the "Role" object of
 * the login reply, such as touchmecount, isnotify, selfid, lastreadtouchmetime and createtime.
 */
package com.nornedex.care.entity;

/**
 * The signed-in user's profile as the server sends it.
 */
public class Role {

	/**
	 * LoginActivity reads this key into the user's care count.
	 */
	private int touchmecount;
	private int isnotify;
	private String birthday;
	/** 牵挂号 */
	private String selfid;
	private String name;
	private String lastreadtouchmetime;
	private String lasttouchmetime;
	private String createtime;
	private String icon;

	public int getTouchmecount() {
		return touchmecount;
	}

	public int getIsnotify() {
		return isnotify;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getSelfid() {
		return selfid;
	}

	public String getName() {
		return name;
	}

	public String getLastreadtouchmetime() {
		return lastreadtouchmetime;
	}

	public String getLasttouchmetime() {
		return lasttouchmetime;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getIcon() {
		return icon;
	}
}
