package com.pellebex.meeti.view;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.ImageView;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.activity.NewTab1;
import com.pellebex.meeti.xmpp.XmppTool;

import static com.pellebex.meeti.view.MyUserHomePageActivityTest.CHEN_JING;
import static com.pellebex.meeti.view.MyUserHomePageActivityTest.logIn;
import static com.pellebex.meeti.view.MyUserHomePageActivityTest.profile;
import static com.pellebex.meeti.view.MyUserHomePageActivityTest.ranking;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BigPhotoActivityTest {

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

	/** 陈静's (a V user's) avatar shows large; a tap goes back to her page. */
	@Test
	public void theAvatarShowsLargeAndATapGoesBack() throws Exception {
		start = logIn();
		MyUserHomePageActivity page = profile(ranking(start), CHEN_JING);
		page.findViewById(R.id.iv_touxiang).performClick();
		final BigPhotoActivity big = Host.next(page);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) big.findViewById(R.id.iv_bigtouxiang)).getDrawable() != null
						&& ((ImageView) big.findViewById(R.id.iv_touxiang)).getDrawable() != null;
			}
		});
		big.findViewById(R.id.iv_bigtouxiang).performClick();
		Intent back = shadowOf(big).getNextStartedActivity();
		assertEquals(MyUserHomePageActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		assertTrue(big.isFinishing());
	}
}
