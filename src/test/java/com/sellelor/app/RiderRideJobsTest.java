/*
 * Robolectric tests cover the rider during a ride: starting a trip from the menu, a reminder or
 * the settings screen, tracking with the ridees listed, the background location service posting
 * positions, the rider timeline, and confirming or declining a ridee from a push. riderReady sets
 * the server clock to noon, registers a rider whose office trip starts then, grants location
 * permissions and puts the phone at home. startOnServer and rideeJoins build a ride directly on
 * the server, and trackOnServer reads it back for assertions. The ride id stored through
 * SessionManager is shared state: tests clear it between starts, and its absence makes the
 * location service stop itself.
 */
package com.sellelor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.appyvet.rangebar.RangeBar;
import com.sellelor.app.session.SessionManager;
import com.sellelor.app.utils.RestApiConstants;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(PhoneClockRunner.class)
public class RiderRideJobsTest {

	/** At noon on the server's clock, a rider with a setup whose office trip starts then, logged in, standing at his home. */
	static void riderReady() throws Exception {
		// The clock is set to the same 12:00 as the office start time saved below.
		Screens.server().setTimeOfDay(12, 0);
		RiderSetupJobsTest.rider("ravi@example.com", true);
		RiderSetupJobsTest.setup("12:00", "18:00");
		// Both location permissions are granted so the start flow and the location service may
		// read GPS.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = locationManager();
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The last known fix is the rider's home point, which a start reports as his current
		// location.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(12.9352, 77.6245));
	}

	static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	static Location location(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		// The fix carries the current wall-clock and elapsed-realtime stamps rather than zero.
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return l;
	}

	/** Starts the rider's OFFICE ride on the server; returns its id. */
	static String startOnServer() throws Exception {
		// The body names only the direction, and the reply must hold result.rideId.
		String id = new JSONObject(Screens.post(RestApiConstants.START_RIDE_URL, "{\"rideDirection\":\"OFFICE\"}"))
				.getJSONObject("result").getString("rideId");
		// Stores the id where screens and the location service look for the active ride.
		new SessionManager(RuntimeEnvironment.getApplication()).saveRideeRideId(id);
		return id;
	}

	/** A ridee (Asha, picked up at the rider's office) joins the ride; the rider is logged in again. Returns her user id. */
	static String rideeJoins(String rideId) throws Exception {
		// The ridee is registered with addresses, and her pickup is set at the office point,
		// 12.9698, 77.75.
		String userId = Screens.register(Screens.registration("asha@example.com", "Asha", "Rao", "FEMALE", "9876543210", true))
				.getJSONObject("result").getString("userId");
		Screens.login("asha@example.com", "secret1");
		Screens.post(RestApiConstants.SAVE_RIDEE_SETUP_URL, "{\"checkinLatitude\":\"12.9698\",\"checkinLongitude\":\"77.75\","
				+ "\"officeTripStartTime\":\"09:00\",\"homeTripStartTime\":\"18:00\"}");
		JSONObject accepted = new JSONObject(Screens.post(RestApiConstants.ACCEPT_RIDE_URL, "{\"rideId\":\"" + rideId + "\"}"));
		// The whole reply is the failure message, so a refused join shows the server's reason.
		assertEquals(accepted.toString(), "SUCCESS", accepted.getJSONObject("status").getString("status"));
		// Logs the rider back in so later calls run as him.
		Screens.login("ravi@example.com", "secret1");
		return userId;
	}

	static JSONObject trackOnServer(String rideId) throws Exception {
		return new JSONObject(Screens.post(RestApiConstants.RIDER_TRACK_RIDER_URL, "{\"rideId\":\"" + rideId + "\"}"));
	}

	static HomeFragment riderMenu() throws Exception {
		// TYPE 3 opens the rider rows; the wait covers the track row appearing after setup().
		HomeFragment menu = Robolectric.buildActivity(HomeFragment.class, new Intent().putExtra("TYPE", 3)).setup().get();
		Screens.until(() -> menu.findViewById(R.id.trackride) != null);
		return menu;
	}

	/** What a start leaves: the ride id stored, the location service running and the track screen opened. */
	static Intent assertStarted(String direction) throws Exception {
		SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
		// Polls until a non-empty ride id is stored, then checks that the server's ride has that
		// id and the given direction.
		Screens.until(() -> session.getRideeId().length() > 0);
		assertEquals(session.getRideeId(), trackOnServer(session.getRideeId()).getJSONObject("result").getString("rideId"));
		assertEquals(direction, trackOnServer(session.getRideeId()).getJSONObject("result").getString("rideDirection"));
		Intent track = Screens.nextStarted();
		assertEquals(RiderTrackRideeActivity.class.getName(), track.getComponent().getClassName());
		return track;
	}

