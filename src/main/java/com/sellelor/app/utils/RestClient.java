package com.sellelor.app.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RestClient {

	/**
	 * Reads the whole stream as UTF-8 text; a null stream gives "".
	 */
	public static String convertStreamToString(InputStream is) throws IOException {
		if (is == null)
			return "";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(is, out);
		return out.toString("UTF-8");
	}

	/**
	 * Writes the rest of the stream to out; neither is closed.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}
}
