/*
 * Shows the template rows found at the launching intent's data URI, falling back to
 * Template.CONTENT_URI when the intent has none. onCreate sets that URI first and then queries it
 * through managedQuery, so the activity owns the cursor. The same URI later serves as the base for
 * per-row URIs, both for the context menu's alternative intents and for deletes, so it must be set
 * before any query or menu runs. Row ids travel to AddTemplate as a string "_id" extra, from both
 * a row tap and the Edit item.
 */
package com.dranerel.android.moneytracker.trail;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.dranerel.android.moneytracker.trail.adapter.SimpleCursorAdapterTemplatesList;
import com.dranerel.android.moneytracker.trail.add.AddTemplate;
import com.dranerel.android.moneytracker.trail.db.Template;

/**
 * Lists templates. A tap or the Edit item opens AddTemplate for that row, and Delete removes it.
 */
public class TemplateList extends ListActivity {

	/**
	 * "_id" is included because a cursor adapter needs it to report row ids, which onListItemClick
	 * and the context menu then receive.
	 */
	public static final String[] PROJECTION = new String[] {
			"_id",
			Template.CATERGORY_ID,
			Template.CONTACT_NAME,
			Template.AMOUNT,
			Template.DESCRIPTION,
			Template.PAYMENT_DATE
	};

	private SimpleCursorAdapter adapter;
	private ListView listView;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);

		final Intent _intent = getIntent();
		// The query and the per-row URIs of the context menu build on getIntent().getData().
		if (_intent.getData() == null) {
			_intent.setData(Template.CONTENT_URI);
		}

		final TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.templates);

		listView = getListView();
		listView.setOnCreateContextMenuListener(this);

		// Sorted by Template.DEFAULT_SORT_ORDER; managedQuery ties the cursor to this activity's
		// lifecycle, so it is not closed here.
		final Cursor cursor = managedQuery(getIntent().getData(), PROJECTION, null, null,
				Template.DEFAULT_SORT_ORDER);

		final String[] displayFields = new String[] { Template.CONTACT_NAME };
		final int[] displayViews = new int[] { android.R.id.text1, android.R.id.text2 };
		adapter = new SimpleCursorAdapterTemplatesList(this, R.layout.list_item, cursor, displayFields, displayViews);
		setListAdapter(adapter);

		listView.setBackgroundColor(Color.rgb(255, 255, 255));
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider)));
		listView.setDividerHeight(1);

		// The shared list layout's add button opens AddTemplate with no "_id" extra, unlike a row
		// tap.
		final Button addList = (Button) findViewById(R.id.add_to_list);
		addList.setText(R.string.add_template);
		addList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				startActivity(new Intent(getBaseContext(), AddTemplate.class));
			}
		});

		final TextView home = (TextView) findViewById(R.id.home);
		home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				Intent intent = new Intent(getBaseContext(), MainActivity.class);
				// NEW_TASK together with CLEAR_TASK empties the current task before MainActivity
				// starts, so Back does not return here; finish() also ends this instance.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
		final Intent _i = new Intent(getBaseContext(), AddTemplate.class);
		// The row id is sent as a string (id + ""), so row 7 becomes "7", matching the extra that
		// the context menu's Edit item sends.
		_i.putExtra("_id", id + "");
		startActivity(_i);
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo) {
		final AdapterView.AdapterContextMenuInfo info;
		try {
			// A menu raised from something other than a list row carries another info type; the
			// cast then fails and no menu is built.
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (final ClassCastException e) {
			return;
		}

		// A cursor adapter's item is its cursor moved to that row, so the header below reads this
		// row's contact name.
		final Cursor cursor = (Cursor) getListAdapter().getItem(info.position);
		if (cursor == null) {
			return;
		}

		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.list_context_menu, menu);
		menu.setHeaderTitle(cursor.getString(cursor.getColumnIndex(Template.CONTACT_NAME)));

		// The row URI is the list URI with the row id appended, e.g. id 5 gives ".../5".
		// Activities that offer CATEGORY_ALTERNATIVE for it are added as extra menu items.
		final Intent intent = new Intent(null, Uri.withAppendedPath(getIntent().getData(), Long
				.toString(info.id)));
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(this, TemplateList.class), null,
				intent, 0, null);
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		final AdapterView.AdapterContextMenuInfo info;
		try {
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (final ClassCastException e) {
			return false;
		}

		switch (item.getItemId()) {
		case R.id.context_delete:
			// The row is removed by its id appended to the intent URI, with no confirmation asked.
			getContentResolver().delete(ContentUris.withAppendedId(getIntent().getData(), info.id), null, null);
			return true;
		case R.id.context_edit:
			Intent _i = new Intent(getBaseContext(), AddTemplate.class);
			_i.putExtra("_id", info.id + "");
			startActivity(_i);
			return true;
		default:
			// Any other item id, including the alternative intent items, goes to the default
			// handling.
			return super.onContextItemSelected(item);
		}
	}
}
