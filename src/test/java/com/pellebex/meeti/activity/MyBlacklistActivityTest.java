/*
 * Follows a blacklist entry through a round trip. The me tab comes from NewFriendTest.meTab, then
 * settings, then the blacklist screen. That screen is kept as a controller so it can be paused
 * while the profile is open and restarted afterwards. The profile's more menu lifts the block on
 * the server. On return the list reloads behind a loading dialog and ends empty. The XMPP
 * connection is closed through the blacklist screen after the test.
 */
package com.pellebex.meeti.activity;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.xmpp.XmppTool;

import server.MeetiServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyBlacklistActivityTest {

	private MeetiServer server;
	private MyBlacklistActivity blacklist;

	@Before
	public void servers() throws Exception {
		Host.xmpp();
		server = Host.backend();
	}

	@After
	public void disconnect() {
		XmppTool.closeConnection(blacklist);
	}

	/** My blacklist opens a profile, where I take him off it; back in the list he is gone. */
	@Test
	public void blacklistOpensAProfileAndShowsTheRemovalOnReturn() throws Exception {
		NewTab4 me = NewFriendTest.meTab("13800001001");
		me.findViewById(R.id.rl_my_setting).performClick();
		MySettingActivity settings = Host.next(me);
		settings.findViewById(R.id.rl_blacks).performClick();
		ActivityController<MyBlacklistActivity> screen = Robolectric.buildActivity(MyBlacklistActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup();
		blacklist = screen.get();
		final ListView list = (ListView) blacklist.findViewById(R.id.list);
		// Seed user 1001's blacklist holds exactly one user, whose id is checked below as 1007.
		assertEquals(Arrays.asList("孙强"), NewFriendTest.names(list));

		NewFriendTest.row(list, 0).findViewById(R.id.rl_userinfo).performClick();
		Intent opened = shadowOf(blacklist).getNextStartedActivity();
		assertEquals(1007, opened.getIntExtra("userid", 0));
		// Pausing and stopping the list before the profile opens means restart and resume later
		// run as a return from another screen.
		screen.pause().stop();
		final UserDetailPageActivity profile = Robolectric.buildActivity(UserDetailPageActivity.class, opened)
				.setup().get();
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				// The wait is on the more button getting a listener, taken as the sign that the
				// profile has loaded.
				return profile.findViewById(R.id.iv_more).hasOnClickListeners();
			}
		});
		profile.findViewById(R.id.iv_more).performClick();
		AlertDialog more = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("取消拉黑", shadowOf(more).getItems()[0].toString());
		shadowOf(more).clickOnItem(0);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return server.state().user(1001).blacklist.isEmpty();
			}
		});
		profile.finish();

		// The newest dialog after resuming is taken to be the list's loading dialog; once it
		// closes, the reload has answered.
		screen.restart().resume();
		final Dialog loading = ShadowDialog.getLatestDialog();
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return !loading.isShowing();
			}
		});
		assertEquals(0, ((ListView) blacklist.findViewById(R.id.list)).getAdapter().getCount());
	}
}
