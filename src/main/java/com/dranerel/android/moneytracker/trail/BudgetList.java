/*
 * Shows the budgets of one period length (daily, weekly, monthly or yearly) for a date the user
 * steps through. onCreate reads the duration from the launching intent, sets the date fields to
 * today and calls updateListContent. updateListContent writes the period label and re-queries the
 * budgets stored with that duration. The previous and next buttons shift year, month and date
 * through previousDate and nextDate, and both end by calling updateListContent again, so the
 * label, query and adapter follow the shared date fields. Tapping a row opens AddBudget, and the
 * context menu deletes, edits or shows transactions for the pressed budget.
 */
package com.dranerel.android.moneytracker.trail;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.dranerel.android.moneytracker.trail.adapter.SimpleCursorAdapterBudgetList;
import com.dranerel.android.moneytracker.trail.add.AddBudget;
import com.dranerel.android.moneytracker.trail.db.Account;
import com.dranerel.android.moneytracker.trail.db.Budget;
import com.dranerel.android.moneytracker.trail.db.Category;
import com.dranerel.android.moneytracker.trail.db.Contact;
import com.dranerel.android.moneytracker.trail.db.DateSerializer;

public class BudgetList extends ListActivity {
	/**
	 * The shown date of this tab's list. onCreate sets it to today. month is zero-based: 0 is
	 * January and 11 is December.
	 */
	int date, month, year;
	/**
	 * Columns requested from the budget URI. The numbered comments give each column's index in the
	 * cursor, and the context menu reads TYPE and TYPE_ID back by column name.
	 */
	public static final String[] PROJECTION = new String[] {
		"_id", // 0
		Budget.TYPE, // 1
		Budget.TYPE_ID, // 2
		Budget.AMOUNT, // 3
		Budget.BUDGET_DESCRIPTION, // 4
		Budget.DURATION
	};
	TextView dateTextView;
	Button previous, next;
	/**
	 * The launching intent. onCreate gives it Budget.CONTENT_URI as data when none was set, and
	 * the query and context menu later read that URI back through getIntent().
	 */
	Intent intent;
	private ListView listView;
	/**
	 * Null until the first updateListContent. After that it holds the cursor of the period on
	 * screen, which the next update closes before querying again.
	 */
	private SimpleCursorAdapter adapter;
	/**
	 * Period kind for this tab. It is monthly unless the intent carries a parsable Budget.DURATION
	 * extra. Both date-step methods and updateListContent branch on it, and a value matching none
	 * of the four constants leaves the date unchanged.
	 */
	int budgetDuration = Utils.BUDGET_DURATION_MONTHLY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.budget_list);
		getBaseContext();

		intent = getIntent();
		if (intent.getData() == null) {
			// Delete and the context menu build item URIs by appending an id to this URI, so it
			// must be set before any row can be pressed.
			intent.setData(Budget.CONTENT_URI);
		}

		listView = getListView();

		// Registering the activity makes a long press on a row call onCreateContextMenu below.
		listView.setOnCreateContextMenuListener(this);

		listView.setBackgroundColor(Color.rgb(255, 255, 255));

		ColorDrawable divider = new ColorDrawable(getResources().getColor(R.color.list_divider));
		listView.setDivider(divider);
		listView.setDividerHeight(1);

		previous = (Button) findViewById(R.id.previous);
		next = (Button) findViewById(R.id.next);
		dateTextView = (TextView) findViewById(R.id.dateTextView);

		// Calculate / Get the current date-month-year
		DateSerializer dateSerializer = new DateSerializer();
		month = dateSerializer.getMonth();
		year = dateSerializer.getYear();
		date = dateSerializer.getDay();

		if (intent.hasExtra(Budget.DURATION)) {
			try {
				// The extra is read as a string and parsed. A missing or non-numeric value makes
				// parseInt throw, which falls back to monthly.
				budgetDuration = Integer.parseInt(intent.getStringExtra(Budget.DURATION));
			} catch (Exception e) {
				budgetDuration = Utils.BUDGET_DURATION_MONTHLY;
			}
		}

		// Update the list data
		updateListContent();

		// Both buttons only move the date fields and re-query. The duration stays fixed for the
		// life of this activity.
		previous.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				previousDate();
			}
		});

		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextDate();
			}
		});
	}

	/**
	 * Moves the date to one month / year / Day behind based on the budget type
	 */
	protected void previousDate() {
		// Day and week steps go by calendar days so DateSerializer rolls month and year boundaries
		// and a clock change moves no step. For example, 1 March minus one day gives the last
		// day of February.
		if (budgetDuration == Utils.BUDGET_DURATION_DAILY) {
			DateSerializer dateSerializer = new DateSerializer(year, month, date - 1, 0, 0);
			year = dateSerializer.getYear();
			month = dateSerializer.getMonth();
			date = dateSerializer.getDay();
		} else if (budgetDuration == Utils.BUDGET_DURATION_WEEKLY) {
			DateSerializer dateSerializer = new DateSerializer(year, month, date - 7, 0, 0);
			year = dateSerializer.getYear();
			month = dateSerializer.getMonth();
			date = dateSerializer.getDay();
			Log.i(getClass().getName(), "Inside Weekly prev " + date + " - " + (month + 1) + " - " + year);
		} else if (budgetDuration == Utils.BUDGET_DURATION_MONTHLY) {
			// Month steps reset the day to 1 and wrap by hand. For example, month 0 of 2024
			// becomes month 11 of 2023.
			date = 1;
			if (month == 0) {
				month = 11;
				year--;
			} else {
				month--;
			}
		} else if (budgetDuration == Utils.BUDGET_DURATION_YEARLY) {
			// Yearly steps set day and month to the same fixed values each time and move the year
			// by one. The label shows only the year, but the adapter and the view-transactions
			// option still receive these day and month values.
			date = 1;
			month = 1;
			year--;
		}

		updateListContent();
	}

	/**
	 * Steps forward the way previousDate steps back. For example, weekly on day 28 of month 11 in
	 * 2023 hands day 35 to DateSerializer, which rolls it to day 4 of month 0 in 2024.
	 */
	protected void nextDate() {
		if (budgetDuration == Utils.BUDGET_DURATION_DAILY) {

			DateSerializer dateSerializer = new DateSerializer(year, month, date + 1, 0, 0);
			year = dateSerializer.getYear();
			month = dateSerializer.getMonth();
			date = dateSerializer.getDay();
		} else if (budgetDuration == Utils.BUDGET_DURATION_WEEKLY) {
			DateSerializer dateSerializer = new DateSerializer(year, month, date + 7, 0, 0);
			year = dateSerializer.getYear();
			month = dateSerializer.getMonth();
			date = dateSerializer.getDay();
			Log.i(getClass().getName(), "Inside Weekly next " + date + " - " + (month + 1) + " - " + year);
		} else if (budgetDuration == Utils.BUDGET_DURATION_MONTHLY) {
			date = 1;
			// Wraps month 11 to month 0 of the next year, the reverse of previousDate's wrap.
			if (month == 11) {
				month = 0;
				year++;
			} else {
				month++;
			}
		} else if (budgetDuration == Utils.BUDGET_DURATION_YEARLY) {
			date = 1;
			month = 1;
			year++;
		}

		updateListContent();

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(getBaseContext(), AddBudget.class);
		intent.putExtra("_id", id + "");
		startActivity(intent);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info;
		try {
			// Menus raised from outside an adapter view carry a different info type, and then no
			// menu is built.
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			return;
		}

		// The adapter item is the cursor moved to the pressed row, so the column reads below
		// belong to that budget.
		Cursor cursor = (Cursor) getListAdapter().getItem(info.position);
		if (cursor == null) {
			return;
		}

		getMenuInflater().inflate(R.menu.contact_context_menu, menu);

		Cursor catCursor = null;
		String title = "Budget";

		int type = cursor.getInt(cursor.getColumnIndex(Budget.TYPE));

		if (type == Utils.BUDGET_TYPE_ACCOUNT) {
			String where = "_id = " + cursor.getLong(cursor.getColumnIndex(Budget.TYPE_ID));
			catCursor = managedQuery(Account.CONTENT_URI, AccountsList.PROJECTION, where, null,
					Account.DEFAULT_SORT_ORDER);
			// The name is read only when the lookup matched a row. With no match the default title
			// is kept.
			catCursor.moveToFirst();
			if (catCursor.getCount() > 0) {
				title = catCursor.getString(catCursor.getColumnIndex(Account.ACCOUNT_NAME));
			}
		} else if (type == Utils.BUDGET_TYPE_CATEGORY) {
			String where = "_id = " + cursor.getLong(cursor.getColumnIndex(Budget.TYPE_ID));
			catCursor = managedQuery(Category.CONTENT_URI, CategoryList.PROJECTION, where, null,
					Category.DEFAULT_SORT_ORDER);
			catCursor.moveToFirst();
			if (catCursor.getCount() > 0) {
				title = catCursor.getString(catCursor.getColumnIndex(Category.CATERGORY_NAME));
			}
		} else if (type == Utils.BUDGET_TYPE_CONTACT) {
			String where = "_id = " + cursor.getLong(cursor.getColumnIndex(Budget.TYPE_ID));
			catCursor = managedQuery(Contact.CONTENT_URI, ContactsList.PROJECTION, where, null,
					Contact.DEFAULT_SORT_ORDER);
			catCursor.moveToFirst();
			if (catCursor.getCount() > 0) {
				title = catCursor.getString(catCursor.getColumnIndex(Contact.CONTACT_NAME));
			}
		}
		menu.setHeaderTitle(title);

		// The item URI is the list URI with the row id appended, so activities offering
		// CATEGORY_ALTERNATIVE actions for it are added as extra menu entries.
		Intent intent = new Intent(null, Uri.withAppendedPath(getIntent().getData(),
				Integer.toString((int) info.id)));
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
				new ComponentName(this, BudgetList.class), null, intent, 0, null);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info;
		try {
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			return false;
		}
		Uri uri = ContentUris.withAppendedId(getIntent().getData(), info.id);

		switch (item.getItemId()) {
		case R.id.context_delete:
			getContentResolver().delete(uri, null, null);
			return true;

		case R.id.context_edit:
			Intent intent = new Intent(getBaseContext(), AddBudget.class);
			intent.putExtra("_id", info.id + "");
			startActivity(intent);
			return true;
		case R.id.context_view_trans:
			// Packs the shown year, month and day into DateSerializer's serialized form, which is
			// then sent as a string extra.
			DateSerializer serializer = new DateSerializer(year, month, date, 0, 0);
			Intent intentView = new Intent(getBaseContext(), ViewTransaction.class);
			// The budget id travels under the Budget.TYPE key, not under "_id".
			intentView.putExtra(Budget.TYPE, info.id + "");
			intentView.putExtra(Budget.CUSTOM_DATE, serializer.getSerializedDate() + "");
			Log.i("TAG", info.id + "");
			startActivity(intentView);
			return true;
		}
		// Any other item, including the alternative intent options, goes to the default handling.
		return super.onContextItemSelected(item);
	}

	/**
	 * Sets the date to the text field and updates the list contents based on
	 * the date
	 */
	void updateListContent() {

		// Stays null if budgetDuration matches none of the four constants, and then the query runs
		// with no selection filter.
		String where = null;

		if (budgetDuration == Utils.BUDGET_DURATION_DAILY) {
			// The daily label is day - month - year with the month shifted by one for display. For
			// example, day 5 of month 2 in 2024 shows as 5 - 3 - 2024.
			dateTextView.setText(date + " - " + (month + 1) + " - " + year);
			where = Budget.DURATION + " = 1";
		} else if (budgetDuration == Utils.BUDGET_DURATION_WEEKLY) {
			where = Budget.DURATION + " = 2";
			// First day of this week
			DateSerializer dateSerializer = new DateSerializer(Utils.getFirstDateOfWeek(year, month, date));
			// The first day of the week is split into fields, and adding 6 days gives the last
			// day. The label therefore spans seven days even across a month or year end.
			int year1 = dateSerializer.getYear();
			int month1 = dateSerializer.getMonth();
			int date1 = dateSerializer.getDay();
			// One day less than the first day of the next week
			DateSerializer dateSerializer2 = new DateSerializer(year1, month1, date1 + 6, 0, 0);
			int year2 = dateSerializer2.getYear();
			int month2 = dateSerializer2.getMonth();
			int date2 = dateSerializer2.getDay();
			dateTextView.setText(date1 + " - " + (month1 + 1) + " - " + year1 + " to " + date2 + " - "
					+ (month2 + 1) + " - " + year2);

		} else if (budgetDuration == Utils.BUDGET_DURATION_MONTHLY) {
			where = Budget.DURATION + " = 3";
			// The month name comes from a string resource chosen by the zero-based month.
			dateTextView.setText(getResources().getString(Utils.getMonthName(month)) + " " + year);
		} else if (budgetDuration == Utils.BUDGET_DURATION_YEARLY) {
			where = Budget.DURATION + " = 4";
			dateTextView.setText(year + "");
		}

		// Re-queried on every date change, and the adapter gets the same year, month and day the
		// label shows. The period shown before lets its cursor go.
		if (adapter != null) {
			// The cursor is unmanaged before it is closed, so the activity does not later touch a
			// closed cursor.
			stopManagingCursor(adapter.getCursor());
			adapter.getCursor().close();
		}
		// managedQuery ties the new cursor to the activity lifecycle, and rows come back in
		// Budget's default sort order.
		Cursor cursor = managedQuery(getIntent().getData(), PROJECTION, where, null, Budget.DEFAULT_SORT_ORDER);

		String[] displayFields = new String[] { Budget.BUDGET_DESCRIPTION };
		int[] displayViews = new int[] { android.R.id.text1, android.R.id.text2 };

		// Create the adapter
		adapter = new SimpleCursorAdapterBudgetList(this, R.layout.budget_list_item, cursor, displayFields,
				displayViews, year, month, date);

		// Replacing the list adapter swaps the rows over to the new period.
		this.setListAdapter(adapter);
	}
}
