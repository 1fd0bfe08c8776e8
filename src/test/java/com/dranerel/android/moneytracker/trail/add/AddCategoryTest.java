/*
 * Checks category screens end to end: categories are created through AddCategory, read back from a
 * fresh CategoryList, and edited by clicking their rows. The same tests drive the actions in
 * AddCategory's overflow popup and AddPayment's category picker, which shows only categories of
 * the right type. Each helper builds its own activity through Robolectric, so each check reads
 * what was stored rather than an adapter already on screen. The next and rows helpers come from
 * AddContactTest, where next consumes the intent the previous screen started.
 */
package com.dranerel.android.moneytracker.trail.add;

import static com.dranerel.android.moneytracker.trail.add.AddContactTest.next;
import static com.dranerel.android.moneytracker.trail.add.AddContactTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dranerel.android.moneytracker.trail.CategoryList;
import com.dranerel.android.moneytracker.trail.MainActivity;
import com.dranerel.android.moneytracker.trail.R;
import com.dranerel.android.moneytracker.trail.Utils;
import com.dranerel.android.moneytracker.trail.ViewTransaction;
import com.dranerel.android.moneytracker.trail.db.Payment;

@RunWith(RobolectricTestRunner.class)
public class AddCategoryTest {

	/**
	 * Spinner positions of the category type; the row checks below show 0 listed as Revenue, 1 as
	 * Expenditure and 2 as Global.
	 */
	private static final int REVENUE = 0, EXPENDITURE = 1, GLOBAL = 2;

	/** Fills the form (type is a spinner position) and presses Save; returns the toast. */
	private static String save(AddCategory add, String name, int type) {
		((EditText) add.findViewById(R.id.category_name)).setText(name);
		((Spinner) add.findViewById(R.id.category_type)).setSelection(type);
		add.findViewById(R.id.save).performClick();
		// This is the latest toast shown anywhere in the test, so a click that shows no toast
		// would yield an earlier toast's text.
		return ShadowToast.getTextOfLatestToast();
	}

	private static void add(String name, int type) {
		// The activity is thrown away; later checks only look at the stored category.
		save(Robolectric.buildActivity(AddCategory.class).setup().get(), name, type);
	}

	private static CategoryList list() {
		// A new CategoryList on each call reads current data, so rows added or renamed by other
		// activities appear.
		return Robolectric.buildActivity(CategoryList.class).setup().get();
	}

	/** Name and type label of each row. */
	private static List<String> typedRows(ListView list) {
		List<String> out = new ArrayList<String>();
		List<String> names = rows(list);
		for (int i = 0; i < names.size(); i++) {
			// The R.id.amount view of a category row holds its type label, and rows() walks the
			// same adapter, so index i pairs each name with its own label, for example "Food
			// Expenditure".
			out.add(names.get(i) + " " + ((TextView) list.getAdapter().getView(i, null, list)
					.findViewById(R.id.amount)).getText());
		}
		return out;
	}

	private static AddCategory open(int position) {
		CategoryList list = list();
		// Rows are sorted by name, so position 0 is the alphabetically first category, not the
		// first one added.
		list.getListView().performItemClick(null, position, list.getListAdapter().getItemId(position));
		// Clicking a row must start AddCategory for that row; next fails otherwise.
		return next(list, AddCategory.class);
	}

	/** Opens the overflow popup and returns its list. */
	private static ListView overflow(AddCategory edit) {
		edit.findViewById(R.id.account_transfer).performClick();
		// The button with id account_transfer opens the overflow popup, and its content is read
		// from the application's latest popup window.
		return (ListView) shadowOf(edit.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static List<String> labels(ListView popup) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < popup.getAdapter().getCount(); i++) {
			// Each popup row is itself a TextView, unlike list rows, which keep their text in
			// item_title.
			out.add(((TextView) popup.getAdapter().getView(i, null, popup)).getText().toString());
		}
		return out;
	}

	private static void choose(AddCategory edit, int label) {
		ListView popup = overflow(edit);
		// The label is matched by its localized text; a missing label gives -1, and the getView
		// call then fails the test.
		int i = labels(popup).indexOf(edit.getString(label));
		popup.performItemClick(popup.getAdapter().getView(i, null, popup), i, i);
	}

	@Test
	public void addsListsWithTypeAndEditsCategories() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((GridView) main.findViewById(R.id.gridview)).performItemClick(null, 4, 4);
		CategoryList list = next(main, CategoryList.class);
		list.findViewById(R.id.add_to_list).performClick();
		AddCategory add = next(list, AddCategory.class);
		// A new category confirms with category_added and closes the form.
		assertEquals(add.getString(R.string.category_added), save(add, "Salary", REVENUE));
		assertTrue(add.isFinishing());
		add("Food", EXPENDITURE);
		add("Gifts", GLOBAL);
		// Salary was added first but is listed last, which shows that rows are ordered by name.
		assertEquals(List.of("Food Expenditure", "Gifts Global", "Salary Revenue"), typedRows(list().getListView()));

