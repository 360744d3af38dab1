package com.valrenor.settingmanage_privacyapp_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.telephony.SmsManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SendSMSTest {

	@Before
	public void setUp() {
		Phone.setUp();
		Phone.privateNumber("5551234567", "Alice", 1, 0, 0, 3);
	}

	static SendSMS open() {
		SmsViewer viewer = Phone.tab(2, SmsViewer.class);
		shadowOf(viewer).clickMenuItem(5);
		return Phone.next(viewer, SendSMS.class);
	}

	static void write(SendSMS send, String number, String body) {
		((EditText) send.findViewById(R.id.mainautotxt)).setText(number);
		((EditText) send.findViewById(R.id.messagetxt)).setText(body);
		send.findViewById(R.id.btnSndMsg).performClick();
	}

	static int stored() {
		DataManager dataManager = new DataManager(Phone.context()).open();
		Cursor c = dataManager.fetchAllMessagesforNumber(null, "5551234567");
		int count = c.getCount();
		c.close();
		dataManager.close();
		return count;
	}

	@Test
	public void sendsToASavedContactAndStoresTheMessage() {
		SendSMS send = open();
		write(send, "5550000000", "hello");
		assertEquals("Select proper number", ShadowToast.getTextOfLatestToast());
		write(send, "5551234567", "");
		assertEquals(send.getString(R.string.sms_empty_alert_message), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
		assertEquals(0, stored());

		write(send, "5551234567", "hello");
		assertEquals("5551234567", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
		assertEquals(1, stored());
		assertTrue(send.isFinishing());
	}

	@Test
	public void sendsToTheNumberOfTheEntryStillShownAndStoresNoFailedSend() {
		Phone.privateNumber("5557654321", "Mary-Jane", 1, 0, 0, 3);
		SendSMS send = open();
		AutoCompleteTextView number = (AutoCompleteTextView) send.findViewById(R.id.mainautotxt);
		number.setText("Mary-Jane-5557654321");
		number.getOnItemClickListener().onItemClick(null, null, 1, 1);
		write(send, "5550000000", "hello");
		assertEquals("Select proper number", ShadowToast.getTextOfLatestToast());
		number.setText("Mary-Jane-5557654321");
		number.getOnItemClickListener().onItemClick(null, null, 1, 1);
		send.findViewById(R.id.btnSndMsg).performClick();
		assertEquals("5557654321", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());

		Phone.Sms.refuse = true;
		write(open(), "5551234567", "hello");
		assertEquals(send.getString(R.string.sms_generic_failure_message), ShadowToast.getTextOfLatestToast());
		assertEquals(0, stored());
	}
}
