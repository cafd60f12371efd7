/*
 * Robolectric tests drive the ridee side of the app against a StandInServer: the submenu, the
 * pickup-point screen and the start-time screen. Static helpers register users, log in and post
 * setups straight to the server's REST endpoints, so each test starts from a known account state;
 * RideeRideJobsTest reuses them. Each test first gets its server from Screens.server(), then
 * builds activities, clicks views and polls with Screens.until for results that arrive later.
 * Assertions read started intents, dialogs, toasts, the shared SellelorApplication.jsonObject,
 * scheduled alarms and the static RideeSubmenuActivity.dialogType.
 */
package com.sellelor.app;

import static com.sellelor.app.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.sellelor.app.utils.InfoDialogType;
import com.sellelor.app.utils.RestApiConstants;
import com.sellelor.server.StandInServer;

import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Issue 12, jobs 1-3: the ridee menu, the pickup point and the start times. */
@RunWith(PhoneClockRunner.class)
public class RideeSetupJobsTest {

	/**
	 * This address also decides gender in user(): it is registered as FEMALE and every other email
	 * as MALE.
	 */
	static final String RIDEE = "ria@example.com";

	// ---- shared with RideeRideJobsTest ----

	/** Registers a user with home (Koramangala) and office (Whitefield) addresses when asked, and a balance. */
	static String user(StandInServer server, String email, String name, String mobile, boolean addresses, int balance) throws Exception {
		// The reply must hold result.userId, or getJSONObject throws and the test fails; the
		// balance is set afterwards, keyed by the same email.
		String id = Screens.register(Screens.registration(email, name, "K", email.equals(RIDEE) ? "FEMALE" : "MALE", mobile, addresses))
				.getJSONObject("result").getString("userId");
		server.setBalance(email, balance);
		return id;
	}

	/** A ridee with a balance of 500, logged in, with a pickup at Koramangala when setup is asked; returns the user id. */
	static String ridee(StandInServer server, boolean setup) throws Exception {
		// A balance of 500 is enough for job 1 to go straight from the setup row to the check-in
		// screen; that test later drops it to 20 to force the reload screen first.
		String id = user(server, RIDEE, "Ria", "9800000002", true, 500);
		Screens.login(RIDEE, "secret1");
		if (setup) {
			// Posting the setup directly skips both setup screens; the pickup is the same point
			// the check-in screen later shows as "12.9352".
			Screens.post(RestApiConstants.SAVE_RIDEE_SETUP_URL, new JSONObject().put("checkinLatitude", "12.9352")
					.put("checkinLongitude", "77.6245").put("officeTripStartTime", "09:00").put("homeTripStartTime", "18:00").toString());
			// Logs in again after the save, so the login state is taken once the setup exists.
			Screens.login(RIDEE, "secret1");
		}
		return id;
	}

	/** A logged-in rider whose office trip from Koramangala to Whitefield starts at the given "HH:mm" (started when asked); returns his id. */
	static String rider(StandInServer server, String email, String name, String reg, String type, String time, boolean start) throws Exception {
		// The mobile is built from the last two characters of reg, so "KA 01 AB 1234" gives
		// "9800000034"; reg needs at least two characters or substring throws.
		String id = user(server, email, name, "98000000" + reg.substring(reg.length() - 2), true, 0);
		Screens.login(email, "secret1");
		// Asks the directions URL from RestApiConstants for Koramangala to Whitefield and keeps
		// routes[0].overview_polyline.points; the one polyline serves both trip directions.
		String poly = new JSONObject(new String(new URL(RestApiConstants.MAPS_API_URL
				+ "directions/json?origin=12.9352,77.6245&destination=12.9698,77.75").openStream().readAllBytes()))
				.getJSONArray("routes").getJSONObject(0).getJSONObject("overview_polyline").getString("points");
		Screens.post(RestApiConstants.SAVE_RIDER_SETUP_URL, new JSONObject().put("officeTripStartTime", time).put("homeTripStartTime", time)
				.put("officeTripPolyline", poly).put("homeTripPolyline", poly).put("vehicle", new JSONObject().put("model", "Swift")
						.put("registrationNo", reg).put("vehicleType", type).put("colour", "Red")).toString());
		// When start is set, the OFFICE ride is started from a point between the two ends, at
		// 12.95, 77.68.
		if (start)
			Screens.post(RestApiConstants.START_RIDE_URL, new JSONObject().put("rideDirection", "OFFICE")
					.put("currentLocation", new JSONObject().put("lat", "12.95").put("lng", "77.68")).toString());
		return id;
	}

