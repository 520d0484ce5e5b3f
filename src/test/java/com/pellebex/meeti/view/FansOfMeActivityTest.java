/*
 * Tests the fans list screen after a login, building it directly with a bare intent and no extras.
 * Once msgcenter/fensi.php has answered, it checks the list order, a marker on one row, the intent
 * a row click starts, and that back finishes the screen.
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.activity.NewTab1;
import com.pellebex.meeti.xmpp.XmppTool;

import static com.pellebex.meeti.view.MyUserHomePageActivityTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FansOfMeActivityTest {

	private NewTab1 start;

	@Before
	public void servers() throws Exception {
		Host.xmpp();
		Host.backend();
	}

	@After
	public void disconnect() {
		if (start != null)
			XmppTool.closeConnection(start);
	}

	/**
	 * My fans (msgcenter/fensi.php), newest first, as the message centre opens the screen
	 * (no extras; nothing in the program reaches it); a row opens the fan's home page; back closes.
	 */
	@Test
	public void myFansListedOpenTheirPages() throws Exception {
		start = logIn();
		// Built with a bare intent, like the message centre's launch without extras.
		FansOfMeActivity fans = Robolectric.buildActivity(FansOfMeActivity.class, new Intent(start, FansOfMeActivity.class))
				.setup().get();
		final ListView list = (ListView) fans.findViewById(R.id.list);
		// The adapter is null or empty until the server has answered.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_nickname)).getText().toString());
		// The list order is newest first.
		assertEquals(Arrays.asList("赵磊", "陈静", "刘洋", "李娜", "美遇小助手"), names);
		// On row 1 the iv_v view is visible.
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.iv_v).getVisibility());

		// Clicks row 2 with position and id 2; the intent that follows must carry that fan's
		// userid 1004 and the role "User".
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		// Only the started intent is checked; the home page itself is not launched.
		Intent page = shadowOf(fans).getNextStartedActivity();
		assertEquals(MyUserHomePageActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(1004, page.getIntExtra("userid", 0));
		assertEquals("User", page.getStringExtra("role"));
		fans.findViewById(R.id.btnback).performClick();
		assertTrue(fans.isFinishing());
	}
}
