/*
 * Lists reminder rows from the Reminder content URI and lets the user add, open, edit or delete
 * them. onCreate defaults the intent's data to Reminder.CONTENT_URI, queries it with PROJECTION
 * and binds the cursor to SimpleCursorAdapterReminderList. The context menu later appends a row id
 * to that same intent URI, either to delete the row or to offer it to other activities. Tapping a
 * row or choosing edit starts AddReminder with the row id as a string extra named _id; the add
 * button starts AddReminder without it.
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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.dranerel.android.moneytracker.trail.adapter.SimpleCursorAdapterReminderList;
import com.dranerel.android.moneytracker.trail.add.AddReminder;
import com.dranerel.android.moneytracker.trail.db.Reminder;

public class ReminderList extends ListActivity {

	/**
	 * Columns fetched for each reminder; _id is needed because cursor adapters rely on a column of
	 * that name, and the row ids passed to the click and menu handlers come from it.
	 */
	public static final String[] PROJECTION = new String[] {
			"_id",
			Reminder.ACCOUNT_ID,
			Reminder.CONTACT_ID,
			Reminder.CATERGORY_ID,
			Reminder.CONTACT_NAME,
			Reminder.AMOUNT,
			Reminder.PAYMENT_MODE,
			Reminder.REMIND_BEFORE,
			Reminder.ADD_PAYMENT_BEFORE,
			Reminder.REMIND_TYPE,
			Reminder.PAYMENT_DATE,
			Reminder.DESCRIPTION,
			Reminder.IS_ADD_TO_PAYMENT,
			Reminder.REMINDER_DATE
	};

	private SimpleCursorAdapter adapter;
	private ListView listView;
	AdView mAdView;
	int paymentType;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		MobileAds.initialize(getBaseContext(), new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});
		try {
			mAdView = findViewById(R.id.adView);
			mAdView.setVisibility(View.GONE);
			mAdView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {

					mAdView.setVisibility(View.VISIBLE);

				}

				public void onAdFailedToLoad(int errorCode) {
					mAdView.setVisibility(View.GONE);
				}
			});
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
		getBaseContext();

		final Intent _intent = getIntent();

		// The default data URI is set before the query and the menus build on it, so the screen
		// also works when it is started without data.
		if (_intent.getData() == null) {
			_intent.setData(Reminder.CONTENT_URI);
		}

		final TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.reminder);

		listView = getListView();
		listView.setOnCreateContextMenuListener(this);

		// managedQuery ties the cursor's lifecycle to this activity; rows come back in
		// Reminder.DEFAULT_SORT_ORDER.
		final Cursor cursor = managedQuery(getIntent().getData(), PROJECTION, null, null,
			Reminder.DEFAULT_SORT_ORDER);

		final String[] displayFields = new String[] { Reminder.CONTACT_NAME};
		final int[] displayViews = new int[] { android.R.id.text1 , android.R.id.text2};
		adapter = new SimpleCursorAdapterReminderList(this, R.layout.list_item, cursor, displayFields, displayViews);
		setListAdapter(adapter);

		listView.setBackgroundColor(Color.rgb(255, 255, 255));

		ColorDrawable color_DIVIDER = new ColorDrawable(getResources().getColor(R.color.list_divider));
		// set the divider of the list
		listView.setDivider(color_DIVIDER);
		listView.setDividerHeight(1);

		final Button addList = (Button) findViewById(R.id.add_to_list);
		addList.setText(R.string.add_reminder);
		addList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				final Intent i = new Intent(getBaseContext(), AddReminder.class);
				startActivity(i);

			}
		});

		final TextView home = (TextView) findViewById(R.id.home);
		home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				Intent intent = new Intent(getBaseContext(), MainActivity.class);
				// Clear the activity stack
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);

				finish();
			}
		});
	}

	@Override
	protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
		// The long row id is passed as its decimal string, e.g. 42 becomes "42", so the extra says
		// which reminder to open.
		final Intent _i = new Intent(getBaseContext(), AddReminder.class);
		_i.putExtra("_id", id + "");
		startActivity(_i);
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo) {
		final AdapterView.AdapterContextMenuInfo info;
		// Menu info that is not adapter info gives no row position to use, so no menu is built.
		try {
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (final ClassCastException e) {

			return;
		}

		// For a cursor adapter, getItem returns the cursor moved to that row, so the header can
		// read CONTACT_NAME from it.
		final Cursor cursor = (Cursor) getListAdapter().getItem(info.position);
		if (cursor == null) {
			// For some reason the requested item isn't available, do nothing
			return;
		}

		// Setup the menu header
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.list_context_menu, menu);
		menu.setHeaderTitle(cursor.getString(cursor.getColumnIndex(Reminder.CONTACT_NAME)));

		// Append to the
		// menu items for any other activities that can do stuff with it
		// as well. This does a query on the system for any activities that
		// implement the ALTERNATIVE_ACTION for our data, adding a menu item
		// for each one that is found.
		final Intent intent = new Intent(null, Uri.withAppendedPath(getIntent().getData(), Integer
		    .toString((int) info.id)));
		// The alternative intent targets the base URI plus the row id; addIntentOptions adds one
		// menu item for each activity that matches it, with TemplateList given as the caller
		// component.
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

		// ContentUris.withAppendedId puts the row id at the end of the base URI, e.g. id 7 gives
		// .../7, the single-row URI used by delete.
		final Uri longRequestUri = ContentUris.withAppendedId(getIntent().getData(), info.id);

		switch (item.getItemId()) {

		/**
		 * Delete item
		 */
			case R.id.context_delete:
				// No selection is passed, so the row to delete is picked by the URI alone.
				getContentResolver().delete(longRequestUri, null, null);

				return true;

		/**
		 * Edit Item
		 */
		case R.id.context_edit:

			Intent _i = new Intent(getBaseContext(), AddReminder.class);
			// Editing hands over the row id exactly as a tap on the row does.
			_i.putExtra("_id", info.id+"");
			startActivity(_i);
			return true;
		default:
			// Other item ids fall back to the base implementation.
			return super.onContextItemSelected(item);
		}
	}

}
