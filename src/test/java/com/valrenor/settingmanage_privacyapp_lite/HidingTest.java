package com.valrenor.settingmanage_privacyapp_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HidingTest {

	private static final long NOW = System.currentTimeMillis();

	@Before
	public void setUp() {
		Phone.setUp();
		// Sms Hide for one contact, Call Hide for another, as Contacts stores them.
		Phone.privateNumber("5551234567", "Alice", 1, 0, 0, 3);
		Phone.privateNumber("5557654321", "Bob", 0, 1, 0, 2);
	}

	private static void startHiding() throws Exception {
		Phone.tab(0, OnOff.class).findViewById(R.id.start).performClick();
		Phone.runServices();
	}

	private static int count(Uri uri) {
		Cursor c = Phone.context().getContentResolver().query(uri, null, null, null, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	private static NotificationManager notifications() {
		return (NotificationManager) Phone.context().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void smsOfAnSmsHideContactMovesToTheAppAndItsNotificationLeadsToTheSmsTab()
			throws Exception {
		Phone.addSms("+15551234567", "kept before", 1, NOW - 3000);
		startHiding();
		Phone.addSms("+15551234567", "hello", 1, NOW - 2000);
		Phone.addSms("5551234567", "hi back", 2, NOW - 1000);
		Phone.addSms("5550000000", "someone else", 1, NOW);

		assertEquals(1, count(Uri.parse("content://sms")));
		SmsViewer viewer = Phone.tab(2, SmsViewer.class);
		ListView threads = viewer.getListView();
		assertEquals(2, threads.getCount());
		assertEquals("Alice (1)", ((TextView) threads.getAdapter().getView(0, null, threads)
				.findViewById(R.id.nanum)).getText().toString());

		Notification notification = shadowOf(notifications()).getNotification("LNT", 1);
		assertNotNull(notification);
		notification.contentIntent.send();
		SettingsManager_Main launcher = Robolectric.buildActivity(SettingsManager_Main.class,
				shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
		assertEquals(2, Phone.passLogin(launcher).getTabHost().getCurrentTab());
	}

	@Test
	public void nothingMovesOnceHidingStops() throws Exception {
		startHiding();
		Phone.tab(0, OnOff.class).findViewById(R.id.start).performClick();
		Phone.click(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog(),
				android.content.DialogInterface.BUTTON_POSITIVE);
		Phone.runServices();
		Phone.addSms("5551234567", "after stop", 1, NOW);
		Phone.addCall("5557654321", CallLog.Calls.INCOMING_TYPE, NOW, 10);
		assertEquals(1, count(Uri.parse("content://sms")));
		assertEquals(1, count(CallLog.Calls.CONTENT_URI));
		assertNull(shadowOf(notifications()).getNotification("LNT", 1));
	}

	@Test
	public void callsOfACallHideContactMoveToTheApp() throws Exception {
		startHiding();
		Phone.addCall("+15557654321", CallLog.Calls.INCOMING_TYPE, NOW - 2000, 65);
		Phone.addCall("5557654321", CallLog.Calls.OUTGOING_TYPE, NOW - 1000, 5);
		Phone.addCall("5551234567", CallLog.Calls.MISSED_TYPE, NOW, 0);

		assertEquals(1, count(CallLog.Calls.CONTENT_URI));
		CallLogViewer viewer = Phone.tab(3, CallLogViewer.class);
		ListView calls = viewer.getListView();
		assertEquals(2, calls.getCount());
		assertEquals("Bob", ((TextView) calls.getAdapter().getView(0, null, calls)
				.findViewById(R.id.nanum)).getText().toString());
	}
}
