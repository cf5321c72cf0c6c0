package com.nornedex.care.utils;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.nornedex.care.R;
import com.nornedex.care.variable.Constant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class Tools {

	/** The relationship list that ships in the app's assets */
	private static final String RELATIONSHIP_FILE = "relationship.json";

	/** Pictures of the relations, in the order of Constant.RELATIONSHIPS */
	private static final int[] RELATION_DRAWABLES = { R.drawable.ba, R.drawable.ma,
			R.drawable.lover, R.drawable.bf, R.drawable.gf, R.drawable.child, R.drawable.zhangbei,
			R.drawable.friend, R.drawable.anlian, R.drawable.pet, R.drawable.qita };

	private static final String[] BIG_MONTHS = { "一月", "二月", "三月", "四月", "五月", "六月", "七月",
			"八月", "九月", "十月", "十一月", "十二月" };

	/**
	 * True for null, blank text and the text "null".
	 */
	public static boolean isNull(String str) {
		return str == null || str.trim().length() == 0 || "null".equals(str.trim());
	}

	/**
	 * 读取assets中的关系列表
	 */
	public static String getFromAssets(Context context) {
		InputStream in = null;
		try {
			in = context.getAssets().open(RELATIONSHIP_FILE);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 关闭软键盘
	 */
	public static void closeSoftKey(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * The picture of a relation by its id (from 1); other ids get the picture of 其他.
	 */
	public static int getDrawable(int relationId) {
		if (relationId >= 1 && relationId <= RELATION_DRAWABLES.length) {
			return RELATION_DRAWABLES[relationId - 1];
		}
		return R.drawable.qita;
	}

	/**
	 * "3" or "03" gives "三月".
	 */
	public static String getBigMonth(String month) {
		try {
			return BIG_MONTHS[Integer.parseInt(month.trim()) - 1];
		} catch (RuntimeException e) {
			return month;
		}
	}

	/**
	 * The id of a relation by its name, or 0 for an unknown name.
	 */
	public static int getRelationShipId(String name) {
		for (int i = 0; i < Constant.RELATIONSHIPS.length; i++) {
			if (Constant.RELATIONSHIPS[i].equals(name)) {
				return i + 1;
			}
		}
		return 0;
	}

	/**
	 * Makes the app's picture folder of that name on external storage and gives its path.
	 */
	public static String createPictureFolder(String name) {
		File folder = new File(Environment.getExternalStorageDirectory(), "care/" + name);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return folder.getAbsolutePath();
	}
}
