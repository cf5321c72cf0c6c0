/*
 * Reply holding error_code and message, a list of WhoTouchMe hourly records in touchhours, and
 * roles, a map from Integer id to User. Every field has a getter and setter.
 */
package com.nornedex.care.entity;

import java.util.HashMap;
import java.util.List;

/**
 * Who cared for me, hour by hour, and those users by id.
 */
public class Touchhours {

	private int error_code;
	private String message;
	private List<WhoTouchMe> touchhours;
	/**
	 * Keyed by boxed Integer ids, so lookups must use an int or Integer value.
	 */
	private HashMap<Integer, User> roles;

	public int getError_code() {
		return error_code;
	}

	public void setError_code(int error_code) {
		this.error_code = error_code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public List<WhoTouchMe> getTouchhours() {
		return touchhours;
	}

	public void setTouchhours(List<WhoTouchMe> touchhours) {
		this.touchhours = touchhours;
	}

	public HashMap<Integer, User> getRoles() {
		return roles;
	}

	public void setRoles(HashMap<Integer, User> roles) {
		this.roles = roles;
	}
}
