/*
 * Shows one list of contacts merged from the app's own private-number table and the device phone
 * book, and lets the user set three flags per contact (hide SMS, hide calls, block calls), stored
 * as a numeric mode. A background thread started in onCreate loads the database rows first and
 * then the phone rows, merging duplicates by number. It then builds the letter index for the A–Z
 * grid and posts contact_import_completed to the UI thread. Three parallel LinkedLists hold
 * number, name and mode at the same index, and each add, edit and delete touches all three in
 * step. Tapping a row opens the flag dialog, subject to a cap of five selected contacts, and the
 * chosen flags go to DataManager with a summary in TemporaryDataManager.
 */
package com.valrenor.settingmanage_privacyapp_lite;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.LinkedList;

public class Contacts extends ListActivity {

	/**
	 * Opened and closed around each use rather than held open; several callers open it only when
	 * isDbOpen is false and close it only when it is true.
	 */
	private DataManager contactdataManager;
	
	/**
	 * Key/value store written by setContact and unsetContact; each group of writes is bracketed by
	 * connectDB and closeDB.
	 */
	private TemporaryDataManager tempdataManager;
		private MyContactsAdapter mAdapter;

		private AlertDialog alertDialog;

		private ContactsSorterAdapter contactsSorterAdapter;

		/**
		 * Parallel lists: index i in all three is the same contact. contactNumberslist also backs
		 * MyContactsAdapter, so its size is the row count, and the other two must grow and shrink
		 * with it.
		 */
		private LinkedList<String> contactNumberslist;
		private LinkedList<String> contactNameslist;
		private LinkedList<String> contactModeslist;

		private AlertDialog.Builder builder;

		private Typeface typeFace;

		/**
		 * Scratch values overwritten by the loading thread, the dialog handlers and
		 * onActivityResult; read them only right after they are set.
		 */
		private String contactNumber;
		private String contactName;
		private String contactMode;

		private ProgressDialog progressDialog;

		/**
		 * Both are set to the row picked in onCreateContextMenu; an edit reply in onActivityResult
		 * writes back to idtoEdit, so the list must not shift between the menu and the reply.
		 */
		private int idtoDelete;
		private int idtoEdit;

		/**
		 * First counts the rows read from the private-number cursor, so getContactPosition starts
		 * its letter scan after them; that scan then moves it forward through the list.
		 */
		private int starter;
		/**
		 * Row to jump to for each entry of alphabets (27 slots, "#" at 0); built by
		 * getContactPosition and shifted by adjustPositions when a row is added at the head or
		 * removed.
		 */
		private int positions[];

		private GridView gridAlphabets;

		private static final int MENU_NEW_CONTACT = Menu.FIRST;

		/**
		 * Searched in array order with contains, so the first code found anywhere in the number
		 * wins, and the number helpers then drop that many characters from the front. Example:
		 * "+919876543210" contains neither "+1" nor "+7", matches "+91" at index 2, and becomes
		 * "9876543210".
		 */
		private String[] countryCodes = { "+1", "+7", "+91", "+34", "+65",
				"+27", "+61", "+55", "+86", "+53", "+45", "+358", "+33", "+49",
				"+30", "+852", "+36", "+353", "+39", "+81", "+60", "+52", "+31",
				"+64", "+47", "+63", "+351", "+46", "+41", "+66", "+90", "+44",
				"+84" };

		/**
		 * Labels of the letter grid; their order matches positions, and entries 1 to 26 are what
		 * getContactPosition and isStartswithAlphabet test names against.
		 */
		private String[] alphabets = { "#", "A", "B", "C", "D", "E", "F", "G",
				"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
				"U", "V", "W", "X", "Y", "Z" };
		
