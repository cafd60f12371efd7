// Stand-in for the HttpUtils helper of com.adodis.httputil, not served here: GET a URL as text, read a JSON value as text.
package com.adodis.httputil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpUtils {
	private HttpUtils() {
	}

	/**
	 * The body of a GET on url, read as UTF-8.
	 */
	public static String doGet(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				body.write(buffer, 0, read);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * The value under key as text, "" when the key is missing.
	 */
	public static String getValueFromJObj(JSONObject object, String key) {
		return object.optString(key);
	}
}