	@Test
	public void startRideFromTheMenuTheReminderAndTheSettings() throws Exception {
		riderReady();
		HomeFragment menu = riderMenu();
		// On the rider menu the office row starts the trip after a confirmation dialog.
		menu.findViewById(R.id.show_matches_office).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("You are about to start your OFFICE trip. Continue?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent track = assertStarted("OFFICE");
		assertEquals("Your Ride has started.", ShadowToast.getTextOfLatestToast());
		assertTrue(track.getStringExtra("result").contains("\"rideId\""));
		assertEquals(RiderLocationUpdateService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		JSONObject rider = trackOnServer(new SessionManager(menu).getRideeId()).getJSONObject("result").getJSONObject("riderDetails");
		// The server's rider location must be the home fix from riderReady, to within 1e-6.
		assertEquals(12.9352, rider.getJSONObject("currentLocation").getJSONObject("currentLocation").getDouble("lat"), 1e-6);

		// Clearing the stored id before each further start makes assertStarted wait for the id of
		// the new ride.
		new SessionManager(menu).saveRideeRideId("");
		// A "Start" reminder with the HOME flag starts the home trip as soon as the screen is
		// created.
		Robolectric.buildActivity(StartRideNotificationActivity.class, new Intent("Start").putExtra("flag", "HOME")
				.putExtra("type", "rider").putExtra("notificationid", 5)).setup();
		assertTrue(assertStarted("HOME").hasExtra("result"));
		assertEquals(RiderLocationUpdateService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

		new SessionManager(menu).saveRideeRideId("");
		RiderSettingActivity settings = Robolectric.buildActivity(RiderSettingActivity.class,
				new Intent().putExtra("flag", "OFFICE")).setup().get();
		// The settings screen's start button starts the trip for its flag and finishes the screen.
		settings.findViewById(R.id.start_ride_btn).performClick();
		assertStarted("OFFICE");
		assertTrue(settings.isFinishing());
		assertEquals(RiderLocationUpdateService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void theStartReminderOpenedWithoutAFlagClosesAtOnce() throws Exception {
		// Without a flag, the reminder screen finishes during create and starts nothing.
		assertTrue(Robolectric.buildActivity(StartRideNotificationActivity.class, new Intent("Start").putExtra("notificationid", 5))
				.setup().get().isFinishing());
	}

	@Test
	public void trackRideShowsTheRouteAndRideesAndCalls() throws Exception {
		riderReady();
		HomeFragment menu = riderMenu();
		menu.findViewById(R.id.trackride).performClick();
		// Tracking before any ride shows the no-active-ride toast.
		Screens.until(() -> "You have no active ride.".equals(ShadowToast.getTextOfLatestToast()));

		String rideId = startOnServer();
		rideeJoins(rideId);
		menu.findViewById(R.id.trackride).performClick();
		Intent withResult = Screens.nextStarted();
		// Opening the track screen from the intent that carries the result should list exactly one
		// ridee row.
		RiderTrackRideeActivity track = (RiderTrackRideeActivity) Screens.open(withResult);
		Screens.until(() -> ((LinearLayout) track.findViewById(R.id.ridee_list)).getChildCount() == 1);
		assertEquals(track.getString(R.string.to_office), ((TextView) track.findViewById(R.id.txtview_ride_direction)).getText().toString());
		assertTrue(track.googleMaps.getPolylines().size() > 0);
		// The ridee shows as PENDING because the rider has not confirmed her.
		assertTrue(Screens.texts(track).containsAll(java.util.Arrays.asList("Asha Rao", "PENDING")));

		// Built without extras, the screen must fetch the ride itself and still list the one
		// ridee.
		RiderTrackRideeActivity fetched = Robolectric.buildActivity(RiderTrackRideeActivity.class).setup().get();
		Screens.until(() -> ((LinearLayout) fetched.findViewById(R.id.ridee_list)).getChildCount() == 1);
		NotificationManager nm = (NotificationManager) fetched.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 9 is posted first, so opening the screen with notificationid 9 must cancel
		// it, leaving none.
		nm.notify(9, new android.app.Notification());
		RiderTrackRideeActivity pushed = Robolectric.buildActivity(RiderTrackRideeActivity.class, new Intent()
				.putExtra("ride_id", rideId).putExtra("notificationid", 9)).setup().get();
		Screens.until(() -> ((LinearLayout) pushed.findViewById(R.id.ridee_list)).getChildCount() == 1);
		assertEquals(0, shadowOf(nm).size());

		pushed.findViewById(R.id.call).performClick();
		Intent call = shadowOf(pushed).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call button dials the mobile the ridee registered with.
		assertEquals("tel:9876543210", call.getDataString());
	}

	@Test
	public void locationPingsReportThePositionWhileTheRideIdIsStored() throws Exception {
		riderReady();
		String rideId = startOnServer();
		rideeJoins(rideId);
		// Only create() runs, so the service's location listener receives simulateLocation fixes.
		ServiceController<RiderLocationUpdateService> service = Robolectric.buildService(RiderLocationUpdateService.class).create();
		shadowOf(locationManager()).simulateLocation(location(12.95, 77.70));
		// Polls the server until the rider's position equals the simulated fix; a reply without
		// those fields yet throws and counts as not ready.
		Screens.until(() -> {
			try {
				JSONObject at = trackOnServer(rideId).getJSONObject("result").getJSONObject("riderDetails")
						.getJSONObject("currentLocation").getJSONObject("currentLocation");
				return Math.abs(at.getDouble("lat") - 12.95) < 1e-6 && Math.abs(at.getDouble("lng") - 77.70) < 1e-6;
			} catch (Exception e) {
				return false;
			}
		});
		// The service keeps running while a ride id is stored.
		assertTrue(!shadowOf(service.get()).isStoppedBySelf());
		// Logs in as the ridee, whose tracking screen must place the rider marker at the pinged
		// point.
		Screens.login("asha@example.com", "secret1");
		ActivityController<RideeTrackRideAfterConfirmActivity> screen = Robolectric.buildActivity(
				RideeTrackRideAfterConfirmActivity.class, new Intent().putExtra("ride_id", rideId)).setup();
		RideeTrackRideAfterConfirmActivity ridee = screen.get();
		Screens.until(() -> ridee.mRider != null);
		assertEquals(12.95, ridee.mRider.getPosition().latitude, 1e-6);
		assertEquals(77.70, ridee.mRider.getPosition().longitude, 1e-6);
		screen.pause().stop().destroy();
		// Clears the stored ride id, advances the main looper by 91 seconds and sends one more
		// fix, after which the service must stop itself.
		new SessionManager(service.get()).saveRideeRideId("");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
		shadowOf(locationManager()).simulateLocation(location(12.96, 77.72));
		Screens.until(() -> shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void riderTimelineListsTodaysRideesNarrowsByHoursAndShowsTheEmptyPanel() throws Exception {
		riderReady();
		rideeJoins(startOnServer());
		RiderMatchTimelineActivity office = Robolectric.buildActivity(RiderMatchTimelineActivity.class,
				new Intent().putExtra("direction", "OFFICE")).setup().get();
		ListView list = office.findViewById(R.id.list_view_location);
		// Waits for the adapter, set only once the timeline reply arrives; the one ridee must be
		// listed.
		Screens.until(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("OFFICE", ((TextView) office.findViewById(R.id.txt_direction)).getText().toString());
		((RangeBar) office.findViewById(R.id.rangebar)).setRangePinsByIndices(0, 2);
		assertEquals("8:00", ((TextView) office.findViewById(R.id.text_view_time_end)).getText().toString());
		assertEquals(View.VISIBLE, office.findViewById(R.id.noData).getVisibility());
		assertEquals(office.getString(R.string.message_ridertimeline_range_nomatches),
				((TextView) office.findViewById(R.id.txtMessage)).getText().toString());
		((RangeBar) office.findViewById(R.id.rangebar)).setRangePinsByIndices(0, 16);
		assertEquals(1, ((ListView) office.findViewById(R.id.list_view_location)).getAdapter().getCount());

		RiderMatchTimelineActivity home = Robolectric.buildActivity(RiderMatchTimelineActivity.class,
				new Intent().putExtra("direction", "HOME")).setup().get();
		// Nobody joined a HOME trip, so that timeline shows the empty panel with its no-matches
		// title and message.
		Screens.until(() -> home.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
		assertEquals("No Matches Yet", ((TextView) home.findViewById(R.id.txtTitle)).getText().toString());
		assertEquals("Nobody has joined a HOME trip with you today.", ((TextView) home.findViewById(R.id.txtMessage)).getText().toString());
	}

	@Test
	public void confirmingARideeFromThePushConfirmsHerAndOpensTracking() throws Exception {
		riderReady();
		String rideId = startOnServer();
		String ridee = rideeJoins(rideId);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(4, new android.app.Notification());
		// The "Confirm" action with notificationid 4 must cancel notification 4, open tracking,
		// toast, finish, and leave the ridee CONFIRMED on the server.
		RiderConfirmDeclineActivity confirm = Robolectric.buildActivity(RiderConfirmDeclineActivity.class, new Intent("Confirm")
				.putExtra("ride_id", rideId).putExtra("rideeUserId", ridee).putExtra("isChkAct", 1).putExtra("notificationid", 4))
				.setup().get();
		assertEquals(0, shadowOf(nm).size());
		assertEquals(RiderTrackRideeActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
		assertEquals("You have confirmed Asha Rao on your ride.", ShadowToast.getTextOfLatestToast());
		assertTrue(confirm.isFinishing());
		assertEquals("CONFIRMED", trackOnServer(rideId).getJSONObject("result").getJSONArray("ridees").getJSONObject(0)
				.getString("rideUserStatus"));
	}

	@Test
	public void decliningARideeFromThePushDeclinesHerAndOpensNoTracking() throws Exception {
		riderReady();
		String rideId = startOnServer();
		// rideeJoins runs while the intent is built, so the ridee has joined before the screen is
		// created; declining finishes the screen and opens nothing.
		RiderConfirmDeclineActivity decline = Robolectric.buildActivity(RiderConfirmDeclineActivity.class, new Intent("Decline")
				.putExtra("ride_id", rideId).putExtra("rideeUserId", rideeJoins(rideId))).setup().get();
		Screens.until(decline::isFinishing);
		assertEquals("You have declined Asha Rao.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
