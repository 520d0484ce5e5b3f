/*
 * Exercises member management for the group's owner and for its admin. Members are picked by
 * tapping rows; the test then sets or unsets admins, or removes members after a confirm dialog,
 * and checks both the reloaded list and the member types on the server. manage() hands back the
 * screen only after its members have loaded. The helpers read the ListView's laid-out children, so
 * a row index is a position as shown. tap idles the main looper so the picked marks are drawn
 * before visible() reads them.
 */
package com.pellebex.meeti.view;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.xmpp.XmppTool;

import server.MeetiServer;
import server.State;

import static com.pellebex.meeti.view.GroupSteps.OUTDOOR;
import static com.pellebex.meeti.view.GroupSteps.outdoorPage;
import static com.pellebex.meeti.view.GroupSteps.rows;
import static com.pellebex.meeti.view.PickerSteps.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Managing a group's members (view.GroupMemberManageActivity), as its owner or admin opens it from the group's page. */
@RunWith(RobolectricTestRunner.class)
public class GroupMemberManageActivityTest {

	/**
	 * Backend whose group state shows the member types each action leaves.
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

	/** The member management of 北京户外爱好者, once it lists the members. */
	private GroupMemberManageActivity manage(String account) throws Exception {
		GroupInfoActivity page = outdoorPage(account);
		page.findViewById(R.id.btn_group_members).performClick();
		GroupMemberManageActivity manage = opened(page, GroupMemberManageActivity.class);
		// Waits for the members to load; the returned texts are discarded.
		rows(list(manage), R.id.tv_name);
		return manage;
	}

	/**
	 * The owner sees the members with their crowns, makes a member an admin and
	 * an admin a member again; the invite button and an avatar open their screens.
	 */
	@Test
	public void theOwnerSetsAndUnsetsAdmins() throws Exception {
		final GroupMemberManageActivity manage = manage("13800001001");
		// Rows run owner, admin, then members; the yellow crown marks the owner and the red one
		// the admin.
		assertEquals(Arrays.asList("张伟", "李娜", "赵磊", "王芳"), rows(list(manage), R.id.tv_name));
		assertEquals(Arrays.asList(true, false, false, false), visible(manage, R.id.iv_crown_y));
		assertEquals(Arrays.asList(false, true, false, false), visible(manage, R.id.iv_crown_r));

		// Picks the admin (row 1) and a member (row 3); set-as-admin then swaps each picked
		// member's role.
		tap(manage, 1);
		tap(manage, 3);
		assertEquals(Arrays.asList(false, true, false, true), visible(manage, R.id.iv_checked));
		manage.findViewById(R.id.iv_setasadmin).performClick();
		// Once the server answers, the list reloads with the new admin second, after the owner and
		// before the plain members.
		Host.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return rows(list(manage), R.id.tv_name).equals(Arrays.asList("张伟", "王芳", "李娜", "赵磊"));
			}
		});
		assertEquals(Arrays.asList(false, true, false, false), visible(manage, R.id.iv_crown_r));
		State.Group group = server.state().group(OUTDOOR);
		// The former admin 1002 is now a member and the former member 1003 an admin.
		assertEquals("3Member", State.memberType(group, 1002));
		assertEquals("2Admin", State.memberType(group, 1003));

		manage.findViewById(R.id.btninvite).performClick();
		Intent invite = shadowOf(manage).getNextStartedActivity();
		assertEquals(GroupInviteMemberActivity.class.getName(), invite.getComponent().getClassName());
		// The invite screen gets the group id as a string extra.
		assertEquals(String.valueOf(OUTDOOR), invite.getStringExtra("groupId"));
		// After the reload, row 3 is user 1006, so his avatar's profile intent carries that id.
		list(manage).getChildAt(3).findViewById(R.id.iv_user_photo).performClick();
		assertEquals(1006, shadowOf(manage).getNextStartedActivity().getIntExtra("userid", 0));
	}

	/** The admin removes a member after confirming; the owner can't be picked, nor the admin remove another admin. */
	@Test
	public void theAdminRemovesAMemberAfterConfirming() throws Exception {
		final GroupMemberManageActivity manage = manage("13800001002");
		// As admin 1002, tapping the owner in row 0 leaves it unpicked, so only row 3 ends up
		// marked.
		tap(manage, 0);
		tap(manage, 3);
		assertEquals(Arrays.asList(false, false, false, true), visible(manage, R.id.iv_checked));
		manage.findViewById(R.id.iv_delmember).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("从该圈子中移出选中的成员吗？", shadowOf(confirm).getMessage().toString());
		// Confirming sends the removal; the list shrinks to three rows once the server answers.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return list(manage).getChildCount() == 3;
			}
		});
		assertEquals(Arrays.asList("张伟", "李娜", "赵磊"), rows(list(manage), R.id.tv_name));
		State.Group group = server.state().group(OUTDOOR);
		// The removed user 1003 is left with an empty member type; member 1006 is untouched.
		assertEquals("", State.memberType(group, 1003));
		assertEquals("3Member", State.memberType(group, 1006));

		// only members are removed by an admin: picking herself leaves nothing to remove
		tap(manage, 1);
		manage.findViewById(R.id.iv_delmember).performClick();
		// Row 1 is the logged-in admin herself, whom she may not remove. Delete therefore finds
		// nobody and alerts instead of asking to confirm, and the screen stays open.
		assertEquals("请选择要删除的用户。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(manage.isFinishing());
	}

	private static ListView list(GroupMemberManageActivity manage) {
		return (ListView) manage.findViewById(R.id.list);
	}

	/** Taps the row, as the user picks a member. */
	private static void tap(GroupMemberManageActivity manage, int row) {
		ListView list = list(manage);
		// Clicks the row's laid-out child, passing the row as both position and id; the idle runs
		// the click's posted work before the next assertion.
		list.performItemClick(list.getChildAt(row), row, row);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether the view of that id shows in each row. */
	private static List<Boolean> visible(GroupMemberManageActivity manage, int id) {
		ListView list = list(manage);
		List<Boolean> shown = new ArrayList<Boolean>();
		// Reads only children that are laid out, one per visible row; the four members all fit on
		// screen.
		for (int i = 0; i < list.getChildCount(); i++) {
			shown.add(list.getChildAt(i).findViewById(id).getVisibility() == View.VISIBLE);
		}
		return shown;
	}
}
