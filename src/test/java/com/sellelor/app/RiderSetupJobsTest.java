/*
 * Robolectric tests cover rider setup: the rider submenu, step 2 (the home-to-office route and
 * start time), step 3 (office to home, which saves the whole setup) and the reminder settings
 * screens for rider and ridee. Helpers register and log in a rider, save a setup straight through
 * the server using routes fetched from the URL MapsUtil builds, list the request codes of
 * scheduled alarms, and drive time pickers, including across a screen being recreated. A saved
 * setup is kept on SellelorApplication.jsonObject under "riderSetup", and
 * RiderSubmenuActivity.dialogType is static state the tests set, check and clear, so they must
 * reset it.
 */
package com.sellelor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.adodis.httputil.HttpUtils;
import com.sellelor.app.utils.InfoDialogType;
import com.sellelor.app.utils.MapsUtil;
import com.sellelor.app.utils.RestApiConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(PhoneClockRunner.class)
public class RiderSetupJobsTest {

	/**
	 * This vehicle JSON is both the "data" extra given to steps 2 and 3 and the vehicle nested in
	 * setup().
	 */
	static final String VEHICLE = "{\"vehicleType\":\"FOUR_WHEELER\",\"model\":\"Swift\",\"colour\":\"Red\",\"registrationNo\":\"KA 01 AB 1234\",\"seatsCapacity\":\"3\"}";

	/** Registers a rider (home Koramangala, office Whitefield, or no addresses) and logs him in. */
	static void rider(String email, boolean addresses) throws Exception {
		Screens.register(Screens.registration(email, "Ravi", "Kumar", "MALE", "9876500001", addresses));
		Screens.login(email, "secret1");
	}

	/** Saves a rider setup for the logged-in rider on the server and keeps it on the user, as step 3 does. */
	static JSONObject setup(String officeTime, String homeTime) throws Exception {
		// The home route runs Koramangala to Whitefield and the return route swaps its ends.
		String toOffice = route("12.9352", "77.6245", "12.9698", "77.75"), toHome = route("12.9698", "77.75", "12.9352", "77.6245");
		JSONObject body = new JSONObject().put("officeTripStartTime", officeTime).put("officeTripPolyline", toOffice)
				.put("homeTripStartTime", homeTime).put("homeTripPolyline", toHome).put("vehicle", new JSONObject(VEHICLE))
				.put("officeTripLeg0StepStarts", new JSONArray()).put("homeTripLeg0StepStarts", new JSONArray());
		// The reply's result.riderSetup is kept on the shared jsonObject, as step 3 does after its
		// own save.
		JSONObject setup = new JSONObject(Screens.post(RestApiConstants.SAVE_RIDER_SETUP_URL, body.toString()))
				.getJSONObject("result").getJSONObject("riderSetup");
		SellelorApplication.jsonObject.put("riderSetup", setup);
		return setup;
	}

	static String route(String lat1, String lng1, String lat2, String lng2) throws Exception {
		return new JSONObject(HttpUtils.doGet(MapsUtil.generateURL(lat1, lng1, lat2, lng2))).getJSONArray("routes")
				.getJSONObject(0).getJSONObject("overview_polyline").getString("points");
	}

