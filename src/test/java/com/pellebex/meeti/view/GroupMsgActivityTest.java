/*
 * Tests the join-request screen reached from the message centre's group row. In one test the owner
 * passes a request; in the other the admin denies one. Each test checks the list, the server's
 * applicants and member types, and, for a pass, the notice the applicant's own XMPP session
 * receives. requests() builds the message centre from the intent GroupSteps.messageCentre returns,
 * opens the group row and waits for the requests to load. A user must be logged in before
 * requests() is called.
 */
package com.pellebex.meeti.view;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.xmpp.XmppTool;

import server.MeetiServer;
import server.State;

import static com.pellebex.meeti.Host.logIn;
import static com.pellebex.meeti.view.GroupSteps.OUTDOOR;
import static com.pellebex.meeti.view.GroupSteps.apply;
import static com.pellebex.meeti.view.GroupSteps.messageCentre;
import static com.pellebex.meeti.view.GroupSteps.received;
import static com.pellebex.meeti.view.GroupSteps.rows;
import static com.pellebex.meeti.view.GroupSteps.unread;
import static com.pellebex.meeti.view.PickerSteps.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Requests to join my groups (view.GroupMsgActivity), from the message centre's group row. */
@RunWith(RobolectricTestRunner.class)
public class GroupMsgActivityTest {

	/**
	 * Backend whose group state shows applicants and members after each decision.
	 */
	private MeetiServer server;

	@Before
	public void servers() throws Exception {
		Host.xmpp();
		server = Host.backend();
	}

	@After
	public void disconnect() {
		XmppTool.closeConnection(RuntimeEnvironment.getApplication());
	}

	/** The requests, once listed, from the message centre of the logged-in owner. */
	private GroupMsgActivity requests() throws Exception {
		// The centre is built from the very intent the older menu starts.
		MessageCenterActivity centre = Robolectric.buildActivity(MessageCenterActivity.class, messageCentre()).setup().get();
		centre.findViewById(R.id.rl_msg_group).performClick();
		GroupMsgActivity requests = opened(centre, GroupMsgActivity.class);
		// Waits for the requests to load; the texts are discarded.
		rows(list(requests), R.id.tv_name);
		return requests;
	}

	/**
	 * A new request's notice reaches the owner; his requests list it (and the notice
	 * is read); he passes one, who is now a member and is told so on his phone.
	 */
	@Test
	public void theOwnerPassesARequestAndTheApplicantIsTold() throws Exception {
		// A second XMPP session as user 1004, the applicant who will be passed. It is closed in
		// finally so that a failed assertion does not leave it connected.
		ChatSteps.Peer applicant = new ChatSteps.Peer("1004", "admin");
		try {
			logIn("13800001001");
			// A fresh request from user 1005 makes the server send the owner a notice; received
			// waits until the notice is stored unread on this device.
			apply(1005, OUTDOOR);
			received(RuntimeEnvironment.getApplication(), "Group", "[GroupApply]2001|陈静申请加入圈子北京户外爱好者");

			final GroupMsgActivity requests = requests();
			// Two requests are listed: the applicant already waiting, 1004, first, then the fresh
			// one from 1005.
			assertEquals(Arrays.asList("刘洋", "陈静"), rows(list(requests), R.id.tv_name));
			assertEquals(Arrays.asList("申请加入北京户外爱好者", "申请加入北京户外爱好者"), rows(list(requests), R.id.tv_message));
			// Opening the requests marks the group notices read, so none of any text stays unread.
			assertEquals(0, unread(requests, "Group", null));

			list(requests).performItemClick(list(requests).getChildAt(0), 0, 0);
			requests.findViewById(R.id.btncaozuo).performClick();
			// Picks the first request, then the action dialog's first item, which passes it.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			Host.until(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					// The null check keeps the poll from failing before the list has an adapter.
					return list(requests).getAdapter() != null && list(requests).getAdapter().getCount() == 1;
				}
			});
			assertEquals(Arrays.asList("陈静"), rows(list(requests), R.id.tv_name));
			State.Group group = server.state().group(OUTDOOR);
			assertEquals("3Member", State.memberType(group, 1004));
			// Only 1005 is still waiting.
			assertEquals(Arrays.asList(1005), group.applicants);
			String notice;
			// The applicant's session may receive other messages first, so it reads on until the
			// pass notice arrives.
			do {
				notice = applicant.next();
			} while (!notice.startsWith("[GroupPass]"));
			assertEquals("[GroupPass]2001|你已加入圈子北京户外爱好者", notice);
		} finally {
			applicant.close();
		}
	}

	/** Nothing picked is refused; a denial is confirmed first and leaves the applicant out. */
	@Test
	public void denyingIsConfirmedAndLeavesTheApplicantOut() throws Exception {
		logIn("13800001002");
		final GroupMsgActivity requests = requests();
		// With nothing picked, the action button alerts instead of offering choices.
		requests.findViewById(R.id.btncaozuo).performClick();
		assertEquals("请选择加入用户！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		list(requests).performItemClick(list(requests).getChildAt(0), 0, 0);
		requests.findViewById(R.id.btncaozuo).performClick();
		// The second action item denies; the idle lets the confirm dialog come up before it is
		// read.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认拒绝申请吗?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return list(requests).getAdapter() != null && list(requests).getAdapter().getCount() == 0;
			}
		});
		State.Group group = server.state().group(OUTDOOR);
		// The waiting list held only the denied applicant, so it is now empty, and he did not
		// become a member.
		assertTrue(group.applicants.isEmpty());
		assertEquals("", State.memberType(group, 1004));
		assertFalse(requests.isFinishing());
	}

	private static ListView list(GroupMsgActivity requests) {
		return (ListView) requests.findViewById(R.id.list);
	}
}
