/*
 * Re-registers every stored offline-download alarm through NewsAlaram.setAlaramOnBoot when a
 * broadcast arrives.
 */
package com.vs2.worldnews.offlineNews;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootWakeupReciever extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		NewsAlaram.setAlaramOnBoot(context);
    }

}
