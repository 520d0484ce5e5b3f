// Meeti backend replacement: the HTTP server that routes the app's paths to the handlers.
package server;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The backend replacement: the app's PHP paths (under api/), its web pages and images, and the
 * geocoder, answered from an in-memory State. start(0) picks a free port.
 */
public class MeetiServer {

	private final HttpServer server;
	private final ExecutorService executor;
	private final State state;
	private final Map<String, Handlers> owners = new HashMap<String, Handlers>();
	private final Map<String, Method> methods = new HashMap<String, Method>();

	private MeetiServer(State state, HttpServer server, ExecutorService executor) {
		this.state = state;
		this.server = server;
		this.executor = executor;
	}

	public static MeetiServer start(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		State state = State.load();
		HttpServer httpServer = HttpServer.create(new InetSocketAddress(port), 0);
		ExecutorService executor = Executors.newCachedThreadPool();
		final MeetiServer meeti = new MeetiServer(state, httpServer, executor);
		Handlers[] all = { new AccountHandlers(state), new ProfileHandlers(state), new RelationHandlers(state),
				new SearchHandlers(state), new PhotoHandlers(state), new CoinHandlers(state),
				new GroupHandlers(state), new PageHandlers(state), new Geo(state) };
		for (Handlers handlers : all) {
			for (String[] route : handlers.routes()) {
				try {
					meeti.methods.put(route[0], handlers.getClass().getMethod(route[1], Http.Request.class));
				} catch (NoSuchMethodException e) {
					throw new IllegalStateException("no handler " + route[1] + " for " + route[0]);
				}
				meeti.owners.put(route[0], handlers);
			}
		}
		httpServer.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				meeti.handle(exchange);
			}
		});
		httpServer.setExecutor(executor);
		// Each seed user gets an XMPP account with its password.
		for (State.User user : state.users.values())
			Xmpp.register(String.valueOf(user.id), user.password);
		httpServer.start();
		return meeti;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public State state() {
		return state;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			Http.Request request = Http.read(exchange);
			Http.Reply reply;
			if (request.path.startsWith("img/")) {
				reply = image(request.path.substring(4));
			} else if (request.path.startsWith("sina/avatar/")) {
				// the Sina stand-in's friend pictures (stubs/android/com/weibo/sdk/android/api/friends.json)
				reply = new Http.Reply(200, "image/png", State.solidPng("#8090a0", 120, 120));
			} else {
				Method method = methods.get(request.path);
				if (method == null) {
					reply = new Http.Reply(404, "application/json; charset=utf-8",
							Http.utf8("{\"status\":\"0\",\"msg\":\"not found\"}"));
				} else {
					Object result;
					synchronized (state) {
						result = method.invoke(owners.get(request.path), request);
					}
					for (Runnable runnable : request.after)
						runnable.run();
					reply = result instanceof Http.Reply ? (Http.Reply) result
							: result instanceof JsonElement ? Http.Reply.json((JsonElement) result)
									: Http.Reply.text(String.valueOf(result));
				}
			}
			Http.send(exchange, reply);
		} catch (InvocationTargetException e) {
			e.getCause().printStackTrace();
			Http.send(exchange, new Http.Reply(500, "text/plain; charset=utf-8", Http.utf8("error")));
		} catch (Exception e) {
			e.printStackTrace();
			Http.send(exchange, new Http.Reply(500, "text/plain; charset=utf-8", Http.utf8("error")));
		}
	}

	/** img/<name>.png: the stored bytes with an exact Content-Length. */
	private Http.Reply image(String file) {
		String name = file.endsWith(".png") ? file.substring(0, file.length() - 4) : file;
		byte[] data;
		synchronized (state) {
			data = state.images.get(name);
		}
		if (data == null)
			return new Http.Reply(404, "text/plain; charset=utf-8", Http.utf8("no image"));
		boolean jpeg = data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8;
		return new Http.Reply(200, jpeg ? "image/jpeg" : "image/png", data);
	}
}
