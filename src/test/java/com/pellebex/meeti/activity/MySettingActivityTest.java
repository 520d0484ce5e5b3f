/*
 * Drives the settings screen of a logged-in user. openSettings logs in through Host.logIn, opens
 * the me tab from the start screen's icon, waits for its header and taps the settings row. It
 * stores the start screen so the after step can close that screen's chat connection. confirm
 * presses the positive button of the newest alert dialog and drains the main looper, so the
 * button's work has run before the test checks results. The tests cover the sound box and photo
 * cache, a password change that must reach the backend, the saved login and the chat reconnect,
 * rows that open other screens, the feedback and update pages, and logging out.
 */
package com.pellebex.meeti.activity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.time.Duration;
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
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.util.HttpUtils;
import com.pellebex.meeti.util.MeetiUtil;
import com.pellebex.meeti.view.AppWebPageActivity;
import com.pellebex.meeti.view.MyCommonEditStyle1ForChangePWDActivity;
import com.pellebex.meeti.view.NewLoginActivity;
import com.pellebex.meeti.view.WebPages;
import com.pellebex.meeti.xmpp.XmppTool;

import server.MeetiServer;
import server.State;

import static com.pellebex.meeti.Host.open;
import static com.pellebex.meeti.Host.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MySettingActivityTest {

	private MeetiServer backend;
	private NewTab1 start;

	@Before
	public void servers() throws Exception {
		Host.xmpp();
		backend = Host.backend();
	}

	@After
	public void disconnect() {
		// start is set only once openSettings has run, so a test that fails earlier leaves nothing
		// to close.
		if (start != null) {
			XmppTool.closeConnection(start);
		}
	}

	/** The program's start, the me tab, then its settings row. */
	private MySettingActivity openSettings(String account, String password) throws Exception {
		start = Host.logIn(account, password);
		start.findViewById(R.id.iv_my_14).performClick();
		final NewTab4 me = open(start, NewTab4.class);
		// its rows answer once my header is loaded
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) me.findViewById(R.id.tv_title)).getText().toString().startsWith("美遇号");
			}
		});
		me.findViewById(R.id.rl_my_setting).performClick();
		return open(me, MySettingActivity.class);
	}

	private static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Without this idle, work the button posts to the main looper would not yet have run when
		// the assertions follow.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The message sound follows its box; clearing the photo cache empties it. */
	@Test
	public void messageSoundAndClearingThePhotoCache() throws Exception {
		MySettingActivity settings = openSettings("13800001006", "123456");
		CheckBox sound = (CheckBox) settings.findViewById(R.id.cb_msgsound);
		// The box starts unchecked for this account, so one click must turn the stored sound
		// preference on.
		assertFalse(sound.isChecked());
		sound.performClick();
		assertTrue(MeetiUtil.getSoundMessage(settings));

		// Writes a 64-byte file into the meeti folder on external storage; the clear-cache row,
		// once confirmed, must delete it.
		File cache = new File(Environment.getExternalStorageDirectory(), "meeti");
		cache.mkdirs();
		File photo = new File(cache, "cached.png");
		FileOutputStream out = new FileOutputStream(photo);
		out.write(new byte[64]);
		out.close();
		settings.findViewById(R.id.rl_clearcache).performClick();
		confirm();
		assertFalse(photo.exists());
		assertEquals("缓存清除成功！", ShadowToast.getTextOfLatestToast());
	}

	/** The new password is the server's; the app keeps it, chat reconnects and login takes it. */
	@Test
	public void changedPasswordIsTheServersAndChatReconnectsWithIt() throws Exception {
		final MySettingActivity settings = openSettings("13800001007", "123456");
		// Runs the services the app started, so the chat keeper is alive when the connection is
		// closed later.
		Host.runStartedServices(settings.getApplication());
		settings.findViewById(R.id.rl_chgpassword).performClick();
		// started checks that the next intent targets the password editor and returns it. The
		// editor is then built from that same intent, so it gets the extras settings sent.
		Intent asked = started(settings, MyCommonEditStyle1ForChangePWDActivity.class);
		final MyCommonEditStyle1ForChangePWDActivity editor = Robolectric
				.buildActivity(MyCommonEditStyle1ForChangePWDActivity.class, asked).setup().get();
		((EditText) editor.findViewById(R.id.et_value)).setText("abc7654");
		((EditText) editor.findViewById(R.id.confirm_value)).setText("abc7654");
		editor.findViewById(R.id.btnsave).performClick();
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return editor.isFinishing();
			}
		});
		// The editor's result code and intent are handed back to settings by hand, because no
		// activity stack delivers them here. Only after this can the saved login password be
		// checked.
		shadowOf(settings).receiveResult(asked, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		assertEquals("abc7654", backend.state().user(1007).password);
		assertEquals("abc7654", MeetiUtil.getLoginPassword(settings));

		// the chat keeper (XMPPService) connects again with the password the app keeps
		XmppTool.closeConnection(settings);
		// Advancing the main looper 31 seconds runs any reconnect work the service scheduled.
		// isConnected turns true once it has logged in again with the stored password.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return XmppTool.isConnected();
			}
		});
		// and the login screen takes the new password
		assertEquals(1007, MeetiUtil.getLoginUserid(Host.logIn("13800001007", "abc7654")));
	}

	/** Blacklist and binding open; back returns to the me tab. */
	@Test
	public void rowsOpenTheirScreensAndBackReturnsToTheMeTab() throws Exception {
		MySettingActivity settings = openSettings("13800001006", "123456");
		settings.findViewById(R.id.rl_blacks).performClick();
		started(settings, MyBlacklistActivity.class);
		settings.findViewById(R.id.rl_account_binding).performClick();
		started(settings, MyBindindActivity.class);
		settings.findViewById(R.id.iv_back).performClick();
		started(settings, NewTab4.class);
		assertTrue(settings.isFinishing());
	}

	/** Feedback is sent as me; the update page opens the update site. */
	@Test
	public void feedbackPageIsMineAndUpdatePageOpens() throws Exception {
		MySettingActivity settings = openSettings("13800001006", "123456");
		settings.findViewById(R.id.rl_feedback).performClick();
		AppWebPageActivity page = open(settings, AppWebPageActivity.class);
		String url = WebPages.loadedUrl(page);
		// The feedback page's query names user 1006, so a note posted to it is filed under that
		// sender.
		assertEquals(HttpUtils.SERVER_URL_MAIN + "html/feedback/index.php?using=1006", url);
		WebPages.post(url, "content=" + URLEncoder.encode("希望增加夜间模式", "UTF-8"));
		// The newest note is the last in the backend's feedback list. Its stored time must show in
		// the page rendered for the same URL.
		State.Note note = backend.state().feedback.get(backend.state().feedback.size() - 1);
		assertEquals(1006, note.from);
		assertTrue(WebPages.get(url).contains("<p>赵磊的反馈：</p><ul><li>" + note.time + " 希望增加夜间模式</li></ul>"));

		settings.findViewById(R.id.rl_updatesoftware).performClick();
		assertEquals("http://www.updates.example", WebPages.loadedUrl(open(settings, AppWebPageActivity.class)));
	}

	/** Log out ends the session and chat and shows the login screen. */
	@Test
	public void logOutClearsTheSessionClosesChatAndShowsLogin() throws Exception {
		MySettingActivity settings = openSettings("13800001003", "123456");
		// The test waits for a chat connection first, so the check that logging out closes it
		// means something.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return XmppTool.isConnected();
			}
		});
		settings.findViewById(R.id.btnlogout).performClick();
		confirm();
		// A saved user id of 0 is what the session reads as no one logged in.
		assertEquals(0, MeetiUtil.getLoginUserid(settings));
		assertFalse(XmppTool.isConnected());
		started(settings, NewLoginActivity.class);
		assertTrue(settings.isFinishing());
	}
}
