/*
 * Drives 张伟's messages tab against the test chat server and backend. othersAct makes three users
 * act through the backend, and 李娜 sends a chat message, before he logs in. The tests check that
 * the rows come in order with the GM row last, and which screen each row opens. They check that a
 * new follow shows within the poll and that the badge count and chat reconnect services work. They
 * also check the exit dialog and the tab bar. peer and tab are shared with @After, which closes
 * both.
 */
package com.pellebex.meeti.activity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.util.HttpUtils;
import com.pellebex.meeti.util.MeetiUtil;
import com.pellebex.meeti.view.ChatSteps;
import com.pellebex.meeti.view.ChatViewActivity;
import com.pellebex.meeti.view.PickerSteps;
import com.pellebex.meeti.xmpp.XmppTool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The messages tab of 张伟 (1001): the list made of what others did (王芳 1003 follows him and comes
 * to Beijing, 赵磊 1006 blacklists him, 李娜 1002 writes to him from her phone) and the GM row.
 */
@RunWith(RobolectricTestRunner.class)
public class NewTab1Test {

	private NewTab1 tab;
	/**
	 * The other chat user; set when a test sends a chat message.
	 */
	private ChatSteps.Peer peer;

	@Before
	public void servers() throws Exception {
		Host.xmpp();
		Host.backend();
	}

	@After
	public void disconnect() {
		if (peer != null)
			peer.close();
		if (tab != null) {
			XmppTool.closeConnection(tab);
			// the screen goes, and its poll with it
			new Instrumentation().callActivityOnDestroy(tab);
		}
	}