		AddCategory edit = open(0);
		assertEquals("Food", ((EditText) edit.findViewById(R.id.category_name)).getText().toString());
		// The edit form restores the stored type, here spinner position 1.
		assertEquals(EXPENDITURE, ((Spinner) edit.findViewById(R.id.category_type)).getSelectedItemPosition());
		assertEquals(edit.getString(R.string.category_updated), save(edit, "Meals", GLOBAL));
		// Renaming Food to Meals moves it between Gifts and Salary and changes its label to
		// Global.
		assertEquals(List.of("Gifts Global", "Meals Global", "Salary Revenue"), typedRows(list().getListView()));
	}

	@Test
	public void refusesAnEmptyOrUsedName() {
		add("Rent", EXPENDITURE);
		add("Tax", EXPENDITURE);
		AddCategory add = Robolectric.buildActivity(AddCategory.class).setup().get();
		// A name of only a space counts as empty.
		assertEquals(add.getString(R.string.category_name_empty), save(add, " ", GLOBAL));
		// The duplicate check ignores case: "rent" clashes with Rent.
		assertEquals(add.getString(R.string.category_name_exists), save(add, "rent", GLOBAL));
		AddCategory edit = open(0);
		assertEquals(add.getString(R.string.category_name_empty), save(edit, "", GLOBAL));
		// Renaming Rent to "TAX" clashes with Tax, so editing applies the same case-insensitive
		// check against the other categories.
		assertEquals(add.getString(R.string.category_name_exists), save(edit, "TAX", GLOBAL));
		// A refused save leaves both forms open and changes no row.
		assertFalse(add.isFinishing() || edit.isFinishing());
		assertEquals(List.of("Rent Expenditure", "Tax Expenditure"), typedRows(list().getListView()));
	}

	@Test
	public void offersAddsViewAndDeleteButKeepsTheLastCategory() {
		add("Bonus", REVENUE);
		add("Misc", GLOBAL);
		AddCategory bonus = open(0);
		// The id is turned into a string because the extra it is compared with is a string.
		String id = "" + list().getListAdapter().getItemId(0);
		// A Revenue category offers three actions: add revenue, view transactions and delete.
		assertEquals(List.of(bonus.getString(R.string.add_revenue), bonus.getString(R.string.menu_view_trans),
				bonus.getString(R.string.menu_delete)), labels(overflow(bonus)));
		choose(bonus, R.string.add_revenue);
		// peek leaves the intent in place, so next can still consume it below.
		Intent pay = shadowOf(bonus).peekNextStartedActivity();
		assertEquals(id, pay.getStringExtra(Payment.CATERGORY_ID));
		AddPayment payment = next(bonus, AddPayment.class);
		assertEquals("Bonus", ((TextView) payment.findViewById(R.id.category_name)).getText().toString());
		// The payment form opened from a Revenue category is titled as revenue and shows that
		// category's name.
		assertEquals(payment.getString(R.string.revenue), ((TextView) payment.findViewById(R.id.title)).getText().toString());
		choose(bonus, R.string.menu_view_trans);
		next(bonus, ViewTransaction.class);

		AddCategory misc = open(1);
		// A Global category offers four actions, one more than Revenue because it can add
		// expenditure as well.
		assertEquals(4, labels(overflow(misc)).size());
		choose(misc, R.string.add_expenditure);
		// Adding expenditure passes Utils.DEBIT as a string payment type extra.
		assertEquals("" + Utils.DEBIT, next(misc, AddPayment.class).getIntent().getStringExtra(Utils.PAYMENT_TYPE_KEY));
		// Delete can also be reached through the options menu; it closes the form and removes the
		// row.
		shadowOf(misc).clickMenuItem(R.id.menu_delete);
		assertTrue(misc.isFinishing());
		assertEquals(List.of("Bonus Revenue"), typedRows(list().getListView()));

		AddCategory last = open(0);
		choose(last, R.string.menu_delete);
		// Deleting the last remaining category is refused with a toast; the form stays open and
		// the row stays.
		assertEquals(last.getString(R.string.delete_error_only_one_category), ShadowToast.getTextOfLatestToast());
		assertFalse(last.isFinishing());
		assertEquals(1, list().getListAdapter().getCount());
	}

	@Test
	public void paymentPickerShowsGlobalAndMatchingCategories() {
		add("Pay", REVENUE);
		add("Fuel", EXPENDITURE);
		add("Other", GLOBAL);
		// The credit picker lists Global and Revenue categories, sorted by name; the debit picker
		// lists Expenditure and Global.
		assertEquals(List.of("Other", "Pay"), picked(Utils.CREDIT));
		assertEquals(List.of("Fuel", "Other"), picked(Utils.DEBIT));
	}

	/** Opens AddPayment's category picker, checks its rows and picks the first. */
	private static List<String> picked(int type) {
		// The payment type goes in as a string extra, as the app expects.
		Intent intent = new Intent().putExtra(Utils.PAYMENT_TYPE_KEY, "" + type);
		AddPayment pay = Robolectric.buildActivity(AddPayment.class, intent).setup().get();
		pay.findViewById(R.id.category_icon).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The picker's add button must start AddCategory; next consumes that intent and asserts
		// its target.
		dialog.findViewById(R.id.add_to_list).performClick();
		next(pay, AddCategory.class);
		ListView list = (ListView) dialog.findViewById(R.id.list);
		List<String> names = rows(list);
		// Picking row 0 must write its name into the form's category_name view.
		list.performItemClick(null, 0, list.getAdapter().getItemId(0));
		assertEquals(names.get(0), ((TextView) pay.findViewById(R.id.category_name)).getText().toString());
		return names;
	}
}
