/*
 * Geocodes between text addresses and coordinates. autocomplete sends an address query over
 * HttpURLConnection to the geocode endpoint and copies city, locality, formatted address, lat and
 * lng from the first result into a map. getAddress asks the platform Geocoder for one address at a
 * point and joins its parts with commas. getStringFromLocation queries the same endpoint by latlng
 * through Apache HttpClient and wraps each result's formatted address in an Address. The methods
 * share only constants, so they can be called in any order.
 */
package com.sellelor.app.adapter;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.sellelor.app.utils.LogUtil;
import com.sellelor.app.utils.RestApiConstants;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlacesLocationData {
	private static final String LOG_TAG = "SellelorApp";
	/**
	 * The prefix ends in "address=", so the encoded input is appended straight after it as that
	 * parameter's value.
	 */
	private static final String PLACES_LOCATION = RestApiConstants.MAPS_API_URL + "geocode/json?address=";
	private static final String API_KEY = "YOUR_API_KEY";
	/**
	 * Returns an empty map when the request fails, the body is empty, there are no results, or the
	 * first result has no address_components. Otherwise it holds locality (default ""), address,
	 * lat and lng, plus city only when a component's first type is locality.
	 */
	public static HashMap<String, String> autocomplete(String input,final Context context) {

		HashMap<String, String> resultMap = new HashMap<String, String>();

		HttpURLConnection conn = null;
		StringBuilder jsonResults = new StringBuilder();
		try {
			StringBuilder sb = new StringBuilder(PLACES_LOCATION);
			// URL-encodes the query so separators stay inside the value, e.g. "MG Road, Pune"
			// becomes "MG+Road%2C+Pune".
			sb.append(URLEncoder.encode(input, "utf8"));
			sb.append("&key=" + API_KEY);

			URL url = new URL(sb.toString());
			conn = (HttpURLConnection) url.openConnection();
			InputStreamReader in = new InputStreamReader(conn.getInputStream());

			// Load the results into a StringBuilder
			int read;
			// Reads up to 1024 chars per call and appends only the count actually read, so a short
			// final chunk adds no leftover characters from the buffer.
			char[] buff = new char[1024];
			while ((read = in.read(buff)) != -1) {
				jsonResults.append(buff, 0, read);
			}
		} catch (Exception e) {
			// A null builder marks the failure so the parsing block below is skipped and the empty
			// map is returned.
			jsonResults = null;
			LogUtil.logError(PlacesLocationData.class,e.getMessage(), e);
		}finally {
			if (conn != null) {
				// Runs on both success and failure, so the connection is released either way.
				conn.disconnect();
			}
		}

		try {
			if(jsonResults!=null && jsonResults.length()>0){
				// Create a JSON object hierarchy from the results
				JSONObject jsonObj = new JSONObject(jsonResults.toString());
				JSONArray predsJsonArray = jsonObj.getJSONArray("results");
				// optJSONObject(0) gives null for an empty results array instead of throwing,
				// which makes "no match" an empty map; a missing results key throws and is caught
				// below.
				jsonObj = predsJsonArray.optJSONObject(0);
				if(jsonObj !=null){
					JSONArray jsonArray =  jsonObj.optJSONArray("address_components");

					if (jsonArray != null) {
						int len = jsonArray.length();
						// Extract city and locality from the address components of the first result
						resultMap = new HashMap<String, String>(predsJsonArray.length());
						// Preset so the key is present even when no sublocality component appears.
						resultMap.put("locality", "");
						for (int i = 0; i < len; i++) {
							String name = jsonArray.optString(i);
							String locationstr = new JSONObject(name).optString
									("long_name");
							// Only each component's first type is checked, e.g. types
							// ["sublocality_level_1","political"] fill locality; if several
							// components match the same branch, the last one wins.
							String loctype = new JSONObject(name).optJSONArray("types")
									.getString(0);
							System.out.println(locationstr + loctype);
							if(loctype.equals("locality")){
								resultMap.put("city", locationstr);
							}else if(loctype.equals("sublocality_level_1")||
									loctype.equals("sublocality")){
								resultMap.put("locality", locationstr);
							}
						}
						resultMap.put("address",
								jsonObj.optString("formatted_address"));
						JSONObject jsonObject=	jsonObj.optJSONObject("geometry");
						JSONObject locObject=	jsonObject.optJSONObject("location");
						// optString turns the numeric coordinate into text, e.g. 18.52 becomes
						// "18.52".
						resultMap.put("lat", locObject.optString("lat"));

						resultMap.put("lng", locObject.optString("lng"));
					} }
			}

		} catch (JSONException e) {
			LogUtil.logError(PlacesLocationData.class,e.getMessage(), e);
		}
		return resultMap;
	}

	/**
	 * Joins address line, locality, admin area and country of the single result with ", "; returns
	 * "" when the Geocoder finds nothing, and its IOException reaches the caller.
	 */
	public static String getAddress(Context context,double latitude,double longitude) throws IOException {
		String address="";
		Geocoder geocoder = new Geocoder(context,Locale.getDefault());
		List<Address> addresses=geocoder.getFromLocation(latitude,longitude,1);

		if(addresses.size()>0){

			address=address+addresses.get(0).getAddressLine(0)+", ";
			address=address+addresses.get(0).getLocality()+", ";
			address=address+addresses.get(0).getAdminArea()+", ";
			address=address+addresses.get(0).getCountryName();
		}

		return address;
	}
	public static List<Address> getStringFromLocation(double lat, double lng)throws ClientProtocolException,
	IOException, JSONException {
		// Locale.ENGLISH keeps a dot as decimal separator whatever the device locale, e.g. 18.5
		// and 73.8 format as "latlng=18.500000,73.800000"; results are asked for in the device's
		// language.
		String url = String
				.format(Locale.ENGLISH,RestApiConstants.MAPS_API_URL + "geocode/json?latlng=%1$f,%2$f&sensor=true&language="+ Locale.getDefault().getLanguage(),lat,
						lng);
		HttpGet httpGet = new HttpGet(url);
		HttpClient client = new DefaultHttpClient();
		HttpResponse response;
		StringBuilder stringBuilder = new StringBuilder();

		response = client.execute(httpGet);
		HttpEntity entity = response.getEntity();
		InputStream stream = entity.getContent();
		int b;
		// Each byte read is appended as one char.
		while ((b = stream.read()) != -1) {
			stringBuilder.append((char) b);
		}
		JSONObject jsonObject = new JSONObject(stringBuilder.toString());
		List<Address> retList = new ArrayList<Address>();
		if ("OK".equalsIgnoreCase(jsonObject.getString("status"))) {
			JSONArray results = jsonObject.getJSONArray("results");
			for (int i = 0; i < results.length(); i++) {
				JSONObject result = results.getJSONObject(i);
				String formattedAddress = result.getString("formatted_address");
				Address addr = new Address(Locale.getDefault());

				addr.setAddressLine(0, formattedAddress);
				retList.add(addr);
			}
		}

		return retList;
	}

}
