/*
 * Stand-in for the phone's own stores, which Robolectric lacks: one small ContentProvider over an
 * in-memory SQLite database serving the contacts' phone numbers (authority com.android.contacts),
 * the SMS store (authority sms) and the call log (authority call_log). Query, insert and delete
 * are real and every change calls notifyChange. The start and the tests register it with
 * Robolectric.setupContentProvider.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class PhoneStoreProvider extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("create table phones (_id integer primary key autoincrement,"
						+ " display_name, data1)");
				db.execSQL("create table sms (_id integer primary key autoincrement, thread_id,"
						+ " address, person, date, protocol, read, status, type,"
						+ " reply_path_present, subject, body, service_center, locked)");
				db.execSQL("create table calls (_id integer primary key autoincrement, number,"
						+ " date, duration, type, new, name, numbertype, numberlabel)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
		return true;
	}

	private static String table(Uri uri) {
		switch (uri.getAuthority()) {
		case "com.android.contacts":
			return "phones";
		case "sms":
			return "sms";
		default:
			return "calls";
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insert(table(uri), null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = db.delete(table(uri), selection, selectionArgs);
		if (count > 0)
			getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
