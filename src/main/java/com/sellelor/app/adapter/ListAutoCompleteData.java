/*
 * Looks up addresses matching free text through the maps geocode JSON endpoint, limited to country
 * IN, and turns each entry of the response's results array into a map with the keys description,
 * lat and lng. The response is read whole into a buffer before any parsing starts. If the request
 * or the reading fails, the method returns null. If parsing fails, it returns whatever list was
 * built by then.
 */
package com.sellelor.app.adapter;

import android.content.Context;

import com.sellelor.app.utils.LogUtil;
import com.sellelor.app.utils.RestApiConstants;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListAutoCompleteData {
	private static final String LOG_TAG = "AutoComplete";

	public static ArrayList<HashMap<String, String>> autocomplete(String input, Context context) {
		ArrayList<HashMap<String, String>> resultList = null;

		HttpURLConnection conn = null;
		StringBuilder jsonResults = new StringBuilder();
		String url = RestApiConstants.MAPS_API_URL + "geocode/json?sensor=false&components=country:IN&address=";
		try {
			url += URLEncoder.encode(input, "utf8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			InputStreamReader in = new InputStreamReader(conn.getInputStream());
			int read;
			char[] buff = new char[1024];
			while ((read = in.read(buff)) != -1) {
				jsonResults.append(buff, 0, read);
			}
		} catch (Exception e) {
			LogUtil.logError(ListAutoCompleteData.class, e.getMessage(), e);
			// resultList is still null here, so a network or encoding failure yields null rather
			// than an empty list.
			return resultList;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		try {
			// Create a JSON object hierarchy from the results
			JSONObject jsonObj = new JSONObject(jsonResults.toString());
			JSONArray predsJsonArray = jsonObj.getJSONArray("results");

			// Extract the formatted addresses and coordinates from the results
			resultList = new ArrayList<HashMap<String, String>>(predsJsonArray.length());
			for (int i = 0; i < predsJsonArray.length(); i++) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("description", predsJsonArray.getJSONObject(i).getString("formatted_address"));
				// A missing geometry or location object makes the next lookup throw, and the catch
				// below then returns a partial result.
				JSONObject jsonObject = predsJsonArray.getJSONObject(i).optJSONObject("geometry");
				JSONObject locObject = jsonObject.optJSONObject("location");
				hashMap.put("lat", locObject.optString("lat"));
				hashMap.put("lng", locObject.optString("lng"));
				resultList.add(hashMap);
			}
		} catch (Exception e) {
			LogUtil.logError(ListAutoCompleteData.class, e.getMessage(), e);
		}
		return resultList;
	}
}
