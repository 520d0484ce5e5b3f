/*
 * Robolectric tests for the single-photo viewer, reached the way a user reaches it: log in, open
 * the me tab, open the popularity ranking, open a home page, then tap one of its photo thumbnails.
 * Before each test, servers() starts the chat and backend servers through Host and keeps the
 * backend, so tests can read its State after a tap. Steps wait with Host.until for results that
 * arrive asynchronously, such as liker rows, toasts and cached images. They also run the main
 * looper by hand for the delayed photo load and for flings. The static swipeLeft(Activity, View)
 * is shared with the zoom viewer's test.
 */
package com.pellebex.meeti.view;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.activity.NewTab1;
import com.pellebex.meeti.util.ImageLoader;
import com.pellebex.meeti.xmpp.XmppTool;

import server.MeetiServer;
import server.State;

import static com.pellebex.meeti.Host.text;
import static com.pellebex.meeti.view.MyUserHomePageActivityTest.LI_NA;
import static com.pellebex.meeti.view.MyUserHomePageActivityTest.logIn;
import static com.pellebex.meeti.view.MyUserHomePageActivityTest.profile;
import static com.pellebex.meeti.view.MyUserHomePageActivityTest.ranking;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyPhotoActivityTest {

	/** 王芳's cell in the popularity ranking; her one photo is liked by 刘洋. */
	private static final int WANG_FANG = 3;

	/**
	 * Backend whose State the tests read after taps, to check likes, coins, visits and the Weibo
	 * binding.
	 */
	private MeetiServer server;
	/**
	 * Set by photo() at login; it stays null if a test fails earlier, which is why disconnect()
	 * checks it.
	 */
	private NewTab1 start;

	@Before
	public void servers() throws Exception {
		Host.xmpp();
		server = Host.backend();
	}

	@After
	public void disconnect() {
		if (start != null)
			XmppTool.closeConnection(start);
	}

	/**
	 * 李娜's photos, each with its likes and likers; a liker opens his page; her
	 * distance opens the map; back closes.
	 */
	@Test
	public void photosShowTheirLikersWhoOpenTheirPages() throws Exception {
		final MyPhotoActivity photo = photo(LI_NA, 0);
		assertEquals("李娜的照片", text(photo, R.id.tv_title));
		// Rows arrive asynchronously, so the list is read only after it holds the expected number
		// of rows.
		likers(photo, 1);
		assertEquals("1", text(photo, R.id.tv_zan_num));
		assertEquals("张伟", liker(photo, 0));

		// The swipe moves to her second photo, which shows two likers in the asserted order.
		swipeLeft(photo);
		likers(photo, 2);
		assertEquals("2", text(photo, R.id.tv_zan_num));
		assertEquals("赵磊", liker(photo, 0));
		assertEquals("张伟", liker(photo, 1));
		// After the swipe, the backend's visit counter for photo 5004 must match this value.
		assertEquals(31, server.state().photo(5004).visits);

		// Row 0 is the first liker shown after the swipe; clicking it starts his home page with
		// his id and the "User" role.
		row(photo, 0).performClick();
		// getNextStartedActivity removes the intent it returns, so the next call at the distance
		// click sees only the map intent.
		Intent page = shadowOf(photo).getNextStartedActivity();
		assertEquals(MyUserHomePageActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(1006, page.getIntExtra("userid", 0));
		assertEquals("User", page.getStringExtra("role"));

		photo.findViewById(R.id.tv_distance).performClick();
		Intent map = shadowOf(photo).getNextStartedActivity();
		assertEquals(MyMapLocationActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("李娜的位置", map.getStringExtra("ViewTitle"));
		photo.findViewById(R.id.btnback).performClick();
		assertTrue(photo.isFinishing());
	}

	/** I like 王芳's photo (once: the second is refused) and save it to the device. */
	@Test
	public void aPhotoIsLikedOnceAndSaved() throws Exception {
		final MyPhotoActivity photo = photo(WANG_FANG, 0);
		likers(photo, 1);
		// The first tap is accepted: the backend adds user 1001 (the logged-in account) to the
		// photo's likes and credits coins. The state is read only after the toast confirms it.
		photo.findViewById(R.id.iv_zan).performClick();
		toast("您赞了这张照片，系统将赠送您1.0美豆");
		State state = server.state();
		assertTrue(state.photo(5006).likes.contains(1001));
		assertEquals(801, state.user(1001).coins);
		// A second tap on the same photo is refused with its own toast, and the likes stay as they
		// were.
		photo.findViewById(R.id.iv_zan).performClick();
		toast("你已经赞过这张照片了");

		// once the photo has been loaded (into the image cache)
		final String url = System.getProperty("meeti.server") + "img/" + state.photo(5006).image + ".png";
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return new ImageLoader().getImageCachePath(url) != null;
			}
		});
		// The save goes into Download, which is created first; exactly one file there after the
		// tap shows that the image was written once.
		File download = new File(Environment.getExternalStorageDirectory(), "Download");
		download.mkdirs();
		photo.findViewById(R.id.iv_save).performClick();
		assertEquals("图片已保存完成", ShadowToast.getTextOfLatestToast());
		assertEquals(1, download.listFiles().length);
	}

	/**
	 * Sharing to Sina Weibo first signs in with the account I enter, binds its uid to me on
	 * the server, and opens the post screen with the photo.
	 */
	@Test
	public void sharingSignsInToWeiboBindsItAndOpensThePost() throws Exception {
		final MyPhotoActivity photo = photo(WANG_FANG, 0);
		photo.findViewById(R.id.iv_share).performClick();
		// Item 0 of the share chooser leads to the Weibo authorize dialog, whose view is an
		// EditText for the account.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AlertDialog authorize = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(authorize).getView()).setText("zhangwei@weibo");
		authorize.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the queued main-thread work of the sign-in, so that the post screen has been
		// started before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent post = shadowOf(photo).getNextStartedActivity();
		assertEquals(WeiboActivity.class.getName(), post.getComponent().getClassName());
		assertEquals(1, post.getIntExtra("weiboType", 0));
		assertTrue(post.getStringExtra("picUrl").endsWith("/img/" + server.state().photo(5006).thumb + ".png"));

		final State.User me = server.state().user(1001);
		// The uid is bound on the server after the post screen opens, so the test polls instead of
		// reading it at once.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return me.sinaUid.length() > 0;
			}
		});
		String token = new com.pellebex.meeti.weibo.sina.SinaWeiboHelper(photo).readAccessToken(photo).getToken();
		// The expected uid is the decimal value of the token's first 10 hex characters; for
		// example, a token starting "000000000f" gives "15".
		assertEquals(String.valueOf(Long.parseLong(token.substring(0, 10), 16)), me.sinaUid);
	}

	// ----------------------------------------------------------------- steps

	/** 张伟 logs in, opens the user's page from the ranking and taps the photo's thumbnail. */
	private MyPhotoActivity photo(int cell, int index) throws Exception {
		// Stored in the field so that the @After hook closes this login's chat connection.
		start = logIn();
		MyUserHomePageActivity page = profile(ranking(start), cell);
		ViewFlipper photos = (ViewFlipper) page.findViewById(R.id.viewflipper);
		ViewGroup table = (ViewGroup) photos.getChildAt(0);
		// The first flipper page lays thumbnails four to a row, so index 5 is row 1, column 1.
		ViewGroup tile = (ViewGroup) ((ViewGroup) table.getChildAt(index / 4)).getChildAt(index % 4);
		tile.getChildAt(0).performClick();
		MyPhotoActivity photo = Host.next(page);
		// the photos load half a second after the screen shows
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return photo;
	}

	/** Waits until the likers' list shows that many rows (each after a separator line). */
	private static void likers(final Activity photo, final int count) throws Exception {
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				// Each liker row follows a separator line, so n likers make 2n children; row()
				// reads liker i at child 2i+1.
				return ((LinearLayout) photo.findViewById(R.id.ll_zanlist)).getChildCount() == 2 * count;
			}
		});
	}

	/**
	 * A finger flings from right to left across the photo (the gallery, or the switcher once every
	 * photo is in the image cache).
	 */
	private static void swipeLeft(Activity photo) {
		View shown = photo.findViewById(R.id.gallery);
		// The gallery is used while it is visible; otherwise the fling goes to the image switcher.
		swipeLeft(photo, shown.getVisibility() == View.VISIBLE ? shown : photo.findViewById(R.id.imgswitcher));
	}

	/**
	 * A finger flings from right to left across the view; then the screen's frames run until the
	 * fling ends (a gallery's fling steps frame by frame with the clock).
	 */
	static void swipeLeft(Activity screen, View shown) {
		int[] at = new int[2];
		// Window coordinates are used because the events are dispatched through the activity's
		// window, not to the view itself.
		shown.getLocationInWindow(at);
		float y = at[1] + shown.getHeight() / 2f;
		// The finger moves from 90% to 10% of the width: on a 480 px view it goes from x 432 to x
		// 48, mid-height.
		float from = at[0] + shown.getWidth() * 0.9f, to = at[0] + shown.getWidth() * 0.1f;
		long time = SystemClock.uptimeMillis();
		// Down, five moves 10 ms apart, and up at 60 ms give the gesture a high leftward speed, so
		// it reads as a fling rather than a drag.
		screen.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int i = 1; i <= 5; i++)
			screen.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE,
					from + (to - from) * i / 5, y, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(time, time + 60, MotionEvent.ACTION_UP, to, y, 0));
		// frame by frame while something is due (the fling reposts itself for the next frame)
		for (int frame = 0; frame < 500
				&& shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() <= SystemClock.uptimeMillis(); frame++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
		}
		// Runs whatever the fling left queued for the current time, such as selection callbacks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View row(Activity photo, int index) {
		// Skips the separator: liker index i sits at child 2i+1, and its clickable user area is
		// rl_userinfo.
		return ((LinearLayout) photo.findViewById(R.id.ll_zanlist)).getChildAt(2 * index + 1).findViewById(R.id.rl_userinfo);
	}

	private static String liker(Activity photo, int index) {
		return ((TextView) row(photo, index).findViewById(R.id.tv_nickname)).getText().toString();
	}

	private static void toast(final String text) throws Exception {
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
