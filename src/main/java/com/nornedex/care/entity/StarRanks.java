/*
 * Holds an int starid, an int count and a selfrank list of strings. The list reference is stored
 * and returned as given, so callers share it.
 */
package com.nornedex.care.entity;

import java.util.List;

public class StarRanks {
	private int starid;
	private int count;
	private List<String> selfrank;

	public int getStarid() {
		return starid;
	}

	public void setStarid(int starid) {
		this.starid = starid;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<String> getSelfrank() {
		return selfrank;
	}

	public void setSelfrank(List<String> selfrank) {
		this.selfrank = selfrank;
	}

}
