/*
 * Drives SettingsActivity under Robolectric against the backend and chat servers that Host brings
 * up before each test. Each test first logs an account in through Host.logIn and then builds the
 * settings screen. It clicks rows and checks what changed: the backend's user record, the values
 * MeetiUtil reads back, the latest toast, and which screen was started. Editors and the Tencent
 * sign-in page are built from the intent the settings screen launched. Their results are then
 * passed back through receiveResult, because Robolectric does not carry a result from one
 * separately built activity to another. After each test, the chat connection opened by the login
 * is closed through XmppTool.
 */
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

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.activity.NewTab1;
import com.pellebex.meeti.util.HttpUtils;
import com.pellebex.meeti.util.MeetiUtil;
import com.pellebex.meeti.weibo.sina.SinaWeiboHelper;
import com.pellebex.meeti.weibo.tencent.TencentWeiboHelper;
import com.pellebex.meeti.weibo.tencent.webview.OAuthV2AuthorizeWebView;
import com.pellebex.meeti.xmpp.XmppTool;

import server.MeetiServer;

import static com.pellebex.meeti.Host.open;
import static com.pellebex.meeti.Host.started;
import static com.pellebex.meeti.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The old settings screen, which nothing in the current program starts: opened as the host starts it, logged in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	/**
	 * The server whose recorded state the tests read back; account 13800001006 is looked up there
	 * as user 1006, for example for its password, name and Sina uid.
	 */
	private MeetiServer backend;
	/**
	 * The screen returned by logIn. It stays null when a test fails before logging in, and
	 * disconnect then skips closing the chat connection.
	 */
	private NewTab1 start;

	/**
	 * Both servers must be up before openSettings can log in. backend is kept so assertions can
	 * read its state.
	 */
	@Before
	public void servers() throws Exception {
		Host.xmpp();
		backend = Host.backend();
	}

	/**
	 * Runs after every test, including failed ones, so a login's chat connection does not carry
	 * into the next test.
	 */
	@After
	public void disconnect() {
		if (start != null) {
			XmppTool.closeConnection(start);
		}
	}

	/**
	 * Every test account uses the same password, 123456. The login comes first because the screen
	 * is built with no intent and must open as it does for a logged-in user. setup() takes it
	 * through create, start and resume before any click.
	 */
	private SettingsActivity openSettings(String account) throws Exception {
		start = Host.logIn(account, "123456");
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	/**
	 * Presses OK on the most recently shown AlertDialog, then idles the main looper so that work
	 * posted by the click has run before the next assertion. It fails with a NullPointerException
	 * if no dialog has been shown.
	 */
	private static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the editor the settings screen started for a result. */
	private static Activity editor(Activity settings, Class<? extends Activity> screen) {
		// The intent comes from started, the same call the tests use to check a launch. Building
		// from it gives the editor the extras the settings screen put in.
		return Robolectric.buildActivity(screen, started(settings, screen)).setup().get();
	}

	/** Saves in the editor and hands its result back to the settings screen. */
	private static void save(final Activity settings, final Activity editor) throws Exception {
		// Kept before saving because receiveResult finds the matching request by this intent.
		Intent asked = editor.getIntent();
		editor.findViewById(R.id.btnsave).performClick();
		// Host.until is given the editor's finishing state as its condition, so the result code
		// and data are read only after the editor has set them and closed.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return editor.isFinishing();
			}
		});
		// Delivers the editor's result code and data to the settings screen's onActivityResult,
		// the step the framework would take on a device.
		shadowOf(settings).receiveResult(asked, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}

	/** Message sound and invisible mode follow their boxes; the photo cache clears. */
	@Test
	public void soundInvisibleModeAndClearingTheCache() throws Exception {
		// Each box is clicked exactly once. Afterwards online status must read false and message
		// sound must read true.
		SettingsActivity settings = openSettings("13800001006");
		((CheckBox) settings.findViewById(R.id.cb_hideself)).performClick();
		((CheckBox) settings.findViewById(R.id.cb_msgsound)).performClick();
		assertFalse(MeetiUtil.getOnlineStatus(settings));
		assertTrue(MeetiUtil.getSoundMessage(settings));
		// Clearing the cache asks first. confirm presses OK, and the success toast must then be
		// the latest one shown.
		settings.findViewById(R.id.rl_clearcache).performClick();
		confirm();
		assertEquals("缓存清除成功！", ShadowToast.getTextOfLatestToast());
	}

	/** The new password and nickname are the server's; the app keeps the password for chat. */
	@Test
	public void passwordAndNicknameChangeOnTheServer() throws Exception {
		// The password is changed first and then the nickname, on the same settings screen. Each
		// uses its own editor started for a result.
		SettingsActivity settings = openSettings("13800001006");
		settings.findViewById(R.id.rl_chgpassword).performClick();
		// The change-password editor has two fields, and both are given the same text before
		// saving.
		Activity editor = editor(settings, MyCommonEditStyle1ForChangePWDActivity.class);
		((EditText) editor.findViewById(R.id.et_value)).setText("secret88");
		((EditText) editor.findViewById(R.id.confirm_value)).setText("secret88");
		save(settings, editor);
		// The change must reach both the server's record and the password stored on the device.
		assertEquals("secret88", backend.state().user(1006).password);
		assertEquals("secret88", MeetiUtil.getLoginPassword(settings));

		// A second editor is opened from the same screen once the first one's result has been
		// handled.
		settings.findViewById(R.id.rl_nickname).performClick();
		editor = editor(settings, MyCommonEditStyle1Activity.class);
		// The nickname editor opens filled with the account's current name.
		assertEquals("赵磊", ((EditText) editor.findViewById(R.id.et_value)).getText().toString());
		((EditText) editor.findViewById(R.id.et_value)).setText("磊哥");
		save(settings, editor);
		// The new name must appear both on the server and in the locally stored nickname.
		assertEquals("磊哥", backend.state().user(1006).name);
		assertEquals("磊哥", MeetiUtil.getLoginUserNickname(settings));
	}

	/** Blacklist, album and profile editing open. */
	@Test
	public void blacklistAlbumAndProfileEditingOpen() throws Exception {
		// Each started call comes straight after its click, so it checks the screen that click
		// launched. None of the three screens is built.
		SettingsActivity settings = openSettings("13800001006");
		settings.findViewById(R.id.rl_blacks).performClick();
		started(settings, BlacklistActivity.class);
		settings.findViewById(R.id.rl_album).performClick();
		started(settings, MyAlbumActivity.class);
		settings.findViewById(R.id.rl_information).performClick();
		started(settings, ChangeMyUserInfoActivity.class);
	}

	/** My top-up and spending records, feedback, update and about pages. */
	@Test
	public void recordFeedbackUpdateAndAboutPages() throws Exception {
		// Account 13800001001 is used here: its record page must list a top-up and show an empty
		// spending list.
		SettingsActivity settings = openSettings("13800001001");
		settings.findViewById(R.id.rl_chargequery).performClick();
		// open builds the AppWebPageActivity that was launched. loadedUrl reads what its WebView
		// was told to load, and WebPages.get fetches that URL directly, because Robolectric's
		// WebView loads nothing.
		String url = WebPages.loadedUrl(open(settings, AppWebPageActivity.class));
		assertEquals(HttpUtils.SERVER_URL + "user/record.php?using=1001&&type=c", url);
		assertTrue(WebPages.get(url).contains("支付宝充值400美豆 +400美豆"));
		// Spending records open the same page class; only the content of the fetched page is
		// checked.
		settings.findViewById(R.id.rl_purchasequery).performClick();
		url = WebPages.loadedUrl(open(settings, AppWebPageActivity.class));
		assertTrue(WebPages.get(url).contains("<h3>消费记录</h3><p>暂无记录。</p>"));

		// Feedback is served from SERVER_URL_MAIN rather than SERVER_URL, with the user id as a
		// parameter.
		settings.findViewById(R.id.rl_feedback).performClick();
		assertEquals(HttpUtils.SERVER_URL_MAIN + "html/feedback/index.php?using=1001",
				WebPages.loadedUrl(open(settings, AppWebPageActivity.class)));
		settings.findViewById(R.id.rl_updatesoftware).performClick();
		// Only the URL of the update page is compared; it is never fetched.
		assertEquals("http://www.appsite.example", WebPages.loadedUrl(open(settings, AppWebPageActivity.class)));
		settings.findViewById(R.id.rl_about).performClick();
		url = WebPages.loadedUrl(open(settings, AppWebPageActivity.class));
		// The about page's counts must match the number of users and circles the backend holds.
		assertTrue(WebPages.get(url).contains("已有 7 位用户、2 个圈子"));
	}

	/** Sina Weibo binds on the server and unbinds; Tencent Weibo binds and unbinds here. */
	@Test
	public void bindAndUnbindSinaAndTencentWeibo() throws Exception {
		// Declared final so the Callables below can read it.
		final SettingsActivity settings = openSettings("13800001006");
		settings.findViewById(R.id.rl_sinaweibo).performClick();
		// The bind dialog's content view is the EditText that takes the account.
		AlertDialog authorize = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(authorize).getView()).setText("zhaolei@weibo");
		confirm();
		// The title changes as soon as the dialog is confirmed. The server is told separately, so
		// its uid is waited for with Host.until.
		assertEquals("已绑定", text(settings, R.id.tv_sina_title));
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return backend.state().user(1006).sinaUid.length() > 0;
			}
		});
		// The uid SinaWeiboHelper stored on the device must be the one the server received.
		assertEquals(new SinaWeiboHelper(settings).getUID(), backend.state().user(1006).sinaUid);

		// Clicking a bound row asks for confirmation to unbind.
		settings.findViewById(R.id.rl_sinaweibo).performClick();
		confirm();
		assertEquals("未绑定", text(settings, R.id.tv_sina_title));
		// The wait is on the locally stored uid. The server's uid is checked only after it has
		// emptied.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return new SinaWeiboHelper(settings).getUID().length() == 0;
			}
		});
		assertEquals("", backend.state().user(1006).sinaUid);

		settings.findViewById(R.id.rl_tencentweibo).performClick();
		// Tencent binding opens an OAuth sign-in page for a result, built here from the intent
		// that launched it.
		Intent asked = started(settings, OAuthV2AuthorizeWebView.class);
		OAuthV2AuthorizeWebView signIn = Robolectric.buildActivity(OAuthV2AuthorizeWebView.class, asked).setup().get();
		// The sign-in form is the first child of the content view. Its child at index 1 takes the
		// account and its child at index 2 submits.
		ViewGroup form = (ViewGroup) ((ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(1)).setText("zhaolei@qq");
		form.getChildAt(2).performClick();
		// The sign-in result is handed back by hand, as save does for editors.
		shadowOf(settings).receiveResult(asked, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
		assertEquals("已绑定", text(settings, R.id.tv_tencent_title));
		// A bound Tencent account must have a valid session stored on the device; after unbinding,
		// it must not.
		assertTrue(new TencentWeiboHelper(settings).isSessionValid(settings));
		settings.findViewById(R.id.rl_tencentweibo).performClick();
		confirm();
		assertEquals("未绑定", text(settings, R.id.tv_tencent_title));
		assertFalse(new TencentWeiboHelper(settings).isSessionValid(settings));
	}

	/** Recharge opens the coin shop; back closes; log out ends the session and chat. */
	@Test
	public void rechargeBackAndLogOut() throws Exception {
		// Top-up only has to launch the coin shop. Logging out must clear the user id to 0, close
		// the chat connection and start MainActivity.
		SettingsActivity settings = openSettings("13800001006");
		settings.findViewById(R.id.rl_charge).performClick();
		started(settings, GetMeiDouActivity.class);
		settings.findViewById(R.id.btnlogout).performClick();
		confirm();
		assertEquals(0, MeetiUtil.getLoginUserid(settings));
		assertFalse(XmppTool.isConnected());
		started(settings, MainActivity.class);
		// Back is pressed after logout on the same screen, and it must still close it.
		settings.findViewById(R.id.btnback).performClick();
		assertTrue(settings.isFinishing());
	}
}
