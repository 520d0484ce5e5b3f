/*
 * Tests the SMS invite that the phone-contacts screen opens, from the tap on a contact to the
 * stored invite record and the coin reward. Radio shadows SmsManager so that every message part
 * sent is kept, and smsService registers a proxy ISms service, because SmsManager asks it for the
 * subscription. invite taps a contact, builds SendSMSActivity from the intent that started, sends,
 * then confirms each part with RESULT_OK as a radio would. invited counts the invite records in
 * the app's local SQLite database.
 */
package com.pellebex.meeti.view;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.widget.EditText;
import android.widget.ListView;

import com.android.internal.telephony.ISms;
import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.util.SqliteHelper;
import com.pellebex.meeti.xmpp.XmppTool;

import server.MeetiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SMS invite, as the phone contacts open it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SendSMSActivityTest.Radio.class)
public class SendSMSActivityTest {

	private MeetiServer backend;

	@Before
	public void servers() throws Exception {
		Host.xmpp();
		backend = Host.backend();
		smsService();
		// Dropping the cached manager makes getDefault build a fresh one for each test.
		Radio.manager = null;
	}

	/** The device's SMS service, which SmsManager asks for the subscription (Robolectric has none). */
	private static void smsService() {
		// Every asBinder call returns this one binder.
		final Binder binder = new Binder();
		Object service = Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[] { ISms.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						// asBinder must return a binder before the proxy can be registered as a
						// service.
						if (method.getName().equals("asBinder"))
							return binder;
						// one subscription, id 1
						return method.getReturnType() == int.class ? Integer.valueOf(1)
								: method.getReturnType() == boolean.class ? Boolean.FALSE : null;
					}
				});
		// Registered under "isms", the service name SmsManager looks up.
		ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) service);
	}

	@After
	public void disconnect() {
		// Closes the XMPP connection that the test's login opened, using the application context.
		XmppTool.closeConnection(RuntimeEnvironment.getApplication());
	}

	/**
	 * The radio: keeps every text message sent (Robolectric's own keeps the last one). The default
	 * SmsManager is made anew for the test, so that it is shadowed by this.
	 */
	@Implements(SmsManager.class)
	public static class Radio extends ShadowSmsManager {
		/**
		 * Static, so the test can read what the shadow recorded; invite clears it before each
		 * send.
		 */
		static final List<TextSmsParams> sent = new ArrayList<TextSmsParams>();
		private static SmsManager manager;

		@Implementation
		protected static SmsManager getDefault() {
			// The constructor is called by reflection with no context and the default subscription
			// id, and the result is cached until servers() resets it.
			if (manager == null)
				manager = ReflectionHelpers.callConstructor(SmsManager.class, ClassParameter.from(Context.class, null),
						ClassParameter.from(int.class, SubscriptionManager.DEFAULT_SUBSCRIPTION_ID));
			return manager;
		}

		@Implementation
		@Override
		protected void sendTextMessage(String destination, String center, String text, PendingIntent sentIntent,
				PendingIntent deliveryIntent) {
			// The parent records the message as its last sent one, which is then appended, so
			// every part of a long text is kept.
			super.sendTextMessage(destination, center, text, sentIntent, deliveryIntent);
			sent.add(getLastSentTextMessageParams());
		}
	}

	/**
	 * Taps the contact and sends the invite text as the screen fills it; the radio sends it and
	 * reports each part that asks to be told. Returns the parts sent.
	 */
	private static List<TextSmsParams> invite(final InviteFriendFromContact contacts, int row) throws Exception {
		// Tapping a contact only queues the SMS screen's intent; it is built and set up here from
		// that intent.
		InviteSteps.tap((ListView) contacts.findViewById(R.id.list), row);
		ActivityController<SendSMSActivity> screen = Robolectric.buildActivity(SendSMSActivity.class,
				shadowOf(contacts).getNextStartedActivity()).setup();
		final SendSMSActivity sms = screen.get();
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return ((EditText) sms.findViewById(R.id.et_content)).getText().length() > 0;
			}
		});
		// Cleared so that parts from an earlier invite are not counted.
		Radio.sent.clear();
		sms.findViewById(R.id.btnsend).performClick();
		// Copied so that the returned parts don't change when the list is later cleared.
		List<TextSmsParams> parts = new ArrayList<TextSmsParams>(Radio.sent);
		for (TextSmsParams part : parts) {
			// Only parts that carry a sent intent are confirmed, each with RESULT_OK.
			if (part.getSentIntent() != null)
				part.getSentIntent().send(sms, Activity.RESULT_OK, null);
		}
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return sms.isFinishing();
			}
		});
		// the finished screen goes, as on the device
		screen.pause().stop().destroy();
		return parts;
	}

	private static long invited(String phone) {
		SqliteHelper helper = new SqliteHelper(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = helper.getDatabase();
		// Counts invite records from user 1001, the logged-in inviter, to that phone.
		long count = helper.isInvitedPhone(db, 1001, phone);
		helper.releaseDb(db);
		return count;
	}

	/**
	 * The invite text, longer than one SMS, goes out in parts to the
	 * contact's number; it is recorded and rewarded once, and the contact then counts as invited.
	 * The reward comes once a day: a second invite that day is recorded without it.
	 */
	@Test
	public void aLongInviteIsSentRecordedAndRewardedOnce() throws Exception {
		InviteSteps.addressBook();
		InviteFriendFromContact contacts = InviteSteps.contacts(InviteSteps.inviteFriends("13800001001"));
		List<TextSmsParams> parts = invite(contacts, 2);
		// More than one part shows that the text was split; part 1 still goes to the contact's
		// number.
		assertTrue(parts.size() > 1);
		assertEquals("13800002001", parts.get(1).getDestinationAddress());
		assertTrue(parts.get(0).getText().startsWith("我正在使用美遇"));
		assertEquals("短信发送成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, invited("13800002001"));
		// The coins after the reward; the later check shows they stay the same.
		assertEquals(810, backend.state().user(1001).coins);

		// Tapping a contact who is already invited shows a toast instead of opening the SMS
		// screen.
		InviteSteps.tap((ListView) contacts.findViewById(R.id.list), 2);
		assertEquals("已经给选中用户发送邀请信息", ShadowToast.getTextOfLatestToast());

		// A second contact the same day is recorded, but the coins do not change.
		invite(contacts, 1);
		assertEquals(1, invited("13900003002"));
		assertEquals(1, invited("13800002001"));
		assertEquals(810, backend.state().user(1001).coins);
	}
}