	/**
	 * TYPE 4 opens HomeFragment on the rows these tests treat as the ridee submenu; setup() runs
	 * the activity through create, start and resume.
	 */
	static Activity menu() {
		return Robolectric.buildActivity(HomeFragment.class, new Intent().putExtra("TYPE", 4)).setup().get();
	}

	// ---- job 1 ----

	@Test
	public void menuRowsOpenTheirScreensAndSetupFollowsAddressesAndBalance() throws Exception {
		// First phase: a user registered without addresses, who cannot create a setup yet.
		StandInServer server = Screens.server();
		user(server, "nohome@example.com", "Nia", "9800000009", false, 500);
		Screens.login("nohome@example.com", "secret1");
		Activity menu = menu();
		assertEquals("Create Ridee Setup", text(menu, R.id.ridestatustxt));
		// With no addresses, the setup row shows a dialog listing the missing home and office
		// addresses instead of opening a screen.
		menu.findViewById(R.id.ridee_setup).performClick();
		assertEquals("Address Setup", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Home Address\nOffice Address"));

		// Second phase: the standard ridee, with addresses and a balance of 500 but no setup, so
		// the same row now opens check-in.
		ridee(server, false);
		menu = menu();
		menu.findViewById(R.id.ridee_setup).performClick();
		assertEquals(RideeCheckInActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
		// rows and screens are paired by index, and even indexes are office rows, so i % 2 gives
		// the expected direction; for example i = 3 is timeline_home and must open
		// RideeMatchTimelineActivity with "HOME".
		int[] rows = { R.id.show_matches_office, R.id.show_matches_home, R.id.timeline_office, R.id.timeline_home };
		Class<?>[] screens = { RideMatchActivity.class, RideMatchActivity.class, RideeMatchTimelineActivity.class, RideeMatchTimelineActivity.class };
		for (int i = 0; i < rows.length; i++) {
			menu.findViewById(rows[i]).performClick();
			Intent next = Screens.nextStarted();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertEquals(i % 2 == 0 ? "OFFICE" : "HOME", next.getStringExtra("direction"));
		}
		menu.findViewById(R.id.reload_account).performClick();
		assertEquals(RideeReloadActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
		menu.findViewById(R.id.trackride).performClick();
		// No ride has been started, so tracking only shows a toast; the loop waits until that
		// toast appears.
		Screens.until(() -> "You have no active ride.".equals(ShadowToast.getTextOfLatestToast()));

		// Third phase: a balance of 20 and a fresh login make the setup row send the user to
		// reload first.
		server.setBalance(RIDEE, 20);
		Screens.login(RIDEE, "secret1");
		menu = menu();
		menu.findViewById(R.id.ridee_setup).performClick();
		Intent reload = Screens.nextStarted();
		assertEquals(RideeReloadActivity.class.getName(), reload.getComponent().getClassName());
		// Feeds the reload screen's RESULT_OK back into the menu, which must then carry on to
		// check-in with the "step" extra.
		shadowOf(menu).receiveResult(reload, Activity.RESULT_OK, new Intent());
		Intent checkin = Screens.nextStarted();
		assertEquals(RideeCheckInActivity.class.getName(), checkin.getComponent().getClassName());
		assertEquals("step", checkin.getStringExtra("step"));
	}

	// ---- job 2 ----

	@Test
	public void pickupPointFollowsTheMapSearchAndMyLocationThenNextOpensStartTimes() throws Exception {
		StandInServer server = Screens.server();
		ridee(server, false);
		// GPS is enabled with a last known fix at Indiranagar, which the my-location button later
		// moves the pin to.
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(12.9719);
		here.setLongitude(77.6412);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		// Opening check-in shows a Ridee Setup dialog, and the pin starts at the registered home
		// point, 12.9352.
		RideeCheckInActivity checkin = Robolectric.buildActivity(RideeCheckInActivity.class).setup().get();
		assertEquals("Ridee Setup", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		Screens.until(() -> "12.9352".equals(checkin.mAddressMap.get("lat")));
		assertEquals("Ridee Setup (Step 1 of 2)", text(checkin, R.id.txt_header));

		// Moving the camera is enough to update mAddressMap, where the latitude is kept as a
		// string, "12.94".
		checkin.googleMaps.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(12.94, 77.63), 16));
		Screens.until(() -> "12.94".equals(checkin.mAddressMap.get("lat")));
		// The my-location button jumps the pin to the last known GPS fix set above.
		checkin.findViewById(R.id.myloc).performClick();
		Screens.until(() -> "12.9719".equals(checkin.mAddressMap.get("lat")));
		// the address line under the pin is the Geocoder's reverse geocode (ShadowGeocoder) of the nearest place
		Screens.until(() -> text(checkin, R.id.address).equals("Indiranagar, Bengaluru, Karnataka, India, Bengaluru, Karnataka, India"));

		// Each row holds the text typed, the expected first suggestion, and its latitude and
		// longitude as strings.
		String[][] picks = { { "Whitef", "Whitefield, Bengaluru, Karnataka, India", "12.9698", "77.75" },
				{ "Indira", "Indiranagar, Bengaluru, Karnataka, India", "12.9719", "77.6412" } };
		for (String[] pick : picks) {
			checkin.findViewById(R.id.address).performClick();
			Intent search = Screens.nextStarted();
			assertEquals(LocationSuggestionActivity.class.getName(), search.getComponent().getClassName());
			LocationSuggestionActivity suggest = (LocationSuggestionActivity) Screens.open(search);
			AutoCompleteTextView field = (AutoCompleteTextView) suggest.findViewById(R.id.address);
			field.setText(pick[0]);
			// Waits until the suggestion adapter fills, since suggestions are not there at once.
			Screens.until(() -> field.getAdapter().getCount() > 0);
			assertEquals(pick[1], field.getAdapter().getItem(0));
			field.showDropDown();
			// Idling the main looper lets the dropdown show before its rows are read.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			// The dropdown's ListPopupWindow is only reachable through the private field mPopup,
			// read with ReflectionHelpers; clicking row 0 picks the first suggestion.
			ListView rows = ((ListPopupWindow) ReflectionHelpers.getField(field, "mPopup")).getListView();
			rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
			Screens.until(suggest::isFinishing);
			// Passes the suggestion screen's result code and intent back to check-in, which then
			// moves the pin and the address line.
			shadowOf(checkin).receiveResult(search, shadowOf(suggest).getResultCode(), shadowOf(suggest).getResultIntent());
			Screens.until(() -> pick[2].equals(checkin.mAddressMap.get("lat")));
			LatLng pin = checkin.googleMaps.getCameraPosition().target;
			// The camera target must match the picked place to within 1e-9 degrees in both
			// coordinates.
			assertEquals(Double.parseDouble(pick[2]), pin.latitude, 1e-9);
			assertEquals(Double.parseDouble(pick[3]), pin.longitude, 1e-9);
			assertEquals(pick[1], text(checkin, R.id.address));
		}

		// Next carries the pickup as a JSON "data" extra, whose checkinLongitude must equal the
		// string held in mAddressMap.
		checkin.findViewById(R.id.ridee_nextbtn).performClick();
		Intent times = Screens.nextStarted();
		assertEquals(RideeStartTimeActivity.class.getName(), times.getComponent().getClassName());
		assertEquals(checkin.mAddressMap.get("lng"), new JSONObject(times.getStringExtra("data")).getString("checkinLongitude"));
	}

	@Test
	public void saveOnAnExistingSetupUpdatesThePickup() throws Exception {
		StandInServer server = Screens.server();
		// The ridee already has a setup here, so the header's right button reads SAVE and saves at
		// once instead of going on to step 2.
		ridee(server, true);
		RideeCheckInActivity checkin = Robolectric.buildActivity(RideeCheckInActivity.class).setup().get();
		Screens.until(() -> "12.9352".equals(checkin.mAddressMap.get("lat")));
		assertEquals("SAVE", text(checkin, R.id.txt_header_right));
		checkin.googleMaps.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(12.9401, 77.6301), 16));
		Screens.until(() -> "12.9401".equals(checkin.mAddressMap.get("lat")));
		checkin.findViewById(R.id.txt_header_right).performClick();
		Screens.until(checkin::isFinishing);
		assertEquals("Your Ridee Setup is updated.", ShadowToast.getTextOfLatestToast());
		JSONObject setup = SellelorApplication.jsonObject.getJSONObject("rideeSetup");
		// Only the pickup changes: the office start time stays the 09:00 that ridee() posted.
		assertEquals("12.9401", setup.getString("checkinLatitude"));
		assertEquals("09:00", setup.getString("officeTripStartTime"));
	}

