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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(PhoneClockRunner.class)
public class ProfileJobsTest {

	static final String EMAIL = "asha@example.com";

	/** A registered, logged-in user's home screen showing My Profile. */
	static HomeFragment home() throws Exception {
		Screens.server();
		Screens.register(EMAIL, "secret1");
		Screens.login(EMAIL, "secret1");
		HomeFragment home = Robolectric.buildActivity(HomeFragment.class, new Intent().putExtra("TYPE", 0)).setup().get();
		Screens.until(() -> home.getSupportFragmentManager().findFragmentByTag("Profile") != null);
		return home;
	}

	/** Types a part of a place, waits for the suggestions and picks the first, as a tap on the list does. */
	static String pick(ProfileEditActivity profile, int id, String typed) throws Exception {
		AutoCompleteTextView field = profile.getView().findViewById(id);
		field.setText(typed);
		Screens.until(() -> ((PlacesAutoCompleteAdapter) field.getAdapter()).resultList.size() > 0);
		String place = ((PlacesAutoCompleteAdapter) field.getAdapter()).resultList.get(0);
		field.setText(place, false);
		field.getOnItemClickListener().onItemClick(null, null, 0, 0);
		return place;
	}

	@Test
	public void profileShowsTheUserOpensItsLinksAndAsksBeforeDiscarding() throws Exception {
		HomeFragment home = home();
		assertTrue(Screens.texts(home).contains("My Profile"));
		assertEquals("Asha Rao", text(home, R.id.profile_firstName));
		assertEquals(EMAIL, text(home, R.id.profile_personal_email_Addrs));
		assertEquals("9876543210", text(home, R.id.edtMobileNumber));
		assertFalse(home.findViewById(R.id.edtMobileNumber).isEnabled());
		assertEquals(home.getString(R.string.infodialog_title_address),
				org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		home.findViewById(R.id.txt_header_right).performClick();
		assertEquals(home.getString(R.string.enter_home_address),
				((EditText) home.findViewById(R.id.profile_personal_Addrs)).getError().toString());
		assertEquals(home.getString(R.string.enter_office_address),
				((EditText) home.findViewById(R.id.profile_company_Addrs)).getError().toString());

		home.findViewById(R.id.iv_personal_help).performClick();
		assertEquals(HelpActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
		assertEquals("#addressfields", HelpActivity.helpUrlPart);
		home.findViewById(R.id.profile_change_pwd).performClick();
		assertEquals(ChangePasswordActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
		home.findViewById(R.id.profile_verification).performClick();
		assertEquals(VerificationActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());

		((EditText) home.findViewById(R.id.profile_firstName)).setText("Asha R");
		home.onBackPressed();
		home.getSupportFragmentManager().executePendingTransactions();
		assertNotNull(home.getSupportFragmentManager().findFragmentByTag("profile_edit"));
		assertFalse(home.isFinishing());
	}

	@Test
	public void profileSavesNamesCompanyEmailAndPickedAddresses() throws Exception {
		HomeFragment home = home();
		ProfileEditActivity profile = (ProfileEditActivity) home.getSupportFragmentManager().findFragmentByTag("Profile");
		((EditText) home.findViewById(R.id.profile_firstName)).setText("Asha Rao K");
		((EditText) home.findViewById(R.id.profile_company_email_Addrs)).setText("asha@corp.example");
		String homePlace = pick(profile, R.id.profile_personal_Addrs, "Koram");
		Screens.until(() -> profile.homeHashMap != null && "Bengaluru".equals(profile.homeHashMap.get("city")));
		String officePlace = pick(profile, R.id.profile_company_Addrs, "Whitef");
		Screens.until(() -> profile.officeHashMap != null && "Bengaluru".equals(profile.officeHashMap.get("city")));

		home.findViewById(R.id.txt_header_right).performClick();
		Screens.until(() -> "Your Profile is saved.".equals(ShadowToast.getTextOfLatestToast()));
		User user = SellelorApplication.loggedInUser;
		assertEquals("Rao K", user.getLastName());
		assertEquals("asha@corp.example", user.getBusinessEmailID());
		assertEquals(homePlace, user.getAddress().getAbsoluteAddress());
		assertEquals(12.9352, user.getAddress().getLatitude(), 0.001);
		assertEquals(officePlace, user.getFacilityVO().getAddress().getAbsoluteAddress());
		// The mobile number is not verified yet, so the server's next page sends the user on to ride setup.
		assertTrue(home.isFinishing());
		assertEquals(RideSetUpActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
	}
}
