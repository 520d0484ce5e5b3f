/*
 * Drives the search tab end to end under Robolectric, against local chat and backend servers. Each
 * test logs in through Host, opens the tab from the messages screen, and then works its pickers,
 * number field, search button and tab bar. The helpers chain: openSearchTab reaches the tab,
 * search taps the search button and returns the results screen, and row asks the results list's
 * adapter for a row view, optionally handing it a view to reuse. The tab field is shared with
 * closeChat, which closes the chat connection after each test only if a tab was opened.
 */
package com.pellebex.meeti.activity;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.view.MyCommonEditStyle2Activity;
import com.pellebex.meeti.widget.WheelView;
import com.pellebex.meeti.xmpp.XmppTool;

import static com.pellebex.meeti.Host.text;
import static com.pellebex.meeti.view.PickerSteps.done;
import static com.pellebex.meeti.view.PickerSteps.drag;
import static com.pellebex.meeti.view.PickerSteps.opened;
import static com.pellebex.meeti.view.PickerSteps.picker;
import static com.pellebex.meeti.view.PickerSteps.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewTab2Test {

	/**
	 * Set by each test through openSearchTab; it stays null if the login throws, which is why
	 * closeChat checks it.
	 */
	private NewTab2 tab;

	@Before
	public void servers() throws Exception {
		// Both servers are started before every test, because every test begins by logging in
		// through openSearchTab.
		Host.xmpp();
		Host.backend();
	}

	@After
	public void closeChat() {
		if (tab != null) {
			// Closes the chat connection the login opened, so it does not carry over into the next
			// test.
			XmppTool.closeConnection(tab);
		}
	}

	/** A woman picks a Beijing district and the third star level, and finds the man there. */
	@Test
	public void areaAndLevelPickedOnTheWheelsFindTheMatchingUser() throws Exception {
		// This account is let through by the picker rows; the man's account in the fourth test
		// gets a toast instead.
		tab = openSearchTab("13800001002");

		tab.findViewById(R.id.rl_line_2).performClick();
		// picker returns the editor screen that the row click started; the wheel drag below acts
		// on that screen.
		MyCommonEditStyle2Activity area = picker(tab);
		// Drags the city wheel by one position; the district shown after done follows from that
		// offset.
		drag((WheelView) area.findViewById(R.id.address_city_select_wheel), 1);
		// done confirms the picker and hands its result back to the tab, which then writes the
		// label checked next.
		done(tab, area);
		assertEquals("北京 西城", text(tab, R.id.tv_location_input));

		tab.findViewById(R.id.rl_line_3).performClick();
		MyCommonEditStyle2Activity level = picker(tab);
		// An offset of 3 on the level wheel gives the third star level checked below.
		drag((WheelView) level.findViewById(R.id.wheel), 3);
		done(tab, level);
		assertEquals("三星级", text(tab, R.id.tv_level_input));

		// Searching with both filters set returns exactly one matching user.
		ListView list = (ListView) search(tab).findViewById(R.id.lv_search_result);
		assertEquals(1, list.getAdapter().getCount());
		// Passing null as the view makes the adapter inflate a fresh row.
		assertEquals("张伟", text(row(list, 0, null), R.id.textview11));
	}

	/** By number, with my fix the row shows the distance and opens the profile. */
	@Test
	public void searchByNumberNearMeShowsTheDistanceAndOpensTheProfile() throws Exception {
		tab = openSearchTab("13800001002");
		// A network location with the current time is fed to the shadow location manager, so a
		// started service can read it.
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(39.9100);
		fix.setLongitude(116.4000);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) tab.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Runs the services the login started; they read the simulated location and store it in
		// the login preferences.
		Host.runStartedServices(tab.getApplication());
		// Waits for the stored longitude, because without it the distance column shows the unknown
		// label, as the third test shows.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return tab.getSharedPreferences("login", Context.MODE_PRIVATE).getString("longitude", null) != null;
			}
		});

		((EditText) tab.findViewById(R.id.et_meeti_number)).setText("100101");
		// With a number typed in, the search returns that one user, and the distance is measured
		// from the stored position.
		NewSearchUsers results = search(tab);
		View row = row((ListView) results.findViewById(R.id.lv_search_result), 0, null);
		assertEquals("张伟", text(row, R.id.textview11));
		assertEquals("北京", text(row, R.id.tv_location1));
		assertEquals("853米以内", text(row, R.id.tv_distance));

		row.findViewById(R.id.linlayou_item).performClick();
		// opened checks that the row tap started the profile screen and returns that screen.
		UserDetailPageActivity profile = opened(results, UserDetailPageActivity.class);
		// The profile receives the found user's numeric id, not the number that was typed.
		assertEquals(1001, profile.getIntent().getIntExtra("userid", 0));
		// Back on the results screen finishes it.
		results.findViewById(R.id.iv_back).performClick();
		assertTrue(results.isFinishing());
	}

	/** Before any fix the list still shows (distance unknown), and a recycled row shows its own user. */
	@Test
	public void withoutAFixEveryManIsListedAndRecycledRowsShowTheirOwnUser() throws Exception {
		tab = openSearchTab("13800001002");
		ListView list = (ListView) search(tab).findViewById(R.id.lv_search_result);
		// With no filters and no stored position, all four listed users come back.
		assertEquals(4, list.getAdapter().getCount());
		View first = row(list, 0, null);
		assertEquals("张伟", text(first, R.id.textview11));
		// When no longitude is stored, the distance falls back to the unknown label.
		assertEquals("未知", text(first, R.id.tv_distance));

		// Passing the first row as the view to reuse checks that the adapter rebinds every field
		// and the click listener. The tap must then open user 1004 and not the first row's user.
		View recycled = row(list, 1, first);
		assertEquals("刘洋", text(recycled, R.id.textview11));
		recycled.findViewById(R.id.linlayou_item).performClick();
		assertEquals(1004, started(tab, UserDetailPageActivity.class).getIntExtra("userid", 0));
	}

	/** The pickers are for women; a number nobody has tells the user so. */
	@Test
	public void aManGetsNoPickerAndAnUnknownNumberIsToldOff() throws Exception {
		// Both picker rows refuse this account with a toast, so two toasts appear and no picker
		// opens.
		tab = openSearchTab("13800001001");
		// Clears earlier toasts so that the count starts from zero.
		ShadowToast.reset();
		tab.findViewById(R.id.rl_line_2).performClick();
		tab.findViewById(R.id.rl_line_3).performClick();
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("你不是女生呦~~", ShadowToast.getTextOfLatestToast());

		((EditText) tab.findViewById(R.id.et_meeti_number)).setText("999999");
		tab.findViewById(R.id.btn_search).performClick();
		// The search reaches the server off the main thread, so the test waits for the third toast
		// instead of checking at once.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() == 3;
			}
		});
		assertEquals("请输入正确的美遇号", ShadowToast.getTextOfLatestToast());
	}

	/** Back asks before leaving; the tab icons open the other tabs in place of this one. */
	@Test
	public void backAsksFirstAndTheTabIconsSwitchTabs() throws Exception {
		tab = openSearchTab("13800001002");
		// Back is sent straight to onKeyDown, which shows a confirmation dialog instead of
		// finishing.
		tab.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("你确定退出吗？", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper lets the dismissal run before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(tab.isFinishing());

		// The icon starts the other tab and finishes this one.
		tab.findViewById(R.id.iv_my_24).performClick();
		started(tab, NewTab4.class);
		assertTrue(tab.isFinishing());
		// The remaining icons are tapped on the same screen, which is already finishing; only the
		// screen each one starts is checked.
		tab.findViewById(R.id.iv_haoyou_23).performClick();
		started(tab, NewFriend.class);
		tab.findViewById(R.id.iv_meiyu_21).performClick();
		started(tab, NewTab1.class);
	}

	private NewTab2 openSearchTab(String account) throws Exception {
		// Host.logIn returns the messages screen, the first tab shown after login.
		NewTab1 messages = Host.logIn(account, "123456");
		messages.findViewById(R.id.iv_faxian_12).performClick();
		return opened(messages, NewTab2.class);
	}

	private static NewSearchUsers search(NewTab2 tab) throws Exception {
		tab.findViewById(R.id.btn_search).performClick();
		return opened(tab, NewSearchUsers.class);
	}

	private static View row(ListView list, int position, View recycled) {
		// Calls the adapter directly, so rows are built without the list laying them out; a
		// recycled view that is not null is rebound in place.
		return list.getAdapter().getView(position, recycled, list);
	}
}
