package com.pellebex.meeti.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pellebex.meeti.bean.AppMessageBean;
import com.pellebex.meeti.bean.UserInfoBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The chat store as XmppTool fills it, NewTab1 lists it, NotifyService counts it and ChatViewActivity reads it. */
@RunWith(RobolectricTestRunner.class)
public class SqliteHelperTest {

	private static final int ME = 7;

	private SqliteHelper helper;
	private SQLiteDatabase db;
	private long time = 1380000000000L;

	@Before
	public void open() {
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("user_id", String.valueOf(ME)).commit();
		helper = new SqliteHelper(app);
		db = helper.getDatabase();
	}

	@After
	public void close() {
		helper.releaseDb(db);
	}

	@Test
	public void conversationsKeepOneRowPerPeerAndTheirUnreadCounts() {
		store(12, ME, "Chat", "hi", 1);
		store(12, ME, "Chat", "are you there", 1);
		store(ME, 12, "Chat", "yes", 0);
		store(13, ME, "Chat", "hello", 1);

		// NewTab1: one row per peer with the last message received, latest first; sent messages leave it
		List<UserInfoBean> peers = helper.loadChatUsers(db, ME, "Chat");
		assertEquals(2, peers.size());
		assertEquals(13, peers.get(0).getUserId());
		assertEquals(12, peers.get(1).getUserId());
		assertEquals("are you there", peers.get(1).getMessage());
		assertTrue(peers.get(1).isNewMessage());
		assertEquals(3, helper.getBudgeCounts(db, ME, "Chat", 1));

		// ChatViewActivity: both directions, oldest first; the unread ones from the peer
		assertEquals(texts("hi", "are you there", "yes"), texts(helper.loadChats(db, 12, ME)));
		assertEquals(texts("hi", "are you there"), texts(helper.loadChatsByUser(db, 12, ME, 1)));

		// opening the conversation marks it read
		helper.updateChatUser(db, 12, "Chat");
		assertEquals(1, helper.getBudgeCounts(db, ME, "Chat", 1));
		assertFalse(helper.loadChatUsers(db, ME, "Chat").get(1).isNewMessage());

		// clearing it removes both directions and the row
		helper.deleteChatUser(db, 12, "Chat");
		assertEquals(0, helper.loadChats(db, 12, ME).size());
		assertEquals(1, helper.loadChatUsers(db, ME, "Chat").size());
	}

	@Test
	public void noticesNameTheirUserBetweenTheTagAndTheBar() {
		store(0, ME, "guanzhu", "[GuanZhu]1003|王芳关注了你", 1);
		store(0, ME, "ouyu", "[OuYu]1004|刘洋也来到了北京", 1);
		store(0, ME, "lahei", "[LaHei]1006|赵磊把你拉黑了", 1);

		assertEquals(1003, helper.loadGuanzhuUsers(db, ME, "guanzhu").get(0).getUserId());
		assertEquals(1004, helper.loadOuyuUsers(db, ME, "ouyu").get(0).getUserId());
		assertEquals(1006, helper.loadLaheiUsers(db, ME, "lahei").get(0).getUserId());
		// notices from the system account (0) start no conversation
		assertEquals(0, helper.loadChatUsers(db, ME, "guanzhu").size());
	}

	/** Stores a message as XmppTool (received, isNew 1) or ChatViewActivity (sent, isNew 0) does. */
	private void store(int from, int to, String type, String text, int isNew) {
		AppMessageBean message = new AppMessageBean();
		message.setFromId(from);
		message.setToId(to);
		message.setMsgText(text);
		message.setMsgTime(new Date(time += 1000));
		helper.insertChat(db, message, type, isNew);
	}

	private static List<String> texts(String... texts) {
		List<String> list = new ArrayList<String>();
		for (String text : texts) {
			list.add(text);
		}
		return list;
	}

	private static List<String> texts(List<AppMessageBean> messages) {
		List<String> list = new ArrayList<String>();
		for (AppMessageBean message : messages) {
			list.add(message.getMsgText());
		}
		return list;
	}
}
