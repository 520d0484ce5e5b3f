/*
 * Checks NewMainActivity for user 1001. Robolectric builds it directly after the before step has
 * logged in and waited for both the chat connection and the start screen's next started screen.
 * The after step closes the peer and the chat connection, then destroys the start tab. One test
 * has a peer send a message and waits for the app's chat counter. The other stores yesterday's
 * date, so that the opening counts as the day's first.
 */
package com.pellebex.meeti.activity;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.util.MeetiUtil;
import com.pellebex.meeti.util.TimeUtil;
import com.pellebex.meeti.view.ChatSteps;
import com.pellebex.meeti.view.ChatViewActivity;
import com.pellebex.meeti.xmpp.XmppTool;

import static com.pellebex.meeti.Host.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The early draft of the messages tab (nothing in the app opens it: the host does) for 张伟 (1001),
 * logged in at the program's start.
 */
@RunWith(RobolectricTestRunner.class)
public class NewMainActivityTest {

	private NewTab1 tab;
	private ChatSteps.Peer peer;

	@Before
	public void servers() throws Exception {
		Host.xmpp();
		Host.backend();
		tab = Host.logIn("13800001001", "123456");
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				// Both conditions are awaited, so neither test builds the activity while login is
				// still half done.
				return XmppTool.isConnected() && shadowOf(tab).peekNextStartedActivity() != null;
			}
		});
	}

	@After
	public void disconnect() {
		if (peer != null)
			peer.close();
		XmppTool.closeConnection(tab);
		new Instrumentation().callActivityOnDestroy(tab);
	}

	/** The latest message from 李娜 (1002), with the unread count, opens her chat. */
	@Test
	public void theLatestMessageOpensItsChat() throws Exception {
		Host.runStartedServices(tab.getApplication());
		peer = new ChatSteps.Peer("1002", "1001");
		peer.send("晚上好");
		// Each round sleeps 100 ms and advances the main looper five seconds. It stops after 50
		// rounds or once the chat counter in MeetiUtil.config is nonzero.
		for (int i = 0; i < 50 && MeetiUtil.config.getMsgChat() == 0; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		}

		// The activity is built only after the message is counted, so it should show the sender
		// and an unread count of 1.
		final NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return text(main, R.id.tv_from_send_message_name).equals("李娜");
			}
		});
		assertEquals("晚上好", text(main, R.id.tv_from_send_message_content));
		assertEquals("1", text(main, R.id.tv_other_dynamic_msgcount));
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_from_send_item).getVisibility());
		main.findViewById(R.id.rl_from_send_item).performClick();
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatViewActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(1002, chat.getIntExtra("userid", 0));
		assertEquals("李娜", chat.getStringExtra("nickname"));
	}

	/** On the next day's first opening it shows the day's recommendation. */
	@Test
	public void theNextDaysFirstOpeningShowsTheRecommendation() throws Exception {
		// the recommendation the messages tab showed was yesterday's
		int today = Integer.parseInt(TimeUtil.long2String(System.currentTimeMillis()));
		// Storing the day before under savecurrdate in date_properties makes this opening differ
		// from the saved day.
		tab.getSharedPreferences("date_properties", 0).edit().putInt("savecurrdate", today - 1).commit();

		final NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return "今天第一次登录".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// After the toast the activity has started NewRecommend. The test reads the recommended
		// user's worth and job from it.
		NewRecommend recommend = Host.next(main);
		assertEquals("2500", text(recommend, R.id.tv_new_recommend_value1));
		assertEquals("销售", text(recommend, R.id.textView13));
	}
}
