package com.valrenor.settingmanage_privacyapp_lite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher. It opens the password screen; when started from the missed-call notification it
 * first sets is_call_notification, so that Login opens Home on the call-log tab.
 */
public class SettingsManager_Main extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent().getBooleanExtra("from_notification", false)) {
			TemporaryDataManager tempdataManager = new TemporaryDataManager(this);
			tempdataManager.connectDB();
			tempdataManager.setBoolean("is_call_notification", true);
			tempdataManager.closeDB();
		}

		startActivity(new Intent(this, Login.class));
		finish();
	}
}
