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
       Bundle incomming=intent.getExtras();
		if(incomming!=null){
			if(incomming.containsKey("calleeMobile")){
				Intent callIntent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+incomming.getString("calleeMobile")));
			     callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			     context.startActivity(callIntent);
			}
			if(incomming.containsKey("notificationid")){
				int noti_id=incomming.getInt("notificationid");
				 NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					mNotificationManager.cancel(noti_id);
			}
		}
    }
}
