/*
 * Drives the friends screen under Robolectric against the local XMPP host and backend that start
 * before each test, and closes the logged-in session's connection after it. Each test logs in and
 * seeds the app's chat database with received. It then opens the screen on its recent chats page
 * with open and fetches pager pages with page, which polls until the wanted page is current, sits
 * at its slot and has rows. names turns rows into nickname text so whole orders can be compared.
 * Clicks are checked through the intents the shadow activity records.
 */
package com.pellebex.meeti.view;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.activity.NewTab1;
import com.pellebex.meeti.bean.AppMessageBean;
import com.pellebex.meeti.util.SqliteHelper;
import com.pellebex.meeti.xmpp.XmppTool;

import server.MeetiServer;
import server.State;

import static com.pellebex.meeti.activity.NewTab3Test.pull;
import static com.pellebex.meeti.view.MyUserHomePageActivityTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FriendActivityTest {

	/**
	 * Backend handle, kept so a test can add users to its state before logging in.
	 */
	private MeetiServer server;
	/**
	 * The logged-in start screen; it stays null when a test fails before logIn, which is why
	 * disconnect checks it.
	 */
	private NewTab1 start;

	@Before
	public void servers() throws Exception {
		Host.xmpp();
		server = Host.backend();
	}

	@After
	public void disconnect() {
		// Skipping null avoids closing a connection that was never opened.
		if (start != null)
			XmppTool.closeConnection(start);
	}

	/**
	 * The recent chats page (where the side menu opens it) shows 赵磊's new
	 * message and opens our chat; my mutual follows and my follows open their home pages.
	 */
	@Test
	public void chatsMutualFollowsAndFollowsOpenChatsAndPages() throws Exception {
		start = logIn();
		// Stored before open so the chats page finds it on its first load: sender 1006, at 9:00
		// today.
		received(1006, "周末去爬山吗", 0);
		FriendActivity friends = open();
		// Page 2 is the recent chats page, the one open asks for through its extra.
		ListView chats = page(friends, 2);
		assertEquals(Arrays.asList("赵磊"), names(chats));
		// A null convertView makes the adapter build a fresh row, so its fields can be read
		// without the list laying it out.
		View row = chats.getAdapter().getView(0, null, chats);
		assertEquals("周末去爬山吗", ((TextView) row.findViewById(R.id.tv_signature)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_new).getVisibility());
		row.findViewById(R.id.rl_userinfo).performClick();
		// getNextStartedActivity consumes the recorded intent, so each later call sees only what
		// the next click started.
		Intent chat = shadowOf(friends).getNextStartedActivity();
		assertEquals(ChatViewActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(1006, chat.getIntExtra("userid", 0));
		assertEquals("赵磊", chat.getStringExtra("nickname"));

		// Clicking the title switches the pager to page 0, and page waits until that page is
		// current and filled.
		friends.findViewById(R.id.friend_attention_eachother_title).performClick();
		ListView mutual = page(friends, 0);
		assertEquals(Arrays.asList("陈静", "赵磊", "李娜(娜娜)", "美遇小助手"), names(mutual));
		// Row 0 of the mutual list opens user 1005's home page with role "VUser".
		mutual.getAdapter().getView(0, null, mutual).findViewById(R.id.rl_userinfo).performClick();
		Intent page = shadowOf(friends).getNextStartedActivity();
		assertEquals(MyUserHomePageActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(1005, page.getIntExtra("userid", 0));
		assertEquals("VUser", page.getStringExtra("role"));

		friends.findViewById(R.id.friend_my_attention_title).performClick();
		ListView following = page(friends, 1);
		assertEquals(Arrays.asList("陈静", "赵磊", "王芳", "李娜(娜娜)", "美遇小助手"), names(following));
		// Here the photo is clicked rather than the row; position 2, the third name, opens user
		// 1003.
		following.getAdapter().getView(2, null, following).findViewById(R.id.iv_user_photo).performClick();
		assertEquals(1003, shadowOf(friends).getNextStartedActivity().getIntExtra("userid", 0));
	}

	/** A name searched on the mutual page narrows it; clearing the search brings all back. */
	@Test
	public void searchByNameNarrowsTheList() throws Exception {
		start = logIn();
		FriendActivity friends = open();
		friends.findViewById(R.id.friend_attention_eachother_title).performClick();
		ListView mutual = page(friends, 0);
		assertEquals(4, names(mutual).size());
		EditText search = (EditText) friends.findViewById(R.id.et_search);
		search.setText("娜");
		// Fires the editor action that the keyboard's search key sends, which runs the search.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// page returns once the list has any row, possibly before the filter has run, so the wait
		// below holds out for exactly one row.
		final ListView found = page(friends, 0);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return found.getAdapter().getCount() == 1;
			}
		});
		assertEquals(Arrays.asList("李娜(娜娜)"), names(found));
		assertEquals(View.VISIBLE, friends.findViewById(R.id.iv_search_close).getVisibility());

		// The close button clears the search text and reloads all four rows.
		friends.findViewById(R.id.iv_search_close).performClick();
		final ListView all = page(friends, 0);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return all.getAdapter().getCount() == 4;
			}
		});
		assertEquals("", search.getText().toString());
	}

	/** The switch shows the follows as a grid of photos, four to a row; a photo opens the page. */
	@Test
	public void theSwitchShowsAGridWhosePhotosOpenPages() throws Exception {
		start = logIn();
		FriendActivity friends = open();
		friends.findViewById(R.id.friend_my_attention_title).performClick();
		ListView list = page(friends, 1);
		assertEquals(5, list.getAdapter().getCount());
		friends.findViewById(R.id.btnchoose).performClick();
		ListView grid = page(friends, 1);
		// Four photos to a row: five follows give ceil(5 / 4) = 2 grid rows.
		assertEquals(2, grid.getAdapter().getCount());
		View second = grid.getAdapter().getView(1, null, grid);
		// The second grid row holds the fifth follow; its iv_user_photo1 view is shown and opens
		// user 1000.
		assertEquals(View.VISIBLE, second.findViewById(R.id.iv_user_photo1).getVisibility());
		second.findViewById(R.id.iv_user_photo1).performClick();
		assertEquals(1000, shadowOf(friends).getNextStartedActivity().getIntExtra("userid", 0));
		// Toggling again restores the five-row list.
		friends.findViewById(R.id.btnchoose).performClick();
		assertEquals(5, page(friends, 1).getAdapter().getCount());
	}

	/**
	 * Of nine recent chats eight show, pulling up shows the ninth; a new message shows
	 * first after pulling down; back closes.
	 */
	@Test
	public void pullUpShowsMorePullDownRefreshesAndBackCloses() throws Exception {
		// Adds users 2001 and 2002 so there are nine chat partners in all; each code is its id as
		// a string.
		for (int i = 1; i <= 2; i++) {
			State.User user = new State.User();
			user.id = 2000 + i;
			user.name = "新朋友" + i;
			user.code = String.valueOf(user.id);
			user.lastLoginTime = "2013-09-01 10:00:00";
			// Put in server state before logIn so the app sees them.
			server.state().users.put(user.id, user);
		}
		start = logIn();
		// Message i arrives i minutes after 9:00, so partner 1000 at 9:08 is newest and its row is
		// first, while 1002 at 9:00 is oldest and falls outside the first eight.
		int[] partners = { 1002, 1003, 1004, 1005, 1006, 1007, 2001, 2002, 1000 };
		for (int i = 0; i < partners.length; i++)
			received(partners[i], "你好" + i, i);
		final FriendActivity friends = open();
		final ListView list = page(friends, 2);
		assertEquals(8, list.getAdapter().getCount());
		assertEquals("美遇小助手", names(list).get(0));
		// Pulling up loads the next page, which holds only the oldest chat.
		pull(list, false);
		assertEquals(9, list.getAdapter().getCount());

		// Minute 20 is later than every seeded message, so after the refresh 1003's chat should
		// lead the list.
		received(1003, "在吗", 20);
		pull(list, true);
		Host.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Each poll re-reads the page instead of holding the old list, since the refresh
				// may show a different list view.
				return names(page(friends, 2)).get(0).equals("王芳");
			}
		});
		friends.findViewById(R.id.btnback).performClick();
		assertTrue(friends.isFinishing());
	}

	// ----------------------------------------------------------------- steps

	/**
	 * The old friends screen, after logging in, as the old side menu opens it: on its recent chats
	 * page (extra index 2).
	 */
	private FriendActivity open() {
		// The logged-in start activity serves as the context of the intent.
		Intent intent = new Intent(start, FriendActivity.class);
		intent.putExtra("index", 2);
		// setup runs create, start and resume and makes the activity visible, so its pager lays
		// out pages.
		return Robolectric.buildActivity(FriendActivity.class, intent).setup().get();
	}

	/**
	 * A chat message from the user that the device received the given minutes after 9:00 today,
	 * stored as the app's chat listener stores it.
	 */
	private void received(int from, String text, int minutes) {
		AppMessageBean message = new AppMessageBean();
		message.setFromId(from);
		// Addressed to user 1001.
		message.setToId(1001);
		message.setMsgType("Chat");
		message.setMsgText(text);
		Calendar time = Calendar.getInstance();
		// Only hour and minute are set; seconds come from the current time. For example, minutes
		// 20 gives 9:20 today, and since Calendar is lenient by default, 75 would give 10:15.
		time.set(Calendar.HOUR_OF_DAY, 9);
		time.set(Calendar.MINUTE, minutes);
		message.setMsgTime(time.getTime());
		SqliteHelper helper = new SqliteHelper(start);
		SQLiteDatabase database = helper.getDatabase();
		helper.insertChat(database, message, "Chat", 1);
		// Each insert gets its own helper and releases the database afterwards.
		helper.releaseDb(database);
	}

	/** The list of the pager's page, once it shows rows. */
	private static ListView page(FriendActivity friends, final int index) throws Exception {
		final ViewPager pager = (ViewPager) friends.findViewById(R.id.vPager);
		// A one-element array lets the anonymous Callable hand back its result, since locals it
		// captures must be final.
		final ListView[] found = new ListView[1];
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < pager.getChildCount(); i++) {
					View child = pager.getChildAt(i);
					// The pager keeps neighbouring pages as children, so the child whose left edge
					// is index times the pager width is the one at that slot. For example, index 2
					// with width 480 needs left 960. A child is taken only while the pager's
					// current item is index.
					if (pager.getCurrentItem() == index && child.getLeft() == index * pager.getWidth())
						found[0] = (ListView) child.findViewById(R.id.listview);
				}
				// Waits for at least one row, so page never returns an empty list; a page that
				// stays empty leaves this wait to Host.until.
				return found[0] != null && found[0].getAdapter() != null && found[0].getAdapter().getCount() > 0;
			}
		});
		return found[0];
	}

	/** The names in the list's rows. */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Builds each row fresh and reads its tv_nickname text, in adapter order.
			View row = list.getAdapter().getView(i, null, list);
			names.add(((TextView) row.findViewById(R.id.tv_nickname)).getText().toString());
		}
		return names;
	}
}
