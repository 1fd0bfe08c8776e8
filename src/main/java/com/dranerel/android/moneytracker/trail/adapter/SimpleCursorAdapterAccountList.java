/*
 * Binds account rows to the payment_list_item layout, showing each account's name, optional
 * description, net balance and its separate revenue and expenditure totals. getView positions the
 * stored cursor at the row and reads the name, description and _id. It then asks DBProvider for
 * that account's revenue and expense totals. changeCursor keeps the stored cursor pointing at the
 * adapter's current cursor, so getView reads fresh data.
 */
package com.dranerel.android.moneytracker.trail.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.dranerel.android.moneytracker.trail.Preferences;
import com.dranerel.android.moneytracker.trail.R;
import com.dranerel.android.moneytracker.trail.db.Account;
import com.dranerel.android.moneytracker.trail.db.DBProvider;

public class SimpleCursorAdapterAccountList extends SimpleCursorAdapter {
	/**
	 * Read directly in getView; it must stay the same cursor the superclass holds, which
	 * changeCursor ensures.
	 */
	private Cursor cursor;
	private Context context;

	public SimpleCursorAdapterAccountList(Context context, int layout, Cursor c,
			String[] from, int[] to) {
		super(context, layout, c, from, to);
		this.context = context;
		this.cursor = c;
	}

	@Override
	public View getView(int pos, View inView, ViewGroup parent) {
		View v = inView;
		// Recycled rows are reused as they are; only a null view causes a new inflation.
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.payment_list_item, parent, false);
		}

		TextView accountNameTextView = (TextView) v
				.findViewById(R.id.item_title);
		TextView accountDescription = (TextView) v
				.findViewById(R.id.description);

		TextView amount = (TextView) v.findViewById(R.id.amount);
		TextView paymentDateTextView = (TextView) v
				.findViewById(R.id.payment_date);
		TextView paymentCategoryTextView = (TextView) v
				.findViewById(R.id.payment_category);

		cursor.moveToPosition(pos);

		String accountName = cursor.getString(cursor
				.getColumnIndex(Account.ACCOUNT_NAME));
		String description = cursor.getString(cursor
				.getColumnIndex(Account.ACCOUNT_DESCRIPTION));
		long accountId = cursor.getLong(cursor
                .getColumnIndex("_id"));
		
		// Two DBProvider calls run for every bound row, keyed by the row's _id.
		double totalRevenue		= DBProvider.getAccountTotalRevenue(context, accountId);
		double totalExpense		= DBProvider.getAccountTotalExpense(context, accountId);
		// Example: revenue 100 and expense 150 give -50, shown as 50 in the debit colour, because
		// the sign is dropped below and only the colour marks it.
		double accountBalance	= totalRevenue - totalExpense;
		
		if(accountBalance < 0)
			amount.setTextColor(context.getResources().getColor(R.color.debit));
		else
			amount.setTextColor(context.getResources().getColor(R.color.credit));
		
		String balanceText = "" + Math.abs(accountBalance);
		amount.setText(Preferences.getFormattedCurrency(context, balanceText));

		// The payment layout's date and category text views are reused here for the revenue and
		// expenditure lines.
		paymentDateTextView.setText(""  + this.context.getResources().getString(R.string.revenue) + " : " + Preferences.getFormattedCurrency(context, totalRevenue + ""));
		paymentCategoryTextView.setText("" + this.context.getResources().getString(R.string.expenditure) + " : " + Preferences.getFormattedCurrency(context, totalExpense + ""));
		accountNameTextView.setText(accountName);
		// A null or empty description hides the view, so the row keeps neither space nor text from
		// a recycled row.
		if (description != null && description.length() != 0) {
			accountDescription.setText(description);
			accountDescription.setVisibility(View.VISIBLE);
		} else {
			accountDescription.setText("");
			accountDescription.setVisibility(View.GONE);
		}

		// Even and odd positions get different selector backgrounds, giving striped rows.
		if (pos % 2 == 0)
			v.setBackgroundResource(R.drawable.list_selector_even);
		else
			v.setBackgroundResource(R.drawable.list_selector_odd);

		return v;
	}

	@Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
        // The superclass swaps in and closes the old cursor; updating the field here stops getView
        // from reading the closed one.
        this.cursor = cursor;
    }
}
