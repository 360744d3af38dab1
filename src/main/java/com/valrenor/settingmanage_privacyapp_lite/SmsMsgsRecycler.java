/*
 * Shows one conversation's messages as a checkable list and deletes the checked ones; the messages
 * arrive as parallel arrays in the launching Intent. checked_status holds one 0/1 flag per row,
 * indexed like selectedIds, and row taps, the select-all header and MessagesAdapter all read or
 * write it, while selectAllFlag records whether every row is checked. Delete asks for
 * confirmation, then runs deleteMessages on a new thread, which removes either everything for
 * displayNumber or each checked row id, then posts a toast and finishes. Leaving the screen starts
 * a ten-minute timer that finishes the activity unless it resumes first.
 */
package com.valrenor.settingmanage_privacyapp_lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.Date;

public class SmsMsgsRecycler extends ListActivity {

	/**
	 * These five arrays are parallel: index i of each describes the same message, in the same
	 * order as the list rows; selectedContactNames also sets the adapter's item count.
	 */
	private String[] selectedSms;
	private String[] selectedContactNames;
	private String[] selectedDates;
	private String[] selectedTypes;
	private int[] selectedIds;

	private RelativeLayout selectallLayout;
	private ImageView imgSelectall;
	private ImageButton btnCancel, btnDelete;
	/**
	 * True when every row is checked; deleteMessages then deletes by number instead of by row id,
	 * and the result Intent reports deleted_all.
	 */
	private Boolean selectAllFlag = false;
	private Typeface tf;
	/**
	 * One entry per message, 1 meaning checked for deletion and 0 not; sized from selectedIds in
	 * onCreate.
	 */
	private int[] checked_status;

	private DataManager smsdataManager;
	private ProgressDialog progressDialog;
	private AlertDialog.Builder builder;
	private AlertDialog alertDialog;
	private MessagesAdapter adapter;
	private CountDownTimer cTimer;
	private String displayNumber;
	private String displayName;

	private void setAutoFinish() {
		// 600000 ms is ten minutes; the 1000 ms tick does nothing, so only onFinish matters. Each
		// pause creates a new timer and replaces the reference in cTimer.
		cTimer = new CountDownTimer(600000, 1000) {
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				finish();
			}
		};

