/*
 * Checks the change-password editor, reached through the me tab and its settings screen for user
 * 1005. The private type helper fills both fields and presses save. Two bad inputs come first: a
 * five-character password gives a toast, and a mismatched confirmation gives a dialog. After both,
 * the server's password must still be the one used to log in. Only the matching pair finishes the
 * editor and changes the stored password.
 */
package com.pellebex.meeti.view;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.widget.EditText;
import android.widget.TextView;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.activity.MySettingActivity;
import com.pellebex.meeti.activity.NewTab1;
import com.pellebex.meeti.activity.NewTab4;
import com.pellebex.meeti.xmpp.XmppTool;

import server.State;

import static com.pellebex.meeti.view.PickerSteps.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyCommonEditStyle1ForChangePWDActivityTest {

	/**
	 * The backend's state, compared before and after each save attempt.
	 */
	private State state;
	/**
	 * The screen returned by logging in, kept so closeChat can close its XMPP connection.
	 */
	private NewTab1 messages;

	@Before
	public void servers() throws Exception {
		Host.xmpp();
		state = Host.backend().state();
	}

	@After
	public void closeChat() {
		if (messages != null) {
			XmppTool.closeConnection(messages);
		}
	}

	/**
	 * A password of under six characters, or a confirmation that differs, is refused
	 * before anything is sent; the one typed twice is saved through user/manage.php.
	 */
	@Test
	public void onlyALongEnoughConfirmedPasswordIsSavedOnTheServer() throws Exception {
		messages = Host.logIn("13800001005", "123456");
		messages.findViewById(R.id.iv_my_14).performClick();
		final NewTab4 me = opened(messages, NewTab4.class);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for the header to show this account's number before moving on to settings.
				return "美遇号 100105".equals(((TextView) me.findViewById(R.id.tv_title)).getText().toString());
			}
		});
		me.findViewById(R.id.rl_my_setting).performClick();
		MySettingActivity settings = opened(me, MySettingActivity.class);
		settings.findViewById(R.id.rl_chgpassword).performClick();
		final MyCommonEditStyle1ForChangePWDActivity editor = opened(settings, MyCommonEditStyle1ForChangePWDActivity.class);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				TextView title = (TextView) editor.findViewById(R.id.tv_title);
				return title != null && "密码".equals(title.getText().toString());
			}
		});

		// Five characters is one fewer than the six the message asks for.
		type(editor, "12345", "12345");
		assertEquals("您输入的密码长度应为6-15位，请重新输入。", ShadowToast.getTextOfLatestToast());
		// Long enough but different in the last digit, so the mismatch check is the one that
		// refuses it.
		type(editor, "654321", "654322");
		assertEquals("您两次密码输入不一致，请重新输入。",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Neither refusal finishes the editor or changes the server's password, which stays the
		// 123456 used to log in.
		assertFalse(editor.isFinishing());
		assertEquals("123456", state.user("1005").password);

		// Six matching characters pass both checks.
		type(editor, "654321", "654321");
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return editor.isFinishing();
			}
		});
		assertEquals("654321", state.user("1005").password);
	}

	/**
	 * The confirmation is always set too, so each refusal has exactly one cause.
	 */
	private static void type(MyCommonEditStyle1ForChangePWDActivity editor, String password, String again) {
		((EditText) editor.findViewById(R.id.et_value)).setText(password);
		((EditText) editor.findViewById(R.id.confirm_value)).setText(again);
		editor.findViewById(R.id.btnsave).performClick();
	}
}
