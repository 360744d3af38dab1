package com.valrenor.settingmanage_privacyapp_lite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.math.BigInteger;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Wraps one SQLite file holding copied messages, call logs, private-number settings, login
 * credentials, named settings and selected contacts. Cursors returned here belong to the caller.
 * Methods that catch exceptions report failure as 0, false or null instead of throwing.
 */
public class DataManager {

	/**
	 * Every table uses "_row_id" as its autoincrement key. "_id" is a separate text column holding
	 * the source record's id, not this table's key.
	 */
	public static final String sms_tbl_row_id = "_row_id";
	public static final String sms_tbl_id = "_id";
	public static final String sms_tbl_tid = "thread_id";
	public static final String sms_tbl_address = "address";
	public static final String sms_tbl_person = "person";
	public static final String sms_tbl_date = "date";
	public static final String sms_tbl_protocol = "protocol";
	public static final String sms_tbl_read = "read";
	public static final String sms_tbl_status = "status";
	public static final String sms_tbl_type = "type";
	public static final String sms_tbl_replypath_present = "reply_path_present";
	public static final String sms_tbl_subject = "subject";
	public static final String sms_tbl_body = "body";
	public static final String sms_tbl_service_center = "service_center";
	public static final String sms_tbl_locked = "locked";
	/**
	 * Stored as integer 0 on insert and set to 1 by updateMessagesColumn or updateCallLogsColumn.
	 */
	public static final String sms_tbl_saved = "is_saved";

	public static final String call_tbl_row_id = "_row_id";
	public static final String call_tbl_id = "_id";
	public static final String call_tbl_new = "new";
	public static final String call_tbl_number = "number";
	public static final String call_tbl_numberlabel = "numberlabel";
	public static final String call_tbl_numbertype = "numbertype";
	public static final String call_tbl_date = "date";
	public static final String call_tbl_type = "type";
	public static final String call_tbl_duration = "duration";
	public static final String call_tbl_namecol = "name";
	public static final String call_tbl_saved = "is_saved";

	public static final String privatenumbers_settings_tbl_row_id = "_row_id";
	public static final String privatenumbers_settings_tbl_contact_name = "name";
	public static final String privatenumbers_settings_tbl_contact_number = "number";

	/**
	 * sms and call are integer flags. Rows are selected or deleted as groups by their exact (sms,
	 * call) pair.
	 */
	public static final String privatenumbers_settings_tbl_sms = "sms";
	public static final String privatenumbers_settings_tbl_call = "call";
	/**
	 * Compared against 1 by isNumberExists to decide whether a number is blocked.
	 */
	public static final String privatenumbers_settings_tbl_call_block = "call_block";
	public static final String privatenumbers_settings_tbl_hide_mode = "hide_mode";
	public static final String login_tbl_row_id = "_row_id";

	public static final String login_tbl_username = "username";
	public static final String login_tbl_password = "password";

	public static final String settings_row_id = "_row_id";
	public static final String settings_row_name = "settingname";
	public static final String settings_sms = "sms";
	public static final String settings_call = "call";

	// Database creation sql statement
	private static final String sms_tbl_create = "create table sms_content ("
			+ "_row_id integer primary key autoincrement, " + "_id text null, "
			+ "thread_id text null, " + "address text null, "
			+ "person text null, " + "date text null, "
			+ "protocol text null, " + "read text null, " + "status text null, "
			+ "type text null, " + "reply_path_present text null, "
			+ "subject text null, " + "body text null, "
			+ "service_center text null, " + "locked text null, "
			+ "is_saved integer null " + ");";

	private static final String call_tbl_create = "create table call_content ("
			+ "_row_id integer primary key autoincrement, "
			+ "numbertype text null, " + "new text null, "
			+ "duration text null, " + "_id text null, "
			+ "numberlabel text null, " + "name text null, "
			+ "number text null, " + "type text null, " + "date text null, "
			+ "is_saved integer null " + ");";

	/**
	 * number is not unique, so updates and deletes by number affect every row with that number.
	 */
	private static final String privatenumbers_settings_tbl_create = "create table private_numbers_settings ("
			+ "_row_id integer primary key autoincrement, "
			+ "number text null, "
			+ "name text null, "
			+ "sms integer null, "
			+ "call integer null, " + "call_block integer null, hide_mode integer null );";

	private static final String login_tbl_create = "create table login_credentials ("
			+ "_row_id integer primary key autoincrement, "
			+ "username text null, " + "password text null " + ");";

	private static final String settings_tbl_create = "create table settings ("
			+ "_row_id integer primary key autoincrement, "
			+ "settingname text null, " + "sms integer null, "
			+ "call integer null " + ");";

	/**
	 * No uniqueness constraint; use isSelectedContactPresent before inserting to avoid duplicates.
	 */
	private static final String sel_tbl_create = "create table selectedContacts ("
			+ "_row_id integer primary key autoincrement, "
			+ "selectednumber text null);";

	public static final String sel_row_id = "_row_id";
	public static final String sel_row_number = "selectednumber";

