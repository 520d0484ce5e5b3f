/*
 * Tests the profile editor against the backend's seed user 1001. openEditor logs in, then opens
 * the me tab and the editor, waiting each time for the server's data to show. edit drives one row
 * through the shared single-field editor and feeds its result back by hand, because Robolectric
 * does not deliver results between separately built activities. The tests check that edits show at
 * once but reach the server only on done, and that back discards them. The XMPP connection opened
 * by the login is closed after each test.
 */
package com.pellebex.meeti.activity;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.util.MeetiUtil;
import com.pellebex.meeti.view.MyCommonEditStyle2Activity;
import com.pellebex.meeti.xmpp.XmppTool;

import server.MeetiServer;
import server.State;

import static com.pellebex.meeti.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChangeMyInfoActivityTest {

	private MeetiServer backend;
	private NewTab1 start;
	private NewTab4 tab;
	/**
	 * The intent the me tab used to start the editor, kept so the editor's result can be handed
	 * back to the tab under the same request.
	 */
	private Intent editRequest;

	@Before
	public void servers() throws Exception {
		Host.xmpp();
		backend = Host.backend();
	}

	@After
	public void disconnect() {
		if (start != null) {
			// Skipped when the login never got as far as the messages tab.
			XmppTool.closeConnection(start);
		}
	}

	/** The program's start, the me tab, then its edit row; returns the editor once it has loaded. */
	private ChangeMyInfoActivity openEditor() throws Exception {
		start = Host.logIn("13800001001", "123456");
		start.findViewById(R.id.iv_my_14).performClick();
		tab = Host.next(start);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				// The title shows the user's number once the tab's profile has loaded from the
				// server.
				return text(tab, R.id.tv_title).equals("美遇号 100101");
			}
		});
		tab.findViewById(R.id.rl_edit_user_info).performClick();
		editRequest = shadowOf(tab).getNextStartedActivity();
		final ChangeMyInfoActivity screen = Robolectric.buildActivity(ChangeMyInfoActivity.class, editRequest)
				.setup().get();
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for the editor's own profile load before any row is changed.
				return text(screen, R.id.tv_base_nickname).equals("张伟");
			}
		});
		return screen;
	}

	/** Opens a row's editor, types the value, confirms, and hands the answer back to the screen. */
	private static void edit(Activity screen, int row, String value) throws Exception {
		screen.findViewById(row).performClick();
		Intent request = shadowOf(screen).getNextStartedActivity();
		MyCommonEditStyle2Activity editor = Robolectric.buildActivity(MyCommonEditStyle2Activity.class, request)
				.setup().get();
		((EditText) editor.findViewById(R.id.et_value)).setText(value);
		editor.findViewById(R.id.btndone).performClick();
		// The result code and intent are fed back under the row's own request, which is how the
		// editor screen receives the new value.
		shadowOf(screen).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}

	@Test
	public void loadsMyProfileFromTheServer() throws Exception {
		State.User me = backend.state().user(1001);
		ChangeMyInfoActivity screen = openEditor();
		assertEquals(me.name, text(screen, R.id.tv_user_name));
		// The numeric shenjia field is shown as its decimal text.
		assertEquals(String.valueOf(me.shenjia), text(screen, R.id.tv_user_value));
		// Province and city share one view, joined with no separator.
		assertEquals(me.province + me.city, text(screen, R.id.tv_city));
		assertEquals(me.company, text(screen, R.id.tv_company));
		assertEquals(me.zhiye, text(screen, R.id.tv_job));
		assertEquals(me.hangye, text(screen, R.id.tv_trade));
		assertEquals(me.school, text(screen, R.id.tv_school));
		assertEquals(me.guanzhuHangye, text(screen, R.id.tv_attention));
		assertEquals(me.aihao, text(screen, R.id.tv_hobby));
		assertEquals(me.signature, text(screen, R.id.tv_signature));
		assertEquals(me.shengao, text(screen, R.id.tv_height));
		assertEquals(me.shanchang, text(screen, R.id.tv_skill));
		assertEquals(me.jianli, text(screen, R.id.tv_resume));
		// Seed user 1001 shows the iv_v mark.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_v).getVisibility());
	}

	@Test
	public void eachEditorShowsItsNewValueBeforeSaving() throws Exception {
		ChangeMyInfoActivity screen = openEditor();
		edit(screen, R.id.rl_nickname, "张大伟");
		edit(screen, R.id.rl_hobby, "钓鱼");
		edit(screen, R.id.rl_height, "180");
		assertEquals("张大伟", text(screen, R.id.tv_base_nickname));
		assertEquals("张大伟", text(screen, R.id.tv_user_name));
		assertEquals("钓鱼", text(screen, R.id.tv_hobby));
		assertEquals("180", text(screen, R.id.tv_height));
		// The server still holds the seed name, so edits stay local until done is pressed.
		assertEquals("张伟", backend.state().user(1001).name);
	}

	@Test
	public void savingStoresTheProfileKeepsTheNameAndRefreshesMyHeader() throws Exception {
		final ChangeMyInfoActivity screen = openEditor();
		edit(screen, R.id.rl_nickname, "张大伟");
		edit(screen, R.id.rl_signature, "周末去钓鱼");
		screen.findViewById(R.id.btndone).performClick();
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		State.User me = backend.state().user(1001);
		assertEquals("张大伟", me.name);
		assertEquals("周末去钓鱼", me.signature);
		// A field not edited here keeps its seed value after saving.
		assertEquals("编程", me.shanchang);
		// The saved nickname also reaches the place where MeetiUtil reads the logged-in user's
		// name.
		assertEquals("张大伟", MeetiUtil.getLoginUserNickname(screen));

		// Handing the editor's result to the tab, under the request it started the editor with, is
		// what refreshes the header checked below.
		shadowOf(tab).receiveResult(editRequest, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		assertEquals("张大伟", text(tab, R.id.tv_user_name));
		assertEquals("周末去钓鱼", text(tab, R.id.tv_user_signature));
	}

	@Test
	public void leavingWithoutSavingChangesNothing() throws Exception {
		ChangeMyInfoActivity screen = openEditor();
		edit(screen, R.id.rl_nickname, "张大伟");
		screen.findViewById(R.id.iv_back).performClick();
		assertTrue(screen.isFinishing());
		// Back gives RESULT_CANCELED, so nothing is handed back as a change.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		assertEquals("张伟", backend.state().user(1001).name);
		assertEquals("张伟", MeetiUtil.getLoginUserNickname(screen));
	}
}
