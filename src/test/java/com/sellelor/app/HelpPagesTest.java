/*
 * Tests the getting-started and help screens reached from HomeFragment: the role explanations, the
 * page each help button opens, and cleanup of the user guide's loading dialog. The helpers build a
 * logged-in home screen and read the header and loaded WebView URL of the page a click starts.
 */
package com.sellelor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(PhoneClockRunner.class)
public class HelpPagesTest {

	private static HomeFragment home() throws Exception {
		Screens.server();
		Screens.register("asha@example.com", "secret1");
		Screens.login("asha@example.com", "secret1");
		// TYPE 6 opens the getting-started page, the one with the role buttons and the FAQ button.
		return Robolectric.buildActivity(HomeFragment.class, new Intent(RuntimeEnvironment.getApplication(), HomeFragment.class)
				.putExtra("TYPE", 6)).setup().get();
	}

	/** Opens the page screen that a click started; returns its header and the URL its WebView loads. */
	private static String page(View button) throws Exception {
		button.performClick();
		Activity page = Screens.open(Screens.nextStarted());
		// Joins the header and URL with one space, so each expected string reads as the header
		// followed by the URL.
		return ((TextView) page.findViewById(R.id.txt_header)).getText() + " "
				+ shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	@Test
	public void gettingStartedExplainsEachRoleAndOpensTheFaq() throws Exception {
		HomeFragment home = home();
		View rider = home.findViewById(R.id.role_rider), ridee = home.findViewById(R.id.role_ridee);
		// Selecting one role shows its panel and hides the other. The second click checks that the
		// switch works in both directions.
		home.findViewById(R.id.select_role_ridee).performClick();
		assertEquals(View.VISIBLE, ridee.getVisibility());
		assertEquals(View.GONE, rider.getVisibility());
		home.findViewById(R.id.select_role_rider).performClick();
		assertEquals(View.VISIBLE, rider.getVisibility());
		assertEquals(View.GONE, ridee.getVisibility());
		assertEquals("FAQ https://www.carpoolo.example/faqa", page(home.findViewById(R.id.btn_faq)));
	}

	@Test
	public void helpMenuOpensEachPageAndHelpLoadsItsCallersAnchor() throws Exception {
		HomeFragment home = home();
		home.findViewById(R.id.layout_help).performClick();
		// The help menu fragment is added after the click, so its buttons can be found only once
		// the wait ends.
		Screens.until(() -> home.findViewById(R.id.user_guide) != null);
		assertEquals("User Guide https://www.carpool.example/helpa", page(home.findViewById(R.id.user_guide)));
		assertEquals("FAQ https://www.carpoolo.example/faqa", page(home.findViewById(R.id.faq)));
		assertEquals("Rate Card https://www.carpool.example/#payment", page(home.findViewById(R.id.rate_card)));

		// helpUrlPart is a static anchor set by the caller. HelpActivity appends it to its base
		// URL, then resets it to null so it does not carry over to the next opening.
		HelpActivity.helpUrlPart = "#rideetrackride";
		Activity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		assertEquals("https://www.sharedrides.example/helpa#rideetrackride",
				shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());
		assertNull(HelpActivity.helpUrlPart);
	}

	@Test
	public void userGuideLeftWhileLoadingClosesItsLoadingDialog() throws Exception {
		ActivityController<UserGuideActivity> guide = Robolectric.buildActivity(UserGuideActivity.class).setup();
		Dialog loading = ShadowDialog.getLatestDialog();
		// Tearing the screen down while its page loads must dismiss the loading dialog; this test
		// starts no server.
		guide.pause().stop().destroy();
		assertFalse(loading.isShowing());
	}
}
