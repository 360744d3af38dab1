/*
 * Shows the stored call history for one phone number as a list, newest first, and closes itself
 * when the screen turns off or after ten minutes in the background. onCreate reads the number and
 * display details from the launching Intent and checks through DataManager whether any call rows
 * exist for that number. It then picks either the list layout or the empty-message layout. When
 * rows exist, fetchCalllogs copies each cursor row into parallel arrays indexed by list position,
 * and IconicAdapter reads those arrays by position to show the time, day, date, duration and
 * call-type icon. The arrays must be filled before the adapter is created, because its backing
 * array is sized from selectedContactNames.
 */
package com.valrenor.settingmanage_privacyapp_lite;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.admob.android.ads.AdView;

import java.text.DateFormat;
import java.util.Date;

public class CallLogs extends ListActivity {
	private CountDownTimer cTimer;
    /**
     * Parallel arrays filled by fetchCalllogs: index i in each one holds a field of the i-th row
     * of the cursor sorted by date descending, which is also list position i.
     */
    private String[] selectedContactNames;
    private String[] selectedContactNumbers;
    private String[] selectedCalldurations;
    private String[] selectedDates;
    private String[] selectedTypes;
    private int[] selectedIds;
    /**
     * Backing array for IconicAdapter. Only its length matters, since getView reads the parallel
     * arrays and these elements stay null.
     */
    private CallLogDetailViewHolder[] items;
	private ImageView iconHeader;
	private TextView txtName;
	private TextView txtNumber;
	private IconicAdapter adapter;
	private DataManager calldataManager;
	private Typeface typeFace;
	private Typeface boldTypeFace; 
	private BroadcastReceiver screenoff;
	
