/*
 * Exercises the me tab: its header filled from the backend, its rows and tab icons, the back
 * confirmation, and the unread badge set by a chat notice. openMeTab logs in, taps the tab icon on
 * the messages screen and uses loaded to wait until the header shows the account number. start
 * keeps the messages screen so that disconnect can close the chat connection it opened. loaded,
 * opened and showsMyHeader are static and package-visible so that tests of other screens with the
 * same header can reuse them.
 */
package com.pellebex.meeti.activity;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.util.SqliteHelper;
import com.pellebex.meeti.view.InviteFriendsActivity;
import com.pellebex.meeti.view.MyAlbumActivity;
import com.pellebex.meeti.view.RankActivity;
import com.pellebex.meeti.xmpp.XmppTool;

import server.MeetiServer;
import server.State;

import static com.pellebex.meeti.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewTab4Test {

	/**
	 * Kept so that tests can read the server state and stop the server.
	 */
	private MeetiServer backend;
	private NewTab1 start;

	@Before
	public void servers() throws Exception {
		Host.xmpp();
		backend = Host.backend();
	}

	@After
	public void disconnect() {
		if (start != null) {
			XmppTool.closeConnection(start);
		}
	}

	/** The program's start, then the me tab's icon; returns the tab once its header is loaded. */
	private NewTab4 openMeTab() throws Exception {
		start = Host.logIn("13800001001", "123456");
		start.findViewById(R.id.iv_my_14).performClick();
		// Host.next returns the screen the tap started; loaded then waits for its header.
		return loaded((NewTab4) Host.next(start));
	}

	/** Waits until the screen's header shows my number; returns the screen. */
	static <T extends Activity> T loaded(final T screen) throws Exception {
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				// The title carries the user's number once the header request has been answered.
				return text(screen, R.id.tv_title).equals("美遇号 100101");
			}
		});
		return screen;
	}

	/** Taps the view; returns the class name of the screen it starts. */
	static String opened(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// Reads and consumes the next started intent, so each successive call sees the screen
		// started by its own tap.
		return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
	}

	/** The header shows my name, signature, value, counts and verification from the server. */
	static void showsMyHeader(Activity screen, State state) {
		// Expected values come from the server's state for user 1001, so they follow any change to
		// that data.
		State.User me = state.user(1001);
		assertEquals(me.name, text(screen, R.id.tv_user_name));
		assertEquals(me.signature, text(screen, R.id.tv_user_signature));
		assertEquals(String.valueOf(me.shenjia), text(screen, R.id.tv_user_value));
		// The three counts are the sizes of the server's mutual, following and fans lists for that
		// user.
		assertEquals(String.valueOf(state.mutual(me).size()), text(screen, R.id.tv_my_friend));
		assertEquals(String.valueOf(state.following(me).size()), text(screen, R.id.tv_my_attention));
		assertEquals(String.valueOf(state.fans(me).size()), text(screen, R.id.tv_my_fans));
		// The verified mark shows, and the stars show up to the third while the fourth stays
		// hidden.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_v).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_star_3).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.iv_star_4).getVisibility());
	}

	@Test
	public void showsMyHeaderFromTheServer() throws Exception {
		NewTab4 tab = openMeTab();
		showsMyHeader(tab, backend.state());
		assertEquals("北京", text(tab, R.id.tv_user_location));
	}

	/** With the server gone the header stays empty, and the tab still opens its screens. */
	@Test
	public void aHeaderThatFailsToLoadLeavesTheTabUsable() throws Exception {
		start = Host.logIn("13800001001", "123456");
		// The server is stopped after login but before the tab opens, so the header request fails.
		backend.stop();
		start.findViewById(R.id.iv_my_14).performClick();
		final NewTab4 tab = Host.next(start);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				// On failure the number in the title reads null; the wait proves the screen has
				// finished its load attempt.
				return text(tab, R.id.tv_title).equals("美遇号 null");
			}
		});
		// A row still starts its screen even with no header data.
		assertEquals(MyRankActivity.class.getName(), opened(tab, R.id.rl_my_rank));
	}

	@Test
	public void eachRowOpensItsScreen() throws Exception {
		NewTab4 tab = openMeTab();
		tab.findViewById(R.id.rl_info_detail).performClick();
		Intent detail = shadowOf(tab).getNextStartedActivity();
		assertEquals(UserDetailPageActivity.class.getName(), detail.getComponent().getClassName());
		// The profile row opens the user's own profile by id.
		assertEquals(1001, detail.getIntExtra("userid", 0));
		tab.findViewById(R.id.rl_my_attention).performClick();
		Intent follows = shadowOf(tab).getNextStartedActivity();
		assertEquals(MyFriendActivity.class.getName(), follows.getComponent().getClassName());
		// The follows row starts the friends screen on its second page, index 1.
		assertEquals(1, follows.getIntExtra("index", 0));
		assertEquals(NewFensi.class.getName(), opened(tab, R.id.rl_my_fans));
		assertEquals(InviteFriendsActivity.class.getName(), opened(tab, R.id.rl_invite_friend));
		assertEquals(MyRankActivity.class.getName(), opened(tab, R.id.rl_my_rank));
		assertEquals(RankActivity.class.getName(), opened(tab, R.id.iv_right_arrows_1));
		assertEquals(MyAlbumActivity.class.getName(), opened(tab, R.id.rl_my_photo));
		assertEquals(NewAuth.class.getName(), opened(tab, R.id.rl_my_auth));
		assertEquals(MySettingActivity.class.getName(), opened(tab, R.id.rl_my_setting));
		assertEquals(NewFriend.class.getName(), opened(tab, R.id.rl_my_friend));
	}

	@Test
	public void unreadNoticeShowsTheBadgeTabsSwitchAndBackAsksFirst() throws Exception {
		start = Host.logIn("13800001003", "123456");
		// The notice can only arrive once the chat connection is up.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return XmppTool.isConnected();
			}
		});
		// The server sends an admin message to user 1003; its bracketed prefix marks it as a gift
		// notice.
		server.Xmpp.sendAdmin("1003", "[Gift]张伟送你一束花");
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the app has stored the notice as an unread gift count; the helper
				// opens and releases its database on each poll.
				SqliteHelper helper = new SqliteHelper(start);
				SQLiteDatabase database = helper.getDatabase();
				long gifts = helper.getBudgeCounts(database, 1003, "Gift", 1);
				helper.releaseDb(database);
				return gifts > 0;
			}
		});
		// Runs the services the login started before the tab is opened.
		Host.runStartedServices(start.getApplication());
		start.findViewById(R.id.iv_my_14).performClick();
		final NewTab4 tab = Host.next(start);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				// The badge appears once the tab has read the stored unread count.
				return tab.findViewById(R.id.iv_budge).getVisibility() == View.VISIBLE;
			}
		});

		tab.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你确定退出吗？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper lets the dismissal run before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(confirm.isShowing());
		assertFalse(tab.isFinishing());

		assertEquals(NewTab1.class.getName(), opened(tab, R.id.iv_meeti));
		// The messages icon finishes this tab; the later taps act on the finishing screen and
		// check only which screen each one starts.
		assertTrue(tab.isFinishing());
		assertEquals(NewTab2.class.getName(), opened(tab, R.id.iv_faxian));
		assertEquals(NewFriend.class.getName(), opened(tab, R.id.iv_friend));
	}
}
