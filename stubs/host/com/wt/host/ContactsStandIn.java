/*
 * Stand-in for the phone's contacts provider (ContactsContract). It serves the phone numbers a run
 * puts in at Phone.CONTENT_URI, with the columns _id, display_name and data1 (the number).
 */
package com.wt.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

public class ContactsStandIn extends ContentProvider {
	private SQLiteDatabase db;

	public static ContactsStandIn install() {
		return Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table phones (" + Phone._ID + " integer primary key autoincrement, "
				+ Phone.DISPLAY_NAME + " text, " + Phone.NUMBER + " text)");
		return true;
	}

	/** A contact with one phone number. */
	public void add(String name, String number) {
		ContentValues v = new ContentValues();
		v.put(Phone.DISPLAY_NAME, name);
		v.put(Phone.NUMBER, number);
		insert(Phone.CONTENT_URI, v);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args,
			String sortOrder) {
		// Every uri reads the one phones table here, while the platform contacts provider serves
		// contacts, raw contacts and data under separate uris.
		return db.query("phones", projection, selection, args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return Uri.withAppendedPath(uri, String.valueOf(db.insert("phones", null, values)));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update("phones", values, selection, args);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db.delete("phones", selection, args);
	}

	@Override
	public String getType(Uri uri) {
		// Null for every uri here, unlike the platform contacts provider, which returns a MIME
		// type.
		return null;
	}
}