	/** Overriden Methods **/
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any countdown started in onPause, so onFinish cannot call finish on an activity
		// that is already destroyed.
		if(cTimer != null)
		{
			cTimer.cancel();
		}
		unregisterReceiver(screenoff);
	}
	
	/** This method auto closes the app after 10 minutes IF the app is in background **/

	private void setAutoFinish(){

		// Ten minutes (10 × 60000 = 600000 ms) with one-second ticks. The ticks do nothing and
		// only onFinish acts. A new timer is made on every pause, and the field keeps only the
		// latest one.
		cTimer = new CountDownTimer((10*60000), 1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
	
				
			}
			
			@Override
			public void onFinish() {
				finish();
				
			}
		}.start();

	}


	@Override
	protected void onPause() {
		super.onPause();
		// Starts the background countdown. onResume cancels it, so the activity closes only if it
		// stays paused for the full ten minutes.
		setAutoFinish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(cTimer != null)
		{
			cTimer.cancel();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		calldataManager = new DataManager(this);
		
		typeFace = Typeface.createFromAsset(getAssets(), "CALIBRI.TTF");
		boldTypeFace = Typeface.createFromAsset(getAssets(), "CALIBRIB.TTF");
		
		Intent i = getIntent();
		String phoneNo = i.getStringExtra("phone_number");
		String call_date = i.getStringExtra("call_date");
		String disp_phoneNo = i.getStringExtra("display_phone_number");
		
		// True means at least one call row exists for phoneNo, and it selects the full list
		// layout.
		Boolean hasCalls = hasCallLogs(phoneNo);

			if(hasCalls){
				// The no-title feature must be requested before setContentView, or the window call
				// throws.
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				setContentView(R.layout.new_calllog_list);
				
				}else{
						
					try{
					setContentView(R.layout.empty_messages);
					}catch(Exception e){
						TextView msg = (TextView)findViewById(R.id.txtMsg);
						msg.setText(getString(R.string.calllog_empty));
						}
			}
				
			if(hasCalls){
			txtName = (TextView)findViewById(R.id.name);
			txtNumber = (TextView)findViewById(R.id.number);
			txtName.setText(i.getStringExtra("display_name"));
			txtNumber.setText(disp_phoneNo);
			txtNumber.setTypeface(boldTypeFace);
			iconHeader = (ImageView)findViewById(R.id.iconHeader);
			iconHeader.setImageResource(R.drawable.ic_launcher_phone);
			
			// Fills the parallel arrays. It must run before the adapter is built, because items is
			// sized from selectedContactNames.
			fetchCalllogs(phoneNo);
			
			//Display the fetched records
			
	        items = new CallLogDetailViewHolder[selectedContactNames.length];
	        adapter = new IconicAdapter();
	        setListAdapter(adapter); 
			// Scrolls to the index findSelection returns for the call_date extra, or to the top
			// row when nothing matches.
			setSelection(findSelection(call_date));
			}
			 
	        
	        //Register screen off brodcast 
	        
	        screenoff = new BroadcastReceiver() {
				public static final String Screenoff ="android.intent.action.SCREEN_OFF";
				@Override
				public void onReceive(Context arg0, Intent arg1) {
					if(arg1.getAction().equals(Screenoff))
					{
						finish();
					}
				}
	        	
	        };
	        // Turning the screen off finishes the activity. The action check inside onReceive
	        // repeats the filter's single action.
	        registerReceiver(screenoff, new IntentFilter(Intent.ACTION_SCREEN_OFF));

		 /** Request an ad **/
	        AdView adview = (AdView)findViewById(R.id.ad);
	    	adview.requestFreshAd();

	}
	
	/** gets days of the week, based on index; Sunday as 0 - Saturday as 6 **/
	private String getDay(int day)
	{
		String[] dayName = getResources().getStringArray(R.array.days_array);
		// day comes from Date.getDay, so it runs from 0 for Sunday to 6 for Saturday and indexes
		// the days_array resource directly. That array needs at least seven entries.
		return dayName[day];
	}
	
	/**
	 * Opens the database if needed, asks only whether the number's call cursor has a first row,
	 * then closes both the cursor and the database. Returns true when there is at least one row.
	 */
	private Boolean hasCallLogs(String phoneNumber){
		
		Boolean hasCalls = false;
		if(!calldataManager.isDbOpen()){
			calldataManager.open();
		}
		Cursor calls = calldataManager.fetchAllCallLogsforNumber("date DESC",phoneNumber);
		hasCalls = calls.moveToFirst();
		calls.close();
		if(calldataManager.isDbOpen()){
			calldataManager.close();
		}
		return hasCalls;
	}
	
	/**
	 * Reads every call row for phoneNumber, newest first, into the parallel arrays, one index per
	 * row, then closes the cursor and the database. The arrays are created only when the cursor
	 * has a row, so with no rows they keep their earlier values, which are null on first use.
	 */
	private void fetchCalllogs(String phoneNumber){
		if(!calldataManager.isDbOpen()){
			calldataManager.open();
		}
		
		Cursor calls = calldataManager.fetchAllCallLogsforNumber("date DESC",phoneNumber);
		int cursorLength = calls.getCount();
		if(calls.moveToFirst()){//At least one log in the call log table
			//Create the required Arrays
			selectedContactNames = new String[cursorLength];
			selectedContactNumbers = new String[cursorLength];
			selectedCalldurations = new String[cursorLength];
			selectedDates = new String[cursorLength];
			selectedTypes = new String[cursorLength];
			selectedIds = new int[cursorLength];
            }
		
		for(int i=0;i < cursorLength;i++){
			// The private-number setting is looked up by the number with dashes removed, e.g.
			// 555-0100 becomes 5550100. The raw number is what gets stored and shown.
			Cursor name = calldataManager.fetchPrivateNumberSetting(removeChar(calls.getString(calls.getColumnIndex("number")),'-'));
			if(name.moveToFirst()){
				String selectedName = name.getString(name.getColumnIndex("name"));
				// An empty stored name falls back to the raw number. If no setting row exists at
				// all, the name slot for this index is left unset.
				if(selectedName.equals("")){
					selectedContactNames[i] = calls.getString(calls.getColumnIndex("number"));
					}else{
						selectedContactNames[i] = selectedName;
					}
				
				}
			name.close();
			selectedContactNumbers[i] = calls.getString(calls.getColumnIndex("number"));
			selectedCalldurations[i]=calls.getString(calls.getColumnIndex("duration"));
			selectedDates[i]=calls.getString(calls.getColumnIndex("date"));
			selectedTypes[i]=calls.getString(calls.getColumnIndex("type"));
			selectedIds[i]= calls.getInt(calls.getColumnIndex("_row_id"));
			// Advances the cursor in step with i. The loop bound is the count read earlier, so
			// every row is visited exactly once.
			calls.moveToNext();//move the cursor to next record
		}
		calls.close();
		if(calldataManager.isDbOpen()){
			calldataManager.close();
		}
	}
	
	/**
	 * Returns the index of the first row whose date string exactly equals forDate. Returns 0 when
	 * nothing matches.
	 */
	private int findSelection(String forDate){
		int foundIndex = 0;
		for(int i=0;i< selectedIds.length;i++){
			if(selectedDates[i].equals(forDate)){
				foundIndex = i;
				break;
			}
		}
		return foundIndex;
	}
	private String removeChar(String s, char c) {

		// Copies every character except c. For example, removeChar("12-34-5", '-') returns
		// "12345", and a string without c comes back equal.
		String r = "";

		for (int i = 0; i < s.length(); i ++) {
		   if (s.charAt(i) != c) r += s.charAt(i);
		}

		return r;
	}
	/** ViewHolder Pattern **/
		static class CallLogDetailViewHolder {
	        /**
	         * Holds the row's child views so recycled rows skip findViewById. strDuration keeps
	         * the last duration text built for that row.
	         */
	        ImageView imgCallType;
	         TextView txtDatetime;
	         TextView txtDuration;
	         String strDuration;
	       }
		 class IconicAdapter extends ArrayAdapter<CallLogDetailViewHolder> {
		        IconicAdapter() {
		                // items gives the ArrayAdapter only its row count; getView binds data from
		                // the parallel arrays by position.
		                super(CallLogs.this, R.layout.indi_calllog, items);
		        }
		        
		        @Override
		        public View getView(int position, View convertView, ViewGroup parent) {
		                LayoutInflater inflater = getLayoutInflater();
		                CallLogDetailViewHolder rowCallLogDetailHolder;
		                
		                // A fresh row is inflated and its holder stored as the tag, while a
		                // recycled row reuses its tag. Either way the holder's views belong to
		                // convertView.
		                if(convertView == null){
		                	convertView = inflater.inflate(R.layout.indi_calllog,parent,false);
		                	//User ViewHolder Pattern
		                	rowCallLogDetailHolder = new CallLogDetailViewHolder();
		                	
		                	rowCallLogDetailHolder.txtDatetime = (TextView)convertView.findViewById(R.id.dateortime);
		                    rowCallLogDetailHolder.txtDuration = (TextView)convertView.findViewById(R.id.duration);
		                    rowCallLogDetailHolder.imgCallType = (ImageView)convertView.findViewById(R.id.callImage);
		                   
		                    /* Save the ViewHolder object inside convertView */
		                    convertView.setTag(rowCallLogDetailHolder);
		                }
		                else{
		                	rowCallLogDetailHolder = (CallLogDetailViewHolder) convertView.getTag();
		                }
		            	
		                //Add Date/Time(24Hour based on device's default settings) & Day of the event
		                Date dte= new Date(Long.valueOf(selectedDates[position]));
		                
		                // The date string holds epoch milliseconds. The text reads short time,
		                // weekday name, then the date in the default format, all in the device
		                // locale.
		                rowCallLogDetailHolder.txtDatetime.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(dte) + ", "+ getDay(dte.getDay()) +
		                ", " + DateFormat.getDateInstance().format(dte));
		                rowCallLogDetailHolder.txtDatetime.setTypeface(typeFace);
		                
		                //Calculate and create the duration string
		                int duration = Integer.parseInt(selectedCalldurations[position]);
		                // duration is in seconds. Whole days are integer-divided out first, then
		                // the rest is split. For example, 3725 gives days 0, hrs 1, min 2, seconds
		                // 5, and 90061 gives days 1, hrs 1, min 1, seconds 1, with the day not
		                // shown in the text.
		                float days = duration/86400;
		                int hrs = (int)Math.floor((duration - 86400*days)/3600);
		                int min = (int)Math.floor((duration - 86400*days - (hrs*3600))/60);
		                int seconds = (int)Math.floor((duration - 86400*days - (hrs*3600) - (min*60)));
		                // With zero hours the text starts at minutes, e.g. 125 seconds becomes "2
		                // <mins label> 5 <secs label>".
		                if(hrs == 0){
			                
		                	rowCallLogDetailHolder.strDuration = String.valueOf(min) + " " + getString(R.string.mins_label) + " " +String.valueOf(seconds) + " " + getString(R.string.secs_label);
			               
		                }else{
		                	rowCallLogDetailHolder.strDuration = String.valueOf(hrs) + " " + getString(R.string.hours_label)+ " " + String.valueOf(min) + " " + getString(R.string.mins_label) + 
			                " " + String.valueOf(seconds) + " " + getString(R.string.secs_label);
		                }
		                rowCallLogDetailHolder.txtDuration.setText(rowCallLogDetailHolder.strDuration);
		                // After the duration is set, the type string 1, 2 or 3 picks the incoming,
		                // outgoing or missed icon, following Android call log type codes; any
		                // other value sets no image.
		                rowCallLogDetailHolder.txtDuration.setTypeface(typeFace);
		                //Get the correct image to be displayed which represents the type of call
		                if(selectedTypes[position].equals("1")){
		                	//Incoming Call
		                	rowCallLogDetailHolder.imgCallType.setImageResource(R.drawable.ic_call_log_header_incoming_call);
		                }else if(selectedTypes[position].equals("2")){
		                	//Outgoing Call
		                	rowCallLogDetailHolder.imgCallType.setImageResource(R.drawable.ic_call_log_header_outgoing_call);
		                }else if(selectedTypes[position].equals("3")){
		                	//Missed Call
		                	rowCallLogDetailHolder.imgCallType.setImageResource(R.drawable.ic_call_log_header_missed_call);
		                }

		                return(convertView);
		        }
		}

}
