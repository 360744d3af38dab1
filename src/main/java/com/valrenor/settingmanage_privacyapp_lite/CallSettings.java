/*
 * Shows a settings list with one toggle that turns call notifications on or off and saves the
 * choice through TemporaryDataManager. onCreate loads the stored call_notify value into the notify
 * field, defaulting it to 1 when unset. It then builds SettingsAdapter with a separator at
 * position 0 and the toggle row at position 1. Clicking position 1 flips notify between 1 and 2,
 * writes both the integer and a notifications boolean, and redraws the list so getView shows the
 * checkbox that matches notify. A ten-minute timer started in onPause and cancelled in onResume or
 * onDestroy closes the screen if it stays in the background.
 */
package com.valrenor.settingmanage_privacyapp_lite;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.TreeSet;

public class CallSettings extends ListActivity {
	
	private static final int MENU_SETTINGS =1;
	private SettingsAdapter mAdapter ;
	/**
	 * Row labels in list order, shared by the activity and SettingsAdapter; an index here is the
	 * list position.
	 */
	private ArrayList<String> items = new ArrayList<String>();
	/**
	 * 1 means notifications on (checkbox checked) and 2 means off. A stored 0 means the value was
	 * never set.
	 */
	private int notify;
	private TemporaryDataManager tempdataManager;
	/**
	 * Stays false in this code, so a row built for position 6 is shown disabled.
	 */
	private Boolean setUndosettings = false;
	private CountDownTimer cTimer;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(cTimer != null)
		{
			cTimer.cancel();
		}
	}
	
	/** This method auto closes the app after 10 minutes IF the app is in background **/

	private void setAutoFinish(){

		// Ten minutes (600000 ms). The ticks are ignored and onFinish closes the activity;
		// onResume cancels the latest timer.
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
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings_list);
		
		tempdataManager = new TemporaryDataManager(this);
		// Connects before the first read. The click and menu handlers connect again before each
		// write and close afterwards.
		tempdataManager.connectDB();
		notify = tempdataManager.getInt("call_notify");
		// A read of 0 is treated as never set and replaced with the default 1, both in storage and
		// in the field.
		if(notify == 0){
			tempdataManager.setInt("call_notify", 1);
			notify =1;	
		}
		createAdapter();
	}
	
	private void createAdapter(){
		mAdapter = new SettingsAdapter();
		// Position 0 becomes a separator header and position 1 the toggle row. onListItemClick and
		// getView rely on these exact positions.
		for (int i=0;i < 2;i++){
			switch(i){
			case 0:
				mAdapter.addSeparatorItem(getString(R.string.notifications_settings_label));
				break;
			case 1:
				mAdapter.addItem(getString(R.string.notifications_label));
				break;
			}
		}
		setListAdapter(mAdapter);
	}
	
	public boolean onCreateOptionsMenu(Menu menu){
    	
    	
        menu.add(0,MENU_SETTINGS,0,getString(R.string.menu_message_settings_restore));
        return true;
        }
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId())
        {
        
        case MENU_SETTINGS:
        	// Writes the default value 1 for call_notify, and notifications on, to storage and the
        	// field, then asks the list to redraw.
        	notify = 1;
        	tempdataManager.connectDB();
        	tempdataManager.setInt("call_notify", 1);
        	tempdataManager.setBoolean("notifications", true);
        	tempdataManager.closeDB();
        	mAdapter.notifyDataSetChanged();
        	break;
        
        }
		return true;
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Only position 1, the toggle row, acts. The separator at 0 is disabled by isEnabled, so
		// clicks on it are not delivered.
		switch(position){
		
		case 1:
			tempdataManager.connectDB();
			// Flips the value: 1 goes to 2 with notifications false, and any other value goes to 1
			// with notifications true.
			if(notify == 1){
				notify = 2;
				tempdataManager.setInt("call_notify", 2);
				tempdataManager.setBoolean("notifications", false);
			}else{
					notify =1;
					tempdataManager.setInt("call_notify", 1);
					tempdataManager.setBoolean("notifications", true);
				
			}
			
			
			tempdataManager.closeDB();
			break;
			}
		
		// Redraws every row so getView picks the checkbox image from the new notify value.
		mAdapter.notifyDataSetChanged();
	}
	/**
	 * Holds the views of an item row. chkNotification is an ImageView whose picture shows the
	 * checkbox state.
	 */
	static class NotificationSettingsViewHolder {

        TextView mainText;
        TextView subText;
        ImageView chkNotification;

	}
	
	static class DividerViewHolder {
		TextView dividerText;
	}

	class SettingsAdapter extends BaseAdapter {
		
		private LayoutInflater mInflater;
		private static final int TYPE_ITEM = 0;
		private static final int TYPE_SEPARATOR = 1;
		/**
		 * Positions of separator rows, stored as boxed integers and checked by getItemViewType.
		 */
		private TreeSet mSeparatorsSet = new TreeSet();
		
		public SettingsAdapter(){
			mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		public void addItem(final String item){
			items.add(item);
			notifyDataSetChanged();
			
		}
		public void addSeparatorItem(final String item){
			items.add(item);
			// Records the new item's index (size minus one) as a separator; e.g. the first call
			// marks position 0.
			mSeparatorsSet.add(items.size()-1);
			notifyDataSetChanged();
		}
		
		
		@Override
		public boolean areAllItemsEnabled() {
			// Returning false makes the list ask isEnabled for each row, which is how separators
			// become unclickable.
			return false;
		}
		@Override
		public boolean isEnabled(int position) {
			int type = getItemViewType(position);
			boolean enable = false;
			switch(type){
			case TYPE_ITEM:
				enable = true;
				break;
			case TYPE_SEPARATOR:
				
				enable = false;
				break;
			}
		
			return enable;
		}
		
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int arg0) {
			return items.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		
		@Override
		public int getItemViewType(int position) {
			// A position is a separator only if addSeparatorItem recorded it; every other position
			// counts as an item.
			return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			
			// Each call inflates a new row and never reuses convertView, so the holders are
			// rebuilt every time. tagFlag records which row kind was built and sepratorFlag which
			// header. The second switch binds text only for tagFlag 1 (the toggle) and 2
			// (headers).
			int type = getItemViewType(position);
			DividerViewHolder dividerViewHolder = new DividerViewHolder();
			NotificationSettingsViewHolder notificationSettingsViewHolder = new NotificationSettingsViewHolder();

			int tagFlag = -1;
			int sepratorFlag = -1;
			switch(type){
			case TYPE_ITEM:

				switch(position){
				
				case 1:
					// The toggle row; its label and checkbox image are set in the tagFlag 1 branch
					// below.
					convertView = mInflater.inflate(R.layout.notification_settings_row,null);
					notificationSettingsViewHolder.mainText = (TextView)convertView.findViewById(R.id.notifications_main_label);
					notificationSettingsViewHolder.subText = (TextView)convertView.findViewById(R.id.notifications_sub_label); 
					notificationSettingsViewHolder.chkNotification = (ImageView)convertView.findViewById(R.id.chkNotification);
					//Save ViewHolder Object inside convertView
					convertView.setTag(notificationSettingsViewHolder);	
					tagFlag = 1;
					break;
				case 2:
					convertView = mInflater.inflate(R.layout.notification_ringtone_settings_row,null);
					notificationSettingsViewHolder.mainText = (TextView)convertView.findViewById(R.id.ringtone_main_label);
					notificationSettingsViewHolder.subText = (TextView)convertView.findViewById(R.id.ringtone_sub_label); 
					notificationSettingsViewHolder.chkNotification = (ImageView)convertView.findViewById(R.id.btnSelect);
					//Save ViewHolder Object inside convertView
					convertView.setTag(notificationSettingsViewHolder);	
					tagFlag = 3;
					break;
				case 3:
					convertView = mInflater.inflate(R.layout.notification_settings_row,null);
					notificationSettingsViewHolder.mainText = (TextView)convertView.findViewById(R.id.notifications_main_label);
					notificationSettingsViewHolder.subText = (TextView)convertView.findViewById(R.id.notifications_sub_label); 
					notificationSettingsViewHolder.chkNotification = (ImageView)convertView.findViewById(R.id.chkNotification);
					//Save ViewHolder Object inside convertView
					convertView.setTag(notificationSettingsViewHolder);	
					tagFlag = 4;
					break;
				case 5:
					convertView = mInflater.inflate(R.layout.undo_settings_row,null);
					notificationSettingsViewHolder.mainText = (TextView)convertView.findViewById(R.id.undo_main_label);
					notificationSettingsViewHolder.subText = (TextView)convertView.findViewById(R.id.undo_sub_label); 
					notificationSettingsViewHolder.chkNotification = (ImageView)convertView.findViewById(R.id.chkUndo);
					//Save ViewHolder Object inside convertView
					convertView.setTag(notificationSettingsViewHolder);	
					tagFlag = 5;
					break;
				case 6:
					convertView = mInflater.inflate(R.layout.undotime_settings_row,null);
					notificationSettingsViewHolder.mainText = (TextView)convertView.findViewById(R.id.undotime_main_label);
					notificationSettingsViewHolder.subText = (TextView)convertView.findViewById(R.id.undotime_sub_label); 
					notificationSettingsViewHolder.chkNotification = (ImageView)convertView.findViewById(R.id.btnUndo);
					// While undo settings are off, this row is shown but disabled.
					if(setUndosettings == false){
						convertView.setEnabled(false);
					}
					//Save ViewHolder Object inside convertView
					convertView.setTag(notificationSettingsViewHolder);	
					tagFlag = 6;
					break;
				}
				
				break;
			
			case TYPE_SEPARATOR:
				dividerViewHolder = new DividerViewHolder();
				convertView = mInflater.inflate(R.layout.seprator_row, null);
				// Both header positions use the same layout. Only sepratorFlag differs, and it
				// chooses the header text below.
				switch(position){
				case 0:
					dividerViewHolder.dividerText = (TextView)convertView.findViewById(R.id.txtDivider); 
					sepratorFlag =1;
					break;
				
				case 4:
					dividerViewHolder.dividerText = (TextView)convertView.findViewById(R.id.txtDivider); 
					sepratorFlag =2;
					
					break;
				}
				//Save ViewHolder Object inside convertView
				convertView.setTag(dividerViewHolder);
				tagFlag = 2;
				break;
				
			}
			
			switch(tagFlag){
			
			case 1:
				notificationSettingsViewHolder.mainText.setText(R.string.call_notifications_label);
				notificationSettingsViewHolder.subText.setText(R.string.call_notifications_label_1);
				// notify 1 shows checked; any other value, including 2, shows unchecked.
				if(notify == 1){//checkbox checked
					notificationSettingsViewHolder.chkNotification.setImageResource(R.drawable.checkbox_checked);	
				}else{//checkbox unchecked
					notificationSettingsViewHolder.chkNotification.setImageResource(R.drawable.checkbox_unchecked);
				}
				break;
			
			case 2:
				// sepratorFlag 1 is the notifications header at position 0, and 2 is the undo
				// header at position 4.
				switch(sepratorFlag){
				case 1:
					dividerViewHolder.dividerText.setText(getString(R.string.notifications_settings_label));
					break;
				case 2:
					dividerViewHolder.dividerText.setText(getString(R.string.undo_meg_send_settings_label));
					break;
				case 3:
					dividerViewHolder.dividerText.setText(getString(R.string.undo_meg_send_settings_content));
					break;
				
				}
				
				break;
			
			}
		
			return convertView;
		}
	}
	

}
