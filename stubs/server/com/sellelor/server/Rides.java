/*
 * Part of the stand-in server (see StandInServer): rider and ridee setups, and rides: start,
 * matching, accept, confirm, decline, pickup, release, cancel, tracking, location pings,
 * timelines, reminders and closing (which moves the fare).
 */
package com.sellelor.server;

import static com.sellelor.server.StandInServer.fail;
import static com.sellelor.server.StandInServer.num;
import static com.sellelor.server.StandInServer.ok;
import static com.sellelor.server.StandInServer.str;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Rides {

	static final double RATE_PER_KM = 3;
	static final String[] SLOTS = { "rides_Next30Mins", "rides_Next1Hr", "rides_Next2Hrs" };

	// ---- setups ----

	static String riderSetup(StandInServer s, StandInServer.Req r) throws JSONException {
		JSONObject b = r.json;
		Account a = r.user;
		if (today(str(b, "officeTripStartTime")) < 0 || today(str(b, "homeTripStartTime")) < 0)
			return fail("Please select Usual Start Time for both trips.");
		if (str(b, "officeTripPolyline").isEmpty() || str(b, "homeTripPolyline").isEmpty())
			return fail("Please choose a Route for both trips.");
		JSONObject form = b.optJSONObject("vehicle");
		if (form == null)
			return fail("Please choose a Vehicle.");
		JSONObject vehicle = Vehicles.find(a, str(form, "vehicleId"));
		for (JSONObject v : a.vehicles)
			if (vehicle == null && v.optString("registrationNo").equalsIgnoreCase(str(form, "registrationNo")))
				vehicle = v;
		if (vehicle == null) {
			String error = Vehicles.check(s, null, form);
			if (error != null)
				return fail(error);
			vehicle = Vehicles.add(s, a, form);
		}
		JSONObject old = a.user.optJSONObject("riderSetup");
		JSONObject setup = new JSONObject(b.toString());
		setup.remove("vehicle");
		setup.put("setupId", old == null ? s.newId("RS") : old.optString("setupId")).put("defaultVehicle", vehicle);
		a.user.put("riderSetup", setup);
		return ok(old == null ? "Your Rider Setup is saved." : "Your Rider Setup is updated.", new JSONObject().put("riderSetup", setup));
	}

	static String rideeSetup(StandInServer s, StandInServer.Req r) throws JSONException {
		JSONObject b = r.json;
		double lat = num(b, "checkinLatitude"), lng = num(b, "checkinLongitude");
		if (Double.isNaN(lat) || Double.isNaN(lng))
			return fail("Please choose your Pickup Point on the map.");
		if (today(str(b, "officeTripStartTime")) < 0 || today(str(b, "homeTripStartTime")) < 0)
			return fail("Please select Usual Start Time for your trips");
		JSONObject old = r.user.user.optJSONObject("rideeSetup");
		JSONObject setup = new JSONObject().put("setupId", old == null ? s.newId("ES") : old.optString("setupId"))
				.put("checkinLatitude", String.valueOf(lat)).put("checkinLongitude", String.valueOf(lng))
				.put("officeTripStartTime", str(b, "officeTripStartTime")).put("homeTripStartTime", str(b, "homeTripStartTime"));
		r.user.user.put("rideeSetup", setup);
		return ok(old == null ? "Your Ridee Setup is saved." : "Your Ridee Setup is updated.", new JSONObject().put("rideeSetup", setup));
	}

	// ---- rider side ----

	static String start(StandInServer s, StandInServer.Req r) throws Exception {
		Ride ride = ride(s, r.user, direction(r.json));
		if (ride == null)
			return fail("Please complete your Rider Setup for this trip first.");
		if (ride.ended)
			return fail("Your ride for this trip has already ended today.");
		if (!ride.started) {
			ride.started = true;
			ride.startTime = StandInServer.now();
		}
		locate(ride, r.json);
		return ok("Your Ride has started.", riderView(ride));
	}

	static String riderTrack(StandInServer s, StandInServer.Req r) throws Exception {
		Ride ride = s.rides.get(str(r.json, "rideId"));
		if (ride == null || ride.rider != r.user || ride.ended)
			return fail("You have no active ride.");
		return ok("", riderView(ride));
	}

	static String riderPing(StandInServer s, StandInServer.Req r) throws JSONException {
		Ride ride = s.rides.get(str(r.json, "rideId"));
		if (ride == null || ride.rider != r.user)
			return fail("You have no active ride.");
		locate(ride, r.json);
		return ok("", new JSONObject().put("rideId", ride.id));
	}

	static String confirm(StandInServer s, StandInServer.Req r) {
		RideUser ru = member(s, r);
		if (ru == null || !ru.active())
			return fail("This ride request is no longer open.");
		if (ru.status.equals("PENDING"))
			ru.status = "CONFIRMED";
		return ok("You have confirmed " + ru.ridee.name() + " on your ride.", null);
	}

	static String decline(StandInServer s, StandInServer.Req r) {
		RideUser ru = member(s, r);
		if (ru == null || !ru.active() || ru.status.equals("PICKED_UP"))
			return fail("This ride request is no longer open.");
		ru.status = "DECLINED";
		return ok("You have declined " + ru.ridee.name() + ".", null);
	}

	static String cancel(StandInServer s, StandInServer.Req r) {
		Ride ride = s.rides.get(str(r.json, "rideId"));
		if (ride == null || ride.rider != r.user)
			return fail("You have no active ride.");
		ride.ended = true;
		for (RideUser ru : ride.ridees.values())
			if (ru.active())
				ru.status = "CANCELLED";
		return ok("Your Ride is cancelled.", null);
	}

	static String riderTimeline(StandInServer s, StandInServer.Req r) throws JSONException {
		return timeline(s, r, true);
	}

	static String riderReminder(StandInServer s, StandInServer.Req r) throws JSONException {
		String dir = direction(r.json);
		Ride ride = ride(s, r.user, dir);
		if (ride == null)
			return fail("You have no Rider Setup for this trip.");
		int count = 0;
		for (Account a : s.accounts.values()) {
			JSONObject setup = a.user.optJSONObject("rideeSetup");
			RideUser ru = ride.ridees.get(a.id);
			if (ru != null && ru.active() || a != r.user && setup != null
					&& Math.abs(today(setup.optString(trip(dir) + "StartTime")) - ride.startTime) <= 3600000)
				count++;
		}
		return ok(count + " Ridee(s) may share your " + dir + " trip today.", new JSONObject().put("matchExists", count > 0 ? "1" : "0"));
	}

	// ---- ridee side ----

	static String matchingRides(StandInServer s, StandInServer.Req r) throws JSONException {
		if (!r.user.user.has("rideeSetup"))
			return fail("Please complete your Ridee Setup first.");
		return StandInServer.envelope(true, "", null, matches(s, r.user, direction(r.json)),
				StandInServer.emptyMessage("No Matching Rides", "No rider starts in this time. Please check again later."));
	}

	/** Accepts a ride; with newLocation it only quotes the fare for that point (the confirm posts the quote back). */
	static String accept(StandInServer s, StandInServer.Req r) throws JSONException {
		JSONObject b = r.json;
		Account a = r.user;
		Ride ride = s.rides.get(str(b, "rideId"));
		JSONObject setup = a.user.optJSONObject("rideeSetup");
		if (ride == null || ride.ended)
			return fail("This Ride is no longer available.");
		if (ride.rider == a)
			return fail("You cannot join your own Ride.");
		if (setup == null)
			return fail("Please complete your Ridee Setup first.");
		JSONObject moved = b.optJSONObject("newLocation");
		if (moved != null) {
			double[] q = quote(ride, num(moved, "lat"), num(moved, "lng"));
			return ok("Your Pickup Point has changed, and so has the fare.", new JSONObject().put("rideAcceptForm",
					new JSONObject().put("rideId", ride.id).put("pickupLat", q[2]).put("pickupLng", q[3]).put("fare", (int) q[0])
							.put("pickupTime", clock((long) q[1]))));
		}
		RideUser ru = ride.ridees.get(a.id);
		if (ru != null && ru.status.equals("DECLINED"))
			return fail("The Rider has declined your request for this Ride.");
		for (Ride other : s.rides.values()) {
			RideUser mine = other.ridees.get(a.id);
			if (other != ride && other.direction.equals(ride.direction) && mine != null && mine.active())
				return fail("You have already accepted another Ride for this trip. Please release it first.");
		}
		if (ru == null || !ru.active()) {
			double lat = b.has("pickupLat") ? num(b, "pickupLat") : num(setup, "checkinLatitude");
			double lng = b.has("pickupLng") ? num(b, "pickupLng") : num(setup, "checkinLongitude");
			double[] q = quote(ride, lat, lng);
			if (a.balance() < q[0])
				return fail("Your balance is too low for this Ride. Please reload your account.");
			ru = new RideUser(a);
			ru.lat = lat;
			ru.lng = lng;
			ru.fare = (int) q[0];
			ru.pickupTime = (long) q[1];
			ru.status = "PENDING";
			ride.ridees.put(a.id, ru);
		}
		return ok("You have accepted the Ride. The Rider will confirm it.",
				new JSONObject().put("user", a.user).put("rideMatches", matches(s, a, ride.direction)));
	}

	static String confirmPickup(StandInServer s, StandInServer.Req r) {
		RideUser ru = mine(s, r);
		if (ru == null || !(ru.status.equals("CONFIRMED") || ru.status.equals("PICKED_UP")))
			return fail("The Rider has not confirmed your Ride yet.");
		ru.status = "PICKED_UP";
		return ok("Your Pickup is confirmed. Have a nice ride!", null);
	}

	static String release(StandInServer s, StandInServer.Req r) throws JSONException {
		RideUser ru = mine(s, r);
		if (ru == null || !ru.active())
			return fail("You have not joined this Ride.");
		if (ru.status.equals("PICKED_UP"))
			return fail("You are already picked up on this Ride.");
		ru.status = "RELEASED";
		return ok("You have released the Ride.", new JSONObject().put("user", r.user.user));
	}

	static String rideeTrack(StandInServer s, StandInServer.Req r) throws JSONException {
		RideUser ru = mine(s, r);
		if (ru == null || !ru.active())
			return fail("You have no active ride.");
		return ok("", rideeView(s.rides.get(str(r.json, "rideId")), ru));
	}

	static String rideePing(StandInServer s, StandInServer.Req r) throws JSONException {
		RideUser ru = mine(s, r);
		if (ru == null || !ru.active())
			return fail("You have no active ride.");
		ru.location = point(r.json.optJSONObject("currentLocation"));
		ru.locationTime = StandInServer.now();
		return ok("", rideeView(s.rides.get(str(r.json, "rideId")), ru));
	}

	static String rideeTimeline(StandInServer s, StandInServer.Req r) throws JSONException {
		return timeline(s, r, false);
	}

	static String rideeReminder(StandInServer s, StandInServer.Req r) throws JSONException {
		if (!r.user.user.has("rideeSetup"))
			return fail("You have no Ridee Setup.");
		String dir = direction(r.json);
		JSONObject m = matches(s, r.user, dir);
		int count = 0;
		for (String slot : SLOTS)
			count += m.getJSONArray(slot).length();
		return ok(count + " Ride(s) are available for your " + dir + " trip.", new JSONObject().put("matchExists", count > 0 ? "1" : "0"));
	}

	// ---- both sides ----

	static String close(StandInServer s, StandInServer.Req r) throws JSONException {
		return end(s, r, true);
	}

	static String closeFailed(StandInServer s, StandInServer.Req r) throws JSONException {
		return end(s, r, false);
	}

	/** Ends the caller's part of a ride (the rider: the whole ride). A success moves each fare from ridee to rider. */
	static String end(StandInServer s, StandInServer.Req r, boolean success) throws JSONException {
		Ride ride = s.rides.get(str(r.json, "rideId"));
		if (ride == null)
			return fail("This Ride is not known.");
		List<RideUser> members = new ArrayList<RideUser>();
		boolean byRider = ride.rider == r.user;
		if (byRider) {
			ride.ended = true;
			members.addAll(ride.ridees.values());
		} else if (ride.ridees.containsKey(r.user.id)) {
			members.add(ride.ridees.get(r.user.id));
			if (success && members.get(0).status.equals("PENDING"))
				return fail("The Rider has not confirmed your Ride.");
		} else {
			return fail("You have not joined this Ride.");
		}
		double rating = r.json.optDouble("rating", 0);
		for (RideUser ru : members) {
			if (!ru.active())
				continue;
			if (success && !ru.status.equals("PENDING")) {
				ru.ridee.pay(s, -ru.fare, "Ride Fare Paid", "Success");
				ride.rider.pay(s, ru.fare, "Ride Fare Received", "Success");
				ru.status = "CLOSED";
				if (rating > 0)
					(byRider ? ru.ridee : ride.rider).ratings.add(rating);
			} else {
				ru.status = "FAILED";
			}
		}
		return ok(success ? "Your Ride is closed. Thank you!" : "Your Ride is closed as failed.", new JSONObject().put("user", r.user.user));
	}

	// ---- helpers ----

	static String direction(JSONObject b) {
		return str(b, "rideDirection").equalsIgnoreCase("HOME") ? "HOME" : "OFFICE";
	}

	static String trip(String direction) {
		return direction.equals("HOME") ? "homeTrip" : "officeTrip";
	}

	/** Today's ride of a rider in a direction, made from his setup on first use; null without a setup. */
	static Ride ride(StandInServer s, Account rider, String dir) {
		JSONObject setup = rider.user.optJSONObject("riderSetup");
		long start = setup == null ? -1 : today(setup.optString(trip(dir) + "StartTime"));
		if (start < 0)
			return null;
		String id = rider.id + "-" + dir + "-" + new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date(StandInServer.now()));
		Ride ride = s.rides.get(id);
		if (ride == null) {
			ride = new Ride(id, rider, dir, start, setup.optString(trip(dir) + "Polyline"), setup.optJSONObject("defaultVehicle"));
			s.rides.put(id, ride);
		}
		return ride;
	}

	/** The ride member named by rideId and rideeUserId, if the caller owns the ride. */
	static RideUser member(StandInServer s, StandInServer.Req r) {
		Ride ride = s.rides.get(str(r.json, "rideId"));
		return ride == null || ride.rider != r.user || ride.ended ? null : ride.ridees.get(str(r.json, "rideeUserId"));
	}

	/** The caller's membership of the ride named by rideId. */
	static RideUser mine(StandInServer s, StandInServer.Req r) {
		Ride ride = s.rides.get(str(r.json, "rideId"));
		return ride == null ? null : ride.ridees.get(r.user.id);
	}

	/** Fare, pickup time and the route point nearest to (lat, lng): the fare is for the route left after that point. */
	static double[] quote(Ride ride, double lat, double lng) {
		int i = Maps.nearest(ride.points, lat, lng);
		double total = Maps.length(ride.points, 0), left = Maps.length(ride.points, i);
		double[] p = i < 0 ? new double[] { lat, lng } : ride.points.get(i);
		return new double[] { Math.round(left / 1000 * RATE_PER_KM), ride.startTime + (total - left) / Maps.SPEED * 1000, p[0], p[1] };
	}

	/** The three match slots for a ridee: riders' rides in the direction starting within 30 min, 1 h, 2 h (started ones first). */
	static JSONObject matches(StandInServer s, Account ridee, String dir) throws JSONException {
		JSONObject setup = ridee.user.getJSONObject("rideeSetup");
		JSONArray[] slots = { new JSONArray(), new JSONArray(), new JSONArray() };
		int previous = 0;
		for (Ride ride : s.rides.values())
			if (ride.ridees.containsKey(ridee.id) && ride.ridees.get(ridee.id).status.equals("CLOSED"))
				previous++;
		for (Account a : new ArrayList<Account>(s.accounts.values())) {
			Ride ride = a == ridee ? null : ride(s, a, dir);
			if (ride == null || ride.ended)
				continue;
			RideUser ru = ride.ridees.get(ridee.id);
			if (ru != null && ru.status.equals("DECLINED"))
				continue;
			boolean joined = ru != null && ru.active();
			long mins = (ride.startTime - StandInServer.now()) / 60000;
			int slot = ride.started || joined && mins <= 30 ? 0 : mins < 0 || mins > 120 ? -1 : mins <= 30 ? 0 : mins <= 60 ? 1 : 2;
			if (slot < 0)
				continue;
			double lat = joined ? ru.lat : num(setup, "checkinLatitude"), lng = joined ? ru.lng : num(setup, "checkinLongitude");
			double[] q = quote(ride, lat, lng);
			JSONObject owner = new JSONObject().put("userId", a.id).put("firstName", a.user.optString("firstName"))
					.put("averageRating", String.valueOf(Math.round(average(a.ratings)))).put("photoUri", a.user.optString("photoUri"))
					.put("gender", a.user.optString("gender")).put("address", a.user.getJSONObject("address"))
					.put("riderSetup", new JSONObject().put("defaultVehicle", ride.vehicle));
			slots[slot].put(new JSONObject().put("rideUserStatus", joined ? label(ru.status) : "")
					.put("fare", joined ? ru.fare : (int) q[0]).put("rideePickupTimeStr", clock(joined ? ru.pickupTime : (long) q[1]))
					.put("rideePickupTime", joined ? ru.pickupTime : (long) q[1]).put("riderName", a.name())
					.put("rideActions", new JSONArray().put(joined ? "ReleaseRide" : "AcceptRide"))
					.put("rideeCheckinPoint", new JSONObject().put("lat", fixed(lat)).put("lng", fixed(lng)))
					.put("ride", new JSONObject().put("rideId", ride.id).put("isStarted", ride.started ? "1" : "0")
							.put("overviewPolyline", ride.polyline).put("rideDirection", dir).put("rideStartTime", ride.startTime)
							.put("rideStartTimeStr", clock(ride.startTime)).put("owner", owner).put("vehicle", ride.vehicle)));
		}
		JSONObject result = new JSONObject().put("previousAcceptedRideCount", previous);
		for (int i = 0; i < SLOTS.length; i++)
			result.put(SLOTS[i], slots[i]);
		return result;
	}

	/** The rider's view of his ride: route, his last position and the ridees on it. */
	static JSONObject riderView(Ride ride) throws Exception {
		JSONArray ridees = new JSONArray();
		for (RideUser ru : ride.ridees.values()) {
			if (!ru.active())
				continue;
			ridees.put(ru.ridee.person().put("rideUserStatus", ru.status).put("fare", ru.fare).put("pickupTime", clock(ru.pickupTime))
					.put("pickupLocation", latLng(ru.lat, ru.lng)).put("pickupAddress", Maps.nearestPlace(ru.lat, ru.lng)[6])
					.put("currentLocation", located(ru.location, ru.locationTime))
					.put("rideActions", ru.status.equals("PENDING") ? new JSONArray().put("ConfirmRide").put("DeclineRide") : new JSONArray()));
		}
		return new JSONObject().put("rideId", ride.id).put("rideDirection", ride.direction).put("isStarted", ride.started ? "1" : "0")
				.put("rideStartTime", ride.startTime).put("rideStartTimeStr", clock(ride.startTime))
				.put("route", new JSONObject().put("overviewPolyline", ride.polyline).put("distanceMts", Math.round(Maps.length(ride.points, 0))))
				.put("riderDetails", ride.rider.person().put("currentLocation", located(ride.riderLocation, ride.riderLocationTime)))
				.put("vehicleDetails", vehicleDetails(ride)).put("vehicleType", ride.vehicle.optString("vehicleType")).put("ridees", ridees);
	}

	/** A ridee's view of the ride he joined, in the shape RideeTrackRideAfterConfirmActivity reads. */
	static JSONObject rideeView(Ride ride, RideUser ru) throws JSONException {
		return new JSONObject().put("rideId", ride.id).put("rideDirection", ride.direction).put("rideUserStatus", ru.status)
				.put("riderDetails", ride.rider.person().put("currentLocation", located(ride.started ? ride.riderLocation : null, ride.riderLocationTime)))
				.put("vehicleDetails", vehicleDetails(ride)).put("vehicleType", ride.vehicle.optString("vehicleType"))
				.put("rideActions", ru.status.equals("PICKED_UP") ? new JSONArray() : new JSONArray().put("ReleaseRide"))
				.put("route", new JSONObject().put("overviewPolyline", ride.polyline).put("fare", ru.fare)
						.put("pickupTime", clock(ru.pickupTime)).put("pickupLocation", latLng(ru.lat, ru.lng)));
	}

	static String timeline(StandInServer s, StandInServer.Req r, boolean asRider) throws JSONException {
		String dir = direction(r.json);
		JSONArray items = new JSONArray();
		for (Ride ride : s.rides.values())
			for (RideUser ru : ride.ridees.values())
				if (ride.direction.equals(dir) && (asRider ? ride.rider : ru.ridee) == r.user && (ru.active() || ru.status.equals("CLOSED")))
					items.put(new JSONObject().put("rideePickupTimeStr", clock(ru.pickupTime)).put("rideePickupTime", ru.pickupTime)
							.put("rideStartTimeStr", clock(ride.startTime)).put("rideStartTime", ride.startTime).put("rideFare", ru.fare)
							.put("rideePickupPoint", latLng(ru.lat, ru.lng)).put("ridee", ru.ridee.person()).put("rider", ride.rider.person()));
		return StandInServer.envelope(true, "", null, items, items.length() > 0 ? ""
				: StandInServer.emptyMessage("No Matches Yet", "Nobody has joined a " + dir + " trip with you today."));
	}

	static void locate(Ride ride, JSONObject b) {
		double[] p = point(b.optJSONObject("currentLocation"));
		if (p != null) {
			ride.riderLocation = p;
			ride.riderLocationTime = StandInServer.now();
		}
	}

	static double[] point(JSONObject o) {
		double lat = num(o, "lat"), lng = num(o, "lng");
		return Double.isNaN(lat) || Double.isNaN(lng) ? null : new double[] { lat, lng };
	}

	static JSONObject latLng(double lat, double lng) throws JSONException {
		return new JSONObject().put("lat", lat).put("lng", lng);
	}

	/** {timeLapsedSinceTrackMins, currentLocation{lat,lng}}, or null when nothing is known. */
	static JSONObject located(double[] p, long time) throws JSONException {
		return p == null ? null : new JSONObject().put("timeLapsedSinceTrackMins", (StandInServer.now() - time) / 60000)
				.put("currentLocation", latLng(p[0], p[1]));
	}

	static String vehicleDetails(Ride ride) {
		return ride.vehicle.optString("model") + ", " + ride.vehicle.optString("colour") + " (" + ride.vehicle.optString("registrationNo") + ")";
	}

	static String label(String status) {
		return status.equals("PENDING") ? "Awaiting Confirmation" : status.equals("CONFIRMED") ? "Confirmed" : "Picked Up";
	}

	static double average(List<Double> values) {
		double sum = 0;
		for (double v : values)
			sum += v;
		return values.isEmpty() ? 0 : sum / values.size();
	}

	static String fixed(double v) {
		return String.format(Locale.ROOT, "%.6f", v);
	}

	/** Today on the server's clock at "HH:mm" in this machine's time zone, in milliseconds; -1 when the text is no time. */
	static long today(String hhmm) {
		String[] parts = hhmm.split(":");
		try {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(StandInServer.now());
			c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0].trim()));
			c.set(Calendar.MINUTE, Integer.parseInt(parts[1].trim()));
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			return c.getTimeInMillis();
		} catch (RuntimeException e) {
			return -1;
		}
	}

	static String clock(long time) {
		return new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(new Date(time));
	}
}
