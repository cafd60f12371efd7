/*
 * Exercises HomeFragment and the screens it leads to: routing by the TYPE extra and by stored ride
 * ids, the drawer menu, photo picking, sharing, logout, preferences, ride setup and redeem
 * results. Most tests start a server, register and log in through user(), then build HomeFragment
 * with a chosen TYPE. They follow the started intents or the fragment placed in R.id.fragment,
 * waiting with Screens.until where the screen changes asynchronously.
 */
package com.sellelor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.app.session.SessionManager;
import com.sellelor.app.utils.AlarmUtil;
import com.sellelor.app.utils.RestApiConstants;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(PhoneClockRunner.class)
public class HomeJobsTest {

	/** Registers (with home and office addresses when asked) and logs in through the splash. */
	private static void user(boolean addresses) throws Exception {
		// The password is left unset here, so the login below relies on Screens.registration using
		// secret1.
		Screens.register(Screens.registration("asha@example.com", "Asha", "Rao", "FEMALE", "9876543210", addresses));
		Screens.login("asha@example.com", "secret1");
	}

	/**
	 * Builds a new HomeFragment on each call, so one test can open home several times with
	 * different TYPE values.
	 */
	private static HomeFragment home(int type) {
		return Robolectric.buildActivity(HomeFragment.class, new Intent(RuntimeEnvironment.getApplication(), HomeFragment.class)
				.putExtra("TYPE", type)).setup().get();
	}

