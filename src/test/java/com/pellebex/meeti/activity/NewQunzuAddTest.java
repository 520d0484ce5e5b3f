/*
 * Logs 张伟 (1001) in, then starts the group screen without extras. It waits until the photo grid
 * holds one URL-tagged image per photo the backend stores for him. It then checks the title and
 * that the back button finishes the screen.
 */
package com.pellebex.meeti.activity;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.xmpp.XmppTool;

import server.MeetiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Nothing starts NewQunzuAdd, so the host starts it, without extras, after the program's start. */
@RunWith(RobolectricTestRunner.class)
public class NewQunzuAddTest {

	private MeetiServer backend;
	private NewTab1 start;

	@Before
	public void servers() throws Exception {
		Host.xmpp();
		backend = Host.backend();
	}

	@After
	public void disconnect() {
		if (start != null) {
			XmppTool.closeConnection(start);
		}
	}

	/**
	 * Counts, recursively through nested groups, only ImageViews tagged with a String starting
	 * with "http". Cells without such a tag add nothing, so the count grows as photos are bound to
	 * cells.
	 */
	private static int photoCells(ViewGroup group) {
		int count = 0;
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof ViewGroup) {
				count += photoCells((ViewGroup) child);
			} else if (child instanceof ImageView && child.getTag() instanceof String
					&& ((String) child.getTag()).startsWith("http")) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void showsMyPhotosUnderItsTitleAndBackLeaves() throws Exception {
		start = Host.logIn("13800001001", "123456");
		// Started after login so the screen can load the logged-in user's photos.
		final NewQunzuAdd screen = Robolectric.buildActivity(NewQunzuAdd.class).setup().get();
		final ViewGroup grid = (ViewGroup) screen.findViewById(R.id.rl_photos_qunzu);
		// The expected count is read from the backend, so it follows the seed.
		final int mine = backend.state().photosOf(backend.state().user(1001)).size();
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return photoCells(grid) == mine;
			}
		});
		assertEquals("群组", ((TextView) screen.findViewById(R.id.tv_title_qunzu)).getText().toString());
		screen.findViewById(R.id.btnback_quzu_add).performClick();
		assertTrue(screen.isFinishing());
	}
}
