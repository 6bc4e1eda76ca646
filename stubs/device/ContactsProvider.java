// Stand-in for the device's contacts provider (authority com.android.contacts), which Robolectric
// lacks: raw contacts and their data rows in an in-memory SQLite database, under the
// ContactsContract column names. It answers the URIs the app uses: contacts, raw_contacts, data,
// data/phones and data/emails; inserts (also through applyBatch with back references) and deletes
// of raw contacts. Each raw contact is its own contact.
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

public class ContactsProvider extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		StringBuilder dataColumns = new StringBuilder();
		for (int i = 1; i <= 15; i++) {
			dataColumns.append(", data").append(i).append(" TEXT");
		}
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, account_type TEXT, account_name TEXT)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL, mimetype TEXT" + dataColumns + ")");
		db.execSQL("CREATE VIEW view_data AS SELECT data.*, raw_contacts.contact_id AS contact_id FROM data JOIN raw_contacts ON data.raw_contact_id = raw_contacts._id");
		db.execSQL("CREATE VIEW view_contacts AS SELECT DISTINCT contact_id AS _id FROM raw_contacts");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String mimetype = null;
		String table;
		switch (uri.getPath()) {
		case "/contacts": table = "view_contacts"; break;
		case "/raw_contacts": table = "raw_contacts"; break;
		case "/data": table = "view_data"; break;
		case "/data/phones": table = "view_data"; mimetype = Phone.CONTENT_ITEM_TYPE; break;
		case "/data/emails": table = "view_data"; mimetype = Email.CONTENT_ITEM_TYPE; break;
		default: throw new IllegalArgumentException("Unknown URI " + uri);
		}
		if (mimetype != null) {
			selection = "mimetype = ?" + (selection == null ? "" : " AND (" + selection + ")");
			String[] args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
			args[0] = mimetype;
			if (selectionArgs != null) {
				System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
			}
			selectionArgs = args;
		}
		return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		switch (uri.getPath()) {
		case "/raw_contacts":
			long id = db.insertOrThrow("raw_contacts", null, values);
			ContentValues contact = new ContentValues();
			contact.put("contact_id", id);
			db.update("raw_contacts", contact, "_id = ?", new String[] {String.valueOf(id)});
			return ContentUris.withAppendedId(uri, id);
		case "/data":
			return ContentUris.withAppendedId(uri, db.insertOrThrow("data", null, values));
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (!uri.getPath().equals("/raw_contacts")) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		String where = selection == null ? "" : " WHERE " + selection;
		db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts" + where + ")", selectionArgs);
		return db.delete("raw_contacts", selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("The app updates no contacts");
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
