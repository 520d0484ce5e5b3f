/*
 * Opens the outdoor group's page as different accounts through GroupSteps.outdoorPage and checks
 * what each account sees and what each click starts. The owner's run reads the title, intro,
 * member count, photos and activities, and follows each click through the intent the shadow
 * activity recorded. The member's run leaves and applies again, waiting on button text and toasts
 * and checking the group's membership in server state. XMPP and the backend start before each
 * test, and the application's connection closes after it.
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
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.bean.GroupActivityBean;
import com.pellebex.meeti.bean.GroupPhotoBean;
import com.pellebex.meeti.xmpp.XmppTool;

import server.MeetiServer;
import server.State;

import static com.pellebex.meeti.Host.text;
import static com.pellebex.meeti.view.GroupSteps.OUTDOOR;
import static com.pellebex.meeti.view.GroupSteps.outdoorPage;
import static com.pellebex.meeti.view.GroupSteps.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A group's page (view.GroupInfoActivity), from my groups. */
@RunWith(RobolectricTestRunner.class)
public class GroupInfoActivityTest {

	/**
	 * Kept to read the group's members and applicants from server state.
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
	 * Its owner sees the group, its photos and activities; the page opens
	 * member management, the upload, a photo and an activity.
	 */
	@Test
	public void showsTheGroupAndOpensItsParts() throws Exception {
		GroupInfoActivity page = outdoorPage("13800001001");
		assertEquals("北京户外爱好者", text(page, R.id.tv_title));
		assertEquals("每周末一起徒步、登山、露营。", text(page, R.id.tv_group_intro));
		assertEquals("4位成员", text(page, R.id.tv_group_members));
		// The owner gets no join or leave button.
		assertEquals(View.GONE, page.findViewById(R.id.btn_group_join).getVisibility());
		ListView activities = (ListView) page.findViewById(R.id.list_group_activity);
		// rows collects the given view's text from each activity row.
		assertEquals(Arrays.asList("周末香山徒步"), rows(activities, R.id.tv_title));
		assertEquals(Arrays.asList("10-19 08:00"), rows(activities, R.id.tv_calender_start));

		page.findViewById(R.id.btn_group_members).performClick();
		Intent members = shadowOf(page).getNextStartedActivity();
		assertEquals(GroupMemberManageActivity.class.getName(), members.getComponent().getClassName());
		// The extra is a String, so the numeric OUTDOOR id is compared through String.valueOf.
		assertEquals(String.valueOf(OUTDOOR), members.getStringExtra("groupId"));
		page.findViewById(R.id.btn_group_upload).performClick();
		assertEquals(CopyOfGroupUploadImageActivity1.class.getName(),
				shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		// the photos, newest first
		LinearLayout photos = (LinearLayout) page.findViewById(R.id.ll_group_photos);
		assertEquals(2, photos.getChildCount());
		// The second photo passes its position 1 as "selected" along with its bean.
		photos.getChildAt(1).performClick();
		Intent photo = shadowOf(page).getNextStartedActivity();
		assertEquals(GroupPhotosActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals(1, photo.getIntExtra("selected", 0));
		assertEquals("香山红叶", ((GroupPhotoBean) photo.getSerializableExtra("GroupPhotoBean")).getPhotoDescription());

		// Fires the list's item click listener for position 0, with id 0.
		activities.performItemClick(activities.getChildAt(0), 0, 0);
		Intent activity = shadowOf(page).getNextStartedActivity();
		assertEquals(GroupViewPublishMessageActivity.class.getName(), activity.getComponent().getClassName());
		assertEquals("3001", ((GroupActivityBean) activity.getSerializableExtra("GroupActivityBean")).getActivity_id());
		// The owner's member type travels on to the activity screen.
		assertEquals("1Owner", activity.getStringExtra("member_type"));
	}

	/** A member sees the members' list, leaves the group and applies again. */
	@Test
	public void aMemberLeavesAndAppliesAgain() throws Exception {
		final GroupInfoActivity page = outdoorPage("13800001003");
		page.findViewById(R.id.btn_group_members).performClick();
		// A plain member gets the read-only member list rather than the management screen.
		assertEquals(GroupMemberListActivity.class.getName(),
				shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		final Button join = (Button) page.findViewById(R.id.btn_group_join);
		assertEquals("退出圈子", join.getText().toString());

		join.performClick();
		// Leaving goes through the server, so the test waits for the button text to change.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return join.getText().toString().equals("申请加入");
			}
		});
		assertEquals("已退出圈子", ShadowToast.getTextOfLatestToast());
		State.Group group = server.state().group(OUTDOOR);
		assertEquals("", State.memberType(group, 1003));
		// The member count on the page falls from 4 to 3.
		assertEquals("3位成员", text(page, R.id.tv_group_members));

		// a private group takes a request, which its owner and admin decide on
		join.performClick();
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return "已提交申请，请等待审核".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The request is recorded as pending, and 1003's member type is left as it was after
		// leaving.
		assertTrue(group.applicants.contains(1003));
	}
}
