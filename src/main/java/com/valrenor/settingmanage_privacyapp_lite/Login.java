package com.valrenor.settingmanage_privacyapp_lite;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

public class Login extends Activity {

	private String dialogMessage;
	private TextView message;

	private EditText txtPassword;
	private EditText txtConfirmpassword;

	private Button btnPassword;

	private DataManager smsdataManager;

	private TemporaryDataManager tempdataManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		smsdataManager = new DataManager(this);
		tempdataManager = new TemporaryDataManager(this);
		
		if (!smsdataManager.isDbOpen())
			smsdataManager.open();

		Cursor c = smsdataManager.fetchAllLogincredentials();
		int records = c.getCount();

		if (smsdataManager.isDbOpen())
			smsdataManager.close();

		if (records == 0) {

			// No credentials stored yet: show the sign-up form

			requestWindowFeature(Window.FEATURE_LEFT_ICON);
			setContentView(R.layout.signup_activity);

			setTitle(getString(R.string.app_name));
			getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
					R.drawable.icon);

			message = (TextView) findViewById(R.id.message);

			txtPassword = (EditText) findViewById(R.id.password_edit);
			txtConfirmpassword = (EditText) findViewById(R.id.confirm_password_edit);

			btnPassword = (Button) findViewById(R.id.ok_button);

			dialogMessage = getString(R.string.login_dialog_update_msg);

			btnPassword.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					String password = txtPassword.getText().toString();
					String confirmpwd = txtConfirmpassword.getText().toString();

					if (!password.equals("") && !confirmpwd.equals("")) {
						if (password.equals(confirmpwd)) {
							if (!smsdataManager.isDbOpen())
								smsdataManager.open();

							smsdataManager.insertLogincredentials("localuser",
									password);

							if (smsdataManager.isDbOpen())
								smsdataManager.close();

							showDialog(0);
							message.setText("");
							timer(message, "Password Saved", 0);
						} else {
							message.setText(R.string.login_unmatch_passwords);
						}
					} else {
						message.setText(R.string.login_input_error);
					}
				}
			});

		} else {
			requestWindowFeature(Window.FEATURE_LEFT_ICON);
			setContentView(R.layout.login_activity);

			setTitle(getString(R.string.app_name));
			getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
					R.drawable.icon);

			message = (TextView) findViewById(R.id.message);

			txtPassword = (EditText) findViewById(R.id.password_edit);

			btnPassword = (Button) findViewById(R.id.ok_button);

			dialogMessage = getString(R.string.login_dialog_check_msg);

			btnPassword.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					String password = txtPassword.getText().toString();
					if (!smsdataManager.isDbOpen())
						smsdataManager.open();

					Cursor c = smsdataManager.fetchLogincredentials("localuser",
							password);

					if (c.getCount() > 0) {
						message.setText("");
						showDialog(0);
						timer(message, "Login Successfull", 0);

					} else {
						message.setText(getString(R.string.login_failed_login));
					}
					c.close();

					if (smsdataManager.isDbOpen())
						smsdataManager.close();
				}
			});
		}

		c.close();

	}

	@Override
	protected void onDestroy() {
		if (smsdataManager.isDbOpen())
			smsdataManager.close();
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(dialogMessage);
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});

		return dialog;
	}

	private void timer(final TextView msg, String msgcontent, final int load) {
		new CountDownTimer(3000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				if (load == 0) {
					
					Intent intent = null;
					tempdataManager.connectDB();
					if (tempdataManager
							.getBoolean("is_notification")) {
						intent = new Intent(Login.this, Home.class);
						intent.putExtra("tab_index", "2");
						tempdataManager.setBoolean(
								"is_notification", false);
					}
					else if (tempdataManager
							.getBoolean("is_call_notification")) {
						intent = new Intent(Login.this, Home.class);
						intent.putExtra("tab_index", "3");
						tempdataManager.setBoolean(
								"is_call_notification",
								false);
					}
					else {
						if (isServicesStarted() == 0) {
							intent = new Intent(Login.this, Home.class);
							intent.putExtra("tab_index", "0");

						} else {
							intent = new Intent(Login.this, Home.class);
							intent.putExtra("tab_index", "2");
						}
					}
					tempdataManager.closeDB();
					
					try {
					
						tempdataManager.connectDB();
						tempdataManager.setBoolean(
								"login", true);
						tempdataManager.closeDB();
						startActivityForResult(intent, SHOW_SUBACTIVIY);

					} catch (Exception e) {
					}
					finish();

				}
			}
		}.start();
	}

	private static final int SHOW_SUBACTIVIY = 1;

	// Returns 2 when both hide services are running, otherwise 0
	private int isServicesStarted() {
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = activityManager
				.getRunningServices(50);
		boolean call_log_hide_service_is_start = false;
		boolean sms_log_hide_service_is_start = false;
		String calllog_hide_service = (String) getText(R.string.call_log_hide_service_name);
		String smslog_hide_service = (String) getText(R.string.sms_log_hide_service_name);
		for (int y = 0; y < services.size(); y++) {
			ActivityManager.RunningServiceInfo runningServices = services
					.get(y);

			if (runningServices.service.getClassName().equals(
					calllog_hide_service.trim())) {
				call_log_hide_service_is_start = true;

			}

			if (runningServices.service.getClassName().equals(
					smslog_hide_service.trim())) {
				sms_log_hide_service_is_start = true;
			}
		}

		int selected_index = 0;
		if (call_log_hide_service_is_start == true
				&& sms_log_hide_service_is_start == true) {
			selected_index = 2;
		}

		return selected_index;
	}
}
