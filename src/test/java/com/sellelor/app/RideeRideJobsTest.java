package com.sellelor.app;

import static com.sellelor.app.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.appyvet.rangebar.RangeBar;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.sellelor.app.session.SessionManager;
import com.sellelor.app.utils.ImageUpload;
import com.sellelor.app.utils.RestApiConstants;
import com.sellelor.server.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 12, jobs 4-9: matches, a match, tracking, live position, timeline and the rider-started push. */
@RunWith(PhoneClockRunner.class)
public class RideeRideJobsTest {

	static SessionManager session() {
		return new SessionManager(RuntimeEnvironment.getApplication());
	}

	/** A post under another user's session (as that user's own phone would send it). */
	static String as(String sessionId, String url, JSONObject body) throws Exception {
		String mine = session().getSessionId();
		session().saveSessionId(sessionId);
		try {
			return Screens.post(url, body.toString());
		} finally {
			session().saveSessionId(mine);
		}
	}

	/** Registers and logs in a rider with an office trip at the given time; returns {session id, ride id}. */
	static String[] rider(StandInServer server, String email, String name, String reg, String type, String at, boolean start) throws Exception {
		String id = RideeSetupJobsTest.rider(server, email, name, reg, type, at, start);
		return new String[] { session().getSessionId(), id + "-OFFICE-" + new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date()) };
	}

	/** Ravi's ride of 12:10, started at noon and joined by the ridee (and confirmed by Ravi when asked); the ridee's phone stores the ride id. */
	static String[] joined(StandInServer server, boolean confirmed) throws Exception {
		server.setTimeOfDay(12, 0);
		String[] ravi = rider(server, "ravi@example.com", "Ravi", "KA01AA0001", "FOUR_WHEELER", "12:10", true);
		String rideeId = RideeSetupJobsTest.ridee(server, true);
		Screens.post(RestApiConstants.ACCEPT_RIDE_URL, new JSONObject().put("rideId", ravi[1]).toString());
		if (confirmed)
			as(ravi[0], RestApiConstants.CONFIRMRIDE_URI, new JSONObject().put("rideId", ravi[1]).put("rideeUserId", rideeId));
		session().saveRiderRideId(ravi[1]);
		return ravi;
	}

	static ListView rows(RideMatchActivity m, int page) {
		for (Fragment f : m.getSupportFragmentManager().getFragments())
			if (f instanceof MatchingRideFragment && f.isAdded() && f.getArguments().getInt("position") == page)
				return (ListView) f.getView().findViewById(R.id.ride_matches_list);
		return null;
	}

	static RideMatchActivity matches() throws Exception {
		RideMatchActivity m = Robolectric.buildActivity(RideMatchActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RideMatchActivity.class).putExtra("direction", "OFFICE")).setup().get();
		ViewPager pager = (ViewPager) m.findViewById(R.id.pager);
		Screens.until(() -> pager.getAdapter() != null && rows(m, pager.getCurrentItem()) != null);
		return m;
	}

	static Intent openRow(RideMatchActivity m, int page, int row) throws Exception {
		ListView list = rows(m, page);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		return Screens.nextStarted();
	}

	static List<String> titles(GoogleMap map) {
		List<String> titles = new ArrayList<String>();
		for (Marker marker : map.getMarkers())
			titles.add(marker.getTitle());
		return titles;
	}

	static JSONObject entry(JSONArray slot, String riderName) throws Exception {
		for (int i = 0; i < slot.length(); i++)
			if (slot.getJSONObject(i).getString("riderName").equals(riderName))
				return slot.getJSONObject(i);
		return null;
	}

	// ---- job 4 ----

	@Test
	public void matchesShowTheSlotsWithCountsTheRowsTheFilterAndOpenAMatch() throws Exception {
		StandInServer server = Screens.server();
		server.setTimeOfDay(12, 0);
		rider(server, "ravi@example.com", "Ravi", "KA01AA0001", "FOUR_WHEELER", "12:40", false);
		String[] raj = rider(server, "raj@example.com", "Raj", "KA01AA0002", "TWO_WHEELER", "12:50", false);
		RideeSetupJobsTest.ridee(server, true);
		RideMatchActivity m = matches();
		ViewPager pager = (ViewPager) m.findViewById(R.id.pager);
		assertEquals("OFFICE", text(m, R.id.txt_direction));
		assertEquals(1, pager.getCurrentItem());
		assertEquals("Next 30 mins~0", pager.getAdapter().getPageTitle(0));
		assertEquals("Next 1 hr~2", pager.getAdapter().getPageTitle(1));
		ListView list = rows(m, 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Ravi K", text(row, R.id.usr_name));
		assertEquals("NOT STARTED", text(row, R.id.status));
		assertTrue(text(row, R.id.timetxt).endsWith(" Pickup"));

		m.findViewById(R.id.save_btn).performClick();
		Dialog filter = ShadowDialog.getLatestDialog();
		filter.findViewById(R.id.img_bike).performClick();
		filter.findViewById(R.id.btn_apply).performClick();
		Screens.until(() -> "Next 1 hr~1".equals(pager.getAdapter().getPageTitle(1)));
		list = rows(m, 1);
		assertEquals("Raj K", text(list.getAdapter().getView(0, null, list), R.id.usr_name));
		m.findViewById(R.id.save_btn).performClick();
		filter = ShadowDialog.getLatestDialog();
		filter.findViewById(R.id.img_bike).performClick();
		filter.findViewById(R.id.img_gender).performClick();
		filter.findViewById(R.id.btn_apply).performClick();
		Screens.until(() -> "Next 1 hr~0".equals(pager.getAdapter().getPageTitle(1)));
		m.findViewById(R.id.save_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		Screens.until(() -> "Next 1 hr~2".equals(pager.getAdapter().getPageTitle(1)) && rows(m, 1) != null);

		Intent open = openRow(m, 1, 1);
		assertEquals(RideeAcceptRelaseActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("AcceptRide", open.getStringExtra("rideActions"));
		assertEquals(2, new JSONArray(open.getStringExtra("array")).length());
		assertEquals(raj[1], open.getStringExtra("rideid"));
	}

	@Test
	public void aReusedMatchRowOfARiderWithNoPhotoShowsNoOtherPhoto() throws Exception {
		StandInServer server = Screens.server();
		server.setTimeOfDay(12, 0);
		rider(server, "ravi@example.com", "Ravi", "KA01AA0001", "FOUR_WHEELER", "12:40", false);
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ravi.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ImageUpload.multipartRequest(RestApiConstants.PROFILEPICTURE_URI, photo.getPath(), "photo", RuntimeEnvironment.getApplication());
		rider(server, "raj@example.com", "Raj", "KA01AA0002", "TWO_WHEELER", "12:50", false);
		RideeSetupJobsTest.ridee(server, true);
		ListView list = rows(matches(), 1);
		View row = list.getAdapter().getView(0, null, list);
		ImageView pic = row.findViewById(R.id.userpic);
		Screens.until(() -> shadowOf(pic.getDrawable()).getCreatedFromResId() != R.drawable.ic_account);
		assertEquals("Raj K", text(list.getAdapter().getView(1, row, list), R.id.usr_name));
		assertEquals(R.drawable.ic_account, shadowOf(pic.getDrawable()).getCreatedFromResId());
	}

	// ---- job 5 ----

	@Test
	public void nextMatchThenAcceptWithAMovedPickupJoinsTheMatchShownAtTheChangedFare() throws Exception {
		StandInServer server = Screens.server();
		server.setTimeOfDay(12, 0);
		rider(server, "ravi@example.com", "Ravi", "KA01AA0001", "FOUR_WHEELER", "12:10", true);
		rider(server, "raj@example.com", "Raj", "KA01AA0002", "TWO_WHEELER", "12:20", false);
		RideeSetupJobsTest.ridee(server, true);
		RideeAcceptRelaseActivity match = (RideeAcceptRelaseActivity) Screens.open(openRow(matches(), 0, 0));
		Screens.until(() -> "Ravi K".equals(text(match, R.id.txt_header)));
		assertEquals("STARTED", text(match, R.id.started_status));
		assertEquals("Accept Ride", text(match, R.id.txt_header_right));
		assertEquals(1, match.googleMaps.getPolylines().size());
		assertTrue(titles(match.googleMaps).contains("Rider Home Location"));
		assertTrue(text(match, R.id.pickup_time).endsWith(" Pickup"));
		assertTrue(text(match, R.id.ridee_ride_amount).startsWith(match.getString(R.string.Rs)));
		assertTrue(match.findViewById(R.id.center_marker).isShown());
		assertEquals(12.9352, match.googleMaps.getCameraPosition().target.latitude, 1e-6);

		match.findViewById(R.id.next_match).performClick();
		assertEquals("Raj K", text(match, R.id.txt_header));
		assertEquals("NOT STARTED", text(match, R.id.started_status));
		match.googleMaps.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(12.9550, 77.7000), 16));
		Screens.until(() -> match.isCheckinChanged);
		match.findViewById(R.id.txt_header_right).performClick();
		AlertDialog fare = Screens.alert("Change in Fare");
		assertTrue(shadowOf(fare).getMessage().toString().contains("New fare is Rs"));
		fare.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.until(match::isFinishing);
		assertEquals("You have accepted the Ride. The Rider will confirm it.", ShadowToast.getTextOfLatestToast());
		JSONArray slot = new JSONObject(shadowOf(match).getResultIntent().getStringExtra("rideMatches")).getJSONArray("rides_Next30Mins");
		assertEquals("ReleaseRide", entry(slot, "Raj K").getJSONArray("rideActions").getString(0));
		assertEquals("AcceptRide", entry(slot, "Ravi K").getJSONArray("rideActions").getString(0));
		assertFalse(entry(slot, "Raj K").getJSONObject("rideeCheckinPoint").getString("lat").equals("12.935200"));
	}

	@Test
	public void releaseAfterNextMatchAsksTheReasonForTheMatchShown() throws Exception {
		StandInServer server = Screens.server();
		server.setTimeOfDay(12, 0);
		rider(server, "ravi@example.com", "Ravi", "KA01AA0001", "FOUR_WHEELER", "12:10", true);
		String[] raj = rider(server, "raj@example.com", "Raj", "KA01AA0002", "TWO_WHEELER", "12:20", false);
		RideeSetupJobsTest.ridee(server, true);
		Screens.post(RestApiConstants.LISTMATCHINGRIDE_URI, "{\"rideDirection\":\"OFFICE\"}");
		Screens.post(RestApiConstants.ACCEPT_RIDE_URL, new JSONObject().put("rideId", raj[1]).toString());
		RideeAcceptRelaseActivity match = (RideeAcceptRelaseActivity) Screens.open(openRow(matches(), 0, 0));
		Screens.until(() -> "Ravi K".equals(text(match, R.id.txt_header)));
		match.findViewById(R.id.next_match).performClick();
		assertEquals("Release Ride", text(match, R.id.txt_header_right));
		match.findViewById(R.id.txt_header_right).performClick();
		Intent reason = Screens.nextStarted();
		assertEquals(ReleaseRideReasonActivity.class.getName(), reason.getComponent().getClassName());
		assertEquals(raj[1], reason.getStringExtra("rideid"));
		shadowOf(match).receiveResult(reason, Activity.RESULT_OK, new Intent());
		assertTrue(match.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(match).getResultCode());
	}

	// ---- job 6 ----

	@Test
	public void trackMyRideShowsTheRiderRouteFareAndPickupRefreshesCallsAndReleases() throws Exception {
		StandInServer server = Screens.server();
		String[] ravi = joined(server, true);
		Activity menu = RideeSetupJobsTest.menu();
		assertEquals(RideeTrackRideAfterConfirmActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
		menu.findViewById(R.id.trackride).performClick();
		Intent t = Screens.nextStarted();
		assertEquals(RideeTrackRideAfterConfirmActivity.class.getName(), t.getComponent().getClassName());
		assertTrue(t.getStringExtra("result").contains("riderDetails"));

		RideeTrackRideAfterConfirmActivity track = (RideeTrackRideAfterConfirmActivity) Screens.open(t);
		Screens.until(() -> "Ravi K".equals(text(track, R.id.username)));
		assertEquals("Swift, Red (KA01AA0001)", text(track, R.id.vehicleDetails));
		assertTrue(text(track, R.id.ridee_ride_amount).startsWith(track.getString(R.string.Rs)));
		assertTrue(text(track, R.id.pickup_time).endsWith(" Pickup"));
		assertEquals(track.getString(R.string.to_office), text(track, R.id.txtview_ride_direction));
		assertTrue(titles(track.googleMaps).containsAll(java.util.Arrays.asList("few secs ago", "My Pickup")));
		assertEquals(1, track.googleMaps.getPolylines().size());
		assertEquals(RideeLocationUpdateService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

		track.googleMaps.clear();
		track.findViewById(R.id.refresh).performClick();
		Screens.until(() -> track.googleMaps.getMarkers().size() == 2);
		track.findViewById(R.id.call).performClick();
		Intent call = Screens.nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:9800000001", call.getDataString());
		assertEquals("Release Ride", text(track, R.id.txt_header_right));
		track.findViewById(R.id.txt_header_right).performClick();
		Intent reason = Screens.nextStarted();
		assertEquals(ReleaseRideReasonActivity.class.getName(), reason.getComponent().getClassName());
		assertEquals(ravi[1], reason.getStringExtra("rideid"));
	}

	@Test
	public void confirmPickupFromThePushGoesForTheJoinedRide() throws Exception {
		StandInServer server = Screens.server();
		joined(server, true);
		session().saveRideeRideId("a-ride-started-as-rider");
		Intent push = new Intent(RuntimeEnvironment.getApplication(), RideeTrackRideAfterConfirmActivity.class)
				.putExtra("ride_id", "").putExtra("isChkAct", 2).putExtra("notificationid", 7);
		RideeTrackRideAfterConfirmActivity track = (RideeTrackRideAfterConfirmActivity) Screens.open(push);
		Screens.until(() -> "Ravi K".equals(text(track, R.id.username)) && ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Your Pickup is confirmed. Have a nice ride!", ShadowToast.getTextOfLatestToast());
	}

	// ---- job 7 ----

	@Test
	public void theRideesLocationFixIsPingedAndItsReplyMovesTheRiderMarker() throws Exception {
		StandInServer server = Screens.server();
		String[] ravi = joined(server, true);
		RideeTrackRideAfterConfirmActivity track = (RideeTrackRideAfterConfirmActivity) Screens.open(
				new Intent(RuntimeEnvironment.getApplication(), RideeTrackRideAfterConfirmActivity.class).putExtra("ride_id", ravi[1]));
		Screens.until(() -> "Ravi K".equals(text(track, R.id.username)));
		as(ravi[0], RestApiConstants.RIDER_LOC_PING_URL, new JSONObject().put("rideId", ravi[1])
				.put("currentLocation", new JSONObject().put("lat", "12.9611").put("lng", "77.7011")));

		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Robolectric.buildService(RideeLocationUpdateService.class).create();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(12.9353);
		fix.setLongitude(77.6246);
		shadowOf(lm).simulateLocation(fix);
		Screens.until(() -> {
			for (Marker marker : track.googleMaps.getMarkers())
				if (marker.getPosition().latitude == 12.9611)
					return true;
			return false;
		});
	}

	// ---- job 8 ----

	@Test
	public void timelineListsTodaysRidesFiltersByTheRangeAndCallsTheRider() throws Exception {
		StandInServer server = Screens.server();
		RideeSetupJobsTest.ridee(server, true);
		Activity empty = Robolectric.buildActivity(RideeMatchTimelineActivity.class,
				new Intent().putExtra("direction", "OFFICE")).setup().get();
		Screens.until(() -> empty.findViewById(R.id.noData).isShown());
		assertEquals("No Matches Yet", text(empty, R.id.txtTitle));

		Screens.server();
		String[] ravi = rider(server, "ravi@example.com", "Ravi", "KA01AA0001", "FOUR_WHEELER", "12:00", false);
		RideeSetupJobsTest.ridee(server, true);
		Screens.post(RestApiConstants.LISTMATCHINGRIDE_URI, "{\"rideDirection\":\"OFFICE\"}");
		Screens.post(RestApiConstants.ACCEPT_RIDE_URL, new JSONObject().put("rideId", ravi[1]).toString());

		Activity timeline = Robolectric.buildActivity(RideeMatchTimelineActivity.class,
				new Intent().putExtra("direction", "OFFICE")).setup().get();
		ListView list = (ListView) timeline.findViewById(R.id.list_view_location);
		Screens.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Ravi", text(row, R.id.text_username));
		assertTrue(text(row, R.id.text_view_time).endsWith("\nPickup"));

		((RangeBar) timeline.findViewById(R.id.rangebar)).setRangePinsByIndices(0, 2);
		assertEquals("8:00", text(timeline, R.id.text_view_time_end));
		assertEquals(timeline.getString(R.string.message_rideetimeline_range_nomatches), text(timeline, R.id.txtMessage));
		((RangeBar) timeline.findViewById(R.id.rangebar)).setRangePinsByIndices(4, 8);
		assertTrue(list.isShown());

		row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.image_button_call).performClick();
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Call Ravi", shadowOf(call).getTitle());
		call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent dial = Screens.nextStarted();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:9800000001", dial.getDataString());
	}

	// ---- job 9 ----

	@Test
	public void riderStartedPushShowsMatchesAndCallsTheRider() throws Exception {
		Screens.server();
		Intent push = new Intent(RuntimeEnvironment.getApplication(), RideStartNotificationActivity.class)
				.putExtra("message", "Ravi has started his OFFICE ride.").putExtra("calleeMobile", "9800000001")
				.putExtra("calleeName", "Ravi").putExtra("direction", "OFFICE");
		Activity started = Screens.open(push);
		assertEquals("Ravi has started his OFFICE ride.", text(started, R.id.message));
		started.findViewById(R.id.call).performClick();
		Intent call = Screens.nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:9800000001", call.getDataString());

		started = Screens.open(push);
		started.findViewById(R.id.show_ride).performClick();
		Intent matches = Screens.nextStarted();
		assertEquals(RideMatchActivity.class.getName(), matches.getComponent().getClassName());
		assertEquals("OFFICE", matches.getStringExtra("direction"));
		assertTrue(started.isFinishing());
	}
}
