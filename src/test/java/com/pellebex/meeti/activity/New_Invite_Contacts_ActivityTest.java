/*
 * Checks the contacts invite screen, built directly with Robolectric, using a seeded address book
 * and a logged-in user. The test first stores an earlier invite in the local database. It then
 * checks the list contents, that tapping a contact already invited gives a toast and starts
 * nothing, that tapping another opens the SMS screen with name and number, and that back closes
 * the screen. disconnect closes the chat connection on the application context, because the test
 * keeps no activity.
 */
package com.pellebex.meeti.activity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.util.SqliteHelper;
import com.pellebex.meeti.view.InviteSteps;
import com.pellebex.meeti.view.SendSMSActivity;
import com.pellebex.meeti.xmpp.XmppTool;

import static com.pellebex.meeti.view.InviteSteps.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The newer contacts invite, which nothing in the current program starts: opened as the host starts it, logged in. */
@RunWith(RobolectricTestRunner.class)
public class New_Invite_Contacts_ActivityTest {

	@Before
	public void servers() throws Exception {
		Host.xmpp();
		Host.backend();
	}

	@After
	public void disconnect() {
		// The application context is used because the test holds no login screen.
		XmppTool.closeConnection(RuntimeEnvironment.getApplication());
	}

	/**
	 * My contacts are listed; a tap opens the SMS invite, or says the contact was invited
	 * already; back closes.
	 */
	@Test
	public void listsContactsAndOpensTheInviteUnlessInvitedAlready() throws Exception {
		// InviteSteps.addressBook fills the device contacts that the screen reads.
		InviteSteps.addressBook();
		Host.logIn("13800001001");
		// an invite I sent to 李雷 before
		SqliteHelper helper = new SqliteHelper(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = helper.getDatabase();
		// Records an invite from user 1001 to the second contact's number, which marks that
		// contact as already invited.
		helper.insertInvitePhone(db, 1001, "13900003002");
		helper.releaseDb(db);

		// setup runs the activity through create, start and resume, so the list is filled before
		// it is read.
		New_Invite_Contacts_Activity contacts = Robolectric.buildActivity(New_Invite_Contacts_Activity.class).setup().get();
		ListView list = (ListView) contacts.findViewById(R.id.lv_invite_contacts);
		// rows reads each row's name and number; numbers keep their stored form, country prefix
		// included.
		assertEquals(Arrays.asList("韩梅梅 +8613700003003", "李雷 13900003002", "王小明 13800002001"), rows(list));

		InviteSteps.tap(list, 1);
		assertEquals("已经给选中用户发送邀请信息", ShadowToast.getTextOfLatestToast());
		// A null next intent proves that no SMS screen was started for the invited contact.
		assertNull(shadowOf(contacts).getNextStartedActivity());
		InviteSteps.tap(list, 0);
		Intent invite = shadowOf(contacts).getNextStartedActivity();
		assertEquals(SendSMSActivity.class.getName(), invite.getComponent().getClassName());
		assertEquals("韩梅梅", invite.getStringExtra("contactName"));
		assertEquals("+8613700003003", invite.getStringExtra("phoneNumber"));

		contacts.findViewById(R.id.btn_btnback).performClick();
		assertTrue(contacts.isFinishing());
	}
}
