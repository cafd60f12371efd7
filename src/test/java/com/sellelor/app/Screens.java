package com.sellelor.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sellelor.app.session.SessionManager;
import com.sellelor.app.utils.RestApiConstants;
import com.sellelor.server.StandInServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the tests and the start share: the stand-in server, waiting for background work, following screens. */
public final class Screens {

	private Screens() {
	}

	/** The stand-in server, started once and emptied, and the app's static state and the phone's clock cleared. */
	public static StandInServer server() throws Exception {
		StandInServer server = StandInServer.start();
		server.reset();
		PhoneClockRunner.time = 0;
		SellelorApplication.loggedInUser = null;
		SellelorApplication.jsonObject = new JSONObject();
		return server;
	}

	/** Runs the main looper until the condition holds (background tasks post back to it); fails after 20 s. */
	public static void until(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting");
			Thread.sleep(20);
		}
	}

	/** Waits until the latest AlertDialog has that title (a call's ProgressDialog is an AlertDialog too) and returns it. */
	public static AlertDialog alert(String title) throws InterruptedException {
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The next activity that the app started, waiting for it. */
	public static Intent nextStarted() throws InterruptedException {
		final Intent[] next = new Intent[1];
		until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Opens the activity that an intent names, as Android would. */
	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) throws Exception {
		assertNotNull(intent.getComponent());
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The texts of the shown TextViews (buttons included) of a screen, in layout order. */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}

	/** The body RegisterActivity posts (password "secret1"), with home (Koramangala) and office (Whitefield) addresses when asked. */
	public static JSONObject registration(String email, String firstName, String lastName, String gender, String mobile,
			boolean addresses) throws Exception {
		JSONObject b = new JSONObject().put("secEmailId", email).put("firstName", firstName).put("lastName", lastName)
				.put("gender", gender).put("mobileNo", mobile).put("password", "secret1");
		if (addresses)
			b.put("homeAddress", "Koramangala").put("homeLat", 12.9352).put("homeLng", 77.6245).put("officeAddress", "Whitefield")
					.put("lat", 12.9698).put("lng", 77.75);
		return b;
	}

	/** Registers a user on the server with that body; returns the reply. */
	public static JSONObject register(JSONObject registration) throws Exception {
		return new JSONObject(post(RestApiConstants.REGISTERUSER_URI, registration.toString()));
	}

	/** Registers Asha Rao on the server. */
	public static JSONObject register(String email, String password) throws Exception {
		return register(registration(email, "Asha", "Rao", "FEMALE", "9876543210", false).put("password", password));
	}

	/** The text of a TextView (an EditText too) in a view. */
	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Stores a login as LoginActivity does, then starts the app: returns the screen that SplashActivity opens. */
	public static Intent login(String email, String password) throws Exception {
		new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("", email, password);
		Robolectric.buildActivity(SplashActivity.class).setup();
		return nextStarted();
	}

	/** A POST to the server with the stored session, as HttpProcess sends it; returns the reply text. */
	public static String post(String url, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		connection.setRequestProperty("Session-Id", new SessionManager(RuntimeEnvironment.getApplication()).getSessionId());
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		return new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}
}
