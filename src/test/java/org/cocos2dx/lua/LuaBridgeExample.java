/*
 * Robolectric harness that replays a script of bridge calls against TalkingDataUtil. For each call
 * it prints the call and any return value, and ShadowLog echoes every log line the stubs write.
 */
package org.cocos2dx.lua;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Does the hosts' part: starts AppActivity as Android would, then makes each call of the file named
 * by the system property "calls" as the Lua bridge does, one "method {json}" a line.
 */
@RunWith(RobolectricTestRunner.class)
public class LuaBridgeExample {

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty()) {
				continue;
			}
			String[] call = line.trim().split(" ", 2);
			System.out.println("> " + line.trim());
			// This baseline count lets the wait below tell when this call's own memory sample has
			// arrived.
			int memSamples = ShadowLog.getLogsForTag("MEM").size();
			// Matching is by name alone, so every public overload with that name is invoked in
			// turn.
			for (Method method : TalkingDataUtil.class.getMethods()) {
				if (!method.getName().equals(call[0])) {
					continue;
				}
				Class<?>[] types = method.getParameterTypes();
				Object[] args = new Object[types.length];
				for (int i = 0; i < types.length; i++) {
					// A Context parameter gets the activity and every other parameter gets the
					// rest of the line, the JSON text, so checkMem(Context, String) receives both.
					args[i] = types[i] == Context.class ? activity : call[1];
				}
				// A null target works only for static methods.
				Object result = method.invoke(null, args);
				if (method.getReturnType() != void.class) {
					System.out.println("= " + result);
				}
			}
			// checkMem samples on its own timer thread: let its first sample (two MEM lines) finish.
			for (int waited = 0; call[0].equals("checkMem") && waited < 10000
					&& ShadowLog.getLogsForTag("MEM").size() < memSamples + 2; waited += 100) {
				// At most 100 naps of 100 ms, so a sample that never arrives costs 10 s rather
				// than a hang.
				Thread.sleep(100);
			}
		}
	}
}
