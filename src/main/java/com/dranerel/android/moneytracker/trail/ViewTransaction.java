/*
 * Picks one filter from the launching intent's extras, tested in the order account, category,
 * budget, and turns it into a selection and its arguments for one managed query over
 * Payment.CONTENT_URI. For a budget it first reads the budget row, then asks DBProvider for the
 * period selection for that row and date. It finishes the activity if the budget row is missing or
 * DBProvider returns null. The cursor is wrapped in TransferNames before it reaches the adapter,
 * so every getString on the contact column passes through that wrapper. getName supplies both the
 * budget's fallback title and the account names of transfers.
 */
package com.dranerel.android.moneytracker.trail;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.dranerel.android.moneytracker.trail.adapter.SimpleCursorAdapterPaymentsList;
import com.dranerel.android.moneytracker.trail.add.AddPayment;
import com.dranerel.android.moneytracker.trail.db.Account;
import com.dranerel.android.moneytracker.trail.db.Budget;
import com.dranerel.android.moneytracker.trail.db.Category;
import com.dranerel.android.moneytracker.trail.db.Contact;
import com.dranerel.android.moneytracker.trail.db.DBProvider;
import com.dranerel.android.moneytracker.trail.db.DateSerializer;
import com.dranerel.android.moneytracker.trail.db.Payment;

import java.util.Arrays;

/**
 * Lists the payments of an account (Account.ACCOUNT_NAME and Payment.ACCOUNT_ID extras, its
 * transfers included), of a category (Category.CATERGORY_NAME and Payment.CATERGORY_ID), or of a
 * budget (its _id under Budget.TYPE, with an optional Budget.CUSTOM_DATE in millis, else today):
 * the debits its period total counts. A tap opens the payment in AddPayment.
 */
public class ViewTransaction extends ListActivity {

	/**
	 * The type and both transfer account ids are included because TransferNames and
	 * onListItemClick read them from each row; "_id" supplies the row id the adapter reports.
	 */
	private static final String[] PROJECTION = new String[] {
			"_id",
			Payment.TYPE,
			Payment.CONTACT_NAME,
			Payment.AMOUNT,
			Payment.DESCRIPTION,
			Payment.PAYMENT_DATE,
			Payment.CATERGORY_ID,
			Payment.SOURCE_ACCOUNT_ID,
			Payment.DESTINATION_ACCOUNT_ID
	};

