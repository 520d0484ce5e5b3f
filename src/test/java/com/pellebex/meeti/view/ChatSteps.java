package com.pellebex.meeti.view;

import java.util.concurrent.Callable;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.FromContainsFilter;
import org.jivesoftware.smack.packet.Message;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.activity.NewSearchUsers;
import com.pellebex.meeti.activity.NewTab1;
import com.pellebex.meeti.activity.NewTab2;
import com.pellebex.meeti.activity.NewTab4;
import com.pellebex.meeti.activity.UserDetailPageActivity;
import com.pellebex.meeti.util.MyCharSetUtil;
import com.pellebex.meeti.util.SqliteHelper;
import com.pellebex.meeti.xmpp.XmppTool;

import static com.pellebex.meeti.view.PickerSteps.opened;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the chat job tests do (no test itself): 陈静 (1005) uses this device; the other users' phones
 * are plain Smack clients (Peer).
 */
public class ChatSteps {

	/** 陈静 logs in; returns the messages tab once her chat is connected. */
	public static NewTab1 logIn() throws Exception {
		NewTab1 start = Host.logIn("13800001005", "123456");
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return XmppTool.isConnected();
			}
		});
		return start;
	}

	/** The chat with the user of that 美遇号: the discovery tab's search, his profile, its chat button. */
	public static ChatViewActivity openChatFromProfile(NewTab1 start, String number) throws Exception {
		start.findViewById(R.id.iv_faxian_12).performClick();
		NewTab2 search = opened(start, NewTab2.class);
		((EditText) search.findViewById(R.id.et_meeti_number)).setText(number);
		search.findViewById(R.id.btn_search).performClick();
		NewSearchUsers results = opened(search, NewSearchUsers.class);
		ListView list = (ListView) results.findViewById(R.id.lv_search_result);
		list.getAdapter().getView(0, null, list).findViewById(R.id.linlayou_item).performClick();
		final UserDetailPageActivity profile = opened(results, UserDetailPageActivity.class);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return profile.findViewById(R.id.iv_chat).hasOnClickListeners();
			}
		});
		profile.findViewById(R.id.iv_chat).performClick();
		return chatOpenedBy(profile);
	}

	/** The chat screen that the activity opened, once it shows (its title set, its emoji pages built). */
	public static ChatViewActivity chatOpenedBy(Activity from) throws Exception {
		final ChatViewActivity chat = opened(from, ChatViewActivity.class);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) chat.findViewById(R.id.tv_title)).getText().length() > 0;
			}
		});
		return chat;
	}

	/** 赵磊's old-style profile: the me tab, the ranking, the newcomers' page, his cell (the second). */
	public static MyUserHomePageActivity openOldProfile(NewTab1 start) throws Exception {
		start.findViewById(R.id.iv_my_14).performClick();
		final NewTab4 me = opened(start, NewTab4.class);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) me.findViewById(R.id.tv_title)).getText().toString().startsWith("美遇号");
			}
		});
		me.findViewById(R.id.iv_right_arrows_1).performClick();
		RankActivity rank = opened(me, RankActivity.class);
		rank.findViewById(R.id.rank_new_title).performClick();
		final ViewPager pager = (ViewPager) rank.findViewById(R.id.vPager);
		final View[] cell = new View[1];
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < pager.getChildCount(); i++) {
					ListView grid = (ListView) pager.getChildAt(i).findViewById(R.id.listview);
					if (pager.getChildAt(i).getLeft() == 2 * pager.getWidth() && grid.getChildCount() > 0)
						cell[0] = grid.getChildAt(0).findViewById(R.id.iv_user_photo2);
				}
				return cell[0] != null;
			}
		});
		cell[0].performClick();
		final MyUserHomePageActivity profile = opened(rank, MyUserHomePageActivity.class);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return profile.findViewById(R.id.iv_chat).hasOnClickListeners();
			}
		});
		return profile;
	}

	/** How many bubbles the chat screen shows. */
	public static int bubbles(Activity chat) {
		return ((ListView) chat.findViewById(R.id.chat_listview)).getAdapter().getCount();
	}

	/** The content of the chat screen's bubble: a TextView's text, or the ImageView of a photo or a place. */
	public static Object bubble(Activity chat, int position) {
		ListView list = (ListView) chat.findViewById(R.id.chat_listview);
		View row = list.getAdapter().getView(position, null, list);
		View content = ((ViewGroup) row.findViewById(R.id.ll_chat_content)).getChildAt(0);
		return content instanceof TextView ? ((TextView) content).getText() : content;
	}

	/**
	 * A message that arrived while the chat screen is open: once its poller has read it (the
	 * database marks it read) and handed it on, the rows are still the old ones until the main
	 * thread runs; then it shows as the last bubble.
	 */
	public static void arrivesInTheList(final Activity chat, String text) throws Exception {
		final int rows = bubbles(chat);
		SqliteHelper helper = new SqliteHelper(chat);
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			SQLiteDatabase database = helper.getDatabase();
			Cursor read = database.rawQuery("select 1 from chat where msgText=? and isNew=0", new String[] { text });
			boolean done = read.moveToNext() && !shadowOf(Looper.getMainLooper()).isIdle();
			read.close();
			helper.releaseDb(database);
			if (done)
				break;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("the chat screen did not read " + text);
			Thread.sleep(20);
		}
		assertEquals(rows, bubbles(chat));
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return bubbles(chat) == rows + 1;
			}
		});
		assertEquals(text, bubble(chat, rows).toString());
	}

	/**
	 * Another user's phone: logs in as "<uid>@<domain>" with the password, as XmppTool does (under its
	 * own resource), with the chat settings that the backend replacement hands out (getConfig.php).
	 */
	public static class Peer {
		private final XMPPConnection connection;
		private final PacketCollector inbox;
		private final String other;

		/** The phone of uid, talking to the user other. */
		public Peer(String uid, String other) throws Exception {
			String domain = "@" + System.getProperty("meeti.xmpp.domain", "localhost");
			this.other = other + domain;
			ConnectionConfiguration config = new ConnectionConfiguration(System.getProperty("meeti.xmpp.host",
					"127.0.0.1"), Integer.getInteger("meeti.xmpp.port", 5222).intValue(), domain.substring(1));
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
			connection = new XMPPConnection(config);
			connection.connect();
			inbox = connection.createPacketCollector(new FromContainsFilter(this.other));
			connection.login(uid + domain, "123456", "peer");
		}

		/** Sends a chat message as the app does: non-ASCII characters as \\uXXXX escapes. */
		public void send(String text) {
			Message message = new Message(other, Message.Type.chat);
			message.setBody(MyCharSetUtil.utf8ToUnicode(text));
			connection.sendPacket(message);
		}

		/** The next body from the other user, as the app reads it; runs the app's looper meanwhile. */
		public String next() throws Exception {
			final Message[] message = new Message[1];
			Host.until(new Callable<Boolean>() {
				public Boolean call() {
					message[0] = (Message) inbox.pollResult();
					return message[0] != null;
				}
			});
			return MyCharSetUtil.unicodeToUtf8(message[0].getBody());
		}

		public void close() {
			connection.disconnect();
		}
	}
}
