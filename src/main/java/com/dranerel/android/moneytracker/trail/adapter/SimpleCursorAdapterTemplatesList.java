/*
 * Binds each template row from a cursor into a payment_list_item row showing the contact name, the
 * formatted amount, an optional description, and a "date | category" line, with row backgrounds
 * alternating by position. getView positions the adapter's own cursor reference for each row and
 * looks up the category name through the content resolver for that row. changeCursor keeps that
 * reference in step with the superclass, so later rows are read from the new cursor.
 */
package com.dranerel.android.moneytracker.trail.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.dranerel.android.moneytracker.trail.CategoryList;
import com.dranerel.android.moneytracker.trail.Preferences;
import com.dranerel.android.moneytracker.trail.R;
import com.dranerel.android.moneytracker.trail.db.Category;
import com.dranerel.android.moneytracker.trail.db.DateSerializer;
import com.dranerel.android.moneytracker.trail.db.Template;

public class SimpleCursorAdapterTemplatesList extends SimpleCursorAdapter{

	private Context context;
	/**
	 * The cursor getView reads from. It must be updated whenever the superclass cursor changes.
	 */
	private Cursor cursor;

	public SimpleCursorAdapterTemplatesList(Context context, int layout, Cursor c,
			String[] from, int[] to) {
		super(context, layout, c, from, to);
		this.context = context;
		this.cursor = c;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled row is reused. Otherwise payment_list_item is inflated without attaching it,
		// because the list attaches the returned view itself.
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.payment_list_item, parent, false);
		}
		TextView title = (TextView) view.findViewById(R.id.item_title);
		TextView detail = (TextView) view.findViewById(R.id.description);
		TextView detailAmount = (TextView) view.findViewById(R.id.amount);
		TextView dateTextView = (TextView) view.findViewById(R.id.payment_date);
		TextView categoryTextView = (TextView) view
				.findViewById(R.id.payment_category);

		// The cursor is shared by every row, so it must be moved to this position before any
		// column is read.
		cursor.moveToPosition(position);
		title.setText(cursor.getString(cursor.getColumnIndex(Template.CONTACT_NAME)));
		double amount = cursor.getDouble(cursor.getColumnIndex(Template.AMOUNT));
		// Appending "" gives the double's Java string, for example 12.5 becomes "12.5", which
		// getFormattedCurrency then formats.
		detailAmount.setText(Preferences.getFormattedCurrency(context, amount
				+ ""));
		String description = cursor.getString(cursor.getColumnIndex(Template.DESCRIPTION));

		// A null or empty description hides the view so it takes no space. The text is also
		// cleared so a recycled row keeps no stale description.
		if (description == null || description.length() == 0) {
			detail.setText("");
			detail.setVisibility(View.GONE);
		} else {
			detail.setText(description);
			detail.setVisibility(View.VISIBLE);
		}

		long paymentdate = cursor.getLong(cursor.getColumnIndex(Template.PAYMENT_DATE));
		DateSerializer date = new DateSerializer(paymentdate);

		int year = date.getYear();
		int month = date.getMonth();
		int day = date.getDay();

		// The month is passed plus one, so a getMonth of 0 is passed as 1.
		String dateVal = Preferences.getFormattedDate(context, year, month + 1, day);

		String categoryName = null;
		// Selects the category row by id; for example, a category id of 7 gives "_id=7".
		String whereClause = "_id="
				+ cursor.getLong(cursor.getColumnIndex(Template.CATERGORY_ID));

		Uri uri = Category.CONTENT_URI;
		ContentResolver cr = context.getContentResolver();
		Cursor cur = cr.query(uri, CategoryList.PROJECTION, whereClause, null,
				Category.DEFAULT_SORT_ORDER);
		int count = cur.getCount();
		if (count > 0) {
			cur.moveToFirst();
			categoryName = cur.getString(cur
					.getColumnIndex(Category.CATERGORY_NAME));
		} else {
			// With no matching category row, the no_category string is shown instead.
			categoryName = context.getResources()
					.getString(R.string.no_category);
		}
		// close the cursor
		if (cur != null) {
			cur.close();
		}

		// The category field is hidden because the category is shown after the date instead, for
		// example "date | Food".
		categoryTextView.setVisibility(View.GONE);
		dateTextView.setText(dateVal + " | " + categoryName);
		if (position % 2 == 0) {
			view.setBackgroundResource(R.drawable.list_selector_even);
		} else {
			view.setBackgroundResource(R.drawable.list_selector_odd);
		}
		return view;
	}

	/**
	 * CursorAdapter.changeCursor closes the old cursor, so the reference getView reads must be
	 * replaced too.
	 */
	@Override
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
		this.cursor = cursor;
	}

}
