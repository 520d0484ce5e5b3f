/*
 * Adds one encounter between 陈静 (1005) and 赵磊 (1006) to the backend and logs her in. It then
 * starts the group-send encounter list without extras. Once the single row shows, it checks his
 * name and 身价, then taps the row to open the chat with him. Finally, the back button closes the
 * list.
 */
package com.pellebex.meeti.activity;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.view.ChatViewActivity;
import com.pellebex.meeti.xmpp.XmppTool;

import server.MeetiServer;
import server.State;

import static com.pellebex.meeti.view.ChatSteps.chatOpenedBy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The encounter list meant for group sends, which nothing in the program starts: started as the host would. */
@RunWith(RobolectricTestRunner.class)
public class NewQunfaOuyuActivityTest {

	private MeetiServer backend;
	private NewTab1 start;

	@Before
	public void servers() throws Exception {
		Host.xmpp();
		backend = Host.backend();
	}

	@After
	public void disconnect() {
		if (start != null) {
			XmppTool.closeConnection(start);
		}
	}

	/** 陈静's encounters are listed; a row opens the chat with that user; back closes the list. */
	@Test
	public void anEncounterOpensTheChat() throws Exception {
		// Added before login so the list fetched afterwards includes it.
		State.Encounter met = new State.Encounter();
		met.user = 1005;
		met.other = 1006;
		met.body = "你在北京偶遇了赵磊";
		met.time = "2013-10-10 10:00:00";
		backend.state().encounters.add(met);
		start = Host.logIn("13800001005", "123456");
		NewQunfaOuyuActivity encounters = Robolectric.buildActivity(NewQunfaOuyuActivity.class,
				new Intent(start, NewQunfaOuyuActivity.class)).setup().get();
		final ListView list = (ListView) encounters.findViewById(R.id.list_qunfa_friend2);
		// The row appears only after the encounters are fetched.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() == 1;
			}
		});
		View row = list.getChildAt(0);
		assertEquals("赵磊", ((TextView) row.findViewById(R.id.tv_user_ouyu_name)).getText().toString());
		assertEquals("1200", ((TextView) row.findViewById(R.id.tv_user_ouyu_value)).getText().toString());

		row.findViewById(R.id.linlayou_ouyu_item).performClick();
		// chatOpenedBy gives the chat activity the tap started. Its title must show the other
		// user's nickname.
		ChatViewActivity chat = chatOpenedBy(encounters);
		assertEquals(1006, chat.getIntent().getIntExtra("userid", 0));
		assertEquals("赵磊", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());

		encounters.findViewById(R.id.btn_btnback_qunfa2).performClick();
		assertTrue(encounters.isFinishing());
	}
}
