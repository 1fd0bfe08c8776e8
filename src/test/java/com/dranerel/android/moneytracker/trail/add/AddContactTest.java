/*
 * Tests adding and editing contacts, a contact created as a side effect of saving a payment, and
 * the contact picker shared by the payment, template, reminder and budget forms. It also holds the
 * static helpers next and rows, which AddCategoryTest imports. Saves go through the real forms,
 * and lists are read back either from a fresh ContactsList or, after idling the main looper, from
 * a list already on screen.
 */
package com.dranerel.android.moneytracker.trail.add;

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

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dranerel.android.moneytracker.trail.ContactsList;
import com.dranerel.android.moneytracker.trail.MainActivity;
import com.dranerel.android.moneytracker.trail.R;
import com.dranerel.android.moneytracker.trail.Utils;

@RunWith(RobolectricTestRunner.class)
public class AddContactTest {

	/**
	 * Consumes the intent the given activity started, asserts that it targets the expected class,
	 * and builds that activity with the same intent so its extras arrive. If nothing was started,
	 * the intent is null and the test fails.
	 */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static List<String> rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row view is built fresh (null convertView) and its title is read from
			// item_title.
			names.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.item_title)).getText().toString());
		}
		return names;
	}

	private static ContactsList contactsList() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		// Grid cell 2 of the main screen leads to ContactsList, and next asserts this.
		grid.performItemClick(null, 2, 2);
		return next(main, ContactsList.class);
	}

	private static String save(AddContact add, String name) {
		((EditText) add.findViewById(R.id.contact_name)).setText(name);
		add.findViewById(R.id.save).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	private static ContactsList reopen() {
		return Robolectric.buildActivity(ContactsList.class).setup().get();
	}

	@Test
	public void addsListsAndEditsAContact() {
		ContactsList list = contactsList();
		list.findViewById(R.id.add_to_list).performClick();
		AddContact add = next(list, AddContact.class);
		// The name is saved trimmed: " Ann " is listed as "Ann".
		assertEquals(list.getString(R.string.contact_added), save(add, " Ann "));
		assertTrue(add.isFinishing());
		// The same list instance is checked here, so queued main-looper work must run before its
		// rows show the new contact.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("Ann"), rows(list.getListView()));

		list.getListView().performItemClick(null, 0, list.getListAdapter().getItemId(0));
		AddContact edit = next(list, AddContact.class);
		assertEquals("Ann", ((EditText) edit.findViewById(R.id.contact_name)).getText().toString());
		assertEquals(list.getString(R.string.contact_updated), save(edit, "Anna"));
		// A fresh ContactsList shows the renamed contact in place of the old name, not as a second
		// row.
		assertEquals(List.of("Anna"), rows(reopen().getListView()));
	}

	@Test
	public void refusesAnEmptyOrUsedName() {
		AddContact add = Robolectric.buildActivity(AddContact.class).setup().get();
		save(add, "Bob");
		add = Robolectric.buildActivity(AddContact.class).setup().get();
		// Only spaces count as an empty name.
		assertEquals(add.getString(R.string.name_empty), save(add, "  "));
		// The duplicate check ignores case: "bob" clashes with Bob.
		assertEquals(add.getString(R.string.contact_name_exists), save(add, "bob"));
		assertFalse(add.isFinishing());
		assertEquals(List.of("Bob"), rows(reopen().getListView()));
	}

	@Test
	public void aContactMadeByAPaymentIsListed() {
		Intent intent = new Intent().putExtra(Utils.PAYMENT_TYPE_KEY, "" + Utils.DEBIT);
		AddPayment pay = Robolectric.buildActivity(AddPayment.class, intent).setup().get();
		((EditText) pay.findViewById(R.id.contact_name)).setText("Shop");
		((EditText) pay.findViewById(R.id.amount)).setText("5");
		pay.findViewById(R.id.save).performClick();
		// Saving a payment with a new contact name also stores that name as a contact.
		assertEquals(List.of("Shop"), rows(reopen().getListView()));
	}

	@Test
	public void thePickersListContactsAndAddOne() {
		save(Robolectric.buildActivity(AddContact.class).setup().get(), "Cy");
		Intent payIntent = new Intent().putExtra(Utils.PAYMENT_TYPE_KEY, "" + Utils.CREDIT);
		// The payment, template and reminder forms open the same picker from their contact_icon.
		Activity[] screens = { Robolectric.buildActivity(AddPayment.class, payIntent).setup().get(),
				Robolectric.buildActivity(AddTemplate.class).setup().get(),
				Robolectric.buildActivity(AddReminder.class).setup().get() };
		for (Activity screen : screens) {
			screen.findViewById(R.id.contact_icon).performClick();
			pickFirst(screen);
			// The first argument names the screen in the failure message.
			assertEquals(screen.getClass().getName(), "Cy",
					((TextView) screen.findViewById(R.id.contact_name)).getText().toString());
		}
		AddBudget budget = Robolectric.buildActivity(AddBudget.class).setup().get();
		((Spinner) budget.findViewById(R.id.type)).setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		budget.findViewById(R.id.type_list_icon).performClick();
		pickFirst(budget);
		// For a budget, the picked contact's name lands in type_id instead of contact_name.
		assertEquals("Cy", ((TextView) budget.findViewById(R.id.type_id)).getText().toString());
	}

	/** Checks the open contact picker, adds a contact from it, then picks the first ("Cy"). */
	private static void pickFirst(Activity screen) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The picker dialog must be titled with the contact string.
		assertEquals(screen.getString(R.string.contact), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		ListView list = (ListView) dialog.findViewById(R.id.list);
		List<String> names = rows(list);
		assertEquals("Cy", names.get(0));
		dialog.findViewById(R.id.add_to_list).performClick();
		// The new name is "D" plus the current row count, for example "D1" with only Cy and then
		// "D2" on the next screen. It sorts after Cy, so appending it matches the list's order.
		names.add("D" + names.size());
		save(next(screen, AddContact.class), names.get(names.size() - 1));
		shadowOf(Looper.getMainLooper()).idle();
		// The open dialog's list updates in place once the looper is idled, without reopening the
		// picker.
		assertEquals(names, rows(list));
		list.performItemClick(null, 0, list.getAdapter().getItemId(0));
		// Picking a row closes the dialog.
		assertFalse(dialog.isShowing());
	}
}
