package com.valrenor.settingmanage_privacyapp_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneIntentReceiverTest {

	private AudioManager audio;

	@Before
	public void setUp() {
		Phone.setUp();
		// Call Block, which Contacts stores with Call Hide.
		Phone.privateNumber("5551234567", "Carol", 0, 1, 1, 5);
		audio = (AudioManager) Phone.context().getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
	}

	private static void phoneState(int state, String number) {
		TelephonyManager tm = (TelephonyManager) Phone.context().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(state, number);
		Phone.context().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		Phone.idle();
	}

	private static Notification missedCall() {
		NotificationManager nm = (NotificationManager) Phone.context().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification("LNT_MC", 1);
	}

	private static void startHiding() throws Exception {
		Phone.tab(0, OnOff.class).findViewById(R.id.start).performClick();
		Phone.runServices();
	}

	@Test
	public void endsACallBlockContactsCallSilentlyAndItsNotificationLeadsToTheCallTab()
			throws Exception {
		startHiding();
		phoneState(TelephonyManager.CALL_STATE_RINGING, "+15551234567");
		assertEquals(1, Phone.Telecom.callsEnded);
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		Notification notification = missedCall();
		assertNotNull(notification);

		phoneState(TelephonyManager.CALL_STATE_IDLE, null);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		phoneState(TelephonyManager.CALL_STATE_RINGING, "5551234567");
		assertEquals(2, Phone.Telecom.callsEnded);
		phoneState(TelephonyManager.CALL_STATE_IDLE, null);

		SettingsManager_Main launcher = Robolectric.buildActivity(SettingsManager_Main.class,
				shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
		assertEquals(3, Phone.passLogin(launcher).getTabHost().getCurrentTab());
	}

	@Test
	public void leavesOtherCallsAlone() throws Exception {
		phoneState(TelephonyManager.CALL_STATE_RINGING, "5551234567");
		assertEquals(0, Phone.Telecom.callsEnded);

		startHiding();
		phoneState(TelephonyManager.CALL_STATE_RINGING, "5550000000");
		assertEquals(0, Phone.Telecom.callsEnded);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertNull(missedCall());
	}

	@Test
	public void postsNoNotificationWhenCallNotificationsAreOff() throws Exception {
		CallLogViewer viewer = Phone.tab(3, CallLogViewer.class);
		shadowOf(viewer).clickMenuItem(3);
		CallSettings settings = Phone.next(viewer, CallSettings.class);
		shadowOf(settings.getListView()).performItemClick(1);
		startHiding();
		phoneState(TelephonyManager.CALL_STATE_RINGING, "5551234567");
		assertEquals(1, Phone.Telecom.callsEnded);
		assertNull(missedCall());
		phoneState(TelephonyManager.CALL_STATE_IDLE, null);
	}
}