	/** The request codes of the scheduled alarms. */
	static List<Integer> alarms() {
		// Reads each alarm's PendingIntent request code; the tests look for 111 after an office
		// save and 111 and 222 after a full save.
		List<Integer> codes = new ArrayList<Integer>();
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms())
			codes.add(shadowOf(alarm.operation).getRequestCode());
		return codes;
	}

	/** Opens the time picker behind a label and sets the time. */
	static void pickTime(TextView label, int hour, int minute) throws Exception {
		label.performClick();
		// Waits until the latest dialog is a TimePickerDialog before casting it.
		Screens.until(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits until the label leaves the "Time" placeholder; a label that already showed a time,
		// such as a prefilled "09:00", passes at once.
		Screens.until(() -> !label.getText().toString().equals("Time"));
	}

	/** Opens the time picker behind a label, re-creates the screen as a rotation does, sets the restored picker and returns the label. */
	static String pickAcrossRecreate(ActivityController<? extends Activity> screen, int label, int hour, int minute) throws Exception {
		screen.get().findViewById(label).performClick();
		Screens.until(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
		// recreate() destroys and rebuilds the activity, so the picker is found again through the
		// DialogFragment tagged "TIMEPICK" in the new activity, and the label is read from there
		// too.
		screen.recreate();
		TimePickerDialog picker = (TimePickerDialog) ((DialogFragment) screen.get().getFragmentManager().findFragmentByTag("TIMEPICK")).getDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return ((TextView) screen.get().findViewById(label)).getText().toString();
	}

	@Test
	public void riderMenuOpensSetupOrProfileDialogTimelinesAndShowsSavedDialogOnce() throws Exception {
		Screens.server();
		rider("nohome@example.com", false);
		// A rider without addresses sees "Create Rider Setup", and tapping setup gives the Address
		// Setup dialog.
		HomeFragment home = Robolectric.buildActivity(HomeFragment.class, new Intent().putExtra("TYPE", 3)).setup().get();
		Screens.until(() -> home.findViewById(R.id.setup) != null);
		assertEquals("Create Rider Setup", ((TextView) home.findViewById(R.id.ridestatustxt)).getText().toString());
		home.findViewById(R.id.setup).performClick();
		Screens.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Address Setup", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Home Address\nOffice Address\n"));

		rider("ravi@example.com", true);
		setup("09:00", "18:00");
		// Setting dialogType before building the menu makes it show the saved dialog on create.
		RiderSubmenuActivity.dialogType = InfoDialogType.SAVE_RIDER_SETUP;
		org.robolectric.android.controller.ActivityController<HomeFragment> c = Robolectric.buildActivity(HomeFragment.class,
				new Intent().putExtra("TYPE", 3)).setup();
		HomeFragment menu = c.get();
		Screens.until(() -> menu.findViewById(R.id.setup) != null);
		assertEquals("Update Rider Setup", ((TextView) menu.findViewById(R.id.ridestatustxt)).getText().toString());
		assertEquals(menu.getString(R.string.dialog_title_save_ridersetup),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// A pause and resume after dismissing must not show the dialog again, and dialogType is
		// left null.
		c.pause().resume();
		assertNull(RiderSubmenuActivity.dialogType);
		assertTrue(!ShadowAlertDialog.getLatestAlertDialog().isShowing());

		menu.findViewById(R.id.setup).performClick();
		// With a setup, the setup row opens vehicle registration, and the timeline rows carry
		// their direction.
		assertEquals(RiderRegisterVehicleActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
		menu.findViewById(R.id.timeline_office).performClick();
		assertEquals("OFFICE", Screens.nextStarted().getStringExtra("direction"));
		menu.findViewById(R.id.timeline_home).performClick();
		Intent timeline = Screens.nextStarted();
		assertEquals(RiderMatchTimelineActivity.class.getName(), timeline.getComponent().getClassName());
		assertEquals("HOME", timeline.getStringExtra("direction"));
	}

	@Test
	public void officeTripDrawsRoutesCyclesAlternatesAndNeedsATimeBeforeNext() throws Exception {
		Screens.server();
		rider("ravi@example.com", true);
		RiderHome2OfficeActivity step2 = Robolectric.buildActivity(RiderHome2OfficeActivity.class,
				new Intent().putExtra("data", VEHICLE)).setup().get();
		TextView info = step2.findViewById(R.id.timendistance);
		// Waits for the route info and two markers, the first titled "Home".
		Screens.until(() -> info.getVisibility() == View.VISIBLE && step2.googleMaps.getMarkers().size() == 2);
		// The info reads a duration, "Without Traffic", then a distance in Kms with one decimal.
		assertTrue(info.getText().toString().matches(".* Without Traffic   \\d+\\.\\d Kms"));
		assertEquals("Home", step2.googleMaps.getMarkers().get(0).getTitle());
		assertTrue(step2.googleMaps.getPolylines().size() > 0);
		String first = step2.polyline;
		// One click changes the polyline and three clicks bring back the first, so the routes wrap
		// round after three.
		step2.findViewById(R.id.alternate_routes).performClick();
		assertNotEquals(first, step2.polyline);
		step2.findViewById(R.id.alternate_routes).performClick();
		step2.findViewById(R.id.alternate_routes).performClick();
		assertEquals(first, step2.polyline);

		TextView time = step2.findViewById(R.id.rider_usual_H_O_time);
		assertEquals("Time", time.getText().toString());
		// Next with the "Time" placeholder still showing refuses with a toast.
		step2.findViewById(R.id.rider_nextbtn).performClick();
		assertEquals("Please select Usual Start Time.", ShadowToast.getTextOfLatestToast());
		pickTime(time, 8, 30);
		assertEquals("08:30", time.getText().toString());
		step2.findViewById(R.id.rider_nextbtn).performClick();
		// Step 3 opens for a result, with JSON data carrying the time, the chosen polyline and the
		// vehicle, and the picked hour as "starthour".
		Intent next = shadowOf(step2).getNextStartedActivityForResult().intent;
		assertEquals(RiderOffice2HomeActivity.class.getName(), next.getComponent().getClassName());
		JSONObject data = new JSONObject(next.getStringExtra("data"));
		assertEquals("08:30", data.getString("officeTripStartTime"));
		assertEquals(step2.polyline, data.getString("officeTripPolyline"));
		assertEquals("KA 01 AB 1234", data.getJSONObject("vehicle").getString("registrationNo"));
		assertEquals(8, next.getIntExtra("starthour", 0));
	}

	@Test
	public void tripTimePickersOutliveTheScreenBeingRecreated() throws Exception {
		Screens.server();
		rider("ravi@example.com", true);
		ActivityController<RiderHome2OfficeActivity> step2 = Robolectric.buildActivity(RiderHome2OfficeActivity.class,
				new Intent().putExtra("data", VEHICLE)).setup();
		Screens.until(() -> step2.get().findViewById(R.id.timendistance).getVisibility() == View.VISIBLE);
		assertEquals("08:30", pickAcrossRecreate(step2, R.id.rider_usual_H_O_time, 8, 30));
		ActivityController<RiderOffice2HomeActivity> step3 = Robolectric.buildActivity(RiderOffice2HomeActivity.class,
				new Intent().putExtra("data", VEHICLE)).setup();
		Screens.until(() -> step3.get().findViewById(R.id.timendistance).getVisibility() == View.VISIBLE);
		assertEquals("18:15", pickAcrossRecreate(step3, R.id.rider_usual_H_O_time, 18, 15));
	}

	@Test
	public void officeTripSaveUpdatesAnExistingSetupAndSetsTheOfficeAlarm() throws Exception {
		Screens.server();
		rider("ravi@example.com", true);
		setup("09:00", "18:00");
		RiderHome2OfficeActivity step2 = Robolectric.buildActivity(RiderHome2OfficeActivity.class,
				new Intent().putExtra("data", VEHICLE)).setup().get();
		TextView time = step2.findViewById(R.id.rider_usual_H_O_time);
		// An existing setup prefills the office time, and the header's right button saves at once.
		assertEquals("09:00", time.getText().toString());
		Screens.until(() -> step2.findViewById(R.id.timendistance).getVisibility() == View.VISIBLE);
		pickTime(time, 9, 45);
		step2.findViewById(R.id.txt_header_right).performClick();
		Screens.until(step2::isFinishing);
		// -1 is Activity.RESULT_OK; the home time stays 18:00 and the office alarm 111 is set.
		assertEquals(-1, shadowOf(step2).getResultCode());
		assertEquals("Your Rider Setup is updated.", ShadowToast.getTextOfLatestToast());
		assertEquals("09:45", SellelorApplication.jsonObject.getJSONObject("riderSetup").getString("officeTripStartTime"));
		assertEquals("18:00", SellelorApplication.jsonObject.getJSONObject("riderSetup").getString("homeTripStartTime"));
		assertTrue(alarms().contains(111));
	}

	@Test
	public void homeTripSavesTheWholeSetupKeepsItAndSetsBothAlarms() throws Exception {
		Screens.server();
		rider("ravi@example.com", true);
		// Builds the data step 2 would pass, with distance and duration as strings.
		JSONObject data = new JSONObject().put("officeTripStartTime", "08:30")
				.put("officeTripPolyline", route("12.9352", "77.6245", "12.9698", "77.75")).put("officeTripDistMts", "14000")
				.put("officeTripDurnMins", "33").put("vehicle", new JSONObject(VEHICLE)).put("officeTripLeg0StepStarts", new JSONArray());
		RiderOffice2HomeActivity step3 = Robolectric.buildActivity(RiderOffice2HomeActivity.class, new Intent()
				.putExtra("data", data.toString()).putExtra("starthour", 8).putExtra("startmin", 30)).setup().get();
		Screens.until(() -> step3.findViewById(R.id.timendistance).getVisibility() == View.VISIBLE);
		assertTrue(((TextView) step3.findViewById(R.id.timendistance)).getText().toString().contains(" Kms"));
		TextView time = step3.findViewById(R.id.rider_usual_H_O_time);
		// Saving without a home time shows the same toast as step 2.
		step3.findViewById(R.id.txt_header_right).performClick();
		assertEquals("Please select Usual Start Time.", ShadowToast.getTextOfLatestToast());
		pickTime(time, 18, 15);
		step3.findViewById(R.id.txt_header_right).performClick();
		Screens.until(step3::isFinishing);
		assertEquals(-1, shadowOf(step3).getResultCode());
		assertEquals("Your Rider Setup is saved.", ShadowToast.getTextOfLatestToast());
		JSONObject saved = SellelorApplication.jsonObject.getJSONObject("riderSetup");
		assertEquals("08:30", saved.getString("officeTripStartTime"));
		assertEquals("18:15", saved.getString("homeTripStartTime"));
		assertTrue(saved.getString("homeTripPolyline").length() > 0);
		// A first save sets dialogType, and the test clears it so the update below can show it
		// stays unset.
		assertEquals(InfoDialogType.SAVE_RIDER_SETUP, RiderSubmenuActivity.dialogType);
		RiderSubmenuActivity.dialogType = null;
		assertTrue(alarms().contains(111) && alarms().contains(222));

		// Reopening prefills 18:15 from the kept setup, and saving again reports an update.
		RiderOffice2HomeActivity again = Robolectric.buildActivity(RiderOffice2HomeActivity.class, new Intent()
				.putExtra("data", data.toString()).putExtra("starthour", 8).putExtra("startmin", 30)).setup().get();
		assertEquals("18:15", ((TextView) again.findViewById(R.id.rider_usual_H_O_time)).getText().toString());
		Screens.until(() -> again.findViewById(R.id.timendistance).getVisibility() == View.VISIBLE);
		again.findViewById(R.id.txt_header_right).performClick();
		Screens.until(again::isFinishing);
		assertEquals("Your Rider Setup is updated.", ShadowToast.getTextOfLatestToast());
		assertNull(RiderSubmenuActivity.dialogType);
	}

	@Test
	public void reminderSettingsSnoozeOrTurnOffTheRiderReminders() throws Exception {
		Screens.server();
		// The reminder extras give the flag, type, shown time and a notification id.
		Intent reminder = new Intent().putExtra("flag", "OFFICE").putExtra("type", "rider").putExtra("time", "08:55 AM")
				.putExtra("notificationid", 7);
		RiderSettingActivity snooze = Robolectric.buildActivity(RiderSettingActivity.class, reminder).setup().get();
		// For the OFFICE flag, the start label reads "HOME".
		assertEquals("HOME", ((TextView) snooze.findViewById(R.id.start)).getText().toString());
		assertEquals("08:55 AM", ((TextView) snooze.findViewById(R.id.tme)).getText().toString());
		snooze.findViewById(R.id.radio1).performClick();
		snooze.findViewById(R.id.min30).performClick();
		// With day 16 fixed by PhoneClockRunner, the snooze alarm fires 30 minutes, 1,800,000 ms,
		// after PhoneClockRunner.time.
		PhoneClockRunner.setDay(16);
		snooze.findViewById(R.id.save).performClick();
		assertTrue(snooze.isFinishing());
		AlarmManager am = (AlarmManager) snooze.getSystemService(Context.ALARM_SERVICE);
		assertEquals(PhoneClockRunner.time + 30 * 60000, shadowOf(am).getNextScheduledAlarm().triggerAtTime);

		RiderSettingActivity off = Robolectric.buildActivity(RiderSettingActivity.class, reminder).setup().get();
		// Turning the reminder off disables the snooze choices; choosing day3 stores day 19, 16
		// plus 3, at 08:55 under SetAlarmRider in the "Alarm" preferences.
		off.findViewById(R.id.radio2).performClick();
		assertTrue(!off.findViewById(R.id.min15).isEnabled());
		off.findViewById(R.id.day3).performClick();
		off.findViewById(R.id.save).performClick();
		assertEquals("Done! Notification has been Disabled.", ShadowToast.getTextOfLatestToast());
		assertEquals("19-12-2026 08:55", off.getSharedPreferences("Alarm", 0).getString("SetAlarmRider", ""));
	}

	@Test
	public void rideeReminderSettingsHideTheStartAndTurnOffTheRideeReminders() throws Exception {
		Screens.server();
		PhoneClockRunner.setDay(16);
		// The ridee screen hides the start button, and turning reminders off for one day stores
		// day 17 under SetAlarmRidee only, leaving SetAlarmRider empty.
		RideeSettingActivity off = Robolectric.buildActivity(RideeSettingActivity.class,
				new Intent().putExtra("flag", "HOME").putExtra("time", "05:55 PM")).setup().get();
		assertTrue(!off.findViewById(R.id.start_ride_btn).isShown());
		off.findViewById(R.id.radio2).performClick();
		off.findViewById(R.id.day1).performClick();
		off.findViewById(R.id.save).performClick();
		assertEquals("17-12-2026 08:55", off.getSharedPreferences("Alarm", 0).getString("SetAlarmRidee", ""));
		assertEquals("", off.getSharedPreferences("Alarm", 0).getString("SetAlarmRider", ""));
	}
}
