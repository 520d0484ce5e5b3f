/*
 * Covers the daily recommendation that the messages tab starts on the day's first login. logIn
 * waits for the tab to start something and returns that screen. swipeLeft drags the pager one
 * page. assertPage checks the current page's 身价, 职业 and visible stars. For 孙强 (1007) the pages run
 * at levels 5, 4 and 2. A follow from page two reaches the server with a toast, and the page-one
 * button shows a hint before its follow arrives. A second login the same day starts nothing. 张伟's
 * single page closes on a swipe past it.
 */
package com.pellebex.meeti.activity;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Instrumentation;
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

import static com.pellebex.meeti.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The daily recommendation that the messages tab opens on the day's first login: for 孙强 (1007)
 * three women he does not follow, best level first; for 张伟 (1001) the one man left.
 */
@RunWith(RobolectricTestRunner.class)
public class NewRecommendTest {

	/**
	 * Read after the follow taps to see what the server recorded.
	 */
	private MeetiServer server;
	private NewTab1 tab;

	@Before
	public void servers() throws Exception {
		Host.xmpp();
		server = Host.backend();
	}

	@After
	public void disconnect() {
		// Null when a test fails before logging in.
		if (tab != null) {
			XmppTool.closeConnection(tab);
			new Instrumentation().callActivityOnDestroy(tab);
		}
	}

	/** The first login of the day opens today's three, page by page: 身价, 职业 and stars. */
	@Test
	public void theFirstLoginOfTheDayOpensTodaysThree() throws Exception {
		NewRecommend recommend = logIn("13800001007");
		// Page 0 of 1007's recommendation: 9000, 医生, all five stars.
		assertPage(recommend, 0, R.id.tv_new_recommend_value1, R.id.textView13, "9000", "医生", 5,
				R.id.new_recommend_xingji11, R.id.new_recommend_xingji12, R.id.new_recommend_xingji13,
				R.id.new_recommend_xingji14, R.id.new_recommend_xingji15);
		swipeLeft(recommend);
		assertPage(recommend, 1, R.id.tv_new_recommend_value2, R.id.textView23, "6800", "设计师", 4,
				R.id.new_recommend_xingji21, R.id.new_recommend_xingji22, R.id.new_recommend_xingji23,
				R.id.new_recommend_xingji24, R.id.new_recommend_xingji25);
		swipeLeft(recommend);
		assertPage(recommend, 2, R.id.tv_new_recommend_value3, R.id.textView33, "3100", "教师", 2,
				R.id.new_recommend_xingji31, R.id.new_recommend_xingji32, R.id.new_recommend_xingji33,
				R.id.new_recommend_xingji34, R.id.new_recommend_xingji35);
	}

	/** A second login the same day opens no recommendation. */
	@Test
	public void aSecondLoginTheSameDayOpensNone() throws Exception {
		// The first login of the day uses up the recommendation. disconnect then closes and
		// destroys that tab before the same user logs in again.
		logIn("13800001001");
		disconnect();
		tab = Host.logIn("13800001001", "123456");
		// Waits for the tab's list to load, so a recommendation started during loading would
		// already be recorded.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) tab.findViewById(R.id.new_main_list)).getAdapter() != null;
			}
		});
		assertNull(shadowOf(tab).getNextStartedActivity());
	}

	/** Following the second one tells the server (and her); the first follow button shows its hint first. */
	@Test
	public void followingARecommendedPersonTellsTheServer() throws Exception {
		NewRecommend recommend = logIn("13800001007");
		swipeLeft(recommend);
		// The second page's person is 1002; the server must record 1007 following her.
		recommend.findViewById(R.id.add_friend2).performClick();
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return "关注成功，已通知对方".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertTrue(server.state().follows(server.state().user(1007), server.state().user(1002)));

		// The hint is shown on the tap itself. The follow of 1005 reaches the server afterwards,
		// so it is polled.
		recommend.findViewById(R.id.add_friend1).performClick();
		assertEquals(View.VISIBLE, recommend.findViewById(R.id.hint).getVisibility());
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return server.state().follows(server.state().user(1007), server.state().user(1005));
			}
		});
	}

	/** A swipe past the last page goes back to the messages tab that opened it, opening no other. */
	@Test
	public void swipingPastTheLastPageGoesBackHome() throws Exception {
		// 张伟 has one page, 2500, so one swipe left goes past the last page.
		NewRecommend recommend = logIn("13800001001");
		assertEquals("2500", text(recommend, R.id.tv_new_recommend_value1));
		swipeLeft(recommend);
		assertTrue(recommend.isFinishing());
		assertNull(shadowOf(recommend).getNextStartedActivity());
		assertFalse(tab.isFinishing());
	}

	// ----------------------------------------------------------------- steps

	/** Logs in; returns the recommendation that the messages tab opens. */
	private NewRecommend logIn(String phone) throws Exception {
		tab = Host.logIn(phone, "123456");
		// peek leaves the intent in place, so Host.next can take it as the recommendation.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(tab).peekNextStartedActivity() != null;
			}
		});
		return Host.next(tab);
	}

	/** A finger drawn from right to left across the pages. */
	private static void swipeLeft(Activity recommend) {
		// Uses the same down time for all events. The finger starts at x=300, moves 28 px every 10
		// ms to x=20 at +100 ms, and lifts at x=20 at +110 ms. That is a 280 px drag, enough for
		// one page.
		ViewPager pager = (ViewPager) recommend.findViewById(R.id.viewpager);
		long time = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 300, 200, 0));
		for (int i = 1; i <= 10; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, 300 - 28 * i,
					200, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP, 20, 200, 0));
		// Runs the main looper one second ahead so the pager's settle animation ends and the
		// current item updates.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The page shown is that one, with these 身价 and 职业, and as many stars as the level. */
	private static void assertPage(Activity recommend, int page, int value, int job, String shenjia, String zhiye,
			int level, int... stars) {
		// The page index comes from the pager, not from which fields are filled.
		assertEquals(page, ((ViewPager) recommend.findViewById(R.id.viewpager)).getCurrentItem());
		assertEquals(shenjia, text(recommend, value));
		assertEquals(zhiye, text(recommend, job));
		// Counts visible stars among the five given; for level 4, four must be visible.
		int shown = 0;
		for (int star : stars) {
			if (recommend.findViewById(star).getVisibility() == View.VISIBLE)
				shown++;
		}
		assertEquals(level, shown);
	}
}
