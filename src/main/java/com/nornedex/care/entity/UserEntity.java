/*
 * Reply wrapper with error_code, message and its payload in datas; getters only.
 */
package com.nornedex.care.entity;

/**
 * Reply of data/get and touch/add/old.
 */
public class UserEntity {

	private int error_code;
	private String message;
	private Datas datas;

	public int getError_code() {
		return error_code;
	}

	public String getMessage() {
		return message;
	}

	public Datas getDatas() {
		return datas;
	}
}
