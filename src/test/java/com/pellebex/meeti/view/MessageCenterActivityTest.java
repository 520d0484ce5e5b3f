/*
 * Checks the message centre's unread badges from end to end. A group join request and a gift are
 * created on the backend, their notices are handed to the device, and the started services count
 * them. The centre is then built and each row is clicked; back() pauses and resumes the centre and
 * advances the main looper in five-second steps until that row's badge is hidden. The gift row is
 * read before the group row, and the group badge must stay visible in between, so clearing one
 * count must leave the other alone.
 */
package com.pellebex.meeti.view;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.util.HttpUtils;
import com.pellebex.meeti.util.MeetiUtil;
import com.pellebex.meeti.xmpp.XmppTool;

import static com.pellebex.meeti.Host.logIn;
import static com.pellebex.meeti.Host.text;
import static com.pellebex.meeti.view.GroupSteps.OUTDOOR;
import static com.pellebex.meeti.view.GroupSteps.apply;
import static com.pellebex.meeti.view.GroupSteps.messageCentre;
import static com.pellebex.meeti.view.GroupSteps.received;
import static com.pellebex.meeti.view.GroupSteps.unread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message centre (view.MessageCenterActivity), from the older menu's 消息. */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterActivityTest {

	/**
	 * A field so close() can destroy the centre after a failing assertion; it is null when the
	 * test stopped before building it.
	 */
	private ActivityController<MessageCenterActivity> centre;

	@Before
	public void servers() throws Exception {
		Host.xmpp();
		Host.backend();
	}

	@After
	public void close() {
		if (centre != null) {
			centre.pause().stop().destroy();
		}
		XmppTool.closeConnection(RuntimeEnvironment.getApplication());
	}

	/**
	 * A join request and a gift reach me; the group and gift rows show how many are unread;
	 * each row opens its screen, and what I have read is no longer counted.
	 */
	@Test
	public void countsUnreadGroupAndGiftNoticesAndOpensEachRow() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// This account is uid 1001, the receiver named in the gift request below.
		logIn("13800001001");
		// 陈静 asks to join my group from her phone; 李娜 sends me a rose from the gift shop on hers
		apply(1005, OUTDOOR);
		// The shop request names the receiver (uid 1001) and the sender (using 1002), and signs it
		// with calcAuthKey of the sender's id.
		WebPages.post(HttpUtils.SERVER_URL_MAIN + "html/user/shop2.php?uid=1001&using=1002&s=" + MeetiUtil.calcAuthKey("1002"),
				"gift=8001");
		// The notices are handed to the device under the Group and Gift kinds; each body starts
		// with its bracketed tag and an id before the bar.
		received(app, "Group", "[GroupApply]2001|陈静申请加入圈子北京户外爱好者");
		received(app, "Gift", "[Gift]1002|李娜送给你1朵玫瑰");
		// the unread counts, as the message service keeps them
		Host.runStartedServices(app);

		centre = Robolectric.buildActivity(MessageCenterActivity.class, messageCentre()).setup();
		final MessageCenterActivity screen = centre.get();
		// The gift badge becoming visible marks the counts as loaded; the text checks below would
		// otherwise run before the load.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return screen.findViewById(R.id.rl_gift_budge).getVisibility() == View.VISIBLE;
			}
		});
		// The expected counts are read back through unread rather than written out, so they follow
		// whatever the service stored.
		assertEquals(String.valueOf(unread(app, "Group", null)), text(screen, R.id.tv_group_budge));
		assertEquals(String.valueOf(unread(app, "Gift", null)), text(screen, R.id.tv_gift_budge));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_group_budge).getVisibility());

		// the gifts: my gift page, and the gift notices are read
		screen.findViewById(R.id.rl_msg_gift).performClick();
		// The gift row opens a web page screen titled 礼物列表; fetching its url from the backend must
		// list the gift just sent.
		Intent gifts = shadowOf(screen).getNextStartedActivity();
		assertEquals(AppWebPageActivity.class.getName(), gifts.getComponent().getClassName());
		assertEquals("礼物列表", gifts.getStringExtra("title"));
		String page = WebPages.get(gifts.getStringExtra("url"));
		assertTrue(page, page.contains("李娜 送出 玫瑰 1朵"));
		// The gift notices now count as read, so only the gift badge must disappear while the
		// group badge stays visible.
		back(screen, R.id.rl_gift_budge);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_group_budge).getVisibility());

		// the group requests: reading them clears the group count
		screen.findViewById(R.id.rl_msg_group).performClick();
		// Host.next takes the screen that the group row started; its content isn't checked here,
		// only that reading it clears the group count.
		Host.next(screen);
		back(screen, R.id.rl_group_budge);

		screen.findViewById(R.id.rl_msg_fans).performClick();
		// The fans and system rows only start their screens; no badge is checked for them.
		assertEquals(FansOfMeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		screen.findViewById(R.id.rl_msg_system).performClick();
		assertEquals(SystemMsgActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// The back button finishes the centre itself.
		screen.findViewById(R.id.btnback).performClick();
		assertTrue(screen.isFinishing());
	}

	/**
	 * Back from the screen it opened, after the message service has counted again (every 5 seconds);
	 * waits until the badge is hidden.
	 */
	private void back(final MessageCenterActivity screen, final int badge) throws Exception {
		// Pausing and then resuming runs the centre's resume path again, as returning from another
		// screen does.
		centre.pause();
		centre.resume();
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				// Each poll moves the main looper's clock forward by 5 seconds, so the message
				// service's periodic recount runs without real waiting.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
				return screen.findViewById(badge).getVisibility() == View.GONE;
			}
		});
	}
}
