package com.pellebex.meeti.view;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pellebex.meeti.DeviceMediaStore;
import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.activity.NewTab1;
import com.pellebex.meeti.xmpp.XmppTool;

import server.MeetiServer;
import server.State;

import static com.pellebex.meeti.view.MyUserHomePageActivityTest.ME;
import static com.pellebex.meeti.view.MyUserHomePageActivityTest.logIn;
import static com.pellebex.meeti.view.MyUserHomePageActivityTest.profile;
import static com.pellebex.meeti.view.MyUserHomePageActivityTest.ranking;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChangeMyUserPhotoActivityTest {

	private MeetiServer server;
	private NewTab1 start;

	@Before
	public void servers() throws Exception {
		Host.xmpp();
		server = Host.backend();
	}

	@After
	public void disconnect() {
		if (start != null)
			XmppTool.closeConnection(start);
	}

	/**
	 * From my own page I pick a picture in the gallery and crop it; it is
	 * uploaded (user/touxiang.php), the server holds it as my avatar (to be checked), and my page
	 * is told it changed and shows it.
	 */
	@Test
	public void aPickedAndCroppedPictureBecomesMyAvatar() throws Exception {
		DeviceMediaStore.install();
		start = logIn();
		final MyUserHomePageActivity page = profile(ranking(start), ME);
		final State.User me = server.state().user(1001);
		String before = me.avatar;
		page.findViewById(R.id.iv_changetouxiang).performClick();
		final ChangeMyUserPhotoActivity change = Host.next(page);

		change.findViewById(R.id.btn_choose_photo).performClick();
		DeviceMediaStore.pickAndCrop(change, "beach.jpg");

		change.findViewById(R.id.btn_save_photo).performClick();
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return change.isFinishing();
			}
		});
		assertEquals("头像修改成功", ShadowToast.getTextOfLatestToast());
		assertNotEquals(before, me.avatar);
		BufferedImage stored = ImageIO.read(new ByteArrayInputStream(server.state().images.get(me.avatarBig)));
		assertEquals(500, stored.getWidth());
		assertEquals(500, stored.getHeight());
		assertTrue(change.getSharedPreferences("login", Context.MODE_PRIVATE).getString("touxiang", "")
				.endsWith("/img/" + me.avatar + ".png"));

		assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
		assertTrue(shadowOf(change).getResultIntent().getBooleanExtra("changed", false));
		shadowOf(page).receiveResult(change.getIntent(), shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
		// reloaded: its avatar opens large as the new one
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				page.findViewById(R.id.iv_touxiang).performClick();
				Intent big = shadowOf(page).getNextStartedActivity();
				return big.getStringExtra("TouXiang").endsWith("/img/" + me.avatar + ".png");
			}
		});
	}
}
