/*
 * Stand-in for the product's REST server and for the map web APIs the app fetches (geocode, place
 * autocomplete, directions): one HTTP server (the JDK's com.sun.net.httpserver) on this machine at
 * the port of RestApiConstants.SERVER_URL. Everything is kept in memory; nothing is pushed.
 */
package com.sellelor.server;

import com.sellelor.app.utils.RestApiConstants;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class StandInServer {

	interface Handler {
		String handle(StandInServer s, Req r) throws Exception;
	}

	/** One request: path, query, headers, body (as JSON when it is JSON), and the session's user. */
	static class Req {
		final HttpExchange ex;
		final String path;
		final Map<String, String> query = new HashMap<String, String>();
		final byte[] body;
		JSONObject json;
		Account user;

		Req(HttpExchange ex) throws IOException {
			this.ex = ex;
			path = ex.getRequestURI().getPath();
			String q = ex.getRequestURI().getRawQuery();
			for (String pair : q == null ? new String[0] : q.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
			body = ex.getRequestBody().readAllBytes();
			try {
				json = new JSONObject(new String(body, StandardCharsets.UTF_8));
			} catch (Exception e) {
				json = new JSONObject();
			}
		}

		String header(String name) {
			return ex.getRequestHeaders().getFirst(name);
		}

		/** The bytes of the first file part of a multipart body, or null. */
		byte[] filePart() {
			String type = header("Content-Type");
			if (type == null || !type.contains("boundary="))
				return null;
			String boundary = "\r\n--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
			String text = new String(body, StandardCharsets.ISO_8859_1);
			int start = text.indexOf("filename=");
			start = start < 0 ? -1 : text.indexOf("\r\n\r\n", start);
			int end = start < 0 ? -1 : text.indexOf(boundary, start + 4);
			return end < 0 ? null : Arrays.copyOfRange(body, start + 4, end);
		}
	}

	private static StandInServer instance;

	private final HttpServer http;
	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private final Map<String, Boolean> needsSession = new HashMap<String, Boolean>();
	private final String filesPath;

	// the state
	final Map<String, Account> accounts = new LinkedHashMap<String, Account>(); // by lower-case e-mail
	final Map<String, Account> sessions = new HashMap<String, Account>();
	final Map<String, Ride> rides = new LinkedHashMap<String, Ride>();
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	final Random random = new Random();
	int seq;
	boolean billingPaid;
	static long clockOffset; // what a test's setTimeOfDay adds to this machine's clock

	/** Starts the server once per JVM and returns it. */
	public static synchronized StandInServer start() throws IOException {
		if (instance == null)
			instance = new StandInServer();
		return instance;
	}

	private StandInServer() throws IOException {
		filesPath = path(RestApiConstants.SERVER_URL + "files/");
		open(RestApiConstants.REGISTERUSER_URI, Users::register);
		open(RestApiConstants.LOGIN_URI, Users::login);
		open(RestApiConstants.RESET_PASSWORD_URI, Users::resetPassword);
		on(RestApiConstants.VERIFY_CODE_URL, Users::verifyCode);
		on(RestApiConstants.RESEND_VERIFY_CODE_URL, Users::resendCode);
		on(RestApiConstants.UPDATEPROFILE_URI, Users::updateProfile);
		on(RestApiConstants.CHANGEPASSWORD_URI, Users::changePassword);
		on(RestApiConstants.CHANGECOMPANYEMAILID_URI, Users::changeCompanyEmail);
		on(RestApiConstants.PROFILEPICTURE_URI, Users::photo);
		on(RestApiConstants.SAVEPREFERENCES_URI, Users::preferences);
		on(RestApiConstants.LOG_OUT_URL, Users::logout);
		on(RestApiConstants.VEHICLESLIST_URI, Vehicles::list);
		on(RestApiConstants.VEHICLESLIST_URI_SAVE, Vehicles::listForSetup);
		on(RestApiConstants.REGISTERVEHICLE, Vehicles::register);
		on(RestApiConstants.UPDATEVEHICLE_URI, Vehicles::update);
		on(RestApiConstants.VEHICLE_DOCUMENT_URI, Vehicles::document);
		on(RestApiConstants.SAVE_RIDER_SETUP_URL, Rides::riderSetup);
		on(RestApiConstants.UPDATE_RIDER_URI, Rides::riderSetup);
		on(RestApiConstants.SAVE_RIDEE_SETUP_URL, Rides::rideeSetup);
		on(RestApiConstants.UPDATE_RIDEE_SETUP_URL, Rides::rideeSetup);
		on(RestApiConstants.START_RIDE_URL, Rides::start);
		on(RestApiConstants.LISTMATCHINGRIDE_URI, Rides::matchingRides);
		on(RestApiConstants.ACCEPT_RIDE_URL, Rides::accept);
		on(RestApiConstants.ACCEPT_RIDE_CONFIRM_URL, Rides::accept);
		on(RestApiConstants.CONFIRMRIDE_URI, Rides::confirm);
		on(RestApiConstants.DECLINERIDE_URI, Rides::decline);
		on(RestApiConstants.CONFIRM_PICKUP_RIDE_URI, Rides::confirmPickup);
		on(RestApiConstants.RELEASERIDE_URI, Rides::release);
		on(RestApiConstants.CANCELRIDE_URI, Rides::cancel);
		on(RestApiConstants.RIDER_TRACK_RIDER_URL, Rides::riderTrack);
		on(RestApiConstants.RIDEE_TRACK_RIDER_URL, Rides::rideeTrack);
		on(RestApiConstants.RIDER_LOC_PING_URL, Rides::riderPing);
		on(RestApiConstants.RIDEE_LOC_PING_URL, Rides::rideePing);
		on(RestApiConstants.RIDER_MATCHTIMELINE_URI, Rides::riderTimeline);
		on(RestApiConstants.RIDEE_MATCHTIMELINE_URI, Rides::rideeTimeline);
		on(RestApiConstants.RIDER_REMINDER_DECIDE, Rides::riderReminder);
		on(RestApiConstants.RIDEE_REMINDER_DECIDE, Rides::rideeReminder);
		on(RestApiConstants.CLOSERIDE_URI, Rides::close);
		on(RestApiConstants.CLOSERIDE_FAILED_URI, Rides::closeFailed);
		on(RestApiConstants.PAYMENTHISTORY_URI, Money::history);
		on(RestApiConstants.REDEEM_URI_SAVE, Money::redeem);
		on(RestApiConstants.REDEEM_URI_CONFIRM, Money::redeemConfirm);
		on(RestApiConstants.RELOAD_BALANCE_URL, Money::reload);
		open(RestApiConstants.MAPS_API_URL + "geocode/json", Maps::geocode);
		open(RestApiConstants.MAPS_API_URL + "place/autocomplete/json", Maps::autocomplete);
		open(RestApiConstants.MAPS_API_URL + "directions/json", Maps::directions);

		http = HttpServer.create(new InetSocketAddress("127.0.0.1", new URL(RestApiConstants.SERVER_URL).getPort()), 0);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in-server");
			t.setDaemon(true);
			return t;
		}));
		http.createContext("/", this::serve);
		http.start();
	}

	private static String path(String url) throws IOException {
		return new URL(url).getPath();
	}

	private void on(String url, Handler h) throws IOException {
		handlers.put(path(url), h);
		needsSession.put(path(url), true);
	}

	private void open(String url, Handler h) throws IOException {
		handlers.put(path(url), h);
		needsSession.put(path(url), false);
	}

	private void serve(HttpExchange ex) throws IOException {
		byte[] out;
		String type = "application/json; charset=utf-8";
		int code = 200;
		try {
			Req r = new Req(ex);
			synchronized (this) {
				Handler h = handlers.get(r.path);
				if (r.path.startsWith(filesPath) && files.containsKey(r.path.substring(filesPath.length()))) {
					out = files.get(r.path.substring(filesPath.length()));
					type = "application/octet-stream";
				} else if (h == null) {
					code = 404;
					out = bytes(fail("Not found: " + r.path));
				} else if (needsSession.get(r.path) && (r.user = sessions.get(r.header("Session-Id"))) == null) {
					out = bytes(fail("Session expired"));
				} else {
					out = bytes(h.handle(this, r));
				}
			}
		} catch (Exception e) {
			code = 500;
			out = bytes(fail("Server error: " + e));
		}
		Headers headers = ex.getResponseHeaders();
		headers.set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private static byte[] bytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	// ---- test hooks ----

	/** Forgets every user, session, ride, file and payment. */
	public synchronized void reset() {
		accounts.clear();
		sessions.clear();
		rides.clear();
		files.clear();
		seq = 0;
		billingPaid = false;
		clockOffset = 0;
	}

	/** Sets the server's clock to today at hour:minute (this machine's day and time zone); it runs on from there. */
	public synchronized void setTimeOfDay(int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		clockOffset = c.getTimeInMillis() - System.currentTimeMillis();
	}

	/** Now on the server's clock. */
	static long now() {
		return System.currentTimeMillis() + clockOffset;
	}

	/** The mobile verification code last issued to the user. */
	public synchronized String codeFor(String email) {
		return accounts.get(email.toLowerCase()).mobileCode;
	}

	/** The company e-mail verification code last issued to the user. */
	public synchronized String emailCodeFor(String email) {
		return accounts.get(email.toLowerCase()).emailCode;
	}

	/** The password made by a password reset (the one "mailed" to the user). */
	public synchronized String passwordFor(String email) {
		return accounts.get(email.toLowerCase()).password;
	}

	/** What the billing stand-in answers for a reload: paid or not (unpaid by default). */
	public synchronized void setBillingPaid(boolean paid) {
		billingPaid = paid;
	}

	/** A started OFFICE ride of the rider's with the ridee on it at a status (PENDING, CONFIRMED, ...) and fare; its id. */
	public synchronized String ride(String riderEmail, String rideeEmail, String status, int fare) {
		Ride ride = new Ride(newId("R"), accounts.get(riderEmail.toLowerCase()), "OFFICE", now(), "", null);
		ride.started = true;
		RideUser ru = new RideUser(accounts.get(rideeEmail.toLowerCase()));
		ru.status = status;
		ru.fare = fare;
		ride.ridees.put(ru.ridee.id, ru);
		rides.put(ride.id, ride);
		return ride.id;
	}

	/** Where the ridee stands on a ride: PENDING, CONFIRMED, DECLINED, RELEASED, CANCELLED, CLOSED, FAILED... */
	public synchronized String status(String rideId, String rideeEmail) {
		return rides.get(rideId).ridees.get(accounts.get(rideeEmail.toLowerCase()).id).status;
	}

	/** Sets a user's balance, as reloads would have. */
	public synchronized void setBalance(String email, int amount) throws org.json.JSONException {
		accounts.get(email.toLowerCase()).user.put("balanceAmount", amount);
	}

	// ---- replies ----

	/** The reply envelope; "status" comes first, inside and out. */
	static String envelope(boolean success, String message, String id, Object result, String more) {
		return "{\"status\":{\"status\":\"" + (success ? "SUCCESS" : "FAILURE") + "\",\"message\":" + JSONObject.quote(message)
				+ (id == null ? "" : ",\"id\":" + JSONObject.quote(id)) + "},\"result\":" + result + more + "}";
	}

	static String ok(String message, Object result) {
		return envelope(true, message, null, result, "");
	}

	static String fail(String message) {
		return envelope(false, message, null, null, "");
	}

	/** The top-level "message" the list screens show when a list is empty. */
	static String emptyMessage(String header, String detail) {
		return ",\"message\":{\"header\":" + JSONObject.quote(header) + ",\"detail\":" + JSONObject.quote(detail) + "}";
	}

	/** A trimmed string value; "" when absent or null. */
	static String str(JSONObject o, String key) {
		return o == null || o.isNull(key) ? "" : o.optString(key).trim();
	}

	/** A number given as number or text; NaN when absent or not a number. */
	static double num(JSONObject o, String key) {
		try {
			return Double.parseDouble(str(o, key));
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	String newId(String prefix) {
		return prefix + (++seq);
	}

	String fileUrl(String name, byte[] data) {
		files.put(name, data);
		return RestApiConstants.SERVER_URL + "files/" + name;
	}
}
