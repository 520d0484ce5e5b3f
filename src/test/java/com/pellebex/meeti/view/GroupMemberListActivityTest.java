/*
 * Checks the read-only member grid a plain member reaches from the group's page. The title counts
 * the members, each row holds four avatars, tapping an avatar starts the member's profile with his
 * user id, and back finishes the screen. Servers are set up before each test and the XMPP
 * connection is closed after.
 */
package com.pellebex.meeti.view;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.xmpp.XmppTool;

import static com.pellebex.meeti.view.GroupSteps.outdoorPage;
import static com.pellebex.meeti.view.PickerSteps.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A group's members (view.GroupMemberListActivity), as a member opens them from the group's page. */
@RunWith(RobolectricTestRunner.class)
public class GroupMemberListActivityTest {

	@Before
	public void servers() throws Exception {
		Host.xmpp();
		// The backend handle is not kept, since this test reads only the screen.
		Host.backend();
	}

	@After
	public void disconnect() {
		XmppTool.closeConnection(RuntimeEnvironment.getApplication());
	}

	/** The members, owner and admin first, four to a row; an avatar opens the member's page. */
	@Test
	public void showsTheMembersAndOpensOne() throws Exception {
		GroupInfoActivity page = outdoorPage("13800001003");
		page.findViewById(R.id.btn_group_members).performClick();
		final GroupMemberListActivity members = opened(page, GroupMemberListActivity.class);
		final ListView grid = (ListView) members.findViewById(R.id.list);
		// The members load asynchronously; polls until the grid shows its first row.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getChildCount() > 0;
			}
		});
		assertEquals("群成员(4)", ((TextView) members.findViewById(R.id.tv_title)).getText().toString());
		// Four members fit one row, so the grid has a single child.
		assertEquals(1, grid.getChildCount());
		View row = grid.getChildAt(0);
		assertEquals("张伟", name(row, R.id.tv_name1));
		assertEquals("李娜", name(row, R.id.tv_name2));
		assertEquals("赵磊", name(row, R.id.tv_name3));
		assertEquals("王芳", name(row, R.id.tv_name4));

		// The second avatar belongs to the admin, user 1002, so the profile intent carries that
		// id.
		row.findViewById(R.id.iv_user_photo2).performClick();
		Intent profile = shadowOf(members).getNextStartedActivity();
		assertEquals(MyUserHomePageActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(1002, profile.getIntExtra("userid", 0));
		members.findViewById(R.id.btnback).performClick();
		assertTrue(members.isFinishing());
	}

	/**
	 * Text of one name slot in a grid row.
	 */
	private static String name(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
