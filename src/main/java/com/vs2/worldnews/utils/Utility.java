/*
 * Stateless static helpers, with no state kept between calls. They cover connectivity checks and
 * their Toast messages, URL checks and host extraction, redirect resolution on a short-lived
 * worker thread, external storage folders and parsing of Date.toString() text.
 */
package com.vs2.worldnews.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.util.Patterns;
import android.widget.Toast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Small static helpers shared by the screens: network state, messages, URL and date handling.
 */
public class Utility {

	private static final int MAX_REDIRECTS = 5;
	private static final int TIMEOUT_MS = 5000;

	/** True when there is an active, connected network. */
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void noConnectionMessage(Context context) {
		Toast.makeText(context, "No internet connection!", Toast.LENGTH_SHORT).show();
	}

	/** Shows an error text as a Toast. A detached fragment passes null, which is ignored. */
	public static void error(Context context, String message) {
		if (context != null) {
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
	}

	public static boolean isUrlValid(String url) {
		return url != null && Patterns.WEB_URL.matcher(url).matches();
	}

	public static boolean HoneycombOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * The host without a leading "www.": "http://www.example.com/a" gives "example.com".
	 */
	public static String getDomainName(String url) throws URISyntaxException {
		String host = getFullDomainName(url);
		return host.startsWith("www.") ? host.substring(4) : host;
	}

	/**
	 * The full host: "http://www.example.com/a" gives "www.example.com". A URL without a scheme
	 * is read as http; when no host can be found the trimmed URL itself is returned.
	 */
	public static String getFullDomainName(String url) throws URISyntaxException {
		String u = url.trim();
		String host = new URI(u).getHost();
		if (host == null && !u.contains("://")) {
			host = new URI("http://" + u).getHost();
		}
		// A URL that has a scheme but no host, such as a file: URL, comes back unchanged apart
		// from the trimming.
		return host == null ? u : host;
	}

	/** The part of url after marker, or url itself when marker is absent. */
	public static String urlSeperator(String url, String marker) {
		int i = url.indexOf(marker);
		// Only the first occurrence counts: ("x?u=a?u=b", "u=") gives "a?u=b".
		return i < 0 ? url : url.substring(i + marker.length());
	}

	/**
	 * Follows up to five HTTP redirects and returns the final URL; on any failure the last URL
	 * reached (at first the input). Callers are on the UI thread, so the requests run on a worker
	 * thread that is joined, for at most 15 seconds.
	 */
	public static String getRedirectedUrl(final String url) {
		// Starts as the input, so a failure before the first redirect, or a join that times out,
		// returns the URL unchanged.
		final AtomicReference<String> result = new AtomicReference<String>(url);
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String current = url;
					for (int i = 0; i < MAX_REDIRECTS; i++) {
						HttpURLConnection con = (HttpURLConnection) new URL(current).openConnection();
						// Redirects are not followed automatically, so every hop's status and
						// Location header are seen and counted here; HEAD fetches no body.
						con.setInstanceFollowRedirects(false);
						con.setRequestMethod("HEAD");
						con.setConnectTimeout(TIMEOUT_MS);
						con.setReadTimeout(TIMEOUT_MS);
						int code = con.getResponseCode();
						String location = con.getHeaderField("Location");
						con.disconnect();
						// Any status outside 300-399, or a redirect without a Location, ends the
						// chain and keeps the URL already stored.
						if (code < 300 || code > 399 || location == null) {
							break;
						}
						current = new URL(new URL(current), location).toString();
						result.set(current);
					}
				} catch (Exception e) {
				}
			}
		});
		// A daemon thread, so an unfinished lookup never keeps the process alive.
		t.setDaemon(true);
		t.start();
		try {
			// Waits 15000 ms. Each hop may take 5 s to connect and 5 s to read, so a slow chain
			// can outlast the wait, and any hops it reaches later are not returned.
			t.join(3 * TIMEOUT_MS);
		} catch (InterruptedException e) {
		}
		return result.get();
	}

	/** Creates path (e.g. "/WorldNewsApp/Media") under the external storage directory. */
	public static void createDirectories(String path) {
		File dir = new File(Environment.getExternalStorageDirectory(), path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/** Podcast name in bold above the episode title, for Html.fromHtml. */
	public static String formatRecentEpisode(String podcastTitle, String episodeTitle) {
		return "<b>" + podcastTitle + "</b><br/>" + episodeTitle;
	}

	/**
	 * Parses what Date.toString() wrote, e.g. "Mon Jun 02 10:15:00 UTC 2014". Returns null when
	 * the text is null or not in that form.
	 */
	public static Date getDateFromString(String date) {
		if (date == null) {
			return null;
		}
		try {
			// A new formatter on each call, because SimpleDateFormat is not safe to share between
			// threads. Locale.US lets English day and month names parse whatever the device
			// language is.
			return new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(date);
		} catch (Exception e) {
			return null;
		}
	}
}
