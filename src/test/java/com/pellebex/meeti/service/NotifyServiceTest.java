package com.pellebex.meeti.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.pellebex.meeti.bean.AppMessageBean;
import com.pellebex.meeti.bean.ConfigBean;
import com.pellebex.meeti.util.MeetiUtil;
import com.pellebex.meeti.util.SqliteHelper;

import java.time.Duration;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class NotifyServiceTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		MeetiUtil.config = new ConfigBean();
		app.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("user_id", "7").commit();
	}

	@Test
	public void keepsTheLoginUsersUnreadCountsWhileItRuns() {
		receive(3, "Chat", 1);
		receive(4, "Chat", 1);
		receive(4, "Chat", 0);
		receive(0, "Gift", 1);

		ServiceController<NotifyService> service = Robolectric.buildService(NotifyService.class).create();
		idle(0);
		assertEquals(2, MeetiUtil.config.getMsgChat());
		assertEquals(1, MeetiUtil.config.getMsgGift());
		assertEquals(0, MeetiUtil.config.getMsgGroup());
		assertEquals(3, MeetiUtil.config.getMsgTotal());

		// a new message shows within 5 seconds
		receive(0, "Group", 1);
		idle(5);
		assertEquals(4, MeetiUtil.config.getMsgTotal());

		// stopped (logout): the counts are no longer refreshed
		service.destroy();
		receive(5, "Chat", 1);
		idle(10);
		assertEquals(2, MeetiUtil.config.getMsgChat());
	}

	/** Stores a message for the login user as the chat listener does (isNew 1 = unread). */
	private void receive(int fromId, String msgType, int isNew) {
		AppMessageBean bean = new AppMessageBean();
		bean.setFromId(fromId);
		bean.setToId(7);
		bean.setMsgText("hello");
		bean.setMsgTime(new Date());
		SqliteHelper helper = new SqliteHelper(app);
		SQLiteDatabase db = helper.getDatabase();
		helper.insertChat(db, bean, msgType, isNew);
		helper.releaseDb(db);
	}

	private void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}
}
