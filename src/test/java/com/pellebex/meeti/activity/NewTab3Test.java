/*
 * Checks the three-page follow lists screen, reached from the me tab through the verification
 * screen, against the test backend. The server handle is shared with addFan, which adds fans to
 * the server's in-memory state before the screen loads so the lists include them. page waits for
 * the pager to settle on a page and finds that page's list. pull sends a synthetic drag to the
 * list's parent layout to load more rows or to refresh. Both are static so other tests in the
 * package can reuse them.
 */
package com.pellebex.meeti.activity;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.xmpp.XmppTool;

import server.MeetiServer;
import server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewTab3Test {

	/**
	 * Kept from Host.backend so that addFan can edit the server state directly.
	 */
	private MeetiServer server;
	private NewTab3 lists;

	@Before
	public void servers() throws Exception {
		Host.xmpp();
		server = Host.backend();
	}

	@After
	public void disconnect() {
		XmppTool.closeConnection(lists);
	}

	/** The three pages list mutual follows, the people I follow and my fans; a row opens the profile. */
	@Test
	public void pagesListMutualFollowingAndFansAndOpenAProfile() throws Exception {
		lists = open();
		// The first page lists mutual follows; NewFriendTest.names reads the shown names in order.
		assertEquals(Arrays.asList("陈静", "赵磊", "李娜(娜娜)", "美遇小助手"), NewFriendTest.names(page(lists, 0)));

		// Tapping a page title moves the pager; page then waits for that page to settle before it
		// is read.
		lists.findViewById(R.id.tv_my_attention_title).performClick();
		assertEquals(Arrays.asList("陈静", "赵磊", "王芳", "李娜(娜娜)", "美遇小助手"), NewFriendTest.names(page(lists, 1)));

		lists.findViewById(R.id.tv_my_fans_title).performClick();
		ListView fans = page(lists, 2);
		assertEquals(Arrays.asList("赵磊", "陈静", "刘洋", "李娜(娜娜)", "美遇小助手"), NewFriendTest.names(fans));
		// The third fan row belongs to user 1004, whose profile the tap starts.
		NewFriendTest.row(fans, 2).findViewById(R.id.rl_userinfo).performClick();
		Intent profile = shadowOf(lists).getNextStartedActivity();
		assertEquals(UserDetailPageActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(1004, profile.getIntExtra("userid", 0));
	}

	/** Pulling up shows 8 more rows; pulling down fetches the list anew from its first 8 rows; the tab bar leaves. */
	@Test
	public void pullUpShowsMoreAndPullDownRefreshes() throws Exception {
		// Ten extra fans, ids 2001 to 2010 and all following user 1001, are added before the
		// screen loads.
		for (int i = 1; i <= 10; i++)
			addFan(2000 + i, "粉丝" + i);
		lists = open();
		lists.findViewById(R.id.tv_my_fans_title).performClick();
		final ListView fans = page(lists, 2);
		// The first load shows 8 rows, with the newest fan first.
		assertEquals(8, NewFriendTest.names(fans).size());
		assertEquals("粉丝10", NewFriendTest.names(fans).get(0));

		// Pulling up appends the next batch: with 15 fans in all, the second batch holds 7, so the
		// list reaches 15.
		pull(fans, false);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return fans.getAdapter().getCount() == 15;
			}
		});

		addFan(2011, "新粉丝");
		// After one more fan, id 2011, a pull down reloads from the start: the count drops back to
		// 8 and the newest fan heads the list.
		pull(fans, true);
		Host.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return fans.getAdapter().getCount() == 8 && NewFriendTest.names(fans).get(0).equals("新粉丝");
			}
		});

		// The tab bar icon starts the messages tab and finishes this screen.
		lists.findViewById(R.id.iv_meiyu_31).performClick();
		assertEquals(NewTab1.class.getName(), shadowOf(lists).getNextStartedActivity().getComponent().getClassName());
		assertTrue(lists.isFinishing());
	}

	/** The tab bar's friends icon in the verification screen, reached from the me tab. */
	private NewTab3 open() throws Exception {
		// NewFriendTest.meTab logs in and returns the me tab; the lists screen sits two screens
		// further on.
		NewTab4 me = NewFriendTest.meTab("13800001001");
		me.findViewById(R.id.rl_my_auth).performClick();
		NewAuth auth = Host.next(me);
		auth.findViewById(R.id.iv_auth_friend).performClick();
		return Host.next(auth);
	}

	/** The list on the pager's page, once that page is laid out. */
	static ListView page(Activity screen, final int index) throws Exception {
		final ViewPager pager = (ViewPager) screen.findViewById(R.id.vPager);
		// A one-element array, so the anonymous Callable can store the list it finds.
		final ListView[] found = new ListView[1];
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < pager.getChildCount(); i++) {
					View child = pager.getChildAt(i);
					// A child counts only when the pager's current item is index and the child's
					// left edge sits at index times the pager width, which is where a settled page
					// lies. Until then the wait keeps polling.
					if (pager.getCurrentItem() == index && child.getLeft() == index * pager.getWidth())
						found[0] = (ListView) child.findViewById(R.id.listview);
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	private void addFan(int id, String name) {
		State state = server.state();
		State.User fan = new State.User();
		fan.id = id;
		fan.name = name;
		fan.code = String.valueOf(id);
		// The fan reuses user 1007's avatar so its row has an image to load; following 1001 makes
		// it one of user 1001's fans.
		fan.avatar = state.user(1007).avatar;
		fan.following.add(1001);
		state.users.put(id, fan);
	}

	/**
	 * A finger drag on the list's pull-to-refresh layout: down after scrolling the list to its top,
	 * or up after scrolling it to its end; then the screen's one-second delay passes.
	 */
	public static void pull(ListView list, boolean down) {
		// The parent is the pull-to-refresh layout, and the drag is sent to it rather than to the
		// list.
		View view = (View) list.getParent();
		// The list is first scrolled to the edge the pull needs, top for down and last row for up,
		// and the main looper is idled so the scroll takes effect.
		list.setSelection(down ? 0 : list.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// Starts 10 pixels inside the edge and moves 300 away from it: a pull down goes from 10 to
		// 310, a pull up from height minus 10 to height minus 310.
		float from = down ? 10 : view.getHeight() - 10;
		float to = down ? from + 300 : from - 300;
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, from, 0));
		// Ten moves, 20 ms apart and each a tenth of the distance, so the layout sees a gradual
		// drag ending at 200 ms, before the up at 300 ms.
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, MotionEvent.ACTION_MOVE, 100,
					from + (to - from) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 300, MotionEvent.ACTION_UP, 100, to, 0));
		// Advances the main looper's clock by one second so the screen's delayed load runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
