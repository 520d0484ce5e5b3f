/*
 * Tests the album reached from the me tab: its photo grid against the backend's list of user
 * 1001's photos, paging through the photos, deleting one in edit mode and uploading a camera
 * picture. The grid is read by walking its view tree, which tells photo cells (a String tag
 * starting with http) from add tiles (no tag). Most steps wait with Host.until for the grid to
 * hold a given count. The public static helpers take the backend and the activity as parameters
 * and keep no state of this class. Every test starts from the three photos that openAlbum waits
 * for.
 */
package com.pellebex.meeti.view;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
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
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellebex.meeti.DeviceMediaStore;
import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.activity.NewTab1;
import com.pellebex.meeti.activity.NewTab4;
import com.pellebex.meeti.xmpp.XmppTool;
import com.velbetix.demo.image.ImagePagerActivity;

import server.MeetiServer;
import server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyAlbumActivityTest {

	/**
	 * Kept so the tests can read the server's state after the app acts on it.
	 */
	private MeetiServer backend;
	/**
	 * The screen returned by logging in; disconnect closes the XMPP connection through it, and
	 * skips that while it is still null.
	 */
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

	/** The program's start, the me tab, then its album row; returns the album once its grid shows. */
	private MyAlbumActivity openAlbum() throws Exception {
		start = Host.logIn("13800001001", "123456");
		NewTab4 tab = meTab(start);
		tab.findViewById(R.id.rl_my_photo).performClick();
		// Three is the count the album must show before any test acts on it; the later counts of
		// four and two are measured from it.
		return shown((MyAlbumActivity) Host.next(tab), 3);
	}

	/** The me tab, opened by its icon on the program's start; returns it once its header is loaded. */
	public static NewTab4 meTab(NewTab1 start) throws Exception {
		start.findViewById(R.id.iv_my_14).performClick();
		// Host.next returns the activity that the icon's click started.
		final NewTab4 tab = Host.next(start);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				// The wait ends only once the title carries the account number text, which shows
				// that the header has been filled in.
				return ((TextView) tab.findViewById(R.id.tv_title)).getText().toString().startsWith("美遇号 1");
			}
		});
		return tab;
	}

	/** Waits until the album's grid shows that many photos; returns the album. */
	public static <T extends Activity> T shown(final T album, final int count) throws Exception {
		// Only photo cells are counted, so the add tile never counts: three photos plus one tile
		// still match a count of 3.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return photos(album).size() == count;
			}
		});
		return album;
	}

	/** Once a fourth photo shows: it was stored at that size and shows first, with its picture; returns it. */
	public static State.Photo uploaded(MeetiServer backend, Activity album, int width, int height) throws Exception {
		// Four: the three starting photos plus the new one.
		shown(album, 4);
		// Index 0 of the backend's list is taken as the upload; the grid lists photos in the same
		// order, as showsMyPhotosAndPagesThroughThem checks.
		State.Photo uploaded = backend.state().photosOf(backend.state().user(1001)).get(0);
		// The stored bytes must decode as an image; ImageIO returns null for data it can't read,
		// which assertNotNull catches.
		BufferedImage stored = ImageIO.read(new ByteArrayInputStream(backend.state().images.get(uploaded.image)));
		assertNotNull(stored);
		assertEquals(width, stored.getWidth());
		assertEquals(height, stored.getHeight());
		final ImageView shown = photos(album).get(0);
		// The cell's tag ends with the image's relative URL, which ties the first cell shown to
		// the stored photo.
		assertTrue(((String) shown.getTag()).endsWith(url(uploaded)));
		// The tag proves which photo the cell holds, and the drawable proves that its picture has
		// loaded, so the two are checked separately.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return shown.getDrawable() != null;
			}
		});
		return uploaded;
	}

	/** In edit mode the photo's delete mark shows; tapping it leaves that many photos, and the server drops it. */
	public static void delete(MeetiServer backend, Activity album, State.Photo photo, int left) throws Exception {
		// Edit mode reveals the delete marks; outside it they are GONE, as
		// editModeDeletesAPhotoFromTheServer checks.
		album.findViewById(R.id.btnedit).performClick();
		// Delete marks are tagged with the photo's id as a String, unlike the cells' URL tags, so
		// findViewWithTag finds the mark and not the picture.
		View delete = album.findViewById(R.id.rl_photos).findViewWithTag(String.valueOf(photo.id));
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		shown(album, left);
		// The removal is checked on the server as well as in the grid.
		assertNull(backend.state().photo(photo.id));
	}

	/** The grid's photo cells (tagged with their photo's URL), in grid order. */
	public static List<ImageView> photos(Activity album) {
		List<ImageView> found = new ArrayList<ImageView>();
		collect((ViewGroup) album.findViewById(R.id.rl_photos), found, true);
		return found;
	}

	/** The cells without a tag: the add-photo tile. */
	private static List<ImageView> tiles(Activity album) {
		List<ImageView> found = new ArrayList<ImageView>();
		collect((ViewGroup) album.findViewById(R.id.rl_photos), found, false);
		return found;
	}

	private static void collect(ViewGroup group, List<ImageView> found, boolean photos) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof ViewGroup) {
				// Recursing into nested layouts at any depth, in child order, keeps the list in
				// the grid's order.
				collect((ViewGroup) child, found, photos);
			} else if (child instanceof ImageView) {
				Object tag = child.getTag();
				// With photos true, only ImageViews whose tag is a String starting with http are
				// kept; with false, only untagged ones. Views tagged with a bare id match neither.
				if (photos ? tag instanceof String && ((String) tag).startsWith("http") : tag == null) {
					found.add((ImageView) child);
				}
			}
		}
	}

	public static String url(State.Photo photo) {
		// For example, image 42 gives img/42.png; callers compare with endsWith because a cell's
		// tag holds the full URL.
		return "img/" + photo.image + ".png";
	}

	@Test
	public void showsMyPhotosAndPagesThroughThem() throws Exception {
		State state = backend.state();
		List<State.Photo> mine = state.photosOf(state.user(1001));
		MyAlbumActivity album = openAlbum();
		List<ImageView> cells = photos(album);
		// The comparison goes by index, so the grid must list the photos in the backend's order.
		for (int i = 0; i < mine.size(); i++) {
			assertTrue(((String) cells.get(i).getTag()).endsWith(url(mine.get(i))));
		}
		// Clicking the second cell opens the pager at index 1, titled 2/3: a one-based position
		// over the total.
		cells.get(1).performClick();
		final ImagePagerActivity pager = Host.next(album);
		TextView title = (TextView) pager.findViewById(R.id.tv_title);
		final ViewPager pages = (ViewPager) pager.findViewById(R.id.pager);
		assertEquals("2/3", title.getText().toString());
		assertEquals(1, pages.getCurrentItem());
		// Selecting page index 2 updates the title to 3/3 at once, without waiting.
		pages.setCurrentItem(2);
		assertEquals("3/3", title.getText().toString());
		// Every page view the pager holds must have its picture, and requiring at least one child
		// stops an empty pager from passing.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < pages.getChildCount(); i++) {
					if (((ImageView) pages.getChildAt(i).findViewById(R.id.iv_pager_image)).getDrawable() == null) {
						return false;
					}
				}
				return pages.getChildCount() > 0;
			}
		});
		pager.findViewById(R.id.btnback).performClick();
		assertTrue(pager.isFinishing());
	}

	@Test
	public void editModeDeletesAPhotoFromTheServer() throws Exception {
		MyAlbumActivity album = openAlbum();
		State.Photo first = backend.state().photosOf(backend.state().user(1001)).get(0);
		// Outside edit mode, the first photo's delete mark is GONE.
		assertEquals(View.GONE, album.findViewById(R.id.rl_photos).findViewWithTag(String.valueOf(first.id)).getVisibility());
		// Deleting one photo leaves two of the three.
		delete(backend, album, first, 2);
		assertEquals(2, backend.state().photosOf(backend.state().user(1001)).size());
	}

	@Test
	public void cameraPhotoIsUploadedStoredAndShown() throws Exception {
		// Installed before the album opens, so the camera's output Uri maps to a file this test
		// can write.
		DeviceMediaStore.install();
		MyAlbumActivity album = openAlbum();
		tiles(album).get(0).performClick();
		// The add tile opens a choice dialog, and item 0 starts the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(album).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// the camera writes its picture where it was asked to
		File picture = DeviceMediaStore.file((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// A 400 by 300 picture is written where the camera was told to put it; the server later
		// stores 960 by 640, not the size written.
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", picture);
		// The result carries no data intent, so the album has to read the picture from the output
		// Uri it chose.
		shadowOf(album).receiveResult(camera, Activity.RESULT_OK, null);
		uploaded(backend, album, 960, 640);
		assertEquals(4, backend.state().photosOf(backend.state().user(1001)).size());
		// a full row of three gets no add tile of its own: one tile, after the fourth photo
		assertEquals(1, tiles(album).size());
	}
}
