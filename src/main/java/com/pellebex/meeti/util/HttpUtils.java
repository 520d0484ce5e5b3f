package com.pellebex.meeti.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking HTTP posts to the Meeti server. Paths are relative to SERVER_URL, with no leading
 * slash. Call from a background thread.
 */
public class HttpUtils {

	/** Site root, set by the system property meeti.server; ends with "/". */
	public static String SERVER_URL_MAIN = System.getProperty("meeti.server", "http://127.0.0.1:8080/");

	/** API root: the site root plus "api/". */
	public static String SERVER_URL = SERVER_URL_MAIN + "api/";

	private static final String CHARSET = "UTF-8";

	private static final int CONNECT_TIMEOUT = 15000;

	private static final int READ_TIMEOUT = 30000;

	/**
	 * Posts the params as a UTF-8 form to SERVER_URL + path and returns the response body, or ""
	 * on a network error.
	 */
	public static String doPost(String path, Map<String, String> params) {
		HttpURLConnection connection = null;
		try {
			StringBuilder body = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					if (body.length() > 0) {
						body.append('&');
					}
					body.append(URLEncoder.encode(entry.getKey(), CHARSET));
					body.append('=');
					body.append(URLEncoder.encode(valueOf(entry.getValue()), CHARSET));
				}
			}
			byte[] data = body.toString().getBytes(CHARSET);
			connection = openPost(path);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
			connection.setFixedLengthStreamingMode(data.length);
			OutputStream output = connection.getOutputStream();
			output.write(data);
			output.close();
			return readBody(connection);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Posts the params and the file at filePath (under the form field fileField) as
	 * multipart/form-data to SERVER_URL + path and returns the response body, or "" on a network
	 * error. An empty or missing file is sent as an empty part.
	 */
	public static String doPost(String path, Map<String, String> params, String filePath, String fileField) {
		String boundary = "----MeetiBoundary" + System.currentTimeMillis();
		String lineEnd = "\r\n";
		HttpURLConnection connection = null;
		try {
			connection = openPost(path);
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream output = new DataOutputStream(connection.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					output.write(("--" + boundary + lineEnd).getBytes(CHARSET));
					output.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + lineEnd).getBytes(CHARSET));
					output.write(("Content-Type: text/plain; charset=" + CHARSET + lineEnd + lineEnd).getBytes(CHARSET));
					output.write(valueOf(entry.getValue()).getBytes(CHARSET));
					output.write(lineEnd.getBytes(CHARSET));
				}
			}
			File file = new File(valueOf(filePath));
			output.write(("--" + boundary + lineEnd).getBytes(CHARSET));
			output.write(("Content-Disposition: form-data; name=\"" + fileField + "\"; filename=\"" + file.getName() + "\"" + lineEnd).getBytes(CHARSET));
			output.write(("Content-Type: application/octet-stream" + lineEnd + lineEnd).getBytes(CHARSET));
			if (file.isFile()) {
				InputStream input = new FileInputStream(file);
				byte[] buffer = new byte[8192];
				int length;
				while ((length = input.read(buffer)) != -1) {
					output.write(buffer, 0, length);
				}
				input.close();
			}
			output.write(lineEnd.getBytes(CHARSET));
			output.write(("--" + boundary + "--" + lineEnd).getBytes(CHARSET));
			output.close();
			return readBody(connection);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static HttpURLConnection openPost(String path) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(SERVER_URL + path).openConnection();
		connection.setConnectTimeout(CONNECT_TIMEOUT);
		connection.setReadTimeout(READ_TIMEOUT);
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setUseCaches(false);
		return connection;
	}

	/** The reply body; an error status throws IOException here. */
	private static String readBody(HttpURLConnection connection) throws IOException {
		InputStream input = connection.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int length;
		while ((length = input.read(buffer)) != -1) {
			bytes.write(buffer, 0, length);
		}
		input.close();
		return new String(bytes.toByteArray(), CHARSET);
	}

	private static String valueOf(String value) {
		return value == null ? "" : value;
	}
}
