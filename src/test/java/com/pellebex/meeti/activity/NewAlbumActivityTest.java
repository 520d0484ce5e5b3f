/*
 * Checks the album of user 1001, reached from the me tab, then the profile page and its album
 * icon. It reuses MyAlbumActivityTest's helpers to wait for the photos, read the photo views,
 * check an upload and delete it. The first test compares the image list passed to the pager with
 * the backend's photos of that user. The second writes a JPEG to external storage, registers it
 * with DeviceMediaStore and returns it as a gallery pick.
 */
package com.pellebex.meeti.activity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.pellebex.meeti.DeviceMediaStore;
import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.xmpp.XmppTool;
import com.velbetix.demo.image.ImagePagerActivity;

import server.MeetiServer;
import server.State;

import static com.pellebex.meeti.view.MyAlbumActivityTest.delete;
import static com.pellebex.meeti.view.MyAlbumActivityTest.meTab;
import static com.pellebex.meeti.view.MyAlbumActivityTest.photos;
import static com.pellebex.meeti.view.MyAlbumActivityTest.shown;
import static com.pellebex.meeti.view.MyAlbumActivityTest.uploaded;
import static com.pellebex.meeti.view.MyAlbumActivityTest.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewAlbumActivityTest {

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

	/** The program's start, the me tab, my profile page, then its album icon; returns the album once shown. */
	private NewAlbumActivity openAlbum() throws Exception {
		start = Host.logIn("13800001001", "123456");
		NewTab4 tab = meTab(start);
		tab.findViewById(R.id.rl_info_detail).performClick();
		final UserDetailPageActivity page = Host.next(tab);
		// The album icon gets its click listener only once the profile has loaded, so an earlier
		// tap would do nothing.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return page.findViewById(R.id.iv_album).hasOnClickListeners();
			}
		});
		page.findViewById(R.id.iv_album).performClick();
		// shown is given 3 as the number of photos the album must show before it is returned.
		return shown((NewAlbumActivity) Host.next(page), 3);
	}

	@Test
	public void showsTheAlbumAndOpensThePagerAtTheTappedPhoto() throws Exception {
		List<State.Photo> mine = backend.state().photosOf(backend.state().user(1001));
		NewAlbumActivity album = openAlbum();
		photos(album).get(0).performClick();
		Intent opened = shadowOf(album).peekNextStartedActivity();
		String[] images = opened.getStringArrayExtra("images");
		assertEquals(mine.size(), images.length);
		for (int i = 0; i < images.length; i++) {
			// endsWith lets each entry in the intent carry a prefix before the photo's url.
			assertTrue(images[i].endsWith(url(mine.get(i))));
		}
		// Tapping the first photo sends index 0, so the pager's title reads position over total:
		// 1/3.
		assertEquals(0, opened.getIntExtra("image_index", -1));
		ImagePagerActivity pager = Host.next(album);
		assertEquals("1/3", ((TextView) pager.findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void galleryPhotoIsUploadedThenDeleted() throws Exception {
		DeviceMediaStore.install();
		File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_0001.jpg");
		picture.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB), "jpg", picture);
		NewAlbumActivity album = openAlbum();

		album.findViewById(R.id.iv_uploadphoto).performClick();
		// Item 1 of the source dialog is the gallery; the intent it starts must be
		// ACTION_GET_CONTENT.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(album).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// The gallery's answer is the URI that DeviceMediaStore registered for the written file.
		shadowOf(album).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(DeviceMediaStore.add(picture)));
		// uploaded returns the backend's new photo. delete then removes it, with 3 as the photo
		// count to return to.
		State.Photo uploaded = uploaded(backend, album, 640, 960);

		delete(backend, album, uploaded, 3);
	}
}
