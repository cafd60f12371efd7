/*
 * Part of the stand-in server (see StandInServer): a rider's vehicles, their registration, update
 * and the document upload that puts a vehicle's verification on PENDING.
 */
package com.sellelor.server;

import static com.sellelor.server.StandInServer.fail;
import static com.sellelor.server.StandInServer.ok;
import static com.sellelor.server.StandInServer.str;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Vehicles {

	static String list(StandInServer s, StandInServer.Req r) {
		JSONArray list = new JSONArray(r.user.vehicles);
		return StandInServer.envelope(true, "", null, list, list.length() > 0 ? ""
				: StandInServer.emptyMessage("No Vehicles", "You have not registered a vehicle yet. Add one in your Rider Setup."));
	}

	/** The default vehicle of the rider setup apart, then the others. */
	static String listForSetup(StandInServer s, StandInServer.Req r) throws JSONException {
		JSONObject setup = r.user.user.optJSONObject("riderSetup");
		JSONObject chosen = find(r.user, str(setup == null ? null : setup.optJSONObject("defaultVehicle"), "vehicleId"));
		JSONArray others = new JSONArray();
		for (JSONObject v : r.user.vehicles)
			if (v != chosen)
				others.put(v);
		return ok("", new JSONObject().put("defaultVehicle", chosen == null ? new JSONObject() : chosen).put("vehicleList", others));
	}

	static String register(StandInServer s, StandInServer.Req r) throws JSONException {
		String error = check(s, null, r.json);
		if (error != null)
			return fail(error);
		JSONObject v = add(s, r.user, r.json);
		return ok("Your Vehicle is registered.", saved(r.user, v));
	}

	static String update(StandInServer s, StandInServer.Req r) throws JSONException {
		JSONObject v = find(r.user, str(r.json, "vehicleId"));
		if (v == null)
			return fail("This Vehicle is not registered to you.");
		String error = check(s, v, r.json);
		if (error != null)
			return fail(error);
		fill(v, r.json);
		return ok("Your Vehicle is updated.", saved(r.user, v));
	}

	static String document(StandInServer s, StandInServer.Req r) throws JSONException {
		JSONObject v = find(r.user, r.query.get("vehicleId"));
		if (v == null)
			return fail("This Vehicle is not registered to you.");
		byte[] data = r.filePart();
		if (data == null || data.length == 0)
			return fail("Please choose a Document.");
		s.files.put(s.newId(r.user.id + "-document-"), data);
		v.put("verificationStatus", "PENDING");
		return ok("Your Document is received. Verification is pending.", new JSONObject().put("vehicleId", v.optString("vehicleId"))
				.put("verificationStatus", "PENDING").put("vehicleList", new JSONArray(r.user.vehicles)));
	}

	// ---- helpers ----

	static JSONObject find(Account a, String vehicleId) {
		for (JSONObject v : a.vehicles)
			if (v.optString("vehicleId").equals(vehicleId))
				return v;
		return null;
	}

	/** What is wrong with a vehicle form, or null. */
	static String check(StandInServer s, JSONObject self, JSONObject form) {
		if (str(form, "model").isEmpty())
			return "Please enter the Vehicle Model";
		if (str(form, "registrationNo").isEmpty())
			return "Please enter the Registration No.";
		for (Account a : s.accounts.values())
			for (JSONObject v : a.vehicles)
				if (v != self && v.optString("registrationNo").equalsIgnoreCase(str(form, "registrationNo")))
					return "A Vehicle with this Registration No. is already registered.";
		return null;
	}

	static JSONObject add(StandInServer s, Account a, JSONObject form) throws JSONException {
		JSONObject v = new JSONObject().put("vehicleId", s.newId("V")).put("verificationStatus", "UNVERIFIED").put("active", "1");
		fill(v, form);
		a.vehicles.add(v);
		return v;
	}

	static void fill(JSONObject v, JSONObject form) throws JSONException {
		v.put("vehicleType", str(form, "vehicleType").equals("TWO_WHEELER") ? "TWO_WHEELER" : "FOUR_WHEELER")
				.put("model", str(form, "model")).put("colour", str(form, "colour")).put("registrationNo", str(form, "registrationNo"))
				.put("seatsCapacity", str(form, "seatsCapacity"));
		if (form.has("active"))
			v.put("active", str(form, "active"));
	}

	static JSONObject saved(Account a, JSONObject v) throws JSONException {
		return new JSONObject().put("savedVehicleId", v.optString("vehicleId")).put("vehicleList", new JSONArray(a.vehicles));
	}
}
