package com.valrenor.settingmanage_privacyapp_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CallLogViewerTest {

	private static final long NOW = System.currentTimeMillis();

	@Before
	public void setUp() {
		Phone.setUp();
		Phone.privateNumber("5557654321", "Bob", 0, 1, 0, 2);
		Phone.hiddenCall("5551234567", "1", NOW - 60000, 65);
		Phone.hiddenCall("5557654321", "2", NOW - 1000, 5);
	}

	private static String backup(CallLogViewer viewer) throws Exception {
		ShadowToast.reset();
		shadowOf(viewer).clickMenuItem(2);
		Phone.await(() -> viewer.getString(R.string.backup_created).equals(ShadowToast.getTextOfLatestToast()));
		File file = new File(Environment.getExternalStorageDirectory(), "Privacy_Manager_Lite/Call_Logs.txt");
		return new String(Files.readAllBytes(file.toPath()));
	}

	@Test
	public void listsCallsNewestFirstAndOpensOne() {
		CallLogViewer viewer = Phone.tab(3, CallLogViewer.class);
		ListView calls = viewer.getListView();
		assertEquals(2, calls.getCount());
		assertEquals("Bob", ((TextView) calls.getAdapter().getView(0, null, calls)
				.findViewById(R.id.nanum)).getText().toString());
		shadowOf(calls).performItemClick(1);
		CallLogs logs = Phone.next(viewer, CallLogs.class);
		assertEquals(1, logs.getListView().getCount());
		assertEquals("5551234567", logs.getIntent().getStringExtra("phone_number"));
	}

	@Test
	public void backsUpNewCallsBeforeOldOnesAndClears() throws Exception {
		CallLogViewer viewer = Phone.tab(3, CallLogViewer.class);
		String first = backup(viewer);
		assertTrue(first, first.contains("Bob") && first.contains("5551234567"));

		Phone.hiddenCall("5550001111", "3", NOW, 0);
		String second = backup(viewer);
		assertTrue(second, second.indexOf("5550001111") < second.indexOf("Bob"));
		assertEquals(second.indexOf("Bob"), second.lastIndexOf("Bob"));

		shadowOf(viewer).clickMenuItem(1);
		assertNull(viewer.getListAdapter());
		DataManager dataManager = new DataManager(Phone.context()).open();
		assertEquals(0, dataManager.fetchAllCallLogs(null).getCount());
		dataManager.close();
	}

	@Test
	public void opensCallSettingsAndMakesACall() {
		CallLogViewer viewer = Phone.tab(3, CallLogViewer.class);
		shadowOf(viewer).clickMenuItem(3);
		Phone.next(viewer, CallSettings.class);

		shadowOf(viewer).clickMenuItem(4);
		CallingActivity calling = Phone.next(viewer, CallingActivity.class);
		ListView contacts = calling.getListView();
		assertEquals(1, contacts.getCount());
		contacts.getAdapter().getView(0, null, contacts).findViewById(R.id.img).performClick();
		Intent call = shadowOf(calling).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5557654321", call.getDataString());
	}

	@Test
	public void opensAnOlderCallOfANumberAtItsRowAndLetsGoOfItsReceiver() {
		Phone.hiddenCall("5551234567", "2", NOW - 30000, 7);
		CallLogViewer viewer = Phone.tab(3, CallLogViewer.class);
		shadowOf(viewer.getListView()).performItemClick(2);
		ActivityController<CallLogs> logs = Robolectric.buildActivity(CallLogs.class,
				shadowOf(viewer).getNextStartedActivity()).create();
		// Laid out one pixel high, the list shows just the row it was set to.
		ListView calls = logs.get().getListView();
		calls.measure(0, 0);
		calls.layout(0, 0, 100, 1);
		assertEquals(1, calls.getFirstVisiblePosition());
		int screenOff = Phone.receivers(Intent.ACTION_SCREEN_OFF);
		logs.destroy();
		assertEquals(screenOff - 1, Phone.receivers(Intent.ACTION_SCREEN_OFF));
	}
}
