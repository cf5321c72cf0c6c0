package com.nornedex.care.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user's stored fields; text that was never set reads as "".
 */
public class SharedPrefUtils {

	private SharedPreferences sp;

	public SharedPrefUtils(Context context) {
		sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	private String get(String key) {
		return sp.getString(key, "");
	}

	private void put(String key, String value) {
		sp.edit().putString(key, value == null ? "" : value).commit();
	}

	public String getOpenId() {
		return get("openid");
	}

	public void setOpenId(String openId) {
		put("openid", openId);
	}

	public String getSessionid() {
		return get("sessionid");
	}

	public void setSessionid(String sessionid) {
		put("sessionid", sessionid);
	}

	public int getId() {
		return sp.getInt("id", 0);
	}

	public void setId(int id) {
		sp.edit().putInt("id", id).commit();
	}

	/** 牵挂号 */
	public String getCareId() {
		return get("careid");
	}

	public void setCareId(String careId) {
		put("careid", careId);
	}

	public String getNickName() {
		return get("nickname");
	}

	public void setNickName(String nickName) {
		put("nickname", nickName);
	}

	/** 头像地址 */
	public String getImag() {
		return get("imag");
	}

	public void setImag(String imag) {
		put("imag", imag);
	}

	public String getBirthday() {
		return get("birthday");
	}

	public void setBirthday(String birthday) {
		put("birthday", birthday);
	}

	/** 累计被牵挂次数 */
	public int getCareCount() {
		return sp.getInt("carecount", 0);
	}

	public void setCareCount(int careCount) {
		sp.edit().putInt("carecount", careCount).commit();
	}

	/** 1 when notifications are on, -1 when off */
	public int getNotify() {
		return sp.getInt("notify", 1);
	}

	public void setNotify(int notify) {
		sp.edit().putInt("notify", notify).commit();
	}

	public void setLastreadtouchmetime(String time) {
		put("lastreadtouchmetime", time);
	}

	public void setLasttouchmetime(String time) {
		put("lasttouchmetime", time);
	}

	/** When the care ID was created */
	public String getCreatetime() {
		return get("createtime");
	}

	public void setCreatetime(String createtime) {
		put("createtime", createtime);
	}

	/** Whether the relationship list is in the database */
	public boolean getRelationShip() {
		return sp.getBoolean("relationship", false);
	}

	public void setRelationShip(boolean loaded) {
		sp.edit().putBoolean("relationship", loaded).commit();
	}

	/** The heart on the tab has been seen, so it needs no first-time beat any more. */
	public void setFirstNeedMoveHeart() {
		sp.edit().putBoolean("firstneedmoveheart", false).commit();
	}

	/** Whether the legacy data still waits to be moved */
	public void setNeedAddOld(boolean needAddOld) {
		sp.edit().putBoolean("needaddold", needAddOld).commit();
	}
}
