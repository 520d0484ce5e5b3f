/*
 * Tests the group photo upload screen, opened from a group's page, against the local backend. It
 * first publishes with no picture, then picks and crops one, sets its description through the
 * shared edit picker, and publishes. It then reads the server's state directly to check the stored
 * photo, its uploader, its description and its decoded size.
 */
package com.pellebex.meeti.view;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellebex.meeti.DeviceMediaStore;
import com.pellebex.meeti.Host;
import com.pellebex.meeti.R;
import com.pellebex.meeti.xmpp.XmppTool;

import server.MeetiServer;
import server.State;

import static com.pellebex.meeti.view.GroupSteps.OUTDOOR;
import static com.pellebex.meeti.view.GroupSteps.outdoorPage;
import static com.pellebex.meeti.view.PickerSteps.done;
import static com.pellebex.meeti.view.PickerSteps.opened;
import static com.pellebex.meeti.view.PickerSteps.picker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Uploading a photo to a group (view.CopyOfGroupUploadImageActivity1), from the group's page. */
@RunWith(RobolectricTestRunner.class)
public class CopyOfGroupUploadImageActivity1Test {

	/**
	 * Kept so the test can read the backend's group and image state after publishing.
	 */
	private MeetiServer server;

	@Before
	public void servers() throws Exception {
		Host.xmpp();
		server = Host.backend();
	}

	@After
	public void disconnect() {
		// No activity is kept, so the connection is closed through the application context.
		XmppTool.closeConnection(RuntimeEnvironment.getApplication());
	}

	/**
	 * A member picks a picture in the gallery, crops it, describes it and publishes
	 * it; the group holds the photo with its description. Without a picture nothing is sent.
	 */
	@Test
	public void aPickedCroppedAndDescribedPhotoIsPublishedToTheGroup() throws Exception {
		DeviceMediaStore.install();
		GroupInfoActivity page = outdoorPage("13800001003");
		page.findViewById(R.id.btn_group_upload).performClick();
		CopyOfGroupUploadImageActivity1 upload = opened(page, CopyOfGroupUploadImageActivity1.class);

		// Publishing with no picture must only raise the alert checked on the next line.
		upload.findViewById(R.id.iv_publish).performClick();
		assertEquals("请上传照片。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		upload.findViewById(R.id.iv_take_photo).performClick();
		DeviceMediaStore.pickAndCrop(upload, "sunset.jpg");
		// The cropped picture shown is 500 pixels wide.
		assertEquals(500, ((BitmapDrawable) ((ImageView) upload.findViewById(R.id.iv_group_photo)).getDrawable())
				.getBitmap().getWidth());

		upload.findViewById(R.id.ll_introduction).performClick();
		// picker returns the edit screen that the row started, and done passes its result back to
		// the upload screen.
		MyCommonEditStyle2Activity describe = picker(upload);
		((EditText) describe.findViewById(R.id.et_value)).setText("山顶的日落");
		done(upload, describe);
		assertEquals("山顶的日落", ((TextView) upload.findViewById(R.id.tv_introduction_value)).getText().toString());

		upload.findViewById(R.id.iv_publish).performClick();
		// Publishing is asynchronous; an alert titled "成功" marks success.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
				return shown != null && "成功".equals(shadowOf(shown).getTitle().toString());
			}
		});
		List<State.GroupPhoto> photos = server.state().group(OUTDOOR).photos;
		// The group held two photos before this test, so this one is third, at index 2; the
		// earlier empty publish added none.
		assertEquals(3, photos.size());
		State.GroupPhoto photo = photos.get(2);
		assertEquals(1003, photo.user);
		assertEquals("山顶的日落", photo.dspt);
		// The images map holds raw bytes under the photo's image key; decoding them checks that
		// the stored picture is the 500x500 crop.
		BufferedImage stored = ImageIO.read(new ByteArrayInputStream(server.state().images.get(photo.image)));
		assertEquals(500, stored.getWidth());
		assertEquals(500, stored.getHeight());
		upload.findViewById(R.id.btnback).performClick();
		assertTrue(upload.isFinishing());
	}
}
