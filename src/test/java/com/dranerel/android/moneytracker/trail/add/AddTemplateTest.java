/*
 * Tests templates, which store a name, amount, category, account, mode, status, date, reference
 * and description. The tests cover listing them, editing them, deleting them, and applying them to
 * a new payment. Each screen is reached by clicking the previous one and taking its started
 * activity, or is built fresh so its rows are queried again. Categories and accounts are inserted
 * straight through the content resolver, while templates are saved through the form, whose toast
 * text save() returns for comparison. The last test checks that a template whose category has the
 * other type fills a credit payment except for its category.
 */
package com.dranerel.android.moneytracker.trail.add;

import static com.dranerel.android.moneytracker.trail.add.AddContactTest.next;
import static com.dranerel.android.moneytracker.trail.add.AddContactTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dranerel.android.moneytracker.trail.MainActivity;
import com.dranerel.android.moneytracker.trail.Preferences;
import com.dranerel.android.moneytracker.trail.R;
import com.dranerel.android.moneytracker.trail.TemplateList;
import com.dranerel.android.moneytracker.trail.Utils;
import com.dranerel.android.moneytracker.trail.db.Account;
import com.dranerel.android.moneytracker.trail.db.Category;
import com.dranerel.android.moneytracker.trail.db.Template;
import com.dranerel.android.moneytracker.trail.db.Payment;

@RunWith(RobolectricTestRunner.class)
public class AddTemplateTest {

