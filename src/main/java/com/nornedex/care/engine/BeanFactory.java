package com.nornedex.care.engine;

import com.nornedex.care.engine.impl.ChoosePictureImpl;
import com.nornedex.care.engine.impl.SQLOperateImpl;

/**
 * Gives a new implementation of an engine interface, or null for an unknown one.
 */
public class BeanFactory {

	@SuppressWarnings("unchecked")
	public static <T> T getImpl(Class<T> clazz) {
		if (clazz == SQLOperate.class) {
			return (T) new SQLOperateImpl();
		} else if (clazz == ChoosePicture.class) {
			return (T) new ChoosePictureImpl();
		}
		return null;
	}
}
