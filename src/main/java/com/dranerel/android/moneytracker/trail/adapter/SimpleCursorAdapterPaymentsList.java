/*
 * Binds payment rows to the payment_list_item layout, showing the contact name, amount,
 * description and a combined date and category line. getView moves the stored cursor to the row
 * and colours the amount by credit or debit type. It formats the payment date through Preferences.
 * It then queries the category provider by the row's category id for its name, falling back to a
 * no-category string. changeCursor keeps the stored cursor in step with the superclass.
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
import com.dranerel.android.moneytracker.trail.Utils;
import com.dranerel.android.moneytracker.trail.db.Category;
import com.dranerel.android.moneytracker.trail.db.DateSerializer;
import com.dranerel.android.moneytracker.trail.db.Payment;

public class SimpleCursorAdapterPaymentsList extends SimpleCursorAdapter {
	private Cursor cursor;
	
	private Context context;
	String previousValue;
	public SimpleCursorAdapterPaymentsList(Context context, int layout,
			Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
		this.context 	= context;
		this.cursor 	= c;
	}

	@Override
	public View getView(int pos, View inView, ViewGroup parent) {
		View v = inView;
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.payment_list_item, parent, false);
		}

		TextView contactNametextView = (TextView) v
				.findViewById(R.id.item_title);
		TextView descripton = (TextView) v.findViewById(R.id.description);
		
		TextView amount = (TextView) v.findViewById(R.id.amount);
		TextView dateTextView = (TextView) v.findViewById(R.id.payment_date);
		TextView categoryTextView = (TextView) v.findViewById(R.id.payment_category);

		// Every column read below comes from this row, so this move must happen before any getter
		// call.
		cursor.moveToPosition(pos);

		String contactName = cursor.getString(cursor.getColumnIndex(Payment.CONTACT_NAME));
		contactNametextView.setText(contactName);

		double rawAmount = cursor.getDouble(cursor.getColumnIndex(Payment.AMOUNT));
		amount.setText(Preferences.getFormattedCurrency(this.context, rawAmount + ""));

		String description = cursor.getString(cursor.getColumnIndex(Payment.DESCRIPTION));
		// A null description becomes empty text, so a recycled view does not keep the previous
		// row's description.
		descripton.setText(description == null? "" : description);

		int type = cursor.getInt(cursor.getColumnIndex(Payment.TYPE));
		 
		// Only the two known types set a colour; any other value leaves the view's current text
		// colour as it is.
		if (type == Utils.CREDIT) {
			amount.setTextColor(this.context.getResources().getColor(R.color.credit));
		} else if (type == Utils.DEBIT) {
			amount.setTextColor(this.context.getResources().getColor(R.color.debit));
		}
		long millis = cursor.getLong(cursor.getColumnIndex(Payment.PAYMENT_DATE));
		DateSerializer dateSerializer = new DateSerializer(millis);
		int year 	= dateSerializer.getYear();
		// The month is zero-based here, as with Calendar, so 1 is added before formatting: a
		// January payment passes 1.
		int month 	= dateSerializer.getMonth() + 1;
		int day 	= dateSerializer.getDay();

		
		String date = Preferences.getFormattedDate(context, year, month, day);

		long categoryId 		= cursor.getLong(cursor.getColumnIndex(Payment.CATERGORY_ID));
		// The category id is concatenated into the selection for a category lookup that runs for
		// every bound row.
		String whereClause 	= "_id=" + categoryId;

		ContentResolver contentResolver = this.context
				.getContentResolver();
		Cursor category = contentResolver.query(Category.CONTENT_URI,
				CategoryList.PROJECTION, whereClause, null,
				Category.DEFAULT_SORT_ORDER);

		String categoryName = "";
		// An empty result, for example when no category row has this id, shows the no_category
		// string instead.
		if (category.getCount() > 0) {
			category.moveToFirst();
			categoryName = category.getString(category
					.getColumnIndex(Category.CATERGORY_NAME));
		} else
			categoryName = this.context.getResources()
					.getString(R.string.no_category);

		// Date and category share one text view, separated by " | ", and the separate category
		// view is hidden below.
		dateTextView.setText(date + " | " + categoryName);

		categoryTextView.setVisibility(View.GONE);
		
		// Closed once the name has been read, before the method returns.
		if(category != null)
			category.close();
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