	private SimpleCursorAdapter adapter;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);

		final Intent intent = getIntent();
		final TextView title = (TextView) findViewById(R.id.title);
		String selection;
		String[] selectionArgs;

		// An account extra takes precedence even when a category or budget extra is also present.
		if (intent.hasExtra(Payment.ACCOUNT_ID)) {
			String accountId = intent.getStringExtra(Payment.ACCOUNT_ID);
			title.setText(intent.getStringExtra(Account.ACCOUNT_NAME));
			// Matches payments booked on the account and transfers in either direction; accountId
			// "3" binds all three placeholders to "3".
			selection = Payment.ACCOUNT_ID + " = ? OR " + Payment.SOURCE_ACCOUNT_ID + " = ? OR "
					+ Payment.DESTINATION_ACCOUNT_ID + " = ?";
			selectionArgs = new String[] { accountId, accountId, accountId };
		} else if (intent.hasExtra(Payment.CATERGORY_ID)) {
			title.setText(intent.getStringExtra(Category.CATERGORY_NAME));
			selection = Payment.CATERGORY_ID + " = ?";
			selectionArgs = new String[] { intent.getStringExtra(Payment.CATERGORY_ID) };
		} else {
			// The budget id arrives under the Budget.TYPE extra key, not under "_id". This cursor
			// is not managed, so it is closed on both paths below.
			Cursor budget = getContentResolver().query(Budget.CONTENT_URI, new String[] { "_id", Budget.TYPE,
					Budget.TYPE_ID, Budget.DURATION, Budget.BUDGET_DESCRIPTION }, "_id = ?",
					new String[] { intent.getStringExtra(Budget.TYPE) }, Budget.DEFAULT_SORT_ORDER);
			// An unknown budget id leaves nothing to list, so the screen closes at once.
			if (!budget.moveToFirst()) {
				budget.close();
				finish();
				return;
			}
			int budgetType = budget.getInt(budget.getColumnIndex(Budget.TYPE));
			long typeId = budget.getLong(budget.getColumnIndex(Budget.TYPE_ID));
			int duration = budget.getInt(budget.getColumnIndex(Budget.DURATION));
			String description = budget.getString(budget.getColumnIndex(Budget.BUDGET_DESCRIPTION));
			budget.close();

			// The custom date extra is a string of epoch milliseconds parsed with Long.parseLong;
			// without it the date is built with no argument.
			DateSerializer date = intent.hasExtra(Budget.CUSTOM_DATE)
					? new DateSerializer(Long.parseLong(intent.getStringExtra(Budget.CUSTOM_DATE)))
					: new DateSerializer();
			// The selection comes back at index 0 with its arguments after it; null means no
			// selection was built, and the screen closes.
			String[] where = DBProvider.getPeriodExpenditureSelection(typeId, duration, budgetType, date.getYear(),
					date.getMonth(), date.getDay());
			if (where == null) {
				finish();
				return;
			}
			selection = where[0];
			// For example {"sel", "a", "b"} gives the selection "sel" and the arguments {"a",
			// "b"}.
			selectionArgs = Arrays.copyOfRange(where, 1, where.length);

			// A blank or whitespace-only description falls back to the name of the account,
			// category or contact; if that lookup finds no row, the generic budget title is shown.
			if (description == null || description.trim().length() == 0) {
				description = getName(this, budgetType, typeId);
			}
			if (description == null) {
				title.setText(R.string.budget);
			} else {
				title.setText(description);
			}
		}

		ListView listView = getListView();
		Cursor cursor = managedQuery(Payment.CONTENT_URI, PROJECTION, selection, selectionArgs,
				Payment.DEFAULT_SORT_ORDER);
		adapter = new SimpleCursorAdapterPaymentsList(this, R.layout.list_item, new TransferNames(this, cursor),
				new String[] { Payment.CONTACT_NAME }, new int[] { android.R.id.text1, android.R.id.text2 });
		setListAdapter(adapter);

		listView.setBackgroundColor(Color.rgb(255, 255, 255));
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider)));
		listView.setDividerHeight(1);

		// Nothing can be added from a filtered view, so the shared layout's add button is hidden.
		findViewById(R.id.add_to_list).setVisibility(View.GONE);

		final TextView home = (TextView) findViewById(R.id.home);
		home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				Intent homeIntent = new Intent(getBaseContext(), MainActivity.class);
				homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(homeIntent);
				finish();
			}
		});
	}

	@Override
	protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
		// The adapter item is the cursor moved to this row, so the type is read from the tapped
		// payment. The id and the type are both sent as strings.
		Cursor row = (Cursor) getListAdapter().getItem(position);
		final Intent i = new Intent(getBaseContext(), AddPayment.class);
		i.putExtra("_id", id + "");
		// AddPayment hands a transfer on to AccountTransfer.
		i.putExtra(Utils.PAYMENT_TYPE_KEY, row.getInt(row.getColumnIndex(Payment.TYPE)) + "");
		startActivity(i);
	}

	/** The name of the account, category or contact a budget is set on, or null. */
	private static String getName(Context context, int budgetType, long typeId) {
		Uri uri;
		String column;
		// Any budget type other than account or category is treated as a contact budget.
		if (budgetType == Utils.BUDGET_TYPE_ACCOUNT) {
			uri = Account.CONTENT_URI;
			column = Account.ACCOUNT_NAME;
		} else if (budgetType == Utils.BUDGET_TYPE_CATEGORY) {
			uri = Category.CONTENT_URI;
			column = Category.CATERGORY_NAME;
		} else {
			uri = Contact.CONTENT_URI;
			column = Contact.CONTACT_NAME;
		}
		// Index 1 below is the name column because of this two-column projection; a missing row
		// leaves the name null.
		Cursor c = context.getContentResolver().query(uri, new String[] { "_id", column }, "_id = ?",
				new String[] { "" + typeId }, null);
		String name = null;
		if (c.moveToFirst()) {
			name = c.getString(1);
		}
		c.close();
		return name;
	}

	/**
	 * Transfers carry no contact name, so their rows are titled "source to destination", as the
	 * payment lists show them.
	 */
	private static class TransferNames extends CursorWrapper {
		private final Context context;

		TransferNames(Context context, Cursor cursor) {
			super(cursor);
			this.context = context;
		}

		@Override
		public String getString(int columnIndex) {
			// Only the contact-name column of a transfer row is rewritten; every other column and
			// every non-transfer row reads through unchanged. Each rewritten read runs two account
			// queries.
			if (columnIndex == getColumnIndex(Payment.CONTACT_NAME)
					&& getInt(getColumnIndex(Payment.TYPE)) == Utils.ACCOUNT_TRANSFER) {
				return accountName(getLong(getColumnIndex(Payment.SOURCE_ACCOUNT_ID))) + " to "
						+ accountName(getLong(getColumnIndex(Payment.DESTINATION_ACCOUNT_ID)));
			}
			return super.getString(columnIndex);
		}

		private String accountName(long accountId) {
			String name = getName(context, Utils.BUDGET_TYPE_ACCOUNT, accountId);
			// An unknown account yields an empty part, so a missing source shows as " to Savings".
			return name == null ? "" : name;
		}
	}
}
