/*
 * Checks what the app does with GCM pushes, connectivity broadcasts and reminder alarms. push
 * sends a receive broadcast built from key/value pairs, confirms it started GcmIntentService and
 * runs that service's onHandleIntent directly, returning every notification posted so far. fire
 * runs AlarmReceiver the same way, through reflection. Reminder tests set the phone's clock with
 * PhoneClockRunner.setDay, which the runner's interceptor feeds to Calendar.getInstance() inside
 * AlarmReceiver. Notifications pile up within a test, so a test that reads a later push's
 * notification by index clears the earlier ones first.
 */
package com.sellelor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sellelor.app.alarm.AlarmReceiver;
import com.sellelor.app.executor.ConnectionConstants;
import com.sellelor.app.session.SessionManager;
import com.sellelor.app.utils.AlarmUtil;
import com.sellelor.app.utils.RestApiConstants;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(PhoneClockRunner.class)
public class PushJobsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Notifications are read back through this manager's shadow, and its list is not cleared
	 * between pushes within a test.
	 */
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/** Logs a registered user in, as the pushes and reminders need. */
	private SessionManager login(String email) throws Exception {
		// Takes an email that is already registered. The SessionManager it returns is how tests
		// store the ride ids and direction that the pushes and reminders act on.
		Screens.login(email, "secret1");
		return new SessionManager(app);
	}

	/** Delivers a GCM push (key, value, ...) as the system does and returns the notifications shown. */
	private List<Notification> push(String... data) throws Exception {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		// Values are read two at a time, so data must have an even length; with an odd count the
		// last key's missing value throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < data.length; i += 2)
			intent.putExtra(data[i], data[i + 1]);
		app.sendBroadcast(intent);
		Screens.until(() -> true);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
		// The service is built and its onHandleIntent is called on this thread, so everything it
		// posts is in place when the notifications are read.
		Robolectric.buildService(GcmIntentService.class, service).create().get().onHandleIntent(service);
		// Returns every notification shown so far in the test, not only this push's.
		return shadowOf(notifications).getAllNotifications();
	}

	private static Intent target(android.app.PendingIntent pending) {
		return shadowOf(pending).getSavedIntent();
	}

	private static String text(Notification n, String key) {
		// String.valueOf turns a missing extra into the text "null", so a comparison fails instead
		// of throwing.
		return String.valueOf(n.extras.getCharSequence(key));
	}

	@Test
	public void pushPostsItsNotificationWithTapTargetActionsAndSound() throws Exception {
		Screens.server();
		Screens.register("ravi@example.com", "secret1");
		// The stored ride id is the same one the push carries as ride_id.
		login("ravi@example.com").saveRideeRideId("R9");
		List<Notification> shown = push("notification_event", "accept_ride", "subject", "Ride Request", "message",
				"Asha wants to share your ride", "ride_id", "R9", "rideeUserId", "U2");
		assertEquals(1, shown.size());
		Notification n = shown.get(0);
		assertEquals("Ride Request", text(n, Notification.EXTRA_TITLE));
		assertEquals("Asha wants to share your ride", text(n, Notification.EXTRA_TEXT));
		// The tap opens the confirmation screen with isChkAct set to 1 and the ridee's id. The
		// Confirm and Decline actions each open their own screen, and Decline also carries the
		// ride id.
		Intent tap = target(n.contentIntent);
		assertEquals(ConfirmNotifcationActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(1, tap.getIntExtra("isChkAct", 0));
		assertEquals("U2", tap.getStringExtra("rideeUserId"));
		assertEquals("Confirm", n.actions[0].title);
		assertEquals(RiderConfirmDeclineActivity.class.getName(), target(n.actions[0].actionIntent).getComponent().getClassName());
		assertEquals("Decline", n.actions[1].title);
		Intent decline = target(n.actions[1].actionIntent);
		assertEquals(DeclineRideResonActivity.class.getName(), decline.getComponent().getClassName());
		assertEquals("R9", decline.getStringExtra("ride_id"));
		// the rider has a started ride: the ride-accepted sound, a raw resource of the app
		assertEquals("raw", app.getResources().getResourceTypeName(Integer.parseInt(n.sound.getLastPathSegment())));
	}

	@Test
	public void balanceAndClearPushesPostNothing() throws Exception {
		Screens.server();
		Screens.register("asha@example.com", "secret1");
		SessionManager session = login("asha@example.com");
		// A balance push updates the app's user without posting anything; the fraction is dropped,
		// so 75.5 becomes 75.
		assertTrue(push("notification_event", "REFRESH_USER_BALANCE", "newUserBalance", "75.5").isEmpty());
		assertEquals(75, SellelorApplication.loggedInUser.getBalanceAmount());

		session.saveRiderRideId("R7");
		session.saveRideDirection("OFFICE");
		// Clearing the active ride whose id matches the stored rider ride id leaves an empty rider
		// id and posts nothing.
		assertTrue(push("notification_event", "APP_CLEAR_ACTIVERIDE", "ride_id", "R7").isEmpty());
		assertEquals("", session.getRiderId());
	}

	@Test
	public void balancePushThatStartsTheProcessStillPostsItsNotification() throws Exception {
		Screens.server();
		Screens.register("asha@example.com", "secret1");
		login("asha@example.com");
		// With no user loaded, the cancel push must still post its one notification.
		SellelorApplication.loggedInUser = null; // the push started the process: no user loaded yet
		assertEquals(1, push("notification_event", "CANCEL_RIDE", "subject", "Ride cancelled", "message", "Ravi cancelled",
				"rideDirection", "OFFICE", "newUserBalance", "80").size());
	}

	@Test
	public void referAndReviewPushesOpenTheShareAndTheStorePage() throws Exception {
		Screens.server();
		Screens.register("asha@example.com", "secret1");
		login("asha@example.com");
		Notification share = push("notification_event", "REFER_FRIENDS", "subject", "Invite friends", "message", "Earn credits").get(0);
		// The tap target carries the share intent as its EXTRA_INTENT, and that intent's text
		// includes the user's referral code.
		Intent send = target(share.contentIntent).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(SellelorApplication.loggedInUser.getReferralCode()));

		// Cleared so that the review push's notification is first in the list.
		notifications.cancelAll();
		Intent store = target(push("notification_event", "REVIEW_APP", "subject", "Like us?", "message", "Rate us").get(0).contentIntent);
		// The review push opens the app's own page in the store app, found by the package id.
		assertEquals("market://details?id=com.sellelor.app", store.getDataString());
	}

	@Test
	public void callFromANotificationDialsAndClearsIt() throws Exception {
		Screens.server();
		Screens.register("ravi@example.com", "secret1");
		login("ravi@example.com");
		Notification n = push("notification_event", "RIDER_UNTRACKED", "subject", "Rider not tracked", "message", "Call him",
				"calleeName", "Ravi", "calleeMobile", "9876543210").get(0);
		// The action's title is built from calleeName. Sending the action dials calleeMobile with
		// ACTION_CALL and also removes the notification.
		assertEquals("Call Ravi", n.actions[0].title);
		n.actions[0].actionIntent.send();
		Intent call = Screens.nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:9876543210", call.getDataString());
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
	}

	@Test
	public void connectivityChangeUpdatesTheOnlineFlag() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so that it can be put back. Setting null makes the broadcast
		// report no network, and the receiver clears the online flag.
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Screens.until(() -> !ConnectionConstants.IS_NETWORK_ONLINE);
		shadowOf(connectivity).setActiveNetworkInfo(online);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Screens.until(() -> ConnectionConstants.IS_NETWORK_ONLINE);
	}

	/** Runs the reminder service on the alarm's intent, as the system does when the alarm fires. */
	private void fire(Intent alarm) throws Exception {
		// onHandleIntent is protected in IntentService, hence the reflection. The call runs on
		// this thread, so anything posted exists once it returns.
		Method handle = AlarmReceiver.class.getDeclaredMethod("onHandleIntent", Intent.class);
		handle.setAccessible(true);
		handle.invoke(Robolectric.buildService(AlarmReceiver.class, alarm).create().get(), alarm);
	}

	@Test
	public void reminderPostsStartRideOnlyWhenTheServerSaysAMatchExists() throws Exception {
		Screens.server();
		// Moves the phone's clock through PhoneClockRunner so that AlarmReceiver's weekday check
		// sees a working day.
		PhoneClockRunner.setDay(16); // a Wednesday
		Screens.register("asha@example.com", "secret1");
		Screens.register("ravi@example.com", "secret1");
		login("asha@example.com");
		// The ridee leaves for office at 09:00 and for home at 18:00. The rider set up below also
		// leaves for office at 09:00, but for home at 20:00, so the home times are the only trip
		// times that differ.
		Screens.post(RestApiConstants.SAVE_RIDEE_SETUP_URL, new JSONObject().put("checkinLatitude", 12.97).put("checkinLongitude", 77.59)
				.put("officeTripStartTime", "09:00").put("homeTripStartTime", "18:00").toString());
		login("ravi@example.com");
		Screens.post(RestApiConstants.SAVE_RIDER_SETUP_URL, new JSONObject().put("officeTripStartTime", "09:00")
				.put("homeTripStartTime", "20:00").put("officeTripPolyline", "_p~iF~ps|U_ulLnnqC").put("homeTripPolyline", "_p~iF~ps|U_ulLnnqC")
				.put("vehicle", new JSONObject().put("model", "Swift").put("registrationNo", "KA01AB1234")).toString());
		// One alarm per direction, set while the rider is logged in; both must be scheduled before
		// either one is fired.
		AlarmUtil.setNotifier(20, 0, app, "HOME", 222);
		AlarmUtil.setNotifier(9, 0, app, "OFFICE", 111);
		List<?> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
		assertEquals(2, alarms.size());
		// no ridee shares the home trip, one the office trip: only the office reminder is posted
		for (Object alarm : alarms)
			fire(target(((org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm) alarm).operation));
		// posted before the service returns (it stops then), with no wait for background work
		List<Notification> shown = shadowOf(notifications).getAllNotifications();
		// Only one of the two fired alarms posts a notification.
		assertEquals(1, shown.size());
		Notification n = shown.get(0);
		assertEquals("Start Ride", text(n, Notification.EXTRA_TITLE));
		assertEquals("1 Ridee(s) may share your OFFICE trip today.", text(n, Notification.EXTRA_TEXT));
		// The tap opens the rider's settings, and the Start action opens the start-ride screen.
		assertEquals(RiderSettingActivity.class.getName(), target(n.contentIntent).getComponent().getClassName());
		assertEquals("Start", n.actions[0].title);
		assertEquals(StartRideNotificationActivity.class.getName(), target(n.actions[0].actionIntent).getComponent().getClassName());
	}

	@Test
	public void offlineReminderPostsTheDefaultTextUnlessPostponedAtTheWeekendOrARideIsActive() throws Exception {
		Screens.server();
		PhoneClockRunner.setDay(16); // a Wednesday
		Screens.register("asha@example.com", "secret1");
		SessionManager session = login("asha@example.com");
		// With no active network the reminder still posts, using its default ridee text.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		fire(new Intent(app, AlarmReceiver.class).putExtra("type", "ridee").putExtra("flag", "OFFICE"));
		Notification n = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Reach Pickup Point", text(n, Notification.EXTRA_TITLE));
		assertTrue(text(n, Notification.EXTRA_TEXT).startsWith("You are scheduled to start for Pickup Point at "));
		assertEquals(RideeSettingActivity.class.getName(), target(n.contentIntent).getComponent().getClassName());

		// reminders off until tomorrow, then on Saturday, then a ride already joined: nothing more
		app.getSharedPreferences("Alarm", Context.MODE_PRIVATE).edit().putString("SetAlarmRidee", "17-12-2026 08:55").commit();
		// A postpone time one day after the phone's clock, stored under SetAlarmRidee, keeps this
		// fire silent.
		fire(new Intent(app, AlarmReceiver.class).putExtra("type", "ridee").putExtra("flag", "OFFICE"));
		// The postpone is cleared and the clock is moved to a Saturday, so only the weekend can
		// stop the next fire.
		app.getSharedPreferences("Alarm", Context.MODE_PRIVATE).edit().putString("SetAlarmRidee", "").commit();
		PhoneClockRunner.setDay(19);
		fire(new Intent(app, AlarmReceiver.class).putExtra("type", "ridee").putExtra("flag", "OFFICE"));
		// Back on a weekday with no postpone, the stored rider ride id is the only thing left that
		// can stop this fire.
		PhoneClockRunner.setDay(16);
		session.saveRiderRideId("R3");
		fire(new Intent(app, AlarmReceiver.class).putExtra("type", "ridee").putExtra("flag", "OFFICE"));
		// None of the three later fires posted anything, so the first reminder is still the only
		// notification.
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
	}
}
