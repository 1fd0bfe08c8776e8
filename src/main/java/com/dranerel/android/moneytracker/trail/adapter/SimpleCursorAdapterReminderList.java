/*
 * Binds reminder rows to the payment_list_item layout with the contact name, amount, optional
 * description and a date and category line. getView reads the row from the stored cursor and
 * formats the reminder date through Preferences. It looks up the category name by id through the
 * ContentResolver, using a no-category string when none matches. changeCursor keeps the stored
 * cursor in step with the superclass.
 */
package com.dranerel.android.moneytracker.trail.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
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
import com.dranerel.android.moneytracker.trail.db.Reminder;

public class SimpleCursorAdapterReminderList extends SimpleCursorAdapter {
	private Cursor cursor;
	
	private Context context;

	public SimpleCursorAdapterReminderList(Context context, int layout,
			Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
		this.context = context;
		this.cursor = c;
	}

	@Override
	public View getView(int pos, View inView, ViewGroup parent) {
		View v = inView;
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.payment_list_item, parent, false);
		}

		TextView name = (TextView) v.findViewById(R.id.item_title);
		TextView description = (TextView) v.findViewById(R.id.description);
		
		TextView amount = (TextView) v.findViewById(R.id.amount);
		TextView date_category = (TextView) v.findViewById(R.id.payment_date);
		TextView categoryTextView = (TextView) v.findViewById(R.id.payment_category);

		// Every column read below comes from this row, so the move must happen before any getter
		// call.
		cursor.moveToPosition(pos);

		String nameText = cursor.getString(cursor.getColumnIndex(Reminder.CONTACT_NAME));
		name.setText(nameText);

		double amountValue = cursor.getDouble(cursor.getColumnIndex(Reminder.AMOUNT));
		// The double is turned into its string form first, e.g. 12.5 becomes "12.5", and then
		// passed to Preferences for currency formatting.
		amount.setText(Preferences.getFormattedCurrency(this.context, amountValue + ""));

		String descriptionText = cursor.getString(cursor.getColumnIndex(Reminder.DESCRIPTION));
		// A null or empty description hides the view, so recycled rows keep neither the space nor
		// an old description.
		if (descriptionText != null && descriptionText.length() != 0) {
			description.setText(descriptionText);
			description.setVisibility(View.VISIBLE);
		} else {
			description.setText("");
			description.setVisibility(View.GONE);
		}

		long millis = cursor.getLong(cursor.getColumnIndex(Reminder.PAYMENT_DATE));
		DateSerializer dateSerializer = new DateSerializer(millis);
		int year 	= dateSerializer.getYear();
		// Zero-based month; 1 is added for display and formatting, so month 0 appears as 1.
		int month 	= dateSerializer.getMonth();
		int day 	= dateSerializer.getDay();
		// This plain day - month - year text is replaced further down by the Preferences-formatted
		// date joined with the category name.
		date_category.setText(this.context.getResources().getString(R.string.date) + ": " + day + " - " + (month + 1) + " - " + year);
		String date = Preferences.getFormattedDate(context, year, month + 1, day);

		
		long categoryId = cursor.getLong(cursor.getColumnIndex(Reminder.CATERGORY_ID));
		String whereClause = "_id=" + categoryId;

		ContentResolver contentResolver = this.context.getContentResolver();
		Cursor category = contentResolver.query(Category.CONTENT_URI, CategoryList.PROJECTION, whereClause, null, Category.DEFAULT_SORT_ORDER);

		String name_category = "";
		// When no category row has this id, the no_category string is shown instead.
		if (category.getCount() > 0) {
			category.moveToFirst();
			name_category = category.getString(category.getColumnIndex(Category.CATERGORY_NAME));
		} else
			name_category = this.context.getResources().getString(R.string.no_category);

		// Closed once the name has been read; the query runs for every bound row.
		if(category != null)
		category.close();
		
		date_category.setText(date + " | " + name_category);
		
		categoryTextView.setVisibility(View.GONE);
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
        // Keeps the field used by getView in step with the cursor the superclass now holds.
        this.cursor = cursor;
    }
}