	/**
	 * What came while he was away is in the list when he logs in, in the list's order; and so
	 * when he comes back to the tab, the list made anew from what is stored.
	 */
	@Test
	public void whatCameWhileAwayMakesTheList() throws Exception {
		othersAct();
		// Logging in after the others acted means the list is built from what the server stored,
		// not from live pushes.
		logIn();
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				// 李娜's chat message arrives last, so the check waits for it before checking the
				// order.
				return rows().contains("李娜|晚上好");
			}
		});
		assertListed();

		tab.findViewById(R.id.iv_faxian_12).performClick();
		NewTab2 search = PickerSteps.opened(tab, NewTab2.class);
		search.findViewById(R.id.iv_meiyu_21).performClick();
		// The tab opened from the search tab is new; tab is reassigned so @After closes this one.
		tab = PickerSteps.opened(search, NewTab1.class);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return list().getAdapter() != null;
			}
		});
		assertListed();
	}

	/** A notice's row opens that user's profile; a chat row and the GM row open the chat. */
	@Test
	public void rowsOpenTheProfileOrTheChat() throws Exception {
		othersAct();
		logIn();
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return rows().contains("李娜|晚上好");
			}
		});
		// Each tap is followed by started(), which skips intents queued earlier, such as the daily
		// recommendation.
		tap("王芳|王芳也来到了北京");
		assertEquals(1003, started(UserDetailPageActivity.class).getIntExtra("userid", 0));
		tap("赵磊|赵磊把你加入了黑名单");
		assertEquals(1006, started(UserDetailPageActivity.class).getIntExtra("userid", 0));
		tap("王芳|王芳关注了你");
		assertEquals(1003, started(UserDetailPageActivity.class).getIntExtra("userid", 0));
		tap("李娜|晚上好");
		Intent chat = started(ChatViewActivity.class);
		assertEquals(1002, chat.getIntExtra("userid", 0));
		assertEquals("李娜", chat.getStringExtra("nickname"));
		// The GM row has an empty content, so its key ends in "|".
		tap("美遇小助手|");
		assertEquals(1000, started(ChatViewActivity.class).getIntExtra("userid", 0));
	}

	/** A follow while the tab is open shows on the screen within the 5-second poll. */
	@Test
	public void aNewFollowerShowsWithinFiveSeconds() throws Exception {
		logIn();
		// shown() reads only rows on screen, the ones a poll has to redraw.
		assertFalse(shown().contains("王芳|王芳关注了你"));
		as("1003", "user/guanzhu.php", "uid", "1001");
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return shown().contains("王芳|王芳关注了你");
			}
		});
	}

	/**
	 * The services that the login and the tab start
	 * run: the unread count for the badges follows a new message, and a dropped chat connection comes back.
	 */
	@Test
	public void theServicesItStartsRun() throws Exception {
		logIn();
		// Runs the services started so far, then a zero-length idle lets their pending main-thread
		// work run.
		Host.runStartedServices(tab.getApplication());
		idle(0);
		// Baseline for the unread chat count; the message below must raise it by exactly one.
		long unread = MeetiUtil.config.getMsgChat();
		peer = new ChatSteps.Peer("1002", "1001");
		peer.send("晚上好");
		// Up to 50 rounds of a 100 ms wait plus five seconds of main-looper time. The loop stops
		// as soon as the count moves.
		for (int i = 0; i < 50 && MeetiUtil.config.getMsgChat() == unread; i++) {
			Thread.sleep(100);
			idle(5);
		}
		assertEquals(unread + 1, MeetiUtil.config.getMsgChat());

		// Drops the connection only locally. Idling 30 seconds of looper time gives the reconnect
		// its time; the check then waits for it to connect.
		XmppTool.closeConnectionLocal(tab);
		idle(30);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return XmppTool.isConnected();
			}
		});

		// the tab's silent re-login stores the session anew from the server, each value in its place
		tab.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("user_name", "").commit();
		// A new tab built with the stored name cleared must log in again by itself. The waits and
		// checks below confirm nickname, login phone and password are stored again.
		final NewTab1 again = Robolectric.buildActivity(NewTab1.class).setup().get();
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return MeetiUtil.getLoginUserNickname(again).equals("张伟");
			}
		});
		assertEquals("13800001001", MeetiUtil.getLoginEmail(again));
		assertEquals("123456", MeetiUtil.getLoginPassword(again));
		new Instrumentation().callActivityOnDestroy(again);
	}

	/** Back asks before leaving; the tab bar opens the other tabs and leaves this one, its poll stopped. */
	@Test
	public void tabBarAndBack() throws Exception {
		logIn();
		tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你确定退出吗？", shadowOf(dialog).getMessage());
		// The negative button dismisses the dialog and keeps the tab open.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertFalse(dialog.isShowing());
		assertFalse(tab.isFinishing());

		// Counted before leaving the tab; leaving must end exactly one poll thread.
		final int polls = polls();
		tab.findViewById(R.id.iv_faxian_12).performClick();
		started(NewTab2.class);
		assertTrue(tab.isFinishing());
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return polls() == polls - 1;
			}
		});
		// The tab is finishing but its bar still works; each button must start its own screen.
		tab.findViewById(R.id.iv_haoyou_13).performClick();
		started(NewFriend.class);
		tab.findViewById(R.id.iv_my_14).performClick();
		started(NewTab4.class);
	}

	// ----------------------------------------------------------------- steps

	/** The rows of what the others did, in the list's order, and the GM row last. */
	private void assertListed() {
		// Each row must be present and after the previous one. A missing row gives -1, which fails
		// the first check or the next. The GM row must be the last row.
		List<String> rows = rows();
		int last = -1;
		for (String row : Arrays.asList("王芳|王芳也来到了北京", "赵磊|赵磊把你加入了黑名单", "王芳|王芳关注了你", "李娜|晚上好")) {
			assertTrue(row + " in its place in " + rows, rows.indexOf(row) > last);
			last = rows.indexOf(row);
		}
		assertEquals("美遇小助手|", rows.get(rows.size() - 1));
	}

	/** The 5-second polls of message tabs that run in this process. */
	private static int polls() {
		int polls = 0;
		// Counts live NewMessageComing threads across the whole process, so a tab left from an
		// earlier test would raise the count.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof NewTab1.NewMessageComing && thread.isAlive())
				polls++;
		}
		return polls;
	}

	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** What the others do before he logs in: a follow, a blacklisting, a move to his city, a message. */
	private void othersAct() throws Exception {
		as("1003", "user/guanzhu.php", "uid", "1001");
		as("1006", "user/lahei.php", "uid", "1001");
		as("1003", "location.php", "long", "116.40", "la", "39.91");
		peer = new ChatSteps.Peer("1002", "1001");
		peer.send("晚上好");
	}

	/** A call of another user's app. */
	private static void as(String user, String path, String... params) {
		// "using" names the acting user; the rest are key-value pairs. For example, ("uid",
		// "1001") gives uid=1001. A non-empty reply is taken as the call going through.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("using", user);
		for (int i = 0; i < params.length; i += 2)
			map.put(params[i], params[i + 1]);
		assertTrue(HttpUtils.doPost(path, map).length() > 0);
	}

	/** 张伟 logs in; returns once his chat is connected. */
	private void logIn() throws Exception {
		tab = Host.logIn("13800001001", "123456");
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				// Both the chat connection and the list's adapter are needed before tests tap rows
				// or send messages.
				return XmppTool.isConnected() && list().getAdapter() != null;
			}
		});
	}

	private ListView list() {
		return (ListView) tab.findViewById(R.id.new_main_list);
	}

	/** The list's rows as "title|content", all of them (as the user scrolls). */
	private List<String> rows() {
		// Built through the adapter, so rows off screen are included too.
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			rows.add(text(adapter.getView(i, null, list())));
		return rows;
	}

	/** The rows on the screen now. */
	private List<String> shown() {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list().getChildCount(); i++)
			rows.add(text(list().getChildAt(i)));
		return rows;
	}

	private void tap(String row) {
		// The row's view is built fresh from the adapter, so rows off screen can be tapped too.
		int position = rows().indexOf(row);
		View view = list().getAdapter().getView(position, null, list());
		view.findViewById(R.id.linearlayout_newtab1_item).performClick();
	}

	/** The screen the tab started, passing over the daily recommendation. */
	private Intent started(Class<?> screen) {
		Intent next;
		// Takes started intents in order until one matches. Earlier ones, such as the
		// recommendation, are consumed and dropped. If none matches, the test fails.
		while ((next = shadowOf(tab).getNextStartedActivity()) != null) {
			if (next.getComponent().getClassName().equals(screen.getName()))
				return next;
		}
		throw new AssertionError(screen.getSimpleName() + " not started");
	}

	/**
	 * A row's key, title and content joined by "|", for example "李娜|晚上好".
	 */
	private static String text(View row) {
		return ((TextView) row.findViewById(R.id.tv_title)).getText() + "|"
				+ ((TextView) row.findViewById(R.id.tv_content)).getText();
	}
}