		/**
		 * Makes the txtDownload text start an ACTION_VIEW intent for the market: URI below.
		 */
		private void putProDownloadLink(){
			TextView txtBuyPro = (TextView) findViewById(R.id.txtDownload);
			txtBuyPro.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					Intent link = new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=com.valrenor.settingmanage_privacyapp"));
					startActivity(link);
				}
			});
		}
		
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			menu.add(0, MENU_NEW_CONTACT, 0, getString(R.string.contact_add_header))
					.setIcon(android.R.drawable.ic_menu_add);

			return super.onCreateOptionsMenu(menu);
		}

		@Override
		public boolean onPrepareOptionsMenu(Menu menu) {

			return super.onPrepareOptionsMenu(menu);
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {

			switch (item.getItemId()) {
			case MENU_NEW_CONTACT:
				// No extras are sent, so onActivityResult sees edited as false and treats the
				// reply as a new contact.
				Intent i = new Intent(this, ContactsManager.class);
				startActivityForResult(i, 0);				
				return true;
			}

			return false;
		}

		
		/**
		 * Checked state from the most recent click in the settings dialog; the OK handler uses it
		 * to add the number to the selected-contacts table or remove it. getContactPosition
		 * declares a local int of the same name.
		 */
		boolean flag = false;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			
			super.onCreate(savedInstanceState);
			setContentView(R.layout.contacts);
			
			// One typeface shared by the list rows and the lite-limit toast.
			typeFace = Typeface.createFromAsset(getAssets(), "CALIBRI.TTF");

			contactdataManager = new DataManager(this);
			tempdataManager = new TemporaryDataManager(this);
			initializeLists();

			mAdapter = new MyContactsAdapter();
			gridAlphabets = (GridView) findViewById(R.id.gridSortcontact);
			// Long presses on list rows reach onCreateContextMenu.
			registerForContextMenu(getListView());

			// Both contact sources and the letter index are built off the UI thread; the list gets
			// its adapter and the dialog is dismissed by contact_import_completed, which
			// getContactPosition posts back to the UI thread.
			progressDialog = ProgressDialog.show(Contacts.this, "", getString(R.string.progress_dialog_loading));
			new Thread() {
				public void run() {
						getDatabaseContacts();
						getDefaultContacts();
						getContactPosition();
				};

			}.start();

			// Grid position equals the alphabets index because ContactsSorterAdapter is built on
			// that array; the grid only gets an adapter in contact_import_completed, which the
			// loader posts after positions is built.
			gridAlphabets.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long id) {

					Toast t = Toast.makeText(Contacts.this, "Hello Custom toast",
							Toast.LENGTH_SHORT);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.setDuration(Toast.LENGTH_SHORT);
					t.setText(alphabets[position]);
					t.show();
					// Jumps the list to the first row for that letter; a letter with no contact
					// points at the next contact's row.
					setSelection(positions[position]);
				}
			});

			putProDownloadLink();
		}

		/**
		 * Letter-grid adapter over alphabets that draws each cell as a small, white, centred
		 * TextView.
		 */
		class ContactsSorterAdapter extends ArrayAdapter<String> {

			Context ctx;

			ContactsSorterAdapter(Context context, int textViewResourceId,
					String[] str) {
				super(context, textViewResourceId, str);
				ctx = context;
			}

			@Override
			public View getView(int position, View view, ViewGroup parent) {
				View convertView = view;
				TextView label = ((TextView) convertView);
				if (convertView == null) {
					convertView = new TextView(ctx);
					label = (TextView) convertView;
				}

				label.setTextColor(Color.WHITE);
				label.setText(alphabets[position]);
				label.setTextSize(10.2f);
				label.setGravity(Gravity.CENTER_HORIZONTAL);
				// The styled TextView is passed to ArrayAdapter as convertView, so the base class
				// reuses it and only sets its text instead of inflating simple_list_item_1.
				return (super.getView(position, convertView, parent));
			}

		}

		@Override
		public boolean onContextItemSelected(MenuItem item) {
			// Item ids 0 and 1 are the edit and delete entries added in onCreateContextMenu.
			switch (item.getItemId()) {

			case 0:
			
				// Edit: ContactsManager receives the current name and number, and its reply lands
				// in onActivityResult, which applies it to row idtoEdit.
				contactName = contactNameslist.get(idtoEdit);
				contactNumber = contactNumberslist.get(idtoEdit);
				
				Intent i = new Intent(this, ContactsManager.class);
				i.putExtra("contact_name", contactName);
				i.putExtra("contact_number", contactNumber);
				startActivityForResult(i, 0);
				break;
			case 1:

					// The number is converted to database form before the row is removed, because
					// that form is the key for deletePrivateNumber. Example: "+91-987-654-3210"
					// becomes "9876543210".
					contactNumber = getDbFormatNumber(contactNumberslist.get(idtoDelete));
					
					// All three lists drop the same index so they stay aligned.
					contactModeslist.remove(idtoDelete);
					contactNameslist.remove(idtoDelete);
					contactNumberslist.remove(idtoDelete);
					
					if (!contactdataManager.isDbOpen())
					{
						contactdataManager.open();
					}
					contactdataManager.deletePrivateNumber(contactNumber);
					
					if (contactdataManager.isDbOpen())
					{
						contactdataManager.close();
					}
					mAdapter.notifyDataSetChanged();
					
					// Every letter entry moves up one row; "#" stays at row 0.
					adjustPositions(-1);
					
					break;

			}
			return super.onContextItemSelected(item);
		}

		@Override
		public void onContextMenuClosed(Menu menu) {
			super.onContextMenuClosed(menu);
		}

		@Override
		public void onCreateContextMenu(ContextMenu menu, View view,
				ContextMenu.ContextMenuInfo menuInfo) {
			
			super.onCreateContextMenu(menu, view, menuInfo);

			ListView list = getListView();
			if (view.getId() == list.getId()) {
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				menu.setHeaderTitle("Options");
				menu.add(0, 0, 0,
						getString(R.string.contact_edit_cmenu));
				
				menu.add(0, 1, 0,
						getString(R.string.delete_dialog_title));
				
				// Only two-character modes ("-1" and 11 to 71, the codes given to contacts added
				// through ContactsManager) may be edited or deleted; phone-book rows carry "0", so
				// both items are greyed out.
				String appMode=contactModeslist.get(info.position);
				if (appMode.length() != 2) {
					
					menu.findItem(0).setEnabled(false);
					menu.findItem(1).setEnabled(false);
				}
				
				idtoDelete = info.position;
				idtoEdit = info.position;
			}
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {

			super.onActivityResult(requestCode, resultCode, data);

			// A null intent means the other screen returned without a reply, and nothing changes.
			if (data != null) {
				boolean deleted = data.getBooleanExtra("deleted", false);
				boolean edited = data.getBooleanExtra("edited", false);
				
				contactName = data.getStringExtra("contact_name");
				contactNumber = data.getStringExtra("contact_number");
				
				String number_toedit = data
							.getStringExtra("contact_number_toedit");

				if (!deleted) {
					// Edit: the row is updated in place, and the database row found by the old
					// number in database form gets the new number and name.
					if (edited) {
						contactNameslist.set(idtoEdit, contactName);	
						contactNumberslist.set(idtoEdit, getFormattedNumber(contactNumber));
						number_toedit = getDbFormatNumber(number_toedit);
						if (!contactdataManager.isDbOpen())
						{
							contactdataManager.open();
						}
						contactdataManager.updatePrivateNumber(getDbFormatNumber(contactNumber), contactName, number_toedit);
						mAdapter.notifyDataSetChanged();
						if (contactdataManager.isDbOpen())
						{
							contactdataManager.close();
						}

					}
					else {
							// This dialog is dismissed by contact_import_completed, which
							// addContactItemAtFirst posts.
							progressDialog = ProgressDialog.show(Contacts.this, "", getString(R.string.progress_dialog_loading));
							// On the UI thread, which reads the lists and the database manager too.
							runOnUiThread(new Runnable() {
								public void run() {
									// New contacts go to the head with mode "-1" and are stored
									// with all three flags 0 and mode -1, so they show as
									// editable; every letter entry then moves down one row.
									addContactItemAtFirst(contactNumber, contactName, "-1");
									addContactInDb(contactName,contactNumber);
									adjustPositions(1);
								}
							});
								
						
					}

				}
			}
		}

		/**
		 * Records in TemporaryDataManager that a contact is active, with its database-form number,
		 * and resets sms_set and call_set to 0.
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
		 * Inverse of setContact: lite_on is false, "-" replaces the number, and both counters are
		 * again 0.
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
		 * True once the selected-contacts table holds five or more rows, and false for an empty
		 * cursor. Example: 4 rows give false and 5 give true.
		 */
		private boolean isContactsLimitOver()
		{
			boolean retValue=false;
			
			contactdataManager.open();
			Cursor c=contactdataManager.fetchSelectedContacts();
			startManagingCursor(c);
			System.out.println("isContactsLimitOver count "+c.getCount());			
			if(c.moveToFirst())
			{
				if(c.getCount()<5)
					retValue=false;
				else
					retValue=true;
			}
			else 
				retValue=false;
			
			c.close();
			contactdataManager.close();
			System.out.println("isContactLimitover = "+retValue);
			return retValue;
		}
		
		/**
		 * Asks the selected-contacts table whether this database-form number is present, opening
		 * and closing the database around the query.
		 */
		private boolean isSetContact(String phoneNumber)
		{
			boolean retValue=false;
			contactdataManager.open();
			if(contactdataManager.isSelectedContactPresent(phoneNumber))
				retValue=true;
			else 
				retValue=false;
			contactdataManager.close();
			System.out.println("isContactpresent ="+retValue);
			return retValue;
		}
		
		@Override
		protected void onListItemClick(ListView l, View v, int position, long id) {
			super.onListItemClick(l, v, position, id);

			contactNumber = contactNumberslist.get(position);
			contactNumber = getDbFormatNumber(contactNumber);
			// The settings dialog opens when fewer than five contacts are selected, or when this
			// number is already one of them; otherwise the three-part limit message is shown as a
			// custom toast.
			boolean yes =isContactsLimitOver();
			boolean isContactPresent=isSetContact(contactNumber);
			
			if(yes==false)
			{
				// Contact limit is not over
				showSettingsDialog(position);
				
			}
			else
			{
				// contact limit is over
				if(isContactPresent == true)
				{
					showSettingsDialog(position);
				}
				else
				{
					custom_toast_LiteAlert(R.layout.contacts, R.layout.custom_toast_1, R.drawable.help,getString(R.string.use_restriction_message_part_1).toString(), getString(R.string.use_restriction_message_part_2), getString(R.string.use_restriction_message_part_3));
				}
			}

		}

		/**
		 * Builds a long toast from toast_layout_id with an icon and three lines in the shared
		 * typeface; the text given to makeText is not shown, because setView replaces the whole
		 * toast view.
		 */
		private void custom_toast_LiteAlert(int root_layout_id, int toast_layout_id,int image,String message_1,String message_2, String message_3)
		{
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

			View layout = inflater.inflate(toast_layout_id, (ViewGroup) findViewById(root_layout_id));

			ImageView icon = (ImageView) layout.findViewById(R.id.image);
			TextView txtMessage = (TextView) layout.findViewById(R.id.customMessage);
			TextView txtMessage_1 = (TextView) layout.findViewById(R.id.customMessage_1);
			TextView txtMessage_2 = (TextView) layout.findViewById(R.id.customMessage_2);

			Toast t = Toast.makeText(this, "Hello Custom toast", Toast.LENGTH_LONG);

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
		 * The check boxes start from the row's stored mode through getModearray; selectedChoices
		 * is updated by each click and read by the OK button.
		 */
		private void showSettingsDialog(final int position) {
			this.builder = new AlertDialog.Builder (Contacts.this);
			builder.setTitle(getString(R.string.dialog_select_mode));

			final String[] dialogItems = { "Sms Hide", "Call Hide","Call Block" };

			final boolean[] selectedChoices = getModearray(Integer
					.parseInt(contactModeslist.get(position)));
			
			builder.setMultiChoiceItems(dialogItems, selectedChoices,
					new DialogInterface.OnMultiChoiceClickListener() {
						
						public void onClick(DialogInterface dialog,
								int which, boolean isChecked) {
							// Only the last click decides flag, whatever the other boxes show.
							if(isChecked)
							{
								flag = true;
							}
							else
							{
								flag = false;
							}
							selectedChoices[which] = isChecked;
							// Checking Call Block also turns on Call Hide
							if(which == 2 && isChecked){
								onClick(dialog, 1, true);
							}
						}
					});
			alertDialog = builder.create();
			alertDialog.setButton(getString(R.string.alert_ok_button),
					new DialogInterface.OnClickListener() {

						
						public void onClick(DialogInterface dialog, int which) {
							// Number, name and mode are read again from the lists when OK is
							// pressed, at the position captured when the dialog opened.
							contactNumber = getDbFormatNumber(contactNumberslist
									.get(position));

							contactName = contactNameslist.get(position);
							contactMode = contactModeslist.get(position);
							
							setContactsettings(selectedChoices, contactNumber,
									contactName, Integer.parseInt(contactMode),
									position);
							// setContactsettings closes the database when it finishes, so it is
							// reopened here for the selected-contacts table.
							contactdataManager.open();
							// A checked last click adds the number to the selected-contacts table
							// unless it is already there, and an unchecked one removes it;
							// isContactsLimitOver counts this table.
							if(flag)
							{
								Cursor c = contactdataManager.fetchSelectedContacts();
								startManagingCursor(c);
								System.out.println("count = "+c.getCount());
								if(c.moveToFirst())
								{
									if(!contactdataManager.isSelectedContactPresent(contactNumber)){
										System.out.println(" ssss "+ contactdataManager.isSelectedContactPresent(contactNumber));
										contactdataManager.insertSelectedContact(contactNumber);
									}
									
								}
								else
								{
									contactdataManager.insertSelectedContact(contactNumber);
								}
								c.close();
							}
							else
							{
								Cursor c = contactdataManager.fetchSelectedContacts();
								startManagingCursor(c);
								if(c.moveToFirst())
								{
									if(contactdataManager.isSelectedContactPresent(contactNumber)){
										contactdataManager.deleteSelectedContact(contactNumber);
									}
										
								}
								c.close();
							}
							contactdataManager.close();
						}
					});
			
			alertDialog.setButton2(getString(R.string.delete_dialog_cancel),
					new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
					
						}
					});
			
			alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						
						// Redraws the rows so the icon shows the new mode, whether the dialog ends
						// by OK, cancel or back.
						public void onDismiss(DialogInterface dialog) {
							
							mAdapter.notifyDataSetChanged();
						}
					});
			
			alertDialog.show();
		}

		/**
		 * Turns a stored mode into check states for Sms Hide, Call Hide and Call Block. Two-digit
		 * codes are first reduced to 0 to 7 (-1 to 0, 11 to 1, up to 71 to 7), and each mode then
		 * maps to a fixed triple. Example: "61" gives 6, which sets Sms Hide and Call Hide. Modes
		 * 1 and 5 both give Call Hide plus Call Block, and a value outside these cases leaves all
		 * three false.
		 */
		private boolean[] getModearray(int mode) {
			boolean[] modes = new boolean[3];

			// user-added contacts store their mode as a two-digit code
			switch (mode) {
			case -1:
				mode = 0;
				break;
			case 11:
				mode = 1;
				break;
			case 21:
				mode = 2;
				break;
			case 31:
				mode = 3;
				break;
			case 41:
				mode = 4;
				break;
			case 51:
				mode = 5;
				break;
			case 61:
				mode = 6;
				break;
			case 71:
				mode = 7;
				break;
			}

			switch (mode) {
			case -1:
			{
				modes[0] = false;
				modes[1] = false;
				modes[2] = false;
			}
				break;
			case 0:
			{
				modes[0] = false;
				modes[1] = false;
				modes[2] = false;
			}
				break;
			case 1:
				modes[0] = false;
				modes[1] = true;
				modes[2] = true;
				
				break;
			case 2:
				modes[0] = false;
				modes[1] = true;
				modes[2] = false;
				break;
			case 3:
				modes[0] = true;
				modes[1] = false;
				modes[2] = false;
				break;
			case 4:
				modes[0] = true;
				modes[1] = false;
				modes[2] = true;
				break;
			case 5:
				modes[0] = false;
				modes[1] = true;
				modes[2] = true;
				break;
			case 6:
				modes[0] = true;
				modes[1] = true;
				modes[2] = false;
				break;
			case 7:
				modes[0] = true;
				modes[1] = true;
				modes[2] = true;
				break;
			}

			return modes;
		}

		/**
		 * Encodes the three checks as a mode, keeps the two-digit form for rows that already use
		 * it, and writes the result to the list, the private-number table and
		 * TemporaryDataManager.
		 */
		private void setContactsettings(boolean[] selectedSettings,
				String number, String name, int currentMode, int position) {

			int sms = 0;
			int call = 0;
			int call_block=0;
			// sms, call and call_block mirror check boxes 0, 1 and 2.
			for (int j = 0; j < selectedSettings.length; j++) {
				boolean b = selectedSettings[j];

				switch (j) {

				case 0:
					if (b)
						sms = 1;
					else
						sms = 0;
					break;

				case 1:
					if (b)
						call = 1;
					else
						call = 0;
					break;
				case 2:
					if(b)
					{
						call_block=1;
					}
					else
						call_block=0;
				}
			}

			int mode = 0;

			// Mode table: 7 is all three, 6 is sms and call, 5 is call and block or block alone, 4
			// is sms and block, 3 is sms, 2 is call, and 0 is none; 1 is never produced here,
			// though getModearray still reads it.
			if (sms == 1 && call == 1 && call_block == 1)
				mode = 7;
			else if (sms == 1 && call == 1 && call_block == 0)
				mode = 6;
			else if (sms == 0 && call == 1 && call_block == 1)
				mode = 5;
			else if (sms == 1 && call == 0 && call_block == 1)
				mode = 4;
			else if (sms == 1 && call == 0 && call_block == 0)
				mode = 3;
			else if (sms == 0 && call == 1 && call_block == 0)
				mode = 2;
			else if (sms == 0 && call == 0 && call_block == 1)
				mode = 5;
			else
				mode = 0;

			// Rows that already carry a two-digit code (-1 or 11 to 71) keep that form, with 0
			// becoming -1 and n becoming n*10+1. Example: a "-1" row with only Sms Hide checked
			// gets mode 3, stored as 31.
			switch (currentMode) {
			case -1:
				mode = getUserDefinedContactMode(mode);
				break;
			case 11:
				mode = getUserDefinedContactMode(mode);
				break;
			case 21:
				mode = getUserDefinedContactMode(mode);
				break;
			case 31:
				mode = getUserDefinedContactMode(mode);
				break;
			case 41:
				mode = getUserDefinedContactMode(mode);
				break;
			case 51:
				mode = getUserDefinedContactMode(mode);
				break;
			case 61:
				mode = getUserDefinedContactMode(mode);
				break;
			case 71:
				mode = getUserDefinedContactMode(mode);
				break;
			}
			contactModeslist.set(position, String.valueOf(mode));
			
			if (!contactdataManager.isDbOpen())
			{
				contactdataManager.open();
			}
			Cursor pnCursor = contactdataManager
			  .fetchPrivateNumberSetting(number);
			
			// For an existing row, mode 0 deletes it. User-added rows get -1 instead of 0, so only
			// phone-book rows with every box cleared are removed here. Other modes update the row,
			// and a number without a row is inserted.
			if (pnCursor.moveToFirst()) {
					
			
				if (mode == 0
				)
					contactdataManager
							.deletePrivateNumber(number);
				else
					contactdataManager
							.updatePrivateNumberSettings(number, name,
									sms, call,call_block, mode);
			} else {
				contactdataManager.insertPrivateNumberSettings(number,
						name, sms, call,call_block, mode);
			}
			
			pnCursor.close();
			
			// Both -1 and 0 count as no active flags.
			if(mode > 0)
				setContact(number);
			else
				unsetContact();
						
			if (contactdataManager.isDbOpen())
			{
				contactdataManager.close();
			}
		}

		/**
		 * Maps 0 to 7 onto the two-digit codes, 0 to -1 and n to n*10+1; any other value comes
		 * back unchanged.
		 */
		private int getUserDefinedContactMode(int mode) {
			switch (mode) {
			case 0:
				mode = -1;
				break;
			case 1:
				mode = 11;
				break;
			case 2:
				mode = 21;
				break;
			case 3:
				mode = 31;
				break;
			case 4:
				mode = 41;
				break;
			case 5:
				mode = 51;
				break;
			case 6:
				mode = 61;
				break;
			case 7:
				mode = 71;
				break;
			}

			return mode;

		}

		private void initializeLists() {
			contactNumberslist = new LinkedList<String>();
			contactNameslist = new LinkedList<String>();
			contactModeslist = new LinkedList<String>();
		}
		
		
		/**
		 * Runs on the loading thread before getDefaultContacts, so stored rows sit at the head of
		 * the list; columns 0, 1 and 2 are name, number and mode.
		 */
		private void getDatabaseContacts() {

			if (!contactdataManager.isDbOpen())
			{
				contactdataManager.open();
			}
			Cursor cdbCursor = contactdataManager.fetchPrivateNumberSettingOnMode();

			if (cdbCursor.moveToFirst()) {
				do {
					contactName = cdbCursor.getString(0);
					contactNumber = cdbCursor.getString(1);
					contactMode = cdbCursor.getString(2);
					
								
					addContactItem(contactNumber, contactName, contactMode);
					// Counted for each cursor row, even one that addContactItem merged as a
					// duplicate.
					starter++;
					
				} while (cdbCursor.moveToNext());
			}
			cdbCursor.close();
			if (contactdataManager.isDbOpen())
			{
				contactdataManager.close();
			}
		}
		

		/**
		 * Each phone-data row, not each person, becomes a list row with mode "0", so a person with
		 * two numbers appears twice. Rows come sorted by display name, which getContactPosition
		 * relies on.
		 */
		private void getDefaultContacts() {
			Uri contactUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

			final String[] PROJECTION = new String[] {
			        Phone.DISPLAY_NAME,
			        Phone.NUMBER
			};

			final String SORT_ORDER = Phone.DISPLAY_NAME
			        + " COLLATE LOCALIZED ASC";

			Cursor cCursor = getContentResolver()
					.query(contactUri,
							PROJECTION,
							null, null,
							SORT_ORDER);

			if (cCursor.moveToFirst()) {
				do {
					contactName = cCursor.getString(0);
					contactNumber = cCursor
							.getString(1);
					
					contactMode = "0";
					addContactItem(contactNumber, contactName,
							contactMode);
				} while (cCursor.moveToNext());

				

			}
			
			cCursor.close();
			

		}

		/**
		 * Compares the stored list entries with the number in country-code-free form; each match
		 * is overwritten with the country-code form, and true is returned. Example: a stored
		 * "987-654-3210" and an incoming "+919876543210" leave the stored entry as
		 * "+91-987-654-3210" and add nothing.
		 */
		private boolean isDuplicate(String cNumber) {
			boolean isdupliacte = false;

			String defNumber = getFormattedNumber(cNumber);
			String actualNumber = getActualNumber(cNumber);

			final int size = contactNumberslist.size();

			for (int i = 0; i < size; i++) {
				String number = contactNumberslist.get(i);
				if (number.equals(actualNumber)) {
					isdupliacte = true;
					contactNumberslist.set(i, defNumber);
				}
			}

			return isdupliacte;
		}

		/**
		 * New entries are stored in getFormattedNumber form; a duplicate only updates the existing
		 * row's number and leaves its name and mode as they were.
		 */
		private void addContactItem(String number, String name, String mode) {

			if (!isDuplicate(number)) {

				String formattedNumber = getFormattedNumber(number);
				
				contactNumberslist.add(formattedNumber);
				contactNameslist.add(name);
				contactModeslist.add(mode);
			}
		}

		/**
		 * Puts a row at index 0 of all three lists without a duplicate check, then posts
		 * contact_import_completed to refresh the list and dismiss the progress dialog.
		 */
		private void addContactItemAtFirst(String number, String name, String mode) {

				String formattedNumber = getFormattedNumber(number);
				
				contactNumberslist.addFirst(formattedNumber);
				contactNameslist.addFirst(name);
				contactModeslist.addFirst(mode);
				runOnUiThread(contact_import_completed);
		}

		/**
		 * Stores a new user-added contact in database form with all flags 0 and mode -1, matching
		 * the "-1" given to its list row.
		 */
		private void addContactInDb(String cName, String cNumber)
		{
			
			if (!contactdataManager.isDbOpen())
			{
				contactdataManager.open();
				
			}
			String dbFormatNumber = getDbFormatNumber(cNumber);			
			contactdataManager.insertPrivateNumberSettings(dbFormatNumber, cName, 0, 0,0, -1);
			if (contactdataManager.isDbOpen())
			{
				contactdataManager.close();
			}
		}
		
		/**
		 * Database form: dashes removed and the matched country code cut off. Example:
		 * "+1-415-555-1234" becomes "+14155551234", matches "+1", and returns "4155551234".
		 */
		private String getDbFormatNumber(String cNumber) {
			String s = removeChar(cNumber, '-');

			int codeInd = containsCountryCode(s);
			if (codeInd != -1) {
				s = givePhoneNumber(s, countryCodes[codeInd].length(), codeInd);
			}

			return s;
		}

		/**
		 * Only start is used: the first start characters are dropped, which assumes the code sits
		 * at the front.
		 */
		private String givePhoneNumber(String phoneNumber, int start,
				int countrycodeIndex) {
			return phoneNumber.substring(start);
		}

		/**
		 * Copies every character except c, so an empty string returns empty.
		 */
		public static String removeChar(String s, char c) {

			String r = "";

			for (int i = 0; i < s.length(); i++) {

				if (s.charAt(i) != c)

					r += s.charAt(i);
			}

			return r;
		}

		/**
		 * Index of the first countryCodes entry found anywhere in the number, or -1 when none is
		 * found.
		 */
		private int containsCountryCode(String phoneNumber) {

			int codeIndex = -1;
			int len = countryCodes.length;

			for (int i = 0; i < len; i++) {
				if (phoneNumber.contains(countryCodes[i])) {
					codeIndex = i;

					break;
				}
			}

			return codeIndex;
		}

		/**
		 * Works like getDbFormatNumber, then groups numbers of 10 or more digits as 3-3-rest.
		 * Example: "4155551234" becomes "415-555-1234", while a 7-digit number is left ungrouped.
		 */
		private String getActualNumber(String cNumber) {
			String s = removeChar(cNumber, '-');
			int codeIndex = containsCountryCode(s);
			if (codeIndex != -1) {
				s = givePhoneNumber(s, countryCodes[codeIndex].length(),
						codeIndex);

			}
			if (s.length() >= 10) {
				s = s.substring(0, 3) + "-" + s.substring(3, 6) + "-"
						+ s.substring(6, s.length());
			}
			return s;
		}

		/**
		 * Display form: the grouped number, with its country code and a dash in front when a code
		 * matched. Example: "+91-98765-43210" becomes "+91-987-654-3210", and "4155551234" becomes
		 * "415-555-1234".
		 */
		private String getFormattedNumber(String cNumber) {

			String s = removeChar(cNumber, '-');
			int codeIndex = containsCountryCode(s);
			if (codeIndex != -1) {
				String number = givePhoneNumber(s,
						countryCodes[codeIndex].length(), codeIndex);

				if (number.length() >= 10) {

					number = number.substring(0, 3) + "-"
							+ number.substring(3, 6) + "-"
							+ number.substring(6, number.length());
				}

				s = countryCodes[codeIndex] + "-" + number;
			} else {
				if (s.length() >= 10) {

					s = s.substring(0, 3) + "-" + s.substring(3, 6) + "-"
							+ s.substring(6, s.length());
				}
			}
			return s;
		}

		/**
		 * Fills positions in one pass over the names after the stored rows and relies on them
		 * being sorted. For each letter it scans from starter: names that start with the letter
		 * keep positions at the index where they began, and a name with another letter ends the
		 * scan and becomes the new starter. Letters with no names point at the next name's row.
		 * Example: with starter 0 and the names Adam, Bob and Dan, A gets 0, B gets 1, and C and D
		 * both get 2.
		 */
		private void getContactPosition() {
			positions = new int[27];
			String contactName;
			String alphabet;
			int a, j;
			int matchCount = 0;
			int flag;

			final int length = contactNameslist.size();

			positions[0] = 0;
			for (a = 1; a < alphabets.length; a++) {

				alphabet = alphabets[a];
				flag = 0;
				for (j = starter; j < length; j++) {
					contactName = contactNameslist.get(j).toUpperCase();

					if (contactName.startsWith(alphabet)) {
						matchCount++;
						positions[a] = starter;
						flag = -1;

					} else {
						if (isStartswithAlphabet(contactName)) {
							starter = j;

							if (flag != -1)
								flag = 1;

							break;
						}
						// A name not starting with a letter is skipped, and the next row becomes
						// the scan start.
						starter = j + 1;
					}
				}

				if (flag == 1)
					positions[a] = starter;
			}

				// Posted whether or not any rows were found, so the progress dialog is dismissed
				// either way.
				runOnUiThread(contact_import_completed);

		}

		/**
		 * Expects an upper-cased name; returns true when it starts with A to Z.
		 */
		private Boolean isStartswithAlphabet(String name) {

			for (int a = 1; a < alphabets.length; a++) {
				if (name.startsWith(alphabets[a]))
					return (true);
			}
			return (false);
		}

		/**
		 * Shifts every letter entry by movement after a row is added at the head (+1) or removed
		 * (-1); index 0, the "#" entry, stays at row 0.
		 */
		private void adjustPositions(int movement)
		{
			
			final int len = positions.length;
			for (int k = 1; k < len; k++) {
				positions[k] = positions[k] + movement;
			}
			
		}
		
		/**
		 * Run on the UI thread once contacts are loaded or one is added; the list gets its adapter
		 * then, the letter grid only once the list has rows, and the progress dialog is dismissed.
		 */
		private Runnable contact_import_completed = new Runnable() {
			public void run() {
				setListAdapter(mAdapter);
				
				if ((contactNumberslist != null) && (contactNumberslist.size() > 0)) {
					mAdapter.notifyDataSetChanged();
					contactsSorterAdapter = new ContactsSorterAdapter(
						getApplicationContext(), android.R.layout.simple_list_item_1, alphabets);
					gridAlphabets.setAdapter(contactsSorterAdapter);

				}
				progressDialog.dismiss();
				mAdapter.notifyDataSetChanged();

			}

		};
		
		/**
		 * Backed by contactNumberslist for its count. getView reads the name and mode from the
		 * parallel lists at the same position and keeps a ContactViewHolder in each row's tag.
		 */
		class MyContactsAdapter extends ArrayAdapter {
			MyContactsAdapter() {
				super(Contacts.this, R.layout.contact_row, contactNumberslist);

			}

			public void addItem(String number, String name, String mode) {

			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				final LayoutInflater inflater = Contacts.this.getLayoutInflater();

				ContactViewHolder rowHolder;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.contact_row, parent, false);

					rowHolder = new ContactViewHolder();
					rowHolder.txtName = (TextView) convertView
							.findViewById(R.id.name);
					rowHolder.txtNumber = (TextView) convertView
							.findViewById(R.id.number);
					rowHolder.imgMode = (ImageView) convertView
							.findViewById(R.id.imgMode);

					convertView.setTag(rowHolder);

				} else {
					rowHolder = (ContactViewHolder) convertView.getTag();

				}

				rowHolder.txtNumber
						.setText(contactNumberslist.get(position));
				rowHolder.txtName.setText(contactNameslist.get(position));

				rowHolder.txtNumber.setTypeface(typeFace);
				rowHolder.txtName.setTypeface(typeFace);

				String contactMode = contactModeslist.get(position);
				// Two-character modes (user-added rows) get a green name, and all others get
				// yellow.
				if (contactMode.length() == 2) {
					rowHolder.txtNumber.setTextColor(Color.WHITE);
					rowHolder.txtName.setTextColor(Color.GREEN);
				} else {
					rowHolder.txtNumber.setTextColor(Color.WHITE);
					rowHolder.txtName.setTextColor(Color.YELLOW);
				}

				// The same reduction of two-digit codes to 0 to 7 as in getModearray, followed by
				// one icon per mode.
				int mode = Integer.parseInt(contactMode);

				switch (mode) {
				case -1:
					mode = 0;
					break;
				case 11:
					mode = 1;
					break;
				case 21:
					mode = 2;
					break;
				case 31:
					mode = 3;
					break;
				case 41:
					mode = 4;
					break;
				case 51:
					mode = 5;
					break;
				case 61:
					mode = 6;
					break;
				case 71:
					mode = 7;
					break;
				}

				switch (mode) {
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
		 * Row views cached in a recycled row's tag so that getView skips findViewById.
		 */
		static class ContactViewHolder {
			TextView txtNumber;
			TextView txtName;
			ImageView imgMode;
		}
	}
