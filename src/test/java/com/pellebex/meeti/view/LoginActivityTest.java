/*
 * Robolectric tests for the older login screen, started the way the host starts it, with chat and
 * backend hosts up for each case. `form` first saves an account under the "login" preferences and
 * waits for the form to show it. The cases then type a password and press login, and read the
 * saved session through `MeetiUtil`. After each case the chat connection is closed.
 */
package com.pellebex.meeti.view;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.activity.MineActivity;
import com.pellebex.meeti.util.MeetiUtil;
import com.pellebex.meeti.xmpp.XmppTool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older login (view.LoginActivity), as the host starts it (the older home opens it with no
 * extras). The device keeps the account of an earlier login, which the form shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void servers() throws Exception {
		Host.xmpp();
		Host.backend();
	}

	@After
	public void closeChat() {
		XmppTool.closeConnection(RuntimeEnvironment.getApplication());
	}

	/**
	 * Hidden before logging in, the right password saves the session as the current
	 * login does, connects chat and opens my page; no error shows on the way.
	 */
	@Test
	public void theRightPasswordSavesTheSessionConnectsChatAndOpensMyPage() throws Exception {
		final LoginActivity login = form("13800001003");
		// Tapping the status icon before logging in picks hidden. It stays false after the session
		// is saved, so that choice survives the login.
		login.findViewById(R.id.iv_loginstatus).performClick();
		assertFalse(MeetiUtil.getOnlineStatus(login));
		((EditText) login.findViewById(R.id.et_passwd)).setText("123456");
		login.findViewById(R.id.btnlogin).performClick();
		// Checked right after the click: no error toast has shown yet, and the success toast comes
		// later.
		assertNull(ShadowToast.getTextOfLatestToast());
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		Intent mine = shadowOf(login).getNextStartedActivity();
		assertEquals(MineActivity.class.getName(), mine.getComponent().getClassName());
		// Masking with the flag checks that `CLEAR_TOP` is set whatever other flags the intent
		// has.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, mine.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1003, MeetiUtil.getLoginUserid(login));
		assertEquals("13800001003", MeetiUtil.getLoginEmail(login));
		assertEquals("123456", MeetiUtil.getLoginPassword(login));
		assertEquals("王芳", MeetiUtil.getLoginUserNickname(login));
		assertFalse(MeetiUtil.getOnlineStatus(login));
		// The chat connection may finish after the screen closes, so the case waits for it
		// separately.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return XmppTool.isConnected();
			}
		});
	}

	/** A wrong password shows the server's reason and saves nothing; register opens registration. */
	@Test
	public void aWrongPasswordShowsTheReasonAndRegisterOpensRegistration() throws Exception {
		LoginActivity login = form("13800001003");
		((EditText) login.findViewById(R.id.et_passwd)).setText("654321");
		login.findViewById(R.id.btnlogin).performClick();
		// the reply's toast and the error come together
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		// The dialog shows the server's reason text.
		assertEquals("账号或密码错误，请重新输入", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(login.isFinishing());
		// A user id of 0 means no session was saved.
		assertEquals(0, MeetiUtil.getLoginUserid(login));

		login.findViewById(R.id.btnregister).performClick();
		assertEquals(NewRegister1.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	/** The form as the host starts it, once it shows the account the device keeps. */
	private static LoginActivity form(final String account) throws Exception {
		// `commit` writes the account synchronously, so it is stored before the activity is built
		// and reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit()
				.putString("account", account).commit();
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Waits until the username field shows the saved account before returning.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return ((EditText) login.findViewById(R.id.et_username)).getText().toString().equals(account);
			}
		});
		return login;
	}
}
