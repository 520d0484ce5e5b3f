/*
 * Walks from the login to the account binding screen through the me tab and settings. Each screen
 * is opened with Host.open, which passes over other screens started along the way. Binding types
 * an id into the dialog's edit view and confirms; the label updates at once and the server's
 * record shortly after. Unbinding confirms again and waits for the record to empty. Finally the
 * other rows are checked to start nothing, and back is checked to close the screen.
 */
package com.pellebex.meeti.activity;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.weibo.sina.SinaWeiboHelper;
import com.pellebex.meeti.xmpp.XmppTool;

import server.MeetiServer;

import static com.pellebex.meeti.Host.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyBindindActivityTest {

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

	/**
	 * Clicks the positive button of the newest alert dialog, then drains the main looper so the
	 * screen's posted work has run before the caller asserts.
	 */
	private static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sina Weibo binds to me on the server and unbinds; other rows do nothing; back closes. */
	@Test
	public void sinaWeiboBindsAndUnbindsOnTheServer() throws Exception {
		start = Host.logIn("13800001006", "123456");
		start.findViewById(R.id.iv_my_14).performClick();
		// open passes over the recommendation screens the tabs start, which would otherwise be
		// taken for the me tab.
		final NewTab4 me = open(start, NewTab4.class);
		// its rows answer once my header is loaded
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) me.findViewById(R.id.tv_title)).getText().toString().startsWith("美遇号");
			}
		});
		me.findViewById(R.id.rl_my_setting).performClick();
		MySettingActivity settings = open(me, MySettingActivity.class);
		settings.findViewById(R.id.rl_account_binding).performClick();
		final MyBindindActivity binding = open(settings, MyBindindActivity.class);

		binding.findViewById(R.id.rl_sinaweibo).performClick();
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("zhaolei@weibo");
		confirm();
		// The label changes before the server answers, so only the server check below has to wait.
		assertEquals("已绑定", ((TextView) binding.findViewById(R.id.tv_sina_title)).getText().toString());
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return backend.state().user(1006).sinaUid.length() > 0;
			}
		});
		// The stored id is compared with what the helper reports for this screen, not with the
		// typed text.
		assertEquals(new SinaWeiboHelper(binding).getUID(), backend.state().user(1006).sinaUid);

		binding.findViewById(R.id.rl_sinaweibo).performClick();
		confirm();
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return backend.state().user(1006).sinaUid.length() == 0;
			}
		});
		assertEquals("未绑定", ((TextView) binding.findViewById(R.id.tv_sina_title)).getText().toString());

		// Drains every intent still queued on this screen, so the null check below sees only what
		// the two clicks started.
		while (shadowOf(binding).getNextStartedActivity() != null) {
			// screens started before this one
		}
		binding.findViewById(R.id.rl_tencentweibo).performClick();
		binding.findViewById(R.id.rl_wechat).performClick();
		assertNull(shadowOf(binding).getNextStartedActivity());
		binding.findViewById(R.id.iv_back).performClick();
		assertTrue(binding.isFinishing());
	}
}
