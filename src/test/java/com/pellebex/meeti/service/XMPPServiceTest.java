package com.pellebex.meeti.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.xmpp.XmppTool;

import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Xmpp;

@RunWith(RobolectricTestRunner.class)
public class XMPPServiceTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		XMPPService.reConnectCount = 0;
	}

	@Test
	public void noTryWithoutALoggedInUser() {
		Robolectric.buildService(XMPPService.class).create();
		idle(95);
		assertEquals(0, XMPPService.reConnectCount);
	}

	@Test
	public void whileTheChatServerIsDownItTriesAgainEveryHalfMinute() throws Exception {
		login(closedPort());
		Robolectric.buildService(XMPPService.class).create();

		idle(29);
		assertEquals(0, XMPPService.reConnectCount);
		idle(1);
		assertEquals(1, XMPPService.reConnectCount);

		// the try is refused at once; its result comes back on the main thread
		Thread.sleep(2000);
		idle(0);
		idle(30);
		assertEquals(2, XMPPService.reConnectCount);
	}

	@Test
	public void bringsTheChatConnectionBackWhenItDrops() throws Exception {
		Host.xmpp();
		Xmpp.register("7", "secret");
		login(5222);
		Robolectric.buildService(XMPPService.class).create();

		idle(30);
		waitUntilConnected();
		idle(30);
		assertEquals(0, XMPPService.reConnectCount);

		// the connection drops
		XmppTool.closeConnectionLocal(app);
		idle(30);
		assertEquals(1, XMPPService.reConnectCount);
		waitUntilConnected();
		idle(30);
		assertEquals(0, XMPPService.reConnectCount);
		XmppTool.closeConnection(app);
	}

	private void login(int chatPort) {
		app.getSharedPreferences("login", Context.MODE_PRIVATE).edit()
				.putString("user_id", "7")
				.putString("password", "secret")
				.putString("openfireYu", "@localhost")
				.putString("openfireHost", "127.0.0.1")
				.putInt("openfirePort", chatPort)
				.commit();
	}

	/** Lets the connection try (a background task) finish, for up to 10 seconds. */
	private void waitUntilConnected() throws Exception {
		for (int i = 0; i < 100 && !XmppTool.isConnected(); i++) {
			Thread.sleep(100);
			idle(0);
		}
		assertTrue(XmppTool.isConnected());
	}

	/** A local port where nobody listens. */
	private static int closedPort() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	private void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}
}
