package com.sellelor.app;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The start: runs the stand-in server, launches SplashActivity as the launcher would and prints the screen it opens. */
@RunWith(PhoneClockRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Screens.server();
		Robolectric.buildActivity(SplashActivity.class).setup();
		Activity screen = Screens.open(Screens.nextStarted());
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		for (String text : Screens.texts(screen))
			System.out.println("  " + text);
	}
}
