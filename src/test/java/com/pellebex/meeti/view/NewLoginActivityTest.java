/*
 * Tests the login screen. Host.logIn with the right password ends on NewTab1, with user id and
 * password saved and the chat connection up. A wrong password shows the app's error toast, keeps
 * the form open and saves no user id. Opening the screen offline shows the no-network dialog over
 * the form. There is no @After here, so the one test that connects closes its own connection.
 */
package com.pellebex.meeti.view;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.activity.NewTab1;
import com.pellebex.meeti.util.MeetiUtil;
import com.pellebex.meeti.xmpp.XmppTool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewLoginActivityTest {

	@Before
	public void servers() throws Exception {
		Host.xmpp();
		// The backend is started but not kept, since no test here reads its State.
		Host.backend();
	}

	@Test
	public void rightPasswordOpensTheMessagesTabWithTheSessionSavedAndChatConnected() throws Exception {
		// 13800001001 logs in as user 1001, which the saved session must show.
		NewTab1 tab = Host.logIn("13800001001", "123456");
		assertEquals(1001, MeetiUtil.getLoginUserid(tab));
		assertEquals("123456", MeetiUtil.getLoginPassword(tab));
		// The chat connects asynchronously after login, so the test polls before closing the
		// connection.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return XmppTool.isConnected();
			}
		});
		XmppTool.closeConnection(tab);
	}

	@Test
	public void wrongPasswordShowsTheAppsErrorAndStays() throws Exception {
		final NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.new_et_username)).setText("13800001001");
		((EditText) login.findViewById(R.id.new_et_passwd)).setText("wrong");
		login.findViewById(R.id.new_btnlogin).performClick();
		// Waits for any toast, so a different message fails on the assertion instead of timing
		// out.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals("您的账户或密码输入有误,请从新输入~", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		// The default is "", so an empty result means no user id was stored.
		assertTrue(login.getSharedPreferences("login", Context.MODE_PRIVATE).getString("user_id", "").length() == 0);
	}

	@Test
	public void openedOfflineShowsTheNoNetworkDialogOverTheLoginForm() {
		Context context = RuntimeEnvironment.getApplication();
		// With no active network, the app has no connection when the activity starts.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
		// The form stays visible under the dialog.
		assertTrue(login.findViewById(R.id.new_btnlogin).isShown());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("网络异常", shadowOf(dialog).getMessage());
	}
}
