package com.pellebex.meeti.view;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.EditText;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.activity.NewTab1;
import com.pellebex.meeti.xmpp.XmppTool;

import server.MeetiServer;
import server.State;

import static com.pellebex.meeti.Host.text;
import static com.pellebex.meeti.view.MyUserHomePageActivityTest.ME;
import static com.pellebex.meeti.view.MyUserHomePageActivityTest.logIn;
import static com.pellebex.meeti.view.MyUserHomePageActivityTest.profile;
import static com.pellebex.meeti.view.MyUserHomePageActivityTest.ranking;
import static com.pellebex.meeti.view.PickerSteps.done;
import static com.pellebex.meeti.view.PickerSteps.picker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChangeMyUserInfoActivityTest {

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
	 * From my own page, my profile loads (user/modify.php) under my
	 * name; the nickname and height I change are saved on the server, and my page shows them.
	 */
	@Test
	public void editedProfileIsSavedAndMyPageReloadsIt() throws Exception {
		start = logIn();
		final MyUserHomePageActivity page = profile(ranking(start), ME);
		page.findViewById(R.id.iv_changeinfo).performClick();
		final ChangeMyUserInfoActivity editor = Host.next(page);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return "1988-05-12".equals(text(editor, R.id.tv_base_birthday));
			}
		});
		assertEquals("张伟", text(editor, R.id.tv_nickname));
		assertEquals("北京北京", text(editor, R.id.tv_base_city));
		assertEquals("阳光", text(editor, R.id.tv_xingxiang));
		assertEquals("本科", text(editor, R.id.tv_xueli));

		editor.findViewById(R.id.rl_nickname).performClick();
		MyCommonEditStyle2Activity nickname = picker(editor);
		((EditText) nickname.findViewById(R.id.et_value)).setText("张大伟");
		done(editor, nickname);
		editor.findViewById(R.id.rl_shengao).performClick();
		MyCommonEditStyle2Activity height = picker(editor);
		((EditText) height.findViewById(R.id.et_value)).setText("180");
		done(editor, height);
		editor.findViewById(R.id.btndone).performClick();
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return editor.isFinishing();
			}
		});
		State.User me = server.state().user(1001);
		assertEquals("张大伟", me.name);
		assertEquals("180", me.shengao);
		assertEquals("1988-05-12 00:00:00", me.birthdate);
		assertEquals("阳光", me.detail.get("waixing"));

		shadowOf(page).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return "张大伟".equals(text(page, R.id.tv_nickname));
			}
		});
		assertEquals("180", text(page, R.id.tv_shengao));
		assertTrue(editor.isFinishing());
	}
}
