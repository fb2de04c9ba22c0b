/*
 * Turns JSON strings from Lua into TalkingData game-analytics calls. Each public method parses its
 * argument with JsonUtil.jsonToMap, reads keys through String.valueOf, converts numbers and enum
 * names, and passes them to the TalkingData SDK. A key absent from the map reads as the text
 * "null"; only createAccount skips such fields, and the numeric parsers elsewhere throw on them.
 * checkMem keeps one repeating Timer in the static mTimer, whose CheckMemTask samples memory and
 * sends one custom event and stops once usage passes 90%. getMobileMSG and getPackageInfo build a
 * device and app description string.
 */
package org.cocos2dx.lua;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAAccount.AccountType;
import com.tendcloud.tenddata.TDGAAccount.Gender;
import com.tendcloud.tenddata.TDGAItem;
import com.tendcloud.tenddata.TDGAMission;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TalkingDataUtil {
	
	
	public static String TalkingData_APPID = "YOUR_TALKINGDATA_APP_ID";
	public static String TalkingData_Channel = "uc_1.2.9";	
	/**
	 * Shared by checkMem, which replaces it on each call, and by CheckMemTask, which cancels it
	 * once usage passes 90%; after that cancel it stays non-null.
	 */
	private static Timer mTimer = null;
	
	/**
	 * 创建account数据
	 * @param {"accountId": "XXXX", "accountType":"ANONYMOUS","accountName": "XXXX", "level": XXXX,	"gander": "XXXX", "age": XXXX, "gameServer": "XXXX"}
	 */
	public static void createAccount(final String luaJsonString){
		Map<String,Object> map = JsonUtil.jsonToMap(luaJsonString);
		// A missing accountId becomes "null", which isEmpty treats as empty, so the TalkingData
		// device ID is used as the account ID instead.
		String sAccountId = String.valueOf( map.get("accountId") );
		if(isEmpty(sAccountId))
		{
			sAccountId = TalkingDataGA.getDeviceId(AppActivity.s_instance);
		}
		
		// setAccount has to come first, because every later setter acts on the account object it
		// returns.
		TDGAAccount account = TDGAAccount.setAccount(sAccountId);
		
		String sAccountType = String.valueOf( map.get("accountType") );  //TDGAAccount.AccountType
		if(!isEmpty(sAccountType))
		{			
			// getAccountType returns null for any name it does not match exactly, and that null is
			// still passed to setAccountType.
			TDGAAccount.AccountType accountType = getAccountType(sAccountType);
			account.setAccountType(accountType);
		}	
		
		String sAccountName = String.valueOf( map.get("accountName") );
		if(!isEmpty(sAccountName))
			account.setAccountName(sAccountName);
		
		String sLevel = String.valueOf( map.get("level") );
		if(!isEmpty(sLevel))
		{
			// Integer.parseInt accepts only whole-number text, so a value such as "12.5" throws
			// NumberFormatException, which nothing here catches; the fields already set stay set.
			int level = Integer.parseInt(sLevel);
			account.setLevel(level);
		}	
		
		// Reads the key "gander", as in the documented JSON, so a key spelled "gender" is ignored.
		String sGender = String.valueOf( map.get("gander") );   //TDGAAccount.Gender
		if(!isEmpty(sGender))
		{			
			TDGAAccount.Gender gender = getGender(sGender);
			account.setGender(gender);
		}

		String sAge = String.valueOf( map.get("age") );
		if(!isEmpty(sAge))
		{	
			int age = Integer.parseInt(sAge);			
			account.setAge(age);
		}
		
		String sGameServer = String.valueOf( map.get("gameServer") );
		if(!isEmpty(sGameServer))
			account.setGameServer(sGameServer);
		
	}
	

	/**
	 * 充值
	 * @param luaJsonString
	 * {"orderKey":"XXXX", "props":"XXXX","payment": "XXXX", "currency": "XXXX",	"money": XXXX, "amount": XXXX}
	 */
	public static void doRecharge(final String luaJsonString) {
		Map<String,Object> map = JsonUtil.jsonToMap(luaJsonString); 	
		String sOrderKey = String.valueOf( map.get("orderKey") );
		String sProps = String.valueOf( map.get("props") );
		String sCurrencyType = String.valueOf( map.get("currency") );
		String sPaymentType = String.valueOf( map.get("payment") );
		// Missing money or amount gives parseDouble("null"), which throws before either SDK call,
		// so no charge is reported.
		double dMoneyAmount = Double.parseDouble(String.valueOf( map.get("money") ));
		double dVirtualCurrencyAmount = Double.parseDouble(String.valueOf( map.get("amount") ));
		
		// The request and its success are reported back to back with the same order key, so every
		// recharge passed in is recorded as completed.
		TDGAVirtualCurrency.onChargeRequest(sOrderKey, sProps, dMoneyAmount, sCurrencyType, dVirtualCurrencyAmount, sPaymentType);
		TDGAVirtualCurrency.onChargeSuccess(sOrderKey);		
	}
	
	
	/**
	 * 记录游戏赠送或被赠送的货币
	 * @param luaJsonString
	 * {"amount":"XXXX", "reason":"xxxxx"}
	 */
	public static void doReward(final String luaJsonString) {
		Map<String,Object> map = JsonUtil.jsonToMap(luaJsonString); 		
		// amount is parsed as a double, so both "5" and "5.5" are accepted; a missing amount
		// throws NumberFormatException.
		double dVirtualCurrencyAmount = Double.parseDouble(String.valueOf( map.get("amount") ));
		String sReason = String.valueOf( map.get("reason") );	
		TDGAVirtualCurrency.onReward(dVirtualCurrencyAmount, sReason);
	}
	
	/**
	 * 记录物品的购买
	 * @param luaJsonString
	 * {"props":"XXXX", "amount":"XXXX", "price":"XXXX"}
	 */
	public static void consumPoint(final String luaJsonString) {
		Map<String,Object> map = JsonUtil.jsonToMap(luaJsonString);	
		String sProps = String.valueOf( map.get("props") );
		// amount must be whole-number text here, unlike price, which accepts decimals.
		int iAmount = Integer.parseInt(String.valueOf( map.get("amount") ));
		double dPrice = Double.parseDouble(String.valueOf( map.get("price") ));
		TDGAItem.onPurchase(sProps, iAmount, dPrice);
	}
	
	/**
	 * 使用物品
	 * @param luaJsonString
	 * {"props":"XXXX", "amount":"XXXX"}
	 */
	public static void useProps(final String luaJsonString) {
		Map<String,Object> map = JsonUtil.jsonToMap(luaJsonString);	
		String sProps = String.valueOf( map.get("props") );
		int iAmount = Integer.parseInt(String.valueOf( map.get("amount") ));		
		TDGAItem.onUse(sProps, iAmount);
	}
	
	/**
	 * 关卡统计
	 * @param luaJsonString
	 * {"type":"XXXX", "missionId":"XXXX", "reason":"xxxx"}
	 */
	public static void doMission(final String luaJsonString) {
		Map<String,Object> map = JsonUtil.jsonToMap(luaJsonString);
		String sMissionType = String.valueOf( map.get("type") );  //开始、完成、失败
		String sMissionId = String.valueOf( map.get("missionId") );		
		
		// getMissionType maps the three Chinese words to 0, 1 and 2; for example "完成" gives 1 and
		// calls onCompleted, while any other text gives -1 and reports nothing.
		switch (getMissionType(sMissionType)) {
		case 0:
			TDGAMission.onBegin(sMissionId); 
			break;
		case 1:			
			TDGAMission.onCompleted(sMissionId);
			break;
		case 2:
			// reason is read only for failures, so begin and complete calls ignore it.
			String sReason = String.valueOf( map.get("reason") );
			TDGAMission.onFailed(sMissionId, sReason);
			break;

		default:
			break;
		}	
	}
	
	/**
	 * 自定义事件
	 * @param luaJsonString {"event" : "XXXX", "Key1":"Value1", "Key2":"Value2", ... }
	 */
	public static void customEvent(final String luaJsonString)
	{
		Map<String,Object> map = JsonUtil.jsonToMap(luaJsonString); 		
		String sEvent = String.valueOf( map.get("event") );		
		// The whole map, including the "event" key itself, is sent as the event's parameters.
		TalkingDataGA.onEvent(sEvent, map);	
	}
	
	/**
	 * TalkingDataUtil.checkMem
	 * @param luaJsonString {"event" : "XXXX"}
	 */
	public static void checkMem(Context context, final String luaJsonString)
	{
		// Cancelling the old timer before creating a new one keeps a single sampling loop, so a
		// second call restarts sampling with the new context and JSON.
		if(mTimer == null)
		{
			mTimer = new Timer();
		}
		else
		{
			mTimer.cancel();
			mTimer = new Timer();
		}
		//每5秒执行一次任务，首次执行没有延迟
		mTimer.scheduleAtFixedRate(new CheckMemTask(context, luaJsonString), 0, 5000);		
	}
	/**
	 * availMem is in bytes and dividing by 1024 gives KB, matching the unit of getmem_TOLAL; for
	 * example 1,572,864,000 bytes gives 1,536,000.
	 */
	public static long getmem_UNUSED(Context context) {
        long memUnused;
        // 得到ActivityManager
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // 创建ActivityManager.MemoryInfo对象
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // 取剩余内存空间
        memUnused = mi.availMem / 1024;
        return memUnused;
    }
    /**
     * Reads only the first line of /proc/meminfo, normally the MemTotal line, and returns its KB
     * figure.
     */
    public static long getmem_TOLAL() 
    {
        long memTotal;
        // /proc/meminfo读出的内核信息进行解释
        String path = "/proc/meminfo";
        String content = null;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(path), 8);
            String line;
            // If the file cannot be opened or read, content stays null and the indexOf call below
            // throws NullPointerException.
            if ((line = br.readLine()) != null) {
                content = line;
            }
        } 
        catch (FileNotFoundException e) 
        {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        //beginIndex
        int begin = content.indexOf(':');
        //endIndex
        int end = content.indexOf('k');
        //截取字符串信息
        content = content.substring(begin + 1, end).trim();
        // The number lies between the first ':' and the first 'k'; "MemTotal:    3882316 kB" gives
        // "3882316" after trim.
        memTotal = Integer.parseInt(content);
        return memTotal;
    }
	
	public static String getMobileMSG(Context context) {
        String sModel = Build.MODEL;
        int iSdk = Build.VERSION.SDK_INT;
        String sRelease = Build.VERSION.RELEASE;
        // getPackageInfo returns null if the lookup throws, and these field reads then throw
        // NullPointerException; it is also called once per field.
        String sVersionName = TalkingDataUtil.getPackageInfo(context).versionName;
        int versionCode = TalkingDataUtil.getPackageInfo(context).versionCode;

        // Every value, numbers included, is written as a quoted string, for example "sdk":"30".
        StringBuffer msg = new StringBuffer();
        msg.append("{");
        msg.append("\"model\":\"" + sModel + "\",");
        msg.append("\"sdk\":\"" + iSdk + "\",");
        msg.append("\"release\":\"" + sRelease + "\",");
        msg.append("\"versionName\":\"" + sVersionName + "\",");
        msg.append("\"versionCode\":\"" + versionCode + "\"");
        msg.append("}");
        return msg.toString();
    }
	
	/**
	 * Returns null instead of throwing when the package lookup fails; callers must handle that.
	 */
	private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            return pi;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }
	
	/**
	 * Holds the context and JSON given to checkMem so each timer run can sample memory and build
	 * the event.
	 */
	static class CheckMemTask extends TimerTask  
	{  
		private Context mContext = null;
		private String mLuaJsonString = null;
		
		public CheckMemTask(Context context,final String luaJsonString)
		{
			mContext = context;
			mLuaJsonString = luaJsonString;
		}
	    @Override  	   
	    public void run() 
	    {  	    	
	    	//剩余内存
			long mem_unused = getmem_UNUSED(mContext);			
			//总内存			
			long mem_total = getmem_TOLAL();			
			Log.d("MEM", "剩余内存：" + mem_unused + ";  总内存：" + mem_total);
			
			String result = "";
			//格式化小数
			NumberFormat nf = NumberFormat.getInstance();			
			//设置保留多少位小数			
			nf.setMaximumFractionDigits(2);            
			//占用内存比例
			float fRamPercentage =  ((float)(mem_total - mem_unused) / mem_total) * 100;			
			// Formatted with the default locale and at most two decimals, so 92.456 becomes
			// "92.46"; the string is used only in the log line.
			result = nf.format( fRamPercentage);
			//over 90%
			if (fRamPercentage > 90)
			{
				//上传占用内存值
				Map<String,Object> map = JsonUtil.jsonToMap(mLuaJsonString); 		
				String sEvent = String.valueOf( map.get("event") );	
				// The fixed text goes under RAM_Percentage, not the computed percentage, alongside
				// the original JSON keys.
				map.put("RAM_Percentage", "超出运行内存");
				TalkingDataGA.onEvent(sEvent, map);
						     	
		     	// Cancelling the shared timer and this task stops all later runs; the log line
		     	// below still runs once.
		     	if (null != mTimer)
		     	{
		     		mTimer.cancel();		     		
		     	}
		     	this.cancel();
			}	
            Log.d("MEM", "当前内存为：" + result + "%");
	    } 
	}
	
	/**
	 * Matching is exact and case-sensitive, so "male" or any other text returns null.
	 */
	private static Gender getGender(String gender) 
	{
    	if("MALE".equals(gender))
    	{
    		return Gender.MALE;
    	}
    	else if("FEMALE".equals(gender)) 
    	{
    		return Gender.FEMALE;
    	}
    	else if("UNKNOW".equals(gender))
    	{
    		return Gender.UNKNOW;
    	}
    	else
    	{
    		return null;
    	}
	}
    
	/**
	 * Names must match the AccountType constants exactly, including case; anything else returns
	 * null.
	 */
	private static AccountType getAccountType(String accountType) 
	{
    	if("ANONYMOUS".equals(accountType))
    	{
    		return AccountType.ANONYMOUS;
    	}
    	else if("REGISTERED".equals(accountType))
    	{
    		return AccountType.REGISTERED;
    	}
    	else if("SINA_WEIBO".equals(accountType))
    	{
    		return AccountType.SINA_WEIBO;
    	}
		else if("QQ".equals(accountType))
		{
			return AccountType.QQ;
		}
		else if("QQ_WEIBO".equals(accountType))
		{
			return AccountType.QQ_WEIBO;
		}
		else if("ND91".equals(accountType))
		{
			return AccountType.ND91;
		}
		else if("TYPE1".equals(accountType))
		{
			return AccountType.TYPE1;
		}
		else if("TYPE2".equals(accountType))
		{
			return AccountType.TYPE2;
		}
		else if("TYPE3".equals(accountType))
		{
			return AccountType.TYPE3;
		}
		else if("TYPE4".equals(accountType))
		{
			return AccountType.TYPE4;
		}
		else if("TYPE5".equals(accountType))
		{
			return AccountType.TYPE5;
		}
		else if("TYPE6".equals(accountType))
		{
			return AccountType.TYPE6;
		}
		else if("TYPE7".equals(accountType))
		{
			return AccountType.TYPE7;
		}
		else if("TYPE8".equals(accountType))
		{
			return AccountType.TYPE8;
		}
		else if("TYPE9".equals(accountType))
		{
			return AccountType.TYPE9;
		}
		else if("TYPE10".equals(accountType))
		{
			return AccountType.TYPE10;
		}
		else
		{
    		return null;
    	}
	}
    
    /**
     * The three words are matched exactly; doMission reports nothing for -1.
     */
    private static int getMissionType(String type) 
    {
    	if("开始".equals(type))
    	{
    		return 0;
    	}
    	else if("完成".equals(type))
    	{
    		return 1;
    	}
    	else if("失败".equals(type))
    	{
    		return 2;
    	}
    	else
    	{
    		return -1;
    	}
    }
    
    private static boolean isEmpty(String str) 
    {
    	// The text "null" counts as empty because String.valueOf turns a missing map value into
    	// it; a real value spelled "null" is skipped as well.
    	if (str == null || "null".equals(str) || "".equals(str))
    	{
    		return true;
    	}
    	else
    	{
    		return false;
    	}
	}
}
