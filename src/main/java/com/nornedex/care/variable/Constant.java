package com.nornedex.care.variable;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

public class Constant {

	/**
	 * Relation names in the order of the relation dialog; a relation's id is its index plus one,
	 * as in the relationship list shipped in assets.
	 */
	public static final String[] RELATIONSHIPS = { "爸爸", "妈妈", "爱人", "男友", "女友", "孩子",
			"家人", "朋友", "暗恋", "爱宠", "其他" };

	/** 分享 */
	public static final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
}
