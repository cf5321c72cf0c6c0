/*
 * Plain data holder with a getter and setter for each of its eight fields. It keeps ids and flags
 * as ints except touchselfid, which is a string. It has only the default constructor, so each
 * field is 0 or null until set.
 */
package com.nornedex.care.entity;

public class AddCarePersonInfo {
	private int id;
	private String name;
	private String createtime;
	private int userid;
	private String touchselfid;
	/**
	 * Kept as an int rather than a boolean, and nothing in this class limits it to 0 or 1.
	 */
	private int isnotify;
	private int touchuserid;
	private int relationid;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public int getUserid() {
		return userid;
	}
	public void setUserid(int userid) {
		this.userid = userid;
	}
	public String getTouchselfid() {
		return touchselfid;
	}
	public void setTouchselfid(String touchselfid) {
		this.touchselfid = touchselfid;
	}
	public int getIsnotify() {
		return isnotify;
	}
	public void setIsnotify(int isnotify) {
		this.isnotify = isnotify;
	}
	public int getTouchuserid() {
		return touchuserid;
	}
	public void setTouchuserid(int touchuserid) {
		this.touchuserid = touchuserid;
	}
	public int getRelationid() {
		return relationid;
	}
	public void setRelationid(int relationid) {
		this.relationid = relationid;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
}
