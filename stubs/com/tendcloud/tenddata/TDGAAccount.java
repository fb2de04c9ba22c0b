// Stand-in for the TalkingData game-analytics SDK's account: it sends nothing and logs each call
// with the account id under the tag "TalkingData".
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAAccount {

	public enum AccountType {
		ANONYMOUS, REGISTERED, SINA_WEIBO, QQ, QQ_WEIBO, ND91,
		TYPE1, TYPE2, TYPE3, TYPE4, TYPE5, TYPE6, TYPE7, TYPE8, TYPE9, TYPE10
	}

	public enum Gender {
		MALE, FEMALE, UNKNOW
	}

	private final String accountId;

	private TDGAAccount(String accountId) {
		this.accountId = accountId;
	}

	public static TDGAAccount setAccount(String accountId) {
		Log.i(TalkingDataGA.TAG, "setAccount accountId=" + accountId);
		return new TDGAAccount(accountId);
	}

	public void setAccountType(AccountType accountType) {
		log("setAccountType accountType=" + accountType);
	}

	public void setAccountName(String accountName) {
		log("setAccountName accountName=" + accountName);
	}

	public void setLevel(int level) {
		log("setLevel level=" + level);
	}

	public void setGender(Gender gender) {
		log("setGender gender=" + gender);
	}

	public void setAge(int age) {
		log("setAge age=" + age);
	}

	public void setGameServer(String gameServer) {
		log("setGameServer gameServer=" + gameServer);
	}

	private void log(String call) {
		Log.i(TalkingDataGA.TAG, call + " accountId=" + accountId);
	}
}
