/*
 * Finds payments whose contact name or description contains the typed text, using a managed query
 * with bound parameters, and shows them through SimpleCursorAdapterPaymentsList. Each search
 * replaces the adapter and releases the previous cursor. A row tap opens AddPayment with the id
 * and type read from that row; home returns to MainActivity.
 */
package com.dranerel.android.moneytracker.trail;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranerel.android.moneytracker.trail.adapter.SimpleCursorAdapterPaymentsList;
import com.dranerel.android.moneytracker.trail.add.AddPayment;
import com.dranerel.android.moneytracker.trail.db.Payment;

/**
 * Lists the payments whose contact name or description contains the typed text. A tap opens the
 * payment for editing.
 */
public class Search extends ListActivity {

	/**
	 * TYPE is included because onListItemClick reads it from the row's cursor.
	 */
	private static final String[] PROJECTION = new String[] {
			"_id",
			Payment.TYPE,
			Payment.CATERGORY_ID,
			Payment.CONTACT_NAME,
			Payment.AMOUNT,
			Payment.DESCRIPTION,
			Payment.PAYMENT_DATE
	};

	private EditText searchText;
	/**
	 * Holds the cursor of the latest search, or null before the first; the click handler swaps it
	 * out.
	 */
	private Cursor cursor;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);

		final TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.search);

		ListView listView = getListView();
		listView.setBackgroundColor(Color.rgb(255, 255, 255));
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider)));
		listView.setDividerHeight(1);

		searchText = (EditText) findViewById(R.id.search_text);

		final Button searchButton = (Button) findViewById(R.id.search_button);
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				String text = searchText.getText().toString().trim();
				// Blank text shows a toast and keeps the current results.
				if (text.equals("")) {
					Toast.makeText(getBaseContext(), R.string.search_text_empty, Toast.LENGTH_SHORT).show();
					return;
				}
				// The text goes in as a parameter, so quotes in it need no escaping.
				String like = "%" + text + "%";
				Cursor previous = cursor;
				cursor = managedQuery(Payment.CONTENT_URI, PROJECTION,
						Payment.CONTACT_NAME + " LIKE ? OR " + Payment.DESCRIPTION + " LIKE ?",
						new String[] { like, like }, Payment.DEFAULT_SORT_ORDER);
				// The new adapter is installed before the old cursor is closed, so the list never
				// holds a closed cursor.
				setListAdapter(new SimpleCursorAdapterPaymentsList(Search.this, R.layout.list_item, cursor,
						new String[] { Payment.CONTACT_NAME }, new int[] { android.R.id.text1, android.R.id.text2 }));
				// The last search's cursor would otherwise be requeried on every return to this screen.
				if (previous != null) {
					// Managing must stop before close; otherwise the activity would still try to
					// requery the closed cursor.
					stopManagingCursor(previous);
					previous.close();
				}
			}
		});

		final TextView home = (TextView) findViewById(R.id.home);
		home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				Intent intent = new Intent(getBaseContext(), MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
		// getItem returns the adapter's cursor positioned on the tapped row.
		Cursor cursor = (Cursor) getListAdapter().getItem(position);
		final Intent i = new Intent(getBaseContext(), AddPayment.class);
		i.putExtra("_id", id + "");
		// AddPayment needs the type; it hands a transfer on to AccountTransfer.
		i.putExtra(Utils.PAYMENT_TYPE_KEY, cursor.getInt(cursor.getColumnIndex(Payment.TYPE)) + "");
		startActivity(i);
	}
}
