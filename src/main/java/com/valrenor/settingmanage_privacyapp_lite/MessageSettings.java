/*
 * The message counterpart of CallSettings: notifications for hidden messages on or off (sms_notify,
 * 1 on and 2 off, unset reads as on) and the undo-send delay (undo_seconds, 0 when off) that
 * SendSMS and SmsLogs read. Rows: 0 notifications header, 1 notification toggle, 2 undo header,
 * 3 undo toggle, 4 undo seconds. The seconds are asked in a dialog; turning undo on asks them too.
 */
package com.valrenor.settingmanage_privacyapp_lite;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class MessageSettings extends ListActivity {

	private static final int MENU_SETTINGS = 1;
	private SettingsAdapter mAdapter;
	private TemporaryDataManager tempdataManager;
	private int notify;
	private int undoSeconds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings_list);

		tempdataManager = new TemporaryDataManager(this);
		tempdataManager.connectDB();
		notify = tempdataManager.getInt("sms_notify");
		if (notify == 0) {
			tempdataManager.setInt("sms_notify", 1);
			notify = 1;
		}
		undoSeconds = tempdataManager.getInt("undo_seconds");
		tempdataManager.closeDB();

		mAdapter = new SettingsAdapter();
		setListAdapter(mAdapter);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_SETTINGS, 0, getString(R.string.menu_message_settings_restore));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_SETTINGS:
			notify = 1;
			undoSeconds = 0;
			saveSettings();
			break;
		}
		return true;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		switch (position) {
		case 1:
			notify = (notify == 1) ? 2 : 1;
			saveSettings();
			break;
		case 3:
			if (undoSeconds > 0) {
				undoSeconds = 0;
				saveSettings();
			} else {
				showUndoSecondsDialog();
			}
			break;
		case 4:
			if (undoSeconds > 0)
				showUndoSecondsDialog();
			break;
		}
	}

	private void saveSettings() {
		tempdataManager.connectDB();
		tempdataManager.setInt("sms_notify", notify);
		tempdataManager.setInt("undo_seconds", undoSeconds);
		tempdataManager.closeDB();
		mAdapter.notifyDataSetChanged();
	}

	private void showUndoSecondsDialog() {
		View layout = getLayoutInflater().inflate(R.layout.undo_send_text_settings, null);
		final EditText txtUndoseconds = (EditText) layout.findViewById(R.id.txtUndoseconds);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.dialog_undo_send_text_settings_label));
		builder.setView(layout);
		AlertDialog alertDialog = builder.create();
		alertDialog.setButton(getString(R.string.dialog_set_btn_label),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String seconds = txtUndoseconds.getText().toString().trim();
						if (seconds.length() == 0) {
							Toast.makeText(MessageSettings.this, getString(R.string.settings_empty),
									Toast.LENGTH_SHORT).show();
						} else {
							undoSeconds = Integer.parseInt(seconds);
							saveSettings();
							Toast.makeText(MessageSettings.this, getString(R.string.settings_saved),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		alertDialog.setButton2(getString(R.string.delete_dialog_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		alertDialog.show();
	}

	class SettingsAdapter extends BaseAdapter {

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return position == 1 || position == 3 || (position == 4 && undoSeconds > 0);
		}

		@Override
		public int getCount() {
			return 5;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			switch (position) {
			case 1:
				return settingsRow(inflater.inflate(R.layout.notification_settings_row, null),
						R.id.notifications_main_label, R.string.notifications_label,
						R.id.notifications_sub_label, getString(R.string.notifications_label_1),
						R.id.chkNotification, notify == 1);
			case 3:
				return settingsRow(inflater.inflate(R.layout.undo_settings_row, null),
						R.id.undo_main_label, R.string.undo_meg_send_settings_label_1,
						R.id.undo_sub_label, getString(R.string.undo_meg_send_settings_sublabel),
						R.id.chkUndo, undoSeconds > 0);
			case 4:
				View row = settingsRow(inflater.inflate(R.layout.undotime_settings_row, null),
						R.id.undotime_main_label, R.string.dialog_undo_seconds_label,
						R.id.undotime_sub_label, undoSeconds + " " + getString(R.string.secs_label),
						R.id.btnUndo, undoSeconds > 0);
				row.setEnabled(undoSeconds > 0);
				return row;
			default:
				View separator = inflater.inflate(R.layout.seprator_row, null);
				((TextView) separator.findViewById(R.id.txtDivider)).setText(position == 0
						? R.string.notifications_settings_label
						: R.string.undo_meg_send_settings_label);
				return separator;
			}
		}

		private View settingsRow(View row, int mainId, int mainText, int subId, String subText,
				int checkId, boolean checked) {
			((TextView) row.findViewById(mainId)).setText(mainText);
			((TextView) row.findViewById(subId)).setText(subText);
			((ImageView) row.findViewById(checkId)).setImageResource(checked
					? R.drawable.checkbox_checked : R.drawable.checkbox_unchecked);
			return row;
		}
	}
}
