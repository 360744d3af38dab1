package com.valrenor.settingmanage_privacyapp_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	@Before
	public void setUp() {
		Phone.setUp();
	}

	private static Contacts open() throws InterruptedException {
		Contacts contacts = Phone.tab(1, Contacts.class);
		Phone.await(() -> contacts.getListView().getCount() > 0);
		return contacts;
	}

	private static TextView row(ListActivity contacts, int position, int id) {
		ListView list = contacts.getListView();
		return (TextView) list.getAdapter().getView(position, null, list).findViewById(id);
	}

	private static int[] stored(String number) {
		DataManager dataManager = new DataManager(Phone.context()).open();
		Cursor c = dataManager.fetchPrivateNumberSetting(number);
		int[] sms_call = c.moveToFirst() ? new int[] { c.getInt(2), c.getInt(3) } : null;
		c.close();
		dataManager.close();
		return sms_call;
	}

	/** Taps a row, ticks the given choices of the mode dialog and presses OK. */
	private static void setMode(ListActivity contacts, int position, int... choices) {
		shadowOf(contacts.getListView()).performItemClick(position);
		// Lays the choices out, as showing them does, so that the list knows which are ticked.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).populateItems();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		for (int choice : choices)
			dialog.clickOnItem(choice);
		Phone.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void listsUserAddedThenPhoneBookContactsWithTheAlphabetJump() throws Exception {
		Phone.privateNumber("5559998888", "Zed", 0, 0, 0, -1);
		Phone.addContact("Carol", "5550001111");
		Phone.addContact("Alice", "+15551234567");
		Phone.addContact("Bob", "5557654321");
		Contacts contacts = open();

		assertEquals(4, contacts.getListView().getCount());
		assertEquals("Zed", row(contacts, 0, R.id.name).getText().toString());
		assertEquals(Color.GREEN, row(contacts, 0, R.id.name).getCurrentTextColor());
		assertEquals("Alice", row(contacts, 1, R.id.name).getText().toString());
		assertEquals("+1-555-123-4567", row(contacts, 1, R.id.number).getText().toString());
		assertEquals(Color.YELLOW, row(contacts, 1, R.id.name).getCurrentTextColor());
		assertEquals("Carol", row(contacts, 3, R.id.name).getText().toString());

		GridView letters = (GridView) contacts.findViewById(R.id.gridSortcontact);
		shadowOf(letters).performItemClick(3);
		assertEquals("C", ShadowToast.getTextOfLatestToast());
		assertEquals(3, contacts.getSelectedItemPosition());
	}

	@Test
	public void aTapSetsTheModeAndTheLiteLimitStopsAtFive() throws Exception {
		for (int i = 0; i < 6; i++)
			Phone.addContact("Name" + i, "555000000" + i);
		Contacts contacts = open();

		setMode(contacts, 5, 2);
		setMode(contacts, 5, 1, 2);
		assertEquals(null, stored("5550000005"));
		setMode(contacts, 0, 0, 2);
		assertEquals(1, stored("5550000000")[0]);
		assertEquals(1, stored("5550000000")[1]);
		ListView list = contacts.getListView();
		ImageView mode = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.imgMode);
		assertEquals(R.drawable.three, shadowOf(mode.getDrawable()).getCreatedFromResId());

		for (int i = 1; i < 5; i++)
			setMode(contacts, i, 1);
		assertEquals(0, stored("5550000004")[0]);
		assertEquals(1, stored("5550000004")[1]);

		ShadowAlertDialog.reset();
		shadowOf(list).performItemClick(5);
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		TextView message = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.customMessage);
		assertEquals(contacts.getString(R.string.use_restriction_message_part_1), message.getText().toString());

		setMode(contacts, 0, 0, 2);
		setMode(contacts, 0, 1);
		assertEquals(null, stored("5550000000"));
		shadowOf(list).performItemClick(5);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void theMenuAddsAContactAndTheContextMenuEditsAndDeletesIt() throws Exception {
		Phone.addContact("Alice", "5551234567");
		Contacts contacts = open();

		shadowOf(contacts).clickMenuItem(1);
		Intent request = shadowOf(contacts).peekNextStartedActivityForResult().intent;
		ContactsManager manager = Phone.next(contacts, ContactsManager.class);
		assertFalse(manager.findViewById(R.id.btnDone).isEnabled());
		((EditText) manager.findViewById(R.id.txtName)).setText("Dave");
		((EditText) manager.findViewById(R.id.txtNumber)).setText("+15552223333");
		manager.findViewById(R.id.btnDone).performClick();
		shadowOf(contacts).receiveResult(request, Activity.RESULT_OK, shadowOf(manager).getResultIntent());
		Phone.await(() -> contacts.getListView().getCount() == 2);
		assertEquals("Dave", row(contacts, 0, R.id.name).getText().toString());
		assertEquals(0, stored("5552223333")[0]);

		ListView list = contacts.getListView();
		shadowOf(list).populateItems();
		assertTrue(list.showContextMenuForChild(list.getChildAt(0)));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		request = shadowOf(contacts).peekNextStartedActivityForResult().intent;
		ContactsManager edit = Phone.next(contacts, ContactsManager.class);
		EditText name = (EditText) edit.findViewById(R.id.txtName);
		assertEquals("Dave", name.getText().toString());
		name.setText("David");
		edit.findViewById(R.id.btnDone).performClick();
		shadowOf(contacts).receiveResult(request, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		assertEquals("David", row(contacts, 0, R.id.name).getText().toString());
		DataManager dataManager = new DataManager(Phone.context()).open();
		assertEquals("David", dataManager.getContactName("5552223333", ""));
		dataManager.close();

		assertTrue(list.showContextMenuForChild(list.getChildAt(0)));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(1, list.getCount());
		assertEquals(null, stored("5552223333"));
	}

	@Test
	public void contactsSettingsKeepsAnUncheckedBlockOffAndStoredModesThroughASortByName()
			throws Exception {
		Phone.addContact("Alice", "5551234567");
		Phone.addContact("Bob", "5557654321");
		ContactsSettings settings = Robolectric.buildActivity(ContactsSettings.class).setup().get();
		Phone.await(() -> settings.getListView().getCount() == 2);

		setMode(settings, 1, 2);
		setMode(settings, 1, 1, 2);
		assertEquals(0, stored("5557654321")[1]);
		setMode(settings, 1, 0);
		ViewGroup root = (ViewGroup) settings.findViewById(R.id.txtDownload).getParent();
		root.getChildAt(2).performClick();
		Phone.await(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Bob", row(settings, 0, R.id.name).getText().toString());
		ListView list = settings.getListView();
		ImageView mode = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.imgMode);
		assertEquals(R.drawable.message, shadowOf(mode.getDrawable()).getCreatedFromResId());
	}
}
