/*
 * Ends incoming calls from numbers held in the DataManager store while the "hideserviceOn" flag is
 * set. Each broadcast first restores a ringer mode saved by an earlier block. It then builds fresh
 * store handles, gets ITelephony through reflection and, once, registers a StateListener. On ringing,
 * if the raw number or the number with its prefix removed is stored, the listener silences the
 * ringer, ends the call and posts a notification. The ringer state is static so that it outlasts
 * the receiver instance that saved it.
 */
package com.valrenor.settingmanage_privacyapp_lite;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PhoneIntentReceiver extends BroadcastReceiver
{
	private Context context;
	private ITelephony m_telephonyService;
	private AudioManager m_audioManager;
	private TelephonyManager tm;
	Boolean callEnded=false;
	private DataManager calldataManager;
	private TemporaryDataManager tempdataManager;
	/**
	 * Ringer mode saved before silencing. isRingerSet true means nothing waits to be restored;
	 * false means a saved mode will be put back on the next broadcast.
	 */
	private static int ringerMode;
	private static boolean isRingerSet=true;
	/** The TelephonyManager that the one StateListener listens to. */
	private static TelephonyManager listenedTo;
	
	public void onReceive(Context context, Intent intent)
    {
		m_audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		if(isRingerSet==false)
		{
			// Mode 0 is RINGER_MODE_SILENT; a phone that was already silent is left as it is.
			if(ringerMode != AudioManager.RINGER_MODE_SILENT)
			{
				m_audioManager.setRingerMode(ringerMode);
			}
			isRingerSet=true;
		}
		this.context = context;
		calldataManager = new DataManager(context);
		tempdataManager = new TemporaryDataManager (context);
		tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		initializePhonecontrolSettings();
		// One listener, for call-state changes only, serves every later broadcast; a new one for
		// each broadcast would handle each ring again.
		if(listenedTo!=tm){
			listenedTo=tm;
			tm.listen(new StateListener(), PhoneStateListener.LISTEN_CALL_STATE);
		}
		
    }
	

	
class StateListener extends PhoneStateListener
{


		public void onCallStateChanged(int state, String incomingNumber)
		{
			super.onCallStateChanged(state, incomingNumber);
			String number= "";
			// The stripped form is passed along with the raw number, so either one can match a
			// stored entry.
			number = checkPhoneNumber(incomingNumber);
			tempdataManager.connectDB();
			boolean serviceOn = tempdataManager.getBoolean("hideserviceOn");
			// When the flag is off, nothing is handled, but the store is still closed below.
			if(serviceOn==true) {	
				switch(state) 
				{
					case TelephonyManager.CALL_STATE_RINGING:
						// The call store is opened only when needed and closed after the lookup,
						// whether or not it matched.
						if(!calldataManager.isDbOpen())
								calldataManager.open();
						
						if(calldataManager.isNumberExists(incomingNumber, number)){
							// The mode is saved only when no earlier one is pending. Without this,
							// a second blocked call before the restore would save silent as the
							// mode to put back.
							if(isRingerSet==true)
							{
								isRingerSet=false;
								setRingerModeSilent();
							}
							// Ended through the platform's TelecomManager.
							((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).endCall();
							
							createCallblockedNotification(context,"","",tempdataManager);
						}
						if(calldataManager.isDbOpen())
							calldataManager.close();
						break;
				}
				}
			tempdataManager.closeDB();
		}
		
		private void setRingerModeSilent()
		{
			// The mode is recorded even when it is already silent, but in that case it is not
			// changed.
			ringerMode = m_audioManager.getRingerMode();
			System.out.println("RingerMode = "+ringerMode);
			if(ringerMode != AudioManager.RINGER_MODE_SILENT)
			m_audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			
		}
	}

	
	private static void createCallblockedNotification(Context context, String from, String number, TemporaryDataManager tempdataManager){
		
		tempdataManager.connectDB();
		// A notification is posted only when "call_notify" is 0 or 1; any other value suppresses
		// it.
		if((tempdataManager.getInt("call_notify")==0)||(tempdataManager.getInt("call_notify")==1)){

			int icon = R.drawable.icon;
			int notificationID = 1;
			Long when = System.currentTimeMillis();
			NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			// The same tag and ID are cancelled first, so only one blocked-call notification is
			// shown and a new one replaces the old.
			nm.cancel("LNT_MC", notificationID);
			Notification notification = new Notification(icon, context.getString(R.string.missed_call_notification), when);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			CharSequence contentTitle = context.getString(R.string.missed_call_notification_content);
			CharSequence contentText = "";
			
			// Tapping opens SettingsManager_Main with from_notification set to true, and
			// FLAG_AUTO_CANCEL removes the notification.
			Intent notificationIntent = new Intent(context, SettingsManager_Main.class);
			notificationIntent.putExtra("from_notification", true);
			PendingIntent contentIntent = PendingIntent.getActivity(context,
					0,
					notificationIntent,
					0);
			notification.setLatestEventInfo(context.getApplicationContext(),
					contentTitle,
					contentText,
					contentIntent);
			nm.notify("LNT_MC", notificationID, notification);
		}
		
		tempdataManager.closeDB();
		
	}
	
	/**
	 * <code>checkPhoneNumber</code> method checks for country codes in incoming numbers 
	 * and removes them.
	 * @param incomingNumber of String Type.
	 * @return incomingNumber of String type after removing country codes.
	 */
	static String checkPhoneNumber(String incomingNumber){
		// Prefixes are tried in array order, and the first match wins.
		String countries[]={"+1","+7","+91","+34","+65","+27","+61","+55","+86",
				"+53","+45","+358","+33","+49","+30","+852","+36","+353",
				"+39","+81","+60","+52","+31","+64","+47","+63","+351",
				"+46","+41","+66","+90","+44","+84"};
		if(incomingNumber!=null){
			for(int j=0;j<countries.length;j++){
				// The match uses contains, but the cut removes that many leading characters. For
				// example, "+447700900123" does not contain "+1", but "+44" matches, leaving
				// "7700900123". Null, or no match, returns the input unchanged.
				if(incomingNumber.contains(countries[j])){
					incomingNumber=incomingNumber.substring(countries[j].length());
					return  incomingNumber;
				}
			}return  incomingNumber;
		}return  incomingNumber;
	}
	
	// Obtains the hidden ITelephony interface from the TelephonyManager through reflection.
	@SuppressWarnings("unchecked")
	private void initializePhonecontrolSettings() {
		// Finds the runtime class of tm, looks up its declared getITelephony method, makes it
		// accessible and invokes it on tm. Exceptions are only printed, and without the method
		// nothing is invoked.
		Class c = null;
        try {
			c = Class.forName(tm.getClass().getName());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
        Method m = null;
		try {
			m = c.getDeclaredMethod("getITelephony");
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
        if(m==null)
        	return;
        m.setAccessible(true);
        try {
			m_telephonyService = (ITelephony)m.invoke(tm);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
    }
}
