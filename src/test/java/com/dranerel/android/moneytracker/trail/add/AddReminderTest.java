/*
 * Drives the reminder screens end to end under Robolectric. The main grid opens the reminder list,
 * and its add button or a row tap opens the add form. The form is filled by clicking its fields,
 * dialogs and spinners, then saved. Robolectric only records launches, so each started activity is
 * built by hand from the intent the previous screen recorded. Results are checked in the reminder
 * table through the content resolver, and in the list's adapter after the main looper is drained.
 */
package com.dranerel.android.moneytracker.trail.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dranerel.android.moneytracker.trail.MainActivity;
import com.dranerel.android.moneytracker.trail.R;
import com.dranerel.android.moneytracker.trail.ReminderList;
import com.dranerel.android.moneytracker.trail.Utils;
import com.dranerel.android.moneytracker.trail.db.Account;
import com.dranerel.android.moneytracker.trail.db.Category;
import com.dranerel.android.moneytracker.trail.db.DateSerializer;
import com.dranerel.android.moneytracker.trail.db.Reminder;

@RunWith(RobolectricTestRunner.class)
public class AddReminderTest {

	/**
	 * Shared by the helpers that insert accounts and categories and read back reminders.
	 */
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	@Test
	public void addsReminderFromMainScreenAndListsIt() {
		// Stored without a type column; its returned row id is what the account picker must save.
		long bank = id(Account.CONTENT_URI, Account.ACCOUNT_NAME, "Bank", null, 0);
		long housing = id(Category.CONTENT_URI, Category.CATERGORY_NAME, "Housing", Category.CATERGORY_TYPE,
				Utils.CATEGORY_TYPE_EXPENDITURE);
		ReminderList list = openList();
		AddReminder add = openAdd(list);
		type(add, "Rent", "12.5");
		add.findViewById(R.id.account_name).performClick();
		// Row 1, because the account list opens with the default Cash account; the stored
		// ACCOUNT_ID below is expected to be Bank's id.
		pick(1);
		add.findViewById(R.id.category_name).performClick();
		// Row 0 is expected to be Housing, the only category this test inserts.
		pick(0);
		add.findViewById(R.id.date).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based, so 11 is December and the payment date is 20 December 2030.
		picker.updateDate(2030, 11, 20);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Drains the main looper so the chosen date has reached the form before the spinners are
		// set and the form is saved.
		idle();
		((Spinner) add.findViewById(R.id.remind_type)).setSelection(2);
		((Spinner) add.findViewById(R.id.mode)).setSelection(3);
		((Spinner) add.findViewById(R.id.remind_before)).setSelection(4);
		((Spinner) add.findViewById(R.id.add_to_payment)).setSelection(1);
		// Save is expected to store the reminder, show the reminder_added toast and close the
		// form.
		add.findViewById(R.id.save).performClick();
		assertEquals(add.getString(R.string.reminder_added), ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());

		Cursor c = reminders();
		assertEquals(1, c.getCount());
		// The picked day at 00:00, which is how a date picked without a time is expected to be
		// stored.
		long paid = new DateSerializer(2030, 11, 20, 0, 0).getSerializedDate();
		assertEquals("Rent", c.getString(c.getColumnIndex(Reminder.CONTACT_NAME)));
		assertEquals(bank, c.getLong(c.getColumnIndex(Reminder.ACCOUNT_ID)));
		assertEquals(housing, c.getLong(c.getColumnIndex(Reminder.CATERGORY_ID)));
		assertEquals(12.5, c.getDouble(c.getColumnIndex(Reminder.AMOUNT)), 0);
		assertEquals(paid, c.getLong(c.getColumnIndex(Reminder.PAYMENT_DATE)));
		// A monthly reminder comes one day before its payment.
		assertEquals(paid - 86400000L, c.getLong(c.getColumnIndex(Reminder.REMINDER_DATE)));
		// Spinner position 2 is stored as type 3, the monthly type that rule follows; the week
		// chosen for remind_before does not move the reminder date.
		assertEquals(3, c.getInt(c.getColumnIndex(Reminder.REMIND_TYPE)));
		// Mode position 3 is expected to be the cheque mode, and remind_before position 4 the week
		// choice.
		assertEquals(Utils.PAYMENT_MODE_CHEQUE, c.getInt(c.getColumnIndex(Reminder.PAYMENT_MODE)));
		assertEquals(Utils.REMINDER_BEFORE_WEEK, c.getInt(c.getColumnIndex(Reminder.REMIND_BEFORE)));
		// An expenditure category offers only [no, expenditure].
		assertEquals(Utils.REMINDER_ADD_TO_PAYMENT_EXPENDITURE, c.getInt(c.getColumnIndex(Reminder.IS_ADD_TO_PAYMENT)));

		// Lets the list, built before the form, pick up the new row before its adapter is read.
		idle();
		ListView lv = list.getListView();
		assertEquals(1, lv.getAdapter().getCount());
		TextView row = lv.getAdapter().getView(0, null, lv).findViewById(R.id.item_title);
		assertEquals("Rent", row.getText().toString());
	}

