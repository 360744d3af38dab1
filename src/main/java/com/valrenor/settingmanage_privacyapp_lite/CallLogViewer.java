/*
 * Shows the app's stored call log as a list and offers menu actions to clear it, back it up to a
 * file, open call settings or place a call. On create and on each resume, hasCallLogs gates
 * fetchCalllogs, which fills parallel arrays indexed by list position (name, number, duration,
 * date, type, id). formatphonenumberDisplay then derives changedNumbers from the numbers, using
 * the device contacts read by fetchContacts to recover a dialing prefix when a number has none.
 * IconicAdapter renders each row straight from those arrays, so every array must match the
 * adapter's count. The backup runs on a worker thread that marks rows saved, swaps numbers for
 * stored names and hands the columns to FileManager.
 */
package com.valrenor.settingmanage_privacyapp_lite;

import android.app.ListActivity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.admob.android.ads.AdView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CallLogViewer extends ListActivity {
	
	/**
	 * Item ids for the options menu; the first three go in group 0, whose enabled state
	 * onPrepareOptionsMenu toggles, and MENU_MAKE_CALL goes in group 1.
	 */
	private static final int MENU_DELETE_CALL_LOGS = Menu.FIRST; 
	private static final int MENU_SAVE_CALL_LOGS = Menu.FIRST + 1;
	private static final int MENU_SETTINGS = Menu.FIRST + 2;
	private static final int MENU_MAKE_CALL = Menu.FIRST + 3;
	
	private DataManager calldataManager;
	private FileManager fileManager;
	private ArrayList <String> contactNumbers; 
	/**
	 * Parallel arrays filled by fetchCalllogs, with changedNumbers derived by
	 * formatphonenumberDisplay; entry i of each describes the same call-log row and list position
	 * i.
	 */
	private String[] selectedContactNames,selectedContactNumbers,selectedCalldurations,selectedDates,selectedTypes,changedNumbers;
	private int[] selectedIds;
	private Typeface typeFace;
	private TemporaryDataManager tempdataManager;
	private ProgressDialog progressDialog;
	
	/**
	 * Dialing prefixes tried in this order by containsCountyode; the first one found anywhere in a
	 * number wins.
	 */
	private String[] countryCodes = {"+1","+7","+91","+34","+65","+27","+61","+55","+86","+53","+45",
	    "+358","+33","+49","+30","+852","+36","+353","+39","+81","+60","+52","+31",
	    "+64","+47","+63","+351","+46","+41","+66","+90","+44","+84"}; 
	
	private IconicAdapter adapter;
	/**
	 * Holds only nulls; it exists so ArrayAdapter reports one item per call-log row, while getView
	 * reads the parallel arrays by position.
	 */
	private CallLogViewHolder[] items;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		calldataManager = new DataManager(this);
		fileManager = new FileManager(this);		
		tempdataManager = new TemporaryDataManager(this);
			
		typeFace=Typeface.createFromAsset(getAssets(),"CALIBRI.TTF");
		
		// The check comes first because fetchCalllogs leaves the arrays untouched on an empty
		// table, and the code after it indexes them by length.
		Boolean hasCalls = hasCallLogs();	
		if(hasCalls==true)
			{
		
				setContentView(R.layout.calllog_list);
			}
		else
			{
				setContentView(R.layout.calllog_list);
				// With no rows the list gets no adapter, so it shows as empty.
				setListAdapter(null);
					
			}

			if(hasCalls==true){
				fetchCalllogs();
				// Contacts are read only here, before formatting, since findwithCountryCode
				// searches them; onResume reuses this list without reloading it.
				fetchContacts("ASC");
				items = new CallLogViewHolder[selectedContactNames.length];
				formatphonenumberDisplay();	    	
				adapter = new IconicAdapter();
				setListAdapter(adapter);
				getListView().setItemsCanFocus(true);
			}
		//+ads
		AdView adview = (AdView)findViewById(R.id.ad);
		// Requests an ad for the AdView in the layout on every create, including the rebuild after
		// the log is cleared.
		adview.requestFreshAd();
	}
	
	@Override
	protected void onResume() {
		super.onResume();	
		tempdataManager.connectDB();
		tempdataManager.setInt("auto_finish", 4);
		tempdataManager.closeDB();			
		Boolean hasCalls = hasCallLogs();	
		// Rebuilds the arrays and a new adapter on each resume so rows added while the screen was
		// hidden appear.
		if(hasCalls==true){
			fetchCalllogs();
			items = new CallLogViewHolder[selectedContactNames.length];
			formatphonenumberDisplay();
			adapter = new IconicAdapter();
			setListAdapter(adapter);
			getListView().setItemsCanFocus(true);
		}		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		tempdataManager.connectDB();
		// Clears the "login" flag when the activity is destroyed; onBackPressed does the same
		// after the default back handling.
		tempdataManager.setBoolean("login", false);
		tempdataManager.closeDB();			
	}
	
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		tempdataManager.connectDB();
		tempdataManager.setBoolean("login", false);
		tempdataManager.closeDB();		
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	    // Group 0 holds clear, backup and settings, so all three follow whether rows exist;
	    // settings is then enabled again on its own so it stays usable with an empty log.
	    if(!hasCallLogs()){
	    	menu.setGroupEnabled(0, false);
	    }else{
	    	menu.setGroupEnabled(0, true);
	    }
		menu.findItem(MENU_SETTINGS).setEnabled(true);
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0,MENU_DELETE_CALL_LOGS, 0, getString(R.string.menu_clear_call_log)).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		menu.add(0,MENU_SAVE_CALL_LOGS,0, getString(R.string.menu_backup_call_log)).setIcon(android.R.drawable.ic_menu_save);
		menu.add(0,MENU_SETTINGS,0, getString(R.string.call_settings)).setIcon(android.R.drawable.ic_menu_preferences);
	    menu.add(1,MENU_MAKE_CALL,0, "Make Call").setIcon(android.R.drawable.ic_menu_call);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId())
		{
			case MENU_DELETE_CALL_LOGS:
				clearMissedCallNotification();
				calldataManager.open();
				calldataManager.deleteAllCalllogs();
				calldataManager.close();
				delete_customToast();
				// Runs onCreate again to rebuild the screen; with the table now empty the list
				// gets no adapter.
				onCreate(null);
				return true;
			case MENU_SAVE_CALL_LOGS:
				// The dialog is shown on the UI thread before the worker starts; saveCallLogs
				// dismisses it and posts the completion toast when it finishes.
				progressDialog = ProgressDialog.show(CallLogViewer.this, "", getString(R.string.progress_dialog_saving));
				new Thread()
	            {
	                public void run()
	                {
	                	saveCallLogs();
	                }
	            }.start();
				return true;

			case MENU_SETTINGS:
				Intent i = new Intent(this,CallSettings.class);
				startActivity(i);
				return true;
				
			case MENU_MAKE_CALL:
				Intent dialIntent = new Intent(this,CallingActivity.class);
				startActivity(dialIntent);				
				return true;

		}
		return false;
	}
	
	
	/**
	 * Builds the display form of each number: dashes removed, a known prefix stripped, the rest
	 * grouped 3-3-rest when at least 10 characters remain, then a prefix put back in front with a
	 * space. Example: "+919876543210" first matches "+91" at index 2, becomes "9876543210", then
	 * "987-654-3210" and finally "+91 987-654-3210".
	 */
	private void formatphonenumberDisplay() {
		changedNumbers = new String[selectedContactNumbers.length]; 
    	for(int j=0; j<selectedContactNumbers.length; j++){
    		String phoneNumber = selectedContactNumbers[j];
    		phoneNumber=removeChar(phoneNumber, '-');
    		int codeIndex=containsCountyode(phoneNumber);

    		if(codeIndex != -1){
    			phoneNumber=givePhoneNumber(phoneNumber, countryCodes[codeIndex].length(), codeIndex);	
    		}
    			
    		// Shorter numbers are kept as they are; longer ones keep every extra digit in the last
    		// group, so "12345678901" gives "123-456-78901".
    		if(phoneNumber.length()>=10)
    		{
    			changedNumbers[j] = phoneNumber.substring(0, 3)+"-"+phoneNumber.substring(3,6)+"-"+phoneNumber.substring(6,phoneNumber.length());
			}
    		else
    		{
    			changedNumbers[j] = phoneNumber;
			}
    		// Without a prefix in the number, the prefix comes from a matching contact;
    		// findwithCountryCode returns "" when none matches, so the text then starts with a
    		// single space, like " 555-123-4567".
    		if(codeIndex != -1)
				changedNumbers[j] = countryCodes[codeIndex]+" "+changedNumbers[j];
			else
				changedNumbers[j] = findwithCountryCode(phoneNumber)+" "+changedNumbers[j];
		}	
	}
	
	
	/**
	 * Returns the index of the first prefix contained anywhere in the number, not only at its
	 * start, or -1 when none is found.
	 */
	private int containsCountyode(String phoneNumber) {
		int i;
		for (i = 0; i < countryCodes.length; i++) { 
			if(phoneNumber.contains(countryCodes[i])){
				return i;
			}
		}
		i=-1;
		return i;   
	}
	
	
	/**
	 * Searches the contacts loaded by fetchContacts for a number that, after removing dashes and
	 * its prefix, equals phoneNumber, and returns that prefix; returns "" when contacts were not
	 * loaded or nothing matches.
	 */
	private String findwithCountryCode(String phoneNumber) {
		if(contactNumbers != null){
			for(String number: contactNumbers){
				number = removeChar(number, '-');
				int codeindex = containsCountyode(number);		
				if(codeindex != -1){
					String numtostore = givePhoneNumber(number, countryCodes[codeindex].length(), codeindex);
					if(phoneNumber.equals(numtostore)){
						return countryCodes[codeindex];
					}		
				}
			}
		}
		return "";
		
	}
	
	/**
	 * Reads the NUMBER of every phone row in the contacts provider, sorted by display name in the
	 * given direction, into a fresh contactNumbers list that replaces any earlier one.
	 */
	private void fetchContacts(String orderBy) {
		
		Cursor c = getContentResolver().query(Phone.CONTENT_URI,
				null, null, null, Phone.DISPLAY_NAME+" "+orderBy);
		startManagingCursor(c);
		
		int i=0;
		contactNumbers= new ArrayList<String>();		
		if (c.moveToFirst()) {
			while (c.isAfterLast() == false) {
				
				String contactNumber = c.getString(c.getColumnIndex(Phone.NUMBER));
				contactNumbers.add(contactNumber);
				i++;

				c.moveToNext();
			}
		}
		
		stopManagingCursor(c);
		c.close();

	}
	
	/**
	 * Returns the number without its first start characters; callers pass the matched prefix's
	 * length, so the prefix is cut exactly when it begins the number.
	 */
	private String givePhoneNumber(String phoneNumber, int start, int countrycodeIndex) {
 		return phoneNumber.substring(start);
 	}
	
	
	/**
	 * Cancels one notification by its tag and id and resets the "is_call_notification" flag, so
	 * the notice and its stored state are cleared together.
	 */
	private void clearMissedCallNotification() {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
   	 	mNotificationManager.cancel("LNT_MC", 1);
   	 	//set boolean flag in shared preference file   	 	
	   	tempdataManager.connectDB();
	   	tempdataManager.setBoolean("is_call_notification", false);
	   	tempdataManager.closeDB();
	}
	
	/**
	 * Runs on the worker thread started from the menu. Collects rows not yet saved, newest first,
	 * converting duration to text, the type code to a label ("1" incoming, "2" outgoing, anything
	 * else missed) and the date to day name plus locale text, while call_typeflags keeps the raw
	 * type.
	 */
	private void saveCallLogs() {
    	
    	String[] call_durations=null;
    	String[] call_types=null;
    	String[] call_typeflags=null;
    	String[] call_name_numbers=null;
    	String[] call_dates=null;
    	Boolean unsavedFlag=false;
    	
    	if(!calldataManager.isDbOpen()){
    		calldataManager.open();
    	}
   		Cursor unsavedCalls = calldataManager.fetchUnsavedCallLogs("date DESC");
   		startManagingCursor(unsavedCalls);
    	if(unsavedCalls.moveToFirst()){
   			unsavedFlag=true;
   			int length = unsavedCalls.getCount();  
   			call_durations = new String[length];
   			call_types = new String[length];
   			call_typeflags = new String[length];
   			call_name_numbers = new String[length];
   			call_dates = new String[length];
   			for(int p = 0; p<length;p++){
	   			call_durations[p] = getDurationString(Integer.parseInt(unsavedCalls.getString(unsavedCalls.getColumnIndex("duration")))); 
	   			if(unsavedCalls.getString(unsavedCalls.getColumnIndex("type")).equals("1"))
	   				call_types[p] = getString(R.string.incoming_call_type);
	   			else if(unsavedCalls.getString(unsavedCalls.getColumnIndex("type")).equals("2"))
	   				call_types[p] = getString(R.string.outgoing_call_type);
	   			else
	   				call_types[p] = getString(R.string.missed_call_type);
	   			call_typeflags[p] = unsavedCalls.getString(unsavedCalls.getColumnIndex("type"));
	   			call_name_numbers[p] = unsavedCalls.getString(unsavedCalls.getColumnIndex("number")); 
	   			call_dates[p] = getDateString(unsavedCalls.getString(unsavedCalls.getColumnIndex("date")));
	   			unsavedCalls.moveToNext();
   			}
    	// Rows are marked through the "is_saved" column right after they are read and before the
    	// file is written; this runs only when at least one unsaved row existed.
    	calldataManager.updateCallLogsColumn("is_saved");
    }
    unsavedCalls.close();
    	
	if(calldataManager.isDbOpen())
		calldataManager.close();
		// Names are looked up after the database is closed, and getContactName opens and closes it
		// for each number itself; with no unsaved rows no file is written but the toast still
		// appears.
		if(unsavedFlag){
			call_name_numbers = setContactNames(call_name_numbers);
			fileManager.createCallLogFile(call_types,call_name_numbers,call_dates,call_durations,getResources().getString(R.string.app_name), call_typeflags);
		}
		progressDialog.dismiss();
		// The toast must be shown from the UI thread, so it is posted with runOnUiThread from this
		// worker.
		runOnUiThread(back_up_calllog_completed_toast);		
	}
	
	/**
	 * Replaces each number in the given array in place with its stored name, leaving it when none
	 * is stored, and returns the same array.
	 */
	private String[] setContactNames(String[] numbers){
		for(int i=0;i<numbers.length;i++){
			numbers[i] = getContactName(numbers[i]);
		}
		return numbers;
	}
	
	/**
	 * Looks up the number with dashes removed in the private-number settings; returns the stored
	 * "name" when a row exists, which may be empty, otherwise the number unchanged. The database
	 * is closed on return even if it was open before the call.
	 */
	private String getContactName(String phoneNumber){
		if(!calldataManager.isDbOpen()){
			calldataManager.open();
		}
    	Cursor c1 = calldataManager.fetchPrivateNumberSetting(removeChar(phoneNumber, '-'));
    	startManagingCursor(c1);
    	if (c1.moveToFirst()) {  
    		//set the name here if exists
    		phoneNumber = c1.getString(c1.getColumnIndex("name"));
    	}
    	
    	c1.close();
    	if(calldataManager.isDbOpen())
    		calldataManager.close();
		return phoneNumber;
	}
	
	
	/**
	 * Parses epoch milliseconds and prefixes the day name; Date.getDay() gives 0 for Sunday
	 * through 6 for Saturday, so days_array needs seven entries starting with Sunday.
	 */
	private String getDateString(String date) {
		long utcdate = Long.valueOf(date);
		Date datenew = new Date(utcdate);
		
		return getDay(datenew.getDay())+", "+datenew.toLocaleString();
	}

	private String getDay(int day) {
		String dayName[] = getResources().getStringArray(R.array.days_array);
		return dayName[day];
	}

	/**
	 * Splits seconds into hours, minutes and seconds. Example 3725: hrs 1, min 2, seconds 5,
	 * giving 1 + hours_label + 2 + mins_label + 5 + secs_label; with zero hours the hour part is
	 * left out. Whole days are removed first and not shown, so 90000 gives 1 hour, 0 minutes, 0
	 * seconds.
	 */
	private String getDurationString(int duration) {
		float days = (duration/86400);
		int hrs = (int) Math.floor((duration - (days*86400))/3600);
		int min = (int) Math.floor((duration - (days*86400) - (hrs*3600))/60);
		int seconds = (int) Math.floor( (duration - (days*86400) - (hrs*3600) - (min*60)));
		return (hrs == 0)? min+getString(R.string.mins_label)+seconds+getString(R.string.secs_label): hrs+getString(R.string.hours_label)+min+getString(R.string.mins_label)+seconds+getString(R.string.secs_label);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		/* reset missed call notification status */
		if (position == 0) {			
				clearMissedCallNotification();			
		}

		// Passes the raw number and date along with the formatted number to CallLogs.
		Intent intent = new Intent(this,CallLogs.class);
		intent.putExtra("phone_number", selectedContactNumbers[position]);
		intent.putExtra("call_date", selectedDates[position]);
		intent.putExtra("display_phone_number", changedNumbers[position]);

		// When fetchCalllogs found a name it is looked up again for the current value; otherwise
		// the formatted number is passed as the display name.
		if(selectedContactNames[position] != null)
		{
			intent.putExtra("display_name", getContactName(selectedContactNumbers[position]));
		}
		else{
			intent.putExtra("display_name", changedNumbers[position]);
		}
		startActivity(intent);
	}
	
	/**
	 * Shows the confirmation after clearing the log; the inflated custom_toast_delete layout
	 * replaces the toast's own text view, so the text given to makeText is not displayed.
	 */
	private void delete_customToast()
	 { 	 
		  LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		  View layout = inflater.inflate(R.layout.custom_toast_delete,(ViewGroup) findViewById(R.layout.smslist));
		  Toast t= Toast.makeText(this, "Hello Custom toast",Toast.LENGTH_LONG);
		  t.setGravity(Gravity.CENTER, 0, 0);
		  t.setView(layout);
		  t.show();
	}
	
	/**
	 * Posted by saveCallLogs through runOnUiThread after the backup finishes.
	 */
	private Runnable back_up_calllog_completed_toast = new Runnable(){
        public void run() {
        	Toast.makeText(CallLogViewer.this, getString(R.string.backup_created), Toast.LENGTH_SHORT).show();
        }
	};
	
	
	/**
	 * Chooses the short label for a row: a short time when the call equals now to the millisecond,
	 * or lies in the past on the same day of the month as now; otherwise day number and month name
	 * from months_array. Only the day of month is compared, not month or year, and future dates
	 * always get day and month.
	 */
	private String dateOperation(String date){
		String retvalue="";
		long utcMiliseconds = Long.valueOf(date);
	 	Date storedDateTime = new Date(utcMiliseconds);
	 	Date dateNow = new Date();
	 	int diff = storedDateTime.compareTo(dateNow);
	 	String[] monthName = getResources().getStringArray(R.array.months_array);
	 	if(diff==0) //date equals current date
	 		retvalue = DateFormat.getTimeInstance(DateFormat.SHORT).format(storedDateTime);
	 	else if(diff < 0){ //date is before current date 
	 		if(dateNow.getDate() - storedDateTime.getDate()==0){//check to see if same day of month
	 			retvalue = DateFormat.getTimeInstance(DateFormat.SHORT).format(storedDateTime);
	 		} else { //date is not the same day
		 		retvalue = storedDateTime.getDate()+" "+monthName[storedDateTime.getMonth()]; 		
	 		}	 		
		} else if (diff > 0){ //date is after current date
			retvalue = storedDateTime.getDate()+" "+monthName[storedDateTime.getMonth()];
 		}
		return retvalue;
	} 
		
	
	/**
	 * Returns true when at least one call log row exists, and false when the table is empty. Every
	 * caller's "hasCalls==true" branch therefore runs only when there are entries to show.
	 */
	private Boolean hasCallLogs() {
		Boolean returnStatus = false;
		calldataManager.open();
	 	
	 	Cursor calls = calldataManager.fetchAllCallLogs("date DESC");
	 	
	 	returnStatus = calls.moveToFirst();
     	
	 	calls.close();
	 	calldataManager.close();
		
		return returnStatus;
	}
	
	/**
	 * Reads every call-log row newest first into the parallel arrays, each sized to the cursor
	 * count; an empty table leaves the previous arrays in place. For each row the private-number
	 * settings are queried by the dash-free number, and a missing row or empty name stores null,
	 * which makes the list and detail screen fall back to the formatted number.
	 */
	private void fetchCalllogs() {
		if(!calldataManager.isDbOpen()){
    		calldataManager.open();
    	}
     	/* fetch data for list */
     	Cursor calls = calldataManager.fetchAllCallLogs("date DESC");
     	startManagingCursor(calls);
     	int cursorLength = calls.getCount();  
     	//read the cursor only if there are any entries
     	if (calls.moveToFirst()) { 
     		selectedContactNames = new String[cursorLength];
     		selectedContactNumbers= new String[cursorLength];
     		selectedCalldurations= new String[cursorLength];
     		selectedDates = new String[cursorLength];
        	selectedTypes = new String[cursorLength];
        	selectedIds = new int[cursorLength];
     		for(int i=0;i<cursorLength;i++){
     			Cursor name = calldataManager.fetchPrivateNumberSetting(removeChar(calls.getString(calls.getColumnIndex("number")), '-'));
     			startManagingCursor(name);
     			if (name.moveToFirst()) { 
     				String selectedName = name.getString(name.getColumnIndex("name"));
     				if(selectedName.equals("")){
     					selectedContactNames[i] = null;
     				}else{
     					selectedContactNames[i] = selectedName;
     				}
     			}else{
    				selectedContactNames[i] = null;
    			}            			
    			name.close();
             	selectedContactNumbers[i] = calls.getString(calls.getColumnIndex("number"));
             	selectedCalldurations[i] = calls.getString(calls.getColumnIndex("duration"));
             	selectedDates[i] = calls.getString(calls.getColumnIndex("date"));
             	selectedTypes[i] = calls.getString(calls.getColumnIndex("type"));
             	selectedIds[i] = calls.getInt(calls.getColumnIndex("_row_id")); 
             	calls.moveToNext();
    		}
        }
	     
	 	calls.close();
	 	/* checking is db open ?*/
	 	if(calldataManager.isDbOpen())
	 		calldataManager.close();
		 	
	}	
	
	/**
	 * Row views cached on each inflated row through setTag, so recycled rows skip the findViewById
	 * lookups.
	 */
	static class CallLogViewHolder {
	    ImageView imgCallType;
	    TextView txtName;
	    TextView txtDateTime;
	    TextView txtNumber;
	    ImageView imgCallIcon;
	    RelativeLayout rightView;
	    RelativeLayout leftView;
	  }	
	  


	/**
	 * The adapter's count comes from the items array, while each row's content comes from the
	 * activity's parallel arrays at the same position.
	 */
	class IconicAdapter extends ArrayAdapter<CallLogViewHolder> {
			
	    IconicAdapter() {
	      super(CallLogViewer.this, R.layout.callloglist_row, items);
	    }
	    
	    
	    /**
	     * Left empty, so data-change notifications do nothing here; the activity installs a new
	     * adapter instead of refreshing this one.
	     */
	    @Override
		public void notifyDataSetChanged() {
		}
	    
	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	    	LayoutInflater inflater = getLayoutInflater();
	    	CallLogViewHolder rowCallLogViewHolder;
	    	// A recycled convertView already carries its holder as the tag, so only a new row
	    	// needs inflating and lookups.
	    	if (convertView == null) {
	    		convertView = inflater.inflate(R.layout.callloglist_row, parent, false);
		    	rowCallLogViewHolder= new CallLogViewHolder();
		    	rowCallLogViewHolder.txtName = (TextView)convertView.findViewById(R.id.nanum);
		    	rowCallLogViewHolder.txtDateTime = (TextView)convertView.findViewById(R.id.dateortime);
		    	rowCallLogViewHolder.txtNumber= (TextView)convertView.findViewById(R.id.duration);
		    	rowCallLogViewHolder.imgCallType = (ImageView)convertView.findViewById(R.id.image);		    
		    	rowCallLogViewHolder.leftView = (RelativeLayout)convertView.findViewById(R.id.leftView);
		    	rowCallLogViewHolder.rightView=(RelativeLayout)convertView.findViewById(R.id.rightView);
		    	rowCallLogViewHolder.imgCallIcon = (ImageView)convertView.findViewById(R.id.callIcon);
		    	convertView.setTag(rowCallLogViewHolder);
	    	} else {
	    		rowCallLogViewHolder = (CallLogViewHolder) convertView.getTag();
	    	}
		    // A null name means no stored name, so the formatted number shows in both the name and
		    // number fields.
		    if(selectedContactNames[position] != null){
		    	rowCallLogViewHolder.txtName.setText(selectedContactNames[position]);
		    }else{
		    	rowCallLogViewHolder.txtName.setText(changedNumbers[position]);
		    }
		    rowCallLogViewHolder.txtDateTime.setText(dateOperation(selectedDates[position]));
		    rowCallLogViewHolder.txtNumber.setText(changedNumbers[position]);
		    	
		    rowCallLogViewHolder.txtName.setTypeface(typeFace);
		    rowCallLogViewHolder.txtDateTime.setTypeface(typeFace);
		    rowCallLogViewHolder.txtNumber.setTypeface(typeFace);
		    
		    // Types "1", "2" and "3" pick the incoming, outgoing and missed icons; any other value
		    // keeps whatever image the recycled row last had.
		    if(selectedTypes[position].equals("1")){
		    	rowCallLogViewHolder.imgCallType.setImageResource(R.drawable.ic_call_log_header_incoming_call);
		    }else if(selectedTypes[position].equals("2")){
		    	rowCallLogViewHolder.imgCallType.setImageResource(R.drawable.ic_call_log_header_outgoing_call);
		    }else if(selectedTypes[position].equals("3")){
		    	rowCallLogViewHolder.imgCallType.setImageResource(R.drawable.ic_call_log_header_missed_call);
		    }	
		    rowCallLogViewHolder.imgCallIcon.setImageResource(android.R.drawable.sym_action_call);
			rowCallLogViewHolder.rightView.setFocusable(false);
			rowCallLogViewHolder.rightView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The right part dials the formatted number with its space removed, so "+91
					// 987-654-3210" is sent as "+91987-654-3210" with the dashes kept; ACTION_CALL
					// places the call directly.
					Uri uri = Uri.fromParts("tel", changedNumbers[position].replace(" ", ""), null);
		            Intent callIntent = new Intent(Intent.ACTION_CALL, uri);
		            startActivity(callIntent);
				}
			});
			rowCallLogViewHolder.leftView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// The left part forwards to onListItemClick with a null view, which that
					// method does not read.
					onListItemClick(getListView(), null, position, 0);
				}});
	    	return(convertView);
	    }
	}


	  /**
	   * Returns a new string without any occurrence of c, so "555-123-4567" gives "5551234567" and
	   * the empty string gives "".
	   */
	  private String removeChar(String s, char c) {

		     String r = "";

		     for (int i = 0; i < s.length(); i ++) {
		    if (s.charAt(i) != c) r += s.charAt(i);
		     }

		     return r;
		}
	
	
}