	private static final String TAG = "SmsDataManager";
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	private static final String DATABASE_NAME = "Sms_Call_Db";
	private static final String sms_tbl_name = "sms_content";
	private static final String call_tbl_name = "call_content";
	private static final String privatenumbers_settings_tbl_name = "private_numbers_settings";
	private static final String login_tbl_name = "login_credentials";
	private static final String settings_tbl_name = "settings";

	private static final String sel_tbl_name = "selectedContacts";

	/**
	 * Raising this number runs onUpgrade on existing installs, which drops and recreates every
	 * table and loses all stored data.
	 */
	private static final int DATABASE_VERSION = 1;

	private final Context mCtx;

	/**
	 * Owns creating and upgrading the schema. The table names and columns here must match the
	 * constants used by the queries above.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file does not exist yet. The tables are independent, so
			// the order here does not matter.
			db.execSQL(sms_tbl_create);
			db.execSQL(call_tbl_create);
			db.execSQL(privatenumbers_settings_tbl_create);
			db.execSQL(login_tbl_create);
			db.execSQL(settings_tbl_create);
			db.execSQL(sel_tbl_create);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			// Every table is dropped before onCreate. Without the drops, the create statements
			// would fail because the tables already exist.
			db.execSQL("DROP TABLE IF EXISTS " + sms_tbl_name);
			db.execSQL("DROP TABLE IF EXISTS " + call_tbl_name);
			db.execSQL("DROP TABLE IF EXISTS " + privatenumbers_settings_tbl_name);
			db.execSQL("DROP TABLE IF EXISTS " + login_tbl_name);
			db.execSQL("DROP TABLE IF EXISTS " + settings_tbl_name);
			db.execSQL("DROP TABLE IF EXISTS " + sel_tbl_name);
			onCreate(db);
		}
	}

	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 * 
	 * @param ctx
	 *            the Context within which to work
	 */
	public DataManager(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Open the sms and call database. If it cannot be opened, try to create a
	 * new instance of the database. If it cannot be created, throw an
	 * exception to signal the failure
	 * 
	 * @return this (self reference, allowing this to be chained in an
	 *         initialisation call)
	 * @throws SQLException
	 *             if the database could be neither opened or created
	 */
	public DataManager open() throws SQLException {
		// Each call makes a new helper. Calling open twice without close leaves the first helper's
		// connection to the garbage collector.
		mDbHelper = new DatabaseHelper(mCtx);
		// Every other method uses mDb, so open must be called first. getWritableDatabase creates
		// the file and runs onCreate on first use, or onUpgrade when DATABASE_VERSION has risen.
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		// Throws NullPointerException if open was never called, because mDbHelper is still null.
		mDbHelper.close();
	}

	/**
	 * False both before open and after close.
	 */
	public Boolean isDbOpen() {
		if (mDb != null) {
			return mDb.isOpen();
		} else {
			return false;
		}
	}

	/**
	 * Insert a new message, marked as not saved. Returns the new row id, -1
	 * if the insert failed, or 0 if an exception occurred.
	 * 
	 */
	public long insertMessage(String _id, String thread_id, String address,
			String person, String date, String protocol, String read,
			String status, String type, String reply_path_present,
			String subject, String body, String service_center, String locked) {
		// Starts at 0 so an exception returns 0. A failed insert returns -1. With an autoincrement
		// key, real row ids start at 1, so 0 never collides with a stored row.
		Long retvalue = (long) 0;
		try {
			ContentValues values = new ContentValues();
			values.put(sms_tbl_id, _id);
			values.put(sms_tbl_tid, thread_id);

			values.put(sms_tbl_address, address);
			values.put(sms_tbl_person, person);
			values.put(sms_tbl_date, date);
			values.put(sms_tbl_protocol, protocol);

			values.put(sms_tbl_read, read);
			values.put(sms_tbl_status, status);
			values.put(sms_tbl_type, type);
			values.put(sms_tbl_replypath_present, reply_path_present);

			values.put(sms_tbl_subject, subject);
			values.put(sms_tbl_body, body);
			values.put(sms_tbl_service_center, service_center);
			values.put(sms_tbl_locked, locked);
			values.put(sms_tbl_saved, 0);

			retvalue = mDb.insert(sms_tbl_name, null, values);
		} catch (Exception e) {
			retvalue = (long) 0;
		}
		return retvalue;
	}

	/**
	 * Insert a new call log, marked as not saved. Returns the new row id, -1
	 * if the insert failed, or 0 if an exception occurred.
	 * 
	 */
	public long insertCalllog(String _id, String numbertype, String _new,
			String duration, String numberlabel, String name, String number,
			String type, String date) {
		Long retvalue = (long) 0;
		try {
			ContentValues values = new ContentValues();
			values.put(call_tbl_numbertype, numbertype);
			values.put(call_tbl_new, _new);
			values.put(call_tbl_duration, duration);
			values.put(call_tbl_id, _id);

			values.put(call_tbl_numberlabel, numberlabel);
			values.put(call_tbl_namecol, name);
			values.put(call_tbl_number, number);
			values.put(call_tbl_type, type);
			values.put(call_tbl_date, date);
			values.put(call_tbl_saved, 0);

			retvalue = mDb.insert(call_tbl_name, null, values);
		} catch (Exception e) {
			retvalue = (long) 0;
		}
		return retvalue;
	}

	/**
	 * Insert the settings of a private number. Returns the new row id, -1 if
	 * the insert failed, or 0 if an exception occurred.
	 * 
	 */
	public long insertPrivateNumberSettings(String number, String name,
			int sms, int call, int call_block, int mode) {
		Long retvalue = (long) 0;
		try {
			ContentValues values = new ContentValues();
			values.put(privatenumbers_settings_tbl_contact_number, number);
			values.put(privatenumbers_settings_tbl_contact_name, name);
			values.put(privatenumbers_settings_tbl_sms, sms);
			values.put(privatenumbers_settings_tbl_call, call);
			values.put(privatenumbers_settings_tbl_call_block, call_block);
			values.put(privatenumbers_settings_tbl_hide_mode, mode);

			retvalue = mDb.insert(privatenumbers_settings_tbl_name, null, values);

		} catch (Exception e) {
			retvalue = (long) 0;
		}

		return retvalue;
	}

	/**
	 * Insert a named settings row. Returns the new row id, -1 if the insert
	 * failed, or 0 if an exception occurred.
	 * 
	 */
	public long insertSettings(String name, Integer sms, Integer call) {
		Long retvalue = (long) 0;
		try {
			ContentValues values = new ContentValues();
			values.put(settings_row_name, name);
			values.put(settings_call, call);
			values.put(settings_sms, sms);

			retvalue = mDb.insert(settings_tbl_name, null, values);
		} catch (Exception e) {
			retvalue = (long) 0;
		}
		return retvalue;
	}

	/**
	 * Update the sms and call values of the settings row with the given name.
	 * 
	 * @return true if a row was updated, false otherwise
	 */
	public boolean updateSettings(String name, Integer sms, Integer call) {
		Boolean retvalue = false;
		try {
			ContentValues values = new ContentValues();
			values.put(settings_call, call);
			values.put(settings_sms, sms);
			// String.valueOf turns a null name into the text "null", which then matches only a row
			// literally named "null", never a NULL settingname.
			retvalue = mDb.update(settings_tbl_name, values, settings_row_name
					+ "=?", new String[] { String.valueOf(name) }) > 0;
		} catch (Exception e) {
			retvalue = false;
		}
		return retvalue;
	}

	/**
	 * Return a Cursor over the sms and call values of all settings rows
	 * 
	 * @return Cursor over all settings, or null on error
	 */
	public Cursor fetchSettings() throws SQLException {
		Cursor mCursor = null;

		try {
			mCursor = mDb.query(settings_tbl_name, new String[] { settings_sms,
					settings_call }, null, null, null, null, null);

		} catch (Exception ex) {
			System.out.println(ex.getMessage().toString());
		}

		return mCursor;

	}

	/**
	 * Update the settings of the private number with the given number.
	 * 
	 * @return true if a row was updated, false otherwise
	 */
	public Boolean updatePrivateNumberSettings(String number, String name,
			int sms, int call, int call_block, int mode) {
		Boolean retvalue = false;
		try {
			ContentValues values = new ContentValues();
			values.put(privatenumbers_settings_tbl_contact_number, number);
			values.put(privatenumbers_settings_tbl_contact_name, name);
			values.put(privatenumbers_settings_tbl_sms, sms);
			values.put(privatenumbers_settings_tbl_call, call);
			values.put(privatenumbers_settings_tbl_call_block, call_block);
			values.put(privatenumbers_settings_tbl_hide_mode, mode);
			// number is both the match key and a written value, so this never changes a number;
			// use updatePrivateNumber for that.
			retvalue = mDb.update(privatenumbers_settings_tbl_name, values,
					privatenumbers_settings_tbl_contact_number + "=?",
					new String[] { String.valueOf(number) }) > 0;
		} catch (Exception e) {
			retvalue = false;
		}

		return retvalue;
	}
	
	// Sets the sms and call values of every private number
	public Boolean updatePrivateNumberSettingsforMode(int sms, int call) {
		Boolean retvalue = false;
		try {
			ContentValues values = new ContentValues();
			values.put(privatenumbers_settings_tbl_sms, sms);
			values.put(privatenumbers_settings_tbl_call, call);
			// A null WHERE updates every private-number row. hide_mode and call_block are left
			// unchanged.
			retvalue = mDb.update(privatenumbers_settings_tbl_name, values,
					null, null) > 0;
		} catch (Exception e) {
			retvalue = false;
		}
		return retvalue;
	}

	// Sets the given column to "1" for all messages from the given number
	public Boolean updateMessagesForNumber(String number, String column) {
		Boolean retvalue = false;
		try {
			ContentValues values = new ContentValues();
			// The column name is supplied by the caller. A name that is not an sms_content column
			// makes update throw, and the method then returns false. "1" goes into text columns as
			// text and into is_saved as integer 1 through column affinity.
			values.put(column, "1");
			retvalue = mDb.update(sms_tbl_name, values, sms_tbl_address + "=?",
					new String[] { String.valueOf(number) }) > 0;
		} catch (Exception e) {
			retvalue = false;
		}
		return retvalue;
	}

	/**
	 * Writes "1" to the given column in every message row. Returns false when the table is empty.
	 */
	public Boolean updateMessagesColumn(String column) {
		Boolean retvalue = false;
		try {
			ContentValues values = new ContentValues();
			values.put(column, "1");
			retvalue = mDb.update(sms_tbl_name, values, null, null) > 0;
		} catch (Exception e) {
			retvalue = false;
		}
		return retvalue;
	}

	/**
	 * Same as updateMessagesColumn but for call_content, for example "is_saved" to mark every call
	 * log as saved.
	 */
	public Boolean updateCallLogsColumn(String column) {
		Boolean retvalue = false;
		try {
			ContentValues values = new ContentValues();
			values.put(column, "1");
			retvalue = mDb.update(call_tbl_name, values, null, null) > 0;
		} catch (Exception e) {
			retvalue = false;
		}
		return retvalue;
	}

	/**
	 * Insert login credentials; the password is stored as a salted hash. Returns the new row id,
	 * -1 if the insert failed, or 0 if an exception occurred.
	 * 
	 */
	public long insertLogincredentials(String username, String password) {
		Long retvalue = (long) 0;
		try {
			ContentValues values = new ContentValues();
			values.put(login_tbl_username, username);
			values.put(login_tbl_password, hashPassword(
					new BigInteger(64, new SecureRandom()).toString(16), password));
			retvalue = mDb.insert(login_tbl_name, null, values);
		} catch (Exception e) {
			retvalue = (long) 0;
		}
		return retvalue;
	}

	/**
	 * Delete the messages with the given address
	 * 
	 * @param phonenumber
	 *            address of the messages to delete
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteMessageonNumber(String phonenumber) {
		// Deletes every message whose address matches exactly. A number stored in another format,
		// such as with a country prefix, is not matched.
		return mDb.delete(sms_tbl_name, sms_tbl_address + "=?",
				new String[] { String.valueOf(phonenumber) }) > 0;
	}

	/**
	 * Delete the call logs with the given number
	 * 
	 * @param phonenumber
	 *            number of the call logs to delete
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteCalllogonNumber(String phonenumber) {
		return mDb.delete(call_tbl_name, call_tbl_number + "=?",
				new String[] { String.valueOf(phonenumber) }) > 0;
	}

	/**
	 * Delete the message with the given row id
	 * 
	 * @param row_id
	 *            id of message to delete
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteMessageonRowId(int row_id) {
		// row_id is an int, so it is concatenated straight into the clause, giving "_row_id=5" for
		// 5.
		return mDb.delete(sms_tbl_name, sms_tbl_row_id + "=" + row_id, null) > 0;
	}

	/**
	 * Delete the call log with the given row id
	 * 
	 * @param row_id
	 *            id of call log to delete
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteCalllogonRowId(int row_id) {
		return mDb.delete(call_tbl_name, call_tbl_row_id + "=" + row_id, null) > 0;
	}

	/**
	 * Delete the private number with the given number
	 * 
	 * @param phonenumber
	 *            number of the private number to delete
	 * @return true if deleted, false otherwise
	 */
	public boolean deletePrivateNumber(String phonenumber) {
		return mDb.delete(privatenumbers_settings_tbl_name,
				privatenumbers_settings_tbl_contact_number + "=?",
				new String[] { String.valueOf(phonenumber) }) > 0;
	}
	
	// Deletes the private numbers having the given sms and call values
	public boolean deletePrivateNumberForMode(int smsMode, int callMode) {
		// smsMode and callMode are ints, so joining them into the WHERE text cannot produce
		// malformed SQL. For example, (1, 0) gives "sms=1 and call=0".
		return mDb.delete(privatenumbers_settings_tbl_name, privatenumbers_settings_tbl_sms
				+ "=" + smsMode + " and " + privatenumbers_settings_tbl_call + "=" + callMode, null) > 0;
	}

	/**
	 * Delete all private numbers
	 * 
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteAllPrivateNumber() {
		// Returns false when the table was already empty, even though nothing failed.
		return mDb.delete(privatenumbers_settings_tbl_name, null, null) > 0;
	}

	/**
	 * Delete all messages
	 * 
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteAllMessages() {
		return mDb.delete(sms_tbl_name, null, null) > 0;
	}

	/**
	 * Delete all call logs
	 * 
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteAllCalllogs() {
		return mDb.delete(call_tbl_name, null, null) > 0;
	}

	/**
	 * Check whether a message with the given date is stored
	 * 
	 * @return true if such a message exists
	 */
	public Boolean isMsgExists(String date) throws SQLException {
		Boolean retvalue = false;
		Cursor mCursor = null;
		// Only whether any row exists is used. Messages are treated as duplicates when their date
		// text is equal.
		mCursor = mDb.query(true, sms_tbl_name,
				new String[] { sms_tbl_row_id }, sms_tbl_date + "=?",
				new String[] { String.valueOf(date) }, null, null, null, null);
		// moveToFirst is false on an empty result, so no match gives false.
		retvalue = mCursor.moveToFirst();
		mCursor.close();
		return retvalue;
	}

	/**
	 * Return a Cursor over the messages with the given address
	 * 
	 * @return Cursor over the messages
	 */
	public Cursor fetchMessage(String phonenumber) throws SQLException {
		// The caller owns the returned cursor and must close it. Query errors are not caught here
		// and propagate.
		Cursor mCursor = mDb.query(true, sms_tbl_name, new String[] {
				sms_tbl_row_id, sms_tbl_id, sms_tbl_tid, sms_tbl_address,
				sms_tbl_person, sms_tbl_date, sms_tbl_protocol, sms_tbl_read,
				sms_tbl_status, sms_tbl_type, sms_tbl_replypath_present,
				sms_tbl_subject, sms_tbl_body, sms_tbl_service_center,
				sms_tbl_locked, sms_tbl_saved }, sms_tbl_address + "=?",
				new String[] { String.valueOf(phonenumber) }, null, null, null, null);
		return mCursor;
	}

	/**
	 * Check whether either number is stored as a private number with call
	 * blocking enabled
	 * 
	 * @return true if one of the numbers is blocked
	 */

	public Boolean isNumberExists(String number, String number1) {
		Boolean retvalue = false;
		try {
			// Any exception is printed and the method returns whatever has been found so far,
			// false if nothing matched.
			Cursor mCursor = mDb.query(privatenumbers_settings_tbl_name,
					new String[] { privatenumbers_settings_tbl_contact_number },
					privatenumbers_settings_tbl_contact_number + "=?" + " and "
							+ privatenumbers_settings_tbl_call_block + "='1'",
					new String[] { String.valueOf(number) }, null, null, null);
			retvalue = mCursor.moveToFirst();
			mCursor.close();

			// The second number is queried only when the first found no blocked row. For example,
			// with number "123" blocked, number1 is never looked up.
			if (!retvalue) {
				mCursor = mDb.query(privatenumbers_settings_tbl_name,
						new String[] { privatenumbers_settings_tbl_contact_number
							 },
						privatenumbers_settings_tbl_contact_number + "=?"
								+ " and "
								+ privatenumbers_settings_tbl_call_block
								+ "='1'", new String[] { String.valueOf(number1) },
								null, null, null);
				retvalue = mCursor.moveToFirst();
				mCursor.close();
			}
		} catch (Exception ex) {
			System.out.println(ex.getMessage().toString());
		}

		return retvalue;
	}
	

	// Returns the hide mode of the given private number, 0 if it is not stored
	public int getContactMode(String number) {
		int retvalue;
		Cursor mCursor = mDb.query(privatenumbers_settings_tbl_name,
				new String[] { privatenumbers_settings_tbl_hide_mode },
				privatenumbers_settings_tbl_contact_number + "=?",
				new String[] { String.valueOf(number) }, null, null, null);
		// Stored rows return their hide_mode. A number with no row returns 0, so a stored mode of
		// 0 and "not stored" look the same to callers.
		if (mCursor.moveToFirst()) {
			retvalue = mCursor.getInt(0);
			mCursor.close();
		} else {
			mCursor.close();
			retvalue = 0;
		}
		return retvalue;
	}

	// Looks up the stored name for number, falling back to number1
	public String getContactName(String number, String number1) {
		// Returns null when neither number is stored or a query throws.
		String retvalue = null;
		Boolean found = false;
		Cursor mCursor = null;
		try {
			mCursor = mDb.query(privatenumbers_settings_tbl_name,
					new String[] { privatenumbers_settings_tbl_contact_name },
					privatenumbers_settings_tbl_contact_number + "=?",
					new String[] { String.valueOf(number) }, null, null, null);
			found = mCursor.moveToFirst();
			if (found) {
				retvalue = mCursor.getString(mCursor
						.getColumnIndex(privatenumbers_settings_tbl_contact_name));
			}
			mCursor.close();

			// The fallback lookup for number1 runs only when number has no stored row. A stored
			// row with a NULL name still counts as found, and the result is null.
			if (!found) {
				mCursor = mDb
						.query(privatenumbers_settings_tbl_name,
								new String[] { privatenumbers_settings_tbl_contact_name },
								privatenumbers_settings_tbl_contact_number
										+ "=?", new String[] { String.valueOf(number1) }, null,
								null, null);
				found = mCursor.moveToFirst();
				if (found) {
					retvalue = mCursor
							.getString(mCursor
									.getColumnIndex(privatenumbers_settings_tbl_contact_name));
				}
				mCursor.close();
			}
		} catch (Exception ex) {
			System.out.println(ex.getMessage().toString());
		}

		return retvalue;
	}

	/**
	 * Return a Cursor over the call logs with the given number
	 * 
	 * @return Cursor over the call logs
	 */
	public Cursor fetchCalllog(String phonenumber) throws SQLException {
		// Same contract as fetchMessage: the caller closes the cursor, and errors propagate.
		Cursor mCursor = mDb.query(true, call_tbl_name, new String[] {
				call_tbl_row_id, call_tbl_id, call_tbl_date, call_tbl_type,
				call_tbl_duration, call_tbl_namecol, call_tbl_new,
				call_tbl_numberlabel, call_tbl_numbertype, call_tbl_number },
				call_tbl_number + "=?", new String[] { String.valueOf(phonenumber) },
				null, null, null, null);
		return mCursor;
	}

	/**
	 * Return a Cursor over the settings of the given private number
	 * 
	 * @return Cursor over the settings, or null on error
	 */
	public Cursor fetchPrivateNumberSetting(String phonenumber)
			throws SQLException {
		Cursor mCursor = null;

		try {
			mCursor = mDb.query(privatenumbers_settings_tbl_name, new String[] {
					privatenumbers_settings_tbl_contact_name,
					privatenumbers_settings_tbl_contact_number,
					privatenumbers_settings_tbl_sms,
					privatenumbers_settings_tbl_call,
					privatenumbers_settings_tbl_hide_mode },
					privatenumbers_settings_tbl_contact_number + "=?",
					new String[] { String.valueOf(phonenumber) }, null, null, null);

		} catch (Exception ex) {
			System.out.println(ex.getMessage().toString());
		}

		return mCursor;
	}

	/**
	 * Return a Cursor over the private numbers having the given sms and call
	 * values
	 * 
	 * @return Cursor over the private numbers, or null on error
	 */
	public Cursor fetchPrivateNumberSettingOnStatus(String sms, String call)
			throws SQLException {
		Cursor mCursor = null;

		try {
			mCursor = mDb.query(privatenumbers_settings_tbl_name, new String[] {
					privatenumbers_settings_tbl_contact_name,
					privatenumbers_settings_tbl_contact_number,
					privatenumbers_settings_tbl_sms,
					privatenumbers_settings_tbl_call },
					privatenumbers_settings_tbl_sms + "=?" + " AND "
							+ privatenumbers_settings_tbl_call + "=?",
					new String[] { String.valueOf(sms), String.valueOf(call) },
					null, null, null);

		} catch (Exception ex) {
			System.out.println(ex.getMessage().toString());
		}

		return mCursor;
	}

	/**
	 * Return a Cursor over all private numbers ordered by hide mode,
	 * descending
	 * 
	 * @return Cursor over the private numbers, or null on error
	 */
	public Cursor fetchPrivateNumberSettingOnMode() throws SQLException {
		Cursor mCursor = null;

		try {
			mCursor = mDb.query(
					privatenumbers_settings_tbl_name,
					new String[] { privatenumbers_settings_tbl_contact_name,
							privatenumbers_settings_tbl_contact_number,
							privatenumbers_settings_tbl_hide_mode }, null,
					null, null, null, privatenumbers_settings_tbl_hide_mode +
							" DESC");

		} catch (Exception ex) {
			System.out.println(ex.getMessage().toString());
		}

		return mCursor;
	}

	public Cursor fetchAllPrivateNumberSettings() {
		Cursor c = null;

		try {
			c = mDb.query(privatenumbers_settings_tbl_name, new String[] {
					privatenumbers_settings_tbl_row_id,
					privatenumbers_settings_tbl_contact_name,
					privatenumbers_settings_tbl_contact_number,
					privatenumbers_settings_tbl_call,
					privatenumbers_settings_tbl_sms }, null, null, null, null,
					null);
		} catch (Exception ex) {
			System.out.println(ex.getMessage().toString());
		}

		return c;
	}

	/**
	 * Return a Cursor over the login credentials matching the given user name and password
	 * 
	 * @return Cursor over the matching credentials, or null on error
	 */
	public Cursor fetchLogincredentials(String username, String password)
			throws SQLException {
		Cursor mCursor = null;
		try {
			Cursor stored = mDb.query(login_tbl_name, new String[] { login_tbl_password },
					login_tbl_username + "=?", new String[] { String.valueOf(username) },
					null, null, null);
			String salted = stored.moveToFirst() ? stored.getString(0) : "";
			stored.close();
			// A password saved before hashing has no salt and is matched as it was saved.
			String match = salted.indexOf(':') < 0 ? password : hashPassword(
					salted.substring(0, salted.indexOf(':')), password);
			mCursor = mDb.query(true, login_tbl_name, new String[] {
					login_tbl_username, login_tbl_password },
					login_tbl_username + "=? AND " + login_tbl_password + "=?",
					new String[] { String.valueOf(username), match },
					null, null, null, null);
		} catch (Exception ex) {
			System.out.println(ex.getMessage().toString());
		}

		return mCursor;
	}

	/**
	 * The stored form of a password: its salt, then its PBKDF2 hash with that salt, in hex.
	 */
	private static String hashPassword(String salt, String password) throws Exception {
		PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes("UTF-8"), 10000, 256);
		byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec)
				.getEncoded();
		return salt + ":" + new BigInteger(1, hash).toString(16);
	}

	/**
	 * Return a Cursor over the list of all login credentials in the database
	 * 
	 * @return Cursor over all login credentials
	 */
	public Cursor fetchAllLogincredentials() throws SQLException {
		Cursor mCursor = null;

		try {
			mCursor = mDb.query(login_tbl_name, new String[] {
					login_tbl_username, login_tbl_password }, null, null, null,
					null, null);
		} catch (Exception ex) {
			System.out.println(ex.getMessage().toString());
		}

		return mCursor;
	}

	/**
	 * Return a Cursor over all messages in the database
	 * 
	 * @return Cursor over all messages
	 */
	public Cursor fetchAllMessages(String orderBy) {
		Cursor c = null;
		try {
			c = mDb.query(sms_tbl_name, new String[] { sms_tbl_row_id,
					sms_tbl_id, sms_tbl_tid, sms_tbl_address, sms_tbl_person,
					sms_tbl_date, sms_tbl_protocol, sms_tbl_read,
					sms_tbl_status, sms_tbl_type, sms_tbl_replypath_present,
					sms_tbl_subject, sms_tbl_body, sms_tbl_service_center,
					sms_tbl_locked, sms_tbl_saved }, null, null, null, null,
					orderBy);
		} catch (Exception ex) {
			System.out.println(ex.getMessage().toString());
		}
		return c;
	}

	/**
	 * Return a Cursor over the distinct addresses of all stored messages
	 * 
	 * @return Cursor over the distinct addresses
	 */
	public Cursor fetchAllDistinctMessagesNumbers(String orderBy) {
		Cursor c = null;
		try {
			// This first query's cursor is closed and replaced by the next one.
			c = mDb.query(sms_tbl_name, new String[] { sms_tbl_address }, null,
					null, null, null, orderBy);
			c.close();

			// Only this second, DISTINCT query's cursor is returned, so each address appears once,
			// in the order given by orderBy.
			c = mDb.query(true, sms_tbl_name, new String[] { sms_tbl_address },
					null, null, null, null, orderBy, null);
		} catch (Exception ex) {
			System.out.println(ex.getMessage().toString());
		}

		return c;
	}

	/**
	 * Return a Cursor over the messages with the given address
	 * 
	 * @return Cursor over the messages
	 */
	public Cursor fetchAllMessagesforNumber(String orderBy, String phoneNumber) {
		Cursor c = null;
		try {
			c = mDb.query(sms_tbl_name, new String[] { sms_tbl_row_id,
					sms_tbl_id, sms_tbl_tid, sms_tbl_address, sms_tbl_person,
					sms_tbl_date, sms_tbl_protocol, sms_tbl_read,
					sms_tbl_status, sms_tbl_type, sms_tbl_replypath_present,
					sms_tbl_subject, sms_tbl_body, sms_tbl_service_center,
					sms_tbl_locked, sms_tbl_saved }, sms_tbl_address + "=?",
					new String[] { String.valueOf(phoneNumber) }, null, null, orderBy);
		} catch (Exception ex) {
			System.out.println(ex.getMessage().toString());
		}
		return c;
	}

	/**
	 * Return a Cursor over the messages with the given saved status
	 * 
	 * @return Cursor over the messages
	 */
	public Cursor fetchUnsavedMessages(String orderBy, int savedStatus) {
		Cursor c = null;
		try {
			c = mDb.query(sms_tbl_name, new String[] { sms_tbl_row_id,
					sms_tbl_address, sms_tbl_person, sms_tbl_date,
					sms_tbl_type, sms_tbl_subject, sms_tbl_body,
					sms_tbl_saved }, sms_tbl_saved + "=" + savedStatus, null, null,
					null, orderBy);
		} catch (Exception ex) {
			System.out.println(ex.getMessage().toString());
		}
		return c;
	}

	/**
	 * Return a Cursor over all call logs in the database
	 * 
	 * @return Cursor over all call logs
	 */
	public Cursor fetchAllCallLogs(String orderBy) {
		Cursor c = null;
		try {
			c = mDb.query(call_tbl_name, new String[] { call_tbl_row_id,
					call_tbl_id, call_tbl_date, call_tbl_type,
					call_tbl_duration, call_tbl_namecol, call_tbl_new,
					call_tbl_numberlabel, call_tbl_numbertype, call_tbl_number },
					null, null, null, null, orderBy);
		} catch (Exception ex) {
			System.out.println(ex.getMessage().toString());
		}
		return c;
	}

	/**
	 * Return a Cursor over the call logs with the given number
	 * 
	 * @return Cursor over the call logs
	 */
	public Cursor fetchAllCallLogsforNumber(String orderBy, String phoneNumber) {
		Cursor c = null;
		try {
			c = mDb.query(call_tbl_name,
					new String[] { call_tbl_row_id, call_tbl_id, call_tbl_date,
							call_tbl_type, call_tbl_duration, call_tbl_namecol,
							call_tbl_new, call_tbl_numberlabel,
							call_tbl_numbertype, call_tbl_number },
					call_tbl_number + "=?", new String[] { String.valueOf(phoneNumber) },
					null, null, orderBy);
		} catch (Exception ex) {
			System.out.println(ex.getMessage().toString());
		}
		return c;
	}

	/**
	 * Return a Cursor over the list of all call logs in the database not saved
	 * by user
	 * 
	 * @return Cursor over all call logs
	 */
	public Cursor fetchUnsavedCallLogs(String orderBy) {
		Cursor c = null;
		try {
			c = mDb.query(call_tbl_name,
					new String[] { call_tbl_row_id, call_tbl_id, call_tbl_date,
							call_tbl_type, call_tbl_duration, call_tbl_namecol,
							call_tbl_new, call_tbl_numberlabel,
							call_tbl_numbertype, call_tbl_number },
					call_tbl_saved + "=0", null, null, null, orderBy);
		} catch (Exception ex) {
			System.out.println(ex.getMessage().toString());
		}
		return c;
	}

	/**
	 * Change the number and name of the private number stored as forNumber.
	 * 
	 * @return true if a row was updated, false otherwise
	 */
	public Boolean updatePrivateNumber(String number, String name,
			String forNumber) {
		Boolean retvalue = false;
		try {
			ContentValues values = new ContentValues();
			values.put(privatenumbers_settings_tbl_contact_number, number);
			values.put(privatenumbers_settings_tbl_contact_name, name);

			// The row is found by its old number (forNumber) and its number is replaced. Later
			// lookups must use the new number.
			retvalue = mDb.update(privatenumbers_settings_tbl_name, values,
					privatenumbers_settings_tbl_contact_number + "=?",
					new String[] { String.valueOf(forNumber) }) > 0;
		} catch (Exception e) {
			retvalue = false;
		}

		return retvalue;
	}

	/**
	 * Insert a selected contact number. If it is successfully inserted return
	 * true otherwise return false to indicate failure.
	 * 
	 */
	public Boolean insertSelectedContact(String number) {
		Boolean retValue = false;
		try {
			ContentValues values = new ContentValues();
			values.put(sel_row_number, number);
			// The raw insert result is -1 on failure and a row id of 1 or more on success, so ">
			// 0" turns it into a plain success flag.
			retValue = mDb.insert(sel_tbl_name, null, values) > 0;
		} catch (Exception e) {
			retValue = false;
		}
		return retValue;
	}

	// check if selectedcontact number is already existing
	public boolean isSelectedContactPresent(String number) {
		boolean retValue = false;
		Cursor cursor = null;
		try {
			cursor = mDb.query(sel_tbl_name,
					new String[] { sel_row_number }, sel_row_number + "=?",
					new String[] { String.valueOf(number) }, null, null, null);

			// moveToFirst on an empty result gives false, so an absent number returns false, as
			// does any exception.
			retValue = (cursor.moveToFirst()) ? true : false;
			cursor.close();
		} catch (Exception e) {
			retValue = false;
		}

		return retValue;
	}

	/**
	 * Return a Cursor over the list of all selectedcontacts in the database.
	 * 
	 * @return Cursor over all selected contacts
	 */
	public Cursor fetchSelectedContacts() {
		Cursor c = null;
		try {
			c = mDb.query(sel_tbl_name, new String[] { sel_row_number }, null,
					null, null, null, null);
		} catch (Exception ex) {
			System.out.println(ex.getMessage().toString());
		}
		return c;
	}

	/**
	 * Delete the selected contact with the given number
	 * 
	 * @param number
	 *            number of the selected contact to delete
	 * @return true if deleted, false otherwise
	 */
	public Boolean deleteSelectedContact(String number) {
		Boolean retvalue = false;
		try {
			// Removes every row holding that number, so duplicates inserted earlier are all
			// deleted.
			retvalue = mDb.delete(sel_tbl_name, sel_row_number + "=?",
					new String[] { String.valueOf(number) }) > 0;
		} catch (Exception e) {
			retvalue = false;
		}
		return retvalue;
	}

	/**
	 * Return a Cursor over the list of all private numbers in the database
	 * 
	 * @return Cursor over all private numbers with names and numbers
	 */
	public Cursor fetchAllContactData() throws SQLException {
		Cursor mCursor = null;
		try {
			mCursor = mDb.query(privatenumbers_settings_tbl_name, new String[] {
					privatenumbers_settings_tbl_contact_name,
					privatenumbers_settings_tbl_contact_number }, null, null,
					null, null, null);
		} catch (Exception ex) {
			System.out.println(ex.getMessage().toString());
		}
		return mCursor;
	}
}
