/*
 * Tests another user's profile against the backend: header, photos and fans, following and
 * unfollowing, blacklisting, reporting, remark names, and the chat, album and fan links.
 * openFriend logs in as user 1001, opens the friends tab, finds the row by its shown name and uses
 * loaded to wait until the profile has bound its data. start keeps the first screen so closeChat
 * can close the chat connection. The toast, more, item and chooseForToast helpers turn each
 * asynchronous action into the toast text it ends with, and user reads the server's state so tests
 * can check that an action reached the server.
 */
package com.pellebex.meeti.activity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.view.ChatViewActivity;
import com.pellebex.meeti.view.MyCommonEditStyle1Activity;
import com.pellebex.meeti.xmpp.XmppTool;

import server.MeetiServer;
import server.State;

import static com.pellebex.meeti.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Another user's profile, reached as the user does: log in, the friends tab, a friend's row. */
@RunWith(RobolectricTestRunner.class)
public class UserDetailPageActivityTest {

	private MeetiServer backend;
	/**
	 * Set in openFriend right after login, so closeChat can close the connection even if a later
	 * step fails.
	 */
	private Activity start;

	@Before
	public void servers() throws Exception {
		Host.xmpp();
		backend = Host.backend();
	}

	@After
	public void closeChat() {
		if (start != null) {
			XmppTool.closeConnection(start);
		}
	}

