/*
 * Fetches place autocomplete predictions for free text from the maps place autocomplete JSON
 * endpoint, limited to country IN, and returns the description of each prediction. The request URL
 * joins the base path, key, country filter and URL-encoded input. The result is never null. A
 * failed request or an empty body gives an empty list, and a parsing error returns the
 * descriptions collected so far.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlacesListAutoCompleteData {
	private static final String LOG_TAG = "SellelorApp";

	private static final String PLACES_API_BASE = RestApiConstants.MAPS_API_URL + "place";
	private static final String TYPE_AUTOCOMPLETE = "/autocomplete";
	private static final String OUT_JSON = "/json";
	private static final String API_KEY = "YOUR_API_KEY";

	public static ArrayList<String> autocomplete(String input, Context context) {
		ArrayList<String> resultList = new ArrayList<String>();

		HttpURLConnection conn = null;
		StringBuilder jsonResults = new StringBuilder();
		try {

			String countryCode = "IN";

			String components = "&components=country:"+countryCode;
			
			String inputParam = "&input=" + URLEncoder.encode(input, "utf8");

			StringBuilder sb = new StringBuilder(PLACES_API_BASE + TYPE_AUTOCOMPLETE + OUT_JSON);
			sb.append("?key=" + API_KEY);
			sb.append(components);
			sb.append(inputParam);

			URL url = new URL(sb.toString());
			conn = (HttpURLConnection) url.openConnection();
			InputStreamReader in = new InputStreamReader(conn.getInputStream());
			int read;
			char[] buff = new char[1024];
			while ((read = in.read(buff)) != -1) {
				jsonResults.append(buff, 0, read);
			}
		} catch (Exception e) {
			// Null marks a failed request, so the parsing step below is skipped.
			jsonResults = null;
			LogUtil.logError(PlacesListAutoCompleteData.class, e.getMessage(), e);

		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		try {
			if (jsonResults != null && jsonResults.length()>0) {

				// Create a JSON object hierarchy from the results
				JSONObject jsonObj = new JSONObject(jsonResults.toString());
				JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");

				// Extract the Place descriptions from the results
				resultList = new ArrayList<String>(0);
				for (int i = 0; i < predsJsonArray.length(); i++) {
					// getString throws if an entry lacks a description, which ends the loop with
					// the earlier entries kept.
					resultList.add(predsJsonArray.getJSONObject(i).getString("description"));
				}
			}
		} catch (JSONException e) {
			LogUtil.logError(PlacesListAutoCompleteData.class, e.getMessage(), e);
		}
		return resultList;
	}
}
