package com.sellelor.app;

import static com.sellelor.app.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.sellelor.app.session.SessionManager;
import com.sellelor.app.utils.RestApiConstants;
import com.sellelor.server.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(PhoneClockRunner.class)
public class RideOutcomeJobsTest {

	private static final String RIDER = "ravi@example.com", RIDEE = "asha@example.com";

	private final Application app = RuntimeEnvironment.getApplication();
	private StandInServer server;
	private String rideeId;

	/** Registers the rider and the ridee and logs one of them in. */
	private SessionManager login(String email) throws Exception {
		server = Screens.server();
		Screens.register(RIDER, "secret1");
		rideeId = Screens.register(RIDEE, "secret1").getJSONObject("result").getString("userId");
		Screens.login(email, "secret1");
		return new SessionManager(app);
	}

	private static String className(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void riderConfirmsOrDeclinesFromThePush() throws Exception {
		login(RIDER);
		String ride = server.ride(RIDER, RIDEE, "PENDING", 30);
		Intent push = new Intent(app, ConfirmNotifcationActivity.class).putExtra("message", "Asha Rao wants to share your ride")
				.putExtra("ride_id", ride).putExtra("rideeUserId", rideeId).putExtra("isChkAct", 1);
		Activity confirm = Screens.open(push);
		assertTrue(Screens.texts(confirm).contains("Asha Rao wants to share your ride"));
		click(confirm, R.id.decline);
		Intent decline = Screens.nextStarted();
		assertEquals(DeclineRideResonActivity.class.getName(), className(decline));
		assertEquals(rideeId, decline.getStringExtra("rideeid"));

		click(confirm, R.id.accept);
		assertEquals(RiderTrackRideeActivity.class.getName(), className(Screens.nextStarted()));
		assertEquals("CONFIRMED", server.status(ride, RIDEE));
		assertEquals("You have confirmed Asha Rao on your ride.", ShadowToast.getTextOfLatestToast());
		assertTrue(confirm.isFinishing());
	}

	@Test
	public void rideeConfirmsThePickupOrCallsTheRider() throws Exception {
		Screens.server();
		Intent push = new Intent(app, ConfirmNotifcationActivity.class).putExtra("message", "Ravi is at your pickup point")
				.putExtra("ride_id", "R1").putExtra("calleeMobile", "9876543210").putExtra("isChkAct", 2);
		Activity call = Screens.open(push);
		assertTrue(Screens.texts(call).contains("Call"));
		click(call, R.id.decline);
		Intent dial = Screens.nextStarted();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:9876543210", dial.getDataString());

		click(Screens.open(push), R.id.accept);
		Intent track = Screens.nextStarted();
		assertEquals(RideeTrackRideAfterConfirmActivity.class.getName(), className(track));
		assertEquals("R1", track.getStringExtra("ride_id"));
	}

	@Test
	public void declineNeedsAReason() throws Exception {
		login(RIDER);
		String ride = server.ride(RIDER, RIDEE, "PENDING", 30);
		Activity decline = Screens.open(new Intent(app, DeclineRideResonActivity.class).putExtra("rideid", ride).putExtra("rideeid", rideeId));
		click(decline, R.id.btn_submit);
		assertEquals("Please provide a valid reason for Declining this Ride", ShadowToast.getTextOfLatestToast());
		click(decline, R.id.rb_one);
		click(decline, R.id.btn_submit);
		Screens.until(decline::isFinishing);
		assertEquals("DECLINED", server.status(ride, RIDEE));
		assertEquals(Activity.RESULT_OK, shadowOf(decline).getResultCode());
	}

	@Test
	public void riderCancelsFromTheTrackingScreenWithAReason() throws Exception {
		SessionManager session = login(RIDER);
		String ride = server.ride(RIDER, RIDEE, "CONFIRMED", 30);
		session.saveRideeRideId(ride);
		Activity track = Screens.open(new Intent(app, RiderTrackRideeActivity.class));
		click(track, R.id.txt_header_right);
		Intent cancelIntent = Screens.nextStarted();
		assertEquals(ride, cancelIntent.getStringExtra("rideid"));
		Activity cancel = Screens.open(cancelIntent);
		click(cancel, R.id.others);
		click(cancel, R.id.btn_submit);
		assertEquals("Please provide a valid Reason for Canceling this Ride", ShadowToast.getTextOfLatestToast());
		((EditText) cancel.findViewById(R.id.otherstxt)).setText("My car broke down");
		click(cancel, R.id.btn_submit);
		Screens.until(cancel::isFinishing);
		assertEquals("CANCELLED", server.status(ride, RIDEE));
		assertEquals("", session.getRideeId());
		shadowOf(track).receiveResult(cancelIntent, shadowOf(cancel).getResultCode(), null);
		assertTrue(track.isFinishing());
	}

	@Test
	public void rideeReleasesWithAReason() throws Exception {
		SessionManager session = login(RIDEE);
		String ride = server.ride(RIDER, RIDEE, "CONFIRMED", 30);
		session.saveRiderRideId(ride);
		SellelorApplication.loggedInUser.setBalanceAmount(999);
		Activity release = Screens.open(new Intent(app, ReleaseRideReasonActivity.class).putExtra("rideid", ride));
		click(release, R.id.btn_submit);
		assertEquals("Please provide a valid Reason for Releasing this Ride", ShadowToast.getTextOfLatestToast());
		click(release, R.id.rb_two);
		click(release, R.id.btn_submit);
		Screens.until(release::isFinishing);
		assertEquals("RELEASED", server.status(ride, RIDEE));
		assertEquals(0, SellelorApplication.loggedInUser.getBalanceAmount());
		assertEquals("", session.getRiderId());
		assertEquals(Activity.RESULT_OK, shadowOf(release).getResultCode());
	}

	@Test
	public void riderSaysWhetherTheRideTookPlace() throws Exception {
		SessionManager session = login(RIDER);
		String ride = server.ride(RIDER, RIDEE, "CONFIRMED", 30);
		session.saveRideeRideId(ride);
		Activity asked = Screens.open(new Intent(app, SuccessFailedNotifcationActivity.class).putExtra("message", "Did your ride take place?")
				.putExtra("ride_id", ride));
		assertTrue(Screens.texts(asked).containsAll(java.util.Arrays.asList("Did your ride take place?", "Success", "Failed")));
		click(asked, R.id.accept);
		Intent rating = Screens.nextStarted();
		assertEquals(RatingActivity.class.getName(), className(rating));
		assertEquals(ride, rating.getStringExtra("ride_id"));
		click(asked, R.id.decline);
		Screens.until(asked::isFinishing);
		assertEquals("FAILED", server.status(ride, RIDEE));
		assertEquals("", session.getRideeId());

		// the notification's "Failed" button
		String other = server.ride(RIDER, RIDEE, "CONFIRMED", 30);
		Activity failed = Robolectric.buildActivity(FailedRiderActivity.class,
				new Intent(app, FailedRiderActivity.class).setAction("Failed").putExtra("ride_id", other)).setup().get();
		Screens.until(failed::isFinishing);
		assertEquals("FAILED", server.status(other, RIDEE));
		assertEquals("Your Ride is closed as failed.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rideeRatesAndClosesTheRideAndPays() throws Exception {
		login(RIDEE);
		server.setBillingPaid(true);
		Screens.post(RestApiConstants.RELOAD_BALANCE_URL, new JSONObject().put("amount", 100).toString());
		String ride = server.ride(RIDER, RIDEE, "CONFIRMED", 30);
		JSONObject shared = new JSONObject().put("fare", "30").put("riderName", "Ravi Rao").put("pickupTime", "09:10 AM")
				.put("vehicleType", "FOUR_WHEELER");
		Activity rate = Screens.open(new Intent(app, RatingActivity.class).putExtra("ride_id", ride).putExtra("sharedRide", shared.toString()));
		assertTrue(Screens.texts(rate).containsAll(java.util.Arrays.asList("Rs. 30", "Ravi Rao", "09:10 AM Pickup", "CLOSE RIDE")));
		click(rate, R.id.txt_header_right);
		assertEquals("Please rate this Ride", ShadowToast.getTextOfLatestToast());
		((RatingBar) rate.findViewById(R.id.ratingBar1)).setRating(4);
		((EditText) rate.findViewById(R.id.edit_review)).setText("Smooth ride");
		click(rate, R.id.txt_header_right);
		Screens.until(rate::isFinishing);
		assertEquals("CLOSED", server.status(ride, RIDEE));
		assertEquals(70, SellelorApplication.loggedInUser.getBalanceAmount());

		Activity history = Screens.open(new Intent(app, HomeFragment.class).putExtra("TYPE", 5));
		ListView payments = (ListView) history.findViewById(R.id.list);
		Screens.until(() -> payments.getAdapter() != null);
		shadowOf(payments).populateItems();
		assertTrue(Screens.texts(history).containsAll(java.util.Arrays.asList("Rs.  70", "Rs. -30")));
	}
}
