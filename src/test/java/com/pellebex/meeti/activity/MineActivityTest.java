/*
 * Logs in first, then builds MineActivity directly with no intent. It reuses NewTab4Test's
 * helpers: loaded waits for the screen's data, showsMyHeader compares the header with the server
 * state, and opened clicks a row and returns the class it started. The login's XMPP connection is
 * closed after each test.
 */
package com.pellebex.meeti.activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import android.content.Intent;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.view.MyAlbumActivity;
import com.pellebex.meeti.view.RankActivity;
import com.pellebex.meeti.xmpp.XmppTool;

import server.MeetiServer;

import static com.pellebex.meeti.activity.NewTab4Test.loaded;
import static com.pellebex.meeti.activity.NewTab4Test.opened;
import static com.pellebex.meeti.activity.NewTab4Test.showsMyHeader;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** MineActivity is reached only from the old login screen, so the host starts it after the program's start. */
@RunWith(RobolectricTestRunner.class)
public class MineActivityTest {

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

	private MineActivity openMine() throws Exception {
		start = Host.logIn("13800001001", "123456");
		return loaded(Robolectric.buildActivity(MineActivity.class).setup().get());
	}

	@Test
	public void showsMyHeaderFromTheServer() throws Exception {
		showsMyHeader(openMine(), backend.state());
	}

	@Test
	public void eachRowOpensItsScreen() throws Exception {
		MineActivity mine = openMine();
		mine.findViewById(R.id.rl_edit_user_info).performClick();
		// getNextStartedActivityForResult also gives the request code, which must be 801.
		ShadowActivity.IntentForResult edit = shadowOf(mine).getNextStartedActivityForResult();
		assertEquals(ChangeMyInfoActivity.class.getName(), edit.intent.getComponent().getClassName());
		assertEquals(801, edit.requestCode);
		mine.findViewById(R.id.rl_info_detail).performClick();
		Intent detail = shadowOf(mine).getNextStartedActivity();
		assertEquals(UserDetailPageActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen is opened for the logged-in account's own id, 1001.
		assertEquals(1001, detail.getIntExtra("userid", 0));
		int[] rows = { R.id.rl_my_friend, R.id.rl_my_attention, R.id.rl_my_fans };
		// Friends, attention and fans all open MyFriendActivity. They differ only in the index
		// extra: 0, 1 and 2 in row order.
		for (int index = 0; index < rows.length; index++) {
			mine.findViewById(rows[index]).performClick();
			Intent list = shadowOf(mine).getNextStartedActivity();
			assertEquals(MyFriendActivity.class.getName(), list.getComponent().getClassName());
			assertEquals(index, list.getIntExtra("index", -1));
		}
		// Each opened call takes the next started intent, so these checks rely on each click
		// starting exactly one screen.
		assertEquals(RankActivity.class.getName(), opened(mine, R.id.rl_my_rank));
		assertEquals(MyAlbumActivity.class.getName(), opened(mine, R.id.rl_my_photo));
		assertEquals(MySettingActivity.class.getName(), opened(mine, R.id.rl_my_setting));
		assertEquals(NewAuth.class.getName(), opened(mine, R.id.rl_my_auth));
	}
}
