/*
 * Robolectric tests for the older home screen, which the host starts directly. Each case sets the
 * device's last known position with `fix`, optionally logs in, then builds the activity through a
 * controller kept for teardown. Cases read the server's `State` to check what the home reported,
 * spent or sent. They find the map's pins through its `ItemizedOverlay` and tap the map or photos
 * with synthetic touch events. `refresh` and `Host.until` wait for network results to reach the
 * views.
 */
package com.pellebex.meeti.view;

import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.bean.AppMessageBean;
import com.pellebex.meeti.util.SqliteHelper;
import com.pellebex.meeti.xmpp.XmppTool;

import server.State;

import static com.pellebex.meeti.Host.text;
import static com.pellebex.meeti.view.PickerSteps.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older home (view.MainActivity), as the host starts it: nothing in the current program opens it.
 * Logged-in cases log in at the program's start first, as the session then is.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The backend's live state, read directly to check what the home reported, spent or sent.
	 */
	private State state;
	/**
	 * Set only when a case builds the home, so `close` tears down only an activity that exists.
	 */
	private ActivityController<MainActivity> controller;

	@Before
	public void servers() throws Exception {
		Host.xmpp();
		state = Host.backend().state();
	}

	@After
	public void close() {
		if (controller != null) {
			// The activity is paused, stopped and destroyed before the chat connection closes.
			controller.pause().stop().destroy();
		}
		XmppTool.closeConnection(RuntimeEnvironment.getApplication());
	}

	/** My fix is reported to the server and the map centres on it. */
	@Test
	public void myFixIsReportedAndTheLocationButtonCentresTheMapOnIt() throws Exception {
		// Set before the home starts, so the position is there when the activity reads the last
		// known location.
		fix(39.95, 116.45);
		MainActivity home = home("13800001006");
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for the server to record the reported latitude for user 1006 before
				// checking the longitude.
				return state.user(1006).latitude == 39.95;
			}
		});
		assertEquals(116.45, state.user(1006).longitude, 0);

		home.findViewById(R.id.btnlocation).performClick();
		GeoPoint centre = ((MapView) home.findViewById(R.id.mapView)).getMapCenter();
		// `GeoPoint` holds millionths of a degree: 39.95 × 1,000,000 = 39,950,000, and 116.45
		// gives 116,450,000.
		assertEquals(39950000, centre.getLatitudeE6());
		assertEquals(116450000, centre.getLongitudeE6());
	}

	/** Logged out, the fix brings the three rank strips (home.php); login and register open their screens. */
	@Test
	public void loggedOutTheRankStripsShowAndTheBarOpensLoginAndRegistration() throws Exception {
		fix(39.91, 116.41);
		final MainActivity home = home(null);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				// More than one child means the strip has at least one person beside its picture,
				// so the home.php reply has arrived.
				return ((LinearLayout) home.findViewById(R.id.ll_meiyubang)).getChildCount() > 1;
			}
		});
		// each strip: the board's picture and the seven people
		assertEquals(8, ((LinearLayout) home.findViewById(R.id.ll_renqibang)).getChildCount());
		assertEquals(8, ((LinearLayout) home.findViewById(R.id.ll_meiyubang)).getChildCount());
		// the wealth strip puts each next one in front: the richest ends next to the board's picture
		LinearLayout wealth = (LinearLayout) home.findViewById(R.id.ll_caifubang);
		// Child 0 holds the smallest value (50) and child 6 the largest (2600). Only child 6 shows
		// the `iv_v` mark.
		assertEquals("50", text(wealth.getChildAt(0), R.id.tv_value));
		assertEquals("2600", text(wealth.getChildAt(6), R.id.tv_value));
		assertEquals(View.VISIBLE, wealth.getChildAt(6).findViewById(R.id.iv_v).getVisibility());
		assertEquals(View.GONE, wealth.getChildAt(0).findViewById(R.id.iv_v).getVisibility());

		home.findViewById(R.id.btnlogin).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.btnregister).performClick();
		assertEquals(NewRegister1.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Refresh shows the users near me (map.php) as pins and photos; the arrow
	 * shows and hides the photos; a tap on a pin shows the name, a tap on that opens the user's page.
	 */
	@Test
	public void refreshShowsTheUsersNearMeAndTappingAPinOpensTheUsersPage() throws Exception {
		fix(39.91, 116.41);
		MainActivity home = home("13800001006");
		refresh(home);
		// 张伟 and 李娜 live near me; the Shanghai and Guangdong users do not show
		assertEquals(1, ((LinearLayout) home.findViewById(R.id.ll_user_near_one)).getChildCount());
		assertEquals(1, ((LinearLayout) home.findViewById(R.id.ll_user_near_two)).getChildCount());
		assertEquals(2, pins(home).size());
		View strips = home.findViewById(R.id.bangdan);
		// Each press of the arrow toggles the strips: the first press shows them, the second hides
		// them.
		home.findViewById(R.id.btnupdown).performClick();
		assertEquals(View.VISIBLE, strips.getVisibility());
		home.findViewById(R.id.btnupdown).performClick();
		assertEquals(View.GONE, strips.getVisibility());

		// The map is centred before the pin's point is projected, so the pixel matches where the
		// pin is drawn.
		home.findViewById(R.id.btnlocation).performClick();
		MapView map = (MapView) home.findViewById(R.id.mapView);
		Point pin = map.getProjection().toPixels(new GeoPoint(39920000, 116390000), null);
		int height = home.getResources().getDrawable(R.drawable.pinfemale).getIntrinsicHeight();
		// The tap is aimed half the `pinfemale` image's height above the point's pixel, e.g. 20 px
		// up for a 40 px image, so it hits the marker's middle rather than its anchor.
		tap(map, pin.x, pin.y - height / 2);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals("李娜", text(popup.getContentView(), R.id.tv_name));
		popup.getContentView().performClick();
		Intent opened = started(home, MyUserHomePageActivity.class);
		assertEquals(1002, opened.getIntExtra("userid", 0));
		// Opening the user's page dismisses the name popup.
		assertFalse(popup.isShowing());
	}

	/**
	 * Switching to groups hides the bulk message button; refresh shows the groups
	 * near me (group/mapGroups.php), nearest first; a tap on a group's photo shows its name, a tap on
	 * that opens the group.
	 */
	@Test
	public void switchingToGroupsShowsTheGroupsNearMeAndTappingOneOpensIt() throws Exception {
		fix(39.91, 116.41);
		MainActivity home = home("13800001006");
		// `zhaoren` toggles between users and groups; pressing it again below switches back.
		home.findViewById(R.id.zhaoren).performClick();
		assertEquals(View.GONE, home.findViewById(R.id.btnsendall).getVisibility());
		refresh(home);
		LinearLayout first = (LinearLayout) home.findViewById(R.id.ll_user_near_one);
		LinearLayout second = (LinearLayout) home.findViewById(R.id.ll_user_near_two);
		// Every group in the server state appears once, split across the two photo rows, with one
		// pin each.
		assertEquals(state.groups.size(), first.getChildCount() + second.getChildCount());
		assertEquals(state.groups.size(), pins(home).size());

		// A single `ACTION_DOWN` at (10, 10), inside the photo, is enough to show the group's name
		// popup.
		first.getChildAt(0).findViewById(R.id.iv_user_photo).dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("北京户外爱好者", text(popup.getContentView(), R.id.tv_name));
		popup.getContentView().performClick();
		Intent opened = started(home, GroupInfoActivity.class);
		assertEquals("2001", opened.getStringExtra("groupId"));
		assertEquals("北京户外爱好者", opened.getStringExtra("groupName"));

		home.findViewById(R.id.zhaoren).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.btnsendall).getVisibility());
		// Switching back to users empties both photo rows until the next refresh.
		assertEquals(0, first.getChildCount() + second.getChildCount());
	}

	/** The bulk message, with its text, costs the coins the panel names and reaches the users near me. */
	@Test
	public void theBulkMessageWithItsTextCostsItsCoinsAndReachesTheUsersNearMe() throws Exception {
		fix(39.91, 116.41);
		final MainActivity home = home("13800001006");
		home.findViewById(R.id.btnsendall).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.rl_sendtoall).getVisibility());
		assertEquals("每次群发需要50美豆", text(home, R.id.tv_qunfa_title));
		((EditText) home.findViewById(R.id.et_qunfa_msg)).setText("周末一起去爬山吗");
		home.findViewById(R.id.btnsendmsg).performClick();
		// Confirms the coin charge in the alert dialog before anything is sent.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return home.findViewById(R.id.rl_sendtoall).getVisibility() == View.GONE;
			}
		});
		assertEquals("群发消息成功", ShadowToast.getTextOfLatestToast());
		// One bulk message cost 50 coins, and the sender is left with 50.
		assertEquals(50, state.user(1006).coins);
		// One note for each nearby user, 1001 and 1002; users farther away get none.
		assertEquals(2, state.bulkMessages.size());
		for (State.Note note : state.bulkMessages) {
			assertEquals(1006, note.from);
			assertEquals("周末一起去爬山吗", note.text);
			assertTrue(note.to == 1001 || note.to == 1002);
		}
		// 张伟's phone gets it as a chat from 赵磊
		ChatSteps.Peer zhang = new ChatSteps.Peer("1001", "1006");
		assertEquals("周末一起去爬山吗", zhang.next());
		zhang.close();
	}

	/** An unread chat shows on the badge; back asks before leaving. */
	@Test
	public void anUnreadChatShowsOnTheBadgeAndBackAsksBeforeLeaving() throws Exception {
		// Logs in as 1007, the user the stored message is addressed to.
		Host.logIn("13800001007", "123456");
		// as the chat listener stores an incoming message
		AppMessageBean message = new AppMessageBean();
		message.setFromId(1002);
		message.setToId(1007);
		message.setMsgType("Chat");
		message.setMsgText("你好");
		message.setMsgTime(new Date());
		SqliteHelper sqlite = new SqliteHelper(RuntimeEnvironment.getApplication());
		SQLiteDatabase database = sqlite.getDatabase();
		sqlite.insertChat(database, message, "Chat", 1);
		// The row is written and the database released before the home starts. The unread count it
		// reads therefore includes this one message.
		sqlite.releaseDb(database);
		final MainActivity home = home(null);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return home.findViewById(R.id.rl_budge).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("1", text(home, R.id.tv_budge));

		// The back key goes straight to `onKeyDown`, which asks before leaving rather than
		// finishing.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出?", shadowOf(ask).getMessage().toString());
		// The negative button keeps the home open.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(home.isFinishing());
	}

	// ------------------------------------------------------------------ steps

	/** Logs in at the program's start (unless null), then the host starts the older home. */
	private MainActivity home(String account) throws Exception {
		// A null account skips the login, so the home starts with whatever session the device
		// already holds.
		if (account != null) {
			Host.logIn(account, "123456");
		}
		// `setup` runs the activity through create, start and resume; the controller is kept so
		// `close` can take it down.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		return controller.get();
	}

	/** The device's last known position. */
	static void fix(double latitude, double longitude) {
		// A network fix stamped with the current time, set as the location manager's last known
		// position.
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
	}

	private static void refresh(MainActivity home) throws Exception {
		// The first row is looked up before the click; the wait ends once the reply has put at
		// least one view in it.
		final LinearLayout first = (LinearLayout) home.findViewById(R.id.ll_user_near_one);
		home.findViewById(R.id.btnrefresh).performClick();
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return first.getChildCount() > 0;
			}
		});
	}

	/** The map's pin layer. */
	static ItemizedOverlay<?> pins(MainActivity home) {
		// Returns the first `ItemizedOverlay` on the map; the `AssertionError` fails the case when
		// there is none.
		for (Overlay overlay : ((MapView) home.findViewById(R.id.mapView)).getOverlays()) {
			if (overlay instanceof ItemizedOverlay) {
				return (ItemizedOverlay<?>) overlay;
			}
		}
		throw new AssertionError("no pins on the map");
	}

	/**
	 * A down then an up at the same point, as a finger tap.
	 */
	private static void tap(View view, int x, int y) {
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
	}

	private static MotionEvent touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, with no meta keys.
		return MotionEvent.obtain(now, now, action, x, y, 0);
	}
}
