/*
 * Shows contact names in a payment-list row layout whose description, amount, date and category
 * views are hidden. getView reads each name straight from the cursor this adapter keeps, and
 * changeCursor swaps that cursor together with the superclass's, so both read the same rows.
 */
package com.dranerel.android.moneytracker.trail.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.dranerel.android.moneytracker.trail.R;
import com.dranerel.android.moneytracker.trail.db.Contact;

/**
 * Lists contacts by name. Rows are bound by hand in getView, so the from/to mapping given to the
 * constructor is not used.
 */
public class SimpleCursorAdapterContactList extends SimpleCursorAdapter {
	/**
	 * Must stay the cursor the superclass holds; getView moves it to each position.
	 */
	private Cursor cursor;
	private Context context;

	public SimpleCursorAdapterContactList(Context context, int layout, Cursor c,
			String[] from, int[] to) {
		super(context, layout, c, from, to);
		this.context = context;
		this.cursor = c;
	}

	@Override
	public View getView(int pos, View inView, ViewGroup parent) {
		View v = inView;
		// A recycled row is reused as it is, and all fields below are reset on every call.
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.payment_list_item, parent, false);
		}

		TextView nameTextView = (TextView) v.findViewById(R.id.item_title);
		v.findViewById(R.id.description).setVisibility(View.GONE);
		v.findViewById(R.id.amount).setVisibility(View.GONE);
		v.findViewById(R.id.payment_date).setVisibility(View.GONE);
		v.findViewById(R.id.payment_category).setVisibility(View.GONE);

		cursor.moveToPosition(pos);
		nameTextView.setText(cursor.getString(cursor.getColumnIndex(Contact.CONTACT_NAME)));

		// Row 0 gets the even selector, row 1 the odd one, and so on, striping the list.
		if (pos % 2 == 0)
			v.setBackgroundResource(R.drawable.list_selector_even);
		else
			v.setBackgroundResource(R.drawable.list_selector_odd);

		return v;
	}

	@Override
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
		// Without this, getView would keep reading the old cursor, which super.changeCursor
		// closes.
		this.cursor = cursor;
	}
}