	@Test
	public void refusesEmptyNameAndBadAmounts() {
		// One form is reused for every case; type() overwrites both fields each time, so only the
		// expected error changes.
		AddReminder add = openAdd(openList());
		// Each case is a name, an amount and the name of the string resource its toast must show.
		// A name of one space counts as empty, and both zero and text are invalid amounts.
		String[][] cases = { { " ", "5", "name_empty" }, { "Rent", "", "amount_empty" },
				{ "Rent", "0", "invalid_amount" }, { "Rent", "abc", "invalid_amount" } };
		for (String[] k : cases) {
			type(add, k[0], k[1]);
			add.findViewById(R.id.save).performClick();
			// Looks the resource up by name at run time, so each case can name its message as a
			// plain string.
			int msg = add.getResources().getIdentifier(k[2], "string", add.getPackageName());
			assertEquals(add.getString(msg), ShadowToast.getTextOfLatestToast());
		}
		// No case may insert a row, and the form must stay open after every refusal.
		assertEquals(0, reminders().getCount());
		assertFalse(add.isFinishing());
	}

	@Test
	public void editsThenDeletesFromOverflowAndContextMenu() {
		long housing = id(Category.CONTENT_URI, Category.CATERGORY_NAME, "Housing", Category.CATERGORY_TYPE,
				Utils.CATEGORY_TYPE_EXPENDITURE);
		// Two reminders are inserted straight through the provider, bypassing the form. Both use
		// type 4 and a debit-card mode, are dated 1 June 2030 (month 5 is June), and name no
		// account.
		for (String name : new String[] { "Rent", "Gym" }) {
			ContentValues v = new ContentValues();
			v.put(Reminder.CONTACT_NAME, name);
			v.put(Reminder.CATERGORY_ID, housing);
			v.put(Reminder.AMOUNT, 10);
			v.put(Reminder.REMIND_TYPE, 4);
			v.put(Reminder.PAYMENT_MODE, Utils.PAYMENT_MODE_DEBIT_CARD);
			v.put(Reminder.REMIND_BEFORE, 3);
			v.put(Reminder.IS_ADD_TO_PAYMENT, Utils.REMINDER_ADD_TO_PAYMENT_EXPENDITURE);
			v.put(Reminder.PAYMENT_DATE, new DateSerializer(2030, 5, 1, 0, 0).getSerializedDate());
			resolver.insert(Reminder.CONTENT_URI, v);
		}
		ReminderList list = openList();
		ListView lv = list.getListView();
		// The first row's id is kept so the edited row can be queried directly after the form
		// closes.
		long rowId = lv.getAdapter().getItemId(0);
		AddReminder add = openEdit(list);
		// In edit mode the save button shows the update string, and the form is prefilled from the
		// row, with amount 10 shown without decimals.
		assertEquals(add.getString(R.string.update), text(add, R.id.save));
		assertEquals("Housing", text(add, R.id.category_name));
		assertEquals("10", text(add, R.id.amount));
		((TextView) add.findViewById(R.id.amount)).setText("20");
		// Only the amount changes; the asserts that follow check that the other fields are written
		// back unchanged.
		add.findViewById(R.id.save).performClick();
		assertEquals(add.getString(R.string.reminder_updated), ShadowToast.getTextOfLatestToast());
		Cursor c = resolver.query(ContentUris.withAppendedId(Reminder.CONTENT_URI, rowId), null, null, null, null);
		c.moveToFirst();
		assertEquals(20, c.getDouble(c.getColumnIndex(Reminder.AMOUNT)), 0);
		assertEquals(4, c.getInt(c.getColumnIndex(Reminder.REMIND_TYPE)));
		assertEquals(Utils.PAYMENT_MODE_DEBIT_CARD, c.getInt(c.getColumnIndex(Reminder.PAYMENT_MODE)));
		assertEquals(3, c.getInt(c.getColumnIndex(Reminder.REMIND_BEFORE)));
		assertEquals(Utils.REMINDER_ADD_TO_PAYMENT_EXPENDITURE, c.getInt(c.getColumnIndex(Reminder.IS_ADD_TO_PAYMENT)));
		// These reminders name no existing account, so the account the screen shows is the one saved.
		assertEquals("Cash", text(add, R.id.account_name));
		// Id 1 is the account the screen labels Cash.
		assertEquals(1, c.getLong(c.getColumnIndex(Reminder.ACCOUNT_ID)));
		// Updating must not insert a second row.
		assertEquals(2, reminders().getCount());
		assertTrue(add.isFinishing());

		add = openEdit(list);
		// The account_transfer button opens the overflow popup held in popupWindowDogs; its first
		// entry deletes the reminder being edited and closes the form.
		add.findViewById(R.id.account_transfer).performClick();
		ListView menu = (ListView) add.popupWindowDogs.getContentView();
		menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
		assertTrue(add.isFinishing());
		assertEquals(1, reminders().getCount());

		// Drains the looper so the list has reloaded after the deletion before its first child is
		// long-pressed.
		idle();
		lv.showContextMenuForChild(lv.getChildAt(0));
		// Entry 1 of the context menu deletes the remaining row.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		assertEquals(0, reminders().getCount());
	}

