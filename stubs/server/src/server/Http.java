// Meeti backend replacement: the shared request and reply helpers.
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

/**
 * Shared helpers of the backend replacement: reading form and multipart requests, building JSON
 * and writing replies with an exact Content-Length.
 */
public class Http {

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

	/** One request: its parameters (query string and body), uploaded files and deferred work. */
	public static class Request {
		final HttpExchange exchange;
		final String path;
		final Map<String, String> params = new HashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();
		/** Work run after the state lock is released and before the reply is sent (XMPP calls). */
		final List<Runnable> after = new ArrayList<Runnable>();

		Request(HttpExchange exchange, String path) {
			this.exchange = exchange;
			this.path = path;
		}

		/** The parameter's value, "" when absent. */
		String param(String name) {
			String value = params.get(name);
			return value == null ? "" : value.trim();
		}

		/** The first non-empty parameter among names, "" when none. */
		String param(String... names) {
			for (String name : names) {
				if (param(name).length() > 0)
					return param(name);
			}
			return "";
		}

		boolean has(String name) {
			return params.containsKey(name);
		}

		int intParam(String name) {
			return toInt(param(name), 0);
		}

		/** "http://host:port/" as the client reached this server. */
		String siteUrl() {
			String host = exchange.getRequestHeaders().getFirst("Host");
			if (host == null || host.length() == 0)
				host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
			return "http://" + host + "/";
		}

		/** Absolute URL of a stored image. */
		String image(String name) {
			if (name == null || name.length() == 0)
				return "";
			return siteUrl() + "img/" + name + ".png";
		}

		void later(Runnable runnable) {
			after.add(runnable);
		}
	}

	/** A reply that is not JSON (text, HTML, image). */
	public static class Reply {
		final String type;
		final byte[] body;
		final int status;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Reply text(String text) {
			return new Reply(200, "text/plain; charset=utf-8", utf8(text));
		}

		static Reply html(String title, String body) {
			String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
					+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>"
					+ escape(title) + "</title></head><body><h3>" + escape(title) + "</h3>" + body
					+ "</body></html>";
			return new Reply(200, "text/html; charset=utf-8", utf8(page));
		}

		static Reply json(JsonElement json) {
			return new Reply(200, "application/json; charset=utf-8", utf8(GSON.toJson(json)));
		}
	}

	// ----------------------------------------------------------------- JSON building

	/** An object from key, value pairs; a null value becomes JSON null. */
	static JsonObject obj(Object... keyValues) {
		JsonObject object = new JsonObject();
		for (int i = 0; i + 1 < keyValues.length; i += 2)
			put(object, (String) keyValues[i], keyValues[i + 1]);
		return object;
	}

	static JsonObject put(JsonObject object, String key, Object value) {
		object.add(key, element(value));
		return object;
	}

	static JsonElement element(Object value) {
		if (value == null)
			return JsonNull.INSTANCE;
		if (value instanceof JsonElement)
			return (JsonElement) value;
		if (value instanceof Number)
			return new JsonPrimitive((Number) value);
		if (value instanceof Boolean)
			return new JsonPrimitive((Boolean) value);
		return new JsonPrimitive(String.valueOf(value));
	}

	static JsonArray arr(Object... values) {
		JsonArray array = new JsonArray();
		for (Object value : values)
			array.add(element(value));
		return array;
	}

	// ----------------------------------------------------------------- parsing

	static Request read(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		while (path.startsWith("/"))
			path = path.substring(1);
		Request request = new Request(exchange, path);
		parseForm(exchange.getRequestURI().getRawQuery(), request.params);
		byte[] body = readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			parseMultipart(body, type, request);
		} else if (body.length > 0) {
			parseForm(new String(body, "UTF-8"), request.params);
		}
		return request;
	}

	static void parseForm(String raw, Map<String, String> into) throws UnsupportedEncodingException {
		if (raw == null || raw.length() == 0)
			return;
		for (String pair : raw.split("&")) {
			if (pair.length() == 0)
				continue;
			int equals = pair.indexOf('=');
			String name = equals < 0 ? pair : pair.substring(0, equals);
			String value = equals < 0 ? "" : pair.substring(equals + 1);
			into.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	/** multipart/form-data: text fields go to params, file parts to files (by field name). */
	static void parseMultipart(byte[] body, String contentType, Request into) throws IOException {
		String boundary = null;
		for (String part : contentType.split(";")) {
			part = part.trim();
			if (part.toLowerCase().startsWith("boundary=")) {
				boundary = part.substring(9);
				if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1)
					boundary = boundary.substring(1, boundary.length() - 1);
			}
		}
		if (boundary == null)
			return;
		byte[] delimiter = ("--" + boundary).getBytes("ISO-8859-1");
		int position = indexOf(body, delimiter, 0);
		while (position >= 0) {
			int start = position + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			start += 2; // CRLF after the delimiter
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
			if (headerEnd < 0)
				break;
			String headers = new String(body, start, headerEnd - start, "UTF-8");
			int next = indexOf(body, delimiter, headerEnd + 4);
			if (next < 0)
				break;
			int end = next - 2; // CRLF before the next delimiter
			byte[] content = new byte[Math.max(0, end - (headerEnd + 4))];
			System.arraycopy(body, headerEnd + 4, content, 0, content.length);
			String name = headerValue(headers, "name");
			String filename = headerValue(headers, "filename");
			if (name != null) {
				if (filename != null)
					into.files.put(name, content);
				else
					into.params.put(name, new String(content, "UTF-8"));
			}
			position = next;
		}
	}

	private static String headerValue(String headers, String key) {
		for (String line : headers.split("\r\n")) {
			if (!line.toLowerCase().startsWith("content-disposition"))
				continue;
			for (String part : line.split(";")) {
				part = part.trim();
				if (part.startsWith(key + "=")) {
					String value = part.substring(key.length() + 1);
					if (value.startsWith("\"") && value.endsWith("\"") && value.length() > 1)
						value = value.substring(1, value.length() - 1);
					return value;
				}
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j])
					continue outer;
			}
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1)
			out.write(buffer, 0, count);
		in.close();
		return out.toByteArray();
	}

	// ----------------------------------------------------------------- writing

	static void send(HttpExchange exchange, Reply reply) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", reply.type);
		exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		if (reply.body.length > 0)
			exchange.getResponseBody().write(reply.body);
		exchange.close();
	}

	// ----------------------------------------------------------------- small utilities

	static byte[] utf8(String text) {
		try {
			return text.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	static int toInt(String text, int fallback) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return fallback;
		}
	}

	static Double toDouble(String text) {
		try {
			double value = Double.parseDouble(text.trim());
			return Double.isNaN(value) || Double.isInfinite(value) ? null : Double.valueOf(value);
		} catch (Exception e) {
			return null;
		}
	}

	/** Integer ids from a comma list such as "5,9,12" or "12,30," (empty items skipped). */
	static List<Integer> ids(String list) {
		List<Integer> ids = new ArrayList<Integer>();
		for (String item : list.split(",")) {
			int id = toInt(item, -1);
			if (id >= 0 && !ids.contains(id))
				ids.add(id);
		}
		return ids;
	}

	static String escape(String text) {
		if (text == null)
			return "";
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String urlEncode(String text) {
		try {
			return java.net.URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
