/*
 * Tests the zooming photo viewer. No screen in the program starts it, so the test takes the intent
 * a home page builds for its photo viewer and retargets it at MyPhotoZoomActivity. Server setup
 * and teardown are the same as in the other view tests. The test moves to the next photo with
 * MyPhotoActivityTest's shared swipeLeft, likes it, and then sends a hand-built two-finger spread
 * that must enlarge the selected photo.
 */
package com.pellebex.meeti.view;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.activity.NewTab1;
import com.pellebex.meeti.xmpp.XmppTool;

import server.MeetiServer;

import static com.pellebex.meeti.Host.text;
import static com.pellebex.meeti.view.MyPhotoActivityTest.swipeLeft;
import static com.pellebex.meeti.view.MyUserHomePageActivityTest.LI_NA;
import static com.pellebex.meeti.view.MyUserHomePageActivityTest.logIn;
import static com.pellebex.meeti.view.MyUserHomePageActivityTest.profile;
import static com.pellebex.meeti.view.MyUserHomePageActivityTest.ranking;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyPhotoZoomActivityTest {

	private MeetiServer server;
	private NewTab1 start;

	@Before
	public void servers() throws Exception {
		Host.xmpp();
		server = Host.backend();
	}

	@After
	public void disconnect() {
		// start stays null if the test fails before logging in.
		if (start != null)
			XmppTool.closeConnection(start);
	}

	/**
	 * The zooming viewer, started with what a home page hands its photo viewer (nothing in
	 * the program starts it): 李娜's first photo with its liker; the next one, swiped to, which I
	 * like; two fingers spread enlarge it.
	 */
	@Test
	public void photosShowLikersAreLikedWhereShownAndZoom() throws Exception {
		// Removes user 1001's like so that the later like tap on photo 5004 is accepted.
		// Integer.valueOf selects List.remove(Object); a bare int would remove by position.
		server.state().photo(5004).likes.remove(Integer.valueOf(1001));
		start = logIn();
		MyUserHomePageActivity page = profile(ranking(start), LI_NA);
		ViewFlipper photos = (ViewFlipper) page.findViewById(R.id.viewflipper);
		// First page of the flipper, first row, first tile: her first photo.
		ViewGroup tile = (ViewGroup) ((ViewGroup) ((ViewGroup) photos.getChildAt(0)).getChildAt(0)).getChildAt(0);
		tile.getChildAt(0).performClick();
		// Copying the started intent keeps all its extras (user, photos, position) while setClass
		// points it at the zoom viewer.
		Intent viewer = new Intent(shadowOf(page).getNextStartedActivity()).setClass(page, MyPhotoZoomActivity.class);
		// setup() takes the activity through create, start and resume, so its delayed photo load
		// is queued before the clock moves.
		final MyPhotoZoomActivity zoom = Robolectric.buildActivity(MyPhotoZoomActivity.class, viewer).setup().get();
		// the photos load half a second after the screen shows
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("李娜的照片", text(zoom, R.id.tv_title));
		likers(zoom, "张伟");
		assertEquals("1", text(zoom, R.id.tv_zan_num));

		final Gallery gallery = (Gallery) zoom.findViewById(R.id.mGallery);
		swipeLeft(zoom, gallery);
		likers(zoom, "赵磊");
		// After the swipe the shown photo is 5004, which the assertion below checks on the
		// backend.
		zoom.findViewById(R.id.iv_zan).performClick();
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return "您赞了这张照片，系统将赠送您1.0美豆".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertTrue(server.state().photo(5004).likes.contains(1001));

		pinch(gallery);
		// The pinch must leave the selected photo's layout width above 480 px.
		assertTrue(gallery.getSelectedView().getLayoutParams().width > 480);
	}

	/** Waits until the likers' list shows exactly that liker. */
	private static void likers(final MyPhotoZoomActivity zoom, final String name) throws Exception {
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				LinearLayout list = (LinearLayout) zoom.findViewById(R.id.ll_zanlist);
				// Exactly two children means one separator and one liker row, and that row's
				// nickname must match.
				return list.getChildCount() == 2
						&& name.equals(((TextView) list.getChildAt(1).findViewById(R.id.tv_nickname)).getText().toString());
			}
		});
	}

	/** Two fingers land 100 px apart on the gallery and spread to 300 px. */
	private static void pinch(Gallery gallery) {
		// Gallery-local coordinates are used because the events go straight to the gallery and not
		// through the window.
		float x = gallery.getWidth() / 2f, y = gallery.getHeight() / 2f;
		long time = SystemClock.uptimeMillis();
		// The gesture: one finger down at the centre, a second finger 100 px apart, ten moves that
		// widen the gap by 20 px each to 300 px, then the second finger lifts, then the first.
		gallery.dispatchTouchEvent(two(time, MotionEvent.ACTION_DOWN, x, y, 0, 1));
		// The pointer index (1) is packed into the action's index bits, so the second finger is
		// the one going down.
		gallery.dispatchTouchEvent(two(time, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				x, y, 100, 2));
		for (int i = 1; i <= 10; i++)
			gallery.dispatchTouchEvent(two(time + i * 10, MotionEvent.ACTION_MOVE, x, y, 100 + 20 * i, 2));
		gallery.dispatchTouchEvent(two(time + 120, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				x, y, 300, 2));
		gallery.dispatchTouchEvent(two(time + 130, MotionEvent.ACTION_UP, x, y, 0, 1));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A touch event with one or two fingers, the second the spread to the right of the first. */
	private static MotionEvent two(long time, int action, float x, float y, float spread, int fingers) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
		for (int i = 0; i < fingers; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			// The fingers sit symmetric about x: with x 240 and spread 100 they land at 190 and
			// 290; a spread of 0 puts the lone finger on x.
			coords[i].x = x - spread / 2 + spread * i;
			coords[i].y = y;
		}
		// The down time is 10 ms before the event time. After the coords come zero meta and button
		// state, a precision of 1 and zero device, edge, source and flags.
		return MotionEvent.obtain(time - 10, time, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
