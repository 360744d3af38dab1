/*
 * Hosts four tabs, each running its own activity, and opens on the tab whose index comes in the
 * tab_index extra. It closes itself when the screen turns off, or ten minutes after a pause unless
 * resumed first. On destroy it stores login as false in the temporary data store. A banner ad is
 * requested at creation. One background thread fetches a custom ad image and link, while a second
 * waits on isAdsFetched and then posts fetch to the UI thread.
 */
package com.valrenor.settingmanage_privacyapp_lite;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.admob.android.ads.AdView;

public class Home extends TabActivity {
	
	private  TemporaryDataManager 	tempdataManager;
	
	private ImageView image;
	/**
	 * Static, so every Home shares the instance made by the latest onCreate.
	 */
	private static CustomAdManager adManager;
	
	/**
	 * Volatile, so the waiting thread sees the write made by the fetching thread.
	 */
	private volatile boolean isAdsFetched = false;
	private BroadcastReceiver finisher;
	
	/**
	 * Posted to the UI thread once the ad data is fetched; the view it returns replaces the image
	 * field. Errors are printed, not rethrown.
	 */
	Runnable fetch = new Runnable() {

		@Override
		public void run() {
		
			try {
				
				image = adManager.displayAds(image); 
				
			} catch(Exception e) {
				e.printStackTrace();
			}
			
		}
		
	};

	private CountDownTimer cTimer;
	
	@Override
	public void onContentChanged(){
		super.onContentChanged();
		final TabHost tabs= getTabHost();
		tabs.refreshDrawableState();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The store is opened and closed around this single write.
		tempdataManager.connectDB();
		tempdataManager.setBoolean("login", false);
		tempdataManager.closeDB();
		unregisterReceiver(finisher);
		
		if(cTimer != null)
			cTimer.cancel();
	}
		 
		@Override
		public void onCreate(Bundle icicle) {
			
			super.onCreate(icicle);
			
			tempdataManager = new TemporaryDataManager(Home.this);
			
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.settings_layout);
			
			final TabHost tabs= getTabHost();
			Resources res = getResources();
			Intent intent;
			tabs.setup();
			tabs.setBackgroundResource(R.drawable.background);
			
			TabHost.TabSpec spec= tabs.newTabSpec("tag1");
			spec.setIndicator(this.getString(R.string.home_onoff_tab_lbl), res.getDrawable(R.drawable.power));
			intent = new Intent().setClass(this, OnOff.class);
			spec.setContent(intent);
			tabs.addTab(spec);
			
			
			spec = tabs.newTabSpec("tag2");
		    intent = new Intent().setClass(this, Contacts.class);
		    spec.setContent(intent);
			spec.setIndicator(this.getString(R.string.home_settings_tab_lbl), res.getDrawable(R.drawable.settings));
			tabs.addTab(spec);
			
			spec= tabs.newTabSpec("tag3");
			spec.setIndicator(this.getString(R.string.home_smslog_tab_lbl), res.getDrawable(R.drawable.message));
		    intent = new Intent().setClass(this, SmsViewer.class);
		    spec.setContent(intent);
			tabs.addTab(spec);
			
			spec= tabs.newTabSpec("tag4");
			spec.setIndicator(this.getString(R.string.home_calllog_tab_lbl), res.getDrawable(R.drawable.call));
					
				intent = new Intent().setClass(this, CallLogViewer.class);
				spec.setContent(intent);
				tabs.addTab(spec);
			
			// The bound of four matches the tabs added above and must change if a tab is added.
			for(int i=0;i<4;i++) 
			{   
				((TextView)getTabWidget().getChildAt(i).findViewById(android.R.id.title)).setTextColor(Color.MAGENTA);
			}
			 
			 // A missing or non-numeric extra makes parseInt throw NumberFormatException.
			 String tabIndex = this.getIntent().getStringExtra("tab_index");
			 tabs.setCurrentTab(Integer.parseInt(tabIndex));
			 
			 	final class screenoff extends BroadcastReceiver
	        	{
	            	public static final String Screenoff = "android.intent.action.SCREEN_OFF";

	            	@Override
	            	public void onReceive(Context context, Intent intent) 
	            	{
	             		if(intent.getAction().equals(Screenoff))
	             		{
	            			Home.this.finish();
	             		}
	            	}
	       		}
	     
	       		// Unregistered in onDestroy.
	       		finisher = new screenoff();
	        	registerReceiver(finisher, new IntentFilter(Intent.ACTION_SCREEN_OFF));	            	
			
			 // For ad integration	
		       AdView adview = (AdView)this.findViewById(R.id.ad);
			   adview.requestFreshAd();

			   adManager = new CustomAdManager(this);
		       image = (ImageView)this.findViewById(R.id.image);
			   
			   Thread thread_setUpAds = new Thread() {
					
					@Override
					public void run() {
						adManager.getAdImageandLink();
						isAdsFetched = true;
					}
				};
				thread_setUpAds.start();
				
				Thread thread_showAds = new Thread() {
					
					@Override
					public void run() {
						while(!isAdsFetched) {
							
						}
						Home.this.runOnUiThread(fetch);
					}
				};
				
				thread_showAds.start();	
				
		 	} 
		
		/**
		 * 600000 ms is ten minutes. The per-second ticks do nothing; only onFinish closes the
		 * activity.
		 */
		private void setAutoFinish() {
			
			cTimer = new CountDownTimer(600000, 1000) {
		         public void onTick(long millisUntilFinished) {}
		    
			     public void onFinish() {
			         Home.this.finish();;
			     }
			  };
			 cTimer.start();
			
		}
		 @Override
		 protected void onPause() {
			 super.onPause();
			 // A set rotationTimer means ads are rotating, so they are stopped and the image
			 // hidden while paused.
			 if(adManager.rotationTimer != null) {
				 adManager.stopAds();
				 image.setVisibility(View.GONE);
			 }
			
			 setAutoFinish();
		 }

		 @Override
		 protected void onResume() {
		 	super.onResume();		 			 	    
			
			// Cancelling here stops the timer started in onPause from closing an activity the user
			// came back to.
			if(cTimer != null)
				cTimer.cancel();
		 } 
}
