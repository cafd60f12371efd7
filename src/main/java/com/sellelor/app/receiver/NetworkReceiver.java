/*
 * On each received broadcast, hands the context to AppUtil.checkNetworkStatus to re-check network
 * state.
 */
package com.sellelor.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sellelor.app.utils.AppUtil;

public class NetworkReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		AppUtil.checkNetworkStatus(context);			
	}
}
