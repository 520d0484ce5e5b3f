/*
 * Checks the follow lists opened from the me tab of user 1001. It reads the rows' names through
 * NewFriendTest.names, which waits for a filled adapter, and taps a row's photo to read the intent
 * that follows. It then taps the title to switch pages. The screen kept in follows is the one
 * whose chat connection the after step closes.
 */
package com.pellebex.meeti.activity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.ListView;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.xmpp.XmppTool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFriendActivityTest {

	private MyFriendActivity follows;

	@Before
	public void servers() throws Exception {
		Host.xmpp();
		Host.backend();
	}

	@After
	public void disconnect() {
		XmppTool.closeConnection(follows);
	}

	/** The me tab's follows row opens the follow lists on the people I follow; a row opens the profile. */
	@Test
	public void followsRowListsThePeopleIFollowAndOpensAProfile() throws Exception {
		NewTab4 me = NewFriendTest.meTab("13800001001");
		me.findViewById(R.id.rl_my_attention).performClick();
		follows = Host.next(me);

		ListView following = NewTab3Test.page(follows, 1);
		assertEquals(Arrays.asList("陈静", "赵磊", "王芳", "李娜(娜娜)", "美遇小助手"), NewFriendTest.names(following));
		// Row 2 is the third name on page 1; the profile intent must carry that user's id, 1003.
		NewFriendTest.row(following, 2).findViewById(R.id.iv_user_photo).performClick();
		Intent profile = shadowOf(follows).getNextStartedActivity();
		assertEquals(UserDetailPageActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(1003, profile.getIntExtra("userid", 0));

		follows.findViewById(R.id.tv_my_friend_title).performClick();
		assertEquals(Arrays.asList("陈静", "赵磊", "李娜(娜娜)", "美遇小助手"), NewFriendTest.names(NewTab3Test.page(follows, 0)));
	}
}
