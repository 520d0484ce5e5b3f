package com.pellebex.meeti.view;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.activity.NewQunfaActivity;
import com.pellebex.meeti.activity.NewTab1;
import com.pellebex.meeti.view.ChatSteps.Peer;
import com.pellebex.meeti.xmpp.XmppTool;

import static com.pellebex.meeti.view.ChatSteps.bubble;
import static com.pellebex.meeti.view.ChatSteps.bubbles;
import static com.pellebex.meeti.view.ChatSteps.arrivesInTheList;
import static com.pellebex.meeti.view.ChatSteps.logIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The group send, as the friend picker (NewQunfaActivity) starts it with the picked ids. */
@RunWith(RobolectricTestRunner.class)
public class ChatViewQunfaActivityTest {

	private NewTab1 start;
	private Peer zhao;
	private Peer sun;

	@Before
	public void servers() throws Exception {
		Host.xmpp();
		Host.backend();
		zhao = new Peer("1006", "1005");
		sun = new Peer("1007", "1005");
	}

	@After
	public void disconnect() {
		zhao.close();
		sun.close();
		if (start != null) {
			XmppTool.closeConnection(start);
		}
	}

	/**
	 * 陈静 sends one message to 赵磊 and 孙强 and each of them gets it; the screen shows her
	 * conversation with the last picked (孙强, who had written to her), his next message as it
	 * comes, and her message to each.
	 */
	@Test
	public void oneMessageReachesEveryPickedFriend() throws Exception {
		sun.send("周末一起爬山？");
		start = logIn();
		// his message has reached her: the message list shows him
		final ListView messages = (ListView) start.findViewById(R.id.new_main_list);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				ListAdapter rows = messages.getAdapter();
				for (int i = 0; rows != null && i < rows.getCount(); i++) {
					TextView name = (TextView) rows.getView(i, null, messages).findViewById(R.id.tv_title);
					if (name.getText().toString().equals("孙强"))
						return true;
				}
				return false;
			}
		});
		Intent intent = new Intent(start, ChatViewQunfaActivity.class);
		intent.putStringArrayListExtra("userid", new ArrayList<String>(Arrays.asList("1006", "1007")));
		ChatViewQunfaActivity send = Robolectric.buildActivity(ChatViewQunfaActivity.class, intent).setup().get();
		assertEquals(1, bubbles(send));
		assertEquals("周末一起爬山？", bubble(send, 0).toString());
		// his next message comes while the screen is open
		sun.send("几点出发？");
		arrivesInTheList(send, "几点出发？");

		((EditText) send.findViewById(R.id.et_content)).setText("今晚七点老地方聚餐");
		send.findViewById(R.id.iv_chatsend).performClick();
		assertEquals("今晚七点老地方聚餐", zhao.next());
		assertEquals("今晚七点老地方聚餐", sun.next());
		assertEquals(4, bubbles(send));
		assertEquals("今晚七点老地方聚餐", bubble(send, 3).toString());
		assertEquals("", ((EditText) send.findViewById(R.id.et_content)).getText().toString());

		// a place picked on the map goes to each of them too
		send.findViewById(R.id.iv_chatmap).performClick();
		Intent map = shadowOf(send).getNextStartedActivity();
		shadowOf(send).receiveResult(map, Activity.RESULT_OK,
				new Intent().putExtra("longitude", 116.46).putExtra("latitude", 39.91));
		assertEquals("[Map]a,116.46,39.91", zhao.next());
		assertEquals("[Map]a,116.46,39.91", sun.next());
	}
}
