/*
 * The cursor queried in onCreate backs the list adapter, and a click moves that same cursor to the
 * tapped position before reading column 2, which is Phone.NUMBER in this projection. Rows are
 * sorted by display name, so list positions follow that order.
 */
package com.wt.HomeSecurity;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/**
 * Lists the phone's contacts with their numbers; a tap returns the number under "phonenumb".
 */
public class contactslist extends ListActivity {
	private Cursor mCursor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_list);
		mCursor = getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER },
				null, null, Phone.DISPLAY_NAME);
		setListAdapter(new SimpleCursorAdapter(this,
				android.R.layout.simple_list_item_2, mCursor, new String[] {
						Phone.DISPLAY_NAME, Phone.NUMBER }, new int[] {
						android.R.id.text1, android.R.id.text2 }));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Reordering the projection would change which column index 2 returns.
		mCursor.moveToPosition(position);
		Intent intent = new Intent();
		intent.putExtra("phonenumb", mCursor.getString(2));
		setResult(RESULT_OK, intent);
		finish();
	}
}
