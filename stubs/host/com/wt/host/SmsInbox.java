/*
 * Stand-in for the phone's SMS inbox provider (content://sms). It keeps the messages a run puts in
 * (columns _id, address, body, read, date, type; the inbox is type 1), serves queries and updates
 * of content://sms and content://sms/inbox, and tells the observers of content://sms of changes.
 */
package com.wt.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

public class SmsInbox extends ContentProvider {
	private static final Uri SMS = Uri.parse("content://sms");
	private SQLiteDatabase db;

	/** Serves content://sms for this run. */
	public static SmsInbox install() {
		return Robolectric.setupContentProvider(SmsInbox.class, "sms");
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table sms (_id integer primary key autoincrement, address text,"
				+ " body text, read integer default 0, date integer, type integer default 1)");
		return true;
	}

	/** An unread text arrives in the inbox. */
	public void receive(String address, String body) {
		ContentValues v = new ContentValues();
		v.put("address", address);
		v.put("body", body);
		v.put("date", System.currentTimeMillis());
		insert(Uri.withAppendedPath(SMS, "inbox"), v);
	}

	private static String inInbox(Uri uri, String selection) {
		if (!"inbox".equals(uri.getLastPathSegment())) {
			return selection;
		}
		return selection == null ? "type = 1" : "type = 1 and (" + selection + ")";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args,
			String sortOrder) {
		return db.query("sms", projection, inInbox(uri, selection), args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insert("sms", null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return Uri.withAppendedPath(SMS, String.valueOf(id));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		int n = db.update("sms", values, inInbox(uri, selection), args);
		getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		// Unlike the platform provider, deleting sends observers no change notice.
		return db.delete("sms", inInbox(uri, selection), args);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
