/*
 * Turns incoming cloud push messages into system notifications for a ride-sharing app.
 * onHandleIntent checks that a user is logged in and that the message is a regular data message.
 * sendNotification then reads the notification_event extra and hands the extras Bundle to one of
 * many builder methods. Each builder wraps that Bundle in a PendingIntent for a target screen,
 * titles the notification from the subject and message extras, and may add buttons that open other
 * screens or broadcast to CallReceiver. Some events first change shared state: the balance of the
 * logged-in user in SellelorApplication, and ride ids, direction and start markers in
 * SessionManager. The same Bundle gains direction, isChkAct and notificationid keys as it flows,
 * and intent.putExtras copies the Bundle as it stands at that moment, so the order of the put
 * calls decides which intents carry which keys.
 */
package com.sellelor.app;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.sellelor.app.receiver.CallReceiver;
import com.sellelor.app.session.SessionManager;
import com.sellelor.app.utils.LogUtil;
import com.sellelor.app.utils.RideRole;
import com.sellelor.app.utils.Util;

import java.text.MessageFormat;
import java.util.Calendar;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls
 * {@code GcmBroadcastReceiver.completeWakefulIntent()} to release the wake
 * lock.
 */
public class GcmIntentService extends IntentService {
	public static final int NOTIFICATION_ID = 1;
	/**
	 * Assigned at the start of each sendNotification call. Every builder method posts through it,
	 * so a builder must not run before sendNotification has set it.
	 */
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;
	String TAG = "ERRLOG";
	
