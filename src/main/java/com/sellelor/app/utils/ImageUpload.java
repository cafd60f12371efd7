/*
 * Sends one file as a single-part multipart/form-data POST and returns the reply body as text,
 * whatever the status code. The network work runs on the calling thread, and Android rejects
 * network calls on the main thread.
 */
package com.sellelor.app.utils;

import android.content.Context;

import com.sellelor.app.session.SessionManager;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUpload {

	/**
	 * POSTs the file as the multipart/form-data part fieldName, with the session's Session-Id, and
	 * returns the reply text.
	 */
	public static String multipartRequest(String urlTo, String filePath, String fieldName, Context context) throws Exception {
		// The same time-based string is declared in the Content-Type header and opens and closes
		// the body, so all three uses must stay in step.
		String boundary = "*****" + System.currentTimeMillis() + "*****";
		String lineEnd = "\r\n";
		File file = new File(filePath);
		HttpURLConnection connection = (HttpURLConnection) new URL(urlTo).openConnection();
		try {
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// The server's session id from SessionManager travels in a header rather than in the
			// multipart body.
			connection.setRequestProperty("Session-Id", new SessionManager(context).getSessionId());

			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			out.writeBytes("--" + boundary + lineEnd);
			out.writeBytes("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + file.getName() + "\"" + lineEnd);
			out.writeBytes("Content-Type: application/octet-stream" + lineEnd + lineEnd);
			FileInputStream fileInputStream = new FileInputStream(file);
			// Streams the file bytes straight into the request body between the part headers and
			// the closing boundary.
			RestClient.copy(fileInputStream, out);
			fileInputStream.close();
			out.writeBytes(lineEnd + "--" + boundary + "--" + lineEnd);
			out.flush();
			out.close();

			// For status 400 and above the error stream is read, so a failed upload returns the
			// server's error text instead of throwing; the caller must inspect that text to tell
			// success from failure.
			InputStream is = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
			return RestClient.convertStreamToString(is);
		} finally {
			// Runs on success and on any exception, releasing the connection, while exceptions
			// still propagate to the caller.
			connection.disconnect();
		}
	}
}
