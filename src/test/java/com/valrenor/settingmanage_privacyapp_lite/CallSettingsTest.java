package com.valrenor.settingmanage_privacyapp_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallSettingsTest {

	@Before
	public void setUp() {
		Phone.setUp();
	}

	private static int stored() {
		TemporaryDataManager settings = new TemporaryDataManager(Phone.context());
		settings.connectDB();
		return settings.getInt("call_notify");
	}

	private static int checkbox(CallSettings settings) {
		ListView list = settings.getListView();
		ImageView check = (ImageView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.chkNotification);
		return shadowOf(check.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void togglesCallNotificationsAndRestoresTheDefault() {
		CallLogViewer viewer = Phone.tab(3, CallLogViewer.class);
		shadowOf(viewer).clickMenuItem(3);
		CallSettings settings = Phone.next(viewer, CallSettings.class);
		assertEquals(1, stored());
		assertEquals(R.drawable.checkbox_checked, checkbox(settings));

		shadowOf(settings.getListView()).performItemClick(1);
		assertEquals(2, stored());
		assertEquals(R.drawable.checkbox_unchecked, checkbox(settings));

		shadowOf(settings).clickMenuItem(1);
		assertEquals(1, stored());
		TemporaryDataManager flags = new TemporaryDataManager(Phone.context());
		flags.connectDB();
		assertTrue(flags.getBoolean("notifications"));
		assertEquals(R.drawable.checkbox_checked, checkbox(settings));
		shadowOf(settings.getListView()).performItemClick(1);
		assertEquals(2, stored());
	}
}
