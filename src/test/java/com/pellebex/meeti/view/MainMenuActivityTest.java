/*
 * Drives the older menu under Robolectric against the XMPP and backend servers. A logged-in
 * account opens the home screen and clicks its menu button, and the intent that home started is
 * replayed to build the menu itself. Each menu item is then clicked and the intent it started is
 * checked, and the home item must finish the menu. Both activities are torn down after each test,
 * menu first, and then the XMPP connection is closed.
 */
package com.pellebex.meeti.view;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.util.MeetiUtil;
import com.pellebex.meeti.xmpp.XmppTool;

import static com.pellebex.meeti.view.PickerSteps.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older menu (view.MainMenuActivity), as the older home's menu button opens it. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

	/**
	 * Kept as fields so close() can tear them down even when an assertion fails midway; either may
	 * still be null if the test stopped before building it.
	 */
	private ActivityController<MainActivity> home;
	private ActivityController<MainMenuActivity> menu;

	@Before
	public void servers() throws Exception {
		Host.xmpp();
		Host.backend();
	}

	@After
	public void close() {
		// The null checks cover a test that failed early; the menu, opened last, is destroyed
		// before the home it was opened from.
		if (menu != null) {
			menu.pause().stop().destroy();
		}
		if (home != null) {
			home.pause().stop().destroy();
		}
		XmppTool.closeConnection(RuntimeEnvironment.getApplication());
	}

	/**
	 * The home's menu button opens the menu with my name; the switch hides me;
	 * the items open my page, rank, friends, messages, coins, groups and settings; home goes back.
	 */
	@Test
	public void theMenuShowsMeAndOpensEachPart() throws Exception {
		Host.logIn("13800001003", "123456");
		home = Robolectric.buildActivity(MainActivity.class).setup();
		home.get().findViewById(R.id.btnmainmenu).performClick();
		// started checks that the click started a MainMenuActivity and returns its intent;
		// getNextStartedActivity then pops that intent from the shadow's queue, the same two steps
		// opens takes.
		Intent opened = started(home.get(), MainMenuActivity.class);
		shadowOf(home.get()).getNextStartedActivity();
		// The menu is built from the very intent home started, so it gets whatever extras home put
		// on it.
		menu = Robolectric.buildActivity(MainMenuActivity.class, opened).setup();
		MainMenuActivity screen = menu.get();
		// The name shown must be the logged-in account's name as the backend holds it.
		assertEquals("王芳", ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());

		screen.findViewById(R.id.iv_online).performClick();
		// One click on the online switch turns the stored online status off.
		assertFalse(MeetiUtil.getOnlineStatus(screen));

		// The avatar passes the logged-in account's own id, 1003; a missing extra would give the
		// default 0 and fail.
		assertEquals(1003, opens(screen, R.id.iv_touxiang, MyUserHomePageActivity.class).getIntExtra("userid", 0));
		opens(screen, R.id.menupaihang, RankActivity.class);
		// The friends item asks FriendActivity for tab index 2; a missing extra would give the
		// default 0.
		assertEquals(2, opens(screen, R.id.menufriend, FriendActivity.class).getIntExtra("index", 0));
		opens(screen, R.id.menumessage, MessageCenterActivity.class);
		opens(screen, R.id.menumeidou, GetMeiDouActivity.class);
		opens(screen, R.id.menugroup, MyGroupActivity.class);
		opens(screen, R.id.menusettings, SettingsActivity.class);
		screen.findViewById(R.id.menuhome).performClick();
		// The home item starts nothing and only finishes the menu, leaving the home underneath.
		assertTrue(screen.isFinishing());
	}

	/** Clicks the item; returns the intent of the screen it starts, which must be that one. */
	private static Intent opens(Activity screen, int item, Class<? extends Activity> target) throws Exception {
		// Each call pops exactly one intent, so the queue is empty again before the next item is
		// clicked; a wrong target fails inside started.
		screen.findViewById(item).performClick();
		started(screen, target);
		return shadowOf(screen).getNextStartedActivity();
	}
}
