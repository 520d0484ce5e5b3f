// Meeti backend replacement: its start on a port.
package server;

/**
 * Starts the backend replacement: java server.Main [port] (else system property meeti.port,
 * else 8080).
 */
public class Main {

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("meeti.port", "8080"));
		MeetiServer server = MeetiServer.start(port);
		System.out.println("Meeti backend on http://127.0.0.1:" + server.port() + "/");
	}
}
