package com.nornedex.care.utils;

import com.nornedex.care.entity.Touchhours;
import com.nornedex.care.entity.User;
import com.nornedex.care.entity.WhoTouchMe;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the replies that need more than one Gson call.
 */
public class JsonPara {

	/**
	 * self/ranks: {"datas":{"touchhours":[WhoTouchMe...],"roles":[User...]}}, the users keyed by
	 * their id; a reply with error_code gives only error_code and message. Null when the reply
	 * cannot be read.
	 */
	public static Touchhours getTouchhours(String content) {
		try {
			JSONObject jo = new JSONObject(content);
			Touchhours touchhours = new Touchhours();
			touchhours.setError_code(jo.optInt("error_code"));
			touchhours.setMessage(jo.optString("message"));
			touchhours.setTouchhours(new ArrayList<WhoTouchMe>());
			touchhours.setRoles(new HashMap<Integer, User>());
			JSONObject datas = jo.optJSONObject("datas");
			if (datas == null) {
				return jo.has("error_code") ? touchhours : null;
			}
			Gson gson = new Gson();
			JSONArray hours = datas.optJSONArray("touchhours");
			if (hours != null) {
				List<WhoTouchMe> list = gson.fromJson(hours.toString(),
						new TypeToken<List<WhoTouchMe>>() {
						}.getType());
				touchhours.getTouchhours().addAll(list);
			}
			JSONArray roles = datas.optJSONArray("roles");
			if (roles != null) {
				for (int i = 0; i < roles.length(); i++) {
					User user = gson.fromJson(roles.getJSONObject(i).toString(), User.class);
					touchhours.getRoles().put(user.getId(), user);
				}
			}
			return touchhours;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * star/self/ranks: {"datas":{"ranks":[{"id","name","icon","count"}...]}}, best first. Null
	 * when the reply has no datas or cannot be read.
	 */
	public static List<User> getStarRank(String content) {
		try {
			JSONObject datas = new JSONObject(content).optJSONObject("datas");
			if (datas == null) {
				return null;
			}
			JSONArray ranks = datas.optJSONArray("ranks");
			if (ranks == null) {
				return new ArrayList<User>();
			}
			return new Gson().fromJson(ranks.toString(), new TypeToken<List<User>>() {
			}.getType());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return null;
	}
}
