/*
 * Tests the coin screen against the local XMPP host and backend. open logs an account in, opens
 * the screen on a chosen tab, and waits until the balance label shows a positive number from the
 * server. Tests then press its claim, invite and buy buttons and check the toast or dialog text
 * against user 1001's coins in server state. Login-day history is written to the "login" shared
 * preferences before open. close clears MobileSecurePayer's test answer and the XMPP connection so
 * neither carries into the next test.
 */
package com.pellebex.meeti.view;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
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

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.alipay.MobileSecurePayer;
import com.pellebex.meeti.util.HttpUtils;
import com.pellebex.meeti.util.MeetiUtil;
import com.pellebex.meeti.xmpp.XmppTool;

import server.MeetiServer;
import server.State;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The coin screen, which the current program does not reach: opened after the program's start as
 * the old settings' recharge entry opens it (extra index 2) or on its first page.
 */
@RunWith(RobolectricTestRunner.class)
public class GetMeiDouActivityTest {

	/**
	 * Kept so tests can read user 1001's coins from server state.
	 */
	private MeetiServer backend;

	@Before
	public void servers() throws Exception {
		Host.xmpp();
		backend = Host.backend();
	}

	@After
	public void close() {
		// One test sets a pay answer, so it is reset after every test.
		MobileSecurePayer.setAnswerForTests(null);
		XmppTool.closeConnection(RuntimeEnvironment.getApplication());
	}

	/** Logs in (the start records today as a login day) and opens the coin screen on that page. */
	private GetMeiDouActivity open(String account, int page) throws Exception {
		Host.logIn(account);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GetMeiDouActivity.class).putExtra("index", page);
		final GetMeiDouActivity screen = Robolectric.buildActivity(GetMeiDouActivity.class, intent).setup().get();
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				// The leading [1-9] rejects an empty or zero balance, so open keeps waiting until
				// real coins arrive; an account with no coins would never get past this wait.
				return balance(screen).matches("剩余美豆：[1-9][0-9]*");
			}
		});
		return screen;
	}

	private static String balance(GetMeiDouActivity screen) {
		return ((TextView) screen.findViewById(R.id.tv_remind_meidou)).getText().toString();
	}

	/** The screen shows my coin balance from the server. */
	@Test
	public void showsMyBalance() throws Exception {
		GetMeiDouActivity screen = open("13800001001", 2);
		// Account 13800001001 is user 1001, seeded with 800 coins.
		assertEquals("剩余美豆：800", balance(screen));
	}

	/** After logging in three days running, the reward is claimed once that day. */
	@Test
	public void threeLoginDaysEarnTheRewardOnceADay() throws Exception {
		// The same day format as the stored "AppLoginDate" entries, each followed by a comma.
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		// Goes back two days, records that day, then steps forward one, giving the two days before
		// today. For example, on day 10 the string holds days 8 and 9, and open's login adds day
		// 10 for three in a row.
		calendar.add(Calendar.DATE, -2);
		String twoDaysAgo = day.format(calendar.getTime());
		calendar.add(Calendar.DATE, 1);
		// the starts of the two days before
		RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit()
				.putString("AppLoginDate", twoDaysAgo + "," + day.format(calendar.getTime()) + ",").commit();
		final GetMeiDouActivity screen = open("13800001001", 0);
		// Page 0 shows the streak reward of 20.
		assertEquals("20", ((TextView) screen.findViewById(R.id.tv_continuelogin_meidou)).getText().toString());

		screen.findViewById(R.id.btn_get_continue_login_meidou).performClick();
		// 800 + 20 = 820 once the server confirms the claim.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return balance(screen).equals("剩余美豆：820");
			}
		});
		assertEquals("恭喜您已成功领取20个美豆！欢迎明天再来。", ShadowToast.getTextOfLatestToast());
		assertEquals(820, backend.state().user(1001).coins);

		// The second claim the same day is refused on the phone; the server's count stays put.
		screen.findViewById(R.id.btn_get_continue_login_meidou).performClick();
		assertEquals("今天领过了，明天再来吧", ShadowToast.getTextOfLatestToast());
		assertEquals(820, backend.state().user(1001).coins);

		// a phone that has not kept today's claim asks again: the server refuses and no coins are shown
		MeetiUtil.setMeidouDate(screen, "");
		screen.findViewById(R.id.btn_get_continue_login_meidou).performClick();
		// The wait is for the failure toast; the shown and stored balances must both stay 820.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return "领取美豆失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals("剩余美豆：820", balance(screen));
		assertEquals(820, backend.state().user(1001).coins);
	}

	/** A streak with a day missing earns nothing. */
	@Test
	public void aBrokenStreakEarnsNothing() throws Exception {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, -2);
		// Only the day before yesterday is stored, so yesterday is missing and today does not make
		// three days in a row.
		RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit()
				.putString("AppLoginDate", new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()) + ",").commit();
		GetMeiDouActivity screen = open("13800001001", 0);
		screen.findViewById(R.id.btn_get_continue_login_meidou).performClick();
		assertEquals("由于您的连续登录时间不足3天，领取美豆失败！", ShadowToast.getTextOfLatestToast());
		assertEquals(800, backend.state().user(1001).coins);
	}

	/** The invite page tells the reward for an invite and opens the phone contacts. */
	@Test
	public void invitePageTellsTheRewardAndOpensTheContacts() throws Exception {
		GetMeiDouActivity screen = open("13800001001", 1);
		// Page 1 shows the invite reward of 10.
		assertEquals("10", ((TextView) screen.findViewById(R.id.tv_invitefriend_meidou)).getText().toString());
		screen.findViewById(R.id.btn_get_invite_friend_meidou).performClick();
		assertEquals(InviteFriendFromContact.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Buying a pack goes to Alipay, which answers unpaid; the app says so and no coins
	 * come. A payment that Alipay did not sign passes no check.
	 */
	@Test
	public void buyingAPackThatIsNotPaidAddsNoCoins() throws Exception {
		GetMeiDouActivity screen = open("13800001001", 2);
		// No test answer is set yet, so this purchase ends in the dialog that says() waits for.
		screen.findViewById(R.id.btn_yiba).performClick();
		says("用户中断操作");
		assertEquals(800, backend.state().user(1001).coins);
		assertEquals("剩余美豆：800", balance(screen));

		// a paid answer without Alipay's signature does not pass the check
		MobileSecurePayer.setAnswerForTests("resultStatus={9000};memo={};result={partner=\"x\"&success=\"true\"}");
		// A second pack button, this time answered by the forged result set above.
		screen.findViewById(R.id.btn_yibao).performClick();
		says("签名验证失败");
		assertEquals(800, backend.state().user(1001).coins);

		// nor does a notice of payment to the server that Alipay did not sign
		HashMap<String, String> notice = new HashMap<String, String>();
		// The trade number begins with the current time formatted to the second.
		notice.put("out_trade_no", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "-2-1001");
		notice.put("trade_status", "TRADE_SUCCESS");
		notice.put("sign_type", "RSA");
		notice.put("sign", "c2lnbmVk");
		// The server answers "fail", and the coins stay at 800.
		assertEquals("fail", HttpUtils.doPost("alipay/notify_url.php", notice));
		assertEquals(800, backend.state().user(1001).coins);
	}

	/** Waits until the latest dialog shows that message. */
	private static void says(final String message) throws Exception {
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				// No dialog may exist yet, hence the null check; String.valueOf turns a null
				// message into "null", which never matches.
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				return dialog != null && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
			}
		});
	}
}
