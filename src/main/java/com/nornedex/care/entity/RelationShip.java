package com.nornedex.care.entity;

import java.util.List;

/**
 * The "datas" of a relationship reply: relations and stars.
 */
public class RelationShip {

	private List<User> stars;

	public List<User> getStars() {
		return stars;
	}
}
