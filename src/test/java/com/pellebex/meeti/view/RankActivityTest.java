/*
 * Tests the ranking screen, reached by logging in, opening the me tab and tapping its ranking
 * arrow. The screen's pager holds three pages (popularity, wealth, new users), each a ListView
 * whose rows carry four cells. page, cells, values and photo read these views, and addUser seeds
 * extra users into the backend's state before the screen is opened. The area panel's wheels narrow
 * the ranking by place, and the XMPP connection opened by the login is closed after every test.
 */
package com.pellebex.meeti.view;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.activity.NewTab1;
import com.pellebex.meeti.activity.NewTab4;
import com.pellebex.meeti.widget.WheelView;
import com.pellebex.meeti.xmpp.XmppTool;

import server.MeetiServer;
import server.State;

import static com.pellebex.meeti.activity.NewTab3Test.pull;
import static com.pellebex.meeti.view.PickerSteps.dragBy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RankActivityTest {

	/**
	 * The value and photo ids for the four cells of a row, indexed by the cell's position within
	 * its row.
	 */
	private static final int[] VALUES = { R.id.tv_value1, R.id.tv_value2, R.id.tv_value3, R.id.tv_value4 };
	private static final int[] PHOTOS = { R.id.iv_user_photo1, R.id.iv_user_photo2, R.id.iv_user_photo3,
			R.id.iv_user_photo4 };

	private MeetiServer server;
	private RankActivity rank;

	@Before
	public void servers() throws Exception {
		Host.xmpp();
		server = Host.backend();
	}

	@After
	public void disconnect() {
		// rank is set by open(), whose login opened the connection being closed here.
		XmppTool.closeConnection(rank);
	}

	/** Popularity, wealth and new-user rankings, each cell opening the old profile. */
	@Test
	public void popularityWealthAndNewUserRankingsOpenProfiles() throws Exception {
		open();
		// Seven users fill two rows: four values, then three, in descending order.
		assertEquals(Arrays.asList("223", "153", "93", "91", "38", "35", "10"), values(page(0)));
		photo(page(0), 0).performClick();
		Intent profile = shadowOf(rank).getNextStartedActivity();
		assertEquals(MyUserHomePageActivity.class.getName(), profile.getComponent().getClassName());
		// The first cell of the popularity page is user 1005, opened with the role shown.
		assertEquals(1005, profile.getIntExtra("userid", 0));
		assertEquals("VUser", profile.getStringExtra("role"));

		rank.findViewById(R.id.rank_wealth_title).performClick();
		assertEquals(Arrays.asList("2600", "1500", "800", "300", "200", "100", "50"), values(page(1)));

		rank.findViewById(R.id.rank_new_title).performClick();
		ListView newUsers = page(2);
		cells(newUsers);
		photo(newUsers, 0).performClick();
		assertEquals(1007, shadowOf(rank).getNextStartedActivity().getIntExtra("userid", 0));
	}

	/** The area picker narrows the ranking to a province and city. */
	@Test
	public void areaPickedOnTheWheelsNarrowsTheRanking() throws Exception {
		open();
		assertEquals(7, values(page(0)).size());
		rank.findViewById(R.id.btnarea).performClick();
		// Idling lets the area panel finish laying out before its wheel is read.
		shadowOf(Looper.getMainLooper()).idle();
		// 上海 (item 3) sends its first district, 黄浦: 王芳 and 刘洋, whose city is 上海
		WheelView provinces = (WheelView) rank.findViewById(R.id.address_province_select_wheel);
		// Each drag moves the wheel by one item, so the loop repeats until the current item
		// reaches the target.
		while (provinces.getCurrentItem() < 3)
			drag(provinces, 1);
		rank.findViewById(R.id.btn_address_ok).performClick();
		// The ranking is refetched after OK, so the list is polled until the narrowed values
		// arrive.
		final ListView list = page(0);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return values(list).equals(Arrays.asList("91", "35"));
			}
		});
		rank.findViewById(R.id.btnarea).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// turned item by item to 广东 (item 20 of the app's city list); its first city is 广州
		while (provinces.getCurrentItem() < 20)
			drag(provinces, 1);
		rank.findViewById(R.id.btn_address_ok).performClick();
		// OK hides the area panel at once, before any new data arrives.
		assertEquals(View.GONE, rank.findViewById(R.id.address_select_layout).getVisibility());
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return values(list).size() == 1;
			}
		});
		// 广东 广州: only 陈静
		assertEquals(Arrays.asList("223"), values(list));
	}

	/** 32 shown, pulling up shows the rest, pulling down fetches anew; back closes. */
	@Test
	public void pullUpShowsTheRestAndPullDownRefreshes() throws Exception {
		// Thirty extra users at 5 visits each join the seven seeded ones, 37 in all. One fetch
		// shows 32 (eight rows of four), and pulling up shows the remaining five.
		for (int i = 1; i <= 30; i++)
			addUser(2000 + i, 5);
		open();
		final ListView list = page(0);
		assertEquals(32, values(list).size());

		pull(list, false);
		assertEquals(37, values(list).size());

		// A user with 500 visits ranks first after refreshing, and the refresh returns the list to
		// a single 32-user page.
		addUser(2100, 500);
		pull(list, true);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return values(list).get(0).equals("500");
			}
		});
		assertEquals(32, values(list).size());

		rank.findViewById(R.id.btnback).performClick();
		assertTrue(rank.isFinishing());
	}

	/** The me tab's ranking arrow, from the program's start. */
	private void open() throws Exception {
		// Logging in with this phone lands on the messages tab.
		NewTab1 messages = Host.logIn("13800001001");
		messages.findViewById(R.id.iv_my_14).performClick();
		final NewTab4 me = Host.next(messages);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				// The me tab is ready once its title starts with "美遇号".
				return ((TextView) me.findViewById(R.id.tv_title)).getText().toString().startsWith("美遇号");
			}
		});
		me.findViewById(R.id.iv_right_arrows_1).performClick();
		rank = Host.next(me);
	}

	/** The grid on the pager's page, once the page shows some cells. */
	private ListView page(final int index) throws Exception {
		final ViewPager pager = (ViewPager) rank.findViewById(R.id.vPager);
		// A one-element array, so the anonymous Callable can store the list it finds.
		final ListView[] found = new ListView[1];
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < pager.getChildCount(); i++) {
					View child = pager.getChildAt(i);
					// The pager keeps neighbouring pages as children; the wanted one is laid out
					// at index × width, e.g. left 960 for page 2 on a 480 px pager.
					if (pager.getCurrentItem() == index && child.getLeft() == index * pager.getWidth())
						found[0] = (ListView) child.findViewById(R.id.listview);
				}
				// Also waits for the page's data, not just its view.
				return found[0] != null && found[0].getAdapter().getCount() > 0;
			}
		});
		return found[0];
	}

	/** Each grid row's cells (four to a row). */
	private static List<View> cells(ListView list) {
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(list.getAdapter().getView(i, null, list));
		return rows;
	}

	/** The values under the filled cells, row by row. */
	private static List<String> values(ListView list) {
		List<String> values = new ArrayList<String>();
		for (View row : cells(list)) {
			for (int id : VALUES) {
				String value = ((TextView) row.findViewById(id)).getText().toString();
				// The last row's unused cells are blank and are skipped, so seven users give seven
				// values, not eight.
				if (value.length() > 0)
					values.add(value);
			}
		}
		return values;
	}

	/** The photo in the grid's cell, its row scrolled into view. */
	private static View photo(final ListView list, int cell) throws Exception {
		// Four cells to a row: cell 5 is row 1, position 1.
		final int row = cell / 4;
		list.setSelection(row);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				// Child indexes count from the first visible row, not from the top of the list.
				return list.getChildAt(row - list.getFirstVisiblePosition()) != null;
			}
		});
		return list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(PHOTOS[cell % 4]);
	}

	private void addUser(int id, int visits) {
		State.User user = new State.User();
		user.id = id;
		user.name = "新人" + id;
		user.code = String.valueOf(id);
		user.renqi = visits;
		user.registerTime = "2013-08-01 00:00:00";
		// Borrows user 1007's avatar, so the new cells have a photo to load.
		user.avatar = server.state().user(1007).avatar;
		// Goes straight into the server's state, so the screen sees it on its next fetch.
		server.state().users.put(id, user);
	}

	/** Turns the wheel up by the given number of items, as a slow finger drag. */
	private static void drag(WheelView wheel, int items) {
		// A fifth of the height is one item, plus a quarter item more: on a 500 px wheel, 1 item
		// drags 100 + 25 = 125 px.
		dragBy(wheel, wheel.getHeight() / 5f * items + wheel.getHeight() / 20f);
	}
}
