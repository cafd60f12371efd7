/*
 * Exercises the My Profile screen. profileScreen registers a user, logs in and builds the home
 * screen with TYPE 0, then waits until the fragment tagged Profile is attached. pick drives the
 * place autocomplete as a tap on its first suggestion would. The tests check what the screen shows
 * and links to, how it validates and saves names, company email and picked addresses, and that
 * unsaved edits survive leaving the screen and coming back.
 */
package com.sellelor.app;

import static com.sellelor.app.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.sellelor.app.adapter.PlacesAutoCompleteAdapter;
import com.sellelor.app.model.User;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(PhoneClockRunner.class)
public class ProfileJobsTest {

	/**
	 * Shared by every registration here, and expected back in the personal email field.
	 */
	static final String EMAIL = "asha@example.com";

	/** A user registered with that body and logged in: the home screen showing My Profile. */
	static ActivityController<HomeFragment> profileScreen(JSONObject registration) throws Exception {
		Screens.server();
		Screens.register(registration);
		Screens.login(EMAIL, "secret1");
		// setup() takes the activity through create, start and resume. The controller itself is
		// returned so that a test can pause and resume the screen later.
		ActivityController<HomeFragment> screen = Robolectric.buildActivity(HomeFragment.class, new Intent().putExtra("TYPE", 0)).setup();
		// The profile fragment may not be attached when setup() returns, so it is waited for by
		// its tag.
		Screens.until(() -> screen.get().getSupportFragmentManager().findFragmentByTag("Profile") != null);
		return screen;
	}

	/** A registered, logged-in user's home screen showing My Profile. */
	static HomeFragment home() throws Exception {
		return profileScreen(Screens.registration(EMAIL, "Asha", "Rao", "FEMALE", "9876543210", false)).get();
	}

	static ProfileEditActivity profile(HomeFragment home) {
		return (ProfileEditActivity) home.getSupportFragmentManager().findFragmentByTag("Profile");
	}

	/** Types a part of a place, waits for the suggestions and picks the first, as a tap on the list does. */
	static String pick(ProfileEditActivity profile, int id, String typed) throws Exception {
		AutoCompleteTextView field = profile.getView().findViewById(id);
		field.setText(typed);
		// resultList stays empty until suggestions for the typed text arrive, so it is polled
		// before its first entry is read.
		Screens.until(() -> ((PlacesAutoCompleteAdapter) field.getAdapter()).resultList.size() > 0);
		String place = ((PlacesAutoCompleteAdapter) field.getAdapter()).resultList.get(0);
		// setText(place, false) fills in the suggestion without filtering again, so the
		// suggestions are not reloaded. The item listener is then given position 0, as a tap on
		// the first row would give.
		field.setText(place, false);
		field.getOnItemClickListener().onItemClick(null, null, 0, 0);
		return place;
	}

