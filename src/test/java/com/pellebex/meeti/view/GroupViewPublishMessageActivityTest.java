/*
 * Tests the group activity's detail screen reached from the outdoor group's page. It covers
 * reading the screen, signing up and cancelling, asking, replying to and deleting questions,
 * sharing to Weibo, and the map and profile links, plus the refusals once the activity has ended.
 * hike() logs the account in and waits until the title is filled. Most steps then poll with
 * Host.until for the screen's reload and compare with the backend's activity state. texts()
 * flattens the visible texts under a view, skipping times, so a question with its replies compares
 * as one list.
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
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.xmpp.XmppTool;

import server.MeetiServer;
import server.State;

import static com.pellebex.meeti.Host.text;
import static com.pellebex.meeti.view.GroupSteps.outdoorPage;
import static com.pellebex.meeti.view.PickerSteps.done;
import static com.pellebex.meeti.view.PickerSteps.opened;
import static com.pellebex.meeti.view.PickerSteps.picker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A group activity's detail (view.GroupViewPublishMessageActivity), from the group's page. */
@RunWith(RobolectricTestRunner.class)
public class GroupViewPublishMessageActivityTest {

	/**
	 * Id of the group's activity under test in the backend state.
	 */
	private static final int HIKE = 3001;
	/**
	 * Id of the question already on the activity, the one the publisher replies to.
	 */
	private static final int QUESTION = 7001;

