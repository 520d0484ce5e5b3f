/*
 * Test helpers that read the URL a screen's R.id.webview was last asked to load, from its
 * Robolectric shadow, and fetch a URL over HttpURLConnection. The fetch lets tests check the
 * content of a page that Robolectric's WebView never loads. get is post with a null form, and both
 * return the body decoded as UTF-8.
 */
package com.pellebex.meeti.view;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.app.Activity;
import android.webkit.WebView;

import com.pellebex.meeti.R;

import static org.robolectric.Shadows.shadowOf;

/** The page a screen's WebView was told to load, and that page as the WebView would fetch it. */
public class WebPages {

	public static String loadedUrl(Activity screen) {
		// Returns null when the WebView was never asked to load anything.
		return shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	/** GET, or POST of a form body when form is not null; returns the page. */
	public static String post(String url, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Calling setDoOutput switches HttpURLConnection to POST. With no form, no body is written
		// and the request stays a GET.
		if (form != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		// getInputStream throws an IOException for an error status, so a missing or failing page
		// fails the test instead of returning an error body.
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		// Copies chunks of up to 4096 bytes until read signals the end of the stream.
		while ((count = in.read(buffer)) > 0) {
			page.write(buffer, 0, count);
		}
		in.close();
		// The body is decoded only once all of it is read, so a multi-byte UTF-8 character split
		// across two chunks stays whole.
		return new String(page.toByteArray(), "UTF-8");
	}

	public static String get(String url) throws Exception {
		return post(url, null);
	}
}
