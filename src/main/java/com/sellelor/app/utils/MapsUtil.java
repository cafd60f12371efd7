package com.sellelor.app.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.sellelor.app.R;
import com.sellelor.app.adapter.PlacesLocationData;
import com.sellelor.app.model.MapLine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Directions requests and route drawing on the map.
 */
public class MapsUtil {

	private static final int ROUTE_COLOR = Color.rgb(33, 150, 243);
	private static final int ALTERNATE_ROUTE_COLOR = Color.GRAY;

	/**
	 * The directions request from (lat1, lng1) to (lat2, lng2), with alternative routes.
	 */
	public static String generateURL(String lat1, String lng1, String lat2, String lng2) {
		return RestApiConstants.MAPS_API_URL + "directions/json?origin=" + lat1 + "," + lng1
				+ "&destination=" + lat2 + "," + lng2 + "&alternatives=true&mode=driving";
	}

	/**
	 * Clears the map and draws every route of the directions reply, the chosen one last and in
	 * colour. routeIndex picks the route; -1 picks the route whose overview polyline is
	 * savedPolyline (the first when none is). Returns the routes in drawing order, so the chosen
	 * route is the last entry and the size is the number of routes.
	 */
	public static List<MapLine> drawPathOnTest(String result, GoogleMap googleMap, Activity activity, int routeIndex, String savedPolyline) throws JSONException {
		JSONArray routes = new JSONObject(result).getJSONArray("routes");
		List<MapLine> mapLines = new ArrayList<MapLine>();
		int selected = routeIndex;
		if (routeIndex < 0) {
			selected = 0;
			for (int i = 0; i < routes.length(); i++) {
				if (routes.getJSONObject(i).getJSONObject("overview_polyline").optString("points").equals(savedPolyline))
					selected = i;
			}
		}
		googleMap.clear();
		for (int i = 0; i < routes.length(); i++) {
			if (i != selected) {
				MapLine mapLine = getMapLine(routes.getJSONObject(i));
				drawLine(googleMap, decode(mapLine.getPolyLine()), ALTERNATE_ROUTE_COLOR, 8);
				mapLines.add(mapLine);
			}
		}
		if (selected < routes.length()) {
			MapLine mapLine = getMapLine(routes.getJSONObject(selected));
			drawLine(googleMap, decode(mapLine.getPolyLine()), ROUTE_COLOR, 10);
			mapLines.add(mapLine);
		}
		return mapLines;
	}

	/**
	 * Draws one encoded route. moveCamera centres the map on the route; showEndPoints marks its
	 * start and end as Home/Office after the direction ("OFFICE" goes from home to office).
	 */
	public static void drawAPoly(Activity activity, String encodedPolyline, GoogleMap googleMap, boolean moveCamera, boolean showEndPoints, String direction) {
		List<LatLng> points = decode(encodedPolyline);
		if (points.isEmpty())
			return;
		drawLine(googleMap, points, ROUTE_COLOR, 10);
		if (showEndPoints) {
			boolean toOffice = "OFFICE".equalsIgnoreCase(direction);
			googleMap.addMarker(new MarkerOptions().position(points.get(0)).title(toOffice ? "Home" : "Office")
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_green)));
			googleMap.addMarker(new MarkerOptions().position(points.get(points.size() - 1)).title(toOffice ? "Office" : "Home")
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_red)));
		}
		if (moveCamera)
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(points.get(points.size() / 2), 13));
	}

	/**
	 * Geocodes an address into city, locality, address, lat and lng.
	 */
	public static HashMap<String, String> getAddressComponents(Context context, String address) {
		return PlacesLocationData.autocomplete(address, context);
	}

	/**
	 * A directions route: overview polyline, first leg's distance (metres) and duration
	 * (seconds), and the start points of the first leg's steps.
	 */
	private static MapLine getMapLine(JSONObject route) throws JSONException {
		JSONObject leg = route.getJSONArray("legs").getJSONObject(0);
		JSONArray steps = leg.optJSONArray("steps");
		JSONArray starts = new JSONArray();
		for (int i = 0; steps != null && i < steps.length(); i++) {
			starts.put(steps.getJSONObject(i).getJSONObject("start_location"));
		}
		MapLine mapLine = new MapLine();
		mapLine.setPolyLine(route.getJSONObject("overview_polyline").getString("points"));
		mapLine.setDistance(String.valueOf(leg.getJSONObject("distance").getLong("value")));
		mapLine.setTime(String.valueOf(leg.getJSONObject("duration").getLong("value")));
		mapLine.setPoints(starts);
		return mapLine;
	}

	private static void drawLine(GoogleMap googleMap, List<LatLng> points, int color, float width) {
		googleMap.addPolyline(new PolylineOptions().addAll(points).width(width).color(color));
	}

	/**
	 * Decodes Google's encoded polyline format into its points.
	 */
	private static List<LatLng> decode(String encoded) {
		List<LatLng> points = new ArrayList<LatLng>();
		int index = 0, lat = 0, lng = 0;
		while (index < encoded.length()) {
			int[] delta = new int[2];
			for (int k = 0; k < 2; k++) {
				int shift = 0, result = 0, b;
				do {
					b = encoded.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				delta[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
			}
			lat += delta[0];
			lng += delta[1];
			points.add(new LatLng(lat / 1E5, lng / 1E5));
		}
		return points;
	}
}
