/*
 * Robolectric tests for the invite screen's entries, backed by chat and backend hosts started
 * before each case. The address book row starts the contacts screen. The Weibo row signs in and
 * starts the Sina friends screen with the friend list as JSON. The backend handle is kept so the
 * test can read which Weibo id the server stored for the user.
 */
package com.pellebex.meeti.view;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.weibo.sina.SinaWeiboHelper;
import com.pellebex.meeti.xmpp.XmppTool;

import server.MeetiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The invite screen, from the me tab's invite row. */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendsActivityTest {

	/**
	 * Kept so the case can read the server's stored users after the Weibo id is bound.
	 */
	private MeetiServer backend;

	@Before
	public void servers() throws Exception {
		Host.xmpp();
		backend = Host.backend();
	}

	@After
	public void disconnect() {
		XmppTool.closeConnection(RuntimeEnvironment.getApplication());
	}

	/**
	 * The address book opens the phone contacts; Weibo signs in, binds my Weibo id to me on
	 * the server and opens my Sina friends; back closes.
	 */
	@Test
	public void addressBookOpensContactsAndWeiboBindsAndOpensMySinaFriends() throws Exception {
		final InviteFriendsActivity invite = InviteSteps.inviteFriends("13800001001");
		// The contacts intent is taken off the queue with `getNextStartedActivity`. Otherwise the
		// later `peekNextStartedActivity` wait would end at once on this intent.
		invite.findViewById(R.id.rl_txl).performClick();
		assertEquals(InviteFriendFromContact.class.getName(),
				shadowOf(invite).getNextStartedActivity().getComponent().getClassName());

		InviteSteps.signInToWeibo(invite, "zhangwei@weibo");
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(invite).peekNextStartedActivity() != null;
			}
		});
		Intent friends = shadowOf(invite).getNextStartedActivity();
		assertEquals(InviteFriendFromSina.class.getName(), friends.getComponent().getClassName());
		// Index 0 opens the invite page. The raw response holds the 5 users the Sina test lists by
		// name.
		assertEquals(0, friends.getIntExtra("index", -1));
		assertEquals(5, new JSONObject(friends.getStringExtra("response")).getJSONArray("users").length());
		String uid = new SinaWeiboHelper(invite).getUID();
		assertTrue(uid.length() > 0);
		// User 1001 is the account 13800001001 logged in above. The uid the device keeps must
		// match the one the server saved for it.
		assertEquals(uid, backend.state().user(1001).sinaUid);

		invite.findViewById(R.id.btnback).performClick();
		assertTrue(invite.isFinishing());
	}
}
