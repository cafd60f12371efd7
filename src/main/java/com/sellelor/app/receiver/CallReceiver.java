/*
 * Handles a broadcast whose extras may hold "calleeMobile" and "notificationid": the first starts
 * a phone call to that number, the second cancels that notification, and each key is handled on
 * its own.
 */
package com.sellelor.app.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class CallReceiver extends BroadcastReceiver {

	@Override
    public void onReceive(Context context, Intent intent) {
       Bundle incoming=intent.getExtras();
		if(incoming!=null){
			if(incoming.containsKey("calleeMobile")){
				Intent callIntent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+incoming.getString("calleeMobile")));
			     // Needed because the call screen is started from a receiver's Context, which is
			     // not an Activity.
			     callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			     context.startActivity(callIntent);
			}
			if(incoming.containsKey("notificationid")){
				int noti_id=incoming.getInt("notificationid");
				 NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					mNotificationManager.cancel(noti_id);
			}
		}
    }
}