	// ---- job 3 ----

	static void pick(Activity a, int label, int hour, int minute) {
		a.findViewById(label).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		TimePickerDialog picker = (TimePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void theHomeTimePickerOutlivesTheScreenBeingRecreated() throws Exception {
		ridee(Screens.server(), false);
		ActivityController<RideeStartTimeActivity> times = Robolectric.buildActivity(RideeStartTimeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RideeStartTimeActivity.class).putExtra("data", "{}")).setup();
		// R.id.ridee_start_time_O_H is the home-trip label; the label must read "18:30" after the
		// screen is recreated.
		assertEquals("18:30", RiderSetupJobsTest.pickAcrossRecreate(times, R.id.ridee_start_time_O_H, 18, 30));
	}

	@Test
	public void startTimesAreRequiredThenSavedWithAlarmsAndTheMenuSaysSaved() throws Exception {
		StandInServer server = Screens.server();
		ridee(server, false);
		Intent in = new Intent(RuntimeEnvironment.getApplication(), RideeStartTimeActivity.class)
				.putExtra("data", new JSONObject().put("checkinLatitude", "12.94").put("checkinLongitude", "77.63").toString());
		Activity times = Robolectric.buildActivity(RideeStartTimeActivity.class, in).setup().get();
		assertEquals("Ridee Setup (Step 2 of 2)", text(times, R.id.txt_header));
		// Saving with no times shows the general toast; with only the office time (H_O) set, a
		// second save asks for the home time.
		times.findViewById(R.id.txt_header_right).performClick();
		assertEquals("Please select Usual Start Time for your trips", ShadowToast.getTextOfLatestToast());
		pick(times, R.id.ridee_start_time_H_O, 8, 5);
		times.findViewById(R.id.txt_header_right).performClick();
		assertEquals("Please select Usual Start Time for your HOME trip", ShadowToast.getTextOfLatestToast());
		pick(times, R.id.ridee_start_time_O_H, 18, 30);
		// The label shows the hour and minute zero-padded, so 8 and 5 become "08:05".
		assertEquals("08:05", text(times, R.id.ridee_start_time_H_O));
		times.findViewById(R.id.txt_header_right).performClick();
		Screens.until(times::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(times).getResultCode());
		assertEquals("Your Ridee Setup is saved.", ShadowToast.getTextOfLatestToast());
		assertEquals("18:30", SellelorApplication.jsonObject.getJSONObject("rideeSetup").getString("homeTripStartTime"));
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// Saving schedules two alarms, one for each trip start time.
		assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
		// The save leaves a static dialog type that the menu reads when it opens.
		assertEquals(InfoDialogType.SAVE_RIDEE_SETUP, RideeSubmenuActivity.dialogType);

		Activity menu = menu();
		// Building the menu shows the "Ridee Setup Saved" dialog once and clears dialogType to
		// null, so it is not shown again.
		assertEquals("Update Ridee Setup", text(menu, R.id.ridestatustxt));
		AlertDialog saved = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Ridee Setup Saved", shadowOf(saved).getTitle());
		assertNull(RideeSubmenuActivity.dialogType);
	}
}
