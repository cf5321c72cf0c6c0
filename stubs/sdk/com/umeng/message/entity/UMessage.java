// Stand-in for Umeng's push message: the fields the app reads, taken from the message's JSON.
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads only these fields, while Umeng's UMessage also carries title, ticker and after-open fields
 * from the same JSON.
 */
public class UMessage {

	public String msg_id;
	public String text;
	public int builder_id;
	public boolean play_sound;
	public boolean play_lights;
	public boolean play_vibrate;
	public Map<String, String> extra = new HashMap<String, String>();

	/** {"msg_id":..., "text":..., "builder_id":int, "play_sound"/"play_lights"/"play_vibrate":bool, "extra":{...}} */
	public UMessage(JSONObject json) throws JSONException {
		msg_id = json.getString("msg_id");
		text = json.optString("text", "");
		builder_id = json.optInt("builder_id", 0);
		play_sound = json.optBoolean("play_sound", true);
		play_lights = json.optBoolean("play_lights", true);
		play_vibrate = json.optBoolean("play_vibrate", true);
		JSONObject ex = json.optJSONObject("extra");
		if (ex != null) {
			Iterator<String> keys = ex.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				extra.put(key, ex.getString(key));
			}
		}
	}

	@Override
	public String toString() {
		return "UMessage{msg_id=" + msg_id + ", text=" + text + ", extra=" + extra + "}";
	}
}
