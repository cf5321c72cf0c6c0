/*
 * Holds one activity entry: icon and bigicon as strings, content, main title and subtitle.
 * MyActionAdapter shows maintitle and subtitle, and passes icon to ImageLoader as the image
 * address.
 */
package com.nornedex.care.entity;

/**
 * 活动
 */
public class ActionEntity {

	private String icon;
	private String bigicon;
	private String content;
	private String maintitle;
	private String subtitle;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getBigicon() {
		return bigicon;
	}

	public void setBigicon(String bigicon) {
		this.bigicon = bigicon;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMaintitle() {
		return maintitle;
	}

	public void setMaintitle(String maintitle) {
		this.maintitle = maintitle;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
}
