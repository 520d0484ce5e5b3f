/*
 * Shared steps for the group screen tests. Each walks from the older main menu to a loaded screen
 * and hands it back, waiting through Host.until wherever the screen fills itself asynchronously.
 * outdoorPage chains logIn, myGroups and groupPage, while messageCentre hands back the intent the
 * menu starts rather than a screen. The remaining steps work below the screens: apply posts a join
 * request as another user would, unread counts notices in the app's local chat table, received
 * waits for one, answered waits for a progress dialog to close, and rows reads a list's texts
 * through its adapter.
 */
package com.pellebex.meeti.view;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.util.HttpUtils;
import com.pellebex.meeti.util.MeetiUtil;
import com.pellebex.meeti.util.SqliteHelper;

import static com.pellebex.meeti.view.PickerSteps.opened;
import static com.pellebex.meeti.view.PickerSteps.started;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the group job tests do (no test itself): the program's start, then the older menu (which the
 * current program does not reach, started as the older home starts it), my groups and a group's page.
 */
public class GroupSteps {

	/** 北京户外爱好者: 张伟 (1001) owns it, 李娜 (1002) is its admin, 赵磊 (1006) and 王芳 (1003) members. */
	public static final int OUTDOOR = 2001;

	/** The older menu's 我的圈子, once my groups are listed. */
	public static MyGroupActivity myGroups() throws Exception {
		// The menu is built and set up directly, as the older home starts it; its group item opens
		// my groups.
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		menu.findViewById(R.id.menugroup).performClick();
		final MyGroupActivity groups = opened(menu, MyGroupActivity.class);
		// My groups load asynchronously; polls until the list shows a row.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) groups.findViewById(R.id.list)).getChildCount() > 0;
			}
		});
		return groups;
	}

	/** The page of the group in that row of my groups, once it shows the group. */
	public static GroupInfoActivity groupPage(MyGroupActivity groups, int row) throws Exception {
		ListView list = (ListView) groups.findViewById(R.id.list);
		// The row index serves as both position and id of the click.
		list.performItemClick(list.getChildAt(row), row, row);
		final GroupInfoActivity page = opened(groups, GroupInfoActivity.class);
		// The page counts as loaded once its intro text is filled.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) page.findViewById(R.id.tv_group_intro)).getText().length() > 0;
			}
		});
		return page;
	}

	/** 北京户外爱好者's page, for the user of the account (a member of it, first in my groups). */
	public static GroupInfoActivity outdoorPage(String account) throws Exception {
		// Logs in first, because my groups list the logged-in user's groups; the outdoor group
		// must be that account's row 0.
		Host.logIn(account);
		return groupPage(myGroups(), 0);
	}

	/** The older menu's 消息, the message centre, as started. */
	public static Intent messageCentre() throws Exception {
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		menu.findViewById(R.id.menumessage).performClick();
		started(menu, MessageCenterActivity.class);
		// The menu's next started intent is handed back so the caller can build the message centre
		// from it.
		return shadowOf(menu).getNextStartedActivity();
	}

	/** The user asks to join the group from his own phone, as a group's page does. */
	public static void apply(int user, int group) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("gid", String.valueOf(group));
		params.put("using", String.valueOf(user));
		// The request is signed with the key MeetiUtil.calcAuthKey derives from the user's own id,
		// not the logged-in user's.
		params.put("s", MeetiUtil.calcAuthKey(String.valueOf(user)));
		// The response is not read; callers check the effect through the server state or the
		// notice it causes.
		HttpUtils.doPost("group/joinGroup.php", params);
	}

	/** Waits until this device holds the notice (from admin, over XMPP), unread, under that type. */
	public static void received(final Context context, final String type, final String text) throws Exception {
		// Polls until at least one matching unread row is stored.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return unread(context, type, text) > 0;
			}
		});
	}

	/** How many unread notices of that type this device holds (with that text, if not null). */
	public static long unread(Context context, String type, String text) {
		SqliteHelper helper = new SqliteHelper(context);
		SQLiteDatabase database = helper.getDatabase();
		// Counts rows with isNew=1 of the type. A null text becomes the pattern %, which matches
		// any text; a given text matches itself through like, so any % or _ it contains acts as a
		// wildcard.
		Cursor cursor = database.rawQuery("select count(*) from chat where msgType=? and isNew=1 and msgText like ?",
				new String[] { type, text == null ? "%" : text });
		// count(*) always yields exactly one row, so moveToFirst needs no check.
		cursor.moveToFirst();
		long count = cursor.getLong(0);
		cursor.close();
		// The database goes back through the helper instead of being closed here.
		helper.releaseDb(database);
		return count;
	}

	/** Waits until the screen's work that shows the progress dialog (MyAsyncTask's) is answered. */
	public static void answered() throws Exception {
		// The latest dialog is captured at once, so this must be called right after the action
		// that raises it; otherwise an older, already closed dialog ends the wait at once.
		final Dialog progress = ShadowDialog.getLatestDialog();
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return !progress.isShowing();
			}
		});
	}

	/** The texts of the list's rows under the view id, once the list has rows. */
	public static List<String> rows(final ListView list, int id) throws Exception {
		// Waits for a non-empty adapter, so a list that stays empty never satisfies the wait;
		// check getCount directly to expect an empty list.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Row views are built fresh from the adapter rather than read from the screen, so rows
			// out of view count too.
			View row = list.getAdapter().getView(i, null, list);
			texts.add(((TextView) row.findViewById(id)).getText().toString());
		}
		return texts;
	}
}
