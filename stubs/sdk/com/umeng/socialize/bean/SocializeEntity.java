// Stand-in for the Umeng social SDK's record of a share: what was shared, and where.
package com.umeng.socialize.bean;

import com.umeng.socialize.media.UMImage;

public class SocializeEntity {

	public final SHARE_MEDIA platform;
	public final String title;
	public final String content;
	public final String targetUrl;
	public final UMImage media;

	public SocializeEntity(SHARE_MEDIA platform, String title, String content, String targetUrl, UMImage media) {
		this.platform = platform;
		this.title = title;
		this.content = content;
		this.targetUrl = targetUrl;
		this.media = media;
	}

	@Override
	public String toString() {
		return platform + ": " + title + " / " + content + " / " + targetUrl + " / " + media;
	}
}
