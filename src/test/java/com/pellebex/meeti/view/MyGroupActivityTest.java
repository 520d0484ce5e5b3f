/*
 * Lists the groups of user 1003 in the older my-groups screen and checks both the row texts and
 * what a row click passes to the group page. Two groups are expected, with the member type shown
 * as a word. Clicking the second row must start GroupInfoActivity with that group's id, name,
 * privacy flag and raw member type. The servers start before each test, and the application's XMPP
 * connection is closed afterwards.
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
import android.widget.ListView;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.xmpp.XmppTool;

import static com.pellebex.meeti.Host.logIn;
import static com.pellebex.meeti.view.GroupSteps.myGroups;
import static com.pellebex.meeti.view.GroupSteps.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My groups (view.MyGroupActivity), from the older menu. */
@RunWith(RobolectricTestRunner.class)
public class MyGroupActivityTest {

	@Before
	public void servers() throws Exception {
		Host.xmpp();
		Host.backend();
	}

	@After
	public void disconnect() {
		XmppTool.closeConnection(RuntimeEnvironment.getApplication());
	}

	/** The groups I belong to, with my part in each; a row opens the group's page. */
	@Test
	public void listsMyGroupsWithMyPartAndOpensAGroup() throws Exception {
		logIn("13800001003");
		MyGroupActivity groups = myGroups();
		ListView list = (ListView) groups.findViewById(R.id.list);
		assertEquals(Arrays.asList("北京户外爱好者", "上海美食圈"), rows(list, R.id.tv_group_name));
		// The member type appears as a display word in the list, while the intent below carries
		// the raw value 1Owner.
		assertEquals(Arrays.asList("成员", "群主"), rows(list, R.id.tv_group_member_type));

		// getChildAt(1) needs both rows laid out; position and id 1 select the second group.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent page = shadowOf(groups).getNextStartedActivity();
		assertEquals(GroupInfoActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("2002", page.getStringExtra("groupId"));
		assertEquals("上海美食圈", page.getStringExtra("groupName"));
		// isprivate is passed as the String "0", not as a number.
		assertEquals("0", page.getStringExtra("isprivate"));
		assertEquals("1Owner", page.getStringExtra("member_type"));

		groups.findViewById(R.id.btnback).performClick();
		assertTrue(groups.isFinishing());
	}
}
