/*
 * Follows a map message from a peer into the map screen. User 1005 opens the chat from the old
 * profile, the peer 1006 sends a location, a GPS fix is simulated on the device, and tapping the
 * bubble opens MyMapLocationActivity. The map must centre on the sent point, redraw when its pin
 * is tapped, and store the device's fix on the server. Back in the chat, the sender's avatar must
 * open his detail page. The Peer created in servers() is closed in disconnect, along with the
 * app's connection.
 */
package com.pellebex.meeti.view;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.activity.NewTab1;
import com.pellebex.meeti.activity.UserDetailPageActivity;
import com.pellebex.meeti.view.ChatSteps.Peer;
import com.pellebex.meeti.xmpp.XmppTool;

import server.MeetiServer;
import server.State;

import static com.pellebex.meeti.view.ChatSteps.bubble;
import static com.pellebex.meeti.view.ChatSteps.bubbles;
import static com.pellebex.meeti.view.ChatSteps.chatOpenedBy;
import static com.pellebex.meeti.view.ChatSteps.logIn;
import static com.pellebex.meeti.view.ChatSteps.openOldProfile;
import static com.pellebex.meeti.view.PickerSteps.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyMapLocationActivityTest {

	private MeetiServer backend;
	private NewTab1 start;
	private Peer peer;

	@Before
	public void servers() throws Exception {
		Host.xmpp();
		backend = Host.backend();
		// 1006 is the peer's id, which the avatar check at the end expects.
		peer = new Peer("1006", "1005");
	}

	@After
	public void disconnect() {
		peer.close();
		if (start != null) {
			XmppTool.closeConnection(start);
		}
	}

	/**
	 * In the chat opened from the old profile (the ranking's): his place opens on the map with
	 * his pin, which shows its title when tapped, while the map also locates her; his avatar opens his profile.
	 */
	@Test
	public void hisPlaceInTheChatOpensOnTheMap() throws Exception {
		start = logIn();
		MyUserHomePageActivity profile = openOldProfile(start);
		profile.findViewById(R.id.iv_chat).performClick();
		final ChatViewActivity chat = chatOpenedBy(profile);
		// The message carries a label, then longitude 116.3975 and latitude 39.9087, separated by
		// commas.
		peer.send("[Map]a,116.3975,39.9087");
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return bubbles(chat) == 1;
			}
		});
		// The fix is at a different point from the sent one, so the position stored on the server
		// can only come from the device.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(116.4074);
		fix.setLatitude(39.9042);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) chat.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

		((View) bubble(chat, 0)).performClick();
		MyMapLocationActivity place = opened(chat, MyMapLocationActivity.class);
		final TextView title = (TextView) place.findViewById(R.id.tv_title);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return title.getText().length() > 0;
			}
		});
		assertEquals("赵磊的位置", title.getText().toString());
		MapView map = (MapView) place.findViewById(R.id.mapView);
		// E6 values are degrees times a million: 39.9087 gives 39908700, the latitude from the
		// message.
		assertEquals(39908700, map.getMapCenter().getLatitudeE6());
		assertEquals(116397500, map.getMapCenter().getLongitudeE6());
		// his pin stands on the centre: a tap just above it shows its popup over the map
		Bitmap before = drawn(map);
		tap(map, map.getWidth() / 2, map.getHeight() / 2 - 5);
		assertFalse(drawn(map).sameAs(before));
		// the map's own fix is stored, on the server too
		final State.User me = backend.state().user(1005);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				// Compared exactly with the values set on the fix, polled until the server's
				// record has them.
				return me.longitude == 116.4074 && me.latitude == 39.9042;
			}
		});
		place.findViewById(R.id.btnback).performClick();
		assertTrue(place.isFinishing());

		ListView list = (ListView) chat.findViewById(R.id.chat_listview);
		// The chat row is built fresh from the adapter; clicking its avatar starts the sender's
		// detail page.
		list.getAdapter().getView(0, null, list).findViewById(R.id.iv_user_photo).performClick();
		assertEquals(1006, opened(chat, UserDetailPageActivity.class).getIntent().getIntExtra("userid", 0));
	}

	private static Bitmap drawn(View view) {
		// Uses ARGB_8888 at the view's size; the view must already be laid out, since createBitmap
		// throws on a zero width or height.
		Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(picture));
		return picture;
	}

	private static void tap(View view, int x, int y) {
		long time = SystemClock.uptimeMillis();
		// DOWN and UP at the same spot, 50 ms apart, make a tap rather than a drag.
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
