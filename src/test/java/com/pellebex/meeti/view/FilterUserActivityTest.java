/*
 * Tests the filter form as the older MainActivity home opens it, against the local backend. Each
 * test logs in at a fixed Beijing location, starts the home, and opens the form from its filter
 * button. It then picks values on the wheels or types a group name, and passes the form's result
 * back to the home by hand. The home then searches again, and the tests count the users or groups
 * it shows. Backend state may be edited before the home starts, so its first search already sees
 * the change.
 */
package com.pellebex.meeti.view;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.widget.WheelView;
import com.pellebex.meeti.xmpp.XmppTool;

import server.State;

import static com.pellebex.meeti.Host.text;
import static com.pellebex.meeti.view.MainActivityTest.fix;
import static com.pellebex.meeti.view.MainActivityTest.pins;
import static com.pellebex.meeti.view.PickerSteps.done;
import static com.pellebex.meeti.view.PickerSteps.drag;
import static com.pellebex.meeti.view.PickerSteps.picker;
import static com.pellebex.meeti.view.PickerSteps.started;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The filter form (view.FilterUserActivity) as the older home opens it: prefilled with the
 * home's filters, it hands back every filter, and the home searches with them.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterUserActivityTest {

	/**
	 * Backend state, so a test can change a user before the home searches.
	 */
	private State state;
	/**
	 * Kept so the home can be paused, stopped and destroyed after each test.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity home;

	@Before
	public void servers() throws Exception {
		Host.xmpp();
		state = Host.backend().state();
	}

	@After
	public void close() {
		if (controller != null) {
			// Ends the home's lifecycle before the connection closes, so it does not outlive the
			// test.
			controller.pause().stop().destroy();
		}
		XmppTool.closeConnection(RuntimeEnvironment.getApplication());
	}

	/**
	 * The filter form opens with the current filters; a height and a weight (with the form's
	 * full-width dash) picked there narrow the users near me to the one who fits.
	 */
	@Test
	public void theFilterFormsHeightAndWeightNarrowTheUsersNearMe() throws Exception {
		FilterUserActivity filter = openFilter("13800001002");
		// Form defaults: all user types, all regions.
		assertEquals("全部用户", text(filter, R.id.tv_filter_usertype));
		assertEquals("全部地区", text(filter, R.id.tv_filter_region));
		// In users mode, the user filters show and the group filters are hidden.
		assertEquals(View.VISIBLE, filter.findViewById(R.id.ll_filter_user).getVisibility());
		assertEquals(View.GONE, filter.findViewById(R.id.ll_filter_group).getVisibility());

		filter.findViewById(R.id.rl_filter_shengao).performClick();
		MyCommonEditStyle2Activity height = picker(filter);
		// Dragging the height wheel 4 steps gives "170-180cm"; dragging the weight wheel 8 steps
		// gives the range below.
		drag((WheelView) height.findViewById(R.id.wheel), 4);
		done(filter, height);
		filter.findViewById(R.id.rl_filter_tizhong).performClick();
		MyCommonEditStyle2Activity weight = picker(filter);
		drag((WheelView) weight.findViewById(R.id.wheel), 8);
		done(filter, weight);
		assertEquals("170-180cm", text(filter, R.id.tv_filter_shengao));
		// The form writes the weight with a full-width dash, and the home has to search with that
		// text.
		assertEquals("65－70公斤", text(filter, R.id.tv_filter_tizhong));

		apply(filter);
		// 张伟 (178 cm, 70 kg); 赵磊 gave neither
		assertEquals(0, ((LinearLayout) home.findViewById(R.id.ll_user_near_two)).getChildCount());
		assertEquals(1, pins(home).size());
	}

	/** The form's open-ended height ("180cm以上") reaches the server as a lower bound only. */
	@Test
	public void anOpenEndedHeightFindsTheUsersAboveIt() throws Exception {
		// Changed before login, so the home's search sees 185 cm for 1006.
		state.user(1006).shengao = "185";
		FilterUserActivity filter = openFilter("13800001002");
		filter.findViewById(R.id.rl_filter_shengao).performClick();
		MyCommonEditStyle2Activity height = picker(filter);
		// One step past the 4 that gave 170-180cm lands on the open-ended height.
		drag((WheelView) height.findViewById(R.id.wheel), 5);
		done(filter, height);
		assertEquals("180cm以上", text(filter, R.id.tv_filter_shengao));
		apply(filter);
		// 赵磊 (185 cm); 张伟 (178 cm) is below
		assertEquals(0, ((LinearLayout) home.findViewById(R.id.ll_user_near_two)).getChildCount());
		assertEquals(1, pins(home).size());
	}

	/** In groups mode the form shows the group filters; the typed name narrows the groups near me. */
	@Test
	public void inGroupsModeTheTypedNameNarrowsTheGroups() throws Exception {
		fix(39.91, 116.41);
		start("13800001002");
		// Switches the home to groups mode first, so the form opens with the group filters.
		home.findViewById(R.id.zhaoren).performClick();
		FilterUserActivity filter = filter();
		assertEquals(View.GONE, filter.findViewById(R.id.ll_filter_user).getVisibility());
		assertEquals(View.VISIBLE, filter.findViewById(R.id.ll_filter_group).getVisibility());
		assertEquals("全部类型", text(filter, R.id.tv_filter_grouptype));
		((EditText) filter.findViewById(R.id.et_filter_groupsearch)).setText("美食");
		apply(filter);
		assertEquals(0, ((LinearLayout) home.findViewById(R.id.ll_user_near_two)).getChildCount());
		assertEquals(1, pins(home).size());
	}

	// ------------------------------------------------------------------ steps

	/** Logs in, the host starts the older home near the Beijing users, and the filter button opens the form. */
	private FilterUserActivity openFilter(String account) throws Exception {
		// The location is fixed before the home starts, so its first search already runs near the
		// test users.
		fix(39.91, 116.41);
		start(account);
		return filter();
	}

	private void start(String account) throws Exception {
		Host.logIn(account, "123456");
		// setup() takes the home through create, start and resume.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		home = controller.get();
	}

	private FilterUserActivity filter() throws Exception {
		home.findViewById(R.id.btnfilter).performClick();
		// Checks that the home started the form, then builds that form.
		started(home, FilterUserActivity.class);
		return Host.next(home);
	}

	/** Done on the form; its result goes back to the home, which searches again. */
	private void apply(FilterUserActivity filter) throws Exception {
		filter.findViewById(R.id.btndone).performClick();
		// The test feeds the form's result to the home by hand, using the form's own intent as the
		// request.
		shadowOf(home).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
		final LinearLayout first = (LinearLayout) home.findViewById(R.id.ll_user_near_one);
		// The home searches again asynchronously; the first row filling up marks that the new
		// results are in.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return first.getChildCount() > 0;
			}
		});
	}
}
