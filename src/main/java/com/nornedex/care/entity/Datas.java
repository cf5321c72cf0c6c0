/*
 * Pairs one Role with a list of User objects.
 */
package com.nornedex.care.entity;

import java.util.List;

public class Datas {

	private Role role;
	private List<User> touches;

	/**
	 * getUser and setUser read and replace the same touches field as getTouches and setTouches.
	 */
	public List<User> getUser() {
		return touches;
	}

	public void setUser(List<User> touches) {
		this.touches = touches;
	}

	public List<User> getTouches() {
		return touches;
	}

	public void setTouches(List<User> touches) {
		this.touches = touches;
	}

	public Role getRole() {
		return role;
	}

	public void setRole(Role role) {
		this.role = role;
	}

}
