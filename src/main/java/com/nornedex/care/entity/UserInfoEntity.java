/*
 * Serializable data holder for one user's profile and care values. Ids, rank, star flag and care
 * count are ints; name, nickname, birthday, careId, icon and care_day_time are strings. It has no
 * logic beyond getters and setters.
 */
package com.nornedex.care.entity;

import java.io.Serializable;

public class UserInfoEntity implements Serializable {
	private int id;
	private String name;
	private String nickname;
	/**
	 * Stored as a plain string, so no date format is checked here.
	 */
	private String birthday;
	private int rank;
	/**
	 * Read by both isStar() and getIsStar() and written by both setStar and setIsStar, so the two
	 * pairs are interchangeable; the value is an int, not a boolean.
	 */
	private int isStar;
	private int care_count;
	private String careId;
	private String icon;
	private String care_day_time;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int isStar() {
		return isStar;
	}

	public void setStar(int isStar) {
		this.isStar = isStar;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getCareId() {
		return careId;
	}

	public void setCareId(String careId) {
		this.careId = careId;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getCare_day_time() {
		return care_day_time;
	}

	public void setCare_day_time(String care_day_time) {
		this.care_day_time = care_day_time;
	}

	public int getIsStar() {
		return isStar;
	}

	public void setIsStar(int isStar) {
		this.isStar = isStar;
	}

	public int getCare_count() {
		return care_count;
	}

	public void setCare_count(int care_count) {
		this.care_count = care_count;
	}

}
