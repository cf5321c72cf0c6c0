package com.nornedex.care.variable;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.nornedex.care.engine.SQLOperate;
import com.nornedex.care.entity.User;
import com.nornedex.care.utils.SharedPrefUtils;
import com.loopj.android.http.AsyncHttpClient;

import java.util.HashMap;

/**
 * State shared across the app: the signed-in user, the http client, the database handle and the
 * stars by id, plus flags of the picture flow and of the main screen.
 */
public class GlobalVariables {

	public static SharedPrefUtils user;

	public static AsyncHttpClient httpClient;

	public static SQLOperate sqlOperate;

	public static SQLiteDatabase db;

	public static String device_token;

	/** Stars by id, as SQLOperate.relationShip() gives them. */
	public static HashMap<Integer, User> relationShip;

	public static boolean flag_APP_IS_CLOSED;

	/** Picture mode given to ChoosePicture.showPopu. */
	public static int takePhoto;

	/** The last picture read by the picture flow. */
	public static Uri uri;

	/** Set once a picked picture is shown. */
	public static boolean photoHave;
}
