/*
 * Shows a screen for sending one SMS to a stored contact, after an optional undo delay read from
 * temporary settings. onCreate loads contacts into three parallel lists, which feed the
 * autocomplete field. Picking an entry or typing a known number sets sendMobileNo. The send button
 * then either sends at once or starts a countdown that can be cancelled. sendSMS splits the text
 * into parts and registers receivers that toast the sent and delivered results. Only sends that
 * were handed on without an exception are stored through DataManager, and the screen then closes.
 */
package com.valrenor.settingmanage_privacyapp_lite;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;

public class SendSMS extends Activity {

	private EditText messageBody;
	private AutoCompleteTextView mobileNumber;
	private TemporaryDataManager tempdataManager;
	private Button sendSms;
	/**
	 * Number the message will go to; null means no valid recipient yet. It is shared by the
	 * item-click listener, the button listener and the timer callback.
	 */
	private String sendMobileNo;
	private DataManager dataManager;
	private String contactName;
	private String contactNo;
	/**
	 * Contact numbers, kept at the same index as the matching name in listName and the matching
	 * entry in mainList.
	 */
	private ArrayList<String> listNo;
	private ArrayList<String> listName;
	/**
	 * Set only when the undo delay is nonzero, and cancelled by the undo press, by onFinish or by
	 * onDestroy.
	 */
	private CountDownTimer smssendTimer;
	ArrayList<String> mainList;
	/**
	 * Both receivers are recreated and registered on each sendSMS call, and unregistered in
	 * onDestroy.
	 */
	private BroadcastReceiver sendReceiver;
	private BroadcastReceiver deliveredReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.sms_send);
		tempdataManager = new TemporaryDataManager(SendSMS.this);
		dataManager = new DataManager(SendSMS.this);

		mainList = new ArrayList<String>();
		listNo = new ArrayList<String>();
		listName = new ArrayList<String>();

		mobileNumber = (AutoCompleteTextView) findViewById(R.id.mainautotxt);
		messageBody = (EditText) findViewById(R.id.messagetxt);
		sendSms = (Button) findViewById(R.id.btnSndMsg);

		// Fills mainList before the adapter wraps it, so the dropdown offers every contact from
		// the start.
		fetchAllContactData();

		ArrayAdapter<String> adapter = new ArrayAdapter(SendSMS.this,
				android.R.layout.simple_dropdown_item_1line, mainList);

		mobileNumber.setAdapter(adapter);

		mobileNumber.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, View view,
					int position, long id) {
				// entries are "name-number"
				final String[] sendMob = String.valueOf(
						mobileNumber.getText()).split("-");
				// The number is the part after the last "-", since a name may hold "-" too.
				sendMobileNo = sendMob[sendMob.length - 1];
			}
		});

		sendSms.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// a typed number is accepted only if it is a known contact number; a chosen entry
				// counts only while the field still shows it
				final String temp = String.valueOf(mobileNumber.getText());
				// Example: after picking "Ann-555", sendMobileNo is "555" and the field ends with
				// "-555", so it is kept; if the field is edited to "Ann-556" it is reset, and
				// typed text is accepted only when it equals a stored number exactly, such as
				// "555".
				if (sendMobileNo == null || !temp.endsWith("-" + sendMobileNo)) {
					sendMobileNo = null;
					for (int i = 0; i < listNo.size(); i++) {
						if (temp.equals(listNo.get(i))) {
							sendMobileNo = temp;
						}
					}
				}

				// The button label doubles as state: the send label means idle, and any other
				// label means a countdown is running, so a press takes the else branch and undoes
				// it.
				if (sendSms.getText().toString()
						.equals(getString(R.string.sms_send_btn_label))) {
					if ((sendMobileNo) != null) {
						if (sendMobileNo.length() > 0
								&& messageBody.getText().toString().length() > 0) {
							sendSms.setText(getString(R.string.sms_undo_send));

							tempdataManager.connectDB();
							long timerCount = tempdataManager
									.getInt("undo_seconds");
							// Stored as seconds and converted to milliseconds; for example, 5
							// gives a 5000 ms timer with 1000 ms ticks, while 0 skips the timer
							// and sends immediately.
							timerCount = timerCount * 1000;
							tempdataManager.closeDB();

							if (timerCount != 0) {
								smssendTimer = new CountDownTimer(timerCount,
										1000) {

									@Override
									public void onTick(long arg0) {
									}

									@Override
									public void onFinish() {
										// The message text is read when the timer fires, not when
										// the button was pressed, so edits made during the
										// countdown are what gets sent and stored; a failed send
										// is not stored.
										if (sendSMS(sendMobileNo, messageBody
												.getText().toString())) {
										String date = String.valueOf(new Date()
												.getTime());
										insertinDb(sendMobileNo, date,
												messageBody.getText()
														.toString());
										}
										// Resets the form and then closes the screen whether or
										// not the send succeeded.
										sendSms.setText(getString(R.string.sms_send_btn_label));
										messageBody.setText("");
										smssendTimer.cancel();
										mobileNumber.setText("");
										SendSMS.this.finish();
									}
								}.start();
							} else {
								// Same steps as onFinish, without the delay.
								if (sendSMS(sendMobileNo, messageBody.getText()
										.toString())) {
								String date = String.valueOf(new Date()
										.getTime());
								insertinDb(sendMobileNo, date, messageBody
										.getText().toString());
								}
								sendSms.setText(getString(R.string.sms_send_btn_label));
								messageBody.setText("");
								mobileNumber.setText("");
								SendSMS.this.finish();
							}
						} else {
							Toast.makeText(getApplicationContext(),
									getString(R.string.sms_empty_alert_message),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						// Reached when neither a picked entry nor an exact typed number matched;
						// the number field is cleared so the user must choose again.
						Toast.makeText(getApplicationContext(),
								"Select proper number", Toast.LENGTH_SHORT)
								.show();
						sendSms.setText(getString(R.string.sms_send_btn_label));
						mobileNumber.setText("");
					}
				} else {

					// Cancelling before the timer ends means onFinish never runs, so nothing is
					// sent or stored; the number stays and only the message is cleared.
					smssendTimer.cancel();
					sendSms.setText(getString(R.string.sms_send_btn_label));
					messageBody.setText("");

				}
			}
		});

		TextWatcher messagetextWathcer = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				final String msg = arg0.toString();

				// Keeps the send button disabled while the message is empty.
				if (msg.length() == 0) {
					sendSms.setEnabled(false);
				} else {
					sendSms.setEnabled(true);
				}
			}
		};
		messageBody.addTextChangedListener(messagetextWathcer);
	}

	/**
	 * Walks the cursor reading the "number" and "name" columns of each row; an empty cursor fails
	 * moveToFirst and leaves the lists empty. The cursor is closed before the manager.
	 */
	private void fetchAllContactData() {
		dataManager.open();
		final Cursor c = dataManager.fetchAllContactData();

		if (c.moveToFirst()) {
			do {
				contactNo = c.getString(c.getColumnIndex("number"));
				contactName = c.getString(c.getColumnIndex("name"));
				insertDataIntoList(contactNo, contactName);
			} while (c.moveToNext());
		}
		c.close();
		dataManager.close();
	}

	private void insertDataIntoList(final String cNo, final String cName) {
		listNo.add(cNo);
		listName.add(cName);
		// For example, name "Ann" and number "555" become "Ann-555", the form that the item-click
		// listener splits on "-".
		mainList.add(cName + "-" + cNo);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (sendReceiver != null || deliveredReceiver != null) {
			unregisterReceiver(sendReceiver);
			unregisterReceiver(deliveredReceiver);
		}
		// A send still waiting out its undo delay is dropped with the screen.
		if (smssendTimer != null)
			smssendTimer.cancel();
	}

	/**
	 * Opens the database only if it is not already open, and closes it afterwards. Apart from the
	 * constant arguments, the call passes the number, the send time in milliseconds as text, and
	 * the message body.
	 */
	private void insertinDb(String number, String date, String message) {
		if (!dataManager.isDbOpen())
			dataManager.open();
		dataManager.insertMessage("1", "1", number, "", date, "", "1", "1", "2",
				"", "", message, "", "");
		if (dataManager.isDbOpen())
			dataManager.close();
	}

	/**
	 * Returns false, after a toast, when the message could not be handed on for sending.
	 */
	private boolean sendSMS(String phoneNumber, String message) {
		// These action strings match the IntentFilters registered below, so the platform's sent
		// and delivered broadcasts reach these receivers.
		final String SENT = "SMS_SENT";
		final String DELIVERED = "SMS_DELIVERED";

		final PendingIntent sentPI = PendingIntent.getBroadcast(this, 0,
				new Intent(SENT), 0);

		final PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0,
				new Intent(DELIVERED), 0);

		// ---when the SMS has been sent---
		sendReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				// The result code is the one the SMS system sets on the sent broadcast; codes not
				// listed produce no toast.
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					Toast.makeText(getBaseContext(),
							getString(R.string.sms_sent_message),
							Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					Toast.makeText(getBaseContext(),
							getString(R.string.sms_generic_failure_message),
							Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					Toast.makeText(getBaseContext(),
							getString(R.string.sms_radio_of_message),
							Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_NULL_PDU:
					Toast.makeText(getBaseContext(),
							getString(R.string.sms_pdu_null_message),
							Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					Toast.makeText(getBaseContext(),
							getString(R.string.sms_no_service_message),
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};

		// Registered before sending so that no result broadcast is missed.
		registerReceiver(sendReceiver, new IntentFilter(SENT));

		deliveredReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					Toast.makeText(getBaseContext(),
							getString(R.string.sms_delivered_message),
							Toast.LENGTH_SHORT).show();
					break;
				case Activity.RESULT_CANCELED:
					Toast.makeText(getBaseContext(),
							getString(R.string.sms_notdelivered_message),
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};

		registerReceiver(deliveredReceiver, new IntentFilter(DELIVERED));

		final SmsManager sms = SmsManager.getDefault();
		try {

			// divideMessage splits long text into parts that each fit one SMS; the same
			// PendingIntent is used for every part, so a result toast can appear once per part.
			final ArrayList<String> parts = sms.divideMessage(message);
			final ArrayList<PendingIntent> sentPIs = new ArrayList<PendingIntent>();
			final ArrayList<PendingIntent> delPIs = new ArrayList<PendingIntent>();

			for (String part : parts) {
				sentPIs.add(sentPI);
				delPIs.add(deliveredPI);
			}

			sms.sendMultipartTextMessage(phoneNumber, null, parts, sentPIs,
					delPIs);

		} catch (Exception e) {
			// Any exception from splitting or sending makes this return false, so the caller does
			// not store the message.
			Toast.makeText(getBaseContext(),
					getString(R.string.sms_generic_failure_message),
					Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;

	}
}
