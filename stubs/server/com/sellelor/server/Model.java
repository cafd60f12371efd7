/*
 * Part of the stand-in server (see StandInServer): the users, rides and ride members it keeps in
 * memory.
 */
package com.sellelor.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** A registered user: the user object as login returns it, plus what only the server knows. */
class Account {
	final String id;
	final JSONObject user;
	String password, mobileCode, emailCode, deviceToken;
	final List<JSONObject> vehicles = new ArrayList<JSONObject>();
	final List<JSONObject> payments = new ArrayList<JSONObject>();
	final List<Double> ratings = new ArrayList<Double>();
	JSONObject wallet;

	Account(String id, JSONObject user) {
		this.id = id;
		this.user = user;
	}

	int balance() {
		return user.optInt("balanceAmount");
	}

	/** Moves the balance by amount (unless only requested) and records it in the payment history. */
	void pay(StandInServer s, int amount, String type, String status) throws JSONException {
		if (!status.equals("Failed"))
			user.put("balanceAmount", balance() + amount);
		payments.add(0, new JSONObject().put("createdDate", System.currentTimeMillis()).put("amount", amount)
				.put("transactionId", s.newId("TXN")).put("paymentTypeStr", type).put("status", status));
	}

	String name() {
		return (user.optString("firstName") + " " + user.optString("lastName")).trim();
	}

	/** The short person object the ride replies carry. */
	JSONObject person() throws JSONException {
		return new JSONObject().put("userId", id).put("userName", name()).put("firstName", user.optString("firstName"))
				.put("photoUri", user.optString("photoUri")).put("mobile", user.optString("mobile"))
				.put("mobileNo", user.optString("mobile"));
	}

	boolean hasAddresses() {
		return !StandInServer.str(user.optJSONObject("address"), "addressId").isEmpty()
				&& !StandInServer.str(user.optJSONObject("facility").optJSONObject("address"), "addressId").isEmpty();
	}

	/** The page the app opens after login, from the user's state. */
	String next() {
		if (!user.optString("isMobileVerified").equals("1"))
			return "CODE_VERIFICATION";
		if (!hasAddresses())
			return "PROFILE";
		if (user.has("riderSetup"))
			return "RIDER_MENU";
		if (user.has("rideeSetup"))
			return "RIDEE_MENU";
		return "RIDE_SETUP";
	}

	/** Login's result, written in the order and types the app's stream parser reads. */
	String loginResult() {
		return "{\"next\":\"" + next() + "\",\"isRideSetupComplete\":" + (user.has("riderSetup") || user.has("rideeSetup"))
				+ ",\"isProfileSetupComplete\":" + hasAddresses() + ",\"user\":" + user + "}";
	}
}

/** One rider's trip in one direction on one day. */
class Ride {
	final String id, direction;
	final Account rider;
	final List<double[]> points;
	final String polyline;
	final JSONObject vehicle;
	long startTime;
	boolean started, ended;
	double[] riderLocation;
	long riderLocationTime;
	final Map<String, RideUser> ridees = new LinkedHashMap<String, RideUser>(); // by user id

	Ride(String id, Account rider, String direction, long startTime, String polyline, JSONObject vehicle) {
		this.id = id;
		this.rider = rider;
		this.direction = direction;
		this.startTime = startTime;
		this.polyline = polyline;
		this.points = Maps.decode(polyline);
		this.vehicle = vehicle == null ? new JSONObject() : vehicle;
	}
}

/** A ridee on a ride: pickup point, fare, and where the request stands. */
class RideUser {
	final Account ridee;
	double lat, lng;
	int fare;
	long pickupTime;
	String status; // PENDING, CONFIRMED, PICKED_UP, then CLOSED, FAILED, DECLINED, RELEASED or CANCELLED
	double[] location;
	long locationTime;

	RideUser(Account ridee) {
		this.ridee = ridee;
	}

	boolean active() {
		return status.equals("PENDING") || status.equals("CONFIRMED") || status.equals("PICKED_UP");
	}
}
