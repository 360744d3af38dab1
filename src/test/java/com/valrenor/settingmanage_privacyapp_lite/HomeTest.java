package com.valrenor.settingmanage_privacyapp_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void setUp() {
		Phone.setUp();
	}

	private static ActivityController<Home> home(String tab) {
		Intent intent = new Intent(Phone.context(), Home.class).putExtra("tab_index", tab);
		return Robolectric.buildActivity(Home.class, intent).setup();
	}

	@Test
	public void opensItsFourTabsAndTheGivenOne() {
		Home home = home("3").get();
		assertEquals(4, home.getTabWidget().getTabCount());
		assertTrue(home.getLocalActivityManager().getCurrentActivity() instanceof CallLogViewer);
		Class<?>[] tabs = { OnOff.class, Contacts.class, SmsViewer.class, CallLogViewer.class };
		for (int i = 0; i < tabs.length; i++) {
			home.getTabHost().setCurrentTab(i);
			assertEquals(tabs[i], home.getLocalActivityManager().getCurrentActivity().getClass());
		}
	}

	@Test
	public void closesOnScreenOff() {
		Home home = home("0").get();
		home.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Phone.idle();
		assertTrue(home.isFinishing());
	}

	@Test
	public void closesTenMinutesAfterPauseUnlessResumed() {
		ActivityController<Home> controller = home("0");
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
		assertFalse(controller.get().isFinishing());

		controller.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
		assertTrue(controller.get().isFinishing());
	}
}