	/**
	 * Inserted straight through the provider, without a screen.
	 */
	private static void category(Activity context, String name, int type) {
		ContentValues values = new ContentValues();
		values.put(Category.CATERGORY_NAME, name);
		values.put(Category.CATERGORY_TYPE, type);
		context.getContentResolver().insert(Category.CONTENT_URI, values);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Picks row `position` of the list dialog that tapping `icon` opens. */
	private static void pick(Activity screen, int icon, int position) {
		screen.findViewById(icon).performClick();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		// The item view is null; only the position and the adapter's id for it are passed on.
		list.performItemClick(null, position, list.getAdapter().getItemId(position));
	}

	/** Fills a template form with a name, amount and the listed category at `category`, then saves it. */
	private static String save(AddTemplate form, String name, String amount, int category) {
		((EditText) form.findViewById(R.id.contact_name)).setText(name);
		((EditText) form.findViewById(R.id.amount)).setText(amount);
		// category is a row position in the category dialog, not a row id.
		pick(form, R.id.category_icon, category);
		form.findViewById(R.id.save).performClick();
		// Returns the last toast so callers can compare it with the success or error string.
		return ShadowToast.getTextOfLatestToast();
	}

	private static TemplateList list() {
		// A new list built with no intent, whose cursor is queried afresh; the tests use it to see
		// rows saved after an older list was built.
		return Robolectric.buildActivity(TemplateList.class).setup().get();
	}

	private static String row(ListView list, int id) {
		// Reads a view from the first row, built from the adapter without a layout pass.
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void addsListsAndEditsATemplate() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		category(main, "Rent", Utils.CATEGORY_TYPE_GLOBAL);
		((GridView) main.findViewById(R.id.gridview)).performItemClick(null, 3, 3);
		TemplateList list = next(main, TemplateList.class);
		list.findViewById(R.id.add_to_list).performClick();
		AddTemplate add = next(list, AddTemplate.class);
		// Row 0 of the category dialog is Rent, the only category.
		assertEquals(add.getString(R.string.template_added), save(add, "Landlord", "500", 0));
		assertTrue(add.isFinishing());
		list = list();
		assertEquals(List.of("Landlord"), rows(list.getListView()));
		// The amount is shown in the currency format from Preferences, and the date line ends with
		// a bar and the category name.
		assertEquals(Preferences.getFormattedCurrency(list, "500"), row(list.getListView(), R.id.amount));
		assertTrue(row(list.getListView(), R.id.payment_date).endsWith("| Rent"));

		// Tapping a row opens the form in edit mode, filled from that template.
		list.getListView().performItemClick(null, 0, list.getListAdapter().getItemId(0));
		AddTemplate edit = next(list, AddTemplate.class);
		assertEquals("Landlord", text(edit, R.id.contact_name));
		assertEquals("500", text(edit, R.id.amount));
		assertEquals("Rent", text(edit, R.id.category_name));
		((EditText) edit.findViewById(R.id.amount)).setText("550");
		edit.findViewById(R.id.save).performClick();
		assertEquals(edit.getString(R.string.template_updated), ShadowToast.getTextOfLatestToast());
		// A fresh list shows the new amount, so the edit updated the row in place.
		assertEquals(Preferences.getFormattedCurrency(list, "550"), row(list().getListView(), R.id.amount));
	}

	@Test
	public void turningThePhoneKeepsThePickedCategory() {
		ActivityController<AddTemplate> controller = Robolectric.buildActivity(AddTemplate.class).setup();
		// Food and Rent are inserted in that order, so Rent sits at position 1 in the dialog, and
		// the assert below expects its id to be 2.
		category(controller.get(), "Food", Utils.CATEGORY_TYPE_GLOBAL);
		category(controller.get(), "Rent", Utils.CATEGORY_TYPE_GLOBAL);
		pick(controller.get(), R.id.category_icon, 1);
		// Switching to landscape and calling configurationChange rebuilds the activity;
		// controller.get() then returns the new instance.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		AddTemplate form = controller.get();
		((EditText) form.findViewById(R.id.contact_name)).setText("Landlord");
		((EditText) form.findViewById(R.id.amount)).setText("500");
		// Name and amount are typed after the rebuild, so only the category has to survive it,
		// both on screen and in the saved row.
		form.findViewById(R.id.save).performClick();
		Cursor t = form.getContentResolver().query(Template.CONTENT_URI, null, null, null, null);
		t.moveToFirst();
		assertEquals("Rent", text(form, R.id.category_name));
		assertEquals(2, t.getLong(t.getColumnIndex(Template.CATERGORY_ID)));
	}

	@Test
	public void deletesFromItsOverflowAndFromTheListMenu() {
		TemplateList list = list();
		category(list, "Rent", Utils.CATEGORY_TYPE_GLOBAL);
		// Each template is saved from its own fresh form; Ann is row 0, since deleting row 0
		// leaves Bob.
		save(Robolectric.buildActivity(AddTemplate.class).setup().get(), "Ann", "1", 0);
		save(Robolectric.buildActivity(AddTemplate.class).setup().get(), "Bob", "2", 0);
		list = list();
		list.getListView().performItemClick(null, 0, list.getListAdapter().getItemId(0));
		AddTemplate edit = next(list, AddTemplate.class);
		// The account_transfer button opens a popup whose first entry must read menu_delete;
		// choosing it deletes the edited template and closes the form.
		edit.findViewById(R.id.account_transfer).performClick();
		ListView popup = (ListView) shadowOf(edit.getApplication()).getLatestPopupWindow().getContentView();
		View delete = popup.getAdapter().getView(0, null, popup);
		assertEquals(edit.getString(R.string.menu_delete), ((TextView) delete).getText().toString());
		popup.performItemClick(delete, 0, 0);
		assertTrue(edit.isFinishing());
		list = list();
		assertEquals(List.of("Bob"), rows(list.getListView()));

		// The long-press menu offers edit, then delete: edit opens Bob's form, and delete, chosen
		// from a second long-press, empties the list.
		AlertDialog menu = contextMenu(list);
		assertEquals(List.of(list.getString(R.string.edit), list.getString(R.string.menu_delete)), items(menu));
		shadowOf(menu).clickOnItem(0);
		assertEquals("Bob", text(next(list, AddTemplate.class), R.id.contact_name));
		shadowOf(contextMenu(list)).clickOnItem(1);
		assertEquals(0, list().getListAdapter().getCount());
	}

	/** Long-presses the first row of the list and returns the context menu it shows. */
	private static AlertDialog contextMenu(TemplateList list) {
		ListView view = list.getListView();
		// Creates the rows' child views so getChildAt(0) has something to long-press in a list
		// that was never laid out.
		shadowOf(view).populateItems();
		view.showContextMenuForChild(view.getChildAt(0));
		// The cast relies on the context menu being shown as an alert dialog, which makes it the
		// latest dialog.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static List<String> items(AlertDialog menu) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
			// Each entry's label, taken as the text of the adapter's item.
			out.add(menu.getListView().getAdapter().getItem(i).toString());
		}
		return out;
	}

