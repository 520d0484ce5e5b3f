/*
 * Robolectric tests for the screen that invites phone contacts, run against chat and backend hosts
 * started before each case. Each case installs three device contacts, logs in and walks from the
 * me tab to this screen. It reads each row's text through `InviteSteps`, then checks searching by
 * name and by number, clearing the search, and the SMS invite a tap opens. The chat connection is
 * closed after each case.
 */
package com.pellebex.meeti.view;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.xmpp.XmppTool;

import static com.pellebex.meeti.view.InviteSteps.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The phone contacts to invite, from the invite screen's address book entry. */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendFromContactTest {

	@Before
	public void servers() throws Exception {
		Host.xmpp();
		Host.backend();
	}

	@After
	public void disconnect() {
		XmppTool.closeConnection(RuntimeEnvironment.getApplication());
	}

	/** My contacts are listed and searched by name or number; a tap opens the SMS invite. */
	@Test
	public void listsAndSearchesContactsAndOpensTheInvite() throws Exception {
		// The contacts go onto the device before the screen opens, so they are there when the
		// screen builds its list.
		InviteSteps.addressBook();
		InviteFriendFromContact contacts = InviteSteps.contacts(InviteSteps.inviteFriends("13800001001"));
		ListView list = (ListView) contacts.findViewById(R.id.list);
		// The rows come back in the reverse of the order `addressBook` adds them. The numbers lose
		// their spaces, so "138 0000 2001" shows as 13800002001 and "+86 137 0000 3003" as
		// +8613700003003.
		assertEquals(Arrays.asList("韩梅梅 +8613700003003", "李雷 13900003002", "王小明 13800002001"), rows(list));

		EditText search = (EditText) contacts.findViewById(R.id.et_search);
		search.setText("李");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(Arrays.asList("李雷 13900003002"), rows(list));
		// The search also matches digits inside a number: "2001" matches only 王小明's 13800002001.
		search.setText("2001");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(Arrays.asList("王小明 13800002001"), rows(list));
		// The close button empties the search field and brings back all three rows.
		contacts.findViewById(R.id.iv_search_close).performClick();
		assertEquals("", search.getText().toString());
		assertEquals(3, list.getAdapter().getCount());

		// Position 2 of the unfiltered list is 王小明, so the SMS intent carries his name and his
		// digits-only number.
		InviteSteps.tap(list, 2);
		Intent invite = shadowOf(contacts).getNextStartedActivity();
		assertEquals(SendSMSActivity.class.getName(), invite.getComponent().getClassName());
		assertEquals("王小明", invite.getStringExtra("contactName"));
		assertEquals("13800002001", invite.getStringExtra("phoneNumber"));

		contacts.findViewById(R.id.btnback).performClick();
		assertTrue(contacts.isFinishing());
	}
}
