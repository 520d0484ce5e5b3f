/*
 * Checks the friends tab of user 1001 and holds the list helpers that other tests in the package
 * call. The before step logs in, taps the start screen's friends icon and keeps the tab it starts.
 * names waits for a filled adapter and reads each row's name from a freshly built row view. row
 * scrolls a list to an index and waits until that child exists, and texts gathers visible text
 * recursively. meTab opens the me tab and waits until its title shows the account-number label.
 */
package com.pellebex.meeti.activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.xmpp.XmppTool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewFriendTest {

	private NewFriend friends;

	@Before
	public void friendsTab() throws Exception {
		Host.xmpp();
		Host.backend();
		NewTab1 tab = Host.logIn("13800001001");
		tab.findViewById(R.id.iv_haoyou_13).performClick();
		friends = Host.next(tab);
	}

	@After
	public void disconnect() {
		XmppTool.closeConnection(friends);
	}

	/** The friends tab lists my mutual follows and my fan count; a row opens the profile. */
	@Test
	public void listsMutualFollowsWithMyFanCountAndOpensAProfile() throws Exception {
		ListView list = (ListView) friends.findViewById(R.id.new_listview_friend);
		assertEquals(Arrays.asList("陈静", "赵磊", "李娜(娜娜)", "美遇小助手"), names(list));
		// The fan count shown is 5, as many as the names NewFensi lists for the same user.
		assertEquals("5", ((TextView) friends.findViewById(R.id.tv_fensi_value)).getText().toString());

		row(list, 2).findViewById(R.id.rl_userinfo).performClick();
		Intent profile = shadowOf(friends).getNextStartedActivity();
		assertEquals(UserDetailPageActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(1002, profile.getIntExtra("userid", 0));
	}

	/** The fans row opens my fans. */
	@Test
	public void fansRowOpensMyFans() throws Exception {
		friends.findViewById(R.id.rl_fensi).performClick();
		NewFensi fans = Host.next(friends);
		ListView list = (ListView) fans.findViewById(R.id.new_listview_guanzhu);
		assertEquals(Arrays.asList("赵磊", "陈静", "刘洋", "李娜(娜娜)", "美遇小助手"), names(list));
	}

	/** The search row opens the search tab, which finds a friend by number. */
	@Test
	public void searchRowFindsAFriendByNumber() throws Exception {
		friends.findViewById(R.id.rl_search).performClick();
		final NewTab2 search = Host.next(friends);
		// the device's fix, which the search results measure distances from
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(39.91);
		fix.setLongitude(116.41);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) search.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Runs the services the app started, so the simulated fix can be read. The wait below ends
		// once a longitude is saved in the login preferences.
		Host.runStartedServices(search.getApplication());
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return search.getSharedPreferences("login", Context.MODE_PRIVATE).getString("longitude", null) != null;
			}
		});

		((EditText) search.findViewById(R.id.et_meeti_number)).setText("100106");
		search.findViewById(R.id.btn_search).performClick();
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				// The result screen starts only after the search answer comes back, so the test
				// waits for that intent before taking it.
				return shadowOf(search).peekNextStartedActivity() != null;
			}
		});
		NewSearchUsers found = Host.next(search);
		ListView list = (ListView) found.findViewById(R.id.lv_search_result);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(texts(row(list, 0)).contains("赵磊"));
	}

	/** Back asks before leaving; the tab bar opens the me tab. */
	@Test
	public void tabBarOpensTheMeTabAndBackAsksBeforeLeaving() throws Exception {
		friends.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你确定退出吗？", shadowOf(dialog).getMessage().toString());
		// The negative button must close the dialog and leave the tab open.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!dialog.isShowing() && !friends.isFinishing());

		friends.findViewById(R.id.iv_my_34).performClick();
		// The tab bar changes screens by starting NewTab4 and finishing this tab.
		assertEquals(NewTab4.class.getName(), shadowOf(friends).getNextStartedActivity().getComponent().getClassName());
		assertTrue(friends.isFinishing());
	}

	/** The me tab, from the messages tab's icon, once it shows my data. */
	static NewTab4 meTab(String account) throws Exception {
		NewTab1 messages = Host.logIn(account);
		messages.findViewById(R.id.iv_my_14).performClick();
		final NewTab4 me = Host.next(messages);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) me.findViewById(R.id.tv_title)).getText().toString().startsWith("美遇号");
			}
		});
		return me;
	}

	/** The names in the list's rows, once it has rows. */
	static List<String> names(final ListView list) throws Exception {
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built by getView with no recycled view, so rows outside the visible area
			// are read too, and the ListView's children are left alone.
			View row = list.getAdapter().getView(i, null, list);
			names.add(((TextView) row.findViewById(R.id.tv_user_name)).getText().toString());
		}
		return names;
	}

	/** The row at the index, scrolled into view as the user would. */
	static View row(final ListView list, final int index) throws Exception {
		// setSelection only requests a scroll. The child exists after layout, so the wait repeats
		// the lookup.
		list.setSelection(index);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				// Children are counted from the first visible position. For example, with position
				// 3 first visible, index 5 is child 2.
				return list.getChildAt(index - list.getFirstVisiblePosition()) != null;
			}
		});
		return list.getChildAt(index - list.getFirstVisiblePosition());
	}

	/** Every text shown under the view. */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// A view that is not VISIBLE, whether INVISIBLE or GONE, adds nothing, and its subtree is
		// skipped.
		if (view.getVisibility() != View.VISIBLE)
			return texts;
		if (view instanceof TextView)
			texts.add(((TextView) view).getText().toString());
		// A view that is both a TextView and a ViewGroup adds its own text first, then its
		// children's.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts;
	}
}
