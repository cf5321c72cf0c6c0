package com.nornedex.care.entity;

/**
 * A changed user of the care log, keyed by its id.
 */
public class CareLogEntity {

	private int id;
	private User user;

	public int getId() {
		return id;
	}

	public User getUser() {
		return user;
	}
}
