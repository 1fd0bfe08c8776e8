/*
 * Drives AddPayment against the app's content provider. Accounts, categories, contacts, templates
 * and payments are inserted directly, the form is opened with a type extra and an optional "_id"
 * extra, and saved payments are read back through the ContentResolver. The tests cover validation,
 * save-and-new, editing, duplicating, deleting, picks that survive a configuration change, and
 * filling the form from a template.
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dranerel.android.moneytracker.trail.MainActivity;
import com.dranerel.android.moneytracker.trail.PaymentsList;
import com.dranerel.android.moneytracker.trail.Preferences;
import com.dranerel.android.moneytracker.trail.R;
import com.dranerel.android.moneytracker.trail.Utils;
import com.dranerel.android.moneytracker.trail.db.Account;
import com.dranerel.android.moneytracker.trail.db.Category;
import com.dranerel.android.moneytracker.trail.db.Contact;
import com.dranerel.android.moneytracker.trail.db.DateSerializer;
import com.dranerel.android.moneytracker.trail.db.Payment;
import com.dranerel.android.moneytracker.trail.db.Template;

@RunWith(RobolectricTestRunner.class)
public class AddPaymentTest {

	/**
	 * Same as AddContactTest.next: consumes the started intent, checks its target and builds that
	 * activity with it.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static AddPayment open(int type, Long id) {
		Intent intent = new Intent().putExtra(Utils.PAYMENT_TYPE_KEY, "" + type);
		if (id != null) {
			// With an id, the form loads that stored payment for editing; both extras are strings.
			intent.putExtra("_id", "" + id);
		}
		return Robolectric.buildActivity(AddPayment.class, intent).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the row of the latest list dialog whose text is the given one. */
	private static void pick(String label) {
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView row = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.item_title);
			if (row.getText().toString().equals(label)) {
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				return;
			}
		}
		throw new AssertionError(label);
	}

	private static void pickDate(Activity a, int year, int month, int day) {
		a.findViewById(R.id.date).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months here are zero-based as in DatePicker, so (2023, 4, 6) is stored as
		// DateSerializer(2023, 4, 6, 0, 0).
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the date-set callback before the caller reads the form.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static long insert(Activity a, Uri uri, Object... pairs) {
		ContentValues v = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			// Arguments alternate column name and value, and each value is stored as text, for
			// example (NAME, "Bank") gives one column.
			v.put((String) pairs[i], "" + pairs[i + 1]);
		}
		// The new row id is parsed from the URI the insert returns.
		return ContentUris.parseId(a.getContentResolver().insert(uri, v));
	}

	private static Cursor row(Activity a, Uri uri, long id) {
		Cursor c = a.getContentResolver().query(ContentUris.withAppendedId(uri, id), null, null, null, null);
		// The row must exist; the cursor is left on it for get.
		assertTrue(c.moveToFirst());
		return c;
	}

	private static String get(Cursor c, String column) {
		return c.getString(c.getColumnIndex(column));
	}

	private static int count(Activity a, Uri uri) {
		Cursor c = a.getContentResolver().query(uri, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void addsRevenueFromTheMainScreenWithEveryField() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The category is inserted before the form opens, so the category picker lists it.
		long salary = insert(main, Category.CONTENT_URI, Category.CATERGORY_NAME, "Salary",
				Category.CATERGORY_TYPE, Utils.CATEGORY_TYPE_REVENUE);
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		// Grid cell 0 of the main screen leads to PaymentsList.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		PaymentsList list = next(main, PaymentsList.class);
		list.findViewById(R.id.add_to_list).performClick();
		AddPayment add = next(list, AddPayment.class);
		// A revenue form labels its contact field as payer.
		assertEquals(add.getString(R.string.payer), text(add, R.id.contact_name_textview));

		type(add, R.id.contact_name, " Alice ");
		type(add, R.id.amount, "12.5");
		add.findViewById(R.id.category_name).performClick();
		pick("Salary");
		pickDate(add, 2023, 4, 6);
		((Spinner) add.findViewById(R.id.mode)).setSelection(3);
		((Spinner) add.findViewById(R.id.status)).setSelection(1);
		type(add, R.id.reference_no, "R1");
		type(add, R.id.description, "N1");
		add.findViewById(R.id.save).performClick();
		assertEquals(add.getString(R.string.revenue_added), ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());

		Cursor p = add.getContentResolver().query(Payment.CONTENT_URI, null, null, null, null);
		assertEquals(1, p.getCount());
		p.moveToFirst();
		// Saving created a contact from the typed name, trimmed to "Alice", and the payment links
		// to it by CONTACT_ID.
		Cursor contact = row(add, Contact.CONTENT_URI, Long.parseLong(get(p, Payment.CONTACT_ID)));
		assertEquals("Alice", get(contact, Contact.CONTACT_NAME));
		assertEquals("Alice", get(p, Payment.CONTACT_NAME));
		assertEquals("" + Utils.CREDIT, get(p, Payment.TYPE));
		// No account was picked, so the payment goes to account 1.
		assertEquals("1", get(p, Payment.ACCOUNT_ID));
		assertEquals("" + salary, get(p, Payment.CATERGORY_ID));
		assertEquals(12.5, p.getDouble(p.getColumnIndex(Payment.AMOUNT)), 0);
		assertEquals("" + Utils.PAYMENT_MODE_CHEQUE, get(p, Payment.PAYMENT_MODE));
		assertEquals("" + Utils.PAYMENT_STATUS_UNCLEARED, get(p, Payment.STATUS));
		// The picked date is stored as a serialized long at midnight.
		assertEquals(new DateSerializer(2023, 4, 6, 0, 0).getSerializedDate(), p.getLong(p.getColumnIndex(Payment.PAYMENT_DATE)));
		assertEquals("R1", get(p, Payment.REFERENCE_NUMBER));
		assertEquals("N1", get(p, Payment.DESCRIPTION));
	}
	@Test
	public void refusesAnEmptyNameAndAnEmptyZeroOrUnparsableAmountThenSavesAndStartsANewOne() {
		AddPayment revenue = open(Utils.CREDIT, null);
		revenue.findViewById(R.id.save).performClick();
		// The name is checked first: with nothing typed, a revenue form complains about the payer
		// name.
		assertEquals(revenue.getString(R.string.payer_name_empty), ShadowToast.getTextOfLatestToast());
		AddPayment add = open(Utils.DEBIT, null);
		assertEquals(add.getString(R.string.payee), text(add, R.id.contact_name_textview));
		type(add, R.id.amount, "5");
		add.findViewById(R.id.save).performClick();
		// A debit form with an amount but no name complains about the payee name.
		assertEquals(add.getString(R.string.payee_name_empty), ShadowToast.getTextOfLatestToast());
		insert(add, Contact.CONTENT_URI, Contact.CONTACT_NAME, "Bob");
		// An existing contact is matched regardless of case; the saved payment keeps "Bob" and no
		// second contact is made.
		type(add, R.id.contact_name, "bob");
		// Each pair is an amount to type and the name of the string resource its toast must show,
		// looked up with getIdentifier: only a space is empty, while "0" and "abc" are invalid.
		String[][] refused = { { " ", "amount_empty" }, { "0", "invalid_amount" }, { "abc", "invalid_amount" } };
		for (String[] r : refused) {
			type(add, R.id.amount, r[0]);
			add.findViewById(R.id.save).performClick();
			assertEquals(r[0], add.getString(add.getResources().getIdentifier(r[1], "string", add.getPackageName())),
					ShadowToast.getTextOfLatestToast());
		}
		assertFalse(add.isFinishing());
		// None of the refused saves stored a payment.
		assertEquals(0, count(add, Payment.CONTENT_URI));

		type(add, R.id.amount, "7");
		// Save-and-new stores the payment, closes the form and starts a blank form of the same
		// type.
		add.findViewById(R.id.saveandnew).performClick();
		assertEquals(add.getString(R.string.expenditure_added), ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());
		AddPayment again = next(add, AddPayment.class);
		assertEquals("", text(again, R.id.amount));
		assertEquals(again.getString(R.string.expenditure), text(again, R.id.title));
		// Payment id 1 is the first row written to the empty table.
		Cursor p = row(add, Payment.CONTENT_URI, 1);
		assertEquals("Bob", get(p, Payment.CONTACT_NAME));
		assertEquals(1, count(add, Contact.CONTENT_URI));
	}

	@Test
	public void editsUpdatesDuplicatesAndDeletesAPaymentOpenedFromTheList() {
		Activity a = open(Utils.DEBIT, null);
		long id = insert(a, Payment.CONTENT_URI, Payment.TYPE, Utils.DEBIT, Payment.ACCOUNT_ID, 1, Payment.CONTACT_NAME,
				"Bob", Payment.AMOUNT, "10.25", Payment.PAYMENT_MODE, Utils.PAYMENT_MODE_DEBIT_CARD, Payment.STATUS,
				Utils.PAYMENT_STATUS_VOID, Payment.REFERENCE_NUMBER, "R", Payment.DESCRIPTION, "D", Payment.PAYMENT_DATE,
				new DateSerializer(2024, 0, 31, 0, 0).getSerializedDate());
		PaymentsList list = Robolectric.buildActivity(PaymentsList.class,
				new Intent().putExtra(Utils.PAYMENT_TYPE_KEY, "" + Utils.DEBIT)).setup().get();
		ExpandableListView lv = list.getExpandableListView();
		// The list's first child sits at flat position 1, below its group header, and is clicked
		// with the payment's own id.
		lv.performItemClick(lv.getExpandableListAdapter().getChildView(0, 0, true, null, lv), 1, id);
		AddPayment edit = next(list, AddPayment.class);
		assertEquals("Bob", text(edit, R.id.contact_name));
		assertEquals("10.25", text(edit, R.id.amount));
		// Debit card shows at mode position 2 and void at status position 3.
		assertEquals(2, ((Spinner) edit.findViewById(R.id.mode)).getSelectedItemPosition());
		assertEquals(3, ((Spinner) edit.findViewById(R.id.status)).getSelectedItemPosition());
		assertEquals("R", text(edit, R.id.reference_no));
		assertEquals("D", text(edit, R.id.description));
		// The stored zero-based month 0 is shown through getFormattedDate as month 1, so January
		// 31 is displayed.
		assertEquals(Preferences.getFormattedDate(edit, 2024, 1, 31), text(edit, R.id.date));
		// When an existing payment is opened, the save button reads update.
		assertEquals(edit.getString(R.string.update), text(edit, R.id.save));
		type(edit, R.id.amount, "20");
		edit.findViewById(R.id.save).performClick();
		assertEquals(edit.getString(R.string.expenditure_updated), ShadowToast.getTextOfLatestToast());
		// The updated amount is read back as the text "20".
		assertEquals("20", get(row(edit, Payment.CONTENT_URI, id), Payment.AMOUNT));

		AddPayment dup = open(Utils.DEBIT, id);
		// For an existing payment, the second button is labelled duplicate.
		assertEquals(dup.getString(R.string.duplicate), text(dup, R.id.saveandnew));
		dup.findViewById(R.id.saveandnew).performClick();
		// After duplicate, the save button reads save again, and saving inserts a copy instead of
		// updating, which makes two rows.
		assertEquals(dup.getString(R.string.save), text(dup, R.id.save));
		dup.findViewById(R.id.save).performClick();
		assertEquals(2, count(dup, Payment.CONTENT_URI));

		AddPayment del = open(Utils.DEBIT, id);
		del.findViewById(R.id.account_transfer).performClick();
		ListView popup = (ListView) del.popupWindowDogs.getContentView();
		// Row 0 of the form's popup deletes the payment and closes the form.
		popup.performItemClick(popup.getAdapter().getView(0, null, popup), 0, 0);
		assertTrue(del.isFinishing());
		assertEquals(1, count(del, Payment.CONTENT_URI));
		// The copy made above got the next id, id + 1.
		AddPayment del2 = open(Utils.DEBIT, id + 1);
		shadowOf(del2).clickMenuItem(R.id.menu_delete);
		assertEquals(0, count(del2, Payment.CONTENT_URI));
	}

	@Test
	public void turningThePhoneKeepsThePickedAccountCategoryAndDate() {
		ActivityController<AddPayment> controller = Robolectric.buildActivity(AddPayment.class,
				new Intent().putExtra(Utils.PAYMENT_TYPE_KEY, "" + Utils.DEBIT)).setup();
		AddPayment add = controller.get();
		long bank = insert(add, Account.CONTENT_URI, Account.ACCOUNT_NAME, "Bank");
		long food = insert(add, Category.CONTENT_URI, Category.CATERGORY_NAME, "Food", Category.CATERGORY_TYPE,
				Utils.CATEGORY_TYPE_EXPENDITURE);
		add.findViewById(R.id.account_name).performClick();
		pick("Bank");
		add.findViewById(R.id.category_name).performClick();
		pick("Food");
		pickDate(add, 2023, 4, 6);

		RuntimeEnvironment.setQualifiers("+land");
		// configurationChange recreates the activity, so get below returns the new instance, which
		// must keep the picked account, category and date.
		controller.configurationChange();
		add = controller.get();
		type(add, R.id.contact_name, "Bob");
		type(add, R.id.amount, "5");
		add.findViewById(R.id.save).performClick();
		Cursor p = row(add, Payment.CONTENT_URI, 1);
		assertEquals("" + bank, get(p, Payment.ACCOUNT_ID));
		assertEquals("" + food, get(p, Payment.CATERGORY_ID));
		assertEquals(new DateSerializer(2023, 4, 6, 0, 0).getSerializedDate(), p.getLong(p.getColumnIndex(Payment.PAYMENT_DATE)));
	}

	@Test
	public void aTemplateFillsTheFormAndAForeignCategoryIsRefused() {
		Activity a = open(Utils.DEBIT, null);
		long bank = insert(a, Account.CONTENT_URI, Account.ACCOUNT_NAME, "Bank");
		long rent = insert(a, Category.CONTENT_URI, Category.CATERGORY_NAME, "Rent", Category.CATERGORY_TYPE,
				Utils.CATEGORY_TYPE_EXPENDITURE);
		insert(a, Template.CONTENT_URI, Template.ACCOUNT_ID, bank, Template.CATERGORY_ID, rent, Template.CONTACT_NAME,
				"Landlord", Template.AMOUNT, "500", Template.PAYMENT_MODE, Utils.PAYMENT_MODE_CREDIT_CARD,
				Template.STATUS, Utils.PAYMENT_STATUS_RECONCILED, Template.REFERENCE_NUMBER, "T1",
				Template.DESCRIPTION, "monthly", Template.PAYMENT_DATE, new DateSerializer(2024, 2, 1, 0, 0).getSerializedDate());
		AddPayment add = open(Utils.DEBIT, null);
		add.findViewById(R.id.template).performClick();
		pick("Landlord");
		assertEquals("Bank", text(add, R.id.account_name));
		assertEquals("Landlord", text(add, R.id.contact_name));
		assertEquals("Rent", text(add, R.id.category_name));
		assertEquals("500", text(add, R.id.amount));
		// A credit card mode shows at position 1 and reconciled at status position 2.
		assertEquals(1, ((Spinner) add.findViewById(R.id.mode)).getSelectedItemPosition());
		assertEquals(2, ((Spinner) add.findViewById(R.id.status)).getSelectedItemPosition());
		// The template's zero-based month 2 is shown as month 3.
		assertEquals(Preferences.getFormattedDate(add, 2024, 3, 1), text(add, R.id.date));
		assertEquals("T1", text(add, R.id.reference_no));
		assertEquals("monthly", text(add, R.id.description));
		add.findViewById(R.id.save).performClick();
		Cursor p = row(add, Payment.CONTENT_URI, 1);
		assertEquals("" + bank, get(p, Payment.ACCOUNT_ID));
		assertEquals("" + rent, get(p, Payment.CATERGORY_ID));

		// Deleting the bank account and opening a revenue form makes the same template both lose
		// its account and carry a category of the wrong type.
		a.getContentResolver().delete(ContentUris.withAppendedId(Account.CONTENT_URI, bank), null, null);
		AddPayment revenue = open(Utils.CREDIT, null);
		revenue.findViewById(R.id.template).performClick();
		pick("Landlord");
		// The expenditure category is refused with a toast, and the category view shows
		// no_category.
		assertEquals(revenue.getString(R.string.add_template_to_payment_category_error), ShadowToast.getTextOfLatestToast());
		assertEquals(revenue.getString(R.string.no_category), text(revenue, R.id.category_name));
		// The account falls back to Cash, which is stored as account 1.
		assertEquals("Cash", text(revenue, R.id.account_name));
		revenue.findViewById(R.id.save).performClick();
		p = row(revenue, Payment.CONTENT_URI, 2);
		// With no category, the payment stores category id 0.
		assertEquals("0", get(p, Payment.CATERGORY_ID));
		assertEquals("1", get(p, Payment.ACCOUNT_ID));
	}
}
