/*
 * Pairs an Android View with the UserInfoEntity it shows, so code holding one can reach the other.
 */
package com.nornedex.care.entity;

import android.view.View;

public class ViewEntity {
	private View view;
	private UserInfoEntity entity;

	public View getView() {
		return view;
	}

	public UserInfoEntity getEntity() {
		return entity;
	}

	public void setEntity(UserInfoEntity entity) {
		this.entity = entity;
	}

	public void setView(View view) {
		this.view = view;
	}
}
