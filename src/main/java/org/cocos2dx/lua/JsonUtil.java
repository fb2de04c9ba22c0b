/*
 * Converts JSON text from the Lua side into a HashMap; only top-level keys are copied, so nested
 * objects and arrays stay as org.json values.
 */
package org.cocos2dx.lua;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JsonUtil {
	
	/**
	 * Reads a flat JSON object into a map of its keys and values. Text that is not a JSON object
	 * prints its stack trace and gives an empty map.
	 */
	public static Map<String,Object> jsonToMap(String jsonString) {
		Map<String,Object> map = new HashMap<String,Object>();
		try {
			JSONObject json = new JSONObject(jsonString);
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// A JSON null is stored as JSONObject.NULL, not as a Java null.
				map.put(key, json.get(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}
}
