/*
 * Builds a CSV of all payments and writes it to a file whose name the user types, handing the text
 * to Utils.SaveToFile. getCsv first loads id-to-name maps for accounts and categories with
 * getNames, then walks the payments cursor once, turning each row into fields. The numeric mode
 * and status columns are translated by getModeName and getStatusName, and every value passes
 * through field for quoting. Home returns to MainActivity in a cleared task.
 */
package com.dranerel.android.moneytracker.trail;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dranerel.android.moneytracker.trail.db.Account;
import com.dranerel.android.moneytracker.trail.db.Category;
import com.dranerel.android.moneytracker.trail.db.DateSerializer;
import com.dranerel.android.moneytracker.trail.db.Payment;

import java.util.HashMap;

/**
 * Writes every payment as CSV to a file named on the screen, through Utils.SaveToFile.
 */
public class Export extends Activity {

	/**
	 * Read when the export button is pressed, so the name in effect is whatever is typed at that
	 * moment.
	 */
	private EditText fileName;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.export);

		final TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.export);

		fileName = (EditText) findViewById(R.id.file_name);

		final Button exportButton = (Button) findViewById(R.id.export_button);
		exportButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				String name = fileName.getText().toString().trim();
				// A blank or all-space name only shows a toast; nothing is queried or written.
				if (name.equals("")) {
					Toast.makeText(getBaseContext(), R.string.file_name_empty, Toast.LENGTH_SHORT).show();
					return;
				}
				// getCsv runs here on the UI thread, building the whole file in memory before it
				// is saved.
				Utils.SaveToFile(Export.this, getResources(), name, getCsv());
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

	/**
	 * One header line, then one line per payment. A transfer shows its source account under
	 * account and its destination account under contact.
	 */
	private String getCsv() {
		Resources resources = getResources();
		ContentResolver cr = getContentResolver();
		// Loading the names once avoids a query per payment row; a missing id then looks up to
		// null.
		HashMap<Long, String> accounts = getNames(cr, Account.CONTENT_URI, Account.ACCOUNT_NAME, Account.DEFAULT_SORT_ORDER);
		HashMap<Long, String> categories = getNames(cr, Category.CONTENT_URI, Category.CATERGORY_NAME, Category.DEFAULT_SORT_ORDER);

		StringBuilder data = new StringBuilder();
		// The order of these headings must match the order of the fields array built for each row.
		int[] headings = { R.string.date, R.string.type, R.string.account, R.string.contact, R.string.category,
				R.string.amount, R.string.payment_mode, R.string.status, R.string.description };
		for (int i = 0; i < headings.length; i++) {
			// A comma goes before every value except the first, so no line ends with a trailing
			// separator.
			data.append(i == 0 ? "" : ",").append(field(resources.getString(headings[i])));
		}
		data.append("\n");

		// A null projection returns all columns, which the column-name lookups below rely on.
		Cursor c = cr.query(Payment.CONTENT_URI, null, null, null, Payment.DEFAULT_SORT_ORDER);
		while (c.moveToNext()) {
			DateSerializer date = new DateSerializer(c.getLong(c.getColumnIndex(Payment.PAYMENT_DATE)));
			int type = c.getInt(c.getColumnIndex(Payment.TYPE));
			String typeName = "", account, contact, category = "";
			// For a transfer the category stays empty and contact holds the destination account's
			// name.
			if (type == Utils.ACCOUNT_TRANSFER) {
				typeName = resources.getString(R.string.account_transfer);
				account = accounts.get(c.getLong(c.getColumnIndex(Payment.SOURCE_ACCOUNT_ID)));
				contact = accounts.get(c.getLong(c.getColumnIndex(Payment.DESTINATION_ACCOUNT_ID)));
			} else {
				// A type that is neither CREDIT nor DEBIT leaves typeName empty.
				if (type == Utils.CREDIT)
					typeName = resources.getString(R.string.revenue);
				else if (type == Utils.DEBIT)
					typeName = resources.getString(R.string.expenditure);
				account = accounts.get(c.getLong(c.getColumnIndex(Payment.ACCOUNT_ID)));
				contact = c.getString(c.getColumnIndex(Payment.CONTACT_NAME));
				category = categories.get(c.getLong(c.getColumnIndex(Payment.CATERGORY_ID)));
				// A category id absent from the map, such as a deleted category, is written as the
				// no-category label.
				if (category == null)
					category = resources.getString(R.string.no_category);
			}
			// account or contact may be null here; field turns null into an empty value.
			String[] fields = {
					Preferences.getFormattedDate(this, date.getYear(), date.getMonth() + 1, date.getDay()),
					typeName,
					account,
					contact,
					category,
					Preferences.getRoundOffAmount(c.getDouble(c.getColumnIndex(Payment.AMOUNT)) + ""),
					getModeName(c.getInt(c.getColumnIndex(Payment.PAYMENT_MODE))),
					getStatusName(c.getInt(c.getColumnIndex(Payment.STATUS))),
					c.getString(c.getColumnIndex(Payment.DESCRIPTION)) };
			for (int i = 0; i < fields.length; i++) {
				data.append(i == 0 ? "" : ",").append(field(fields[i]));
			}
			data.append("\n");
		}
		// The cursor is closed explicitly because it came from the resolver, not managedQuery.
		c.close();
		return data.toString();
	}

	/**
	 * Maps each _id to the text of column, reading by position 0 and 1 to match the two-column
	 * projection; an empty table gives an empty map.
	 */
	private HashMap<Long, String> getNames(ContentResolver cr, Uri uri, String column, String sortOrder) {
		HashMap<Long, String> names = new HashMap<Long, String>();
		Cursor c = cr.query(uri, new String[] { "_id", column }, null, null, sortOrder);
		while (c.moveToNext()) {
			names.put(c.getLong(0), c.getString(1));
		}
		c.close();
		return names;
	}

	/**
	 * An unknown mode code yields an empty string, so the CSV column is blank.
	 */
	private String getModeName(int mode) {
		if (mode == Utils.PAYMENT_MODE_CASH)
			return getString(R.string.cash);
		if (mode == Utils.PAYMENT_MODE_CREDIT_CARD)
			return getString(R.string.credit_card);
		if (mode == Utils.PAYMENT_MODE_DEBIT_CARD)
			return getString(R.string.debit_card);
		if (mode == Utils.PAYMENT_MODE_CHEQUE)
			return getString(R.string.cheque);
		if (mode == Utils.PAYMENT_MODE_ELECTRONIC_TRANSFER)
			return getString(R.string.online_transfer);
		return "";
	}

	/**
	 * Unknown status codes also produce an empty field.
	 */
	private String getStatusName(int status) {
		if (status == Utils.PAYMENT_STATUS_CLEARED)
			return getString(R.string.cleared_status);
		if (status == Utils.PAYMENT_STATUS_UNCLEARED)
			return getString(R.string.uncleared_status);
		if (status == Utils.PAYMENT_STATUS_RECONCILED)
			return getString(R.string.reconciled_status);
		if (status == Utils.PAYMENT_STATUS_VOID)
			return getString(R.string.void_status);
		return "";
	}

	/**
	 * A value holding a comma, a quote or a line break is quoted, with its quotes doubled.
	 */
	private static String field(String value) {
		// Example: 1,500 becomes "1,500", and say "hi" becomes "say ""hi""" once quoted.
		if (value == null)
			return "";
		if (value.contains(",") || value.contains("\"") || value.contains("\n") || value.contains("\r"))
			return "\"" + value.replace("\"", "\"\"") + "\"";
		return value;
	}
}