	/** Logs in as 张伟 (1001), opens the friends tab and taps the row that shows the name. */
	private UserDetailPageActivity openFriend(String shownName) throws Exception {
		NewTab1 tab = Host.logIn("13800001001", "123456");
		start = tab;
		tab.findViewById(R.id.iv_haoyou_13).performClick();
		NewFriend friends = Host.next(tab);
		final ListView list = (ListView) friends.findViewById(R.id.new_listview_friend);
		// The list fills after a server reply, so the test waits for at least one row.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		ListAdapter adapter = list.getAdapter();
		// Rows are built straight from the adapter, and the first one whose name text matches is
		// tapped.
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (((TextView) row.findViewById(R.id.tv_user_name)).getText().toString().equals(shownName)) {
				row.findViewById(R.id.rl_userinfo).performClick();
				return loaded((UserDetailPageActivity) Host.next(friends));
			}
		}
		// Reached only when no row shows that name.
		throw new AssertionError("no friend row " + shownName);
	}

	/** Waits until the page has bound its data (its buttons get their listener last). */
	private static UserDetailPageActivity loaded(final UserDetailPageActivity page) throws Exception {
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				// iv_more gets its listener last, so checks made before this point could see empty
				// fields.
				return page.findViewById(R.id.iv_more).hasOnClickListeners();
			}
		});
		return page;
	}

	private static int visibility(Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	/** Clicks a view and waits for the toast the task ends with. */
	private static String clickForToast(View view) throws Exception {
		// Clearing earlier toasts first means the wait below returns only the toast this click
		// causes.
		ShadowToast.reset();
		view.performClick();
		return toast();
	}

	private static String toast() throws Exception {
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				// The toast comes when the server call finishes, so it has to be polled for.
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	/** Opens the "more" dialog and returns its items. */
	private static AlertDialog more(UserDetailPageActivity page) {
		page.findViewById(R.id.iv_more).performClick();
		// The latest dialog is the one this tap showed.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String item(AlertDialog dialog, int index) {
		return shadowOf(dialog).getItems()[index].toString();
	}

	private static String chooseForToast(AlertDialog dialog, int index) throws Exception {
		ShadowToast.reset();
		shadowOf(dialog).clickOnItem(index);
		return toast();
	}

	private State.User user(int id) {
		return backend.state().user(id);
	}

	@Test
	public void showsTheProfileItsPhotosAndItsFans() throws Exception {
		UserDetailPageActivity page = openFriend("李娜(娜娜)");
		assertEquals("李娜", text(page, R.id.tv_title));
		assertEquals("李娜", text(page, R.id.tv_user_name));
		// The location is the province and the city joined with no separator.
		assertEquals(user(1002).province + user(1002).city, text(page, R.id.tv_user_location));
		assertEquals(View.VISIBLE, visibility(page, R.id.rl_bottom));
		// 1002 has two photos, not yet in the cache: the gallery shows them.
		assertEquals(2, ((Gallery) page.findViewById(R.id.gallery)).getAdapter().getCount());
		// Her fans: the system account, 张伟 and 赵磊.
		assertEquals("3", text(page, R.id.tv_fans_count));
		assertEquals(View.VISIBLE, visibility(page, R.id.rl_fans_3));
		assertEquals(View.GONE, visibility(page, R.id.rl_fans_4));
	}

	@Test
	public void unfollowThenFollowAgain() throws Exception {
		UserDetailPageActivity page = openFriend("赵磊");
		// User 1006 starts out followed, so the first tap unfollows, and the server state confirms
		// it.
		assertEquals("您取消了关注赵磊!", clickForToast(page.findViewById(R.id.iv_add_attention)));
		assertFalse(user(1001).following.contains(1006));
		// Not followed: the more dialog has no remark item.
		assertEquals(3, shadowOf(more(page)).getItems().length);
		// Dismissed so that the next call to more opens and reads a fresh dialog.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		assertEquals("您关注了赵磊!", clickForToast(page.findViewById(R.id.iv_add_attention)));
		assertTrue(user(1001).following.contains(1006));
		// Once the user is followed, the remark item is the third entry.
		assertEquals("备注名", item(more(page), 2));
	}

	@Test
	public void followRefusedByTheServerLeavesTheUserUnfollowed() throws Exception {
		// Putting 1001 on 1006's blacklist makes the server refuse a follow.
		user(1006).blacklist.add(1001);
		UserDetailPageActivity page = openFriend("赵磊");
		// The first tap unfollows, which the server allows; the second tries to follow and is
		// refused.
		clickForToast(page.findViewById(R.id.iv_add_attention));
		assertEquals("对方已将你拉黑，无法关注", clickForToast(page.findViewById(R.id.iv_add_attention)));
		assertFalse(user(1001).following.contains(1006));
		// Still unfollowed: the next tap follows again rather than unfollowing.
		assertEquals(3, shadowOf(more(page)).getItems().length);
	}

	@Test
	public void blacklistThenTakeOffTheBlacklist() throws Exception {
		UserDetailPageActivity page = openFriend("陈静");
		AlertDialog dialog = more(page);
		assertEquals("拉黑", item(dialog, 0));
		// The first item toggles between blacklisting and lifting the blacklist, and each choice
		// changes user 1001's blacklist on the server.
		assertEquals("您拉黑了陈静", chooseForToast(dialog, 0));
		assertTrue(user(1001).blacklist.contains(1005));
		dialog = more(page);
		assertEquals("取消拉黑", item(dialog, 0));
		assertEquals("您取消了拉黑陈静", chooseForToast(dialog, 0));
		assertFalse(user(1001).blacklist.contains(1005));
		assertEquals("拉黑", item(more(page), 0));
	}

	@Test
	public void reportThanksTheUserAndReachesTheServer() throws Exception {
		UserDetailPageActivity page = openFriend("陈静");
		AlertDialog dialog = more(page);
		assertEquals("举报", item(dialog, 1));
		assertEquals("您的举报信息已发送成功，谢谢！", chooseForToast(dialog, 1));
		// The newest report on the server carries the sender and target ids.
		State.Note report = backend.state().reports.get(backend.state().reports.size() - 1);
		assertEquals(1001, report.from);
		assertEquals(1005, report.to);
	}

	@Test
	public void remarkNameIsSavedAndShown() throws Exception {
		UserDetailPageActivity page = openFriend("赵磊");
		// An empty remark leaves the name bare, with no brackets.
		remark(page, "");
		assertEquals("赵磊", text(page, R.id.tv_user_name));
		remark(page, "磊子");
		// A remark is shown in brackets after the name, in both the name field and the title.
		assertEquals("赵磊(磊子)", text(page, R.id.tv_user_name));
		assertEquals("赵磊(磊子)", text(page, R.id.tv_title));
		// The server keys remarks by the other user's id as text.
		assertEquals("磊子", user(1001).remarks.get("1006"));
		// the toasts and the chat keep his own name
		assertEquals("您取消了关注赵磊!", clickForToast(page.findViewById(R.id.iv_add_attention)));
	}

	/** The more dialog's 备注名, a remark typed and saved, and the page given the editor's result. */
	private static void remark(UserDetailPageActivity page, String remark) throws Exception {
		// The third item opens the remark editor, which Host.next returns.
		shadowOf(more(page)).clickOnItem(2);
		final MyCommonEditStyle1Activity editor = Host.next(page);
		assertEquals("备注名", text(editor, R.id.tv_title));
		((EditText) editor.findViewById(R.id.et_value)).setText(remark);
		editor.findViewById(R.id.btnsave).performClick();
		// Saving goes through the server, and the editor finishes only after that.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return editor.isFinishing();
			}
		});
		// The editor's result is delivered to the page explicitly through the shadow, with the
		// editor's own start intent as the request, so the page updates its name.
		shadowOf(page).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(),
				shadowOf(editor).getResultIntent());
	}

	@Test
	public void chatAlbumAFansProfileAndBack() throws Exception {
		UserDetailPageActivity page = openFriend("李娜(娜娜)");
		page.findViewById(R.id.iv_chat).performClick();
		// peek leaves the intent queued so that Host.next can still build the chat screen from it.
		Intent intent = shadowOf(page).peekNextStartedActivity();
		assertEquals(1002, intent.getIntExtra("userid", 0));
		assertEquals("Female", intent.getStringExtra("gender"));
		assertEquals("1", intent.getStringExtra("touxiang_check"));
		assertTrue(intent.getStringExtra("photo").endsWith(".png"));
		ChatViewActivity chat = Host.next(page);
		assertEquals("李娜", text(chat, R.id.tv_title));

		page.findViewById(R.id.iv_album).performClick();
		// The album receives the id as text, unlike the int extra the chat receives.
		assertEquals("1002", shadowOf(page).peekNextStartedActivity().getStringExtra("userid"));
		NewAlbumActivity album = Host.next(page);
		final ViewGroup grid = (ViewGroup) album.findViewById(R.id.rl_photos);
		final List<String> shown = new ArrayList<String>();
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				// Cleared on every poll, so the grid is searched afresh and no address is counted
				// twice.
				shown.clear();
				photos(grid, shown);
				return shown.size() > 0;
			}
		});
		List<String> hers = new ArrayList<String>();
		for (State.Photo photo : backend.state().photosOf(user(1002))) {
			// Only the ending is compared, since the shown addresses begin with the server's http
			// address.
			hers.add("/img/" + photo.image + ".png");
		}
		assertEquals(2, shown.size());
		for (int i = 0; i < shown.size(); i++) {
			// Order matters: the i-th shown photo must match the i-th photo the server lists.
			assertTrue(shown.get(i), shown.get(i).endsWith(hers.get(i)));
		}
		// her album offers no editing and no upload to him
		assertEquals(View.GONE, visibility(album, R.id.btnedit));
		assertEquals(View.GONE, visibility(album, R.id.iv_uploadphoto));

		// Tapping the first fan avatar opens that fan's profile.
		page.findViewById(R.id.iv_fans_1).performClick();
		UserDetailPageActivity fan = loaded((UserDetailPageActivity) Host.next(page));
		// The server lists her fans from the last user back: 赵磊 (1006) comes first.
		assertEquals("赵磊", text(fan, R.id.tv_user_name));
		// Back on the fan's profile finishes only that screen and leaves the first profile open.
		fan.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(fan.isFinishing());
		assertFalse(page.isFinishing());
		page.findViewById(R.id.iv_back).performClick();
		assertTrue(page.isFinishing());
	}

	/** The addresses that the album grid's image cells carry. */
	private static void photos(View view, List<String> addresses) {
		// Only image views tagged with an address starting with http count; the tag holds the
		// address the cell loads.
		if (view instanceof ImageView && view.getTag() instanceof String
				&& ((String) view.getTag()).startsWith("http")) {
			addresses.add((String) view.getTag());
		}
		// Descends depth first through every group, so addresses are collected in layout order.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				photos(((ViewGroup) view).getChildAt(i), addresses);
			}
		}
	}
}
