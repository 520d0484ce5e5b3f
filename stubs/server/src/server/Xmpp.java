// Meeti backend replacement: the XMPP side of the backend. Creates users' chat accounts, changes their passwords
// and sends the admin notices and users' chats (the bulk message), through the chat server's HTTP API on loopback
// (stubs/xmpp/mod_meeti_api.lua).
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Xmpp {

	private static String host() {
		return System.getProperty("meeti.xmpp.host", "127.0.0.1");
	}

	private static int apiPort() {
		return Integer.parseInt(System.getProperty("meeti.xmpp.apiPort", "5280"));
	}

	/** Creates the chat account <uid>; an existing account gets the new password. */
	public static void register(String uid, String password) {
		int status = call("register", "{\"user\":" + quote(uid) + ",\"password\":" + quote(password) + "}");
		if (status == 409) {
			changePassword(uid, password);
		}
	}

	public static void changePassword(String uid, String password) {
		call("change_password", "{\"user\":" + quote(uid) + ",\"password\":" + quote(password) + "}");
	}

	/** A chat message from admin@<domain> to <toUid>@<domain>; the server keeps it until the user logs in. */
	public static void sendAdmin(String toUid, String body) {
		call("send_admin", "{\"user\":" + quote(toUid) + ",\"body\":" + quote(body) + "}");
	}

	/** A chat message from <fromUid>@<domain> to <toUid>@<domain>, as the app's chat sends it (non-ASCII as \\uXXXX). */
	public static void sendChat(String fromUid, String toUid, String text) {
		StringBuilder body = new StringBuilder();
		for (char c : text.toCharArray()) {
			body.append(c < 0x80 ? String.valueOf(c) : String.format("\\u%04x", Integer.valueOf(c)));
		}
		call("send_chat", "{\"user\":" + quote(toUid) + ",\"from\":" + quote(fromUid) + ",\"body\":"
				+ quote(body.toString()) + "}");
	}

	/** Posts a command to the chat server's API; returns the HTTP status, or 0 when the server can't be reached. */
	private static int call(String command, String json) {
		HttpURLConnection connection = null;
		try {
			URL url = new URL("http://" + host() + ":" + apiPort() + "/api/" + command);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(3000);
			connection.setReadTimeout(10000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json");
			byte[] data = json.getBytes("UTF-8");
			connection.setFixedLengthStreamingMode(data.length);
			OutputStream out = connection.getOutputStream();
			out.write(data);
			out.close();
			int status = connection.getResponseCode();
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			String answer = in == null ? "" : read(in);
			if (status != 200 && status != 409) {
				System.err.println("Xmpp: " + command + " answered " + status + " " + answer);
			}
			return status;
		} catch (IOException e) {
			System.err.println("Xmpp: " + command + " skipped, no XMPP server at " + host() + ":" + apiPort()
					+ " (" + e + ")");
			return 0;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) > 0) {
			bytes.write(buffer, 0, count);
		}
		in.close();
		return new String(bytes.toByteArray(), "UTF-8");
	}

	private static String quote(String value) {
		StringBuilder text = new StringBuilder("\"");
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '"' || c == '\\') {
				text.append('\\').append(c);
			} else if (c < 0x20 || c > 0x7e) {
				text.append(String.format("\\u%04x", Integer.valueOf(c)));
			} else {
				text.append(c);
			}
		}
		return text.append('"').toString();
	}
}
