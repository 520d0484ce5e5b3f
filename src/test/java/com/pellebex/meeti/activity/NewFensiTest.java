/*
 * Checks the fans list opened from user 1001's me tab. It reads the row names once they load, taps
 * a row to check the profile intent, and sends key events straight to onKeyDown. The fans field
 * holds the screen so the after step can close its chat connection.
 */
package com.pellebex.meeti.activity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.xmpp.XmppTool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewFensiTest {

	private NewFensi fans;

	@Before
	public void servers() throws Exception {
		Host.xmpp();
		Host.backend();
	}

	@After
	public void disconnect() {
		XmppTool.closeConnection(fans);
	}

	/** The me tab's fans row lists my fans; a row opens the profile; back closes the list. */
	@Test
	public void fansRowListsMyFansAndOpensAProfile() throws Exception {
		NewTab4 me = NewFriendTest.meTab("13800001001");
		me.findViewById(R.id.rl_my_fans).performClick();
		fans = Host.next(me);

		ListView list = (ListView) fans.findViewById(R.id.new_listview_guanzhu);
		assertEquals(Arrays.asList("赵磊", "陈静", "刘洋", "李娜(娜娜)", "美遇小助手"), NewFriendTest.names(list));
		// Row 1 is the second fan; the profile intent must carry id 1005.
		NewFriendTest.row(list, 1).findViewById(R.id.rl_userinfo).performClick();
		Intent profile = shadowOf(fans).getNextStartedActivity();
		assertEquals(UserDetailPageActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(1005, profile.getIntExtra("userid", 0));

		// A volume key goes first, to show that the screen finishes on the back key and not on any
		// key press.
		fans.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertFalse(fans.isFinishing());
		fans.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(fans.isFinishing());
	}
}
