/*
 * Stands in for the media store. A static list of absolute paths maps each picture to an id equal
 * to its position plus one, so add and file undo each other, and every test in the JVM shares that
 * list. call answers a scan request with a new content Uri. query answers any Uri with a one-row
 * cursor holding the file path in the _data column. pickAndCrop drives the screen's photo dialog
 * through the gallery and crop round trips that the device's apps would answer.
 */
package com.pellebex.meeti;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device's media store, as the camera and the gallery reach it (Robolectric has none): a picture
 * file gets a content Uri (the scan that a file:// camera output goes through), and a content Uri
 * answers its file path (the _data column the app reads).
 */
public class DeviceMediaStore extends ContentProvider {

	/**
	 * Static so the static helpers and the provider instance that Robolectric creates see the same
	 * paths. It is never cleared, so ids keep growing across tests.
	 */
	private static final List<String> files = new ArrayList<String>();

	/** Puts the media store on the device of the running test. */
	public static void install() {
		Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
	}

	/** The content Uri of a picture file, as the gallery hands it out. */
	public static Uri add(File file) {
		synchronized (files) {
			// Ids are one-based and taken from the size after adding: the first file gets id 1,
			// the second id 2. Adding the same path twice gives it a second id.
			files.add(file.getAbsolutePath());
			return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size());
		}
	}

	/** The file behind a content Uri of this store, or behind a file:// Uri. */
	public static File file(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return new File(uri.getPath());
		}
		synchronized (files) {
			// Undoes add's numbering, so id 3 reads index 2. An id never handed out throws
			// IndexOutOfBoundsException.
			return new File(files.get((int) ContentUris.parseId(uri) - 1));
		}
	}

	/**
	 * The screen's photo dialog answered 从相册选取 (item 1): the gallery hands a new 800x600 picture
	 * (DCIM/<name>), then the device's crop screen answers with the 500x500 square it cut.
	 */
	public static void pickAndCrop(Activity screen, String name) throws IOException {
		// Item 1 of the latest alert dialog is the gallery choice, so the screen must have just
		// shown that dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
		picture.getParentFile().mkdirs();
		// The picture is written with ImageIO because the test runs on the JVM. A new
		// BufferedImage is all black, which is enough for the decode below.
		ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", picture);
		shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(add(picture)));
		Intent crop = shadowOf(screen).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap picked = BitmapFactory.decodeFile(file(crop.getData()).getAbsolutePath());
		// Cuts the 600x600 square from x 100 to 700 out of the 800x600 picture, then scales it to
		// 500x500. It is handed back inline under the data extra.
		Bitmap square = Bitmap.createScaledBitmap(Bitmap.createBitmap(picked, 100, 0, 600, 600), 500, 500, true);
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", square));
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		// MediaStore.scanFile names the file in arg
		if ("scan_file".equals(method)) {
			// Any other method name gets an empty bundle.
			out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
		}
		return out;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		// Always one row with only the _data column, whatever projection or selection was asked
		// for.
		cursor.addRow(new Object[] { file(uri).getAbsolutePath() });
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
