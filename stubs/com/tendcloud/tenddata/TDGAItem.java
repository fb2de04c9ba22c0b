// Stand-in for the TalkingData game-analytics SDK's items: it sends nothing and logs each call
// under the tag "TalkingData".
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAItem {

	public static void onPurchase(String item, int itemNumber, double priceInVirtualCurrency) {
		Log.i(TalkingDataGA.TAG, "onPurchase item=" + item + " itemNumber=" + itemNumber
				+ " priceInVirtualCurrency=" + priceInVirtualCurrency);
	}

	public static void onUse(String item, int itemNumber) {
		Log.i(TalkingDataGA.TAG, "onUse item=" + item + " itemNumber=" + itemNumber);
	}
}
