/*
 * Drives AddBudget through Robolectric. It covers picking an account, category or contact as the
 * budget's target and entering amount, description, duration and the notify flag. It also covers
 * validation toasts, keeping the pick across a rotation, and editing and deleting a stored budget.
 * Helpers open the screen with an optional extra, choose the target type on a spinner and tap the
 * first row of its dialog. Budgets are read back in the default sort order. The main looper is
 * idled after opening and after each spinner change, so the screen's pending work has run before
 * the test continues.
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dranerel.android.moneytracker.trail.R;
import com.dranerel.android.moneytracker.trail.Utils;
import com.dranerel.android.moneytracker.trail.db.Budget;
import com.dranerel.android.moneytracker.trail.db.Category;
import com.dranerel.android.moneytracker.trail.db.Contact;

@RunWith(RobolectricTestRunner.class)
public class AddBudgetTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** Adds the category "Food" and the contact "Bob"; the account "Cash" is there from the start. */
	private long targets() {
		ContentValues values = new ContentValues();
		values.put(Contact.CONTACT_NAME, "Bob");
		context.getContentResolver().insert(Contact.CONTENT_URI, values);
		values = new ContentValues();
		values.put(Category.CATERGORY_NAME, "Food");
		values.put(Category.CATERGORY_TYPE, Utils.CATEGORY_TYPE_EXPENDITURE);
		// Returns Food's id. Bob is the only contact and Cash has id 1, so both the account and
		// the contact targets store id 1.
		return ContentUris.parseId(context.getContentResolver().insert(Category.CONTENT_URI, values));
	}

	/**
	 * Adds the extra only when a name is given, so a null name opens the screen for a new budget.
	 */
	private AddBudget open(String extra, String value) {
		Intent intent = new Intent(context, AddBudget.class);
		if (extra != null) {
			intent.putExtra(extra, value);
		}
		AddBudget screen = Robolectric.buildActivity(AddBudget.class, intent).setup().get();
		// Runs work the screen posted while starting, before any field is read.
		ShadowLooper.idleMainLooper();
		return screen;
	}

	/** Picks the type (0 account, 1 category, 2 contact) and, when pick, the first row of its list. */
	private void target(AddBudget screen, int type, boolean pick) {
		((Spinner) screen.findViewById(R.id.type)).setSelection(type);
		// Lets the spinner's selection reach the screen before its list dialog is opened.
		ShadowLooper.idleMainLooper();
		if (pick) {
			screen.findViewById(R.id.type_id).performClick();
			// Tapping row 0 of the target dialog picks the first account, category or contact.
			shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(0);
		}
	}

	private String text(AddBudget screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private void type(AddBudget screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private Cursor budgets() {
		Cursor cursor = context.getContentResolver().query(Budget.CONTENT_URI, null, null, null, Budget.DEFAULT_SORT_ORDER);
		// Moves to the first row so column reads need no extra step. An empty cursor is only
		// counted.
		cursor.moveToFirst();
		return cursor;
	}

	private String column(Cursor cursor, String name) {
		return cursor.getString(cursor.getColumnIndex(name));
	}

	@Test
	public void turningThePhoneKeepsThePickedCategory() {
		long food = targets();
		ActivityController<AddBudget> controller = Robolectric.buildActivity(AddBudget.class,
				new Intent(context, AddBudget.class)).setup();
		ShadowLooper.idleMainLooper();
		target(controller.get(), 1, true);
		// The rotation recreates the activity. The save still stores Food's id and the target
		// field still reads Food, so the pick survived.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		ShadowLooper.idleMainLooper();
		AddBudget screen = controller.get();
		type(screen, R.id.amount, "12.5");
		screen.findViewById(R.id.save).performClick();
		assertEquals("Budget added", ShadowToast.getTextOfLatestToast());
		assertEquals("Food", text(screen, R.id.type_id));
		assertEquals("" + food, column(budgets(), Budget.TYPE_ID));
	}

	@Test
	public void addsABudgetForAnAccountACategoryOrAContact() {
		long food = targets();
		String[] names = { "Cash", "Food", "Bob" };
		for (int type = 0; type < 3; type++) {
			// The duration extra is type + 2, giving 2, 3 and 4, and each is stored unchanged.
			AddBudget screen = open(Budget.DURATION, "" + (type + 2));
			target(screen, type, true);
			assertEquals(names[type], text(screen, R.id.type_id));
			type(screen, R.id.amount, "12.5");
			type(screen, R.id.budget_description, "plan " + type);
			// Tapping the notify label ticks the box, which is stored as "1".
			screen.findViewById(R.id.notify_textview).performClick();
			screen.findViewById(R.id.save).performClick();
			assertEquals("Budget added", ShadowToast.getTextOfLatestToast());
			assertTrue(screen.isFinishing());
		}
		Cursor saved = budgets();
		long[] ids = { 1, food, 1 };
		for (int type = 0; type < 3; type++, saved.moveToNext()) {
			// Spinner positions 0, 1 and 2 are saved as types 1, 2 and 3.
			assertEquals("" + (type + 1), column(saved, Budget.TYPE));
			assertEquals("" + ids[type], column(saved, Budget.TYPE_ID));
			assertEquals("12.5", column(saved, Budget.AMOUNT));
			assertEquals("" + (type + 2), column(saved, Budget.DURATION));
			assertEquals("1", column(saved, Budget.NOTIFY));
			assertEquals("plan " + type, column(saved, Budget.BUDGET_DESCRIPTION));
		}
		saved.close();
	}

	@Test
	public void refusesAMissingTargetOrABadAmount() {
		targets();
		String[] missing = { "Please choose a valid account", "Please choose a valid category",
				"Please choose a valid contact" };
		for (int type = 0; type < 3; type++) {
			AddBudget screen = open(null, null);
			// With no target picked, each type gives its own message and nothing is saved.
			target(screen, type, false);
			type(screen, R.id.amount, "10");
			screen.findViewById(R.id.save).performClick();
			assertEquals(missing[type], ShadowToast.getTextOfLatestToast());
			assertFalse(screen.isFinishing());
		}
		AddBudget screen = open(null, null);
		target(screen, 1, true);
		// A blank amount asks for an amount; zero, negative or non-numeric amounts are reported as
		// invalid.
		String[][] amounts = { { " ", "Please enter an amount" }, { "0", "Please enter a valid amount" },
				{ "-5", "Please enter a valid amount" }, { "12a", "Please enter a valid amount" } };
		for (String[] amount : amounts) {
			type(screen, R.id.amount, amount[0]);
			screen.findViewById(R.id.save).performClick();
			assertEquals(amount[1], ShadowToast.getTextOfLatestToast());
			assertFalse(screen.isFinishing());
		}
		assertEquals(0, budgets().getCount());
	}

	@Test
	public void editsAndDeletesAStoredBudget() {
		long food = targets();
		ContentValues values = new ContentValues();
		values.put(Budget.TYPE, Utils.BUDGET_TYPE_CATEGORY);
		values.put(Budget.TYPE_ID, food);
		values.put(Budget.AMOUNT, "20");
		values.put(Budget.DURATION, Utils.BUDGET_DURATION_MONTHLY);
		values.put(Budget.NOTIFY, Utils.BUDGET_NOTIFY_TRUE);
		values.put(Budget.BUDGET_DESCRIPTION, "groceries");
		Uri uri = context.getContentResolver().insert(Budget.CONTENT_URI, values);

		// The URI's last segment is the new budget's id.
		AddBudget screen = open("_id", uri.getLastPathSegment());
		assertEquals("Food", text(screen, R.id.type_id));
		assertEquals("20", text(screen, R.id.amount));
		assertEquals("groceries", text(screen, R.id.budget_description));
		// The monthly duration opens at spinner position 2.
		assertEquals(2, ((Spinner) screen.findViewById(R.id.budget_duration)).getSelectedItemPosition());
		assertTrue(((CheckBox) screen.findViewById(R.id.notify)).isChecked());
		assertEquals("Update", text(screen, R.id.save));
		type(screen, R.id.amount, "");
		screen.findViewById(R.id.save).performClick();
		assertEquals("Please enter an amount", ShadowToast.getTextOfLatestToast());
		// Position 1 is saved as duration 2, and the label tap unticks notify to 0, as the joined
		// columns show. The type stays 2 for category.
		type(screen, R.id.amount, "35");
		((Spinner) screen.findViewById(R.id.budget_duration)).setSelection(1);
		screen.findViewById(R.id.notify_textview).performClick();
		screen.findViewById(R.id.save).performClick();
		assertEquals("Budget updated", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
		Cursor saved = budgets();
		// Updating keeps a single row rather than adding another.
		assertEquals(1, saved.getCount());
		assertEquals("2 " + food + " 35 2 0", column(saved, Budget.TYPE) + " " + column(saved, Budget.TYPE_ID) + " "
				+ column(saved, Budget.AMOUNT) + " " + column(saved, Budget.DURATION) + " " + column(saved, Budget.NOTIFY));
		saved.close();

		screen = open("_id", uri.getLastPathSegment());
		screen.findViewById(R.id.account_transfer).performClick();
		ShadowLooper.idleMainLooper();
		ListView menu = (ListView) screen.popupWindowDogs.getContentView();
		// The third overflow entry deletes the budget and finishes the screen.
		shadowOf(menu).performItemClick(2);
		assertTrue(screen.isFinishing());
		assertEquals(0, budgets().getCount());
	}
}
