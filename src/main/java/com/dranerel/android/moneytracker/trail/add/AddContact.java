/*
 * The launching intent's data URI, or Contact.CONTENT_URI when it is absent, serves the initial
 * lookup, the duplicate check and updates, while inserts always go to Contact.CONTENT_URI.
 * onCreate fixes the mode once: is_update and Id are set only when the "_id" extra finds a row,
 * and saveContact reads both. A successful save finishes the activity; a failed check keeps it
 * open with a toast.
 */
package com.dranerel.android.moneytracker.trail.add;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dranerel.android.moneytracker.trail.MainActivity;
import com.dranerel.android.moneytracker.trail.R;
import com.dranerel.android.moneytracker.trail.db.Contact;

/**
 * Edits one contact. With an "_id" extra that matches a row it updates that row; otherwise it
 * inserts a new contact.
 */
public class AddContact extends Activity {

	EditText contactName;
	Button save;
	Button cancel;
	/**
	 * True only after onCreate has found the row to edit; while false, saving inserts a new row.
	 */
	boolean is_update;
	/**
	 * The id of the row being edited. It stays 0 when adding, and the duplicate check binds it
	 * either way.
	 */
	long Id;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.add_contact);

		final Intent intentVal = getIntent();
		if (intentVal.getData() == null) {
			intentVal.setData(Contact.CONTENT_URI);
		}

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.contact);

		contactName = (EditText) findViewById(R.id.contact_name);
		save = (Button) findViewById(R.id.save);
		cancel = (Button) findViewById(R.id.cancel);

		if (intentVal.hasExtra("_id")) {
			Cursor cursor = managedQuery(intentVal.getData(),
					new String[] { "_id", Contact.CONTACT_NAME }, "_id = ?",
					new String[] { intentVal.getStringExtra("_id") },
					Contact.DEFAULT_SORT_ORDER);
			// An "_id" extra that matches no row leaves the form empty and in insert mode.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				is_update = true;
				Id = cursor.getLong(cursor.getColumnIndex("_id"));
				contactName.setText(cursor.getString(cursor
						.getColumnIndex(Contact.CONTACT_NAME)));
				// The button label changes only in update mode.
				save.setText(R.string.update);
			}
		}

		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveContact();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		TextView home = (TextView) findViewById(R.id.home);
		home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * Inserts or updates the contact. An empty name, or one another contact already has (ignoring
	 * case, as the payment screens match contacts), is refused with a toast.
	 */
	void saveContact() {
		// Surrounding spaces are trimmed before every check, so "  Shop " is checked and saved as
		// "Shop".
		String name = contactName.getText().toString().trim();

		if (name.length() == 0) {
			Toast.makeText(getBaseContext(), R.string.name_empty,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Leaving out the row whose _id equals Id stops an edited contact from counting as its own
		// duplicate, so changing only the case of its name is allowed. When adding, Id is 0.
		Cursor cursor = managedQuery(getIntent().getData(), new String[] { "_id" },
				Contact.CONTACT_NAME + " = ? COLLATE NOCASE AND _id != ?",
				new String[] { name, "" + Id }, Contact.DEFAULT_SORT_ORDER);
		if (cursor.getCount() > 0) {
			Toast.makeText(getBaseContext(), R.string.contact_name_exists,
					Toast.LENGTH_SHORT).show();
			return;
		}

		ContentValues values = new ContentValues();
		values.put(Contact.CONTACT_NAME, name);

		if (is_update) {
			getContentResolver().update(
					ContentUris.withAppendedId(getIntent().getData(), Id), values,
					null, null);
			Toast.makeText(getBaseContext(), R.string.contact_updated,
					Toast.LENGTH_SHORT).show();
		} else {
			getContentResolver().insert(Contact.CONTENT_URI, values);
			Toast.makeText(getBaseContext(), R.string.contact_added,
					Toast.LENGTH_SHORT).show();
		}
		// Reached only when the name passed both checks and was written.
		finish();
	}
}
