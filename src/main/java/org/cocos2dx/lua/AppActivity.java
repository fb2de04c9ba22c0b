/*
 * Android entry activity: on creation it publishes itself in s_instance for static callers and
 * starts analytics with TalkingDataUtil's app and channel constants.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.os.Bundle;

import com.tendcloud.tenddata.TalkingDataGA;

public class AppActivity extends Activity {
	
	public static AppActivity s_instance = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		s_instance = this;
		TalkingDataGA.init(this, TalkingDataUtil.TalkingData_APPID, TalkingDataUtil.TalkingData_Channel);
	}
}
