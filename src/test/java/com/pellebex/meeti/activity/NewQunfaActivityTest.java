/*
 * Starts the group-send friend picker for 陈静 (1005) with the "type" extra "meiyu". It waits until
 * the list shows the expected number of friends. The first test makes 赵磊 (1006) and 孙强 (1007)
 * mutual friends and checks the list order. It ticks two rows and checks the count label, the
 * avatar strip and the ids handed to the group send. The second test checks that 全选 ticks both of
 * the seed's friends.
 */
package com.pellebex.meeti.activity;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.view.ChatViewQunfaActivity;
import com.pellebex.meeti.xmpp.XmppTool;

import server.MeetiServer;
import server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The group-send friend picker, which nothing in the program starts: started as the host would, without extras. */
@RunWith(RobolectricTestRunner.class)
public class NewQunfaActivityTest {

	/**
	 * The test backend; the first test changes its follow data before logging in.
	 */
	private MeetiServer backend;
	private NewTab1 start;

	@Before
	public void servers() throws Exception {
		Host.xmpp();
		backend = Host.backend();
	}

	@After
	public void disconnect() {
		// Null when login never happened.
		if (start != null) {
			XmppTool.closeConnection(start);
		}
	}

	/** 陈静 ticks two of her friends (who follow each other); their avatars line up and the group send opens for both. */
	@Test
	public void tickedFriendsAreHandedToTheGroupSend() throws Exception {
		// Follows in both directions make 1006 and 1007 mutual friends of 1005. The seed's two
		// rows then become four, so picker(4) here and picker(2) in the other test.
		State.User me = backend.state().user(1005);
		me.following.add(1006);
		me.following.add(1007);
		backend.state().user(1006).following.add(1005);
		backend.state().user(1007).following.add(1005);
		start = Host.logIn("13800001005", "123456");
		NewQunfaActivity picker = picker(4);
		ListView list = (ListView) picker.findViewById(R.id.list_qunfa_friend);
		assertEquals(Arrays.asList("孙强", "赵磊", "张伟", "美遇小助手"), Arrays.asList(name(list, 0), name(list, 1),
				name(list, 2), name(list, 3)));

		// With nothing ticked, the button only toasts. The intent check below sees the second tap
		// only.
		picker.findViewById(R.id.btn_sendid).performClick();
		assertEquals("您还没有选择好友！", ShadowToast.getTextOfLatestToast());
		// 赵磊 (row 1, 1006) is ticked before 孙强 (row 0, 1007). The ids below come out as 1006 then
		// 1007, the order of ticking, not the order of rows.
		tick(list, 1);
		tick(list, 0);
		assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.check_select)).isChecked());
		assertEquals("确定(2)", ((Button) picker.findViewById(R.id.btn_sendid)).getText().toString());
		// One avatar is added to the strip for each tick.
		assertEquals(2, ((ViewGroup) picker.findViewById(R.id.line_image_add)).getChildCount());

		picker.findViewById(R.id.btn_sendid).performClick();
		Intent send = shadowOf(picker).getNextStartedActivity();
		assertEquals(ChatViewQunfaActivity.class.getName(), send.getComponent().getClassName());
		assertEquals(Arrays.asList("1006", "1007"), send.getStringArrayListExtra("userid"));
	}

	/** 全选 before any row is tapped ticks every friend, with their avatars and the count. */
	@Test
	public void selectAllTicksEveryFriend() throws Exception {
		start = Host.logIn("13800001005", "123456");
		NewQunfaActivity picker = picker(2);
		// Tapped before any row, so 全选 acts on an untouched list.
		picker.findViewById(R.id.btn_quanxuan).performClick();
		assertEquals("确定(2)", ((Button) picker.findViewById(R.id.btn_sendid)).getText().toString());
		assertEquals(2, ((ViewGroup) picker.findViewById(R.id.line_image_add)).getChildCount());
	}

	/** The picker on the mutual friends, once it shows that many rows. */
	private NewQunfaActivity picker(final int rows) throws Exception {
		// Built with the logged-in tab as the intent's context.
		NewQunfaActivity picker = Robolectric.buildActivity(NewQunfaActivity.class,
				new Intent(start, NewQunfaActivity.class).putExtra("type", "meiyu")).setup().get();
		final ListView list = (ListView) picker.findViewById(R.id.list_qunfa_friend);
		// Rows fill in after the friends are fetched, so the check waits for the expected count
		// rather than any adapter.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() == rows;
			}
		});
		return picker;
	}

	private static String name(ListView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.tv_user_name2)).getText().toString();
	}

	/** A tap on the row, then the redraw. */
	private static void tick(ListView list, int row) throws Exception {
		View view = list.getChildAt(row);
		// Position and id are both the row index.
		list.performItemClick(view, row, row);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the list has settled after the click, so the checkbox and button
				// state read next are the redrawn ones.
				return !list.isLayoutRequested();
			}
		});
	}
}
