package com.pellebex.meeti;

import org.robolectric.Robolectric;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import server.MeetiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts what the app talks to: the backend replacement in-process, on one port for the whole run
 * (the app reads the address once), with its seed state anew at each call; and the XMPP server from
 * stubs/xmpp, once. It also runs the services that the app started, as a device would.
 */
public class Host {

	private static int port;
	private static MeetiServer backend;
	private static boolean xmpp;

	public static MeetiServer backend() throws Exception {
		if (backend != null) {
			backend.stop();
		}
		backend = MeetiServer.start(port);
		if (port == 0) {
			port = backend.port();
			String url = "http://127.0.0.1:" + port + "/";
			System.setProperty("meeti.server", url);
			System.setProperty("meeti.geocoder", url + "maps/api/geocode/json");
		}
		return backend;
	}

	public static void xmpp() throws Exception {
		if (!xmpp) {
			Process process = new ProcessBuilder("bash", "stubs/xmpp/start.sh").inheritIO().start();
			if (process.waitFor() != 0) {
				throw new IllegalStateException("the XMPP server did not start");
			}
			xmpp = true;
		}
	}

	/** Runs each service that the app has started since the last call, found as the device would find it. */
	@SuppressWarnings("unchecked")
	public static void runStartedServices(Application application) throws Exception {
		Intent intent;
		while ((intent = shadowOf(application).getNextStartedService()) != null) {
			ResolveInfo info = application.getPackageManager().resolveService(intent, 0);
			Class<? extends Service> service = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
			Robolectric.buildService(service, intent).create().startCommand(0, 1);
		}
	}
}
