/*
 * Stand-in for the phone's contacts provider (authority ContactsContract.AUTHORITY),
 * which no host answers under Robolectric. Contacts are put in with insert()
 * (PhoneLookup.DISPLAY_NAME and PhoneLookup.NUMBER); a PhoneLookup query
 * (content://com.android.contacts/phone_lookup/<number>) answers with the columns
 * asked for of the contacts whose number matches.
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactsProvider extends ContentProvider {

	private final List<ContentValues> contacts = new ArrayList<ContentValues>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		contacts.add(values);
		return ContentUris.withAppendedId(uri, contacts.size());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		String number = uri.getLastPathSegment();
		// A null projection throws here, whereas the real provider returns its default columns.
		MatrixCursor cursor = new MatrixCursor(projection);
		for (int i = 0; i < contacts.size(); i++) {
			ContentValues contact = contacts.get(i);
			if (PhoneNumberUtils.compare(contact.getAsString(PhoneLookup.NUMBER), number)) {
				Object[] row = new Object[projection.length];
				for (int c = 0; c < projection.length; c++) {
					row[c] = PhoneLookup._ID.equals(projection[c]) ? i + 1
							: contact.get(projection[c]);
				}
				cursor.addRow(row);
			}
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
