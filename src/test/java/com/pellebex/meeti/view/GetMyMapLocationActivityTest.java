/*
 * Logs in, opens a chat from a profile, feeds a simulated GPS fix to the location manager, and
 * takes the chat's map tool through to sending. A Peer connects as the other side so the sent text
 * can be read back with next. It is built before each test and closed after, along with the app's
 * connection. The test waits for the send button and then for the server's stored position of user
 * 1005. After that it sends, hands the map's result back to the chat by hand and checks both
 * sides.
 */
package com.pellebex.meeti.view;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.activity.NewTab1;
import com.pellebex.meeti.view.ChatSteps.Peer;
import com.pellebex.meeti.xmpp.XmppTool;

import server.MeetiServer;
import server.State;

import static com.pellebex.meeti.view.ChatSteps.bubble;
import static com.pellebex.meeti.view.ChatSteps.logIn;
import static com.pellebex.meeti.view.ChatSteps.openChatFromProfile;
import static com.pellebex.meeti.view.PickerSteps.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GetMyMapLocationActivityTest {

	private MeetiServer backend;
	private NewTab1 start;
	private Peer peer;

	@Before
	public void servers() throws Exception {
		Host.xmpp();
		backend = Host.backend();
		// Built in servers so disconnect can always close it.
		peer = new Peer("1006", "1005");
	}

	@After
	public void disconnect() {
		peer.close();
		// start is null when a test fails before logIn.
		if (start != null) {
			XmppTool.closeConnection(start);
		}
	}

	/** From the chat's tools the map locates her; sending gives him her place as a map message. */
	@Test
	public void myPositionFoundOnTheMapIsSentToTheChat() throws Exception {
		start = logIn();
		ChatViewActivity chat = openChatFromProfile(start, "100106");
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(116.4074);
		fix.setLatitude(39.9042);
		// Stamped with the current time so the fix is recent.
		fix.setTime(System.currentTimeMillis());
		// The shadow location manager records the fix as the last known location and passes it to
		// registered listeners.
		shadowOf((LocationManager) chat.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

		// The tools panel opens first; the map icon sits inside it.
		chat.findViewById(R.id.iv_chatadd).performClick();
		chat.findViewById(R.id.iv_chatmap).performClick();
		final GetMyMapLocationActivity map = opened(chat, GetMyMapLocationActivity.class);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return map.findViewById(R.id.btnsend).getVisibility() == View.VISIBLE;
			}
		});
		// the map stores the fix, on the server too
		final State.User me = backend.state().user(1005);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				// Compared with == against the same literals the fix was given.
				return me.longitude == 116.4074 && me.latitude == 39.9042;
			}
		});
		assertEquals("我的位置", ((TextView) map.findViewById(R.id.tv_title)).getText().toString());
		map.findViewById(R.id.btnsend).performClick();
		assertTrue(map.isFinishing());
		// Robolectric does not deliver results by itself, so the map's result code and intent are
		// passed to the chat as if the map had returned.
		shadowOf(chat).receiveResult(map.getIntent(), shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());

		// The sent text carries longitude before latitude.
		assertEquals("[Map]a,116.4074,39.9042", peer.next());
		// The newest bubble is drawn as an image, not as text.
		assertTrue(bubble(chat, 0) instanceof ImageView);
	}
}
