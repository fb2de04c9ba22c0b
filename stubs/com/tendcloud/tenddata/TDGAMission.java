// Stand-in for the TalkingData game-analytics SDK's missions: it sends nothing and logs each call
// under the tag "TalkingData".
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAMission {

	public static void onBegin(String missionId) {
		Log.i(TalkingDataGA.TAG, "onBegin missionId=" + missionId);
	}

	public static void onCompleted(String missionId) {
		Log.i(TalkingDataGA.TAG, "onCompleted missionId=" + missionId);
	}

	public static void onFailed(String missionId, String cause) {
		Log.i(TalkingDataGA.TAG, "onFailed missionId=" + missionId + " cause=" + cause);
	}
}
