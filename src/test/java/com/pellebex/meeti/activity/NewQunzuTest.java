/*
 * Logs in user 1006 and starts the groups screen. The avatar on that screen opens the
 * recommended-friends list. The test waits for rows and reduces each to "name source
 * follow-label", with the source only when shown. It checks them in the list's order.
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.xmpp.XmppTool;

import static org.junit.Assert.assertEquals;

/**
 * Rows are read through the adapter, so every recommendation is checked, not only those on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NewQunzuTest {

	private NewTab1 tab;

	@Before
	public void servers() throws Exception {
		Host.xmpp();
		Host.backend();
	}

	@After
	public void disconnect() {
		XmppTool.closeConnection(tab);
	}

	/** The avatar opens the recommended friends (same school, company or trade) with their follow state. */
	@Test
	public void avatarOpensRecommendedFriendsWithSourceAndFollowState() throws Exception {
		tab = Host.logIn("13800001006");
		// nothing in the current program opens this screen: it starts as the host starts it
		NewQunzu groups = Robolectric.buildActivity(NewQunzu.class).setup().get();
		groups.findViewById(R.id.qunzu_touxiang).performClick();
		// Host.next gives the activity the avatar click started.
		NewHeadRecommended recommended = Host.next(groups);

		final ListView list = (ListView) recommended.findViewById(R.id.new_listview_recommended);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for at least one row because the adapter can exist before its data
				// arrives.
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView source = (TextView) row.findViewById(R.id.tv_laiyuan);
			// For example, 李娜's row has its source hidden and gives "李娜 已关注". 张伟's shows 同学 and
			// gives "张伟 同学 已关注". The follow label is trimmed of surrounding spaces.
			rows.add(((TextView) row.findViewById(R.id.text_invite_name)).getText() + " "
					+ (source.getVisibility() == View.VISIBLE ? source.getText() + " " : "")
					+ ((TextView) row.findViewById(R.id.tv_guanzhu)).getText().toString().trim());
		}
		// 张伟 and 王芳 went to my school, 李娜 works in my trade; I follow 张伟 and 李娜
		assertEquals(Arrays.asList("张伟 同学 已关注", "李娜 已关注", "王芳 同学 关注"), rows);
	}
}
