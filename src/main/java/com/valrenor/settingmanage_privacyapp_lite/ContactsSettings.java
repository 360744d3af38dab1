/*
 * Lists the device's phone contacts, each with an icon for its stored hide mode, and lets the user
 * set SMS hide, call hide and call block per contact through a multi-choice dialog. Contacts are
 * read from the contacts provider on worker threads. Numbers are normalized by dropping dashes
 * and, when a listed country code appears, that many leading characters; the normalized form is
 * the key in the settings store behind smsdataManager. Parallel arrays indexed by list position
 * are shared by the loaders, the adapter and the click handler, and each load ends by posting to
 * handler to attach a fresh adapter. A second store, tempdataManager, holds one active number and
 * a lite_on flag, which limit settings to a single contact at a time.
 */
package com.valrenor.settingmanage_privacyapp_lite;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class ContactsSettings extends ListActivity {

	/**
	 * Stored hide mode per row, 0 to 7, combining SMS hide, call hide and call block; after
	 * arrangeContacts it is indexed like finalcontactNames.
	 */
	private int[] contactModes;
	/**
	 * Names and raw numbers as fetchContacts read them in name order; contactNumbers is later
	 * searched by findwithCountryCode to recover a country code.
	 */
	private String[] contactNames;
	private String[] contactNumbers;
	/**
	 * Names and raw numbers in display order; arrangeContacts may rebuild them, and the adapter
	 * and the click handler read them by list position.
	 */
	private String[] finalcontactNames;
	private String[] finalcontactNumbers;
	/**
	 * Display form of each finalcontactNumbers entry, rebuilt by formatphonenumberDisplay after
	 * every load or sort.
	 */
	private String[] changedNumbers;
	private IconicAdapter adapter;
	private ProgressDialog progressDialog;
	private AlertDialog.Builder builder;
	private AlertDialog alertDialog;
	/**
	 * Order passed to arrangeContacts on the next mode-label tap: 0 reverses the merged list, 1
	 * keeps it.
	 */
	private int orderBy;
	/**
	 * Only the length of this array is used: it gives the adapter its row count, while getView
	 * reads the parallel arrays by position.
	 */
	private ContactViewHolder[] items;
	private TextView txtSortbymode;
	private TextView txtSortbyname;
	private Typeface typeFace;
	private DataManager smsdataManager;
	private TemporaryDataManager tempdataManager;
	
	/**
	 * 0 means the next name-label tap sorts ascending, 1 means descending.
	 */
	private int strorderBy;
	
	//Data structure
	static class Contact{
		private String name;
		private String number;
		private int mode;
	}
	
	//country codes
	private String[] countryCodes={"+1", "+7", "+91", "+34","+65","+27","+61","+55","+86","+53","+45","+358","+33","+49","+30","+852","+36","+353","+39","+81","+60","+52","+31","+64","+47","+63","+351","+46","+41","+66","+90","+44","+84"};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts);	
		smsdataManager=new DataManager(this);
		typeFace=Typeface.createFromAsset(getAssets(), "CALIBRI.TTF");
		tempdataManager=new TemporaryDataManager(this);
		// The layout has no sort labels, so they are made here and put above the list.
		txtSortbymode=new TextView(this);
		txtSortbymode.setText(R.string.sortby_mode_label);
		txtSortbyname=new TextView(this);
		txtSortbyname.setText(R.string.sortby_name_label);
		LinearLayout root=(LinearLayout)findViewById(R.id.txtDownload).getParent();
		root.addView(txtSortbymode,1);
		root.addView(txtSortbyname,2);
		
		// This cursor only tests whether any phone rows exist; the real load is repeated by
		// fetchContacts.
		Cursor c = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, ContactsContract.Contacts.DISPLAY_NAME);
		
		// With no phone rows, every stored setting is deleted, since no contact could match it.
		if(!c.moveToFirst()){
			
			txtSortbymode.setVisibility(View.GONE);
			txtSortbyname.setVisibility(View.GONE);
			
			setListAdapter(null);
			
			if(!smsdataManager.isDbOpen())
        		smsdataManager.open();
  		
        	smsdataManager.deleteAllPrivateNumber();
        	
  		    if(smsdataManager.isDbOpen())
        		smsdataManager.close();
	
		}else{
			txtSortbymode.setVisibility(View.VISIBLE);
			txtSortbyname.setVisibility(View.VISIBLE);
			
			txtSortbymode.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					progressDialog=ProgressDialog.show(ContactsSettings.this, "", getString(R.string.progress_dialog_loading));
					Thread mythread=new Thread(){
						
						public void run(){
							// Each tap flips between mode-first order (1) and its reverse (0). The
							// work runs off the UI thread and the handler sets an adapter sized to
							// the list and dismisses the progress dialog.
							if(orderBy==0){
								arrangeContacts(orderBy);
								formatphonenumberDisplay();
								orderBy=1;
							}else{
								arrangeContacts(orderBy);
								formatphonenumberDisplay();
								orderBy=0;
							}
							items=new ContactViewHolder[finalcontactNames.length];
							handler.sendEmptyMessage(0);
						}
					};
					mythread.start();
				}
            });
		
			txtSortbyname.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					  progressDialog=ProgressDialog.show(ContactsSettings.this, "", getString(R.string.progress_dialog_loading));
					  Thread mythread=new Thread(){
	
						public void run(){
								// Each tap flips between ascending and descending name order; this
								// reload drops the mode-first grouping, so the list gets a new
								// adapter sized to it.
								if(strorderBy==0){
	    							fetchContacts("COLLATE LOCALIZED ASC");
									formatphonenumberDisplay();
									strorderBy=1;
								}else{
	    							fetchContacts("COLLATE LOCALIZED DESC");
									formatphonenumberDisplay();
									strorderBy=0; 				
								}
								items=new ContactViewHolder[finalcontactNames.length];
								handler.sendEmptyMessage(0);
						}	
					};
					mythread.start();
				}
            });
	
		}	
			
		// The order matters here: fetchContacts fills the arrays that
		// refreshPrivateNumberSettings, arrangeContacts, formatphonenumberDisplay and
		// setLiteSettings all read.
		if(c.moveToFirst()){
			progressDialog=ProgressDialog.show(this, "", getString(R.string.progress_dialog_loading));
			Thread mythread=new Thread(){
				public void run() {
					Looper.prepare();
					fetchContacts("COLLATE LOCALIZED ASC");
					refreshPrivateNumberSettings();
					arrangeContacts(1);
					formatphonenumberDisplay();
					items=new ContactViewHolder[finalcontactNames.length];
					// After the first load, the first mode tap runs arrangeContacts(0), the
					// reverse of this order, and the first name tap requests DESC, because the
					// fetch just made was ascending.
					orderBy=0;
					
					strorderBy=1;
					
					setLiteSettings();
					handler.sendEmptyMessage(0);
				};
			};
			mythread.start();
		}
		
		c.close();
		
		putProDownloadLink();
	}
	/**
	 * Clears the active contact when the stored contact_cumber matches no current contact. For
	 * example, a stored "9876543210" survives while a contact "+91 987-654-3210" exists, because
	 * that number normalizes to the same string.
	 */
	private void setLiteSettings()
	{
		int flag=0;
		tempdataManager.connectDB();
		int len=finalcontactNames.length;
		for(int i=0;i<len;i++)
		{
			String numtoCheck=removeChar(finalcontactNumbers[i],'-');
			int codeInd=containsCountryCode(numtoCheck);
			if(codeInd!=-1)
			{
				numtoCheck=givePhoneNumber(numtoCheck, countryCodes[codeInd].length(), codeInd);
			}
			if(tempdataManager.getString("contact_cumber").equals(numtoCheck))
	       		flag=1;
		}
		
		if(flag==0)
		{
      	  	unsetContact();   		
		}
		tempdataManager.closeDB();
	}
	
	/**
	 * Records phoneNumber as the single active contact, turns lite_on on and resets sms_set and
	 * call_set to 0.
	 */
	private void setContact(String phoneNumber)
	{
		tempdataManager.connectDB();
        tempdataManager.setBoolean("lite_on", true);
        tempdataManager.setString("contact_cumber", phoneNumber);
        tempdataManager.setInt("sms_set", 0);
        tempdataManager.setInt("call_set", 0);
        tempdataManager.closeDB(); 
		
	}
	/**
	 * Clears the active contact by storing "-" as its number and lite_on false.
	 */
	private void unsetContact()
	{
		tempdataManager.connectDB();
        tempdataManager.setBoolean("lite_on", false);
        tempdataManager.setString("contact_cumber", "-");
        tempdataManager.setInt("sms_set", 0);
        tempdataManager.setInt("call_set", 0);
        tempdataManager.closeDB(); 
	}
	/**
	 * Returns 1 when some contact already holds settings (lite_on is set), otherwise 0.
	 */
	private int isContactsLimitOver()
	{
		int retValue=0;
		tempdataManager.connectDB();
        if(tempdataManager.getBoolean("lite_on"))
        	retValue=1;
        else
        	retValue=0;
        tempdataManager.closeDB();
		return retValue;
	}
	/**
	 * Returns 1 only when lite_on is set and phoneNumber equals the stored number. While lite_on
	 * is set, the click handler opens the dialog for that number alone.
	 */
	private int isSetContact(String phoneNumber)
	{
		int retValue=0;
		tempdataManager.connectDB();
        if(tempdataManager.getBoolean("lite_on"))
        {
        	if(tempdataManager.getString("contact_cumber").equals(phoneNumber))
        		retValue=1;
        }
        else
        	retValue=0;
        tempdataManager.closeDB();
		return retValue;
	}
	protected void onResume() {
		super.onResume();
	}
	
	 /**
	  * Besides closing the settings database when it is open, this sets the login flag in the
	  * temporary store to false.
	  */
	 protected void onDestroy() {

			super.onDestroy();
			
			if(smsdataManager.isDbOpen())
				smsdataManager.close();
			
			tempdataManager.connectDB();
	        tempdataManager.setBoolean("login", false);
	        tempdataManager.closeDB();

	 }
	public void onBackPressed() {
		// Leaving by back also sets the login flag to false.
		super.onBackPressed();
		tempdataManager.connectDB();
        tempdataManager.setBoolean("login", false);
        tempdataManager.closeDB();
	}
	
	
	//USER FUNCTIONS
	
	public static String removeChar(String s, char c) {
	     // Copies s without any occurrence of c. For example, "987-654-3210" with '-' gives
	     // "9876543210", and an empty s gives an empty result.
	     String r = "";
	     for (int i = 0; i < s.length(); i ++) {
	    	if (s.charAt(i) != c) 
	    		r += s.charAt(i);
	     }
	     return r;
	}
	/**
	 * Decodes a stored mode into the dialog checks in the order SMS hide, call hide, call block.
	 * For example, 4 gives true, false, true. Both 1 and 5 give call hide plus call block, and any
	 * value outside 0 to 7 leaves all three false.
	 */
	private boolean[] getModearray(int mode)
	{
		boolean[] modes=new boolean[3];
		switch(mode)
		{
		case 0:
			 modes[0]= false;
             modes[1]= false;
             modes[2]= false;
		     break;
		case 1:
			 modes[0]= false;
             modes[1]= true;
             modes[2]= true;
		     break;
		case 2:
			modes[0]= false;
            modes[1]= true;
            modes[2]= false;
		     break;
		case 3:
			modes[0]= true;
            modes[1]= false;
            modes[2]= false;
		     break;
		case 4:
			modes[0]= true;
            modes[1]= false;
            modes[2]= true;
		     break;
		case 5:
			modes[0]= false;
            modes[1]= true;
            modes[2]= true;
		     break;
		case 6:
			modes[0]= true;
            modes[1]= true;
            modes[2]= false;
		     break;
		case 7:
			modes[0]= true;
            modes[1]= true;
            modes[2]= true;
		     break;
		}
		
		return modes;
	}
		
	/**
	 * Posted after the first load and each sort to attach an adapter; items stays null until the
	 * first load sets it.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
				if(items!=null){	    					
	    			adapter=new IconicAdapter();
		    		setListAdapter(adapter);
	    		}
	    		progressDialog.dismiss();
			}
	};
	
	/**
	 * Posted after a dialog close; the adapter is reused, so only a redraw is
	 * requested.
	 */
	private Handler notifyHandler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
				if(items!=null){	    					
					adapter.notifyDataSetChanged();
	    		}
	    		progressDialog.dismiss();
			}
	};
	/**
	 * The tapped number is normalized the same way the settings store keys it, so it can be
	 * compared with the stored active number.
	 */
	public void onListItemClick(ListView l, View v, final int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		String number=removeChar(finalcontactNumbers[position],'-');
		int codeInd=containsCountryCode(number);
		if(codeInd!=-1){
			number=givePhoneNumber(number, countryCodes[codeInd].length(), codeInd);
		}
		
		// limitCheck 0 opens the dialog. It becomes 1 only when lite_on is set and the tapped
		// number differs from the stored one, e.g. stored "5551234" and tapped "5559999".
		int limitCheck=0;
		int yes=isContactsLimitOver();
	    if(yes==1)
	    {
	       	int yes1=isSetContact(number);
	       	if(yes1==1)
	       		limitCheck=0;
	       	else
	       		limitCheck=1;
	       	
	    }
	       	
		
		if(limitCheck==0)
		{			
			
			builder = new AlertDialog.Builder(ContactsSettings.this);
			builder.setTitle(getString(R.string.dialog_select_file));
			final String[] dialogItems={"Sms Hide","Call Hide","Call Block"};
	        // selectedChoices starts from the row's stored mode and is changed in place by the
	        // listener; the OK handler reads the same array.
	        final boolean[] selectedChoices=getModearray(contactModes[position]);
	
	        builder.setMultiChoiceItems(dialogItems,selectedChoices, new DialogInterface.OnMultiChoiceClickListener() {
	        	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
	        		selectedChoices[which]=isChecked;
	           		// Checking Call Block also sets Call Hide in selectedChoices, by calling this
	           		// listener again with index 1.
	           		if(which==2&&isChecked)
	           			onClick(dialog, 1, true);
	        	}
	        });
	        alertDialog=builder.create();
		     			       			
			alertDialog.setButton(getString(R.string.alert_ok_button), new DialogInterface.OnClickListener() {   		
				
				public void onClick(DialogInterface dialog, int which) {
					
					// The normalized number is derived again from position, because this callback
					// runs when OK is pressed, after the list may have been reloaded.
					String phone_number=removeChar(finalcontactNumbers[position], '-');
					int codeInd=containsCountryCode(phone_number);
					if(codeInd!=-1){
						phone_number=givePhoneNumber(phone_number, countryCodes[codeInd].length(), codeInd);
					}
					String contact_name=finalcontactNames[position];
					
					setContactsettings(selectedChoices,phone_number,contact_name,position);
				}
			});
			alertDialog.setButton2(getString(R.string.delete_dialog_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
				
			});
			
			
			// Every dismiss, whether from OK or cancel, posts notifyHandler so the rows redraw
			// from contactModes.
			alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					notifyHandler.sendEmptyMessage(0);
				}
			});
			alertDialog.show();
			
		}else
		{
			// Otherwise a three-line toast shows the restriction instead of the dialog.
			custom_toast_LiteAlert(R.layout.contacts, R.layout.custom_toast_1, R.drawable.help,
					getString(R.string.use_restriction_message_part_1).toString(),
					getString(R.string.use_restriction_message_part_2),
					getString(R.string.use_restriction_message_part_3));
		}
	}
	/**
	 * Builds a toast from toast_layout_id with an icon and three text lines in typeFace on a gray
	 * background. setView replaces the placeholder text given to makeText.
	 */
	private void custom_toast_LiteAlert(int root_layout_id,int toast_layout_id,int image,String message_1,String message_2,String message_3)
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(toast_layout_id, (ViewGroup) findViewById(root_layout_id));
 
		ImageView icon = (ImageView) layout.findViewById(R.id.image);
		TextView txtMessage=(TextView)layout.findViewById(R.id.customMessage);	   
		TextView txtMessage_1=(TextView)layout.findViewById(R.id.customMessage_1);
		TextView txtMessage_2=(TextView)layout.findViewById(R.id.customMessage_2);
		
		Toast t=Toast.makeText(this, "Hello Custom toast", Toast.LENGTH_LONG);
		layout.setBackgroundColor(Color.GRAY);
		icon.setImageResource(image);
		txtMessage.setText(message_1);
		txtMessage.setTypeface(typeFace);
		txtMessage_1.setText(message_2);	
		txtMessage_1.setTypeface(typeFace);
		txtMessage_2.setText(message_3);		
		txtMessage_2.setTypeface(typeFace);
	    t.setView(layout);
	    t.show();	    
	}
	/**
	 * Packs the three checks into one mode and stores it. For example, SMS plus block gives 4,
	 * call alone gives 2, block alone gives 5, and nothing checked gives 0.
	 */
	private void setContactsettings(boolean[] selectedSettings,String number,String name,int position){
		int sms=0;
		int call=0;
		int call_block=0;
		
		for(int j=0;j<selectedSettings.length;j++){
   			boolean b=selectedSettings[j];
	   		switch(j)
	   		{
	    		case 0:
	    			if(b)
	    				sms=1;
	    			else
	    				sms=0;
	    			break;
	    		case 1:
	    			if(b)
	    				call=1;
	    			else
	    				call=0;
	    			break;
	    		case 2:
	    			if(b)
	    				call_block=1;
	    			else
	    				call_block=0;
	    			break;
    		}
    	}
		int mode;
		if(sms==1&&call==1&&call_block==1)
			mode=7;
		else if(sms==1&&call==1&&call_block==0)
			mode=6;
		else if(sms==0&&call==1&&call_block==1)
			mode=5;
		else if(sms==1&&call==0&&call_block==1)
			mode=4;
		else if(sms==1&&call==0&&call_block==0)
			mode=3;
		else if(sms==0&&call==1&&call_block==0)
			mode=2;
		else if(sms==0&&call==0&&call_block==1)
			mode=5;
		else
			mode=0;
		
		// The in-memory mode is updated as well, so the redraw after the dialog closes shows the
		// new icon.
		contactModes[position]=mode;
	    if(!smsdataManager.isDbOpen())
	    	smsdataManager.open();

	    // The existing row is updated when one is found, otherwise a new one is inserted, which
	    // keeps one settings row per normalized number.
	    Cursor pnCursor=smsdataManager.fetchPrivateNumberSetting(number);
	    if(pnCursor.moveToFirst()){
	    	smsdataManager.updatePrivateNumberSettings(number, name, sms, call, call_block, mode);
	    }else{
	    	smsdataManager.insertPrivateNumberSettings(number, name, sms, call, call_block, mode);
	    }
	    pnCursor.close();
	    
	    // Any mode above 0 makes this number the single active contact. Mode 0 clears the active
	    // contact whatever number it held.
	    if(mode>0)
	    {
	    	setContact(number);   		
	    }
	    else
	    {
	    	unsetContact();
	    }
		if(smsdataManager.isDbOpen())
	    	smsdataManager.close();
	}
	
	/**
	 * Builds changedNumbers by stripping dashes and the country code, grouping the rest and
	 * putting the code back in front. For example, "+919876543210" matches "+91", leaves
	 * "9876543210", becomes "987-654-3210" and is shown as "+91 987-654-3210".
	 */
	private void formatphonenumberDisplay(){
		changedNumbers= new String[finalcontactNumbers.length];
	    for(int j=0;j<finalcontactNumbers.length;j++){
	    	String phoneNumber=removeChar(finalcontactNumbers[j],'-');
	    	int codeIndex=containsCountryCode(phoneNumber);
				
	    	if(codeIndex!=-1){	
	    		phoneNumber=givePhoneNumber(phoneNumber,countryCodes[codeIndex].length(),codeIndex);
	    	}		
	    	// Only numbers of 10 or more characters are grouped 3-3-rest; shorter ones such as
	    	// "5551234" are shown as they are.
	    	if(phoneNumber.length()>=10){
	    		changedNumbers[j]=phoneNumber.substring(0, 3)+"-"+phoneNumber.substring(3, 6)+"-"+phoneNumber.substring(6, phoneNumber.length());
	    	}else{
	    		changedNumbers[j]=phoneNumber;
	    	}
	    	if(codeIndex!=-1){			
	    		changedNumbers[j]=countryCodes[codeIndex]+" "+changedNumbers[j];
	    	}
	    }
	 }
	/**
	 * Reverse lookup: returns the country code of the first raw contact number whose normalized
	 * form equals phoneNumber, or "" when contactNumbers is null or nothing matches.
	 */
	private String findwithCountryCode(String phoneNumber){
		
		if(contactNumbers!=null){
	    	for(String s:contactNumbers){
	    		String number=removeChar(s,'-');
	    		int codeindex=containsCountryCode(number);
		    
	    		if(codeindex!=-1){
			    String numtostore= givePhoneNumber(number,countryCodes[codeindex].length(),codeindex);
	    			if(phoneNumber.equals(numtostore)){
			    	return countryCodes[codeindex];
	    			}
			    }
		    }
    	}
		return "";
	}
	/**
	 * Uses contains, not a prefix test, and returns the index of the first code in array order, or
	 * -1 when no code appears.
	 */
	private int containsCountryCode(String phoneNumber){
		int i=0;
		for(i=0;i<countryCodes.length;i++){
			if(phoneNumber.contains(countryCodes[i]))
				return i;
		}
		return -1;
	}
	
	private String givePhoneNumber(String phoneNumber,int start,int countrycodeIndex){  		
    	// Returns phoneNumber without its first start characters. For example, "+919876543210"
    	// with start 3 gives "9876543210".
    	return phoneNumber.substring(start);
    }
	
	/**
	 * Reloads every phone row sorted by display name; orderBy is the collation suffix appended to
	 * the sort column. All five arrays are rebuilt with one slot per row, each mode read from the
	 * stored settings (0 when none).
	 */
	private void fetchContacts(String orderBy){
		
		// The parameter orderBy hides the field of the same name, so this method never changes the
		// mode-sort toggle.
		Cursor c = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, ContactsContract.Contacts.DISPLAY_NAME+" "+orderBy);
        startManagingCursor(c);
        String contactName;
    	String contactNumber;
        
        // Every array is sized to the row count, and each moveToNext steps from before the first
        // row through all of them.
        int cursorLength=c.getCount();
        finalcontactNames= new String[cursorLength];
        finalcontactNumbers=  new String[cursorLength];
        contactNames= new String[cursorLength];
    	contactNumbers= new String[cursorLength];
    	contactModes=new int[cursorLength];
    	if(!smsdataManager.isDbOpen())
	    	smsdataManager.open();
    	
        	for(int j=0;j<cursorLength;j++){
        		c.moveToNext();
        		contactName = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            
        		contactNumber = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            
        		// A contact with an empty display name is listed under its number.
        		if(contactName.equals("")){
        			contactNames[j]=contactNumber;
       	     	    finalcontactNames[j]=contactNumber;
        		}
        		else{
        			finalcontactNames[j]=contactName;
        			contactNames[j]= contactName; 
        		}
        		contactNumbers[j]= contactNumber; 	        
        		finalcontactNumbers[j]=contactNumber;   
        		// The settings keep the number without dashes and country code.
        		String numtoCheck=removeChar(contactNumber,'-');
        		int codeInd=containsCountryCode(numtoCheck);
        		if(codeInd!=-1){
        			numtoCheck=givePhoneNumber(numtoCheck, countryCodes[codeInd].length(), codeInd);
        		}
        		Cursor pnCursor=smsdataManager.fetchPrivateNumberSetting(numtoCheck);
        		// A row with no stored setting gets mode 0.
        		contactModes[j]=pnCursor.moveToFirst()?pnCursor.getInt(pnCursor.getColumnIndex("hide_mode")):0;
        		pnCursor.close();
        	}
        if(smsdataManager.isDbOpen())
	    	smsdataManager.close();
        stopManagingCursor(c);
		c.close();
	}
	/**
	 * Puts the rows that have stored settings first, in the order the settings store returns them,
	 * then appends the provider rows not already present, in their current order. Order 1 keeps
	 * the list, and any other order reverses it. For example, with contacts A, B, C where only B
	 * has a setting, order 1 gives B, A, C and order 0 gives C, A, B.
	 */
	private void arrangeContacts(int order)
	{
		if(!smsdataManager.isDbOpen())
	    	smsdataManager.open();
		
		ArrayList<Contact> list=new ArrayList<Contact>();
		// The settings query is skipped when there are no contacts, so the list holds only
		// provider rows.
		if(!(contactNames.length==0)){
			
			Cursor c1=smsdataManager.fetchPrivateNumberSettingOnMode();
	    	if(c1.moveToFirst()){     		
	    		do{
	    			Contact contact=new Contact();
    				contact.name=c1.getString(c1.getColumnIndex("name"));	
    				contact.number=c1.getString(c1.getColumnIndex("number"));	
    				contact.mode=c1.getInt(c1.getColumnIndex("hide_mode"));
					list.add(contact);
	    		}while(c1.moveToNext());
	    			
	    			
  			}
	    	c1.close();
		}
			
		if(smsdataManager.isDbOpen())
			smsdataManager.close();
		
		for(int i=0;i<finalcontactNames.length;i++){
			
			String numtoCheck=removeChar(finalcontactNumbers[i],'-');
			int codeInd=containsCountryCode(numtoCheck);
			if(codeInd!=-1){
				numtoCheck=givePhoneNumber(numtoCheck, countryCodes[codeInd].length(), codeInd);
			}
			
			// A provider row whose normalized number already has a settings row is skipped, so
			// each contact appears once.
			if(!ismodesetContact(list,numtoCheck)){
				Contact contact=new Contact();
				contact.name=finalcontactNames[i];
				contact.number=finalcontactNumbers[i];
				contact.mode=contactModes[i];
				list.add(contact);
			}
		}
		
		// The name and number arrays are replaced at the list size, while contactModes is
		// overwritten in place.
		finalcontactNames= new String[list.size()];
	    finalcontactNumbers=  new String[list.size()];
	    		
		if(order==1){
			for (int i=0;i<list.size();i++){
				 Contact contact=list.get(i);
				 finalcontactNames[i]=contact.name;
				 finalcontactNumbers[i]=contact.number;
				 contactModes[i]=contact.mode;
			}
		}else{
			int j=0;
			for (int i=list.size()-1;i>=0;i--){
				Contact contact=list.get(i);		
				finalcontactNames[j]=contact.name;
				finalcontactNumbers[j]=contact.number;
				contactModes[j]=contact.mode;
				j++;
			}
				
		}		
	}
	
	/**
	 * Linear search for an exact number match. Entries from settings rows hold normalized numbers;
	 * entries added from the provider hold raw numbers.
	 */
	private Boolean ismodesetContact(ArrayList<Contact> modesetcontactList,String phoneNumber){
		
	    for(int j=0;j<modesetcontactList.size();j++){
	    	Contact contact =modesetcontactList.get(j);	    	
	    	if(phoneNumber.equals(contact.number)){
	    		return true;
	    	}	    	
	    }
		return false;
		
	}
	/**
	 * Deletes each stored setting whose number no longer matches any current contact's normalized
	 * number, so settings for removed contacts disappear.
	 */
	private void refreshPrivateNumberSettings(){
		if(!smsdataManager.isDbOpen())
	    	smsdataManager.open();
		Cursor cursor=smsdataManager.fetchAllPrivateNumberSettings();
		startManagingCursor(cursor);
		if(cursor.moveToFirst()){
        	do{
        		boolean flag =false;
        		String number=cursor.getString(cursor.getColumnIndex("number"));
		        	for(int i=0;i<finalcontactNumbers.length;i++){
		        		String numtoCheck=removeChar(finalcontactNumbers[i],'-');
		        		int codeInd=containsCountryCode(numtoCheck);
		        		if(codeInd!=-1){
		        			numtoCheck=givePhoneNumber(numtoCheck, countryCodes[codeInd].length(), codeInd);
		        		}
		        		if(number.equals(numtoCheck)){
		        			flag=true;
		        			break;
		        		}
		        	}
		        	if(!flag){
			        	smsdataManager.deletePrivateNumber(number);
		        	}
			}while(cursor.moveToNext());
				        	
        }
		stopManagingCursor(cursor);
        cursor.close();
       if(smsdataManager.isDbOpen())
    	   smsdataManager.close();
	}
	
	/**
	 * Passes items to ArrayAdapter only to set the row count; each row's content comes from the
	 * parallel arrays at the same position.
	 */
	class IconicAdapter extends ArrayAdapter<ContactViewHolder>{
		IconicAdapter(){
        	super(ContactsSettings.this,R.layout.contact_row,items);
        }
        public View getView(int position, View convertView, ViewGroup parent) {
			
			LayoutInflater inflater = getLayoutInflater();
			ContactViewHolder rowHolder;
			// A new row is inflated only when no recycled view exists, and its child views are
			// kept in the tag for reuse.
			if(convertView==null){
				convertView = inflater.inflate(R.layout.contact_row, parent,false);
				rowHolder= new ContactViewHolder();
				rowHolder.txtName = (TextView)convertView.findViewById(R.id.name);
				rowHolder.txtNumber = (TextView)convertView.findViewById(R.id.number);
				rowHolder.imgMode=(ImageView)convertView.findViewById(R.id.imgMode);         		
	    		convertView.setTag(rowHolder); 		 		 
	    	}else{
	    		rowHolder = (ContactViewHolder)convertView.getTag(); 		 		 
	    	}
	        rowHolder.txtName.setText(finalcontactNames[position]);
	 		rowHolder.txtNumber.setText(changedNumbers[position]);
	 		rowHolder.txtName.setTypeface(typeFace);
	 		rowHolder.txtNumber.setTypeface(typeFace);
	 		String phone_number=finalcontactNumbers[position];
	 		// Numbers that still carry a code already show it through changedNumbers. For the
	 		// rest, such as normalized numbers from settings rows, the code is looked up among the
	 		// raw numbers and put in front.
	 		int codeInd=containsCountryCode(phone_number);
	 		if(codeInd!=-1){
	 			phone_number=givePhoneNumber(phone_number, countryCodes[codeInd].length(), codeInd);
	 		}else{
	 			String countrycode=findwithCountryCode(phone_number);
	 			rowHolder.txtNumber.setText(countrycode+" "+changedNumbers[position]);
	 		}
	 			
	 		int contactMode=contactModes[position];		
	 		// Chooses the icon for the stored mode, matching the packing done in
	 		// setContactsettings.
	 		switch(contactMode){ 
	    		case 0:
	    			rowHolder.imgMode.setImageResource(R.drawable.threenone);	
	    			break;
	    		case 1:
	    			rowHolder.imgMode.setImageResource(R.drawable.call_block);
	    			break;
	    		case 2:
	    			rowHolder.imgMode.setImageResource(R.drawable.call);
	    			break;
	    		case 3:
	    			rowHolder.imgMode.setImageResource(R.drawable.message);
	    			break;
	    		case 4:
	    			rowHolder.imgMode.setImageResource(R.drawable.twomb);
	    			break;
	    		case 5:
	    			rowHolder.imgMode.setImageResource(R.drawable.twocb);
	    			break;
	    		case 6:
	    			rowHolder.imgMode.setImageResource(R.drawable.twomc);
	    			break;
	    		case 7:
	    			rowHolder.imgMode.setImageResource(R.drawable.three);
	    			break;
	    	
	    		}
	
	 		return convertView;
        }
	}
	/**
	 * Holds a row's views, stored as the row view's tag.
	 */
	static class ContactViewHolder{
		TextView txtName;
		TextView txtNumber;
		ImageView imgMode;
	}
	
	
	/**
	 * Makes the download label open a market details page through an ACTION_VIEW intent.
	 */
	private void putProDownloadLink()
	{
		TextView txtBuyPro=(TextView)findViewById(R.id.txtDownload);
		
		txtBuyPro.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
					Intent link=new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=com.valrenor.ultimate_privacy_app"));
					startActivity(link);
			}	
		});
	}
	
}
