/*
 * Part of the stand-in server (see StandInServer): stands in for the Google geocode, place
 * autocomplete and directions web APIs, over the places in places.tsv beside this file.
 * Directions are computed: a straight route and two bent ones through offset midpoints.
 */
package com.sellelor.server;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Maps {

	/**
	 * Every duration comes from this one speed of 25 km/h over the straight-segment distance,
	 * unlike the Google directions API, which times a route along real roads.
	 */
	static final double SPEED = 25 / 3.6; // metres per second
	private static List<String[]> places; // name, locality, city, state, lat, lng, description

	static String geocode(StandInServer s, StandInServer.Req r) throws Exception {
		List<String[]> found = geocoded(r.query.get("latlng"), r.query.get("address"));
		JSONArray results = new JSONArray();
		for (String[] place : found) {
			JSONArray parts = new JSONArray();
			if (!place[0].equals(place[1]))
				parts.put(part(place[0], "premise"));
			// The country part is always India here, whatever point or address was asked for.
			parts.put(part(place[1], "sublocality_level_1", "sublocality", "political")).put(part(place[2], "locality", "political"))
					.put(part(place[3], "administrative_area_level_1", "political")).put(part("India", "country", "political"));
			// Place ids here are P plus the place's index in the table, not the opaque ids the
			// Google APIs hand out.
			results.put(new JSONObject().put("address_components", parts).put("formatted_address", place[6])
					.put("geometry", new JSONObject().put("location", location(Double.parseDouble(place[4]), Double.parseDouble(place[5]))))
					.put("place_id", "P" + places().indexOf(place)));
		}
		return new JSONObject().put("results", results).put("status", found.isEmpty() ? "ZERO_RESULTS" : "OK").toString();
	}

	/** The places a geocode answers: the one nearest to latlng when given, else those the address names. */
	static List<String[]> geocoded(String latlng, String address) throws IOException {
		List<String[]> found = new ArrayList<String[]>();
		if (latlng != null) {
			double[] p = latLng(latlng);
			if (p != null)
				found.add(nearestPlace(p[0], p[1]));
		} else {
			String q = address != null ? address.trim().toLowerCase(Locale.ROOT) : "";
			for (String[] place : places())
				if (place[6].equalsIgnoreCase(q))
					found.add(place);
			for (String[] place : places())
				if (!found.contains(place) && matches(place, q))
					found.add(place);
			for (String[] place : places())
				if (found.isEmpty() && !q.isEmpty() && q.contains(place[0].toLowerCase(Locale.ROOT)))
					found.add(place);
		}
		return found;
	}

	static String autocomplete(StandInServer s, StandInServer.Req r) throws Exception {
		String q = r.query.containsKey("input") ? r.query.get("input").trim().toLowerCase(Locale.ROOT) : "";
		JSONArray predictions = new JSONArray();
		for (String[] place : places())
			if (matches(place, q) && predictions.length() < 5)
				predictions.put(new JSONObject().put("description", place[6]).put("place_id", "P" + places().indexOf(place)));
		return new JSONObject().put("predictions", predictions).put("status", predictions.length() > 0 ? "OK" : "ZERO_RESULTS").toString();
	}

	static String directions(StandInServer s, StandInServer.Req r) throws Exception {
		// Origin and destination must be lat,lng text here; an address or place name fails to
		// parse, and the answer is NOT_FOUND with no routes, whereas the Google directions API
		// also accepts addresses.
		double[] from = latLng(r.query.get("origin")), to = latLng(r.query.get("destination"));
		JSONArray routes = new JSONArray();
		double[] bends = { 0, 0.25, -0.25 };
		for (int k = 0; from != null && to != null && k < bends.length; k++) {
			double[] mid = { (from[0] + to[0]) / 2 - (to[1] - from[1]) * bends[k], (from[1] + to[1]) / 2 + (to[0] - from[0]) * bends[k] };
			List<double[]> points = new ArrayList<double[]>();
			for (int i = 0; i <= 16; i++) {
				double[] a = i < 8 ? from : mid, b = i < 8 ? mid : to;
				double t = (i % 8) / 8.0 + (i == 16 ? 1 : 0);
				points.add(new double[] { a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t });
			}
			JSONArray steps = new JSONArray();
			for (int i = 1; i < points.size(); i++)
				steps.put(span(points.subList(i - 1, i + 1)).put("html_instructions", i == 1 ? "Head out" : "Continue")
						.put("polyline", new JSONObject().put("points", encode(points.subList(i - 1, i + 1)))));
			JSONObject leg = span(points).put("steps", steps).put("start_address", nearestPlace(from[0], from[1])[6])
					.put("end_address", nearestPlace(to[0], to[1])[6]);
			routes.put(new JSONObject().put("summary", k == 0 ? "Direct" : "Via " + nearestPlace(mid[0], mid[1])[0])
					.put("legs", new JSONArray().put(leg)).put("overview_polyline", new JSONObject().put("points", encode(points))));
		}
		return new JSONObject().put("routes", routes).put("status", routes.length() > 0 ? "OK" : "NOT_FOUND").toString();
	}

	// ---- helpers ----

	/** Distance, duration and end points of a run of points, as a Google leg or step has them. */
	static JSONObject span(List<double[]> points) throws JSONException {
		long metres = Math.round(length(points, 0));
		long seconds = Math.round(metres / SPEED);
		double[] a = points.get(0), b = points.get(points.size() - 1);
		return new JSONObject().put("distance", new JSONObject().put("text", String.format(Locale.ROOT, "%.1f km", metres / 1000.0)).put("value", metres))
				.put("duration", new JSONObject().put("text", (seconds + 59) / 60 + " mins").put("value", seconds))
				.put("start_location", location(a[0], a[1])).put("end_location", location(b[0], b[1]));
	}

	/** True when every word of the text occurs in the place's description. */
	static boolean matches(String[] place, String text) {
		String description = place[6].toLowerCase(Locale.ROOT);
		for (String word : text.split("[\\s,]+"))
			if (!description.contains(word))
				return false;
		return !text.trim().isEmpty();
	}

	static JSONObject part(String name, String... types) throws JSONException {
		return new JSONObject().put("long_name", name).put("short_name", name).put("types", new JSONArray(java.util.Arrays.asList(types)));
	}

	static JSONObject location(double lat, double lng) throws JSONException {
		return new JSONObject().put("lat", lat).put("lng", lng);
	}

	static double[] latLng(String text) {
		try {
			String[] p = text.split(",");
			return new double[] { Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim()) };
		} catch (RuntimeException e) {
			return null;
		}
	}

	static String[] nearestPlace(final double lat, final double lng) throws IOException {
		return Collections.min(places(), new Comparator<String[]>() {
			public int compare(String[] a, String[] b) {
				return Double.compare(metres(lat, lng, Double.parseDouble(a[4]), Double.parseDouble(a[5])),
						metres(lat, lng, Double.parseDouble(b[4]), Double.parseDouble(b[5])));
			}
		});
	}

	/** places.tsv: name, locality, city, state, latitude, longitude; a description is made from them. */
	static synchronized List<String[]> places() throws IOException {
		if (places == null) {
			InputStream in = Maps.class.getResourceAsStream("places.tsv");
			if (in == null)
				in = new FileInputStream("stubs/server/com/sellelor/server/places.tsv");
			List<String[]> list = new ArrayList<String[]>();
			for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
				String[] f = line.trim().split("\t");
				if (f.length == 6 && !line.startsWith("#"))
					list.add(new String[] { f[0], f[1], f[2], f[3], f[4], f[5],
							(f[0].equals(f[1]) ? "" : f[0] + ", ") + f[1] + ", " + f[2] + ", " + f[3] + ", India" });
			}
			in.close();
			places = list;
		}
		return places;
	}

	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
	}

	/** Length in metres of the points from index from to the end. */
	static double length(List<double[]> points, int from) {
		double sum = 0;
		for (int i = Math.max(from, 0) + 1; i < points.size(); i++)
			sum += metres(points.get(i - 1)[0], points.get(i - 1)[1], points.get(i)[0], points.get(i)[1]);
		return sum;
	}

	/** Index of the point nearest to (lat, lng); -1 when there are none. */
	static int nearest(List<double[]> points, double lat, double lng) {
		int best = -1;
		for (int i = 0; i < points.size(); i++)
			if (best < 0 || metres(lat, lng, points.get(i)[0], points.get(i)[1]) < metres(lat, lng, points.get(best)[0], points.get(best)[1]))
				best = i;
		return best;
	}

	/** Google's encoded polyline format. */
	static String encode(List<double[]> points) {
		StringBuilder sb = new StringBuilder();
		long lastLat = 0, lastLng = 0;
		for (double[] p : points) {
			long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
			for (long v : new long[] { lat - lastLat, lng - lastLng }) {
				v = v < 0 ? ~(v << 1) : v << 1;
				for (; v >= 0x20; v >>= 5)
					sb.append((char) ((0x20 | (v & 0x1f)) + 63));
				sb.append((char) (v + 63));
			}
			lastLat = lat;
			lastLng = lng;
		}
		return sb.toString();
	}

	static List<double[]> decode(String text) {
		List<double[]> points = new ArrayList<double[]>();
		long[] last = new long[2];
		int index = 0;
		while (index < text.length()) {
			for (int k = 0; k < 2; k++) {
				long result = 0;
				int shift = 0, b = 0x20;
				while (b >= 0x20 && index < text.length()) {
					b = text.charAt(index++) - 63;
					result |= (long) (b & 0x1f) << shift;
					shift += 5;
				}
				last[k] += (result & 1) != 0 ? ~(result >> 1) : result >> 1;
			}
			points.add(new double[] { last[0] / 1e5, last[1] / 1e5 });
		}
		return points;
	}
}
