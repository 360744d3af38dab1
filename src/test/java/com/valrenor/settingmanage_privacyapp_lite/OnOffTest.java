package com.valrenor.settingmanage_privacyapp_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OnOffTest {

	@Before
	public void setUp() {
		Phone.setUp();
	}

	private static int runningServices() {
		ActivityManager am = (ActivityManager) Phone.context().getSystemService(Context.ACTIVITY_SERVICE);
		return am.getRunningServices(50).size();
	}

	@Test
	public void startsBothServicesAndStopsThemWhenConfirmed() throws Exception {
		OnOff onOff = Phone.tab(0, OnOff.class);
		Button start = (Button) onOff.findViewById(R.id.start);
		assertEquals(onOff.getString(R.string.onoff_tab_start_hiding_button), start.getText());

		start.performClick();
		Phone.runServices();
		assertEquals(2, runningServices());
		assertEquals(onOff.getString(R.string.onoff_tab_stop_hiding_button), start.getText());

		start.performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		Phone.click(ask, DialogInterface.BUTTON_NEGATIVE);
		Phone.runServices();
		assertEquals(2, runningServices());

		start.performClick();
		Phone.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		Phone.runServices();
		assertEquals(0, runningServices());
		assertEquals(onOff.getString(R.string.onoff_tab_start_hiding_button), start.getText());
	}

	@Test
	public void showsTheStopButtonWhenHidingRuns() throws Exception {
		Phone.tab(0, OnOff.class).findViewById(R.id.start).performClick();
		Phone.runServices();
		Button start = (Button) Phone.tab(0, OnOff.class).findViewById(R.id.start);
		assertEquals(start.getContext().getString(R.string.onoff_tab_stop_hiding_button), start.getText());
	}

	@Test
	public void importantMessageCanBeTurnedOff() {
		Phone.tab(0, OnOff.class);
		AlertDialog important = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(important);
		Phone.click(important, DialogInterface.BUTTON_POSITIVE);
		ShadowAlertDialog.reset();
		Phone.tab(0, OnOff.class);
		important = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(important.isShowing());

		Phone.click(important, DialogInterface.BUTTON_NEGATIVE);
		ShadowAlertDialog.reset();
		Phone.tab(0, OnOff.class);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
