/*
 * Tests TalkingDataUtil's static bridge methods by feeding them JSON text and reading back the log
 * lines the analytics stubs write under the tag TalkingData. start() builds a fresh AppActivity
 * for each test, and its creation logs INIT first, so expected lists begin with that line.
 * checkMem samples on its own timer thread, so the memory tests fake free memory and then poll for
 * MEM log lines.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.tendcloud.tenddata.TalkingDataGA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TalkingDataUtilTest {

	/**
	 * The line TalkingDataGA.init logs from AppActivity.onCreate with TalkingDataUtil's constants.
	 */
	private static final String INIT = "init appId=YOUR_TALKINGDATA_APP_ID channelId=uc_1.2.9";

	private AppActivity activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	/** What the analytics stand-in recorded. */
	private static List<String> reported() {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TalkingData")) {
			lines.add(item.msg);
		}
		return lines;
	}

	private void setAvailableMemory(long bytes) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		// availMem is in bytes, while the code under test reports kilobytes, so 2048 * 1024 here
		// reads back as 2048.
		info.availMem = bytes;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
	}

	/** Waits at most 10 s for checkMem's timer thread to log this many MEM lines, two a sample. */
	private static int waitForMemLines(int count) throws InterruptedException {
		// Polls every 50 ms and returns the count it reached, so a timeout fails assertEquals with
		// the shortfall.
		for (int waited = 0; waited < 10000 && ShadowLog.getLogsForTag("MEM").size() < count; waited += 50) {
			Thread.sleep(50);
		}
		return ShadowLog.getLogsForTag("MEM").size();
	}

	@Test
	public void startSetsInstanceAndInitialisesAnalytics() {
		assertSame(activity, AppActivity.s_instance);
		assertEquals(Arrays.asList(INIT), reported());
	}

	@Test
	public void createAccountSetsEachField() {
		// The gender comes from the key gander; every setter logs the id given to setAccount, in
		// this order.
		TalkingDataUtil.createAccount("{\"accountId\":\"p1\",\"accountType\":\"QQ\",\"accountName\":\"Ann\","
				+ "\"level\":3,\"gander\":\"FEMALE\",\"age\":20,\"gameServer\":\"s1\"}");
		assertEquals(Arrays.asList(INIT,
				"setAccount accountId=p1",
				"setAccountType accountType=QQ accountId=p1",
				"setAccountName accountName=Ann accountId=p1",
				"setLevel level=3 accountId=p1",
				"setGender gender=FEMALE accountId=p1",
				"setAge age=20 accountId=p1",
				"setGameServer gameServer=s1 accountId=p1"), reported());
	}

	@Test
	public void unknownAccountTypeAndGenderHandNullOn() {
		// Lower-case names match no enum constant; the test expects null to be passed on rather
		// than an exception.
		TalkingDataUtil.createAccount("{\"accountId\":\"p1\",\"accountType\":\"qq\",\"gander\":\"male\"}");
		assertTrue(reported().contains("setAccountType accountType=null accountId=p1"));
		assertTrue(reported().contains("setGender gender=null accountId=p1"));
	}

	@Test
	public void absentEmptyOrNullAccountIdFallsBackToTheDeviceId() {
		// A missing key, an empty string, a JSON null and unparsable text must all fall back to
		// the device id.
		TalkingDataUtil.createAccount("{\"level\":1}");
		TalkingDataUtil.createAccount("{\"accountId\":\"\"}");
		TalkingDataUtil.createAccount("{\"accountId\":null}");
		TalkingDataUtil.createAccount("not json");
		List<String> accounts = new ArrayList<String>();
		for (String line : reported()) {
			if (line.startsWith("setAccount ")) {
				accounts.add(line);
			}
		}
		// getDeviceId keeps its id in SharedPreferences, so all four calls and this lookup see the
		// same value.
		String deviceAccount = "setAccount accountId=" + TalkingDataGA.getDeviceId(activity);
		assertEquals(Arrays.asList(deviceAccount, deviceAccount, deviceAccount, deviceAccount), accounts);
	}

	@Test
	public void doRechargeRecordsRequestAndSuccessUnderTheOrderKey() {
		// orderKey is the order id for both calls; the stub takes doubles, so the amount 60 logs
		// as 60.0.
		TalkingDataUtil.doRecharge("{\"orderKey\":\"o1\",\"props\":\"gems\",\"payment\":\"alipay\","
				+ "\"currency\":\"CNY\",\"money\":6.5,\"amount\":60}");
		assertEquals(Arrays.asList(INIT,
				"onChargeRequest orderId=o1 iapId=gems currencyAmount=6.5 currencyType=CNY"
						+ " virtualCurrencyAmount=60.0 paymentType=alipay",
				"onChargeSuccess orderId=o1"), reported());
	}

	@Test
	public void doRechargeWithoutMoneyThrowsAndReportsNothing() {
		try {
			// Without money the call throws NumberFormatException before reporting anything,
			// leaving only INIT.
			TalkingDataUtil.doRecharge("{\"orderKey\":\"o1\",\"amount\":60}");
			fail();
		} catch (NumberFormatException expected) {
		}
		assertEquals(1, reported().size());
	}

	@Test
	public void doRewardRecordsTheReward() {
		TalkingDataUtil.doReward("{\"amount\":\"10\",\"reason\":\"login\"}");
		assertTrue(reported().contains("onReward virtualCurrencyAmount=10.0 reason=login"));
	}

	@Test
	public void consumPointRecordsThePurchase() {
		TalkingDataUtil.consumPoint("{\"props\":\"sword\",\"amount\":2,\"price\":50}");
		assertTrue(reported().contains("onPurchase item=sword itemNumber=2 priceInVirtualCurrency=50.0"));
	}

	@Test
	public void usePropsRecordsTheUse() {
		TalkingDataUtil.useProps("{\"props\":\"potion\",\"amount\":3}");
		assertTrue(reported().contains("onUse item=potion itemNumber=3"));
	}

	@Test
	public void doMissionBeginRecordsTheBegin() {
		TalkingDataUtil.doMission("{\"type\":\"开始\",\"missionId\":\"m1\"}");
		assertTrue(reported().contains("onBegin missionId=m1"));
	}

	@Test
	public void doMissionRecordsCompletedAndFailedAndIgnoresOtherTypes() {
		// The first two type strings select onCompleted and onFailed, the second passing reason as
		// cause; an unknown type such as begin reports nothing.
		TalkingDataUtil.doMission("{\"type\":\"完成\",\"missionId\":\"m1\"}");
		TalkingDataUtil.doMission("{\"type\":\"失败\",\"missionId\":\"m2\",\"reason\":\"timeout\"}");
		TalkingDataUtil.doMission("{\"type\":\"begin\",\"missionId\":\"m3\"}");
		assertEquals(Arrays.asList(INIT,
				"onCompleted missionId=m1", "onFailed missionId=m2 cause=timeout"), reported());
	}

	@Test
	public void customEventSendsTheWholeMap() {
		TalkingDataUtil.customEvent("{\"event\":\"shop\",\"from\":\"menu\"}");
		// HashMap order isn't fixed, so entries are checked one at a time; the event key stays in
		// the data as well.
		String line = reported().get(1);
		assertTrue(line.startsWith("onEvent eventId=shop eventData={"));
		assertTrue(line.contains("event=shop") && line.contains("from=menu"));
	}

	@Test
	public void checkMemWaitsBelowNinetyPercentThenReportsOnceAndStops() throws Exception {
		// Total is in kB, so multiplying by 1024 gives bytes and halving leaves half the memory in
		// use: the first sample logs two MEM lines and reports nothing.
		setAvailableMemory(TalkingDataUtil.getmem_TOLAL() * 1024 / 2);
		TalkingDataUtil.checkMem(activity, "{\"event\":\"low_memory\"}");
		assertEquals(2, waitForMemLines(2));
		assertEquals(1, reported().size());
		// With nothing free, the next sample adds two MEM lines and one onEvent.
		setAvailableMemory(0);
		assertEquals(4, waitForMemLines(4));
		// A 5.5 s pause with the count still at 4 shows that sampling stopped after the report.
		Thread.sleep(5500);
		assertEquals(4, waitForMemLines(4));
		String line = reported().get(1);
		assertEquals(2, reported().size());
		assertTrue(line.startsWith("onEvent eventId=low_memory eventData={"));
		assertTrue(line.contains("RAM_Percentage=超出运行内存") && line.contains("event=low_memory"));
	}

	@Test
	public void memoryFiguresAreInKilobytes() throws Exception {
		setAvailableMemory(2048 * 1024);
		assertEquals(2048, TalkingDataUtil.getmem_UNUSED(activity));
		// Robolectric runs on the host JVM, so this reads the host's real /proc/meminfo, which
		// exists only on Linux.
		BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
		String memTotal = reader.readLine();
		reader.close();
		assertEquals("MemTotal: " + TalkingDataUtil.getmem_TOLAL() + " kB", memTotal.replaceAll(" +", " "));
	}

	@Test
	public void getMobileMsgAnswersTheDeviceMessage() {
		// This is an exact string comparison, so key order, string-quoted numbers and the
		// versionName and versionCode values must all match.
		assertEquals("{\"model\":\"" + Build.MODEL + "\",\"sdk\":\"" + Build.VERSION.SDK_INT + "\",\"release\":\""
				+ Build.VERSION.RELEASE + "\",\"versionName\":\"1.0\",\"versionCode\":\"1\"}",
				TalkingDataUtil.getMobileMSG(activity));
	}
}
