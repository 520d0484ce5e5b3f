package com.pellebex.meeti.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.bean.ConfigBean;
import com.pellebex.meeti.view.NewLoginActivity;
import com.pellebex.meeti.xmpp.XmppTool;

import server.MeetiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeetiUtilTest {

	private MeetiServer backend;
	private Application app;
	private SharedPreferences login;

	@Before
	public void servers() throws Exception {
		Host.xmpp();
		backend = Host.backend();
		app = RuntimeEnvironment.getApplication();
		login = app.getSharedPreferences("login", Context.MODE_PRIVATE);
		MeetiUtil.config = new ConfigBean();
	}

	/** The start (MeetiUtil.open): the server's settings, and today's login kept with those of the last 4 days. */
	@Test
	public void theStartLoadsTheServersSettingsAndRecordsTodaysLogin() throws Exception {
		String recent = day(-2);
		login.edit().putString("AppLoginDate", day(-6) + "," + recent + ",").commit();
		Robolectric.buildActivity(NewLoginActivity.class).setup();
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return MeetiUtil.config.getUsers() == 7;
			}
		});
		assertEquals(20, MeetiUtil.findRuleValue("B0005"), 0);
		assertEquals(recent + "," + day(0) + ",", MeetiUtil.getRecordLoginDate(app));

		Robolectric.buildActivity(NewLoginActivity.class).setup();
		assertEquals(recent + "," + day(0) + ",", MeetiUtil.getRecordLoginDate(app));
	}

	/** The start with a saved session: the device's login is reported (autologin.php) and chat connects. */
	@Test
	public void theStartOfASavedSessionReportsTheDeviceAndConnectsChat() throws Exception {
		XmppTool.closeConnection(app);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000001003");
		login.edit().putString("user_id", "1003").putString("password", "123456").putString("openfireYu", "@localhost")
				.putString("openfireHost", "127.0.0.1").putInt("openfirePort", 5222).commit();
		Robolectric.buildActivity(NewLoginActivity.class).setup();
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return "860000000001003".equals(backend.state().user("1003").token) && XmppTool.getChatManager() != null;
			}
		});
		XmppTool.closeConnection(app);
	}

	/** The bundled settings apply at once, the server's when they come; a title is the highest one reached. */
	@Test
	public void settingsRulesAndClosenessTitles() throws Exception {
		MeetiUtil.loadSettings(app);
		assertEquals(5, MeetiUtil.findRuleValue("B0005"), 0);
		assertEquals(0, MeetiUtil.findRuleValue("Z0000"), 0);
		assertEquals(-1, MeetiUtil.findChengHu(0));
		assertEquals("朋友", MeetiUtil.getChenghuItem(MeetiUtil.findChengHu(29)).getChengHu());
		assertEquals("挚友", MeetiUtil.getChenghuItem(MeetiUtil.findChengHu(1000)).getChengHu());

		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return MeetiUtil.config.getUsers() == 7;
			}
		});
		assertEquals(50, MeetiUtil.findRuleValue("b0011"), 0);
		assertEquals("陌生人", MeetiUtil.getChenghuItem(MeetiUtil.findChengHu(0)).getChengHu());
		assertEquals("点头之交", MeetiUtil.getChenghuItem(MeetiUtil.findChengHu(29)).getChengHu());
		assertTrue(MeetiUtil.getChenghuItem(MeetiUtil.findChengHu(60)).isNeedAudit());
	}

	private static String day(int offset) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
	}
}
