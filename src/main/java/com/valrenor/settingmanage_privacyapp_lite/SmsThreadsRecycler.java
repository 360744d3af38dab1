/*
 * Lets the user choose message threads and delete them through DataManager, using parallel arrays
 * passed in the launching Intent. Every array is indexed by list position. checkedStatus holds 0
 * or 1 per row and is set by row clicks or the select-all header. It drives the row checkbox
 * images, the header icon and whether Delete is enabled. Confirming a delete shows a progress
 * dialog and runs deleteThreads on a new thread, which then posts a toast and finish to the UI
 * thread. Pausing starts a ten-minute timer that finishes the activity unless it resumes first.
 */
package com.valrenor.settingmanage_privacyapp_lite;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

public class SmsThreadsRecycler extends ListActivity 
{
	/**
	 * These arrays are read by the same position in getView, and selectedContactNumbers is also
	 * read in deleteThreads, so index i in each must describe the same row.
	 */
	private String selectedContactNames[];
	private String selectedDates[];
	private int    selectedReadstatus[];
	private String selectedSms[];
	private int    selectedIds[];
	private String selectedContactNumbers[];
	/**
	 * Holds one entry per row, 0 for unchecked and 1 for checked. It is sized from selectedIds, so
	 * that length is the row count used by select-all and by deletion.
	 */
	private int    checkedStatus[];
	private DataManager smsdataManager;
	private RelativeLayout selectallLayout;
	private ImageView imgSelectall;
	private ImageButton btnCancel,btnDelete;
	private SmsThreadsAdpter adapter;
	private Typeface typeFace;
	private ProgressDialog progressDialog;
	private AlertDialog.Builder builder; 
	private AlertDialog alertDialog;
	private CountDownTimer cTimer;
	/**
	 * This is true when every row is checked, and it makes deleteThreads use one deleteAllMessages
	 * call instead of per-number deletes.
	 */
	private Boolean selectAllFlag = false;
	
	/**
	 * Ticks each second with no work per tick and calls finish once 600000 ms (ten minutes) run
	 * out. Each call assigns a new timer to cTimer.
	 */
	private void setAutoFinish(){
		cTimer= new CountDownTimer(600000, 1000) {
		    public void onTick(long millisUntilFinished) {
		    }
		    public void onFinish() {
		    	finish();
		    }
		}.start();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The timer starts on every pause, so the activity closes itself if the user stays away
		// for ten minutes.
		setAutoFinish();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// cTimer is null on the first resume, because no pause has started a timer yet.
		if(cTimer!=null) cTimer.cancel();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(cTimer!=null) cTimer.cancel();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sms_recycler_layout);
		
		typeFace = Typeface.createFromAsset(getAssets(), "CALIBRI.TTF");
		smsdataManager = new DataManager(this);
		btnCancel = (ImageButton)findViewById(R.id.btnCancel);
		btnDelete = (ImageButton)findViewById(R.id.btnDelete);
		// Delete stays disabled until a row is checked; the select-all handler and
		// setSelectallnDeleteStatus keep it in step with checkedStatus.
		btnDelete.setEnabled(false);

    	selectallLayout = (RelativeLayout)findViewById(R.id.selectallrelLayout);
    	imgSelectall = (ImageView)findViewById(R.id.iconHeader);