	/**
	 * The name given to IntentService labels its worker thread. Queued intents are handled one at
	 * a time on that thread, so two messages never use the fields of this service at the same
	 * time.
	 */
	public GcmIntentService() {
		super("GcmIntentService");
	}
	/**
	 * Drops the message silently when no user is logged in, when the extras are empty, or when the
	 * message type is not the regular GCM type. Any exception thrown by a handler is logged
	 * instead of propagated. The finally block runs on every one of these paths.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		try{
			SessionManager session = new SessionManager(this);
			if (session.isLoggedIn()){
				// An intent with no extras returns null here. The isEmpty call below then throws,
				// and the catch block logs that message and drops it.
				Bundle extras = intent.getExtras();
				GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
				// The getMessageType() intent parameter must be the intent you
				// received in your BroadcastReceiver.
				String messageType = gcm.getMessageType(intent);
	
				if (!extras.isEmpty()) { // has effect of unparcelling Bundle
					/*
					 * Filter messages based on message type; any message types
					 * not handled here are ignored.
					 */
					if (GoogleCloudMessaging.MESSAGE_TYPE_GCM
							.equals(messageType)) {
						// Only regular messages reach the dispatcher. The deleted-messages and
						// send-error types that getMessageType can also report post nothing.
						sendNotification(extras);
					}
				}
			}
			
		}catch (Exception e) {	
			// The throwable is passed along with its message, because getMessage() alone can be
			// null for some exceptions.
			LogUtil.logError(getClass(), e.getMessage(),e);
		}finally{
			// Release the wake lock provided by the WakefulBroadcastReceiver.
			GcmBroadcastReceiver.completeWakefulIntent(intent);
		}
	}

	// Put the message into a notification and post it.
	private void sendNotification(Bundle extras) {
		
		// Fetched again for each message before dispatch, since every builder below posts through
		// this field.
		mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		// A missing notification_event gives an empty string, which matches no branch below, so
		// nothing is posted. Every comparison ignores case, so accept_ride and ACCEPT_RIDE take
		// the same branch.
		String event = getBundleString(extras, "notification_event");
		if(event.equalsIgnoreCase("ACCEPT_RIDE")){
					
			if(!Util.isEmpty(new SessionManager(this).getRideeId()))
			{
				String packageName = getApplicationContext().getPackageName();
				Uri soundUri = Uri.parse("android.resource://" + packageName + "/" + R.raw.ride_accepted);
				
				riderAcceptNotification(extras, soundUri);
			}else{
				riderAcceptNotification(extras, null);
			}
			
		}else if(event.equalsIgnoreCase("REMINDER_CONFIRM_RIDE") || event.equalsIgnoreCase("REMINDER_RIDE_START_RIDER")){
			riderAcceptNotification(extras, null);
		}else if(event.equalsIgnoreCase("RIDER_UNTRACKED_CONFIRMATION")){
			untrackedNotification(extras);
		}else if(event.equalsIgnoreCase("RIDER_UNTRACKED")){
			displayAndCall(extras);
		}else if(event.equalsIgnoreCase("NEW_MATCH") || event.equalsIgnoreCase("GENERIC")){
			// NEW_MATCH and GENERIC are routed by role. When both rideDirection and rideRole are
			// present, the notification opens a timeline screen for that role. When either is
			// missing or empty, it falls back to the splash screen.
			String rideDirection = extras.getString("rideDirection");
			String rideRoleStr = extras.getString("rideRole");
			if(Util.isEmpty(rideDirection) || Util.isEmpty(rideRoleStr)){
				openSplash(extras);
			}else{
				try{
					// Enum valueOf matches the constant name exactly and is case-sensitive. Any
					// other string throws IllegalArgumentException, and the catch below turns that
					// into a splash notification so the message still appears.
					RideRole rideRole = RideRole.valueOf(rideRoleStr);
					// Copied into the direction key before the Bundle goes into any intent.
					// putExtras takes a snapshot, so a put made later would never reach the
					// timeline intent.
					extras.putString("direction", rideDirection);
					switch(rideRole){
						case RIDER: openRiderTimeline(extras);
									break;
						case RIDEE: openRideeTimeline(extras);
									break;
						// Any other RideRole constant posts nothing for this message.
						default: 	break;
					}
				}catch(Exception e){
					LogUtil.logError(getClass(), e.getMessage(), e);
					openSplash(extras);
				}
			}
		}else if(event.equalsIgnoreCase("RELEASE_RIDE")){
			
			// Uses the same sound rule as ACCEPT_RIDE: the ride_released sound plays only when the
			// session holds a non-empty ridee id, and otherwise the tracking notification uses the
			// default sound.
			if(!Util.isEmpty(new SessionManager(this).getRideeId()))
			{
				String packageName = getApplicationContext().getPackageName();
				Uri soundUri = Uri.parse("android.resource://" + packageName + "/" + R.raw.ride_released);
				
				openRiderTrackRide(extras, soundUri);
			}else{
				openRiderTrackRide(extras, null);
			}			
		}else if(event.equalsIgnoreCase("CHECKOUT_REACHED_RIDER")){
			
			// The checkout_reached sound is chosen by the same ridee-id test. Both outcomes open
			// the same rider tracking screen.
			if(!Util.isEmpty(new SessionManager(this).getRideeId()))
			{
				String packageName = getApplicationContext().getPackageName();
				Uri soundUri = Uri.parse("android.resource://" + packageName + "/" + R.raw.checkout_reached);
				
				openRiderTrackRide(extras, soundUri);
			}else{
				openRiderTrackRide(extras, null);
			}
			
		}else if(event.equalsIgnoreCase("UNCONFIRMED_RIDEE_PICKUP")){
			// An unconfirmed pickup always opens the tracking screen with the default sound,
			// whatever ride ids are stored.
			openRiderTrackRide(extras, null);
		}else if(event.equalsIgnoreCase("CONFIRM_RIDE")){
			updateUserBalance(extras);
			// The step order here matters. The balance is refreshed first, then today's start
			// marker is stored for the ride's direction, then direction is copied, and only then
			// is the matches notification posted. A failure at any step skips everything after it.
			setStartedStatus(extras.getString("rideDirection"));
			extras.putString("direction", extras.getString("rideDirection"));
			openMatches(extras);
		}else if(event.equalsIgnoreCase("DECLINE_RIDE_RIDER") || event.equalsIgnoreCase("DECLINE_RIDE_SYSTEM")
				|| event.equalsIgnoreCase("CANCEL_RIDE")){	
			// Declines and cancellations refresh the balance and then offer new matches for the
			// same direction. The button label passed below is also used as the intent action.
			updateUserBalance(extras);
			extras.putString("direction", extras.getString("rideDirection"));
			displayAndMatches(extras, "Show New Matches");
			
		}else if(event.equalsIgnoreCase("CHECKIN_REACHED")){
			openRiderTrackRideWithCallAction(extras);
		}else if(event.equalsIgnoreCase("CHECKOUT_REACHED")){
			// Mode 1 opens the rating flow with a Close Ride button.
			closeRidesNotification(extras, 1);
		}else if(event.equalsIgnoreCase("CONFIRM_PICKUP")){
			// Mode 2 opens the pickup confirmation with Confirm Pickup and Call buttons.
			closeRidesNotification(extras, 2);
		}else if(event.equalsIgnoreCase("ALERT_RIDE_STARTED") || event.equalsIgnoreCase("CONFIRM_RIDE_START_PING")){
			// Both events post the same tracking notification. Only the ping also refreshes the
			// balance, and it does so after posting, so a bad balance value can no longer stop the
			// notification.
			rideeTrackRidee(extras);
			if(event.equalsIgnoreCase("CONFIRM_RIDE_START_PING"))
				updateUserBalance(extras);
		}else if(event.equalsIgnoreCase("RIDE_CLOSED") || event.equalsIgnoreCase("ALERT_NEW_REGN")){
			// RIDE_CLOSED refreshes the balance before posting, so a parse failure there stops the
			// payment-history notification. ALERT_NEW_REGN skips the balance step.
			if(event.equalsIgnoreCase("RIDE_CLOSED"))
				updateUserBalance(extras);
			
			openPaymentHistory(extras);
		}else if(event.equalsIgnoreCase("REFRESH_USER_BALANCE")){
			// Changes in-memory state only. No notification is posted for this event.
			updateUserBalance(extras);
		}else if(event.equalsIgnoreCase("CLOSE_RIDE_CHECKINCONFIRMED") || event.equalsIgnoreCase("CLOSE_RIDE_CHECKOUTREACHED")){
			// Both close-ride events post a rating notification that carries a Close Ride button.
			onlyClosingRide(extras);
		}else if(event.equalsIgnoreCase("APP_CLEAR_ACTIVERIDE")){
	 		// Clears whichever stored ride, ridee or rider, matches the pushed ride_id, and the
	 		// stored direction with it. The two checks are independent, so if both stored ids
	 		// equal the pushed id, both are cleared. This event posts no notification.
	 		SessionManager sessionManager = new SessionManager(this);
	 		String rideId = extras.getString("ride_id");
	 		
			if(sessionManager.getRideeId().equals(rideId)){
				sessionManager.saveRideeRideId("");
				sessionManager.saveRideDirection("");
			}
	 		
			if(sessionManager.getRiderId().equals(rideId)){
				sessionManager.saveRiderRideId("");
				sessionManager.saveRideDirection("");
			}
		}else if(event.equalsIgnoreCase("REMINDER_RIDE_START_RIDEE")){
			// A ridee start reminder opens the rider tracking screen and carries a Review Ride
			// button.
			displayAndReview(extras);
		}else if(event.equalsIgnoreCase("RIDE_TIMING_CHANGE") || event.equalsIgnoreCase("ALERT_RIDE_STARTED_PENDINGRIDEE")){
			extras.putString("direction", extras.getString("rideDirection"));
			// Timing changes and pending-ridee start alerts both post a matches notification
			// labelled Show Matches, after rideDirection has been copied to direction.
			displayAndMatches(extras, "Show Matches");
		}else if(event.equalsIgnoreCase("ALERT_RIDE_STARTED_CONFIRMEDRIDEE")){
			// A confirmed ridee gets a tracking notification with a Track Ride button. The pushed
			// ride id is stored as a side effect.
			rideeTrackRideeWithAction(extras);
		}else if(event.equalsIgnoreCase("RIDER_UNTRACKED_GPS")){
			// When the rider's GPS is off, the tap opens the location settings screen of the
			// platform.
			openLocationServices(extras);
		}else if(event.equalsIgnoreCase("MATCHING_RIDER_RIDE_STARTED")){
			extras.putString("direction", extras.getString("rideDirection"));
			// direction is copied before the builder runs, so the tap intent and both buttons
			// carry it.
			showMatchesWithCallAction(extras);
		}else if(event.equalsIgnoreCase("PROMO_CREDITS_APPLIED")){
			// Promo credits change the balance, so it is refreshed before the payment-history
			// notification is posted. A bad value skips that notification.
			updateUserBalance(extras);
			openPaymentHistory(extras);
		}else if(event.equalsIgnoreCase("REFER_FRIENDS")){
			// Posts a referral prompt whose tap opens a share picker.
			openShareMenu(extras);
		}else if(event.equalsIgnoreCase("REVIEW_APP")){
			// Posts a review prompt whose tap opens the app's store listing.
			openPlayStore(extras);
		}
	}

	/**
	 * Writes only to the in-memory user object held by SellelorApplication. Nothing is stored
	 * through SessionManager here.
	 */
	private void updateUserBalance(Bundle extras) {
		// Truncates toward zero: "12.75" becomes 12 and "-3.9" becomes -3. A missing key gives "",
		// which throws NumberFormatException; onHandleIntent catches it and the steps after this
		// call in the same branch do not run. With no user loaded (a push that started the
		// process), the balance is left for the next login to fetch.
		int balance = (int)Double.parseDouble(getBundleString(extras, "newUserBalance"));
		if(SellelorApplication.loggedInUser != null)
			SellelorApplication.loggedInUser.setBalanceAmount(balance);
	}

	
	
	
	/**
	 * Builds a plain-text share intent with the referral subject and the referral message, with
	 * the referral code filled in as argument {0}, and posts it as a notification that opens an
	 * app picker for it on tap.
	 */
	private void openShareMenu(Bundle extras) {
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.referral_subject));
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, MessageFormat.format(getResources().getString(R.string.referral_message), Util.getReferralCode()));
		// createChooser wraps the send intent so the system shows an app picker on each tap. The
		// chooser intent, not the raw send intent, is what goes into the PendingIntent.
		sharingIntent = Intent.createChooser(sharingIntent, "Select an App to proceed");
		// The cast keeps the low 32 bits of the epoch milliseconds, so the value can be negative.
		// For example, 1000000000000 ms becomes -727379968. It serves as the PendingIntent request
		// code, which gives messages handled in different milliseconds their own PendingIntents.
		int noti_id = (int)System.currentTimeMillis();
		
		 // FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent before creating this
		 // one. A previously issued copy holding older extras therefore stops working.
		 PendingIntent contentIntent = PendingIntent.getActivity(this, noti_id,
		    		sharingIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		 // A missing subject or message gives an empty string from getBundleString, so the
		 // notification shows blank text instead of receiving null.
		 String title = getBundleString(extras, "subject");
		 String message = getBundleString(extras,"message");
		 
		 // BigTextStyle shows the whole message when expanded. setContentText supplies the single
		 // line shown when collapsed.
		 NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(this)
		        .setSmallIcon(R.drawable.notification_icon)
		        .setContentTitle(title)
		        .setPriority(Notification.PRIORITY_MAX)
		        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
		        .setContentText(message)
		        .setContentIntent(contentIntent)
		        .setAutoCancel(true);

        Notification noti = mBuilder.build();
		 // The defaults are set on the built Notification object. Lights, vibration and the device
		 // default sound are all switched on here.
		 noti.defaults |= Notification.DEFAULT_LIGHTS;
		 noti.defaults |= Notification.DEFAULT_VIBRATE;
		 noti.defaults |= Notification.DEFAULT_SOUND;

		 // FLAG_ONLY_ALERT_ONCE stops an update posted under the same id from alerting again.
		 // FLAG_AUTO_CANCEL matches the setAutoCancel(true) above, which removes the notification
		 // once it is tapped.
		 noti.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
	     noti.flags |= Notification.FLAG_AUTO_CANCEL;

		 // A fresh clock value serves as the notification id, so each push adds a new entry
		 // instead of replacing an earlier one.
		 mNotificationManager.notify((int) System.currentTimeMillis(), noti);

	}
	
	private void openPlayStore(Bundle extras) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName()));
		int noti_id = (int)System.currentTimeMillis();
		
		 PendingIntent contentIntent = PendingIntent.getActivity(this, noti_id,
		    		intent, PendingIntent.FLAG_CANCEL_CURRENT);

		 String title = getBundleString(extras, "subject");
		 String message = getBundleString(extras,"message");
		 
		 NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(this)
		        .setSmallIcon(R.drawable.notification_icon)
		        .setContentTitle(title)
		        .setPriority(Notification.PRIORITY_MAX)
		        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
		        .setContentText(message)
		        .setContentIntent(contentIntent)
		        .setAutoCancel(true);

		 Notification noti = mBuilder.build();
		 noti.defaults |= Notification.DEFAULT_LIGHTS;
		 noti.defaults |= Notification.DEFAULT_VIBRATE;
		 noti.defaults |= Notification.DEFAULT_SOUND;

		 noti.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
	     noti.flags |= Notification.FLAG_AUTO_CANCEL;

		 mNotificationManager.notify((int) System.currentTimeMillis(), noti);

	}
	
	/**
	 * Posts a notification that opens RiderMatchTimelineActivity with every pushed extra,
	 * including the direction copied by sendNotification. FLAG_ACTIVITY_CLEAR_TOP finishes any
	 * activities that sit above an existing instance of that screen.
	 */
	private void openRiderTimeline(Bundle extras) {
		int noti_id = (int)System.currentTimeMillis();
		Intent intent = new Intent(this, RiderMatchTimelineActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtras(extras);	
		PendingIntent contentIntent = PendingIntent.getActivity(this, noti_id,
					intent, PendingIntent.FLAG_CANCEL_CURRENT);

		String title = getBundleString(extras, "subject");
		String message = getBundleString(extras,"message");
		 
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(this)
			    .setSmallIcon(R.drawable.notification_icon)
			    .setContentTitle(title)
			    .setPriority(Notification.PRIORITY_MAX)
			    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
			    .setContentText(message)
			    .setContentIntent(contentIntent)
			    .setAutoCancel(true);
		    
		extras.putInt("notificationid", noti_id);
		    
		Notification noti = mBuilder.build();
		noti.defaults |= Notification.DEFAULT_LIGHTS;
		noti.defaults |= Notification.DEFAULT_VIBRATE;
		noti.defaults |= Notification.DEFAULT_SOUND;
		    
		noti.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
		noti.flags |= Notification.FLAG_AUTO_CANCEL;
		
		mNotificationManager.notify(noti_id, noti);
	}
	
	/**
	 * Does the same as openRiderTimeline but opens RideeMatchTimelineActivity, for pushes whose
	 * rideRole is RIDEE.
	 */
	private void openRideeTimeline(Bundle extras) {
		int noti_id = (int)System.currentTimeMillis();
		Intent intent = new Intent(this, RideeMatchTimelineActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtras(extras);	
		PendingIntent contentIntent = PendingIntent.getActivity(this, noti_id,
					intent, PendingIntent.FLAG_CANCEL_CURRENT);

		String title = getBundleString(extras, "subject");
		String message = getBundleString(extras,"message");
		 
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(this)
			    .setSmallIcon(R.drawable.notification_icon)
			    .setContentTitle(title)
			    .setPriority(Notification.PRIORITY_MAX)
			    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
			    .setContentText(message)
			    .setContentIntent(contentIntent)
			    .setAutoCancel(true);
		    
		extras.putInt("notificationid", noti_id);
		    
		Notification noti = mBuilder.build();
		noti.defaults |= Notification.DEFAULT_LIGHTS;
		noti.defaults |= Notification.DEFAULT_VIBRATE;
		noti.defaults |= Notification.DEFAULT_SOUND;
		    
		noti.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
		noti.flags |= Notification.FLAG_AUTO_CANCEL;
		
		mNotificationManager.notify(noti_id, noti);
	}
	
	/**
	 * Opens RiderTrackRideeActivity on tap. The sound follows the soundUri argument: a non-null
	 * URI becomes the sound, and null adds DEFAULT_SOUND to the defaults.
	 */
	private void openRiderTrackRide(Bundle extras, Uri soundUri) {
		
		int noti_id = (int)System.currentTimeMillis();
		Intent intent = new Intent(this, RiderTrackRideeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtras(extras);	
		PendingIntent contentIntent = PendingIntent.getActivity(this, noti_id,
				    		intent, PendingIntent.FLAG_CANCEL_CURRENT);

		String title = getBundleString(extras, "subject");
		String message = getBundleString(extras,"message");
		 
		NotificationCompat.Builder mBuilder =
			        new NotificationCompat.Builder(this)
			        .setSmallIcon(R.drawable.notification_icon)
			        .setContentTitle(title)
			        .setPriority(Notification.PRIORITY_MAX)
			        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
			        .setContentText(message)
			        .setContentIntent(contentIntent)
			        .setAutoCancel(true);
			    
		extras.putInt("notificationid", noti_id);
		    
		Notification noti = mBuilder.build();
		noti.defaults |= Notification.DEFAULT_LIGHTS;
		// DEFAULT_SOUND is not set alongside lights and vibration. When that flag is present, the
		// default sound plays instead of any custom sound URI.
		noti.defaults |= Notification.DEFAULT_VIBRATE;
		    
		noti.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
		noti.flags |= Notification.FLAG_AUTO_CANCEL;
		
		if(soundUri != null)
			noti.sound = soundUri;
		else
			noti.defaults |= Notification.DEFAULT_SOUND;
		
		mNotificationManager.notify(noti_id, noti);
	    		
	}
	
	/**
	 * Tap opens RideStartNotificationActivity. One button opens the matches list, and the other
	 * broadcasts to CallReceiver with the action string Call. Like every builder here, it posts
	 * through the manager that sendNotification sets.
	 */
	public void showMatchesWithCallAction(Bundle extras){
		
		int noti_id = (int)System.currentTimeMillis();
		Intent intent = new Intent(this, RideStartNotificationActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtras(extras);	
		PendingIntent contentIntent = PendingIntent.getActivity(this, noti_id,
						intent, PendingIntent.FLAG_CANCEL_CURRENT);
	    		
		String title = getBundleString(extras, "subject");
		String message = getBundleString(extras,"message");
			 
		NotificationCompat.Builder mBuilder =
			new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.notification_icon)
				.setContentTitle(title)
				.setPriority(Notification.PRIORITY_MAX)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setContentText(message)
				.setContentIntent(contentIntent)
				.setAutoCancel(true);
			    
		// Added after the tap intent has copied the extras but before the button intents, so only
		// the buttons carry notificationid. That value equals the id this notification is posted
		// under.
		extras.putInt("notificationid", noti_id);
		    
		Intent confirm = new Intent(this, RideMatchActivity.class);
		confirm.putExtras(extras);
		confirm.setAction("Show Matches");
		// The tap intent and this button share request code noti_id. They are still separate
		// PendingIntents because their target classes differ, so FLAG_CANCEL_CURRENT here leaves
		// the tap intent intact.
		PendingIntent pendingIntentConfirm = PendingIntent.getActivity(this, noti_id, confirm, PendingIntent.FLAG_CANCEL_CURRENT);
		mBuilder.addAction(R.drawable.show_matches, "Show Matches", pendingIntentConfirm);
		
		String callText = "Call";
		Intent call = new Intent(this, CallReceiver.class);
		call.putExtras(extras);
		call.setAction(callText);
		// getBroadcast creates a broadcast PendingIntent, which never matches the activity
		// PendingIntents that share noti_id. FLAG_UPDATE_CURRENT keeps any existing matching
		// PendingIntent and replaces its extras with this Bundle.
		PendingIntent pendingIntentCall = PendingIntent.getBroadcast(this, noti_id, call, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.addAction(R.drawable.ic_call, callText, pendingIntentCall);
		
		Notification noti = mBuilder.build();
		noti.defaults |= Notification.DEFAULT_LIGHTS;
		noti.defaults |= Notification.DEFAULT_VIBRATE;
		noti.defaults |= Notification.DEFAULT_SOUND;
		    
		noti.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
		noti.flags |= Notification.FLAG_AUTO_CANCEL;
		mNotificationManager.notify(noti_id, noti);
	}
	
	// Call Payment History Screen.
	private void openPaymentHistory(Bundle extras) {
		// The tap intent receives the TYPE extra and then every pushed extra. A pushed TYPE key
		// would therefore replace the value set here.
		int noti_id = (int)System.currentTimeMillis();
		Intent intent = new Intent(this, HomeFragment.class);
		intent.putExtra("TYPE", 5);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtras(extras);	
		PendingIntent contentIntent = PendingIntent.getActivity(this, noti_id,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);

		String title = getBundleString(extras, "subject");
		String message = getBundleString(extras,"message");
		 
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(this)
			    .setSmallIcon(R.drawable.notification_icon)
			    .setContentTitle(title)
			    .setPriority(Notification.PRIORITY_MAX)
			    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
			    .setContentText(message)
			    .setContentIntent(contentIntent)
			    .setAutoCancel(true);
		    
		extras.putInt("notificationid", noti_id);
		    
		Notification noti = mBuilder.build();
		noti.defaults |= Notification.DEFAULT_LIGHTS;
		noti.defaults |= Notification.DEFAULT_VIBRATE;
		noti.defaults |= Notification.DEFAULT_SOUND;
		    
		noti.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
		noti.flags |= Notification.FLAG_AUTO_CANCEL;
		
		mNotificationManager.notify(noti_id, noti);
	}
	
	// Only for rider
	private void openRiderTrackRideWithCallAction(Bundle extras) {
		int noti_id = (int)System.currentTimeMillis();
		
		Intent intent = new Intent(this, RiderTrackRideeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtras(extras);	
		PendingIntent contentIntent = PendingIntent.getActivity(this, noti_id,
				    		intent, PendingIntent.FLAG_CANCEL_CURRENT);

		String title = getBundleString(extras, "subject");
		String message = getBundleString(extras,"message");
		 
		NotificationCompat.Builder mBuilder =
			        new NotificationCompat.Builder(this)
			        .setSmallIcon(R.drawable.notification_icon)
			        .setContentTitle(title)
			        .setPriority(Notification.PRIORITY_MAX)
			        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
			        .setContentText(message)
			        .setContentIntent(contentIntent)
			        .setAutoCancel(true);
			    
		// Set before the Call intent copies the Bundle, so CallReceiver receives the same id this
		// notification is posted under.
		extras.putInt("notificationid", noti_id);
		    
		// The button label and the broadcast action are the same string. A calleeName of X gives
		// "Call X", and a missing calleeName gives "Call " with a trailing space.
		String callText = "Call ".concat(getBundleString(extras, "calleeName"));
		Intent call = new Intent(this, CallReceiver.class);
		call.putExtras(extras);
		call.setAction(callText);
		PendingIntent pendingIntentCall = PendingIntent.getBroadcast(this, noti_id, call, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.addAction(R.drawable.ic_call, callText, pendingIntentCall);
		
		// DEFAULT_SOUND is never added in this method, so the checkin_reached raw sound set below
		// is the one that plays.
		Notification noti = mBuilder.build();
		noti.defaults |= Notification.DEFAULT_LIGHTS;
		noti.defaults |= Notification.DEFAULT_VIBRATE;
		
		    
		noti.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
		noti.flags |= Notification.FLAG_AUTO_CANCEL;
		
		String packageName = getApplicationContext().getPackageName();
		noti.sound = Uri.parse("android.resource://" + packageName + "/" + R.raw.checkin_reached);
		
		mNotificationManager.notify(noti_id, noti);
	}
	
	
	/**
	 * Posts a notification that opens RideMatchActivity with the pushed extras, including the
	 * direction key set in the CONFIRM_RIDE branch.
	 */
	private void openMatches(Bundle extras) {
		int noti_id = (int)System.currentTimeMillis();
		Intent intent = new Intent(this, RideMatchActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtras(extras);	
		PendingIntent contentIntent = PendingIntent.getActivity(this, noti_id,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);

		String title = getBundleString(extras, "subject");
		String message = getBundleString(extras,"message");
		 
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(this)
			    .setSmallIcon(R.drawable.notification_icon)
			    .setContentTitle(title)
			    .setPriority(Notification.PRIORITY_MAX)
			    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
			    .setContentText(message)
			    .setContentIntent(contentIntent)
			    .setAutoCancel(true);
		    
		extras.putInt("notificationid", noti_id);
		   
		Notification noti = mBuilder.build();
		noti.defaults |= Notification.DEFAULT_LIGHTS;
		noti.defaults |= Notification.DEFAULT_VIBRATE;
		noti.defaults |= Notification.DEFAULT_SOUND;
		    
		noti.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
		noti.flags |= Notification.FLAG_AUTO_CANCEL;
		
		mNotificationManager.notify(noti_id, noti);
	}
	
	/**
	 * The tap opens the platform's location source settings screen, with the pushed extras
	 * attached to the settings intent.
	 */
	private void openLocationServices(Bundle extras) {
		int noti_id = (int)System.currentTimeMillis();
		Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		intent.putExtras(extras);	
		PendingIntent contentIntent = PendingIntent.getActivity(this, noti_id,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);

		String title = getBundleString(extras, "subject");
		String message = getBundleString(extras,"message");
		 
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(this)
			    .setSmallIcon(R.drawable.notification_icon)
			    .setContentTitle(title)
			    .setPriority(Notification.PRIORITY_MAX)
			    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
			    .setContentText(message)
			    .setContentIntent(contentIntent)
			    .setAutoCancel(true);
		   
		
		Notification noti = mBuilder.build();
		noti.defaults |= Notification.DEFAULT_LIGHTS;
		noti.defaults |= Notification.DEFAULT_VIBRATE;
		noti.defaults |= Notification.DEFAULT_SOUND;
		    
		noti.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
		noti.flags |= Notification.FLAG_AUTO_CANCEL;
		
		mNotificationManager.notify((int) System.currentTimeMillis(), noti);
	}

	/**
	 * isChk selects the flow. 1 opens RatingActivity and adds a Close Ride button. 2 opens
	 * ConfirmNotifcationActivity with isChkAct 2 and adds Confirm Pickup and Call buttons. The
	 * callers in this class pass only 1 or 2.
	 */
	private void closeRidesNotification(Bundle extras, int isChk) {
		int noti_id = (int)System.currentTimeMillis();
		Intent intent = null;
		if(isChk == 1) 
			intent = new Intent(this, RatingActivity.class);
		else if(isChk == 2){
			intent = new Intent(this, ConfirmNotifcationActivity.class);
			// Set before putExtras, so an isChkAct value already present in the pushed Bundle
			// would replace it on this intent.
			intent.putExtra("isChkAct", isChk);
		}
		
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtras(extras);	
		PendingIntent contentIntent = PendingIntent.getActivity(this, noti_id,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		 String title = getBundleString(extras, "subject");
		 String message = getBundleString(extras,"message");
		 
		 NotificationCompat.Builder mBuilder =
			        new NotificationCompat.Builder(this)
			        .setSmallIcon(R.drawable.notification_icon)
			        .setContentTitle(title)
			        .setPriority(Notification.PRIORITY_MAX)
			        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
			        .setContentText(message)
			        .setContentIntent(contentIntent)
			        .setAutoCancel(true);
			    
		extras.putInt("notificationid", noti_id);
			
	    if(isChk == 2)
	    {
			Intent confirm = new Intent(this, RideeTrackRideAfterConfirmActivity.class);
			// Written into the Bundle after the tap intent took its snapshot, so the Confirm
			// Pickup and Call intents both carry isChkAct 2 and notificationid.
			extras.putInt("isChkAct", isChk);
			confirm.putExtras(extras);
			confirm.setAction("Confirm Pickup");
			PendingIntent pendingIntentConfirm = PendingIntent.getActivity(this, noti_id, confirm, PendingIntent.FLAG_CANCEL_CURRENT);
			mBuilder.addAction(R.drawable.ic_accept, "Confirm Pickup", pendingIntentConfirm);
			
			// The Call label and action take the form "Call " followed by calleeName, the same as
			// in the other call buttons.
			String callText = "Call ".concat(getBundleString(extras, "calleeName"));
			Intent call = new Intent(this, CallReceiver.class);
			call.putExtras(extras);
			call.setAction(callText);
			PendingIntent pendingIntentCall = PendingIntent.getBroadcast(this, noti_id, call, PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.addAction(R.drawable.ic_call, callText, pendingIntentCall);	
	    }else if(isChk == 1)
	    { /*checkoutReached*/
	        
			// Close Ride targets RatingActivity, the same class as the tap intent. Its distinct
			// action string makes the two PendingIntents differ, so FLAG_CANCEL_CURRENT here does
			// not cancel the tap target.
			Intent confirm = new Intent(this, RatingActivity.class);
			confirm.putExtras(extras);
			confirm.setAction("Close Ride");
			PendingIntent pendingIntentClose = PendingIntent.getActivity(this, noti_id, confirm, PendingIntent.FLAG_CANCEL_CURRENT);
			mBuilder.addAction(R.drawable.ic_decline, "Close Ride", pendingIntentClose);
	    }
	    
	     Notification noti = mBuilder.build();
		 noti.defaults |= Notification.DEFAULT_LIGHTS;
		 noti.defaults |= Notification.DEFAULT_VIBRATE;
		 noti.defaults |= Notification.DEFAULT_SOUND;

		 noti.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
	     noti.flags |= Notification.FLAG_AUTO_CANCEL;
		    
		 mNotificationManager.notify(noti_id, noti);
		
	}	

	/**
	 * The tap opens SplashActivity. The single button broadcasts to CallReceiver, and its intent
	 * action equals the button label.
	 */
	private void displayAndCall(Bundle extras) {
		
		int noti_id = (int)System.currentTimeMillis();
		Intent confirmActivity = new Intent(this, SplashActivity.class);
		confirmActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		confirmActivity.putExtras(extras);	
		PendingIntent contentIntent = PendingIntent.getActivity(this, noti_id,
				confirmActivity, PendingIntent.FLAG_CANCEL_CURRENT);
		
		 String title = getBundleString(extras, "subject");
		 String message = getBundleString(extras,"message");
		 
		NotificationCompat.Builder mBuilder =
			        new NotificationCompat.Builder(this)
			        .setSmallIcon(R.drawable.notification_icon)
			        .setContentTitle(title)
			        .setPriority(Notification.PRIORITY_MAX)
			        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
			        .setContentText(message)
			        .setContentIntent(contentIntent)
			        .setAutoCancel(true);
		    
		extras.putInt("notificationid", noti_id);
			
		String callText = "Call ".concat(getBundleString(extras, "calleeName"));
		Intent confirm = new Intent(this, CallReceiver.class);
		confirm.putExtras(extras);
		confirm.setAction(callText);
		PendingIntent pendingIntentConfirm = PendingIntent.getBroadcast(this, noti_id, confirm, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.addAction(R.drawable.ic_call, callText, pendingIntentConfirm);
	    
	     Notification noti = mBuilder.build();
		 noti.defaults |= Notification.DEFAULT_LIGHTS;
		 noti.defaults |= Notification.DEFAULT_VIBRATE;
		 noti.defaults |= Notification.DEFAULT_SOUND;

		 noti.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
	     noti.flags |= Notification.FLAG_AUTO_CANCEL;

	     mNotificationManager.notify(noti_id, noti);
	}
	
	/**
	 * The tap and the Review Ride button both open RiderTrackRideeActivity. The button intent
	 * differs by its Review Ride action and by carrying notificationid, so the two PendingIntents
	 * stay separate.
	 */
	private void displayAndReview(Bundle extras) {
		
		int noti_id = (int)System.currentTimeMillis();
		Intent intent = new Intent(this, RiderTrackRideeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtras(extras);	
		PendingIntent contentIntent = PendingIntent.getActivity(this, noti_id,
				    		intent, PendingIntent.FLAG_CANCEL_CURRENT);

		String title = getBundleString(extras, "subject");
		String message = getBundleString(extras,"message");
		 
		NotificationCompat.Builder mBuilder =
			        new NotificationCompat.Builder(this)
			        .setSmallIcon(R.drawable.notification_icon)
			        .setContentTitle(title)
			        .setPriority(Notification.PRIORITY_MAX)
			        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
			        .setContentText(message)
			        .setContentIntent(contentIntent)
			        .setAutoCancel(true);
			    
		extras.putInt("notificationid", noti_id);
		    
		Intent confirm = new Intent(this, RiderTrackRideeActivity.class);
		confirm.putExtras(extras);
		confirm.setAction("Review Ride");
		PendingIntent pendingIntentConfirm = PendingIntent.getActivity(this, noti_id, confirm, PendingIntent.FLAG_CANCEL_CURRENT);
		mBuilder.addAction(R.drawable.ic_track_review, "Review Ride", pendingIntentConfirm);
		    
	    Notification noti = mBuilder.build();
		noti.defaults |= Notification.DEFAULT_LIGHTS;
		noti.defaults |= Notification.DEFAULT_VIBRATE;
		noti.defaults |= Notification.DEFAULT_SOUND;

		noti.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
	    noti.flags |= Notification.FLAG_AUTO_CANCEL;
	    		    
		mNotificationManager.notify(noti_id, noti);
	}

	/**
	 * actionName becomes both the button label and the button's intent action. Callers pass Show
	 * New Matches for declines and cancellations, and Show Matches for timing changes and
	 * pending-ridee alerts.
	 */
	private void displayAndMatches(Bundle extras, String actionName) {
		
		int noti_id = (int)System.currentTimeMillis();
		Intent intent = new Intent(this, RideMatchActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtras(extras);	
		PendingIntent contentIntent = PendingIntent.getActivity(this, noti_id,
				    		intent, PendingIntent.FLAG_CANCEL_CURRENT);

		String title = getBundleString(extras, "subject");
		String message = getBundleString(extras,"message");
		 
		NotificationCompat.Builder mBuilder =
			        new NotificationCompat.Builder(this)
			        .setSmallIcon(R.drawable.notification_icon)
			        .setContentTitle(title)
			        .setPriority(Notification.PRIORITY_MAX)
			        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
			        .setContentText(message)
			        .setContentIntent(contentIntent)
			        .setAutoCancel(true);
			    
		extras.putInt("notificationid", noti_id);
		    
		Intent confirm = new Intent(this, RideMatchActivity.class);
		confirm.putExtras(extras);
		confirm.setAction(actionName);
		PendingIntent pendingIntentConfirm = PendingIntent.getActivity(this, noti_id, confirm, PendingIntent.FLAG_CANCEL_CURRENT);
		mBuilder.addAction(R.drawable.show_matches, actionName, pendingIntentConfirm);
		    
	    Notification noti = mBuilder.build();
		noti.defaults |= Notification.DEFAULT_LIGHTS;
		noti.defaults |= Notification.DEFAULT_VIBRATE;
		noti.defaults |= Notification.DEFAULT_SOUND;

		noti.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
	    noti.flags |= Notification.FLAG_AUTO_CANCEL;
	    
		mNotificationManager.notify(noti_id, noti);
	}

	/**
	 * The tap opens SuccessFailedNotifcationActivity. Success opens RatingActivity and Failed
	 * opens FailedRiderActivity, and both buttons carry notificationid.
	 */
	private void untrackedNotification(Bundle extras) {
		
		int noti_id = (int)System.currentTimeMillis();
		Intent intent = new Intent(this, SuccessFailedNotifcationActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtras(extras);	
		PendingIntent contentIntent = PendingIntent.getActivity(this, noti_id,
				    		intent, PendingIntent.FLAG_CANCEL_CURRENT);

		String title = getBundleString(extras, "subject");
		String message = getBundleString(extras,"message");
		 
		NotificationCompat.Builder mBuilder =
			        new NotificationCompat.Builder(this)
			        .setSmallIcon(R.drawable.notification_icon)
			        .setContentTitle(title)
			        .setPriority(Notification.PRIORITY_MAX)
			        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
			        .setContentText(message)
			        .setContentIntent(contentIntent)
			        .setAutoCancel(true);
			    
		extras.putInt("notificationid", noti_id);
		Intent confirm = new Intent(this, RatingActivity.class);
		confirm.putExtras(extras);
		confirm.setAction("Success");
		// FLAG_UPDATE_CURRENT keeps an existing matching PendingIntent and swaps in these extras.
		// The two buttons differ in class and action, so they never match each other.
		PendingIntent pendingIntentConfirm = PendingIntent.getActivity(this, noti_id, confirm, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.addAction(R.drawable.ic_accept, "Success", pendingIntentConfirm);
			
		Intent decline = new Intent(this, FailedRiderActivity.class);
		decline.putExtras(extras);
		decline.setAction("Failed");
		PendingIntent pendingIntentDecline = PendingIntent.getActivity(this, noti_id, decline, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.addAction(R.drawable.ic_decline, "Failed", pendingIntentDecline);
		    
	    Notification noti = mBuilder.build();
		noti.defaults |= Notification.DEFAULT_LIGHTS;
		noti.defaults |= Notification.DEFAULT_VIBRATE;
		noti.defaults |= Notification.DEFAULT_SOUND;

		noti.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
	    noti.flags |= Notification.FLAG_AUTO_CANCEL;
	    		    
		mNotificationManager.notify(noti_id, noti);
	}

	/**
	 * The tap opens ConfirmNotifcationActivity. Confirm opens RiderConfirmDeclineActivity and
	 * Decline opens DeclineRideResonActivity. Only this builder uses setWhen(0), which gives the
	 * notification time zero instead of the moment it is posted.
	 */
	private void riderAcceptNotification(Bundle extras, Uri soundUri){
		int noti_id = (int)System.currentTimeMillis();
		Intent intent = new Intent(this, ConfirmNotifcationActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		// Put into the Bundle before any intent copies it, so the tap intent and both buttons
		// carry isChkAct 1. The same line overwrites any isChkAct value that came with the push.
		extras.putInt("isChkAct", 1);
		intent.putExtras(extras);	
		PendingIntent contentIntent = PendingIntent.getActivity(this, noti_id,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);

		String title = getBundleString(extras, "subject");
		String message = getBundleString(extras,"message");
		
		 NotificationCompat.Builder mBuilder =
			        new NotificationCompat.Builder(this)
			        .setSmallIcon(R.drawable.notification_icon)
			        .setContentTitle(title)
			        .setPriority(Notification.PRIORITY_MAX)
			        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
			        .setContentText(message)
			        .setContentIntent(contentIntent)
			        .setAutoCancel(true)
			        .setWhen(0);
			    
		// Added after the tap intent's snapshot, so only Confirm and Decline receive
		// notificationid.
		extras.putInt("notificationid", noti_id);
		    
		Intent confirm = new Intent(this, RiderConfirmDeclineActivity.class);
		confirm.putExtras(extras);
		confirm.setAction("Confirm");
		PendingIntent pendingIntentConfirm = PendingIntent.getActivity(this, noti_id, confirm, PendingIntent.FLAG_CANCEL_CURRENT);
		mBuilder.addAction(R.drawable.ic_accept, "Confirm", pendingIntentConfirm);
			
		Intent decline = new Intent(this, DeclineRideResonActivity.class);
		decline.putExtras(extras);
		decline.setAction("Decline");
		PendingIntent pendingIntentDecline = PendingIntent.getActivity(this, noti_id, decline, PendingIntent.FLAG_CANCEL_CURRENT);
		mBuilder.addAction(R.drawable.ic_decline, "Decline", pendingIntentDecline);
		    
		Notification noti = mBuilder.build();
		noti.defaults |= Notification.DEFAULT_LIGHTS;
		noti.defaults |= Notification.DEFAULT_VIBRATE;
		    
		noti.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
		noti.flags |= Notification.FLAG_AUTO_CANCEL;
		
		// ACCEPT_RIDE passes its sound only when a ridee id is stored; with no sound given (the
		// REMINDER_* callers, or no ridee id) the default sound plays.
		if(soundUri != null)
			noti.sound = soundUri;
		else
			noti.defaults |= Notification.DEFAULT_SOUND;
		    
		mNotificationManager.notify(noti_id, noti);
	}
	
	
	/**
	 * Fallback for NEW_MATCH and GENERIC when role data is missing or does not match a RideRole
	 * constant. The tap opens SplashActivity with every pushed extra.
	 */
	private void openSplash(Bundle extras){
		
		 int noti_id = (int)System.currentTimeMillis();
		 Intent intent = new Intent(this, SplashActivity.class);
		 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 intent.putExtras(extras);
		 PendingIntent contentIntent = PendingIntent.getActivity(this, noti_id,
	    					intent, PendingIntent.FLAG_CANCEL_CURRENT);

		 String title = getBundleString(extras, "subject");
		 String message = getBundleString(extras,"message");
		 
		 NotificationCompat.Builder mBuilder =
			        new NotificationCompat.Builder(this)
			        .setSmallIcon(R.drawable.notification_icon)
			        .setContentTitle(title)
			        .setPriority(Notification.PRIORITY_MAX)
			        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
			        .setContentText(message)
			        .setContentIntent(contentIntent)
			        .setAutoCancel(true);

		 Notification noti = mBuilder.build();
		 noti.defaults |= Notification.DEFAULT_LIGHTS;
		 noti.defaults |= Notification.DEFAULT_VIBRATE;
		 noti.defaults |= Notification.DEFAULT_SOUND;

		 noti.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
	     noti.flags |= Notification.FLAG_AUTO_CANCEL;
	     
		 mNotificationManager.notify((int) System.currentTimeMillis(), noti);
	}
	
	private void onlyClosingRide(Bundle extras) {

		int noti_id = (int) System.currentTimeMillis();
		Intent intent_without_action = new Intent(this, RatingActivity.class);
		intent_without_action.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent_without_action.putExtras(extras);
		PendingIntent contentIntent = PendingIntent.getActivity(this, noti_id,
				intent_without_action, PendingIntent.FLAG_CANCEL_CURRENT);

		 String title = getBundleString(extras, "subject");
		 String message = getBundleString(extras,"message"); 
		
		
		 // Added after the tap intent has copied the Bundle, so only the Close Ride button carries
		 // notificationid. The tap intent and the button both target RatingActivity and are kept
		 // apart by the Close Ride action.
		 extras.putInt("notificationid", noti_id);
		 NotificationCompat.Builder mBuilder =
			        new NotificationCompat.Builder(this)
			        .setSmallIcon(R.drawable.notification_icon)
			        .setContentTitle(title)
			        .setPriority(Notification.PRIORITY_MAX)
			        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
			        .setContentText(message)
			        .setContentIntent(contentIntent)
			        .setAutoCancel(true);
			    
		 Intent confirm = new Intent(this, RatingActivity.class);
	     confirm.putExtras(extras);
	     confirm.setAction("Close Ride");
	     PendingIntent pendingIntentClose = PendingIntent.getActivity(this, noti_id, confirm, PendingIntent.FLAG_CANCEL_CURRENT);
	     mBuilder.addAction(R.drawable.ic_decline, "Close Ride", pendingIntentClose);
		 
	     Notification noti = mBuilder.build();
		 noti.defaults |= Notification.DEFAULT_LIGHTS;
		 noti.defaults |= Notification.DEFAULT_VIBRATE;
		 noti.defaults |= Notification.DEFAULT_SOUND;
		
		 noti.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
	     noti.flags |= Notification.FLAG_AUTO_CANCEL;
		
	     mNotificationManager.notify(noti_id, noti);
	}


	/**
	 * Serves ALERT_RIDE_STARTED and CONFIRM_RIDE_START_PING, opening
	 * RideeTrackRideAfterConfirmActivity on tap. It adds no button.
	 */
	private void rideeTrackRidee(Bundle extras) {
		
		 int noti_id = (int)System.currentTimeMillis();
		 Intent intent = new Intent(this, RideeTrackRideAfterConfirmActivity.class);
		 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 intent.putExtras(extras);
         // A pushed ride_id is saved as the rider ride id before posting, so the stored id changes
         // even if the notification is never tapped.
         if(extras.containsKey("ride_id")){
         	SessionManager sessionManager = new SessionManager(this);
        	sessionManager.saveRiderRideId(extras.getString("ride_id"));
		}
	    	
	     PendingIntent contentIntent = PendingIntent.getActivity(this, noti_id,
	    					intent, PendingIntent.FLAG_CANCEL_CURRENT);

		 String title = getBundleString(extras, "subject");
		 String message = getBundleString(extras,"message");
		 
		 NotificationCompat.Builder mBuilder =
			        new NotificationCompat.Builder(this)
			        .setSmallIcon(R.drawable.notification_icon)
			        .setContentTitle(title)
			        .setPriority(Notification.PRIORITY_MAX)
			        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
			        .setContentText(message)
			        .setContentIntent(contentIntent)
			        .setAutoCancel(true);

		 Notification noti = mBuilder.build();
		 noti.defaults |= Notification.DEFAULT_LIGHTS;
		 noti.defaults |= Notification.DEFAULT_VIBRATE;
		 noti.defaults |= Notification.DEFAULT_SOUND;

		 noti.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
	     noti.flags |= Notification.FLAG_AUTO_CANCEL;
		 
	     mNotificationManager.notify((int) System.currentTimeMillis(), noti);

	}
	
	/**
	 * Serves ALERT_RIDE_STARTED_CONFIRMEDRIDEE. It stores the ride id like rideeTrackRidee and
	 * adds a Track Ride button to the same screen, kept apart from the tap intent by its action
	 * string.
	 */
	private void rideeTrackRideeWithAction(Bundle extras) {
		
		 int noti_id = (int)System.currentTimeMillis();
		 Intent intent = new Intent(this, RideeTrackRideAfterConfirmActivity.class);
		 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 intent.putExtras(extras);
         if(extras.containsKey("ride_id")){
         	SessionManager sessionManager = new SessionManager(this);
        	sessionManager.saveRiderRideId(extras.getString("ride_id"));
		}
	    	
	     PendingIntent contentIntent = PendingIntent.getActivity(this, noti_id,
	    					intent, PendingIntent.FLAG_CANCEL_CURRENT);

		 String title = getBundleString(extras, "subject");
		 String message = getBundleString(extras,"message");
		 	    
		 // Added after the tap intent's snapshot, so only the Track Ride button carries
		 // notificationid. That value matches the id passed to notify below.
		 extras.putInt("notificationid", noti_id);
		
		 NotificationCompat.Builder mBuilder =
			        new NotificationCompat.Builder(this)
			        .setSmallIcon(R.drawable.notification_icon)
			        .setContentTitle(title)
			        .setPriority(Notification.PRIORITY_MAX)
			        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
			        .setContentText(message)
			        .setContentIntent(contentIntent)
			        .setAutoCancel(true);
			    
		 Intent confirm = new Intent(this, RideeTrackRideAfterConfirmActivity.class);
		 confirm.putExtras(extras);
		 confirm.setAction("Track Ride");
		 PendingIntent pendingIntentConfirm = PendingIntent.getActivity(this, noti_id, confirm, PendingIntent.FLAG_CANCEL_CURRENT);
		 mBuilder.addAction(R.drawable.ic_track_review, "Track Ride", pendingIntentConfirm);
		 
		 Notification noti = mBuilder.build();
		 noti.defaults |= Notification.DEFAULT_LIGHTS;
		 noti.defaults |= Notification.DEFAULT_VIBRATE;
		 noti.defaults |= Notification.DEFAULT_SOUND;
		
		 noti.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
	     noti.flags |= Notification.FLAG_AUTO_CANCEL;
	     mNotificationManager.notify(noti_id, noti);
	}

	/**
	 * Returns an empty string for a missing key, so callers can set titles and call string methods
	 * without null checks. A present key whose value is not a String still gives null from
	 * Bundle.getString.
	 */
	private String getBundleString(Bundle extras, String key) {
		String res = "";
		if(!extras.isEmpty() && extras.containsKey(key)){
			res = extras.getString(key);
		}
		return res;
	}
	
	/**
	 * Stores a date-month marker string for the started direction. OFFICE, in any letter case,
	 * goes to the office-started slot, and any other value goes to the home-started slot. A null
	 * direction throws at equalsIgnoreCase, which onHandleIntent catches and logs.
	 */
	private void setStartedStatus(String direction) {
		SessionManager sessionManager = new SessionManager(this);
    	Calendar calendar = Calendar.getInstance();
    	if(direction.equalsIgnoreCase("OFFICE"))
    		sessionManager.saveRiderOffStarted(new StringBuilder().append(calendar.get(Calendar.DATE)).append("-").append(calendar.get(Calendar.MONTH)).toString());
    	else
    		sessionManager.saveRiderHomeStarted(new StringBuilder().append(calendar.get(Calendar.DATE)).append("-").append(calendar.get(Calendar.MONTH)).toString());
	}
}
