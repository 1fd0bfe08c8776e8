/*
 * Lists contacts from a managed query on the intent's URI, or the contact table when none is
 * given, and binds them through SimpleCursorAdapterContactList. The add button opens AddContact
 * empty, a row tap opens it with the row id as a string extra, and home goes back to MainActivity
 * as the root of a new task.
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
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.dranerel.android.moneytracker.trail.adapter.SimpleCursorAdapterContactList;
import com.dranerel.android.moneytracker.trail.add.AddContact;
import com.dranerel.android.moneytracker.trail.db.Contact;

/**
 * Lists the contacts. A tap opens AddContact for that row.
 */
public class ContactsList extends ListActivity {

	/**
	 * Only _id and the name are fetched; _id is mandatory for the cursor adapter and supplies the
	 * click id.
	 */
	public static final String[] PROJECTION = new String[] {
			"_id",
			Contact.CONTACT_NAME
	};

	private SimpleCursorAdapter adapter;
	private ListView listView;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);

		final Intent _intent = getIntent();
		// This must precede the query, which uses the intent's data as its URI.
		if (_intent.getData() == null) {
			_intent.setData(Contact.CONTENT_URI);
		}

		final TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.contact);

		listView = getListView();

		// The managed cursor is requeried on restart, keeping the list in step with changes made
		// in AddContact.
		final Cursor cursor = managedQuery(getIntent().getData(), PROJECTION, null, null,
				Contact.DEFAULT_SORT_ORDER);

		final String[] displayFields = new String[] { Contact.CONTACT_NAME };
		final int[] displayViews = new int[] { android.R.id.text1, android.R.id.text2 };
		adapter = new SimpleCursorAdapterContactList(this, R.layout.list_item, cursor, displayFields, displayViews);
		setListAdapter(adapter);

		listView.setBackgroundColor(Color.rgb(255, 255, 255));
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider)));
		listView.setDividerHeight(1);

		final Button addList = (Button) findViewById(R.id.add_to_list);
		addList.setText(R.string.add_contact);
		addList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				startActivity(new Intent(getBaseContext(), AddContact.class));
			}
		});

		final TextView home = (TextView) findViewById(R.id.home);
		home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				Intent intent = new Intent(getBaseContext(), MainActivity.class);
				// Clearing the task makes MainActivity the only screen left.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
		final Intent _i = new Intent(getBaseContext(), AddContact.class);
		// Passing the id as text means the receiver parses a String, for example "12", not a long
		// extra.
		_i.putExtra("_id", id + "");
		startActivity(_i);
	}
}
