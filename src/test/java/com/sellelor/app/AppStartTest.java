/*
 * Checks where the splash leads at start: the six-page intro without a stored login, the user's
 * own next screen with one, and the intro again when the stored password cannot be read.
 */
package com.sellelor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(PhoneClockRunner.class)
public class AppStartTest {

	@Test
	public void withoutStoredLoginSplashOpensTheIntroPager() throws Exception {
		Screens.server();
		Robolectric.buildActivity(SplashActivity.class).setup();
		Activity main = Screens.open(Screens.nextStarted());
		assertEquals(MainActivity.class, main.getClass());
		assertEquals(6, ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount());
		assertTrue(Screens.texts(main).containsAll(java.util.Arrays.asList("REGISTER", "LOG IN")));
	}

	@Test
	public void storedLoginGoesPastTheSplashToTheUsersScreen() throws Exception {
		Screens.server();
		// A registered account whose codes are unverified goes to verification after the splash
		// logs in with the stored details.
		Screens.register("asha@example.com", "secret1");
		Intent next = Screens.login("asha@example.com", "secret1");
		assertEquals(VerificationActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("asha@example.com", SellelorApplication.loggedInUser.getEmailID());
	}

	@Test
	public void storedPasswordThatCannotBeReadOpensTheIntroPager() throws Exception {
		// Writes the session preferences directly with a password value that does not decrypt, so
		// the stored login fails and the splash falls back to MainActivity.
		RuntimeEnvironment.getApplication().getSharedPreferences("mobileappexpertsrideler", 0).edit()
				.putString("user_name", "asha@example.com").putString("user_password", "unreadable").commit();
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertEquals(MainActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
	}
}