	@Test
	public void profileShowsTheUserOpensItsLinksAndAsksBeforeDiscarding() throws Exception {
		HomeFragment home = home();
		assertTrue(Screens.texts(home).contains("My Profile"));
		// First and last name are shown joined in the one first-name field.
		assertEquals("Asha Rao", text(home, R.id.profile_firstName));
		assertEquals(EMAIL, text(home, R.id.profile_personal_email_Addrs));
		assertEquals("9876543210", text(home, R.id.edtMobileNumber));
		// The mobile number is shown but can't be edited on this screen.
		assertFalse(home.findViewById(R.id.edtMobileNumber).isEnabled());
		// With no addresses saved yet, opening the profile raises an info dialog about addresses.
		assertEquals(home.getString(R.string.infodialog_title_address),
				org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// Saving with both address fields empty sets an error on each of them.
		home.findViewById(R.id.txt_header_right).performClick();
		assertEquals(home.getString(R.string.enter_home_address),
				((EditText) home.findViewById(R.id.profile_personal_Addrs)).getError().toString());
		assertEquals(home.getString(R.string.enter_office_address),
				((EditText) home.findViewById(R.id.profile_company_Addrs)).getError().toString());

		// Each link only starts its own screen; the help icon also sets the page anchor that
		// HelpActivity opens at.
		home.findViewById(R.id.iv_personal_help).performClick();
		assertEquals(HelpActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
		assertEquals("#addressfields", HelpActivity.helpUrlPart);
		home.findViewById(R.id.profile_change_pwd).performClick();
		assertEquals(ChangePasswordActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
		home.findViewById(R.id.profile_verification).performClick();
		assertEquals(VerificationActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());

		((EditText) home.findViewById(R.id.profile_firstName)).setText("Asha R");
		// After an edit, back doesn't leave the screen but adds a fragment tagged profile_edit.
		// That fragment is only found once the pending transactions have run.
		home.onBackPressed();
		home.getSupportFragmentManager().executePendingTransactions();
		assertNotNull(home.getSupportFragmentManager().findFragmentByTag("profile_edit"));
		assertFalse(home.isFinishing());
	}

	@Test
	public void profileSavesNamesCompanyEmailAndPickedAddresses() throws Exception {
		HomeFragment home = home();
		ProfileEditActivity profile = profile(home);
		((EditText) home.findViewById(R.id.profile_firstName)).setText("Asha Rao K");
		((EditText) home.findViewById(R.id.profile_company_email_Addrs)).setText("asha@corp.example");
		// Each pick is followed by a wait for the place's city to be looked up, because a save is
		// refused until that lookup is done, as the last test shows.
		String homePlace = pick(profile, R.id.profile_personal_Addrs, "Koram");
		Screens.until(() -> profile.homeHashMap != null && "Bengaluru".equals(profile.homeHashMap.get("city")));
		String officePlace = pick(profile, R.id.profile_company_Addrs, "Whitef");
		Screens.until(() -> profile.officeHashMap != null && "Bengaluru".equals(profile.officeHashMap.get("city")));

		home.findViewById(R.id.txt_header_right).performClick();
		Screens.until(() -> "Your Profile is saved.".equals(ShadowToast.getTextOfLatestToast()));
		User user = SellelorApplication.loggedInUser;
		// The name field holds first and last name together. The words after the first one become
		// the last name, so a three-word entry gives a two-word last name here.
		assertEquals("Rao K", user.getLastName());
		assertEquals("asha@corp.example", user.getBusinessEmailID());
		assertEquals(homePlace, user.getAddress().getAbsoluteAddress());
		// The latitude comes from the looked-up home place and is compared within 0.001.
		assertEquals(12.9352, user.getAddress().getLatitude(), 0.001);
		assertEquals(officePlace, user.getFacilityVO().getAddress().getAbsoluteAddress());
		// The mobile number is not verified yet, so the server's next page sends the user on to ride setup.
		assertTrue(home.isFinishing());
		assertEquals(RideSetUpActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
	}

	@Test
	public void profileKeepsUnsavedEditsWhenShownAgain() throws Exception {
		ActivityController<HomeFragment> screen = profileScreen(Screens.registration(EMAIL, "Asha", "Rao", "FEMALE", "9876543210", false));
		HomeFragment home = screen.get();
		// With no edits made, the first back press only warns, and the activity keeps running.
		home.onBackPressed();
		assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());

		String place = pick(profile(home), R.id.profile_personal_Addrs, "Koram");
		// The help icon starts another screen. Pausing and resuming the controller stands for
		// coming back from it, and the picked place must still be in the field.
		home.findViewById(R.id.iv_personal_help).performClick();
		screen.pause().resume();
		assertEquals(place, text(home, R.id.profile_personal_Addrs));
	}

	@Test
	public void profileRefusesASaveUntilThePickedAddressIsLookedUp() throws Exception {
		// The place is picked and saved at once, before its lookup has run, so the save is refused
		// with the invalid-address error on the home field.
		HomeFragment home = profileScreen(Screens.registration(EMAIL, "Asha", "Rao", "FEMALE", "9876543210", true)
				.put("homeCity", "Bengaluru").put("city", "Bengaluru")).get();
		pick(profile(home), R.id.profile_personal_Addrs, "Indira");
		home.findViewById(R.id.txt_header_right).performClick();
		assertEquals(home.getString(R.string.invalid_maps_address),
				String.valueOf(((EditText) home.findViewById(R.id.profile_personal_Addrs)).getError()));
	}
}
