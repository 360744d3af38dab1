package com.valrenor.settingmanage_privacyapp_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MessageSettingsTest {

	@Before
	public void setUp() {
		Phone.setUp();
		Phone.privateNumber("5551234567", "Alice", 1, 0, 0, 3);
	}

	private static MessageSettings open() {
		SmsViewer viewer = Phone.tab(2, SmsViewer.class);
		shadowOf(viewer).clickMenuItem(2);
		return Phone.next(viewer, MessageSettings.class);
	}

	private static void setUndoSeconds(MessageSettings settings, String seconds) {
		shadowOf(settings.getListView()).performItemClick(3);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.txtUndoseconds)).setText(seconds);
		Phone.click(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	private static int checkbox(MessageSettings settings, int position, int id) {
		ListView list = settings.getListView();
		ImageView check = (ImageView) list.getAdapter().getView(position, null, list).findViewById(id);
		return shadowOf(check.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void undoSendDelaysSendSMSAndOffSendsAtOnce() {
		MessageSettings settings = open();
		setUndoSeconds(settings, "");
		assertEquals(settings.getString(R.string.settings_empty), ShadowToast.getTextOfLatestToast());
		setUndoSeconds(settings, "5");
		assertEquals(settings.getString(R.string.settings_saved), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.checkbox_checked, checkbox(settings, 3, R.id.chkUndo));

		SendSMS send = SendSMSTest.open();
		SendSMSTest.write(send, "5551234567", "wait");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
		send.findViewById(R.id.btnSndMsg).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
		SendSMSTest.write(send, "5551234567", "wait");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(1, SendSMSTest.stored());

		shadowOf(settings.getListView()).performItemClick(3);
		assertEquals(R.drawable.checkbox_unchecked, checkbox(settings, 3, R.id.chkUndo));
		SendSMSTest.write(SendSMSTest.open(), "5551234567", "now");
		assertEquals(2, SendSMSTest.stored());
	}

	@Test
	public void notificationsOffPostNoHiddenMessageNotificationUntilRestored() throws Exception {
		MessageSettings settings = open();
		shadowOf(settings.getListView()).performItemClick(1);
		assertEquals(R.drawable.checkbox_unchecked, checkbox(settings, 1, R.id.chkNotification));
		Phone.tab(0, OnOff.class).findViewById(R.id.start).performClick();
		Phone.runServices();
		NotificationManager nm = (NotificationManager) Phone.context().getSystemService(Context.NOTIFICATION_SERVICE);

		Phone.addSms("5551234567", "quiet", 1, 1000);
		assertNull(shadowOf(nm).getNotification("LNT", 1));

		shadowOf(settings).clickMenuItem(1);
		assertEquals(R.drawable.checkbox_checked, checkbox(settings, 1, R.id.chkNotification));
		Phone.addSms("5551234567", "loud", 1, 2000);
		assertNotNull(shadowOf(nm).getNotification("LNT", 1));
	}
}
