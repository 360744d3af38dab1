/*
 * Presents one button that starts or stops SmsLogHideService and CallLogHideService together, and
 * copies their running state into the TemporaryDataManager flag "hideserviceOn" that other
 * components read. On creation, isServicesStarted queries the system for the live state, which
 * sets both the button label and the flag. After that, a reminder dialog is offered unless the
 * user turned it off for good. Every store access follows the order connectDB, read or write,
 * closeDB. Leaving the screen by back or by destruction clears the "login" flag.
 */
package com.valrenor.settingmanage_privacyapp_lite;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import java.util.List;

public class OnOff extends Activity{
	/**
	 * Store handle shared by every handler here; each use must be wrapped in connectDB and
	 * closeDB.
	 */
	private TemporaryDataManager tempdataManager;
	private Button btnStart;
	/**
	 * Reused for both services, so only the most recently built intent is kept.
	 */
	private Intent serviceIntent;
	private AlertDialog.Builder builder;
	private AlertDialog alertDialog;
	private Intent link;
    
    /**
     * Item IDs that let onOptionsItemSelected tell the two menu entries apart; they only need to
     * differ.
     */
    private static final int MENU_RATE_APP = Menu.FIRST;
    private static final int MENU_APPS = Menu.FIRST + 1;
    
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_APPS, 0, "Upgrade").setIcon(android.R.drawable.ic_menu_upload);
        menu.add(0, MENU_RATE_APP, 0, getString(R.string.app_rating))
                  .setIcon(android.R.drawable.btn_star);
        return true;
    }

    /**
     * Both entries open a store page through an ACTION_VIEW intent. The selection is still passed
     * to the superclass, and its result is returned.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
	        case MENU_RATE_APP:
	    	 	link = new Intent(android.content.Intent.ACTION_VIEW,
	                  Uri.parse("market://details?id=com.valrenor.settingmanage_privacyapp_lite"));
	    	 	startActivity(link);
	            break;
	        case MENU_APPS:
		 		link = new Intent(android.content.Intent.ACTION_VIEW,
	                  Uri.parse("market://details?id=com.valrenor.settingmanage_privacyapp"));
	           startActivity(link);
	           break;
    }
 return super.onOptionsItemSelected(item);
    }

 
 
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main1);

        tempdataManager = new TemporaryDataManager (this);
        
        btnStart = (Button) findViewById(R.id.start);
        
        // The state comes from the system rather than the stored flag, so the flag is brought back
        // in line with reality each time the screen is created, even if the services stopped some
        // other way.
        if(isServicesStarted()==2){
        	btnStart.setText(getString(R.string.onoff_tab_stop_hiding_button));
        	tempdataManager.connectDB();
        	tempdataManager.setBoolean("hideserviceOn", true);
        	tempdataManager.closeDB();
        }
        else{
        	btnStart.setText(getString(R.string.onoff_tab_start_hiding_button));
        	tempdataManager.connectDB();
        	tempdataManager.setBoolean("hideserviceOn", false);
        	tempdataManager.closeDB();
        	
        }
        	
        
        btnStart.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
         	// Live state is checked again at click time instead of trusting the button label.
         	// Stopping needs confirmation; starting happens at once.
         	if(isServicesStarted()==2){
         		
         		builder = new AlertDialog.Builder(OnOff.this);
        		builder.setTitle(getString(R.string.alert_stop_hiding_title)); 
        		builder.setIcon(android.R.drawable.ic_dialog_alert);
        		builder.setMessage(getString(R.string.alert_stop_hiding_message));
        		
        		alertDialog = builder.create();
        		// Only the OK path stops the services. It then sets the label back to start and
        		// writes false, so the next click starts them again.
        		alertDialog.setButton(getString(R.string.dialog_ok_btn_label), new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int which) {
		    				serviceIntent = new Intent(OnOff.this, SmsLogHideService.class);
		         			stopService(serviceIntent);
		         			serviceIntent = new Intent(OnOff.this, CallLogHideService.class);
		         			stopService(serviceIntent);
		         			
		         			btnStart.setText(getString(R.string.onoff_tab_start_hiding_button));
		                	tempdataManager.connectDB();
		                	tempdataManager.setBoolean("hideserviceOn", false);
		                	tempdataManager.closeDB();
		    			}
		    		});
        		
        		 // The No button leaves services, label and flag unchanged.
        		 alertDialog.setButton2(getString(R.string.dialog_no_btn_label), new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int which) {
		        			return;
		    			}
		    		});
        	
        		 alertDialog.show();
         	}
         	else {
         		// Both services are always started as a pair. isServicesStarted reports 2 only
         		// when both run, so if just one is running the button keeps offering start.
         		serviceIntent = new Intent(OnOff.this, SmsLogHideService.class);
        		startService(serviceIntent);
        		serviceIntent = new Intent(OnOff.this, CallLogHideService.class);
        		startService(serviceIntent);
        		btnStart.setText(getString(R.string.onoff_tab_stop_hiding_button));
        		tempdataManager.connectDB();
            	tempdataManager.setBoolean("hideserviceOn", true);
            	tempdataManager.closeDB();
        		
            	
         	}
         	}
         });
        showImportantalertDialog();
    }
   
    /**
     * The dialog is shown while "alert_not_visible" reads false. show() does not wait for a
     * button, so the closeDB at the end of this method runs first, which is why the don't-show
     * handler connects again.
     */
    private void showImportantalertDialog(){
    	 tempdataManager.connectDB();
    	 boolean alerdialog_notvisible  = tempdataManager.getBoolean("alert_not_visible");
    	 
    	 if(alerdialog_notvisible==false){
    		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		 builder.setTitle(getString(R.string.important_message_title)); 
    		 builder.setIcon(android.R.drawable.ic_dialog_alert);
      		 builder.setMessage(getString(R.string.important_message_text));
      		 AlertDialog alertDialog = builder.create();
      		 
      		 alertDialog.setButton(getString(R.string.alert_ok_button), new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int which) {
		    				return;
		    			}
		    		});
      		 
      		 // The second button saves the opt-out so later calls skip the dialog.
      		 alertDialog.setButton2(getString(R.string.alert_dontshow_button), new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int which) {
		    				tempdataManager.connectDB();
		    				tempdataManager.setBoolean("alert_not_visible", true);
		    				tempdataManager.closeDB();
		    				return;
		    			}
		    		});
      		 
      		 alertDialog.show();
    	 }
    	 
    	 tempdataManager.closeDB();
    	
    }
    
    @Override
	protected void onDestroy ()
	{
		super.onDestroy();
		// The "login" flag is cleared whenever the activity is torn down.
		tempdataManager.connectDB();
    	tempdataManager.setBoolean("login", false);
    	tempdataManager.closeDB();

	}

    @Override
	public void onBackPressed ()
	{
	    super.onBackPressed();
	    // Back also clears "login"; super.onBackPressed normally finishes the activity, so
	    // onDestroy may write the same value again.
	    tempdataManager.connectDB();
	    tempdataManager.setBoolean("login", false);
	    tempdataManager.closeDB();
	}
    
    // Returns 2 when both the call log and SMS log hide services are running, otherwise 0.
    private int isServicesStarted(){
    	boolean call_service_state=false;
    	boolean sms_service_state=false;
    	ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		// At most 50 running services are inspected. Each class name is compared with the trimmed
		// string resources, so those resources must hold fully qualified class names.
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(50);
		String strcall = (String) this.getText(R.string.call_log_hide_service_name);
		String strsms = (String) this.getText(R.string.sms_log_hide_service_name);
		for (int y=0; y<services.size(); y++) {
			ActivityManager.RunningServiceInfo rs = services.get(y);
			if (rs.service.getClassName().equals(strcall.trim()))
				call_service_state=true;
			if (rs.service.getClassName().equals(strsms.trim()))
				sms_service_state=true;
		}
		// One service running alone also returns 0, the same as none running.
		if(call_service_state==true && sms_service_state==true)
			return 2;
		
		return 0;
    		
    	
    }
}
