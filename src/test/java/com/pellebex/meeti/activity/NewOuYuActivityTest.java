/*
 * Logs 张伟 in, taps the 同城偶遇 row on his messages tab and checks the encounter list it opens. The
 * list must hold exactly one row, for 李娜, with her 身价, the V mark and four of five stars. A tap on
 * that row starts the chat with her. The volume key leaves the list open, while the back key or
 * the back arrow closes it. openEncounters holds the shared order: log in once, wait for the tab's
 * list, tap the row, then wait for the encounter list's adapter.
 */
package com.pellebex.meeti.activity;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Instrumentation;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.view.ChatViewActivity;
import com.pellebex.meeti.xmpp.XmppTool;

import static com.pellebex.meeti.Host.text;
import static com.pellebex.meeti.view.PickerSteps.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 同城偶遇: 张伟 (1001) met 李娜 (1002) in Beijing (the seed's encounter); his messages tab leads there. */
@RunWith(RobolectricTestRunner.class)
public class NewOuYuActivityTest {

	private NewTab1 tab;

	@Before
	public void servers() throws Exception {
		Host.xmpp();
		Host.backend();
	}

	@After
	public void disconnect() {
		// Stays null when a test fails before logging in, and then there is nothing to close.
		if (tab != null) {
			XmppTool.closeConnection(tab);
			// Destroys the tab after its connection is closed, so the tab does not outlive the
			// test.
			new Instrumentation().callActivityOnDestroy(tab);
		}
	}

	/** The tab's 同城偶遇 row opens the list of encounters: name, 身价, V and stars. */
	@Test
	public void theEncounterRowOpensTheEncounters() throws Exception {
		NewOuYuActivity encounters = openEncounters();
		View row = row(encounters);
		assertEquals("李娜", text(row, R.id.tv_user_ouyu_name));
		assertEquals("6800", text(row, R.id.tv_user_ouyu_value));
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_ouyu_v).getVisibility());
		// Stars one to four visible and the fifth invisible, which is level 4.
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_star_ouyu_4).getVisibility());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.iv_star_ouyu_5).getVisibility());
	}

	/** A row opens the chat with that user; back (the key or the arrow) closes the list. */
	@Test
	public void aRowOpensTheChatAndBackCloses() throws Exception {
		NewOuYuActivity encounters = openEncounters();
		row(encounters).findViewById(R.id.linlayou_ouyu_item).performClick();
		Intent chat = shadowOf(encounters).getNextStartedActivity();
		assertEquals(ChatViewActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(1002, chat.getIntExtra("userid", 0));
		assertEquals("李娜", chat.getStringExtra("nickname"));
		assertEquals("Female", chat.getStringExtra("gender"));

		// A key other than back must not close the list.
		encounters.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(encounters.isFinishing());
		encounters.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(encounters.isFinishing());
		// The first list is finishing, so a second one is opened from the same tab to test the
		// arrow.
		NewOuYuActivity again = openEncounters();
		again.findViewById(R.id.iv_ouyu_back).performClick();
		assertTrue(again.isFinishing());
	}

	// ----------------------------------------------------------------- steps

	/** Logs in (once) and taps the messages tab's 同城偶遇 row; returns the list once it is filled. */
	private NewOuYuActivity openEncounters() throws Exception {
		// Logs in only on the first call; the second call in a test reuses the tab.
		if (tab == null) {
			tab = Host.logIn("13800001001", "123456");
			// The tab's list gets its adapter only once its rows have loaded, so the search below
			// waits for that.
			Host.until(new Callable<Boolean>() {
				public Boolean call() {
					return ((ListView) tab.findViewById(R.id.new_main_list)).getAdapter() != null;
				}
			});
		}
		ListView list = (ListView) tab.findViewById(R.id.new_main_list);
		View header = null;
		// Looks only at rows laid out on screen and stops at the first whose title is 同城偶遇.
		for (int i = 0; header == null && i < list.getChildCount(); i++) {
			if (text(list.getChildAt(i), R.id.tv_title).equals("同城偶遇"))
				header = list.getChildAt(i);
		}
		assertTrue("no 同城偶遇 row", header != null);
		header.findViewById(R.id.linearlayout_newtab1_item).performClick();
		// The encounter list is the activity started by that tap. Its adapter is set only after
		// its data arrives, so the code waits for it.
		final NewOuYuActivity encounters = opened(tab, NewOuYuActivity.class);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) encounters.findViewById(R.id.lv_ouyu)).getAdapter() != null;
			}
		});
		return encounters;
	}

	private static View row(NewOuYuActivity encounters) {
		ListView list = (ListView) encounters.findViewById(R.id.lv_ouyu);
		ListAdapter adapter = list.getAdapter();
		// The seed holds one encounter for 张伟. getView with a null view builds a fresh row,
		// whether or not it is on screen.
		assertEquals(1, adapter.getCount());
		return adapter.getView(0, null, list);
	}
}
