/*
 * Keeps short text notes in the note table, shown through a managed cursor and a plain two-line
 * SimpleCursorAdapter. A ViewBinder formats the created date. The add button, a row tap and the
 * context menu's edit item all go through showNoteDialog, which inserts or updates through the
 * content resolver, while the context menu's delete item removes a note by id.
 */
package com.dranerel.android.moneytracker.trail;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dranerel.android.moneytracker.trail.db.DateSerializer;
import com.dranerel.android.moneytracker.trail.db.Note;

/**
 * Lists notes, newest first. The button and a tap open a text dialog to add or edit a note; the
 * context menu edits or deletes it.
 */
public class NotesList extends ListActivity {

	/**
	 * CREATED_DATE is needed both for the second text line and for the binder's date formatting.
	 */
	public static final String[] PROJECTION = new String[] {
			"_id",
			Note.TEXT,
			Note.CREATED_DATE
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);

		final TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.notes);

		// Registering the activity makes long presses call onCreateContextMenu below.
		getListView().setOnCreateContextMenuListener(this);

		final Cursor cursor = managedQuery(Note.CONTENT_URI, PROJECTION, null, null, Note.DEFAULT_SORT_ORDER);
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, cursor,
				new String[] { Note.TEXT, Note.CREATED_DATE }, new int[] { android.R.id.text1, android.R.id.text2 });
		// Returning false for any column other than CREATED_DATE lets SimpleCursorAdapter bind the
		// raw text itself; only the date is converted from its stored long.
		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Cursor c, int columnIndex) {
				if (!c.getColumnName(columnIndex).equals(Note.CREATED_DATE))
					return false;
				DateSerializer date = new DateSerializer(c.getLong(columnIndex));
				((TextView) view).setText(Preferences.getFormattedDate(NotesList.this, date.getYear(),
						date.getMonth() + 1, date.getDay()));
				return true;
			}
		});
		setListAdapter(adapter);

		final Button addList = (Button) findViewById(R.id.add_to_list);
		addList.setText(R.string.add_note);
		addList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// An id of 0 tells showNoteDialog to insert rather than update.
				showNoteDialog(0, "");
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
	 * Adds a note when id is 0, otherwise updates the text of note id.
	 */
	private void showNoteDialog(final long id, String text) {
		final EditText input = new EditText(this);
		input.setText(text);
		new AlertDialog.Builder(this)
				.setTitle(id == 0 ? R.string.add_note : R.string.edit)
				.setView(input)
				.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// AlertDialog buttons dismiss the dialog anyway, so an empty note closes
						// it with just the toast and the typed text is lost.
						String note = input.getText().toString().trim();
						if (note.equals("")) {
							Toast.makeText(getBaseContext(), R.string.note_empty, Toast.LENGTH_SHORT).show();
							return;
						}
						ContentValues values = new ContentValues();
						values.put(Note.TEXT, note);
						// The creation date is written only on insert, so editing keeps a note's
						// original date.
						if (id == 0) {
							values.put(Note.CREATED_DATE, new DateSerializer().getSerializedDate());
							getContentResolver().insert(Note.CONTENT_URI, values);
						} else {
							// The update targets the single row whose id is appended to the URI.
							getContentResolver().update(ContentUris.withAppendedId(Note.CONTENT_URI, id), values, null, null);
						}
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	private void editNote(int position, long id) {
		// CursorAdapter.getItem returns the shared cursor moved to position, so its text is read
		// right away before anything else moves it.
		Cursor cursor = (Cursor) getListAdapter().getItem(position);
		showNoteDialog(id, cursor.getString(cursor.getColumnIndex(Note.TEXT)));
	}

	@Override
	protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
		editNote(position, id);
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo) {
		final AdapterView.AdapterContextMenuInfo info;
		try {
			// Menus not raised by an adapter view carry other info types; those are ignored.
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (final ClassCastException e) {
			return;
		}

		final Cursor cursor = (Cursor) getListAdapter().getItem(info.position);
		// A null item leaves the menu empty.
		if (cursor == null) {
			return;
		}

		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.list_context_menu, menu);
		menu.setHeaderTitle(cursor.getString(cursor.getColumnIndex(Note.TEXT)));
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
			// Deletion happens without confirmation.
			getContentResolver().delete(ContentUris.withAppendedId(Note.CONTENT_URI, info.id), null, null);
			return true;
		case R.id.context_edit:
			editNote(info.position, info.id);
			return true;
		default:
			// Unknown items go to the default handling.
			return super.onContextItemSelected(item);
		}
	}
}
