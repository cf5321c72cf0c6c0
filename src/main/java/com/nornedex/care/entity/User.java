package com.nornedex.care.entity;

import java.io.Serializable;

/**
 * A person or star I care about (a touch), a relation or star of the relationship list, or a user
 * who cares about me; field names are the server's JSON keys.
 */
public class User implements Serializable {

	private int id;
	/** 关系id; for a star, the star's id */
	private int relationid;
	private String name;
	private String icon;
	/** 1 for a star */
	private int isstar;
	private String birthday;
	/** 牵挂号 */
	private String touchselfid;
	private int count;
	private String createtime;
	private int rank;
	private int daycount;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getRelationid() {
		return relationid;
	}

	public void setRelationid(int relationid) {
		this.relationid = relationid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getIsstar() {
		return isstar;
	}

	public void setIsstar(int isstar) {
		this.isstar = isstar;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getTouchselfid() {
		return touchselfid;
	}

	public void setTouchselfid(String touchselfid) {
		this.touchselfid = touchselfid;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getDaycount() {
		return daycount;
	}

	public void setDaycount(int daycount) {
		this.daycount = daycount;
	}
}
