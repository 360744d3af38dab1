package com.valrenor.settingmanage_privacyapp_lite;

import android.app.Activity;
import android.app.ListActivity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.admob.android.ads.AdView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SmsLogs extends ListActivity {

	private ImageView iconHeader;
	private Typeface typeFace;
	private Typeface boldTypeFace;
	private TextView txtName;
	private TextView txtNumber;
	private String phoneNo;
	private String displayName;
	private Button btnSendsms;
	private EditText txtMessage;

	private IconicAdapter adapter;

	private DataManager smsdataManager;
	private TemporaryDataManager tempdataManager;

	private String[] selectedContactNames;
	private String[] selectedContactNumbers;
	private String[] selectedSms;
	private String[] selectedDates;
	private String[] selectedTypes;

	private int[] selectedIds;
	private CountDownTimer smssendTimer;
	private CountDownTimer cTimer;
	private BroadcastReceiver sendReceiver;
	private BroadcastReceiver deliveredReceiver;
	private BroadcastReceiver screenoff;
	private static final int MENU_DELETE_THREAD = Menu.FIRST;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// selectedTypes is null until fetchMessages has found at least one message, so no
			// adapter is created for an empty thread.
			if (selectedTypes != null) {
				adapter = new IconicAdapter();
				setListAdapter(adapter);
				getListView().setDividerHeight(0);

			}

		}

	};

	private void setAutoFinish() {
		// 600000 ms is 10 minutes with a 1000 ms tick. If the activity stays paused that long it
		// finishes itself, unless onResume cancels the timer first.
		cTimer = new CountDownTimer(600000, 1000) {
			// 10 minuntes
			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				finish();
			}
		};
		cTimer.start();

	}

	@Override
	protected void onPause() {

		super.onPause();
		// A new timer starts on every pause. onResume cancels the one held in cTimer.
		setAutoFinish();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (smsdataManager.isDbOpen()) {
			smsdataManager.close();
		}

		// Both receivers are set only once sendSMS has run, so before any send both are null and
		// nothing is unregistered.
		if (sendReceiver != null || deliveredReceiver != null) {
			unregisterReceiver(sendReceiver);
			unregisterReceiver(deliveredReceiver);
		}
		unregisterReceiver(screenoff);
		if (cTimer != null) {
			cTimer.cancel();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		smsdataManager = new DataManager(this);
		tempdataManager = new TemporaryDataManager(this);
		typeFace = Typeface.createFromAsset(getAssets(), "CALIBRI.TTF");
		boldTypeFace = Typeface.createFromAsset(getAssets(), "CALIBRIB.TTF");
		Intent intent = getIntent();
		phoneNo = intent.getStringExtra("phone_number");
		displayName = intent.getStringExtra("display_name");
		// True here means the thread has at least one stored message; hasStoredMessages returns the
		// result of moveToFirst, so the conversation layout loads on true and the empty-messages
		// layout on false.
		Boolean hasMessages = hasStoredMessages(phoneNo);
		try {
			/**
			 * Load the layout
			 * 
			 */
			if (hasMessages) {
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				setContentView(R.layout.new_smslist);
			} else {
				setContentView(R.layout.empty_messages);
				TextView msg = (TextView) findViewById(R.id.txtMsg);
				msg.setText(getString(R.string.messages_empty));
			}

		} catch (Exception e) {
			/**
			 * Errors while loading the layout are ignored
			 * 
			 */

		}

		AdView adview;

		adview = (AdView) findViewById(R.id.ad);
		adview.requestFreshAd();

		if (hasMessages) {

			/**
			 * All components of the header
			 * 
			 */
			txtName = (TextView) findViewById(R.id.name);
			txtNumber = (TextView) findViewById(R.id.number);
			txtName.setText(displayName);
			txtNumber.setText(intent
					.getStringExtra("display_phone_number"));
			txtNumber.setTypeface(boldTypeFace);
			iconHeader = (ImageView) findViewById(R.id.iconHeader);
			iconHeader.setImageResource(R.drawable.ic_launcher_smsmms);

			/**
			 * SMS will be fetched here
			 * 
			 */

			fetchMessages(phoneNo);
			handler.sendEmptyMessage(0);

			btnSendsms = (Button) findViewById(R.id.btnSendSMS);
			txtMessage = (EditText) findViewById(R.id.txtMessage);
			/**
			 * If message is unread make it as read
			 * 
			 */
			if (!smsdataManager.isDbOpen()) {
				smsdataManager.open();
			}
			// Opening a thread marks all its messages for this number as read.
			smsdataManager.updateMessagesForNumber(phoneNo, "read");
			if (smsdataManager.isDbOpen()) {
				smsdataManager.close();
			}
			btnSendsms.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					/**
					 * Validate that my message is not blank and I have atleast
					 * one number to send message to.
					 * 
					 */
					// to check if this message should be send on time or after
					// a specific time
					if (btnSendsms.getText().toString()
							.equals(getString(R.string.sms_send_btn_label))) {

						if ((phoneNo.length() > 0)
								&& (txtMessage.getText().toString().length() > 0)) {
							btnSendsms.setText(getString(R.string.sms_undo_send));
							/**
							 * Opens the database here.
							 */

							tempdataManager.connectDB();

							// undo_seconds is stored in seconds, so 5 becomes a 5000 ms undo
							// delay. A stored 0 skips the delay and sends at once.
							long timerCount = tempdataManager.getInt(
									"undo_seconds") * 1000;

							/**
							 * Closes the database here.
							 */

							tempdataManager.closeDB();

							if (timerCount != 0) {
								smssendTimer = new CountDownTimer(
										timerCount, 1000) {

									@Override
									public void onTick(
											long millisUntilFinished) {
									}

									@Override
									public void onFinish() {

										// The text is read when the countdown ends, not when the
										// button was pressed, so edits made during the undo window
										// are what gets sent and stored; a failed send is not
										// stored.
										if (sendSMS(phoneNo, txtMessage.getText()
												.toString())) {

										String date = String
												.valueOf(new java.util.Date()
														.getTime());
										// The date is stored as epoch milliseconds in a string,
										// the form dateOperation parses back with Long.valueOf.
										insertinDb(phoneNo, date, txtMessage
												.getText().toString());
										}

										btnSendsms.setText(getString(R.string.sms_send_btn_label));
										txtMessage.setText("");
										smssendTimer.cancel();
									}
								}.start();
							} else {
								if (sendSMS(phoneNo, txtMessage.getText()
										.toString())) {

								String date = String
										.valueOf(new java.util.Date()
												.getTime());
								insertinDb(phoneNo, date, txtMessage.getText()
										.toString());
								}

								btnSendsms
										.setText(getString(R.string.sms_send_btn_label));
								txtMessage.setText("");
							}
						} else {

							Toast.makeText(
									getApplicationContext(),
									getString(R.string.sms_empty_alert_message),
									Toast.LENGTH_SHORT).show();
						}

					}

					else {
						// Reached only while the undo label is showing, which is when smssendTimer
						// holds the pending countdown. Cancelling it drops the message before it
						// is sent or stored.
						smssendTimer.cancel();
						btnSendsms.setText(getString(R.string.sms_send_btn_label));
						txtMessage.setText("");
					}

				}
			});
			/**
			 * Message TextWatcher to enable or disable the send button
			 * 
			 */
			TextWatcher messagetextWathcer = new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					String msg = s.toString();
					// An empty message disables the send button. Send still re-checks both the
					// number and the text length.
					if (msg.length() == 0)
						btnSendsms.setEnabled(false);
					else
						btnSendsms.setEnabled(true);
				}
			};
			txtMessage.addTextChangedListener(messagetextWathcer);

		}

		// Turning the screen off closes the conversation straight away.
		screenoff = new BroadcastReceiver() {

			public static final String Screenoff = "android.intent.action.SCREEN_OFF";

			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(Screenoff)) {
					finish();
				}
			}

		};
		registerReceiver(screenoff, new IntentFilter(
				"android.intent.action.SCREEN_OFF"));

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume reloads the thread and marks it read again. The following cancel stops the
		// ten-minute auto-finish timer that onPause started.
		fetchMessages(phoneNo);
		handler.sendEmptyMessage(0);
		if (!smsdataManager.isDbOpen()) {
			smsdataManager.open();
		}
		smsdataManager.updateMessagesForNumber(phoneNo, "read");
		if (smsdataManager.isDbOpen()) {
			smsdataManager.close();
		}
		if (cTimer != null) {
			cTimer.cancel();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// The delete screen returns deleted_all when the whole thread was removed. There is
			// nothing left to show, so this activity closes.
			Boolean deleted_all = data.getBooleanExtra(
					"deleted_all", false);
			if (deleted_all) {
				finish();
			}

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case MENU_DELETE_THREAD:
			Intent deleteMsgs = new Intent(SmsLogs.this,
					SmsMsgsRecycler.class);
			// These extras are the parallel arrays from fetchMessages and must keep the same
			// length and order.
			deleteMsgs.putExtra("ids", selectedIds);
			deleteMsgs.putExtra("contact_names", selectedContactNames);
			deleteMsgs.putExtra("dates", selectedDates);
			deleteMsgs.putExtra("types", selectedTypes);
			deleteMsgs.putExtra("sms_content", selectedSms);
			deleteMsgs.putExtra("contact_numbers", selectedContactNumbers);
			deleteMsgs.putExtra("display_name", displayName);
			deleteMsgs.putExtra("display_number", phoneNo);
			startActivityForResult(deleteMsgs, 0);
			return true;

		default:

			return false;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		menu.add(0, MENU_DELETE_THREAD, 0,
				getString(R.string.menu_delete_messages)).setIcon(
				android.R.drawable.ic_menu_delete);

		return true;
	}

	/**
	 * 
	 * @param date
	 *            Time stamp string
	 * @return String . returns the formatted date string
	 */
	private String dateOperation(String date) {

		String retvalue = "";
		long utcMiliseconds = Long.valueOf(date);
		java.util.Date storedDateTime = new java.util.Date(utcMiliseconds);
		java.util.Date dateNow = new java.util.Date();
		// diff is 0 only when the timestamps match to the millisecond. Nearly every past message
		// takes the diff < 0 branch.
		int diff = storedDateTime.compareTo(dateNow);
		String[] monthName = getResources().getStringArray(R.array.months_array);

		if (diff == 0)
			retvalue = DateFormat.getTimeInstance(DateFormat.SHORT).format(
					storedDateTime);
		else if (diff < 0) {

			// A past message of the same calendar day shows just the time, and any other day
			// shows "Month day, time".
			if (dateNow.getDate() == storedDateTime.getDate()
					&& dateNow.getMonth() == storedDateTime.getMonth()
					&& dateNow.getYear() == storedDateTime.getYear())
				retvalue = DateFormat.getTimeInstance(DateFormat.SHORT)
						.format(storedDateTime);
			else
				retvalue = monthName[storedDateTime.getMonth()] + " "
						+ storedDateTime.getDate() + ", "
						+ DateFormat.getTimeInstance(DateFormat.SHORT).format(
								storedDateTime);

		}
		else if (diff > 0)
			retvalue = monthName[storedDateTime.getMonth()] + " "
					+ storedDateTime.getDate() + ", "
					+ DateFormat.getTimeInstance(DateFormat.SHORT).format(
							storedDateTime);

		return retvalue;
	}

	/**
	 * Checks the database for messages of the given phone number. Returns true
	 * when at least one message exists.
	 * 
	 * @param phoneNumber
	 *            String is used for the query.
	 * @return Boolean.
	 */
	private Boolean hasStoredMessages(String phoneNumber) {

		Boolean ret = false;
		/*
		 * Lets open the data base connection.
		 */
		if (!smsdataManager.isDbOpen()) {
			smsdataManager.open();
		}
		/**
		 * Tries to fetch all the message for the given phone number and store
		 * the result to the messages cursor
		 */
		Cursor messages = smsdataManager.fetchAllMessagesforNumber(
				"date DESC", phoneNumber);
		/**
		 * Here if all the messages are fetched properly then this will be true
		 * if the message is not fetched properly or there is no data set for the
		 * phone number then this will be false
		 * 
		 */
		ret = messages.moveToFirst();
		messages.close();
		/*
		 * Lets close the data base connection.
		 */
		if (smsdataManager.isDbOpen()) {
			smsdataManager.close();
		}
		return ret;
	}

	/**
	 * This method is used to fetch the messages thread for an individual
	 * contact or phone number from the database.
	 * 
	 * @param phoneNumber
	 *            String is used for the query.
	 */
	private void fetchMessages(String phoneNumber) {
		/**
		 * Lets open the data base connection.
		 */
		if (!smsdataManager.isDbOpen()) {
			smsdataManager.open();
		}
		/**
		 * Tries to fetch all the message for the given phone number and store
		 * the result to the messages cursor
		 */
		Cursor messages = smsdataManager.fetchAllMessagesforNumber("date ASC",
				phoneNumber);
		// The arrays below stay as they were when the thread has no rows. The adapter is rebuilt
		// only when selectedTypes is non-null.
		if (messages.moveToFirst()) {
			int msgsLength = messages.getCount();
			selectedContactNames = new String[msgsLength];
			selectedContactNumbers = new String[msgsLength];
			selectedSms = new String[msgsLength];
			selectedDates = new String[msgsLength];
			selectedTypes = new String[msgsLength];

			selectedIds = new int[msgsLength];

			// All six arrays run in parallel. Index i is the i-th message in ascending date order,
			// and the adapter and the delete screen rely on that shared order.
			for (int i = 0; i < msgsLength; i++) {
				// The name lookup uses the requested number with hyphens removed. If the lookup
				// returns no row, selectedContactNames[i] is left as it was.
				Cursor name = smsdataManager
						.fetchPrivateNumberSetting(removeChar(phoneNumber, '-'));
				if (name.moveToFirst()) {
					String selectedName = name.getString(name
							.getColumnIndex("name"));
					// An empty stored name falls back to the message's raw address.
					if (selectedName.equals("")) {
						selectedContactNames[i] = messages.getString(messages
								.getColumnIndex("address"));
					} else {
						selectedContactNames[i] = selectedName;
					}

				}
				name.close();

				selectedContactNumbers[i] = removeChar(
						messages.getString(messages.getColumnIndex("address")),
						'-');
				selectedSms[i] = messages.getString(messages
						.getColumnIndex("body"));
				selectedDates[i] = messages.getString(messages
						.getColumnIndex("date"));
				selectedTypes[i] = messages.getString(messages
						.getColumnIndex("type"));

				selectedIds[i] = messages.getInt(messages
						.getColumnIndex("_row_id"));

				messages.moveToNext();

			}
			messages.close();
		}
		/*
		 * Lets close the data base connection.
		 */
		if (smsdataManager.isDbOpen()) {
			smsdataManager.close();
		}

	}

	/**
	 * Removes every occurrence of a character from a string, e.g. the hyphens
	 * from a phone number.
	 * 
	 * @param s
	 *            String. Set the string here which needs to be cleaned.
	 * @param c
	 *            char which needs to be removed.
	 * @return String which is cleared as per char c.
	 */
	private String removeChar(String s, char c) {

		String r = "";
		// Example: "555-123-4567" with '-' gives "5551234567". An empty string gives "".
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) != c)
				r += s.charAt(i);
		}
		return r;
	}

	/**
	 * This method is used to store single message to the database
	 * 
	 * @param number
	 *            String needed to be stored.
	 * @param date
	 *            String needed to be stored.
	 * @param message
	 *            needed to be stored.
	 */
	private void insertinDb(String number, String date, String message) {
		if (!smsdataManager.isDbOpen()) {
			smsdataManager.open();
		}
		// The fixed argument values are the only thing that marks this row as a message sent from
		// here. The message list shows it as sent because its type is not "1".
		smsdataManager.insertMessage("1", "1", number, "", date, "", "1", "1",
				"2", "", "", message, "", "");
		if (smsdataManager.isDbOpen()) {
			smsdataManager.close();
		}
	}

	/**
	 * This is the form send message to a particular phone number. Returns false, after a toast,
	 * when the message could not be handed on for sending.
	 */
	private boolean sendSMS(final String phoneNumber, final String message) {

		String SENT = "SMS_SENT";
		String DELIVERED = "SMS_DELIVERED";

		// Every send uses the same actions with request code 0. All parts of a multipart message
		// share these two PendingIntents, so the receivers can fire once per part.
		PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent(
				SENT), 0);

		PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0,
				new Intent(DELIVERED), 0);

		// ---when the SMS has been sent---
		// The receivers of an earlier send are replaced, not kept beside the new ones.
		if (sendReceiver != null) {
			unregisterReceiver(sendReceiver);
			unregisterReceiver(deliveredReceiver);
		}
		sendReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				switch (getResultCode()) {
				case Activity.RESULT_OK:

					Toast.makeText(getBaseContext(),
							getString(R.string.sms_sent_message),
							Toast.LENGTH_SHORT).show();
					// updating the list after send message

					fetchMessages(phoneNumber);
					handler.sendEmptyMessage(0);

					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					Toast.makeText(getBaseContext(),
							getString(R.string.sms_generic_failure_message),
							Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					Toast.makeText(getBaseContext(),
							getString(R.string.sms_no_service_message),
							Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_NULL_PDU:
					Toast.makeText(getBaseContext(),
							getString(R.string.sms_pdu_null_message),
							Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					Toast.makeText(getBaseContext(),
							getString(R.string.sms_radio_of_message),
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		registerReceiver(sendReceiver, new IntentFilter(SENT));

		// ---when the SMS has been delivered---
		deliveredReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent arg1) {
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

		SmsManager sms = SmsManager.getDefault();
		// An exception from splitting or sending is told with the failure toast, and the caller
		// stores nothing.
		try {
			ArrayList<String> parts = sms.divideMessage(message);
			ArrayList<PendingIntent> sentPIs = new ArrayList<PendingIntent>();
			ArrayList<PendingIntent> delPIs = new ArrayList<PendingIntent>();
			for (String part : parts) {
				sentPIs.add(sentPI);
				delPIs.add(deliveredPI);
			}
			sms.sendMultipartTextMessage(phoneNumber, null, parts, sentPIs,
					delPIs);
		} catch (Exception ex) {
			Toast.makeText(getBaseContext(),
					getString(R.string.sms_generic_failure_message),
					Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	class IconicAdapter extends ArrayAdapter {

		IconicAdapter() {
			// selectedContactNames only supplies the row count. getView reads the other parallel
			// arrays at the same position.
			super(SmsLogs.this, R.layout.sms_inbox, selectedContactNames);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View currentview;
			SmsLogDetailViewHolder rowSmsLogDetailViewHolder;
			if (convertView == null) {

				currentview = inflater.inflate(R.layout.sms_inbox, parent,
						false);
				rowSmsLogDetailViewHolder = new SmsLogDetailViewHolder();
				rowSmsLogDetailViewHolder.txtTimeSentReceiveed = (TextView) currentview
						.findViewById(R.id.sentAt);
				rowSmsLogDetailViewHolder.txtMessage = (TextView) currentview
						.findViewById(R.id.sms_content);

				// The holder is stored on the row view so recycled rows skip the findViewById
				// calls.
				currentview.setTag(rowSmsLogDetailViewHolder);
			} else {
				currentview = convertView;
				rowSmsLogDetailViewHolder = (SmsLogDetailViewHolder) currentview
						.getTag();
			}

			// Type "1" is shown as received, prefixed with the contact's name. Any other type is
			// shown as sent by "me".
			if (selectedTypes[position].equals("1")) {
				rowSmsLogDetailViewHolder.txtTimeSentReceiveed
						.setText(getString(R.string.sms_received)
								+ dateOperation(selectedDates[position]));
				rowSmsLogDetailViewHolder.txtMessage.setText(Html
						.fromHtml("<b>" + TextUtils.htmlEncode(displayName) + ":</b> "
								+ TextUtils.htmlEncode(selectedSms[position])));
			} else {
				rowSmsLogDetailViewHolder.txtTimeSentReceiveed
						.setText(getString(R.string.sms_sent)
								+ dateOperation(selectedDates[position]));
				rowSmsLogDetailViewHolder.txtMessage.setText(Html
						.fromHtml("<b>" + getString(R.string.sms_me) + "</b> "
								+ TextUtils.htmlEncode(selectedSms[position])));

			}

			rowSmsLogDetailViewHolder.txtTimeSentReceiveed
					.setTypeface(typeFace);

			return currentview;
		}

	}

	/**
	 * This view holder is only responsible for the ui view of the sms inbox
	 * item row
	 */
	static class SmsLogDetailViewHolder {
		protected TextView txtTimeSentReceiveed;
		protected TextView txtMessage;
	}

}
