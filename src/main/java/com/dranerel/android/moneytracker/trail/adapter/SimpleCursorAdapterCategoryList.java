/*
 * Binds each category row into the payment list item layout: the title holds the name, the
 * description line shows only when there is a description, and the amount slot holds the type
 * label, while the date and category views are hidden. getView positions the stored cursor itself,
 * so that field must track the adapter's current cursor, which changeCursor keeps true. Row
 * backgrounds alternate with the parity of the position.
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
import com.dranerel.android.moneytracker.trail.Utils;
import com.dranerel.android.moneytracker.trail.db.Category;

/**
 * Lists categories by name, with the description and the type. Rows are bound by hand in
 * getView, so the from/to mapping given to the constructor is not used.
 */
public class SimpleCursorAdapterCategoryList extends SimpleCursorAdapter {
	/**
	 * Kept alongside the adapter's own cursor because getView reads from this field directly.
	 */
	private Cursor cursor;
	private Context context;

	public SimpleCursorAdapterCategoryList(Context context, int layout, Cursor c,
			String[] from, int[] to) {
		super(context, layout, c, from, to);
		this.context = context;
		this.cursor = c;
	}

	@Override
	public View getView(int pos, View inView, ViewGroup parent) {
		View v = inView;
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated against the parent but not attached to it, as a list adapter must return an
			// unattached view.
			v = inflater.inflate(R.layout.payment_list_item, parent, false);
		}

		TextView nameTextView = (TextView) v.findViewById(R.id.item_title);
		TextView descriptionTextView = (TextView) v.findViewById(R.id.description);
		TextView typeTextView = (TextView) v.findViewById(R.id.amount);
		// Hidden on every bind because the layout is shared with payment rows that do show them.
		v.findViewById(R.id.payment_date).setVisibility(View.GONE);
		v.findViewById(R.id.payment_category).setVisibility(View.GONE);

		// Moves the cursor to this row before any column is read; without it the row that was
		// bound last would be shown.
		cursor.moveToPosition(pos);

		nameTextView.setText(cursor.getString(cursor.getColumnIndex(Category.CATERGORY_NAME)));

		String description = cursor.getString(cursor.getColumnIndex(Category.CATERGORY_DESCRIPTION));
		if (description != null && description.length() != 0) {
			descriptionTextView.setText(description);
			descriptionTextView.setVisibility(View.VISIBLE);
		} else {
			// The text is also cleared so that a recycled view does not keep an earlier row's
			// description.
			descriptionTextView.setText("");
			descriptionTextView.setVisibility(View.GONE);
		}

		int type = cursor.getInt(cursor.getColumnIndex(Category.CATERGORY_TYPE));
		// Any type value other than revenue or expenditure is labelled global.
		if (type == Utils.CATEGORY_TYPE_REVENUE) {
			typeTextView.setText(R.string.revenue);
		} else if (type == Utils.CATEGORY_TYPE_EXPENDITURE) {
			typeTextView.setText(R.string.expenditure);
		} else {
			typeTextView.setText(R.string.global);
		}

		// Even positions such as 0, 2 and 4 get the even selector; odd positions get the other
		// one.
		if (pos % 2 == 0)
			v.setBackgroundResource(R.drawable.list_selector_even);
		else
			v.setBackgroundResource(R.drawable.list_selector_odd);

		return v;
	}

	@Override
	public void changeCursor(Cursor cursor) {
		// Keeps the field in step with the adapter, or getView would keep reading the old cursor.
		super.changeCursor(cursor);
		this.cursor = cursor;
	}
}
