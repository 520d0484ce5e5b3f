/*
 * Opens the photo viewer from the second photo on the group's page and checks that it starts at
 * that photo: its description, the gallery's selected position and the item's image URL. It then
 * waits for the image to load and leaves with back.
 */
package com.pellebex.meeti.view;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.xmpp.XmppTool;

import server.MeetiServer;
import server.State;

import static com.pellebex.meeti.view.GroupSteps.OUTDOOR;
import static com.pellebex.meeti.view.GroupSteps.outdoorPage;
import static com.pellebex.meeti.view.PickerSteps.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A group's photos (view.GroupPhotosActivity), from a photo on the group's page. */
@RunWith(RobolectricTestRunner.class)
public class GroupPhotosActivityTest {

	/**
	 * Backend state supplies the photo whose image name the gallery item's URL must end with.
	 */
	private MeetiServer server;

	@Before
	public void servers() throws Exception {
		Host.xmpp();
		server = Host.backend();
	}

	@After
	public void disconnect() {
		XmppTool.closeConnection(RuntimeEnvironment.getApplication());
	}

	/** The tapped photo opens large among the group's photos, with its description. */
	@Test
	public void opensAtTheTappedPhotoWithItsDescription() throws Exception {
		GroupInfoActivity page = outdoorPage("13800001006");
		((LinearLayout) page.findViewById(R.id.ll_group_photos)).getChildAt(1).performClick();
		GroupPhotosActivity photos = opened(page, GroupPhotosActivity.class);
		final Gallery gallery = (Gallery) photos.findViewById(R.id.gallery);
		assertEquals("香山红叶", ((TextView) photos.findViewById(R.id.tv_description)).getText().toString());
		// The group has two photos. Strip child 1 opens the gallery at position 1, which holds the
		// first photo in the server's list.
		assertEquals(2, gallery.getAdapter().getCount());
		assertEquals(1, gallery.getSelectedItemPosition());
		State.GroupPhoto oldest = server.state().group(OUTDOOR).photos.get(0);
		assertTrue(((String) gallery.getAdapter().getItem(1)).endsWith("/img/" + oldest.image + ".png"));
		// The image loads asynchronously; the poll allows for no selected view yet and waits until
		// its image has a drawable.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				ImageView shown = gallery.getSelectedView() == null ? null
						: (ImageView) gallery.getSelectedView().findViewById(R.id.iv_user_photo);
				return shown != null && shown.getDrawable() != null;
			}
		});
		photos.findViewById(R.id.btnback).performClick();
		assertTrue(photos.isFinishing());
	}
}
