/*
 * Shows a form for adding a new contact or editing an existing one, and returns the entered name
 * and number to the calling activity as its result. onCreate reads the optional contact_name and
 * contact_number extras. A non-null name switches the header texts and icon to edit mode, and it
 * later makes onClick send an edit result instead of a new-contact result. One text watcher on
 * both fields controls whether Done is enabled. A one-time advisory dialog about numbers appears
 * unless a flag stored through TemporaryDataManager says the user turned it off.
 */
package com.valrenor.settingmanage_privacyapp_lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class ContactsManager extends Activity implements View.OnClickListener{
    private EditText txtName;
    private EditText txtNumber;
    private ImageButton btnDone;
    private ImageButton btnCancel;
    private TextView txtHeader;
    private TextView txtSubheader;
    private ImageView iconHeader;
    /**
     * Both values are null when the launching intent lacks the extras; a non-null contact_name is
     * what marks edit mode here and in onClick.
     */
    private String contact_name;
    private String contact_number;
    private TemporaryDataManager tempdataManager;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.contact_new_edit_entry);
        
        //Initialize Temp DB manager
        tempdataManager = new TemporaryDataManager(this);       
        
        //Get Intent Values
        Intent i = getIntent();
        contact_name = i.getStringExtra("contact_name");
        contact_number = i.getStringExtra("contact_number");
        
        //Initialize Widgets
        initializeWidgets();
        
        //Check Preference for alert dialog for contact numbers
        showCorrectNumberAlertDialog();
	}

	@Override
	public void onClick(View widget)
	{
		if(widget == btnDone)
		{
			String number = txtNumber.getText().toString();
			String name = txtName.getText().toString();
			
			// Clearing the fields fires the text watcher with empty text, so Done is disabled
			// again before the activity closes.
			txtNumber.setText("");
			txtName.setText("");
			
			Intent result = new Intent();
			
			if(contact_name != null)
			{
				//As user has edited contact, send back data that has changed
				result.putExtra("edited", true);
				result.putExtra("contact_name", name);
				result.putExtra("contact_number",number);
				// Sends the original number, after Contacts.removeChar with '-' and a trim, next
				// to the new values so the caller can tell which record was edited.
				result.putExtra("contact_number_toedit", Contacts.removeChar(contact_number, '-').trim());
			}else {
				//New contact, send new details to add in contact db
				result.putExtra("contact_name", name);
				result.putExtra("contact_number",number);
				// New-contact results carry contact_mode "0" and have neither the edited flag nor
				// the original number.
				result.putExtra("contact_mode","0");
			}
			//Close activity
			setResult(RESULT_OK, result);
			this.finish();
		}
		//User cancels the operation, return back
		if(widget == btnCancel)
		{
			// No setResult is called, so the caller gets Android's default canceled result.
			this.finish();
		}
	}
	
	private void initializeWidgets()
	{
		btnDone = (ImageButton)findViewById(R.id.btnDone);
		// Done starts disabled, and the prefilled text set below does not enable it because the
		// watcher is attached only after those setText calls; in edit mode the user must change a
		// field first.
		btnDone.setEnabled(false);
		btnCancel = (ImageButton)findViewById(R.id.btnCancel);
		btnDone.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		
		txtName = (EditText)findViewById(R.id.txtName);
		txtNumber = (EditText)findViewById(R.id.txtNumber);
		txtHeader = (TextView)findViewById(R.id.txtheader);
		txtSubheader = (TextView)findViewById(R.id.txtsubheader);
		iconHeader = (ImageView)findViewById(R.id.iconHeader);
		
		if (contact_name != null)
		{
			txtName.setText(contact_name.trim());
			txtHeader.setText(R.string.contact_edit_header);
			txtSubheader.setText(R.string.contact_edit_subheader);
			iconHeader.setImageResource(R.drawable.user_male_edit);
		}
		// The number is prefilled even without a name, but the edit header and icon depend only on
		// the name.
		if(contact_number != null)
			txtNumber.setText(contact_number.trim());
		
		//Enable Done Button when text is entered only
		TextWatcher textWathcer = new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				String msg = s.toString();
				// The shared watcher only looks at the field that changed, so clearing the number
				// while the name still holds text disables Done.
				if(msg.length()==0){
					btnDone.setEnabled(false);
				}else{
					btnDone.setEnabled(true);
				}
			}
			public void beforeTextChanged(CharSequence text, int start, int count, int after) {}
			public void onTextChanged(CharSequence text, int start, int before, int count)
			{}
		};
		
		txtName.addTextChangedListener(textWathcer);
		txtNumber.addTextChangedListener(textWathcer);
	}

	
	private void showCorrectNumberAlertDialog() {
		// Check for important message dialog preference
    	 this.tempdataManager.connectDB();
    	 Boolean alertTemp = tempdataManager.getBoolean("number_alert_not_visible");
    	 // The dialog appears only while this flag is false; the second button stores true so
    	 // later launches skip it.
    	 if (alertTemp == false)
    	 {
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setTitle(getString(R.string.important_message_title));
		   	builder.setIcon(android.R.drawable.ic_dialog_alert);
		   	builder.setMessage(getString(R.string.number_alert_dialog_text));		
		   	AlertDialog alertDialog =builder.create();
				alertDialog.setButton(getString(R.string.alert_ok_button), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						 // Nothing here
					}
			});
				// This handler reopens the database itself because show() does not block, so the
				// outer closeDB has already run by the time the user taps.
				alertDialog.setButton2(getString(R.string.alert_dontshow_button) , new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						tempdataManager.connectDB();
						tempdataManager.setBoolean("number_alert_not_visible", true);
						tempdataManager.closeDB();
					}
				});
				alertDialog.show();
    	 	}
    	  this.tempdataManager.closeDB();
	}
}
