/*
 * Checks the verification screen of the me tab. openAuth logs in an account, opens the screen and
 * waits until the industry text is filled. image reads which drawable resource an ImageView was
 * built from, so the tests can tell the verified mark img_auth from the apply mark apply_auth. The
 * tests compare a verified account with an unverified one, and check that only the apply mark
 * starts NewApplyDialog. They use NewTab4Test.opened for the back and tab-bar buttons.
 */
package com.pellebex.meeti.activity;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.xmpp.XmppTool;

import static com.pellebex.meeti.Host.text;
import static com.pellebex.meeti.activity.NewTab4Test.opened;
import static com.pellebex.meeti.view.MyAlbumActivityTest.meTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewAuthTest {

	private NewTab1 start;

	@Before
	public void servers() throws Exception {
		Host.xmpp();
		Host.backend();
	}

	@After
	public void disconnect() {
		if (start != null) {
			XmppTool.closeConnection(start);
		}
	}

	/** The program's start, the me tab, then its verification row; returns the screen once loaded. */
	private NewAuth openAuth(String phone) throws Exception {
		start = Host.logIn(phone, "123456");
		NewTab4 tab = meTab(start);
		tab.findViewById(R.id.rl_my_auth).performClick();
		final NewAuth auth = Host.next(tab);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				// openAuth also serves the unverified account 1004, so that account must have an
				// industry text too, or this wait never ends.
				return text(auth, R.id.text_auth_mhangye).length() > 0;
			}
		});
		return auth;
	}

	private static int image(Activity activity, int id) {
		// getCreatedFromResId gives the resource id the drawable was inflated from. It is compared
		// with R.drawable ids.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void showsWhatIsVerified() throws Exception {
		final NewAuth auth = openAuth("13800001001");
		assertEquals(View.VISIBLE, auth.findViewById(R.id.image_head_auth_do).getVisibility());
		assertEquals("张伟", text(auth, R.id.text_auth_mname));
		assertEquals(View.VISIBLE, auth.findViewById(R.id.image_auth_name_do).getVisibility());
		assertEquals("京华科技", text(auth, R.id.text_mgongsi));
		assertEquals("工程师", text(auth, R.id.text_zongcai));
		// The company row shows the verified mark and the school row the apply mark, so both cases
		// appear in one profile.
		assertEquals(R.drawable.img_auth, image(auth, R.id.image_mgongsi_do));
		assertEquals("互联网", text(auth, R.id.text_auth_mhangye));
		assertEquals(View.VISIBLE, auth.findViewById(R.id.image_hangye_do).getVisibility());
		assertEquals("北京大学", text(auth, R.id.text_auth_school));
		assertEquals(R.drawable.apply_auth, image(auth, R.id.image_school_do));
		// The head photo arrives after the texts, so the test waits for a drawable instead of
		// checking at once.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) auth.findViewById(R.id.image_auth_head)).getDrawable() != null;
			}
		});
	}

	@Test
	public void unverifiedProfileShowsTheNameAndApplyMarks() throws Exception {
		NewAuth auth = openAuth("13800001004");
		// For an unverified account the marks stay INVISIBLE. An empty company still gets the
		// apply mark.
		assertEquals(View.INVISIBLE, auth.findViewById(R.id.image_head_auth_do).getVisibility());
		assertEquals("刘洋", text(auth, R.id.text_auth_mname));
		assertEquals(View.INVISIBLE, auth.findViewById(R.id.image_auth_name_do).getVisibility());
		assertEquals("", text(auth, R.id.text_mgongsi));
		assertEquals(R.drawable.apply_auth, image(auth, R.id.image_mgongsi_do));
		assertEquals(View.INVISIBLE, auth.findViewById(R.id.image_hangye_do).getVisibility());
	}

	@Test
	public void applyMarkOpensTheInfoPopupThatATapCloses() throws Exception {
		NewAuth auth = openAuth("13800001001");
		auth.findViewById(R.id.image_mgongsi_do).performClick();
		Intent none = shadowOf(auth).getNextStartedActivity();
		// The verified company mark may start nothing or another screen. It only must not start
		// the apply dialog.
		assertTrue(none == null || !none.getComponent().getClassName().equals(NewApplyDialog.class.getName()));
		auth.findViewById(R.id.image_school_do).performClick();
		Intent apply = shadowOf(auth).getNextStartedActivity();
		assertEquals(NewApplyDialog.class.getName(), apply.getComponent().getClassName());
		// The dialog is built from the captured intent, so it gets what the screen passed. A tap
		// on its rl_doalog view must finish it.
		NewApplyDialog dialog = Robolectric.buildActivity(NewApplyDialog.class, apply).setup().get();
		dialog.findViewById(R.id.rl_doalog).performClick();
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void backAndTabBarLeaveForTheirScreens() throws Exception {
		NewAuth auth = openAuth("13800001001");
		// opened taps the view and returns the started class name. The last tap, back, leads to
		// the me tab and must finish this screen.
		assertEquals(NewTab1.class.getName(), opened(auth, R.id.iv_auth_meeti));
		assertEquals(NewTab2.class.getName(), opened(auth, R.id.iv_auth_faxian));
		assertEquals(NewTab3.class.getName(), opened(auth, R.id.iv_auth_friend));
		assertEquals(NewTab4.class.getName(), opened(auth, R.id.new_iv_auth_back));
		assertTrue(auth.isFinishing());
	}
}
