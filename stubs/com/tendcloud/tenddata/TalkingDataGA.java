// Stand-in for the TalkingData game-analytics SDK, which no registry here serves: it sends nothing
// and records each call it is given as one android.util.Log line under the tag "TalkingData".
package com.tendcloud.tenddata;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

public class TalkingDataGA {

	static final String TAG = "TalkingData";

	public static void init(Context context, String appId, String channelId) {
		Log.i(TAG, "init appId=" + appId + " channelId=" + channelId);
	}

	/**
	 * An id made once per install and kept in the app's SharedPreferences.
	 */
	public static String getDeviceId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("talkingdata", Context.MODE_PRIVATE);
		String deviceId = prefs.getString("deviceId", null);
		if (deviceId == null) {
			deviceId = UUID.randomUUID().toString();
			prefs.edit().putString("deviceId", deviceId).commit();
		}
		return deviceId;
	}

	public static void onEvent(String eventId, Map<String, Object> eventData) {
		Log.i(TAG, "onEvent eventId=" + eventId + " eventData=" + eventData);
	}
}
