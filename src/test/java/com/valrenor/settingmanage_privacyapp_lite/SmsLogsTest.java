package com.valrenor.settingmanage_privacyapp_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SmsLogsTest {

	private static final long NOW = System.currentTimeMillis();

	@Before
	public void setUp() {
		Phone.setUp();
		Phone.hiddenSms("5551234567", "first", "1", NOW - 2000);
		Phone.hiddenSms("5551234567", "second", "1", NOW - 1000);
	}

	private static SmsLogs open() {
		SmsViewer viewer = Phone.tab(2, SmsViewer.class);
		shadowOf(viewer.getListView()).performItemClick(0);
		return Phone.next(viewer, SmsLogs.class);
	}

	private static Cursor thread() {
		DataManager dataManager = new DataManager(Phone.context()).open();
		Cursor c = dataManager.fetchAllMessagesforNumber("date ASC", "5551234567");
		c.getCount();
		dataManager.close();
		return c;
	}

	private static void setUndoSeconds(int seconds) {
		TemporaryDataManager settings = new TemporaryDataManager(Phone.context());
		settings.connectDB();
		settings.setInt("undo_seconds", seconds);
		settings.closeDB();
	}

	private static SmsManager sms() {
		return SmsManager.getDefault();
	}

	@Test
	public void showsTheConversationMarkedReadAndSendsAReply() {
		SmsLogs logs = open();
		assertEquals(2, logs.getListView().getCount());
		Cursor c = thread();
		while (c.moveToNext())
			assertEquals("1", c.getString(c.getColumnIndex("read")));
		c.close();

		((EditText) logs.findViewById(R.id.txtMessage)).setText("reply");
		logs.findViewById(R.id.btnSendSMS).performClick();
		assertEquals("5551234567", shadowOf(sms()).getLastSentMultipartTextMessageParams().getDestinationAddress());
		assertEquals(3, thread().getCount());
	}

	@Test
	public void waitsTheUndoSecondsAndUndoCancels() {
		setUndoSeconds(5);
		SmsLogs logs = open();
		Button send = (Button) logs.findViewById(R.id.btnSendSMS);
		((EditText) logs.findViewById(R.id.txtMessage)).setText("later");
		send.performClick();
		assertEquals(logs.getString(R.string.sms_undo_send), send.getText());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(sms()).getLastSentMultipartTextMessageParams());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("later", shadowOf(sms()).getLastSentMultipartTextMessageParams().getParts().get(0));
		assertEquals(3, thread().getCount());

		((EditText) logs.findViewById(R.id.txtMessage)).setText("undone");
		send.performClick();
		send.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(3, thread().getCount());
	}

	@Test
	public void deletesTheChosenMessages() throws Exception {
		SmsLogs logs = open();
		shadowOf(logs).clickMenuItem(Activity.RESULT_FIRST_USER);
		Intent request = shadowOf(logs).peekNextStartedActivityForResult().intent;
		SmsMsgsRecycler recycler = Phone.next(logs, SmsMsgsRecycler.class);
		shadowOf(recycler.getListView()).performItemClick(0);
		recycler.findViewById(R.id.btnDelete).performClick();
		Phone.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		Phone.await(recycler::isFinishing);
		Cursor c = thread();
		c.moveToFirst();
		assertEquals(1, c.getCount());
		assertEquals("second", c.getString(c.getColumnIndex("body")));
		c.close();
	}

	@Test
	public void keepsOneScreenOffAndOneSentReceiverThroughResumesAndSends() {
		SmsViewer viewer = Phone.tab(2, SmsViewer.class);
		shadowOf(viewer.getListView()).performItemClick(0);
		ActivityController<SmsLogs> logs = Robolectric.buildActivity(SmsLogs.class,
				shadowOf(viewer).getNextStartedActivity()).setup();
		int screenOff = Phone.receivers(Intent.ACTION_SCREEN_OFF);
		logs.pause().resume();
		assertEquals(screenOff, Phone.receivers(Intent.ACTION_SCREEN_OFF));
		for (String reply : new String[] { "one", "two" }) {
			((EditText) logs.get().findViewById(R.id.txtMessage)).setText(reply);
			logs.get().findViewById(R.id.btnSendSMS).performClick();
		}
		assertEquals(1, Phone.receivers("SMS_SENT"));
	}
}
