package com.solsavel.rutgerstransit;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

/**
 * Receives the proximity alert that RutgersTransitProximityAlertActivity registers. Entering the
 * area posts a notification naming the stop, with the alert's row id ("proximityid") as its id.
 */
public class RutgersTransitProximityIntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false)){
			String StopName=intent.getStringExtra("StopName");
			Notification notification=new Notification.Builder(context)
					.setSmallIcon(R.drawable.menuicon)
					.setContentTitle("Proximity Alert")
					.setContentText("You are near Stop : "+StopName)
					.setAutoCancel(true)
					.build();
			NotificationManager notificationManager=(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(intent.getIntExtra("proximityid", 0), notification);
		}
	}
}
