/*
 * Checks the worth ranking opened from user 1001's me tab. open waits until the list's container
 * is visible, podium joins the three top names, and profile checks and returns the next started
 * intent. The second test seeds the backend's State with extra users through addUser, so that a
 * first page of ten can grow on pull-up. It then raises one user's shenjia and pulls down to see
 * the podium reorder. The server field is set before each test and shared with addUser and the
 * second test.
 */
package com.pellebex.meeti.activity;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.xmpp.XmppTool;

import server.MeetiServer;
import server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyRankActivityTest {

	private MeetiServer server;
	private MyRankActivity rank;

	@Before
	public void servers() throws Exception {
		Host.xmpp();
		server = Host.backend();
	}

	@After
	public void disconnect() {
		XmppTool.closeConnection(rank);
	}

	/** The podium and the ranked list by worth; the podium and the rows open the profile. */
	@Test
	public void podiumAndListRankByWorthAndOpenProfiles() throws Exception {
		open();
		assertEquals("陈静 李娜 张伟", podium());
		ListView list = (ListView) rank.findViewById(R.id.listview);
		assertEquals(Arrays.asList("陈静", "李娜", "张伟", "王芳", "刘洋", "赵磊", "孙强"), NewFriendTest.names(list));
		// Row 2 is rank 3, the logged-in user. Its rank, worth and location come from the row's
		// own views, so row scrolls it into view first.
		View mine = NewFriendTest.row(list, 2);
		assertEquals("3", ((TextView) mine.findViewById(R.id.tv_rank_number)).getText().toString());
		assertEquals("5200", ((TextView) mine.findViewById(R.id.tv_user_value)).getText().toString());
		assertEquals("北京北京", ((TextView) mine.findViewById(R.id.tv_user_location)).getText().toString());

		// The top2 slot holds second place, so its profile intent carries 1002.
		rank.findViewById(R.id.rl_userinfo_top2).performClick();
		assertEquals(1002, profile().getIntExtra("userid", 0));
		NewFriendTest.row(list, 3).findViewById(R.id.rl_userinfo).performClick();
		assertEquals(1003, profile().getIntExtra("userid", 0));
	}

	/** Pulling up adds ranks 11 and on; pulling down shows the new first page and podium; back closes. */
	@Test
	public void pullUpAddsTheNextRanksAndPullDownRefreshesThePodium() throws Exception {
		// Six users with worth 99 down to 94 rank below the seven seeded ones, 13 in all. The
		// first page shows ten, so pulling up adds ranks 11 to 13, the last three new users.
		for (int i = 1; i <= 6; i++)
			addUser(2000 + i, "新人" + i, 100 - i);
		open();
		final ListView list = (ListView) rank.findViewById(R.id.listview);
		assertEquals(10, NewFriendTest.names(list).size());

		// false pulls up to load more; the later call with true pulls down to refresh.
		NewTab3Test.pull(list, false);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 10;
			}
		});
		List<String> names = NewFriendTest.names(list);
		assertEquals(Arrays.asList("陈静", "李娜", "张伟"), names.subList(0, 3));
		assertEquals(Arrays.asList("新人4", "新人5", "新人6"), names.subList(10, 13));
		assertEquals(13, names.size());

		// Raising user 1001's worth to 20000 puts that user first after the refresh. The podium
		// waited on starts with that name, and the refreshed list drops back to ten rows.
		server.state().user(1001).shenjia = 20000;
		NewTab3Test.pull(list, true);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return podium().equals("张伟 陈静 李娜");
			}
		});
		assertEquals(10, NewFriendTest.names(list).size());

		rank.findViewById(R.id.btnback).performClick();
		assertTrue(rank.isFinishing());
	}

	/** The me tab's ranking row, once the podium shows. */
	private void open() throws Exception {
		NewTab4 me = NewFriendTest.meTab("13800001001");
		me.findViewById(R.id.rl_my_rank).performClick();
		rank = Host.next(me);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return rank.findViewById(R.id.rl_listview).getVisibility() == View.VISIBLE;
			}
		});
	}

	/**
	 * Names in first, second and third place order, joined by spaces, in the form the tests
	 * compare against.
	 */
	private String podium() {
		return text(R.id.tv_user_name_1) + " " + text(R.id.tv_user_name_2) + " " + text(R.id.tv_user_name_3);
	}

	private String text(int id) {
		return ((TextView) rank.findViewById(id)).getText().toString();
	}

	private Intent profile() {
		Intent intent = shadowOf(rank).getNextStartedActivity();
		assertEquals(UserDetailPageActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Puts a user straight into the backend's users map, keyed by id. The code is the id as text,
	 * and the avatar is taken from user 1007 so the row has a picture to load.
	 */
	private void addUser(int id, String name, int worth) {
		State.User user = new State.User();
		user.id = id;
		user.name = name;
		user.code = String.valueOf(id);
		user.shenjia = worth;
		user.avatar = server.state().user(1007).avatar;
		server.state().users.put(id, user);
	}
}