		Intent i = getIntent();
		selectedContactNames = i.getStringArrayExtra("contact_names");
		selectedDates = i.getStringArrayExtra("dates");
		selectedReadstatus = i.getIntArrayExtra("read_status");
		selectedSms = i.getStringArrayExtra("sms_content");
		selectedIds = i.getIntArrayExtra("ids");
		selectedContactNumbers = i.getStringArrayExtra("contact_numbers");
		// Java zero-fills new int arrays, so every row starts unchecked.
		checkedStatus = new int[selectedIds.length];
		adapter = new SmsThreadsAdpter();
		setListAdapter(adapter);
		
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				builder = new AlertDialog.Builder(SmsThreadsRecycler.this);
				builder.setTitle(getString(R.string.delete_dialog_title));
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setMessage(getString(R.string.delete_dialog_alert_message));
				alertDialog = builder.create();
				alertDialog.setButton(getString(R.string.dialog_ok_btn_label), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The dialog is shown before the worker thread starts; deleteThreads
						// dismisses it when it finishes.
						progressDialog = ProgressDialog.show(SmsThreadsRecycler.this, "",getString(R.string.progress_dialog_threads_deleting));
						new Thread() {
			            public void run() {
			            	deleteThreads();
			            }
			        	}.start();
					}
				});
				// The No button's handler is empty, so pressing it only closes the dialog.
				alertDialog.setButton2(getString(R.string.dialog_no_btn_label), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				alertDialog.show();
			}
		});

    	selectallLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Toggles between all checked and none checked, changing selectAllFlag,
						// the header icon and Delete together. It then redraws the list so each
						// row's checkbox follows checkedStatus.
						int len = checkedStatus.length;
						if(!selectAllFlag){
							selectAllFlag = true;
	 						imgSelectall.setImageResource(R.drawable.checkbox_checked);
	 						btnDelete.setEnabled(true);
							for(int g=0;g<len;g++) {
								checkedStatus[g] = 1;
							}
						}else{
							selectAllFlag = false;
	 						imgSelectall.setImageResource(R.drawable.checkbox_unchecked);
	 						btnDelete.setEnabled(false);
							for(int g=0;g<len;g++) {
								checkedStatus[g] = 0;
							}
						}
						adapter.notifyDataSetChanged();
					}
    	});

	}
	/**
	 * Runs on the worker thread. It opens the database only if it is not already open and closes
	 * it afterwards. When every row is checked it makes a single deleteAllMessages call. Otherwise
	 * each checked row deletes by its contact number, so two rows with the same number make two
	 * calls for that number.
	 */
	private void deleteThreads() {
		if(!smsdataManager.isDbOpen()) smsdataManager.open();
		if(selectAllFlag) {
			smsdataManager.deleteAllMessages();
		}else{
			int len = checkedStatus.length;
			for(int i=0;i<len;i++) {
				if(checkedStatus[i]==1) smsdataManager.deleteMessageonNumber(selectedContactNumbers[i]);
			}
		}
		if(smsdataManager.isDbOpen()) smsdataManager.close();
		progressDialog.dismiss();
		runOnUiThread(delete_completed_toast);
	}
	 /**
	  * Turns a millisecond-epoch string into a row label, and Long.valueOf throws
	  * NumberFormatException on non-numeric text. An instant equal to now, or earlier on the same
	  * calendar day, shows as a locale short time. Any other instant shows day and month name; for
	  * 3 March this is "3 " plus months_array[2], because getMonth is zero-based.
	  */
	 private String dateOperation(String date) {
			String retvalue = "";
			long utcMiliseconds = Long.valueOf(date);
			Date storedDateTime = new Date(utcMiliseconds);
			Date dateNow = new Date();
			// compareTo gives 0 only when both instants have exactly the same millisecond value.
			int diff = storedDateTime.compareTo(dateNow);
			String[] monthName = getResources().getStringArray(R.array.months_array);
			if(diff ==0) {
				retvalue = DateFormat.getTimeInstance(DateFormat.SHORT).format(storedDateTime);
			}
			else if(diff<0){
				// Messages from today show only the time
				if(dateNow.getDate() - storedDateTime.getDate() == 0
						&& dateNow.getMonth() == storedDateTime.getMonth()
						&& dateNow.getYear() == storedDateTime.getYear()) {
					retvalue = DateFormat.getTimeInstance(DateFormat.SHORT).format(storedDateTime);
				}else{
					// getDate gives the day of the month, 1 to 31. The month index runs 0 to 11,
					// so months_array needs at least twelve entries.
					retvalue = String.valueOf(storedDateTime.getDate())+ " "+monthName[storedDateTime.getMonth()];
				}
			}
			else if(diff>0){
				retvalue = String.valueOf(storedDateTime.getDate()) + " " + monthName[storedDateTime.getMonth()];
			}
			return retvalue;
		}

	 /**
	  * Backed by selectedContactNames, so the row count is that array's length. Rows are filled
	  * from the parallel arrays by position.
	  */
	 class SmsThreadsAdpter extends ArrayAdapter {
		 		SmsThreadsAdpter() {
		 			super(SmsThreadsRecycler.this, R.layout.delete_sms_row, selectedContactNames);
		 		 }
		 		public View getView(int position,View convertView, ViewGroup parent){
		 			SmsLogViewHolder rowSmsLogViewHolder;
		 			LayoutInflater inflater = getLayoutInflater();
		 			// A newly inflated row keeps its child views in a holder stored as its tag, so
		 			// recycled rows skip findViewById.
		 			if(convertView==null){
		 				convertView = inflater.inflate(R.layout.delete_sms_row, parent,false);
		 				rowSmsLogViewHolder = new SmsLogViewHolder();
		 				rowSmsLogViewHolder.txtNameNumber = (TextView)convertView.findViewById(R.id.nanum);
		 				rowSmsLogViewHolder.txtDateTime = (TextView)convertView. findViewById(R.id.dateortime);
		 				rowSmsLogViewHolder.txtMessage = (TextView)convertView.findViewById(R.id.message);
		 				rowSmsLogViewHolder.imgCheckbox = (ImageView)convertView.findViewById(R.id.chkDelete);
		 				convertView.setTag(rowSmsLogViewHolder);
		 				 
		 			}else{
		 				rowSmsLogViewHolder = (SmsLogViewHolder)convertView.getTag();
		 			}
		 				
		 			// Names marked with "*-#-*" have no contact name; show the number instead
		 			if(selectedContactNames[position].contains("*-#-*")) {
		 				rowSmsLogViewHolder.txtNameNumber.setText(selectedContactNumbers[position]);
		 				
		 			}else {
		 				rowSmsLogViewHolder.txtNameNumber.setText(selectedContactNames[position]);
		 				
		 			}
		 			rowSmsLogViewHolder.txtDateTime.setText(dateOperation(selectedDates[position]));
		 			rowSmsLogViewHolder.strMessage = selectedSms[position];
		 			// Previews longer than 25 characters are cut to 25 and get "....." appended; a
		 			// 40-character message shows 30 characters in all.
		 			if( rowSmsLogViewHolder.strMessage.length()>25) {
		 				rowSmsLogViewHolder.strMessage=rowSmsLogViewHolder.strMessage.substring(0,25);
		 				rowSmsLogViewHolder.strMessage=rowSmsLogViewHolder.strMessage.concat(".....");
		 			}

		 			rowSmsLogViewHolder.txtMessage.setText( rowSmsLogViewHolder.strMessage);
		 			rowSmsLogViewHolder.txtMessage.setTypeface(typeFace);
		 			rowSmsLogViewHolder.txtNameNumber.setTypeface(typeFace);
		 			rowSmsLogViewHolder.txtDateTime.setTypeface(typeFace);
		 			// The image is set in both branches so that a recycled row never keeps the
		 			// previous row's checkbox.
		 			if(checkedStatus[position]==0) rowSmsLogViewHolder.imgCheckbox.setImageResource(R.drawable.checkbox_unchecked);
		 			else rowSmsLogViewHolder.imgCheckbox.setImageResource(R.drawable.checkbox_checked);
		 			// Unread rows get a dark grey background; a recycled view is cleared for a read row.
		 			if(selectedReadstatus[position]==0) convertView.setBackgroundColor(Color.DKGRAY);
		 			else convertView.setBackgroundColor(Color.TRANSPARENT);
		 			return convertView;
		 		}
		 	}
	 
	 /**
	  * Holds one row's child views; strMessage is the preview text computed in getView.
	  */
	 static class SmsLogViewHolder{
		 TextView txtNameNumber;
		 TextView txtMessage;
		 TextView txtDateTime;
		 ImageView imgCheckbox;
		 String strMessage;
	 }
	 @Override
		protected void onListItemClick(ListView l, View v, int position, long id) {
			super.onListItemClick(l, v, position, id);
				// Flips this row between 0 and 1 and redraws the list. It then recomputes the
				// header and Delete state from the whole array.
				if(checkedStatus[position]== 0) checkedStatus[position] = 1;
				else checkedStatus[position] = 0;
				adapter.notifyDataSetChanged();
				setSelectallnDeleteStatus();
		}
		/**
		 * Counts the checked rows. Only when all are checked does it set selectAllFlag and the
		 * checked header icon. Delete is enabled only if at least one row is checked. With zero
		 * rows, checked equals len at 0, so the header shows checked while Delete stays disabled.
		 */
		private void setSelectallnDeleteStatus() {
			int checked = 0;
			int len = checkedStatus.length;
			for(int i=0;i<len;i++) {
				if(checkedStatus[i]==1) checked++;
			}
			if(checked == len) {
				imgSelectall.setImageResource(R.drawable.checkbox_checked);
				selectAllFlag = true;
			}else {
				imgSelectall.setImageResource(R.drawable.checkbox_unchecked);
				selectAllFlag = false;
			}
			if(checked>0) btnDelete.setEnabled(true);
			else btnDelete.setEnabled(false);
		}
	 
	 /**
	  * deleteThreads posts this after deletion; it shows the confirmation toast and closes the
	  * screen.
	  */
	 private Runnable delete_completed_toast = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(SmsThreadsRecycler.this, getString(R.string.threads_deleted), Toast.LENGTH_SHORT).show();
				finish();
			}
	 };
}
