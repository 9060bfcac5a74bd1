/*
 * Broadcast handler that initializes the SDK with the received context, then polls the install ad
 * list if it is due; getInterval returns 4 hours, which is 14,400,000 ms.
 */
package com.cyrelix.syvelin.androidsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SyveLinReceiver extends BroadcastReceiver {

	public static long getInterval()
	{
		return 4*60*60*1000;
	}
	
	public void onReceive(Context context, Intent intent) {
		SyveLin.initialize(context);
		InstallAdList.pollIfDue();
	}
}
