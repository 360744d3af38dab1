/*
 * Shows one list row per distinct phone number in the app's message store, with the newest
 * message's text, date, direction icon and unread shading, and offers menu actions to back up,
 * import, open settings, send or delete threads. hasStoredMessages decides whether there is
 * anything to show. arrangeMessages then flattens the store into the parallel selected* arrays,
 * which are indexed by list position. fetchContacts loads the phone's contact numbers, so that
 * formatphonenumberDisplay can build changedNumbers, and IconicAdapter renders rows from all of
 * these arrays. Each database helper opens and closes the store around its own queries. Backup and
 * import run on worker threads, dismiss the progress dialog there, and post their toasts back
 * through runOnUiThread.
 */
package com.valrenor.settingmanage_privacyapp_lite;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.admob.android.ads.AdView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SmsViewer extends ListActivity {

	private TemporaryDataManager tempdataManager;
	private IconicAdapter adapter;
	private static final int MENU_SAVE_SMS_LOGS = 1;
	private static final int MENU_TEXT_SETTINGS = 2;
	private static final int MENU_IMPORT = 3;
	private static final int MENU_DELETE_SMS_LOGS = 4;
	private static final int MENU_SEND_SMS = 5;
	private FileManager fileManager;
	private DataManager smsdataManager;
	private Typeface typeFace;
	private ProgressDialog progressDialog;
	/**
	 * Codes are tested in this array order with contains(), and the first hit wins. For example,
	 * "+447911123456" contains no earlier code, so it matches "+44".
	 */
	private String [] countryCodes = {"+1","+7","+91","+34","+65","+27","+61","+55","+86","+53","+45","+358","+33","+49","+30","+852","+36","+353","+39","+81","+60","+52","+31","+64","+47","+63","+351","+46","+41","+66","+90","+44","+84"};
	/**
	 * Contact numbers from the phone's address book, filled by fetchContacts. They stay null until
	 * then, and findwithCountryCode treats null as "no match".
	 */
	private ArrayList<String> contactNumbers;
	/**
	 * The selected* arrays are parallel, one slot per list row. arrangeMessages rebuilds all of
	 * them together, so they always share one length.
	 */
	private String [] selectedContactNames;
	private String [] selectedContactNumbers;
	private String [] selectedDates;
	private String [] selectedSms;
	private String [] selectedTypes;
	private int [] selectedIds;
	private int [] selectedReadstatus;
	private int [] selectedSavedstatus;
	/**
	 * Display form of each number in selectedContactNumbers, with the same length and order. It is
	 * built by formatphonenumberDisplay, which must run after arrangeMessages.
	 */
	private String [] changedNumbers;
	/**
	 * Set by the import dialog's single-choice list and read when OK is pressed.
	 */
	private String selectedFilename = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		smsdataManager = new DataManager(this);
		tempdataManager = new TemporaryDataManager(this);
		fileManager = new FileManager(this);
		// Font applied to every row's text views in getView.
		typeFace = Typeface.createFromAsset(getAssets(),"CALIBRI.TTF");
		// True when at least one stored message exists.
		Boolean hasMessages = hasStoredMessages();
		
		// Both branches set the same layout; with no messages the adapter is also cleared, so the
		// list shows empty.
		try {
		if(hasMessages)
		  setContentView(R.layout.smslist);
		else {
			setContentView(R.layout.smslist);
			setListAdapter(null);
		}
	   } catch(Exception e){
		   
	   }
		
		
		// Order matters here. arrangeMessages fills the arrays, fetchContacts supplies the contact
		// numbers that the country-code lookup needs, and only then can changedNumbers and the
		// adapter be built.
		if (hasMessages) {
			arrangeMessages();
			fetchContacts("ASC");
			formatphonenumberDisplay();
			adapter = new IconicAdapter();
	    	setListAdapter(adapter);
		}
		
		// findViewById needs the layout set above; the ad is requested once per creation.
		AdView adview = (AdView)findViewById(R.id.ad);
		adview.requestFreshAd();
		
	}

	@Override
	protected void onDestroy() {
		// Each helper closes the store after use, so it is usually already closed here.
		if (smsdataManager.isDbOpen()) {
    		smsdataManager.close();
        }
		// Leaving by destroy or by back press both write "login" as false.
		tempdataManager.connectDB();
		tempdataManager.setBoolean("login",false);
		tempdataManager.closeDB();
		super.onDestroy();

	}

	@Override
	protected void onResume() {
		super.onResume();
		
		tempdataManager.connectDB();
		// Writes 3 under "auto_finish" every time this screen comes to the front.
		tempdataManager.setInt("auto_finish",3);
		tempdataManager.closeDB();
		
		Boolean hasMessages = hasStoredMessages();
	
		
	
		// Unlike onCreate, this path does not reload contacts; it reuses contactNumbers from the
		// last fetchContacts call.
		if (hasMessages) {
			arrangeMessages();
			formatphonenumberDisplay();
			adapter = new IconicAdapter();
			setListAdapter(adapter);
		} 
		else {
			setListAdapter(null);
		}

	}

	/**
	 * Reached when SmsThreadsRecycler returns. The list is rebuilt, with contacts reloaded,
	 * whatever the request or result code.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); 
		
		Boolean hasMessages = hasStoredMessages();
		if(hasMessages)
		{
		 arrangeMessages();
		 fetchContacts("ASC");
		 formatphonenumberDisplay();
		 adapter = new IconicAdapter();
		 setListAdapter(adapter);
		}
	    else
	    	setListAdapter(null);

	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		tempdataManager.connectDB();
		tempdataManager.setBoolean("login",false);
		tempdataManager.closeDB();
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// The distinct-number query asks for "date DESC", so row 0 is the thread with the newest
		// message; opening it also clears the notification.
		if(position == 0)
			clearNotification();
		
		Intent intent = new Intent(SmsViewer.this,SmsLogs.class);
		// The raw number is passed for lookups and the formatted number for display.
		intent.putExtra("phone_number", selectedContactNumbers[position]);
		intent.putExtra("display_phone_number", changedNumbers[position]);		
		// Names containing "*-#-*" have no stored name, so the formatted number is shown instead.
		// Otherwise getContactName reads the name again, which leaves out the " (n)" count suffix
		// held in selectedContactNames.
		if(!selectedContactNames[position].contains("*-#-*"))
			intent.putExtra("display_name", getContactName(selectedContactNumbers[position]));
		else
			intent.putExtra("display_name", changedNumbers[position]);
		startActivity(intent);
		
	}

	
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Every item is in group 0, so onPrepareOptionsMenu can enable or disable them together.
		menu.add(0, MENU_SAVE_SMS_LOGS, 0, getString(R.string.menu_backup_sms))
				.setIcon(android.R.drawable.ic_menu_save);
		menu.add(0, MENU_IMPORT, 0, getString(R.string.menu_import_sms))
				.setIcon(android.R.drawable.stat_sys_upload);
		menu.add(0, MENU_TEXT_SETTINGS, 0, getString(R.string.menu_message_settings))
		        .setIcon(android.R.drawable.ic_menu_preferences);
		menu.add(0, MENU_DELETE_SMS_LOGS, 0, getString(R.string.menu_delete_threads))
		         .setIcon(android.R.drawable.ic_menu_delete);
		menu.add(0, MENU_SEND_SMS, 0, "Send SMS")
		.setIcon(android.R.drawable.ic_menu_send);

		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Boolean hasMessages = hasStoredMessages();
		if(!hasMessages){
			menu.setGroupEnabled(0,false);
		} else {
			menu.setGroupEnabled(0,true);
		}
		// After the group toggle, import, settings and send are re-enabled. That leaves backup and
		// delete as the only items that need stored messages.
		menu.findItem(MENU_IMPORT).setEnabled(true);
		menu.findItem(MENU_TEXT_SETTINGS).setEnabled(true);		
		menu.findItem(MENU_SEND_SMS).setEnabled(true);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
			
		case MENU_SAVE_SMS_LOGS:
			// The dialog is shown on the UI thread; saveSmsLogs, running on the worker thread,
			// dismisses it when it finishes.
			progressDialog = ProgressDialog.show(SmsViewer.this,"", getString(R.string.progress_dialog_saving));
			new Thread(){
				public void run(){
					saveSmsLogs();
				}
			}.start();
			break;
			
			
		case MENU_TEXT_SETTINGS:
			Intent settingsIntent = new Intent(SmsViewer.this,MessageSettings.class);
			startActivity(settingsIntent);
			break;
			
		case MENU_SEND_SMS:
			Intent sendsmsIntent = new Intent(SmsViewer.this,SendSMS.class);
			startActivity(sendsmsIntent);
			break;
			
		case MENU_IMPORT:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle(getString(R.string.dialog_select_file));
	        // A first entry of "-1" shows the no-folder message and "-2" the empty-folder message;
	        // any other result is listed as file names.
	        final String [] dialogItems = fileManager.getMsgXmlFiles();
	        // Cleared so that a name picked in an earlier dialog cannot be imported by pressing OK
	        // straight away.
	        selectedFilename = null;
	        	
	        if((dialogItems[0].equals("-1"))||dialogItems[0].equals("-2")){
	        	if(dialogItems[0].equals("-1")){
	        		builder.setMessage(getString(R.string.no_folder_onsdcard));
	        	}
	        	else if(dialogItems[0].equals("-2")){
	        		builder.setMessage(getString(R.string.folder_empty_onsdcard));
	        	}
	        } else {
	        	// -1 starts with nothing checked; tapping an item only records its name, and the
	        	// import waits for OK.
	        	builder.setSingleChoiceItems(dialogItems, -1, new DialogInterface.OnClickListener() {
	        		public void onClick(DialogInterface dialog, int item) {
	        			selectedFilename = dialogItems [item];            
	        		}
	        	});
	        }
	        AlertDialog alertDialog = builder.create();
	        alertDialog.setButton(getString(R.string.alert_ok_button), new DialogInterface.OnClickListener() {
	    		@Override
	    		public void onClick(DialogInterface dialog, int which) {
	    			// selectedFilename stays null until a list item is tapped in this dialog, and it
	    			// is reset after each import.
	    			if(selectedFilename != null){
	    				progressDialog = ProgressDialog.show(SmsViewer.this,"",getString(R.string.progress_dialog_loading));
	    				new Thread(){
	    					public void run(){
	    						// The path is the external storage root, then the cleaned folder
	    						// name, then the chosen file. Reading and inserting happen off the
	    						// UI thread.
	    						ArrayList<String[]> messages = fileManager.importMsgXmlFile(Environment.getExternalStorageDirectory()+"/"+getImportExportFolderName()+"/"+selectedFilename);
	    						importSmsLogs(messages);
	    						selectedFilename = null;
	    					}
	    				}.start();
	    			} else {
	    				Toast.makeText(SmsViewer.this,getString(R.string.toast_file_not_selected), Toast.LENGTH_SHORT).show();
	    			}
	    		}
	        });
	        alertDialog.setButton2(getString(R.string.delete_dialog_cancel), new DialogInterface.OnClickListener() {
	    		@Override
	    		public void onClick(DialogInterface dialog, int which) {
	    			//do nothing
	    		}
	        });
	        alertDialog.show();
			break;
		// All the row arrays are handed to the recycler screen; onActivityResult rebuilds the list
		// once it returns.
		case MENU_DELETE_SMS_LOGS:
			clearNotification();
			Intent intent = new Intent(SmsViewer.this,SmsThreadsRecycler.class);
			intent.putExtra("ids", selectedIds);
			intent.putExtra("contact_names", selectedContactNames);
			intent.putExtra("dates", selectedDates);
			intent.putExtra("types", selectedTypes);
			intent.putExtra("read_status", selectedReadstatus);
			intent.putExtra("sms_content", selectedSms);
			intent.putExtra("contact_numbers",selectedContactNumbers);
			startActivityForResult(intent,0);
			break;
		default:
			handled = false;
			break;
			
		}

		return handled;
	}
	
	/**
	 * For a number without a country code, this finds a contact whose number, after removing
	 * dashes and its code, equals it, and returns that code. For example, contact
	 * "+1-555-123-4567" becomes "+15551234567", then "5551234567", which matches "5551234567" and
	 * yields "+1". It returns "" when nothing matches.
	 */
	private String findwithCountryCode(String phoneNumber){
		if(contactNumbers != null){
			for(String number : contactNumbers){
				 number = removeChar(number,'-');
				int codeindex = containsCountyode(number);
				if(codeindex != -1){
					String numtostore = givePhoneNumber(number,countryCodes[codeindex].length(),codeindex);
					if(phoneNumber.equals(numtostore))
						return countryCodes[codeindex];
				}
			}		
		}
		return "";	
	}
	
	
	/**
	 * orderBy is appended to the display-name sort; it only changes which contact matches first in
	 * findwithCountryCode.
	 */
	private void fetchContacts(String orderBy) {
		Cursor c = getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null,
				null, ContactsContract.Contacts.DISPLAY_NAME + " " + orderBy);

		startManagingCursor(c);

		int i = 0;
		contactNumbers = new ArrayList<String>();
		if (c.moveToFirst()) {
			do {
				String contactNumber = c
						.getString(c
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				contactNumbers.add(contactNumber);
				i++;
			} while (c.moveToNext());
		}
		
		// The activity stops tracking the cursor before it is closed here.
		stopManagingCursor(c);
		c.close();

	}
	
	/**
	 * Worked example: "+1-555-123-4567" loses its dashes, code "+1" is found and stripped to
	 * "5551234567", split as "555-123-4567", and prefixed to give "+1 555-123-4567". A number like
	 * "12345" with no code and no contact match becomes " 12345", an empty code followed by a
	 * space.
	 */
	private void formatphonenumberDisplay() {
		changedNumbers = new String[selectedContactNumbers.length];
		for (int j = 0; j < selectedContactNumbers.length; j++) {
			String phoneNumber = selectedContactNumbers[j];
			phoneNumber = removeChar(phoneNumber, '-');
			int codeIndex = containsCountyode(phoneNumber);
			if (codeIndex != -1) {
				phoneNumber = givePhoneNumber(phoneNumber,
						countryCodes[codeIndex].length(), codeIndex);
			}
			// Ten or more characters are split 3-3-rest, so "55512345678" becomes "555-123-45678".
			if (phoneNumber.length() >= 10)
				changedNumbers[j] = phoneNumber.substring(0, 3) + "-"
						+ phoneNumber.substring(3, 6) + "-"
						+ phoneNumber.substring(6, phoneNumber.length());
			else
				changedNumbers[j] = phoneNumber;
			if (codeIndex != -1)
				changedNumbers[j] = countryCodes[codeIndex] + " "+ changedNumbers[j];
			else 
				changedNumbers[j] = findwithCountryCode(phoneNumber) + " "+ changedNumbers[j];
			
		}

	}
	
	/**
	 * Matches anywhere in the number, not only at the start; a number with no "+" never matches
	 * and yields -1.
	 */
	private int containsCountyode(String phoneNumber) {
		int i;
		for (i = 0; i < countryCodes.length; i++) {
			if (phoneNumber.contains(countryCodes[i]))
			  return i;
		 }
		return -1;
	}

	/**
	 * With start set to the code's length, this drops the first start characters, so
	 * "+447911123456" with start 3 gives "7911123456".
	 */
	private String givePhoneNumber(String phoneNumber, int start,int countrycodeIndex) {
		
	    return phoneNumber.substring(start);
	}
	
	/**
	 * Runs on the worker thread. Messages are read newest first into seven strings each, and the
	 * XML file is written only when at least one message exists. The progress dialog is dismissed
	 * either way.
	 */
	private void saveSmsLogs(){
		ArrayList<String []> messages = new ArrayList<String []>();
		if(!smsdataManager.isDbOpen())
			smsdataManager.open();
		Cursor cur = smsdataManager.fetchAllMessages("date DESC");
			   	if (cur.moveToFirst()) {
			   	  do {
			   		  // Field order is id, thread id, address, date, type, body, then address
			   		  // again; importSmsLogs reads slots 0 to 5 in this order.
			   		  String [] singleMsg = {cur.getString(cur.getColumnIndex("_id")),
			   				  cur.getString(cur.getColumnIndex("thread_id")),
			   				  cur.getString(cur.getColumnIndex("address")),
			   				  cur.getString(cur.getColumnIndex("date")),
			   				  cur.getString(cur.getColumnIndex("type")),
			   				  cur.getString(cur.getColumnIndex("body")),
			   				  cur.getString(cur.getColumnIndex("address"))};
			   		messages.add(singleMsg);
			   	  } while (cur.moveToNext());
			   	fileManager.createMsgXmlFile(messages, getString(R.string.app_name));
			   	}
		cur.close();
		if(smsdataManager.isDbOpen())
			smsdataManager.close();
		progressDialog.dismiss();
		runOnUiThread(back_up_sms_completed_toast);	
	}

	/**
	 * Runs on the worker thread. A null list only dismisses the dialog. Otherwise each message is
	 * inserted unless isMsgExists finds its date (slot 3), and the remaining insert arguments are
	 * fixed "-1" or "1" values. The arrays are rebuilt here, and the adapter is swapped later on
	 * the UI thread by import_sms_completed_toast.
	 */
	private void importSmsLogs(ArrayList<String[]> messages) {
		if(!smsdataManager.isDbOpen())
			smsdataManager.open();
		if(messages != null){
			for (String[] msg : messages) {
			if(!smsdataManager.isMsgExists(msg[3]))
			  smsdataManager.insertMessage(msg[0], msg[1], msg[2], "-1", msg[3], "-1", "1", "-1", msg[4], "-1", "-1", msg[5],"-1","-1");
			}
			// arrangeMessages closes the store itself, so the close check below usually finds it
			// already closed.
			arrangeMessages();
			formatphonenumberDisplay();
			progressDialog.dismiss();
			runOnUiThread(import_sms_completed_toast);
		} else
			progressDialog.dismiss();
		if(smsdataManager.isDbOpen())
			smsdataManager.close();
	
	}

	private String getImportExportFolderName() {
		// replaceAll takes a regex, but these four characters are literal there. For example, "My
		// Backup, Files-1!" becomes "My_Backup__Files1".
		return getString(R.string.import_export_folder_name).replaceAll("!","").replaceAll(",","_").replaceAll(" ","_").replaceAll("-","");
	}

	/**
	 * Returns the name stored for the dash-free number, or the number unchanged when no setting
	 * row exists.
	 */
	private String getContactName(String phoneNumber) {
		if(!smsdataManager.isDbOpen())
  			smsdataManager.open();
		Cursor c1 = smsdataManager.fetchPrivateNumberSetting(removeChar(phoneNumber, '-'));
		if (c1.moveToFirst()) {
			phoneNumber = c1.getString(c1.getColumnIndex("name"));
		} 
		c1.close();
		if(smsdataManager.isDbOpen())
      		smsdataManager.close();
		return phoneNumber;
	}

	private void clearNotification() {
		NotificationManager mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the notification under tag "LNT" and id 1, then records it as gone in the
        // temporary store.
        mNotificationManager.cancel("LNT", 1);
        tempdataManager.connectDB();
		tempdataManager.setBoolean("is_notification",false);
		tempdataManager.closeDB();
	}

	/**
	 * date is epoch milliseconds as text; Long.valueOf throws on anything non-numeric. A date on
	 * the same calendar day shows a short time, and any other date shows day and month name. For
	 * example, 3 March viewed on 5 March gives "3 " plus months_array[2], since getMonth is
	 * 0-based.
	 */
	private String dateOperation(String date) {
		String retvalue = "";
        long utcMiliseconds = Long.valueOf(date);
        Date storedDateTime = new Date(utcMiliseconds);
        Date dateNow = new Date();
        int diff = storedDateTime.compareTo(dateNow);
        String [] monthName =getResources().getStringArray(R.array.months_array);

        // Equal only when the stored time matches the current millisecond.
        if (diff == 0){
                retvalue = DateFormat.getTimeInstance(DateFormat.SHORT).format(storedDateTime);
        } else if(diff < 0){
        	// same calendar day: show only the time
        	if(dateNow.getDate() == storedDateTime.getDate()
        			&& dateNow.getMonth() == storedDateTime.getMonth()
        			&& dateNow.getYear() == storedDateTime.getYear()){
                retvalue = DateFormat.getTimeInstance(DateFormat.SHORT).format(storedDateTime);
        	} else {
        		retvalue = String.valueOf(storedDateTime.getDate()) + " "+monthName[storedDateTime.getMonth()];
        	}
        } else if(diff > 0){
        	// Future dates are shown as day and month.
        	retvalue = String.valueOf(storedDateTime.getDate()) + " "+monthName[storedDateTime.getMonth()];
        }
		return retvalue;
	}
	
	/**
	 * Opens the store if needed, checks for a first row, and closes the store again.
	 */
	private Boolean hasStoredMessages(){
		Boolean hasMessages = false;
		if(!smsdataManager.isDbOpen())
  			smsdataManager.open();
		Cursor messages = smsdataManager.fetchAllMessages("date DESC");
		hasMessages = messages.moveToFirst();
		messages.close();
		if(smsdataManager.isDbOpen())
      		smsdataManager.close();
		return hasMessages;
	}

	/**
	 * For each distinct address, the name comes from the private-number setting, or "*-#-*" when
	 * it is missing or empty. The newest message for that number then supplies read state, text,
	 * date, type, id and saved flag, and the message count is appended, as in "Alice (4)". If a
	 * number has no rows, its message keeps default fields and no count.
	 */
	private void arrangeMessages() {
		ArrayList<Messages> messageList = new ArrayList<Messages>();
		Cursor c = null, c1 = null, nameCursor = null;
		if(!smsdataManager.isDbOpen())
  			smsdataManager.open();
		c = smsdataManager.fetchAllDistinctMessagesNumbers("date DESC");
		if (c.moveToFirst()) {
			messageList = new ArrayList<Messages>();
				do {
					Messages message = new Messages();
						String number = c.getString(c.getColumnIndex("address"));
						nameCursor = smsdataManager.fetchPrivateNumberSetting(removeChar(number, '-'));
						if (nameCursor.moveToFirst()) {
							String selectedName = nameCursor.getString(nameCursor.getColumnIndex("name"));
							if(selectedName.equals(""))
								message.name = "*-#-*";
							else 
								message.name = selectedName;
						} else {
							message.name = "*-#-*";
						}
						nameCursor.close();
						c1 = smsdataManager.fetchAllMessagesforNumber("date DESC",number);
						if (c1.moveToFirst()) {
						   // Only the newest message's read flag decides the row shading.
						   if(c1.getString(c1.getColumnIndex("read")).equals("0"))
						   message.read = 0;
						   else
						   message.read = 1;	
				           message.name = message.name + " ("+ String.valueOf(c1.getCount()) + ")";
						   message.number = c1.getString(c1.getColumnIndex("address"));
						   message.sms_text = c1.getString(c1.getColumnIndex("body"));
						   message.date = c1.getString(c1.getColumnIndex("date"));
						   message.type = c1.getString(c1.getColumnIndex("type"));
						   message.id = c1.getInt(c1.getColumnIndex("_row_id"));
						   message.save = c1.getInt(c1
								      .getColumnIndex("is_saved"));
						}
						c1.close();
						
						messageList.add(message);
				} while (c.moveToNext());
				
		}
		c.close();
		// c1 and nameCursor are set only when the loop ran, which an import of no messages into an
		// empty store skips.
		if (c1 != null)
			c1.close();
		if (nameCursor != null)
			nameCursor.close();
		if(smsdataManager.isDbOpen())
      		smsdataManager.close();

		// messageList stays empty when there are no distinct numbers.
		int i = messageList.size();
		// New arrays are created on every call, so an existing adapter still holds the old names
		// array; callers create a new IconicAdapter after each rebuild.
		selectedContactNames =  new String[i];
		selectedContactNumbers =  new String[i];
		selectedSms = new String [i];
		selectedDates = new String [i];
		selectedTypes = new String [i];
		selectedIds = new int[i];
		selectedReadstatus = new int[i];
		selectedSavedstatus = new int[i];
		
		for (i = 0; i < messageList.size(); i++) {
			Messages message = messageList.get(i);
			selectedContactNames[i] = message.name;
			selectedContactNumbers[i] = message.number;
			selectedDates[i] = message.date;
			selectedIds[i] = message.id;
			selectedReadstatus[i] = message.read;
			selectedSms[i] = message.sms_text;
			selectedSavedstatus[i] = message.save;
			selectedTypes[i] = message.type;

		}
		
	}

	/**
	 * Copies the text while skipping ch, so "555-123" becomes "555123"; a null text throws.
	 */
	private String removeChar(String text, char ch) {

		String result = "";

		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) != ch) {
				result += text.charAt(i);
			}
		}

		return result;
	}

	// bind a list to a custom view
	class IconicAdapter extends ArrayAdapter {
		/**
		 * The names array sets the row count, and getView reads the other arrays at the same
		 * position, so all of them must come from the same rebuild.
		 */
		IconicAdapter() {
			super(SmsViewer.this, R.layout.smslist_row,
					selectedContactNames);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View row = convertView;
			SmsLogViewHolder rowSmsLogViewHolder;
			// A new row inflates and looks up its views once and caches them in the tag; a
			// recycled row reuses them.
			if (row == null) {
				row = inflater.inflate(R.layout.smslist_row, parent, false);
				rowSmsLogViewHolder = new SmsLogViewHolder();
				rowSmsLogViewHolder.txtNameNumber = (TextView) row
						.findViewById(R.id.nanum);
				rowSmsLogViewHolder.txtDateTime = (TextView) row
						.findViewById(R.id.dateortime);
				rowSmsLogViewHolder.txtMessage = (TextView) row
						.findViewById(R.id.message);
				rowSmsLogViewHolder.imgMsgType = (ImageView) row
						.findViewById(R.id.image);
				row.setTag(rowSmsLogViewHolder);
			} else {
				rowSmsLogViewHolder = (SmsLogViewHolder) row.getTag();
			}
			if(!selectedContactNames[position].contains("*-#-*"))
				rowSmsLogViewHolder.txtNameNumber.setText(selectedContactNames[position]);
			else
			    rowSmsLogViewHolder.txtNameNumber.setText(changedNumbers[position]);
			
			rowSmsLogViewHolder.txtDateTime.setText(dateOperation(selectedDates[position]));
			rowSmsLogViewHolder.strMessage = selectedSms[position];
			// A 30-character message shows its first 25 characters followed by ".....".
			if (rowSmsLogViewHolder.strMessage.length() > 25) {
				rowSmsLogViewHolder.strMessage = rowSmsLogViewHolder.strMessage.substring(0, 25);
				rowSmsLogViewHolder.strMessage = rowSmsLogViewHolder.strMessage + ".....";
			}
			rowSmsLogViewHolder.txtMessage.setText(rowSmsLogViewHolder.strMessage);
			rowSmsLogViewHolder.txtMessage.setTypeface(typeFace);
			rowSmsLogViewHolder.txtNameNumber.setTypeface(typeFace);
			rowSmsLogViewHolder.txtDateTime.setTypeface(typeFace);
			// Type "1" gets the incoming icon; any other value gets the outgoing icon.
			if (selectedTypes[position].equals("1"))
				rowSmsLogViewHolder.imgMsgType.setImageResource(R.drawable.ic_call_log_header_incoming_call);
			else
				rowSmsLogViewHolder.imgMsgType.setImageResource(R.drawable.ic_call_log_header_outgoing_call);
			// Unread rows are darkened; a recycled row of a read thread is cleared again.
			if (selectedReadstatus[position] == 0)
				row.setBackgroundColor(Color.DKGRAY);
			else
				row.setBackgroundColor(Color.TRANSPARENT);
			return (row);
		}

	}

	/**
	 * One list row before it is flattened into the parallel arrays.
	 */
	static class Messages {
		private String name;
		private String number;
		private String date;
		private String sms_text;
		private int id;
		private int read;
		private int save;
		private String type;
	}

	static class SmsLogViewHolder {
		TextView txtNameNumber;
		TextView txtDateTime;
		TextView txtMessage;
		String strMessage;
		ImageView imgMsgType;
	}
	
	/**
	 * Runs on the UI thread after an import has rebuilt the arrays. The list adapter is replaced,
	 * or cleared when no rows remain.
	 */
	private Runnable import_sms_completed_toast = new Runnable() {
		public void run() {
			Toast.makeText(SmsViewer.this, getString(R.string.toast_backup_saved), Toast.LENGTH_SHORT).show();
			if(selectedContactNames != null)
				if(selectedContactNames.length > 0){
				adapter = new IconicAdapter();
				setListAdapter(adapter);
				}
				else
					setListAdapter(null);
			else
				setListAdapter(null);
		}
	};
	
	/**
	 * Posted by saveSmsLogs once backup finishes.
	 */
	private Runnable back_up_sms_completed_toast = new Runnable() {
		public void run() {
			Toast.makeText(SmsViewer.this, getString(R.string.backup_created), Toast.LENGTH_SHORT).show();
		}
	};
	
}
