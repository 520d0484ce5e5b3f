/*
 * Builds SystemMsgActivity with no intent while Host's backend runs, and checks the URL its
 * WebView was told to load. It then fetches that page itself to check the order and content of the
 * messages, and finally presses back. No login or chat server is needed.
 */
package com.pellebex.meeti.view;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.util.HttpUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The system message page, which nothing in the current program starts: opened as the host starts it. */
@RunWith(RobolectricTestRunner.class)
public class SystemMsgActivityTest {

	@Before
	public void servers() throws Exception {
		Host.backend();
	}

	/** The page shows the server's system messages, newest first; back closes it. */
	@Test
	public void showsTheSystemMessagesNewestFirst() throws Exception {
		// setup() runs the whole start-up, so the WebView has been given its URL before loadedUrl
		// reads it.
		SystemMsgActivity messages = Robolectric.buildActivity(SystemMsgActivity.class).setup().get();
		String url = WebPages.loadedUrl(messages);
		assertEquals(HttpUtils.SERVER_URL + "system_message/index.html", url);
		String page = WebPages.get(url);
		// Order is checked by position. The newer heading must be found (an index above 0 rules
		// out -1) and must come before the welcome heading. If the welcome heading were missing,
		// its index of -1 would fail the comparison.
		int newest = page.indexOf("<h4>圈子功能上线</h4>");
		assertTrue(newest > 0 && newest < page.indexOf("<h4>欢迎来到美遇</h4>"));
		assertTrue(page.contains("<p>完善资料、上传照片，让更多人认识你。</p>"));
		messages.findViewById(R.id.btnback).performClick();
		assertTrue(messages.isFinishing());
	}
}