		cTimer.start();
	}

	@Override
	protected void onPause() {
		super.onPause();

		setAutoFinish();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Cancels the timer started by the last pause so that returning keeps the screen open;
		// cTimer is null before the first pause.
		if (cTimer != null) {
			cTimer.cancel();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (cTimer != null) {
			cTimer.cancel();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sms_recycler_layout);

		smsdataManager = new DataManager(this);
		this.tf = Typeface
				.createFromAsset(getAssets(), "CALIBRI.TTF");

		btnCancel = (ImageButton) findViewById(R.id.btnCancel);
		btnDelete = (ImageButton) findViewById(R.id.btnDelete);
		// Delete stays disabled until at least one row is checked, a rule kept by the select-all
		// handler and setSelectallnDeleteStatus.
		btnDelete.setEnabled(false);
		selectallLayout = (RelativeLayout) findViewById(R.id.selectallrelLayout);
		imgSelectall = (ImageView) findViewById(R.id.iconHeader);

		Intent i = getIntent();
		this.selectedContactNames = i
				.getStringArrayExtra("contact_names");
		this.selectedDates = i
				.getStringArrayExtra("dates");
		this.selectedTypes = i.getStringArrayExtra("types");
		this.selectedSms = i.getStringArrayExtra("sms_content");
		this.selectedIds = i.getIntArrayExtra("ids");
		i.getStringArrayExtra("contact_numbers");
		this.displayName = i.getStringExtra("display_name");
		this.displayNumber = i.getStringExtra("display_number");

		System.out.println(displayNumber);

		// Rows start unchecked; selectedIds must be present in the Intent, since its length sizes
		// the flags and a missing array throws here.
		checked_status = new int[selectedIds.length];

		adapter = new MessagesAdapter();
		setListAdapter(adapter);

		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		btnDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				builder = new AlertDialog.Builder(SmsMsgsRecycler.this);
				builder.setTitle(getString(R.string.delete_dialog_title));
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setMessage(getString(R.string.delete_dialog_indimsg_alert_message));

				alertDialog = builder.create();
				alertDialog.setButton(
						getString(R.string.dialog_ok_btn_label),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								// The progress dialog is shown on the UI thread before the worker
								// starts, and deleteMessages dismisses it when done.
								progressDialog = ProgressDialog
										.show(SmsMsgsRecycler.this,
												"",
												getString(R.string.progress_dialog_threads_deleting));
								new Thread() {
									@Override
									public void run() {
										deleteMessages();
									}
								}.start();
							}
						});
				alertDialog.setButton2(
						getString(R.string.dialog_no_btn_label),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				alertDialog.show();
			}
		});

		selectallLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Sets every flag at once, makes the header icon and Delete button match, then
				// redraws the rows.
				int len = checked_status.length;
				if (!selectAllFlag) {
					selectAllFlag = true;
					imgSelectall.setImageResource(R.drawable.checkbox_checked);
					btnDelete.setEnabled(true);

					for (int g = 0; g < len; g++) {
						checked_status[g] = 1;
					}
				} else {
					selectAllFlag = false;
					imgSelectall.setImageResource(R.drawable.checkbox_unchecked);
					btnDelete.setEnabled(false);
					for (int g = 0; g < len; g++) {
						checked_status[g] = 0;
					}
				}

				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Runs on the worker thread, opening the DataManager if needed and closing it afterwards. With
	 * selectAllFlag set, one call removes messages by displayNumber; otherwise each index whose
	 * flag is 1 deletes the selectedIds entry at that index, so flags {1,0,1} delete the ids at
	 * indexes 0 and 2.
	 */
	private void deleteMessages() {
		if (!smsdataManager.isDbOpen()) {
			smsdataManager.open();
		}

		if (selectAllFlag) {
			smsdataManager.deleteMessageonNumber(displayNumber);
		} else {
			int len = checked_status.length;
			for (int i = 0; i < len; i++) {
				if (checked_status[i] == 1) {
					smsdataManager.deleteMessageonRowId(selectedIds[i]);
				}
			}
		}

		if (smsdataManager.isDbOpen()) {
			smsdataManager.close();
		}

		progressDialog.dismiss();
		// The toast and finish touch the UI, so they are posted back to the UI thread.
		runOnUiThread(delete_completed_toast);
	}

	private Runnable delete_completed_toast = new Runnable() {
		public void run() {

			Toast.makeText(SmsMsgsRecycler.this,
					getString(R.string.messages_deleted), Toast.LENGTH_SHORT)
					.show();
			Intent i = new Intent();
			// Only a full delete sets RESULT_OK with deleted_all=true; a partial delete finishes
			// without setting a result.
			if (selectAllFlag) {
				i.putExtra("deleted_all", true);
				setResult(Activity.RESULT_OK, i);
			}

			finish();
		}
	};

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Flips the tapped row's flag, then recomputes the header and Delete state from all flags.
		if (checked_status[position] == 0) {
			checked_status[position] = 1;
		} else {
			checked_status[position] = 0;
		}

		adapter.notifyDataSetChanged();
		setSelectallnDeleteStatus();
	}

	/**
	 * Counts checked rows: all checked shows select-all as checked and sets selectAllFlag, and any
	 * checked enables Delete. With 3 of 3 checked both happen; with 2 of 3, Delete is enabled but
	 * selectAllFlag is cleared. With an empty list, 0 equals 0, so select-all shows checked while
	 * Delete stays disabled.
	 */
	private void setSelectallnDeleteStatus() {
		int checked = 0;
		int len = checked_status.length;
		for (int i = 0; i < len; i++) {
			if (checked_status[i] == 1) {
				checked++;
			}
		}

		if (checked == len) {
			imgSelectall.setImageResource(R.drawable.checkbox_checked);
			selectAllFlag = true;
		} else {
			imgSelectall.setImageResource(R.drawable.checkbox_unchecked);
			selectAllFlag = false;
		}

		if (checked > 0) {
			btnDelete.setEnabled(true);
		} else {
			btnDelete.setEnabled(false);
		}

	}

	/**
	 * Turns an epoch-milliseconds string into a display label; Long.valueOf throws
	 * NumberFormatException on non-numeric input. Past messages from the same calendar day show
	 * only the short time, and older or future ones show "month day, time", with the month name
	 * taken from months_array at the Date.getMonth index (0 for January). A message from March 5
	 * viewed on March 6 gives the entry at index 2, then " 5, " and the short time.
	 */
	private String dateOperation(String date) {
		String retvalue = "";
		long utcMiliseconds = Long.valueOf(date);

		Date storedDateTime = new Date(utcMiliseconds);
		Date dateNow = new Date();

		int diff = storedDateTime.compareTo(dateNow);

		String[] monthName = getResources().getStringArray(R.array.months_array);

		// compareTo gives 0 only when the timestamp equals the current time to the millisecond.
		if (diff == 0) {
			retvalue = DateFormat.getTimeInstance(DateFormat.SHORT).format(storedDateTime);
		} else if (diff < 0) {
			// Messages from today show only the time
			if (dateNow.getDate() - storedDateTime.getDate() == 0
					&& dateNow.getMonth() == storedDateTime.getMonth()
					&& dateNow.getYear() == storedDateTime.getYear()) {
				retvalue = DateFormat.getTimeInstance(DateFormat.SHORT).format(
						storedDateTime);
			} else {
				retvalue = monthName[storedDateTime.getMonth()]
						+ " "
						+ storedDateTime.getDate()
								+ ", "
								+ DateFormat.getTimeInstance(DateFormat.SHORT).format(
										storedDateTime);
			}
		} else if (diff > 0) {

			retvalue = monthName[storedDateTime.getMonth()]
					+ " "
					+ storedDateTime.getDate()
							+ ", "
							+ DateFormat.getTimeInstance(DateFormat.SHORT).format(
									storedDateTime);
		}

		return retvalue;
	}

	/**
	 * selectedContactNames supplies only the row count; each row's content comes from the parallel
	 * arrays at the same position.
	 */
	class MessagesAdapter extends ArrayAdapter {
		MessagesAdapter() {
			super(SmsMsgsRecycler.this, R.layout.delete_sms_inbox,
					selectedContactNames);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			SmsLogDetailViewHolder rowSmsLogDetailViewHolder = null;

			// New rows cache their three views in a holder stored as the view tag, and recycled
			// rows reuse it, so every field below must be set again for each position.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.delete_sms_inbox,
						parent, false);
				rowSmsLogDetailViewHolder = new SmsLogDetailViewHolder();
				rowSmsLogDetailViewHolder.txtTimeSentReceiveed = (TextView) convertView
						.findViewById(R.id.sentAt);
				rowSmsLogDetailViewHolder.txtMessage = (TextView) convertView
						.findViewById(R.id.sms_content);
				rowSmsLogDetailViewHolder.imgChkDelete = (ImageView) convertView
						.findViewById(R.id.chkDelete);
				convertView.setTag(rowSmsLogDetailViewHolder);

			} else {
				rowSmsLogDetailViewHolder = (SmsLogDetailViewHolder) convertView
						.getTag();
			}

			// Type "1" is shown as received and labeled with displayName; any other type is shown
			// as sent, under the sms_me label.
			if (selectedTypes[position].equals("1")) {

				rowSmsLogDetailViewHolder.txtTimeSentReceiveed
						.setText(getString(R.string.sms_received)
								+ dateOperation(selectedDates[position]));
				// The name and message body are escaped for Html.fromHtml, so any markup
				// characters in them are shown as text.
				rowSmsLogDetailViewHolder.txtMessage.setText(Html.fromHtml("<b>"
						+ TextUtils.htmlEncode(displayName)
						+ ":</b> " + TextUtils.htmlEncode(selectedSms[position])));
			} else {
				rowSmsLogDetailViewHolder.txtTimeSentReceiveed
						.setText(getString(R.string.sms_sent)
								+ dateOperation(selectedDates[position]));

				rowSmsLogDetailViewHolder.txtMessage.setText(Html
						.fromHtml("<b>"
								+ getString(R.string.sms_me)
								+ "</b> "
								+ TextUtils.htmlEncode(selectedSms[position])));
			}

			rowSmsLogDetailViewHolder.txtTimeSentReceiveed.setTypeface(tf);

			// The checkbox image follows checked_status, so notifyDataSetChanged after a flag
			// change is enough to redraw it.
			if (checked_status[position] == 0) {
				rowSmsLogDetailViewHolder.imgChkDelete
						.setImageResource(R.drawable.checkbox_unchecked);
			} else {
				rowSmsLogDetailViewHolder.imgChkDelete
						.setImageResource(R.drawable.checkbox_checked);
			}

			return (convertView);

		}
	}
	/**
	 * Holds one row's views and is kept in the row's tag so getView can skip findViewById on
	 * recycled rows.
	 */
	static class SmsLogDetailViewHolder {
		TextView txtMessage;
		TextView txtTimeSentReceiveed;
		ImageView imgChkDelete;
	}
}
