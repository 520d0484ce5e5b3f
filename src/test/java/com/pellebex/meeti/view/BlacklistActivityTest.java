package com.pellebex.meeti.view;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.activity.NewTab1;
import com.pellebex.meeti.xmpp.XmppTool;

import server.MeetiServer;
import server.State;

import static com.pellebex.meeti.view.MyUserHomePageActivityTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BlacklistActivityTest {

	private MeetiServer server;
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
	 * My blacklist (user/lahei_users.php), as the old settings open the screen (no extras;
	 * nothing in the program reaches it); 孙强's row opens his page, where I take him off it.
	 */
	@Test
	public void myBlacklistOpensPagesWhereTheyAreTakenOff() throws Exception {
		start = logIn();
		BlacklistActivity blacklist = Robolectric.buildActivity(BlacklistActivity.class,
				new Intent(start, BlacklistActivity.class)).setup().get();
		final ListView list = (ListView) blacklist.findViewById(R.id.list);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("孙强", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_nickname)).getText().toString());

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		final MyUserHomePageActivity page = Host.next(blacklist);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return page.findViewById(R.id.iv_more) != null && page.findViewById(R.id.iv_more).hasOnClickListeners();
			}
		});
		assertEquals("孙强", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
		page.findViewById(R.id.iv_more).performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("取消拉黑", menu.getListView().getAdapter().getItem(0).toString());
		shadowOf(menu).clickOnItem(0);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return "您取消了拉黑孙强".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		State state = server.state();
		assertFalse(state.blacklisted(state.user(1001), state.user(1007)));
		blacklist.findViewById(R.id.btnback).performClick();
		assertTrue(blacklist.isFinishing());
	}
}
