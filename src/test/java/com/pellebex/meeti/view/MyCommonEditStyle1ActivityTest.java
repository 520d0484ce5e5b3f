/*
 * Edits user 1005's signature through the style-1 editor. The test opens that user's home page
 * directly with userid and role extras, waits for the current signature, opens the editor from the
 * change icon, types a two-line value and saves. The backend's state is checked first. The
 * editor's result is then delivered back to the page by hand, because Robolectric doesn't pass
 * results between activities on its own, and the page must show the new text.
 */
package com.pellebex.meeti.view;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.activity.NewTab1;
import com.pellebex.meeti.xmpp.XmppTool;

import server.State;

import static com.pellebex.meeti.Host.text;
import static com.pellebex.meeti.view.PickerSteps.opened;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyCommonEditStyle1ActivityTest {

	/**
	 * The backend's state, read after saving to see what the server stored.
	 */
	private State state;
	/**
	 * The screen returned by logging in, kept so closeChat can close its XMPP connection.
	 */
	private NewTab1 messages;

	@Before
	public void servers() throws Exception {
		Host.xmpp();
		state = Host.backend().state();
	}

	@After
	public void closeChat() {
		if (messages != null) {
			XmppTool.closeConnection(messages);
		}
	}

	/**
	 * My signature, edited on several lines from my own home page (the program opens it
	 * from my row in the rankings), is saved through user/manage.php and shown. The nickname and
	 * the remark name take the same way from their callers (SettingsActivityTest,
	 * UserDetailPageActivityTest).
	 */
	@Test
	public void mySignatureIsSavedOnTheServerAndShownOnMyPage() throws Exception {
		messages = Host.logIn("13800001005", "123456");
		// Built directly rather than through the rankings; userid 1005 matches the logged-in
		// account, so the page is the user's own.
		Intent own = new Intent(messages, MyUserHomePageActivity.class);
		own.putExtra("userid", 1005);
		own.putExtra("role", "VUser");
		final MyUserHomePageActivity page = Robolectric.buildActivity(MyUserHomePageActivity.class, own).setup().get();
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return "安静的美女子".equals(text(page, R.id.tv_signature));
			}
		});

		page.findViewById(R.id.iv_changesignature).performClick();
		final MyCommonEditStyle1Activity editor = opened(page, MyCommonEditStyle1Activity.class);
		// The editor's title is only checked once it reads 签名; a null view also counts as not
		// ready.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				TextView title = (TextView) editor.findViewById(R.id.tv_title);
				return title != null && "签名".equals(title.getText().toString());
			}
		});
		assertEquals("安静的美女子", text(editor, R.id.et_value));
		((EditText) editor.findViewById(R.id.et_value)).setText("安静的美女子\n周末读书");
		editor.findViewById(R.id.btnsave).performClick();
		// Waits for the editor to finish, then checks that the server stored the value with its
		// newline intact.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return editor.isFinishing();
			}
		});
		assertEquals("安静的美女子\n周末读书", state.user("1005").signature);

		// The editor's own intent, result code and result data are replayed into the page's result
		// handling.
		shadowOf(page).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		assertEquals("安静的美女子\n周末读书", text(page, R.id.tv_signature));
	}
}
