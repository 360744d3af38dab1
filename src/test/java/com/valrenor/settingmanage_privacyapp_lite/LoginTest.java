package com.valrenor.settingmanage_privacyapp_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() {
		Phone.setUp();
	}

	private static Login start() {
		SettingsManager_Main main = Robolectric.buildActivity(SettingsManager_Main.class).setup().get();
		return Phone.next(main, Login.class);
	}

	private static void type(Login login, int id, String text) {
		((EditText) login.findViewById(id)).setText(text);
	}

	private static String message(Login login) {
		return ((TextView) login.findViewById(R.id.message)).getText().toString();
	}

	@Test
	public void signUpThenLogInOpensHome() {
		Login signup = start();
		assertNotNull(signup.findViewById(R.id.confirm_password_edit));

		signup.findViewById(R.id.ok_button).performClick();
		assertEquals(signup.getString(R.string.login_input_error), message(signup));

		type(signup, R.id.password_edit, "secret");
		type(signup, R.id.confirm_password_edit, "other");
		signup.findViewById(R.id.ok_button).performClick();
		assertEquals(signup.getString(R.string.login_unmatch_passwords), message(signup));

		type(signup, R.id.confirm_password_edit, "secret");
		signup.findViewById(R.id.ok_button).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Home home = Phone.next(signup, Home.class);
		assertEquals(0, home.getTabHost().getCurrentTab());

		Login login = start();
		assertNull(login.findViewById(R.id.confirm_password_edit));
		type(login, R.id.password_edit, "wrong");
		login.findViewById(R.id.ok_button).performClick();
		assertEquals(login.getString(R.string.login_failed_login), message(login));

		type(login, R.id.password_edit, "secret");
		login.findViewById(R.id.ok_button).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(0, Phone.next(login, Home.class).getTabHost().getCurrentTab());
	}

	@Test
	public void storesNoPlainPasswordAndMatchesTheUserToo() {
		DataManager dataManager = new DataManager(Phone.context()).open();
		dataManager.insertLogincredentials("localuser", "secret");
		Cursor stored = dataManager.fetchAllLogincredentials();
		stored.moveToFirst();
		assertFalse(stored.getString(1).contains("secret"));
		assertEquals(1, dataManager.fetchLogincredentials("localuser", "secret").getCount());
		assertEquals(0, dataManager.fetchLogincredentials("someone", "secret").getCount());
		dataManager.close();
	}
}
