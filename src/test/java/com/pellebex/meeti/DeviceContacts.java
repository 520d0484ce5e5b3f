/*
 * Stands in for the contacts provider. install registers it under the contacts authority, add puts
 * rows into an in-memory SQLite table, and query passes the screens' projection, selection and
 * sort order straight to that table. Column names must therefore match what the screens ask for.
 * Writes through the provider API are ignored and return nothing, so only add fills the table.
 */
package com.pellebex.meeti;

import org.robolectric.Robolectric;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * The device's contacts, as the invite screens query them (Robolectric has no contacts provider):
 * the phone rows of ContactsContract (display_name, data1 = number, photo_id, contact_id,
 * sort_key_alt) in a table that the screens' selection and sort order run against.
 */
public class DeviceContacts extends ContentProvider {

	/**
	 * Created in onCreate, so add must not run before the provider has been set up by install.
	 */
	private SQLiteDatabase phones;

	/** Puts the contacts provider on the device of the running test. */
	public static DeviceContacts install() {
		return Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
	}

	/** A contact with one phone number (no photo), sorted by its pinyin sort key. */
	public DeviceContacts add(String name, String number, String sortKey) {
		ContentValues values = new ContentValues();
		values.put("display_name", name);
		values.put("data1", number);
		values.put("photo_id", 0);
		values.put("sort_key_alt", sortKey);
		// contact_id is left out, so as an integer primary key SQLite assigns it in insertion
		// order: 1, then 2, and so on. Returning this lets adds chain.
		phones.insert("phones", null, values);
		return this;
	}

	@Override
	public boolean onCreate() {
		phones = SQLiteDatabase.create(null);
		phones.execSQL("create table phones(contact_id integer primary key, display_name text, data1 text, "
				+ "photo_id integer, sort_key_alt text)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// groupBy and having are null, and the uri is ignored, so every Uri under the authority
		// reads the same phones table.
		return phones.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE;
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
