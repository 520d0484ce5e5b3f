/*
 * Drives the invite screen end to end under Robolectric, against the local XMPP and backend
 * servers that Host sets up before each test. The owner reaches the screen through the group's
 * page and member management, then searches his friends, picks one and invites him. The test then
 * reads the backend's state to see the new membership. The app's XMPP connection is closed after
 * each test so none is left open into the next.
 */
package com.pellebex.meeti.view;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.xmpp.XmppTool;

import server.MeetiServer;
import server.State;

import static com.pellebex.meeti.view.GroupSteps.OUTDOOR;
import static com.pellebex.meeti.view.GroupSteps.answered;
import static com.pellebex.meeti.view.GroupSteps.outdoorPage;
import static com.pellebex.meeti.view.GroupSteps.rows;
import static com.pellebex.meeti.view.PickerSteps.opened;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Inviting friends into a group (view.GroupInviteMemberActivity), from its member management. */
@RunWith(RobolectricTestRunner.class)
public class GroupInviteMemberActivityTest {

	/**
	 * Backend handed out by Host.backend() for each test; its state() shows whether the invite
	 * reached the server.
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

	/**
	 * The owner's friends not yet in the group are listed and searched by name; the
	 * picked friend is invited and is a member on the server.
	 */
	@Test
	public void searchesFriendsAndInvitesThePickedOne() throws Exception {
		GroupInfoActivity page = outdoorPage("13800001001");
		page.findViewById(R.id.btn_group_members).performClick();
		GroupMemberManageActivity manage = opened(page, GroupMemberManageActivity.class);
		// rows is called only for its wait: it returns once member management has listed its
		// members, so the invite button acts on a loaded screen.
		rows((ListView) manage.findViewById(R.id.list), R.id.tv_name);
		manage.findViewById(R.id.btninvite).performClick();
		final GroupInviteMemberActivity invite = opened(manage, GroupInviteMemberActivity.class);
		final ListView list = (ListView) invite.findViewById(R.id.list);
		// Only one friend of the owner is listed, because friends already in the group are left
		// out.
		assertEquals(Arrays.asList("陈静"), rows(list, R.id.tv_name));

		// nobody picked yet
		invite.findViewById(R.id.btninvite).performClick();
		// With no row picked, the invite button stops at this alert instead of inviting.
		assertEquals("请选择邀请成员！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// 李娜 is a friend, but already in the group
		search(invite, "李");
		// The search answers with no rows, since the one matching friend is already a member;
		// getCount is read directly because rows() would wait for rows that never come.
		assertEquals(0, list.getAdapter().getCount());
		invite.findViewById(R.id.iv_search_close).performClick();
		// Closing the search reloads the full friend list; answered waits for its progress dialog
		// to close before the rows are read.
		answered();
		assertEquals(Arrays.asList("陈静"), rows(list, R.id.tv_name));
		search(invite, "陈");
		assertEquals(Arrays.asList("陈静"), rows(list, R.id.tv_name));

		list.performItemClick(list.getChildAt(0), 0, 0);
		// Idling the main looper runs the click's posted work, so the check mark is set before its
		// visibility is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.iv_checked).getVisibility());
		invite.findViewById(R.id.btninvite).performClick();
		// The invite is answered asynchronously; the test polls until its toast shows.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return "选中用户已被你加入圈子！".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The invited friend, user 1005, now has member type 3Member on the server.
		assertEquals("3Member", State.memberType(server.state().group(OUTDOOR), 1005));
	}

	/** Types the name and presses the keyboard's search key; waits for the answer. */
	private static void search(GroupInviteMemberActivity invite, String name) throws Exception {
		EditText field = (EditText) invite.findViewById(R.id.et_search);
		field.setText(name);
		// Setting the text alone searches nothing; the search key's editor action starts it.
		// answered must follow this call because it captures the progress dialog the search
		// raises.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		answered();
	}
}
