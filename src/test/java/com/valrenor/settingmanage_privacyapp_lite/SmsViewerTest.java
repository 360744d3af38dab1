package com.valrenor.settingmanage_privacyapp_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SmsViewerTest {

	private static final long NOW = System.currentTimeMillis();

	@Before
	public void setUp() {
		Phone.setUp();
		Phone.hiddenSms("5551234567", "old one", "1", NOW - 60000);
		Phone.hiddenSms("5557654321", "newest", "2", NOW - 1000);
	}

	private static int storedMessages() {
		DataManager dataManager = new DataManager(Phone.context()).open();
		Cursor c = dataManager.fetchAllMessages(null);
		int count = c.getCount();
		c.close();
		dataManager.close();
		return count;
	}

	private static File backupFolder() {
		return new File(Environment.getExternalStorageDirectory(), "Privacy_Manager_Lite");
	}

	private static AlertDialog importDialog(SmsViewer viewer) {
		shadowOf(viewer).clickMenuItem(3);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void listsThreadsNewestFirstAndOpensOne() {
		SmsViewer viewer = Phone.tab(2, SmsViewer.class);
		ListView threads = viewer.getListView();
		assertEquals(2, threads.getCount());
		shadowOf(threads).performItemClick(0);
		Intent intent = shadowOf(viewer).getNextStartedActivity();
		assertEquals(SmsLogs.class.getName(), intent.getComponent().getClassName());
		assertEquals("5557654321", intent.getStringExtra("phone_number"));

		shadowOf(viewer).clickMenuItem(5);
		assertEquals(SendSMS.class.getName(),
				shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backsUpAndImportsTheMessages() throws Exception {
		SmsViewer viewer = Phone.tab(2, SmsViewer.class);
		assertEquals(viewer.getString(R.string.no_folder_onsdcard),
				shadowOf(importDialog(viewer)).getMessage());
		backupFolder().mkdirs();
		assertEquals(viewer.getString(R.string.folder_empty_onsdcard),
				shadowOf(importDialog(viewer)).getMessage());

		shadowOf(viewer).clickMenuItem(1);
		Phone.await(() -> viewer.getString(R.string.backup_created).equals(ShadowToast.getTextOfLatestToast()));
		String[] files = backupFolder().list();
		java.util.Arrays.sort(files);
		assertEquals(2, files.length);
		assertTrue(files[0].endsWith(".txt") && files[1].endsWith(".xml"));
		String text = new String(Files.readAllBytes(new File(backupFolder(), files[0]).toPath()));
		assertTrue(text, text.contains("newest") && text.contains("old one"));

		DataManager dataManager = new DataManager(Phone.context()).open();
		dataManager.deleteAllMessages();
		dataManager.close();
		AlertDialog choose = importDialog(viewer);
		Phone.click(choose, DialogInterface.BUTTON_POSITIVE);
		assertEquals(viewer.getString(R.string.toast_file_not_selected), ShadowToast.getTextOfLatestToast());
		choose = importDialog(viewer);
		shadowOf(choose).clickOnItem(0);
		Phone.click(choose, DialogInterface.BUTTON_POSITIVE);
		Phone.await(() -> storedMessages() == 2);
		Phone.await(() -> viewer.getString(R.string.toast_backup_saved).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, viewer.getListView().getCount());
	}

	@Test
	public void deletesTheChosenThreads() throws Exception {
		DataManager dataManager = new DataManager(Phone.context()).open();
		dataManager.updateMessagesForNumber("5551234567", "read");
		dataManager.close();
		SmsViewer viewer = Phone.tab(2, SmsViewer.class);
		shadowOf(viewer).clickMenuItem(4);
		SmsThreadsRecycler recycler = Phone.next(viewer, SmsThreadsRecycler.class);
		ListView threads = recycler.getListView();
		View unread = threads.getAdapter().getView(0, null, threads);
		assertEquals(Color.DKGRAY, ((ColorDrawable) unread.getBackground()).getColor());
		View read = threads.getAdapter().getView(1, unread, threads);
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) read.getBackground()).getColor());
		assertTrue(!recycler.findViewById(R.id.btnDelete).isEnabled());
		shadowOf(recycler.getListView()).performItemClick(1);
		recycler.findViewById(R.id.btnDelete).performClick();
		Phone.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		Phone.await(recycler::isFinishing);
		assertEquals(1, storedMessages());
	}

	@Test
	public void importsABackupOfNoMessagesAndOneWithEmptyFields() throws Exception {
		DataManager dataManager = new DataManager(Phone.context()).open();
		dataManager.deleteAllMessages();
		dataManager.close();
		SmsViewer viewer = Phone.tab(2, SmsViewer.class);
		backupFolder().mkdirs();
		String[] backups = { "<dexter_private_limited/>", "<dexter_private_limited><message><id>1</id>"
				+ "<tid>1</tid><address>5551234567</address><date>5</date><type>1</type><body/>"
				+ "<person_name/></message></dexter_private_limited>" };
		for (String backup : backups) {
			File file = new File(backupFolder(), "sms.xml");
			Files.write(file.toPath(), backup.getBytes());
			ShadowToast.reset();
			AlertDialog choose = importDialog(viewer);
			shadowOf(choose).clickOnItem(0);
			Phone.click(choose, DialogInterface.BUTTON_POSITIVE);
			Phone.await(() -> viewer.getString(R.string.toast_backup_saved).equals(ShadowToast.getTextOfLatestToast()));
		}
		assertEquals(1, storedMessages());
	}
}