	@Test
	public void choosingATemplateFillsThePaymentButRefusesACategoryOfTheOtherType() {
		TemplateList list = list();
		// Fuel is an expenditure category and Wage a revenue one; the credit payment below accepts
		// Wage from a template but refuses Fuel.
		category(list, "Fuel", Utils.CATEGORY_TYPE_EXPENDITURE);
		category(list, "Wage", Utils.CATEGORY_TYPE_REVENUE);
		ContentValues bank = new ContentValues();
		bank.put(Account.ACCOUNT_NAME, "Bank");
		// Bank follows the default Cash account, so it is position 1 in the account dialog.
		list.getContentResolver().insert(Account.CONTENT_URI, bank);

		AddTemplate form = Robolectric.buildActivity(AddTemplate.class).setup().get();
		pick(form, R.id.account_icon, 1);
		((Spinner) form.findViewById(R.id.mode)).setSelection(3);
		((Spinner) form.findViewById(R.id.status)).setSelection(2);
		((EditText) form.findViewById(R.id.reference_no)).setText("R1");
		((EditText) form.findViewById(R.id.description)).setText("June");
		// Month 0 is January, so the template's date is 15 January 2020.
		form.findViewById(R.id.date).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(2020, 0, 15);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Drains the looper so the picked date is in the form before saving.
		shadowOf(Looper.getMainLooper()).idle();
		// Boss takes category position 1, Wage, and Garage takes position 0, Fuel.
		save(form, "Boss", "1200.5", 1);
		save(Robolectric.buildActivity(AddTemplate.class).setup().get(), "Garage", "40", 0);

		// The payment type travels as a string extra, so CREDIT is turned into text.
		Intent intent = new Intent().putExtra(Utils.PAYMENT_TYPE_KEY, "" + Utils.CREDIT);
		AddPayment pay = Robolectric.buildActivity(AddPayment.class, intent).setup().get();
		pay.findViewById(R.id.template).performClick();
		ListView templates = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		assertEquals(List.of("Boss", "Garage"), rows(templates));
		// The dialog's own add button is expected to start a new template form.
		ShadowDialog.getLatestDialog().findViewById(R.id.add_to_list).performClick();
		next(pay, AddTemplate.class);
		// Applying Boss fills every field checked below from the template.
		templates.performItemClick(null, 0, templates.getAdapter().getItemId(0));
		assertEquals("Bank", text(pay, R.id.account_name));
		assertEquals("Boss", text(pay, R.id.contact_name));
		assertEquals("Wage", text(pay, R.id.category_name));
		assertEquals("1200.5", text(pay, R.id.amount));
		assertEquals(3, ((Spinner) pay.findViewById(R.id.mode)).getSelectedItemPosition());
		assertEquals(2, ((Spinner) pay.findViewById(R.id.status)).getSelectedItemPosition());
		// The formatter is given 1 for the January the picker set as 0.
		assertEquals(Preferences.getFormattedDate(pay, 2020, 1, 15), text(pay, R.id.date));
		assertEquals("R1", text(pay, R.id.reference_no));
		assertEquals("June", text(pay, R.id.description));

		// A fresh payment gets Garage, whose expenditure category Fuel is refused with a toast, so
		// no category is shown.
		pay = Robolectric.buildActivity(AddPayment.class, intent).setup().get();
		pick(pay, R.id.template, 1);
		assertEquals(pay.getString(R.string.add_template_to_payment_category_error), ShadowToast.getTextOfLatestToast());
		assertEquals(pay.getString(R.string.no_category), text(pay, R.id.category_name));
		// Saving still works and stores category id 0.
		pay.findViewById(R.id.save).performClick();
		// Only the category column is fetched, so it is read at index 0.
		Cursor saved = pay.getContentResolver().query(Payment.CONTENT_URI, new String[] { Payment.CATERGORY_ID },
				null, null, null);
		saved.moveToFirst();
		assertEquals(0, saved.getLong(0));
		saved.close();
	}
}
