/*
 * Shared harness for the app's tests. backend and xmpp start the servers the app talks to.
 * runStartedServices and next play the device's part in launching what the app asked for, and
 * until pumps the main looper while background work answers. logIn chains these from the login
 * screen to the messages tab, and open and started skip past other screens started on the way.
 * State lives in static fields, so the port fixed by the first backend call holds for the whole
 * JVM.
 */
package com.pellebex.meeti;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pellebex.meeti.activity.NewRecommend;
import com.pellebex.meeti.activity.NewTab1;
import com.pellebex.meeti.view.NewLoginActivity;

import server.MeetiServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts what the app talks to: the backend replacement in-process, on one port for the whole run
 * (the app reads the address once), with its seed state anew at each call; and the XMPP server from
 * stubs/xmpp, once. It also runs the services that the app started, as a device would.
 */
public class Host {

	/**
	 * Zero until the first backend call. That call starts the server with 0 and keeps the port it
	 * reports, so later restarts bind that same port.
	 */
	private static int port;
	private static MeetiServer backend;
	private static boolean xmpp;

	public static MeetiServer backend() throws Exception {
		// the device's storage is mounted, as the app's image cache expects
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		if (backend != null) {
			// Stopping first frees the port before the restart binds it, and each call begins with
			// fresh seed state.
			backend.stop();
		}
		backend = MeetiServer.start(port);
		// The system properties are set only on the first call, because the app reads the address
		// once.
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
			// Runs the start script through bash, sharing the test's output streams. A non-zero
			// exit throws and leaves the flag false, so the next call tries again.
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
		// Each getNextStartedService call takes one intent off the application's queue, so each
		// queued service runs once here.
		while ((intent = shadowOf(application).getNextStartedService()) != null) {
			// resolveService matches the intent, implicit action strings included, against the
			// manifest's service filters. An intent that matches nothing leaves info null, which
			// makes this line fail.
			ResolveInfo info = application.getPackageManager().resolveService(intent, 0);
			Class<? extends Service> service = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
			// create then startCommand, with flags 0 and start id 1, as for a first start; the
			// service is not destroyed afterwards.
			Robolectric.buildService(service, intent).create().startCommand(0, 1);
		}
	}

	/** Runs the main looper until the condition holds (the background work has answered), 15 seconds at most. */
	public static void until(Callable<Boolean> condition) throws Exception {
		// The condition is checked after each idle, so one that already holds returns after a
		// single idle. The 20 ms sleep lets background threads progress between idles.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + condition);
			}
			Thread.sleep(20);
		}
	}

	/** Opens the screen that the activity has started, with its intent, as the device would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The class is taken from the intent's explicit component, so an implicit activity intent
		// fails here. The intent is passed on so the screen sees its extras.
		Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The program's start: the launcher, where the user logs in; returns the messages tab it opens. */
	public static NewTab1 logIn(String account, String password) throws Exception {
		final NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.new_et_username)).setText(account);
		((EditText) login.findViewById(R.id.new_et_passwd)).setText(password);
		// until waits for the login screen to finish, the sign that the login went through and the
		// next screen was started.
		login.findViewById(R.id.new_btnlogin).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		return next(login);
	}

	/** The program's start (password 123456); the day's first start shows the daily recommendation, which the user closes. */
	public static NewTab1 logIn(String account) throws Exception {
		final NewTab1 tab = logIn(account, "123456");
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for the tab to start some screen, then asserts that the first one is the
				// recommendation and takes it off the queue. Callers' later getNextStartedActivity
				// calls therefore begin after it.
				return shadowOf(tab).peekNextStartedActivity() != null;
			}
		});
		assertEquals(NewRecommend.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
		return tab;
	}

	/** The screen of that class the activity started, opened; others started meanwhile (the tabs' recommendations) are passed over. */
	public static <T extends Activity> T open(Activity from, Class<T> screen) {
		return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
	}

	public static Intent started(Activity from, Class<?> screen) {
		Intent intent;
		do {
			// Each pass removes one intent from the queue, so the screens skipped here are gone
			// for later calls.
			intent = shadowOf(from).getNextStartedActivity();
			if (intent == null) {
				throw new AssertionError(screen.getSimpleName() + " was not started");
			}
		} while (!intent.getComponent().getClassName().equals(screen.getName()));
		return intent;
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
