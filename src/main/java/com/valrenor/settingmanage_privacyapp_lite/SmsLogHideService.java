package com.valrenor.settingmanage_privacyapp_lite;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;

import java.util.ArrayList;

/**
 * Runs while hiding is on. It sweeps the phone's SMS store when it starts and on every change of
 * it, copies each message to or from a contact set to Sms Hide into DataManager and deletes it
 * from the phone. A newly hidden received message posts the notification that SmsViewer cancels.
 */
public class SmsLogHideService extends Service {

	private static final Uri SMS_URI = Uri.parse("content://sms");
	private static final String[] SMS_COLUMNS = { "_id", "thread_id", "address", "person",
			"date", "protocol", "read", "status", "type", "reply_path_present", "subject",
			"body", "service_center", "locked" };

	private DataManager smsdataManager;
	private TemporaryDataManager tempdataManager;
	private ContentObserver smsObserver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		smsdataManager = new DataManager(this);
		tempdataManager = new TemporaryDataManager(this);
		smsObserver = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				hideMessages();
			}
		};
		getContentResolver().registerContentObserver(SMS_URI, true, smsObserver);
		hideMessages();
	}

	@Override
	public void onDestroy() {
		getContentResolver().unregisterContentObserver(smsObserver);
		super.onDestroy();
	}

	/**
	 * True when the private number stored as the raw number, or as the number without its country
	 * prefix, has the given column ("sms" or "call") set to 1.
	 */
	static boolean isHidden(DataManager dataManager, String number, String column) {
		if (number == null)
			return false;
		String[] numbers = { number, PhoneIntentReceiver.checkPhoneNumber(number) };
		for (String n : numbers) {
			Cursor c = dataManager.fetchPrivateNumberSetting(n);
			boolean hidden = c.moveToFirst() && c.getInt(c.getColumnIndex(column)) == 1;
			c.close();
			if (hidden)
				return true;
		}
		return false;
	}

	private void hideMessages() {
		Cursor c = getContentResolver().query(SMS_URI, SMS_COLUMNS, null, null, "date ASC");
		if (c == null)
			return;
		if (!smsdataManager.isDbOpen())
			smsdataManager.open();
		ArrayList<String[]> messages = new ArrayList<String[]>();
		while (c.moveToNext()) {
			String[] msg = new String[SMS_COLUMNS.length];
			for (int i = 0; i < msg.length; i++)
				msg[i] = c.getString(i);
			if (isHidden(smsdataManager, msg[2], "sms"))
				messages.add(msg);
		}
		c.close();

		boolean received = false;
		for (String[] msg : messages) {
			// The date is the duplicate key, as in the XML import.
			if (!smsdataManager.isMsgExists(msg[4])) {
				smsdataManager.insertMessage(msg[0], msg[1], msg[2], msg[3], msg[4], msg[5],
						msg[6], msg[7], msg[8], msg[9], msg[10], msg[11], msg[12], msg[13]);
				if ("1".equals(msg[8]))
					received = true;
			}
			getContentResolver().delete(SMS_URI, "_id=?", new String[] { msg[0] });
		}
		if (smsdataManager.isDbOpen())
			smsdataManager.close();

		if (received)
			createMessageNotification();
	}

	private void createMessageNotification() {
		tempdataManager.connectDB();
		// Like call_notify: 0 (never set) and 1 mean on, 2 means off.
		int notify = tempdataManager.getInt("sms_notify");
		if (notify == 0 || notify == 1) {
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(R.drawable.icon,
					getString(R.string.message_noification), System.currentTimeMillis());
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			// Through the launcher and the password; Login then opens the SMS tab.
			Intent notificationIntent = new Intent(this, SettingsManager_Main.class);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 1,
					notificationIntent, 0);
			notification.setLatestEventInfo(getApplicationContext(),
					getString(R.string.message_noification_content), "", contentIntent);
			nm.notify("LNT", 1, notification);
			tempdataManager.setBoolean("is_notification", true);
		}
		tempdataManager.closeDB();
	}
}
