/*
 * Covers the picker's styles through their real callers: the older profile editor for the text,
 * number, date and tick-list styles, and a group event's question list for the reply style. Each
 * case clicks a row on the caller, takes the opened picker with picker, changes its value, and
 * hands the result back with done. It then reads the caller's view or the server's state. screen
 * holds whichever screen logging in returned, so the connection can be closed after each test.
 */
package com.pellebex.meeti.view;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.xmpp.XmppTool;

import server.State;

import static com.pellebex.meeti.Host.text;
import static com.pellebex.meeti.view.PickerSteps.done;
import static com.pellebex.meeti.view.PickerSteps.opened;
import static com.pellebex.meeti.view.PickerSteps.picker;
import static org.junit.Assert.assertEquals;

/**
 * Each style of the picker shows the caller's value and returns the new one to it. The
 * one-wheel and the province and city wheels are in NewTab2Test and NewSearchUserActivityTest;
 * no caller uses style 7 (date and time).
 */
@RunWith(RobolectricTestRunner.class)
public class MyCommonEditStyle2ActivityTest {

	/**
	 * The backend's state, read to check the posted reply.
	 */
	private State state;
	/**
	 * Set by whichever login a test used; null if the test failed before logging in.
	 */
	private Activity screen;

	@Before
	public void servers() throws Exception {
		Host.xmpp();
		state = Host.backend().state();
	}

	@After
	public void closeChat() {
		if (screen != null) {
			XmppTool.closeConnection(screen);
		}
	}

	/** Styles 0 (one line with a hint), 1 (several lines) and 2 (number with its unit). */
	@Test
	public void theEditBoxesShowTheCallersValueAndReturnTheTypedText() throws Exception {
		ChangeMyUserInfoActivity editor = olderProfileEditor();

		editor.findViewById(R.id.rl_nickname).performClick();
		MyCommonEditStyle2Activity nickname = picker(editor);
		// Style 0 shows its hint together with the nickname the caller passed.
		assertEquals("昵称只能使用中文、英文或数字", text(nickname, R.id.tv_hint));
		assertEquals("李娜", text(nickname, R.id.et_value));
		((EditText) nickname.findViewById(R.id.et_value)).setText("娜娜");
		// done returns the picker's result to the editor, whose row then shows the new text.
		done(editor, nickname);
		assertEquals("娜娜", text(editor, R.id.tv_base_nickname));

		editor.findViewById(R.id.rl_jianli).performClick();
		MyCommonEditStyle2Activity resume = picker(editor);
		((EditText) resume.findViewById(R.id.et_value)).setText("设计师\n五年");
		// The newline survives the round trip into the caller's row.
		done(editor, resume);
		assertEquals("设计师\n五年", text(editor, R.id.tv_jianli));

		editor.findViewById(R.id.rl_shengao).performClick();
		MyCommonEditStyle2Activity height = picker(editor);
		// Style 2 shows the unit beside the number, with the caller's 165 as the value.
		assertEquals("cm", text(height, R.id.tv_unit));
		assertEquals("165", text(height, R.id.et_value));
		((EditText) height.findViewById(R.id.et_value)).setText("166");
		done(editor, height);
		assertEquals("166", text(editor, R.id.tv_shengao));
	}

	/** Styles 3 (date) and 6 (list to tick). */
	@Test
	public void theDateAndTheTickedListReturnToTheCaller() throws Exception {
		ChangeMyUserInfoActivity editor = olderProfileEditor();

		editor.findViewById(R.id.rl_birthday).performClick();
		MyCommonEditStyle2Activity birthday = picker(editor);
		DatePicker date = (DatePicker) birthday.findViewById(R.id.datepicker);
		// DatePicker months count from 0, so 8 is the ninth month, matching the 1990-09-20 the
		// editor shows.
		assertEquals(1990, date.getYear());
		assertEquals(8, date.getMonth());
		assertEquals(20, date.getDayOfMonth());
		// Month 0 must come back as 01 in the caller's text, giving 1991-01-05.
		date.updateDate(1991, 0, 5);
		done(editor, birthday);
		assertEquals("1991-01-05", text(editor, R.id.tv_base_birthday));

		editor.findViewById(R.id.rl_techang).performClick();
		MyCommonEditStyle2Activity skills = picker(editor);
		ListView list = (ListView) skills.findViewById(R.id.listview);
		// Ticks positions 2 and 6; the caller shows the two ticked labels joined by a comma.
		tick(list, 2);
		tick(list, 6);
		done(editor, skills);
		assertEquals("美声,瑜伽", text(editor, R.id.tv_techang));
	}

	/** Style 8 (several lines, answered with the id it was given): the owner's reply to a question is posted. */
	@Test
	public void theReplyReturnsWithItsQuestionAndIsPosted() throws Exception {
		screen = Host.logIn("13800001001", "123456");
		Intent group = new Intent(screen, GroupInfoActivity.class);
		group.putExtra("groupId", "2001");
		group.putExtra("groupName", "北京户外爱好者");
		group.putExtra("index", 0);
		group.putExtra("isprivate", "1");
		group.putExtra("member_type", "1Owner");
		// The extras the group screen needs; member_type 1Owner makes the logged-in user the
		// owner, whose reply this is.
		final GroupInfoActivity info = Robolectric.buildActivity(GroupInfoActivity.class, group).setup().get();
		final ListView activities = (ListView) info.findViewById(R.id.list_group_activity);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for the activity list to load before its first row is clicked.
				return activities.getAdapter().getCount() > 0;
			}
		});
		// performItemClick needs a view, so a fresh one is built from the adapter for position 0.
		activities.performItemClick(activities.getAdapter().getView(0, null, activities), 0, 0);
		final GroupViewPublishMessageActivity event = opened(info, GroupViewPublishMessageActivity.class);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				LinearLayout questions = (LinearLayout) event.findViewById(R.id.ll_wenwen);
				// The questions are added to ll_wenwen after loading; the first child is the
				// question that gets the reply.
				return questions != null && questions.getChildCount() > 0;
			}
		});

		((LinearLayout) event.findViewById(R.id.ll_wenwen)).getChildAt(0).findViewById(R.id.iv_btnreply).performClick();
		MyCommonEditStyle2Activity reply = picker(event);
		((EditText) reply.findViewById(R.id.et_value)).setText("不用，山路很好走");
		done(event, reply);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return "回复成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The newest comment on activity 3001 is the reply; its reply field must link it to
		// question 7001, the id the picker returned with.
		State.Comment posted = state.activity(3001).comments.get(state.activity(3001).comments.size() - 1);
		assertEquals(7001, posted.reply);
		assertEquals("不用，山路很好走", posted.body);
	}

	/**
	 * The older profile editor, after logging in: the program reaches it from my own page in the
	 * rankings, and it takes no extras.
	 */
	private ChangeMyUserInfoActivity olderProfileEditor() throws Exception {
		// Account 1002, whose stored birthday of 1990-09-20 is what the wait below expects.
		screen = Host.logIn("13800001002", "123456");
		// Built with no extras; the wait below ends only when the birthday has been filled in.
		final ChangeMyUserInfoActivity editor = Robolectric.buildActivity(ChangeMyUserInfoActivity.class).setup().get();
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return "1990-09-20".equals(text(editor, R.id.tv_base_birthday));
			}
		});
		return editor;
	}

	private static void tick(ListView list, int position) {
		// The row comes from the adapter for that position, not from the list's children, so it
		// works whether or not the row is laid out.
		View row = list.getAdapter().getView(position, null, list);
		((CheckBox) row.findViewById(R.id.cb_checkbox)).performClick();
	}
}
