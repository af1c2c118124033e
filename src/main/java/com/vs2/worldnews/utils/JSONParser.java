/*
 * Makes one GET request, buffers the whole body, and parses it as a single JSON object. Every
 * failure is folded into a null result.
 */
package com.vs2.worldnews.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Fetches a URL with GET and parses the body as one JSON object.
 */
public class JSONParser {

	/** Returns the parsed object, or null on any network or parse error. */
	public JSONObject getJSONFromUrl(String url) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(15000);
			con.setReadTimeout(15000);
			InputStream in = con.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			// The body is decoded as UTF-8 and must be a JSON object; a body that is a JSON array
			// fails to parse and gives null.
			return new JSONObject(out.toString("UTF-8"));
		} catch (Exception e) {
			return null;
		} finally {
			// Runs on success and failure alike; con is still null only if opening the URL threw.
			if (con != null) {
				con.disconnect();
			}
		}
	}
}
