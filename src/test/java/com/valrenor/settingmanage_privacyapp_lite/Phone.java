package com.valrenor.settingmanage_privacyapp_lite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import phone.PhoneStoreProvider;

/**
 * Plays the phone for the start and the tests: registers the stand-in of the phone's stores and
 * does the system's part in running the services that the app starts and stops.
 */
final class Phone {

	/** Robolectric's TelecomManager ends no call; this one counts the calls it is asked to end. */
	@Implements(TelecomManager.class)
	public static class Telecom extends ShadowTelecomManager {
		static int callsEnded;

		@Implementation
		@Override
		public boolean endCall() {
			callsEnded++;
			return true;
		}
	}

	/** Robolectric's SmsManager has no SMS service to ask how to split a text; this one splits it. */
	@Implements(SmsManager.class)
	public static class Sms extends ShadowSmsManager {
		@Implementation
		protected ArrayList<String> divideMessage(String text) {
			return SmsMessage.fragmentText(text);
		}

		/** Set, it refuses to send, as a phone without SMS service would. */
		static boolean refuse;

		@Implementation
		@Override
		protected void sendMultipartTextMessage(String address, String center, ArrayList<String> parts,
				ArrayList<PendingIntent> sent, ArrayList<PendingIntent> delivered) {
			if (refuse)
				throw new IllegalStateException("no SMS service");
			super.sendMultipartTextMessage(address, center, parts, sent, delivered);
		}

		/** The default SmsManager outlives a test; what it last sent is forgotten between tests. */
		static void forget() {
			((Sms) Shadow.extract(SmsManager.getDefault())).lastTextMultipartParams = null;
			refuse = false;
		}
	}

	private static final Map<String, ServiceController<?>> running = new LinkedHashMap<>();

	static void setUp() {
		Robolectric.setupContentProvider(PhoneStoreProvider.class, "com.android.contacts;sms;call_log");
		running.clear();
		Telecom.callsEnded = 0;
		Sms.forget();
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Builds each service the app started, destroys each it stopped, and lists those running. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static void runServices() throws Exception {
		idle();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent intent;
		while ((intent = app.getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			ServiceController controller = running.get(name);
			if (controller == null) {
				controller = Robolectric.buildService((Class) Class.forName(name), intent).create();
				running.put(name, controller);
			}
			controller.startCommand(0, 1);
		}
		while ((intent = app.getNextStoppedService()) != null) {
			ServiceController<?> controller = running.remove(intent.getComponent().getClassName());
			if (controller != null)
				controller.destroy();
		}
		List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
		for (String name : running.keySet()) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(context(), name);
			services.add(info);
		}
		shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(services);
		idle();
	}

	/** Clicks a dialog's button; the dialog hands the click on through the main looper. */
	static void click(android.app.Dialog dialog, int button) {
		((android.app.AlertDialog) dialog).getButton(button).performClick();
		idle();
	}

	/** Waits for work that the app hands to a thread of its own and then to the main looper. */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		if (!done.getAsBoolean())
			throw new AssertionError("timed out");
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** How many registered receivers listen for the given action. */
	static int receivers(String action) {
		int count = 0;
		for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication())
				.getRegisteredReceivers())
			if (receiver.intentFilter.hasAction(action))
				count++;
		return count;
	}

	static void addContact(String name, String number) {
		ContentValues values = new ContentValues();
		values.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
		values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
		context().getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				values);
	}

	/** An SMS in the phone's store; type 1 is received, 2 sent. */
	static void addSms(String address, String body, int type, long date) {
		ContentValues values = new ContentValues();
		values.put("thread_id", 1);
		values.put("address", address);
		values.put("date", date);
		values.put("read", 0);
		values.put("type", type);
		values.put("body", body);
		context().getContentResolver().insert(Uri.parse("content://sms"), values);
		idle();
	}

	static void addCall(String number, int type, long date, int duration) {
		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.NUMBER, number);
		values.put(CallLog.Calls.TYPE, type);
		values.put(CallLog.Calls.DATE, date);
		values.put(CallLog.Calls.DURATION, duration);
		values.put(CallLog.Calls.NEW, 1);
		context().getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
		idle();
	}

	/** A contact's settings as Contacts stores them (sms, call and call_block flags, mode). */
	static void privateNumber(String number, String name, int sms, int call, int block, int mode) {
		DataManager dataManager = new DataManager(context()).open();
		dataManager.insertPrivateNumberSettings(number, name, sms, call, block, mode);
		dataManager.close();
	}

	/** A message already hidden in the app's store; type "1" received, "2" sent. */
	static void hiddenSms(String address, String body, String type, long date) {
		DataManager dataManager = new DataManager(context()).open();
		dataManager.insertMessage("1", "1", address, "", String.valueOf(date), "", "0", "",
				type, "", "", body, "", "");
		dataManager.close();
	}

	/** A call already hidden in the app's store. */
	static void hiddenCall(String number, String type, long date, int duration) {
		DataManager dataManager = new DataManager(context()).open();
		dataManager.insertCalllog("1", "", "1", String.valueOf(duration), "", "", number, type,
				String.valueOf(date));
		dataManager.close();
	}

	/** Home, opened on the given tab as Login opens it, and that tab's activity. */
	static <T extends Activity> T tab(int index, Class<T> type) {
		Intent intent = new Intent(context(), Home.class).putExtra("tab_index", String.valueOf(index));
		Home home = Robolectric.buildActivity(Home.class, intent).setup().get();
		return type.cast(home.getLocalActivityManager().getCurrentActivity());
	}

	/** Follows the launcher to Login, passes it (signing up on a first run) and returns Home. */
	static Home passLogin(Activity launcher) {
		Login login = next(launcher, Login.class);
		((EditText) login.findViewById(R.id.password_edit)).setText("secret");
		EditText confirm = (EditText) login.findViewById(R.id.confirm_password_edit);
		if (confirm != null)
			confirm.setText("secret");
		login.findViewById(R.id.ok_button).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		return next(login, Home.class);
	}

	/** The activity that the given one started last, built and shown. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName()))
			throw new AssertionError("expected " + type.getSimpleName() + ", got " + intent);
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
