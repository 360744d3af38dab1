package com.valrenor.settingmanage_privacyapp_lite;

import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.provider.CallLog;

import java.util.ArrayList;

/**
 * Runs while hiding is on. It sweeps the phone's call log when it starts and on every change of
 * it, copies each call of a contact set to Call Hide into DataManager and deletes it from the
 * call log.
 */
public class CallLogHideService extends Service {

	private static final String[] CALL_COLUMNS = { CallLog.Calls._ID,
			CallLog.Calls.CACHED_NUMBER_TYPE, CallLog.Calls.NEW, CallLog.Calls.DURATION,
			CallLog.Calls.CACHED_NUMBER_LABEL, CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER,
			CallLog.Calls.TYPE, CallLog.Calls.DATE };

	private DataManager calldataManager;
	private ContentObserver callObserver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		calldataManager = new DataManager(this);
		callObserver = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				hideCalls();
			}
		};
		getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true,
				callObserver);
		hideCalls();
	}

	@Override
	public void onDestroy() {
		getContentResolver().unregisterContentObserver(callObserver);
		super.onDestroy();
	}

	private void hideCalls() {
		Cursor c = getContentResolver().query(CallLog.Calls.CONTENT_URI, CALL_COLUMNS, null,
				null, CallLog.Calls.DATE + " ASC");
		if (c == null)
			return;
		if (!calldataManager.isDbOpen())
			calldataManager.open();
		ArrayList<String[]> calls = new ArrayList<String[]>();
		while (c.moveToNext()) {
			String[] call = new String[CALL_COLUMNS.length];
			for (int i = 0; i < call.length; i++)
				call[i] = c.getString(i);
			if (SmsLogHideService.isHidden(calldataManager, call[6], "call"))
				calls.add(call);
		}
		c.close();

		for (String[] call : calls) {
			calldataManager.insertCalllog(call[0], call[1], call[2], call[3], call[4], call[5],
					call[6], call[7], call[8]);
			getContentResolver().delete(CallLog.Calls.CONTENT_URI, CallLog.Calls._ID + "=?",
					new String[] { call[0] });
		}
		if (calldataManager.isDbOpen())
			calldataManager.close();
	}
}