	private ReminderList openList() {
		// Goes through the main screen as a user would; grid cell 5 opens the reminder list.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AdapterView<?> grid = main.findViewById(R.id.gridview);
		grid.performItemClick(grid.getAdapter().getView(5, null, grid), 5, 5);
		// Robolectric records the started intent instead of launching it, so the list is built
		// from that intent.
		return Robolectric.buildActivity(ReminderList.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private AddReminder openAdd(Activity list) {
		// The add_to_list button starts the form, whose intent is replayed the same way.
		list.findViewById(R.id.add_to_list).performClick();
		return Robolectric.buildActivity(AddReminder.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	/** Taps the list's first row, which opens it for editing. */
	private AddReminder openEdit(ReminderList list) {
		ListView lv = list.getListView();
		// Passes the adapter's row id as the click id, as a real tap would.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, lv.getAdapter().getItemId(0));
		return Robolectric.buildActivity(AddReminder.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	/** Taps row pos of the account or category list dialog. */
	private void pick(int pos) {
		// Reads the dialog opened last, so this must run right after the click that opens it.
		ListView lv = ShadowDialog.getLatestDialog().findViewById(R.id.list);
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, lv.getAdapter().getItemId(pos));
	}

	private void type(Activity add, String name, String amount) {
		((TextView) add.findViewById(R.id.contact_name)).setText(name);
		((TextView) add.findViewById(R.id.amount)).setText(amount);
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Inserts one row with a name and, when typeColumn is not null, a type: accounts pass null and
	 * categories pass their category type. Returns the new row's id, parsed from the inserted uri.
	 */
	private long id(Uri uri, String nameColumn, String name, String typeColumn, int type) {
		ContentValues v = new ContentValues();
		v.put(nameColumn, name);
		if (typeColumn != null) {
			v.put(typeColumn, type);
		}
		return ContentUris.parseId(resolver.insert(uri, v));
	}

	private Cursor reminders() {
		// Returns every reminder, already moved to the first row so single-row asserts can read
		// columns at once.
		Cursor c = resolver.query(Reminder.CONTENT_URI, null, null, null, null);
		c.moveToFirst();
		return c;
	}

	private static void idle() {
		// Runs every task queued on the main thread's looper so far.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