	/**
	 * The fragment now in the R.id.fragment container, where the drawer and the TYPE extra place
	 * their pages.
	 */
	private static Fragment shown(HomeFragment home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.fragment);
	}

	private static String header(Activity activity) {
		return ((TextView) activity.findViewById(R.id.txt_header)).getText().toString();
	}

	/**
	 * Used between steps to set or read stored ride ids, the session id and the logged-in state.
	 */
	private static SessionManager session() {
		return new SessionManager(RuntimeEnvironment.getApplication());
	}

	@Test
	public void homeRoutesByUserAndTypeAndFillsTheDrawer() throws Exception {
		Screens.server();
		// With no one logged in, HomeFragment sends the user to the splash.
		Robolectric.buildActivity(HomeFragment.class).setup();
		assertEquals(SplashActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());

		user(false);
		// TYPE 5 shows Payment History in the container. The drawer shows the user's full name and
		// email, and a zero balance appears as Rs. 0 on a red background.
		HomeFragment home = home(5);
		Screens.until(() -> "Payment History".equals(header(home)) && shown(home) instanceof PaymentHistoryActivity);
		assertEquals("Asha Rao", ((TextView) home.findViewById(R.id.name)).getText().toString());
		assertEquals("asha@example.com", ((TextView) home.findViewById(R.id.emailtxt)).getText().toString());
		TextView rupee = (TextView) home.findViewById(R.id.rupee);
		assertEquals("Rs. 0", rupee.getText().toString());
		assertEquals(R.drawable.red_rounded_corner, shadowOf(rupee.getBackground()).getCreatedFromResId());

		// TYPE 1 does not stay on home: it finishes and starts RideSetUpActivity.
		HomeFragment setup = home(1);
		assertTrue(setup.isFinishing());
		assertEquals(RideSetUpActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());

		// a stored rider ride opens its tracking screen
		session().saveRiderRideId("R7");
		// The TYPE 6 asked for here is overridden, and RideeTrackRideAfterConfirmActivity is
		// started instead.
		home(6);
		assertEquals(RideeTrackRideAfterConfirmActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
	}

	@Test
	public void drawerSwitchesScreensAndBackTwiceLeaves() throws Exception {
		Screens.server();
		user(false);
		HomeFragment home = home(6);
		// The first back press only warns with a toast; the second, straight after it, finishes
		// the screen.
		home.onBackPressed();
		assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());

		HomeFragment menu = home(6);
		ListView list = (ListView) menu.findViewById(R.id.lstSlidingMenu);
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("PREFERENCES", list.getAdapter().getItem(4));
		Class<?>[] screens = { PaymentHistoryActivity.class, MyPreferencesActivity.class, RideeSubmenuActivity.class,
				RiderSubmenuActivity.class, ProfileEditActivity.class };
		// Index by index, rows pair with screens: 3 payment history, 4 preferences, 2 ridee
		// submenu, 1 rider submenu, 0 profile. No row repeats the one before, so each click must
		// change the page.
		int[] rows = { 3, 4, 2, 1, 0 };
		for (int i = 0; i < rows.length; i++) {
			list.performItemClick(null, rows[i], rows[i]);
			final Class<?> screen = screens[i];
			Screens.until(() -> screen.isInstance(shown(menu)));
		}
		// Help and Getting Started are outside the list and set their own header texts.
		menu.findViewById(R.id.layout_help).performClick();
		Screens.until(() -> shown(menu) instanceof MenuHelpActivity);
		assertEquals("Help", header(menu));
		menu.findViewById(R.id.layout_welcome).performClick();
		Screens.until(() -> shown(menu) instanceof WelcomeActivity);
		assertEquals("Getting Started", header(menu));
	}

	/** Taps the profile photo and picks a source (0 camera, 1 gallery); returns the picker the app starts. */
	private static Intent photoSource(HomeFragment home, int item) throws InterruptedException {
		// Clicking the photo opens an item dialog; item 0 starts the camera and 1 the gallery,
		// each read as the next started intent.
		home.findViewById(R.id.userpic).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return Screens.nextStarted();
	}

	@Test
	public void galleryPhotoIsCroppedUploadedAndKept() throws Exception {
		Screens.server();
		user(false);
		HomeFragment home = home(6);
		Intent gallery = photoSource(home, 1);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());

		// Writes a real 600x400 PNG into the cache dir so the crop step has an image file to read.
		File picked = new File(home.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The gallery result's data URI starts the crop screen. Once crop returns OK, the upload
		// runs and a toast confirms it.
		shadowOf(home).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = Screens.nextStarted();
		Activity cropScreen = Screens.open(crop);
		assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());
		shadowOf(home).receiveResult(crop, Activity.RESULT_OK, null);
		Screens.until(() -> "Your Photo is updated.".equals(ShadowToast.getTextOfLatestToast()));
		String photo = SellelorApplication.loggedInUser.getPhotoURI();
		// The stored photo URI lies under the server's files/ path and downloads non-empty bytes,
		// so the upload reached the server.
		assertTrue(photo.startsWith(RestApiConstants.SERVER_URL + "files/"));
		assertTrue(new java.net.URL(photo).openStream().readAllBytes().length > 0);
	}

	@Test
	public void cameraPhotoIsTheOneCropped() throws Exception {
		Screens.server();
		user(false);
		HomeFragment home = home(6);
		Intent camera = photoSource(home, 0);
		// The camera intent carries the output URI it writes to. Because the camera result brings
		// no data, that same URI is what the crop intent receives.
		Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertNotNull(shot);
		shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(shot, Screens.nextStarted().getData());
	}

	@Test
	public void shareSendsTheReferralCode() throws Exception {
		Screens.server();
		user(false);
		HomeFragment home = home(6);
		home.findViewById(R.id.layout_share).performClick();
		Intent chooser = Screens.nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String code = SellelorApplication.loggedInUser.getReferralCode();
		assertFalse(code.isEmpty());
		// The shared text holds the user's referral code followed by a space, after the words
		// referral code.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("referral code " + code + " "));
	}

	@Test
	public void logoutIsRefusedDuringARideElseClearsTheSession() throws Exception {
		Screens.server();
		user(false);
		Context app = RuntimeEnvironment.getApplication();
		// Two reminders with request codes 111 and 222 are set, so the final logout can be checked
		// to cancel every alarm.
		AlarmUtil.setNotifier(9, 0, app, "OFFICE", 111);
		AlarmUtil.setNotifier(18, 0, app, "HOME", 222);
		// A stored ridee ride id makes home start the tracking screen and makes logout refuse.
		session().saveRideeRideId("R3");
		HomeFragment home = home(6);
		Screens.nextStarted(); // the tracking screen
		home.findViewById(R.id.layout_logout).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You are part of an active ride, and cannot logout now."));

		// Clearing the ride id allows logout. With a bad session id the server answers Session
		// expired, and the local session stays logged in.
		session().saveRideeRideId("");
		String sessionId = session().getSessionId();
		session().saveSessionId("expired");
		home.findViewById(R.id.layout_logout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.until(() -> "Session expired".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(session().isLoggedIn());

		// With the real session id restored, confirming Log Out starts MainActivity in a cleared
		// task and empties the session and the alarms. The server then rejects the old session id.
		session().saveSessionId(sessionId);
		home.findViewById(R.id.layout_logout).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Log Out", shadowOf(confirm).getTitle().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent next = Screens.nextStarted();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
		assertFalse(session().isLoggedIn());
		assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
		session().saveSessionId(sessionId);
		assertTrue(Screens.post(RestApiConstants.SAVEPREFERENCES_URI, "{}").contains("Session expired"));
	}

	/** Opens My Preferences from the menu, flips the ride SMS box and taps SAVE in the header: the server keeps the choice. */
	private static void flipAndSave(HomeFragment home, String expected) throws Exception {
		((ListView) home.findViewById(R.id.lstSlidingMenu)).performItemClick(null, 4, 4);
		// Drawer row 4 is PREFERENCES, and while it is shown the header offers a save button.
		Screens.until(() -> shown(home) instanceof MyPreferencesActivity);
		assertEquals("My Preferences", header(home));
		assertTrue(home.findViewById(R.id.save_btn).isShown());
		((CheckBox) shown(home).getView().findViewById(R.id.smspref)).performClick();
		// The header's right text triggers the save. The wait ends when the user object holds the
		// flipped SMS value.
		home.findViewById(R.id.txt_header_right).performClick();
		Screens.until(() -> expected.equals(SellelorApplication.loggedInUser.getPrefRideNotificationSMS()));
		assertEquals("Your Preferences are saved.", ShadowToast.getTextOfLatestToast());
		// Logging in again reloads the user from the server, so both values come from what the
		// server stored: the flipped one and the untouched matching-ride SMS value 1.
		Screens.login("asha@example.com", "secret1");
		assertEquals(expected, SellelorApplication.loggedInUser.getPrefRideNotificationSMS());
		assertEquals("1", SellelorApplication.loggedInUser.getPrefMatchingRideNotificationSMS());
	}

	@Test
	public void preferencesFromTheRiderPageAndTheProfileAreSavedByTheHeadersSave() throws Exception {
		Screens.server();
		user(false);
		// Flips from the rider page (TYPE 3) and then from the profile (TYPE 0): the first save
		// turns ride SMS off (0), the second back on (1).
		flipAndSave(home(3), "0");
		flipAndSave(home(0), "1");
	}

	@Test
	public void rideSetupWithoutAddressesAsksToGoToTheProfile() throws Exception {
		Screens.server();
		user(false);
		RideSetUpActivity setup = Robolectric.buildActivity(RideSetUpActivity.class).setup().get();
		assertEquals("Ride Setup", header(setup));
		// Without home and office addresses, choosing the rider path asks for them by name.
		// Accepting opens HomeFragment on TYPE 0, the profile.
		setup.findViewById(R.id.riderLinear).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Address Setup", shadowOf(ask).getTitle().toString());
		String message = shadowOf(ask).getMessage().toString();
		assertTrue(message.contains("Rider Setup") && message.contains("Home Address\nOffice Address\n"));
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent next = Screens.nextStarted();
		assertEquals(HomeFragment.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("TYPE", -1));
	}

	@Test
	public void rideSetupOpensEachPathsFirstStep() throws Exception {
		Screens.server();
		user(true);
		RideSetUpActivity setup = Robolectric.buildActivity(RideSetUpActivity.class).setup().get();
		setup.findViewById(R.id.rider).performClick();
		assertEquals(RiderRegisterVehicleActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
		// The balance is set before the ridee path is chosen, and that path then opens
		// RideeCheckInActivity.
		SellelorApplication.loggedInUser.setBalanceAmount(21);
		setup.findViewById(R.id.ridee).performClick();
		assertEquals(RideeCheckInActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
		// select_btn finishes setup and returns to home on TYPE 6.
		setup.findViewById(R.id.select_btn).performClick();
		Intent next = Screens.nextStarted();
		assertEquals(HomeFragment.class.getName(), next.getComponent().getClassName());
		assertEquals(6, next.getIntExtra("TYPE", -1));
		assertTrue(setup.isFinishing());
	}

	@Test
	public void redeemResultShowsItsTitleAndMessage() throws Exception {
		Screens.server();
		user(false);
		Activity redeem = Robolectric.buildActivity(RedeemBalanceActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				RedeemBalanceActivity.class).putExtra("title", "Nothing to redeem").putExtra("msg", "Earn by giving rides.")).setup().get();
		// The title and msg extras appear under the fixed Redeem Balance header.
		assertTrue(Screens.texts(redeem).containsAll(java.util.Arrays.asList("Redeem Balance", "Nothing to redeem", "Earn by giving rides.")));
	}
}