	/**
	 * Backend whose activity record shows sign-ups and comments after each action.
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

	/** The group's only activity (周末香山徒步), opened from 北京户外爱好者's page, once it shows. */
	private GroupViewPublishMessageActivity hike(String account) throws Exception {
		GroupInfoActivity page = outdoorPage(account);
		ListView activities = (ListView) page.findViewById(R.id.list_group_activity);
		// The activity list's first row opens the hike.
		activities.performItemClick(activities.getChildAt(0), 0, 0);
		final GroupViewPublishMessageActivity detail = opened(page, GroupViewPublishMessageActivity.class);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				// The screen counts as loaded once the title is filled.
				return text(detail, R.id.tv_activity_title).length() > 0;
			}
		});
		return detail;
	}

	/**
	 * A member sees the activity, who signed up and the questions with their replies;
	 * he signs up, and cancels.
	 */
	@Test
	public void showsTheActivityAndAMemberSignsUpAndCancels() throws Exception {
		final GroupViewPublishMessageActivity detail = hike("13800001003");
		assertEquals("周末香山徒步", text(detail, R.id.tv_activity_title));
		assertEquals("张伟", text(detail, R.id.tv_publisher));
		assertEquals("10-19 08:00", text(detail, R.id.tv_calender_start));
		assertEquals("10-19 17:00", text(detail, R.id.tv_calender_end));
		assertEquals("地点:香山公园东门", text(detail, R.id.tv_place_area));
		assertEquals("早上八点东门集合，全程约10公里，请带好水和午餐。", text(detail, R.id.tv_introduction));
		// Two members had signed up before the test.
		assertEquals(2, members(detail).getChildCount());
		// Flattened in layout order: the asker and the question, then the reply's author, a
		// separator and the reply.
		assertEquals(Arrays.asList("赵磊", "需要带登山杖吗？", "张伟", "：", "建议带上，下山会轻松很多。"), texts(questions(detail)));
		// only the owner, admins and the publisher reply
		assertEquals(View.GONE, questions(detail).getChildAt(0).findViewById(R.id.iv_btnreply).getVisibility());

		// The same button signs up and, once signed up, cancels; each press is followed by a wait
		// for the members strip to change by one.
		detail.findViewById(R.id.iv_checkin).performClick();
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return members(detail).getChildCount() == 3;
			}
		});
		assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
		State.Activity hike = server.state().activity(HIKE);
		// The sign-up has reached the server's activity record.
		assertTrue(hike.signups.contains(1003));

		detail.findViewById(R.id.iv_checkin).performClick();
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return members(detail).getChildCount() == 2;
			}
		});
		assertEquals("已取消报名", ShadowToast.getTextOfLatestToast());
		assertFalse(hike.signups.contains(1003));
	}

	/** A member asks a question; it is held and listed. */
	@Test
	public void aMemberAsksAQuestion() throws Exception {
		final GroupViewPublishMessageActivity detail = hike("13800001003");
		detail.findViewById(R.id.iv_wenwen).performClick();
		// The question is typed into the editor screen the ask button opens, and sent back with
		// done.
		MyCommonEditStyle2Activity ask = picker(detail);
		((EditText) ask.findViewById(R.id.et_value)).setText("几点结束？");
		done(detail, ask);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				// The new question adds a second child to the questions area.
				return questions(detail).getChildCount() == 2;
			}
		});
		assertEquals("您已经成功提交问问", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("王芳", "几点结束？"), texts(questions(detail).getChildAt(1)));
		// Index 2 follows the two comments already held, the question and its reply; reply 0 marks
		// it as a question rather than a reply.
		State.Comment asked = server.state().activity(HIKE).comments.get(2);
		assertEquals(1003, asked.member);
		assertEquals(0, asked.reply);
		assertEquals("几点结束？", asked.body);
	}

	/** The publisher replies to a question, then deletes it after confirming. */
	@Test
	public void thePublisherRepliesToAQuestionAndDeletesIt() throws Exception {
		final GroupViewPublishMessageActivity detail = hike("13800001001");
		// The owner published this activity, so the first question shows him a reply button.
		questions(detail).getChildAt(0).findViewById(R.id.iv_btnreply).performClick();
		MyCommonEditStyle2Activity reply = picker(detail);
		((EditText) reply.findViewById(R.id.et_value)).setText("东门停车场集合");
		done(detail, reply);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return texts(questions(detail)).contains("东门停车场集合");
			}
		});
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
		// The new reply is the third comment; its reply field points at the question it answers.
		State.Comment replied = server.state().activity(HIKE).comments.get(2);
		assertEquals(QUESTION, replied.reply);
		assertEquals(1001, replied.member);

		// A long press on the question's text asks whether to delete it.
		questions(detail).getChildAt(0).findViewById(R.id.tv_comment).performLongClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除这条提问？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for both the toast and the emptied area.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return "删除成功".equals(ShadowToast.getTextOfLatestToast()) && questions(detail).getChildCount() == 0;
			}
		});
		// Deleting the question also removed its replies, so no comment is left.
		assertTrue(server.state().activity(HIKE).comments.isEmpty());
	}

	/** Sharing signs in to Sina Weibo and opens the post; the place opens the map, a face the profile. */
	@Test
	public void sharesToWeiboAndOpensThePlaceAndTheMembers() throws Exception {
		GroupViewPublishMessageActivity detail = hike("13800001006");
		detail.findViewById(R.id.iv_share).performClick();
		// The first share item goes to Weibo; with no sign-in yet, an authorize dialog asks for
		// the account.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AlertDialog authorize = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(authorize).getView()).setText("zhaolei@weibo");
		authorize.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The idle lets the post screen be started before the intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent post = shadowOf(detail).getNextStartedActivity();
		assertEquals(WeiboActivity.class.getName(), post.getComponent().getClassName());
		// The post's picture is the activity's image on the server.
		assertTrue(post.getStringExtra("picUrl").endsWith("/img/" + server.state().activity(HIKE).image + ".png"));
		// signed in: the next share opens the post at once, with the activity told
		detail.findViewById(R.id.iv_share).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		post = shadowOf(detail).getNextStartedActivity();
		assertEquals(WeiboActivity.class.getName(), post.getComponent().getClassName());
		// The second post carries the activity's text as content.
		assertTrue(post.getStringExtra("content").startsWith("我刚刚在美遇报名参加了10月19日，在“香山公园东门”举行的“周末香山徒步”活动"));

		detail.findViewById(R.id.ll_place_area).performClick();
		Intent map = shadowOf(detail).getNextStartedActivity();
		// The place opens the map with the activity's coordinates and place name as extras.
		assertEquals(MyMapLocationActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(116.19, map.getDoubleExtra("Longitude", 0), 1e-9);
		assertEquals(39.99, map.getDoubleExtra("Latitude", 0), 1e-9);
		assertEquals("香山公园东门", map.getStringExtra("MapPopTitle"));

		members(detail).getChildAt(0).findViewById(R.id.iv_user_photo).performClick();
		// The first signed-up member is user 1002.
		assertEquals(1002, shadowOf(detail).getNextStartedActivity().getIntExtra("userid", 0));
		questions(detail).getChildAt(0).findViewById(R.id.tv_name).performClick();
		// A question's asker name opens the profile of the asker, user 1006.
		assertEquals(1006, shadowOf(detail).getNextStartedActivity().getIntExtra("userid", 0));
		detail.findViewById(R.id.btnback).performClick();
		assertTrue(detail.isFinishing());
	}

	/** After its end nobody signs up or asks any more. */
	@Test
	public void anEndedActivityTakesNoSignUpsNorQuestions() throws Exception {
		// The end is moved into the past before the screen loads, so the screen sees the activity
		// as ended.
		server.state().activity(HIKE).end = "2013-10-19 17:00:00";
		GroupViewPublishMessageActivity detail = hike("13800001003");
		detail.findViewById(R.id.iv_checkin).performClick();
		assertEquals("活动已经结束", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		detail.findViewById(R.id.iv_wenwen).performClick();
		// Asking stops at the same dialog as signing up.
		assertEquals("活动已经结束", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertFalse(server.state().activity(HIKE).signups.contains(1003));
		// No editor screen was started by the ask button.
		assertEquals(null, shadowOf(detail).getNextStartedActivity());
	}

	private static ViewGroup members(GroupViewPublishMessageActivity detail) {
		// Strip of avatars of the members who signed up.
		return (ViewGroup) detail.findViewById(R.id.ll_members);
	}

	private static ViewGroup questions(GroupViewPublishMessageActivity detail) {
		// Questions area, one child per question, with its replies inside it.
		return (ViewGroup) detail.findViewById(R.id.ll_wenwen);
	}

	/** The names and texts shown under the view (times left out). */
	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// Hidden views and their subtrees are skipped, as are time views, so the lists hold no
		// changing times; empty texts are left out below.
		if (view.getVisibility() != View.VISIBLE || view.getId() == R.id.tv_time)
			return texts;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		// Descends depth first, so the texts come in layout order.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts;
	}
}
