/*
 * Lets the user create a category or edit an existing one through the category content provider.
 * onCreate builds the form, defaults the intent data to Category.CONTENT_URI, and switches into
 * update mode only when an "_id" extra matches a stored row. In that mode it records the row's Id
 * and type and builds an overflow popup. The save button sends the form to saveCategory or
 * updateCategory depending on is_update. The options menu and the popup both lead to the same
 * delete, view-transactions and add-payment actions, all keyed on that stored Id.
 */
package com.dranerel.android.moneytracker.trail.add;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.dranerel.android.moneytracker.trail.CategoryList;
import com.dranerel.android.moneytracker.trail.MainActivity;
import com.dranerel.android.moneytracker.trail.NotesList;
import com.dranerel.android.moneytracker.trail.R;
import com.dranerel.android.moneytracker.trail.Utils;
import com.dranerel.android.moneytracker.trail.ViewTransaction;
import com.dranerel.android.moneytracker.trail.db.Category;
import com.dranerel.android.moneytracker.trail.db.DateSerializer;
import com.dranerel.android.moneytracker.trail.db.Payment;

import java.util.ArrayList;

/**
 * Acts as its own item-click listener so the overflow popup's ListView can report selections back
 * to onItemClick.
 */
public class AddCategory extends Activity implements
		AdapterView.OnItemClickListener {

	EditText categoryName;
	EditText categoryDescription;
	Spinner categoryType;
	Button save;
	Button cancel;
	TextView title;
	/**
	 * Set only in onCreate when the "_id" lookup returns a row; it picks the save path, keeps the
	 * options menu from being cleared and decides whether the popup exists.
	 */
	boolean is_update;
	/**
	 * Row id of the category being edited; it stays 0 in add mode, where the menus that use it are
	 * never shown.
	 */
	long Id;
	private Resources resources;
	AdView mAdView;
	/**
	 * Stored category type of the edited row, compared against the Utils.CATEGORY_TYPE_* constants
	 * to choose which add-payment actions are offered.
	 */
	int type;
	PopupWindow popupWindowDogs;
	/**
	 * Popup entries in the form "label::resourceId", where the id part is read back in onItemClick
	 * to tell entries apart.
	 */
	String[] popUpContents;

	/**
	 * Starts every instance in add mode with no row id, until onCreate finds an existing row.
	 */
	public AddCategory() {
		is_update = false;
		Id = 0;
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.add_category);

		MobileAds.initialize(this.getBaseContext(), new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});

		// The banner stays hidden until an ad loads, and any exception here is only printed, so a
		// failed ad setup does not stop the rest of onCreate from running.
		try {
			mAdView = (AdView) findViewById(R.id.adView);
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

		final Intent intentVal = getIntent();
		// Default to the category content URI when no data was given.
		if (intentVal.getData() == null) {
			intentVal.setData(Category.CONTENT_URI);
		}

		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.category);
		resources = getResources();

		categoryName = (EditText) findViewById(R.id.category_name);
		categoryDescription = (EditText) findViewById(R.id.category_description);
		categoryType = (Spinner) findViewById(R.id.category_type);

		// The spinner positions line up with the types: 0 is revenue, 1 is expenditure and 2 is
		// global. The selection code below and the label comparison in save and update both depend
		// on this order.
		ArrayList<String> labels = new ArrayList<String>();
		labels.add(resources.getString(R.string.revenue));
		labels.add(resources.getString(R.string.expenditure));
		labels.add(resources.getString(R.string.global));

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, labels);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		categoryType.setAdapter(dataAdapter);
		// A new category starts as global.
		categoryType.setSelection(2);

		save = (Button) findViewById(R.id.save);
		cancel = (Button) findViewById(R.id.cancel);

		// The "_id" extra arrives as a string and is bound through the "?" placeholder. If no row
		// matches, the screen stays in add mode.
		if (intentVal.hasExtra("_id")) {
			String cat_id = getIntent().getStringExtra("_id");
			String[] projection = new String[] { "_id",
					Category.CATERGORY_NAME, Category.CATERGORY_TYPE,
					Category.CATERGORY_DESCRIPTION };
			String selection = "_id = ?";

			final Cursor cursor = managedQuery(getIntent().getData(),
					projection, selection, new String[] { cat_id },
					Category.DEFAULT_SORT_ORDER);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				is_update = true;
				categoryName.setText(cursor.getString(cursor
						.getColumnIndex(Category.CATERGORY_NAME)));
				categoryDescription
						.setText(cursor.getString(cursor
								.getColumnIndex(Category.CATERGORY_DESCRIPTION)));
				// Any stored type other than revenue or expenditure falls to position 2, so an
				// unknown value shows as global.
				type = cursor.getInt(cursor
						.getColumnIndex(Category.CATERGORY_TYPE));

				if (type == Utils.CATEGORY_TYPE_REVENUE) {
					categoryType.setSelection(0);
				} else if (type == Utils.CATEGORY_TYPE_EXPENDITURE) {
					categoryType.setSelection(1);
				} else {
					categoryType.setSelection(2);
				}
				Id = cursor.getLong(cursor.getColumnIndex("_id"));
				save.setText(resources.getString(R.string.update));
			}
		}

		// One button serves both modes. is_update is read at click time, so it reflects the result
		// of the lookup above.
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (is_update) {
					updateCategory();
				} else {
					saveCategory();
				}
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		final TextView home = (TextView) findViewById(R.id.home);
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

		// The popup is built only for an existing category. Revenue gets add-revenue, expenditure
		// gets add-expenditure and global gets both, each followed by view-transactions and
		// delete, which gives 3 or 4 entries.
		if (is_update == true) {
			ArrayList<String> types = new ArrayList<String>();
			if (type == Utils.CATEGORY_TYPE_REVENUE) {
				types.add(this.getString(R.string.add_revenue) + "::"
						+ R.string.add_revenue);
			} else if (type == Utils.CATEGORY_TYPE_EXPENDITURE) {
				types.add(this.getString(R.string.add_expenditure) + "::"
						+ R.string.add_expenditure);
			} else {
				types.add(this.getString(R.string.add_revenue) + "::"
						+ R.string.add_revenue);
				types.add(this.getString(R.string.add_expenditure) + "::"
						+ R.string.add_expenditure);
			}
			types.add(this.getString(R.string.menu_view_trans) + "::"
					+ R.string.menu_view_trans);
			types.add(this.getString(R.string.menu_delete) + "::"
					+ R.string.menu_delete);
			popUpContents = new String[types.size()];
			types.toArray(popUpContents);
			// popUpContents must be filled before this call, because popupWindowDogs() builds its
			// list adapter from that array.
			popupWindowDogs = popupWindowDogs();
			final TextView c_more = (TextView) findViewById(R.id.account_transfer);
			c_more.setBackgroundResource(R.drawable.ic_action_overflow);
			
			c_more.setVisibility(View.VISIBLE);
			c_more.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					popupWindowDogs.showAsDropDown(v, -1, 0);
				}
			});
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Inflate menu from XML resource
		menu.clear();
		// The menu is cleared and re-inflated on each preparation, so items hidden for one type do
		// not carry over to the next call.
		getMenuInflater().inflate(R.menu.type_options_menu, menu);

		// Append to the
		// menu items for any other activities that can do stuff with it
		// as well. This does a query on the system for any activities that
		// implement the ALTERNATIVE_ACTION for our data, adding a menu item
		// for each one that is found.
		Intent intent = new Intent(null, getIntent().getData());
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
				new ComponentName(this, NotesList.class), null, intent, 0,
				null);

		// In add mode the whole menu is emptied, including the alternative-activity entries added
		// just above, so no options appear there.
		if (is_update == false) {
			menu.clear();
		} else {
			// A global category keeps both add items. Only a revenue or expenditure category hides
			// the other kind of add action.
			if (type == Utils.CATEGORY_TYPE_REVENUE) {
				MenuItem item = menu.findItem(R.id.menu_addexpenditure);
				item.setEnabled(false);
				item.setVisible(false);
			} else if (type == Utils.CATEGORY_TYPE_EXPENDITURE) {
				MenuItem item = menu.findItem(R.id.menu_addrevenue);
				item.setEnabled(false);
				item.setVisible(false);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle all of the possible menu actions.
		Uri uri = ContentUris
				.withAppendedId(getIntent().getData(), Id);
		// The target URI is the intent's base URI with Id appended; for example, Id 5 addresses
		// row 5 of the category data.
		switch (item.getItemId()) {
		case R.id.menu_delete:
			Cursor cursor = managedQuery(getIntent().getData(),
					CategoryList.PROJECTION, null, null,
					Category.DEFAULT_SORT_ORDER);
			// All categories are counted, and deletion is refused when exactly one remains, so the
			// last category can never be removed.
			if (cursor.getCount() == 1) {
				Toast.makeText(getBaseContext(),
						R.string.delete_error_only_one_category,
						Toast.LENGTH_SHORT).show();
				break;
			}

			getContentResolver().delete(uri, null, null);
			finish();
			break;
		case R.id.menu_view_trans:
			Intent intent = new Intent(getBaseContext(), ViewTransaction.class);
			intent.putExtra(Category.CATERGORY_NAME, categoryName.getText()
					.toString());
			intent.putExtra(Payment.CATERGORY_ID, "" + Id);
			startActivity(intent);
			break;
		case R.id.menu_addrevenue:
			intent = new Intent(getBaseContext(), AddPayment.class);
			intent.putExtra(Payment.CATERGORY_ID, "" + Id);
			// The payment type is passed as a string built from Utils.CREDIT, so AddPayment
			// receives the category id and the type together.
			intent.putExtra(Utils.PAYMENT_TYPE_KEY, "" + Utils.CREDIT);
			startActivity(intent);
			break;
		case R.id.menu_addexpenditure:
			intent = new Intent(getBaseContext(), AddPayment.class);
			intent.putExtra(Payment.CATERGORY_ID, "" + Id);
			intent.putExtra(Utils.PAYMENT_TYPE_KEY, "" + Utils.DEBIT);
			startActivity(intent);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	/**
	 * Validates, then inserts. An empty or whitespace-only name and a name already used by any
	 * category both stop with a toast, and nothing is written.
	 */
	public void saveCategory() {
		String name = categoryName.getText().toString().trim();

		if (name.length() == 0) {
			Toast.makeText(getBaseContext(), R.string.category_name_empty,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Doubling single quotes keeps the name a single SQL string literal; for example, O'Brien
		// becomes O''Brien.
		String escapedName = name.replaceAll("'", "''"); // to handle single quotes

		// NOCASE ignores ASCII case, so "Food" and "food" count as the same name.
		String selection = Category.CATERGORY_NAME + " = '" + escapedName + "' COLLATE NOCASE";
		// Any matching row means the name is taken. Because of NOCASE this includes names that
		// differ only in letter case.
		Cursor cursor = managedQuery(getIntent().getData(),
				new String[] { "_id" }, selection, null,
				Category.DEFAULT_SORT_ORDER);

		if (cursor.getCount() > 0) {
			Toast.makeText(getBaseContext(), R.string.category_name_exists,
					Toast.LENGTH_SHORT).show();
			return;
		}

		DateSerializer dat = new DateSerializer();

		ContentValues values = new ContentValues();

		values.put(Category.CATERGORY_NAME, name);
		values.put(Category.CATERGORY_DESCRIPTION, categoryDescription.getText()
				.toString());

		// The type is found by comparing the spinner's text with the same resource labels used to
		// fill it. Text matching neither revenue nor expenditure is stored as global.
		String selected_type = categoryType.getSelectedItem().toString();

		if (selected_type.equals(resources.getString(R.string.revenue))) {
			values.put(Category.CATERGORY_TYPE,
					Utils.CATEGORY_TYPE_REVENUE);
		} else if (selected_type.equals(resources
				.getString(R.string.expenditure))) {
			values.put(Category.CATERGORY_TYPE,
					Utils.CATEGORY_TYPE_EXPENDITURE);
		} else {
			values.put(Category.CATERGORY_TYPE,
					Utils.CATEGORY_TYPE_GLOBAL);
		}

		values.put(Category.CREATED_DATE, dat.getSerializedDate());
		// The insert always targets Category.CONTENT_URI itself, not the intent data used for the
		// duplicate check.
		getContentResolver().insert(Category.CONTENT_URI, values);

		// Let the user know the category was saved
		Toast.makeText(getBaseContext(),
				resources.getString(R.string.category_added), Toast.LENGTH_SHORT)
				.show();
		finish();

	}

	/**
	 * Follows the same checks as saveCategory but writes to the existing row addressed by Id.
	 */
	public void updateCategory() {
		String name = categoryName.getText().toString().trim();

		if (name.length() == 0) {
			Toast.makeText(getBaseContext(),
					resources.getString(R.string.category_name_empty),
					Toast.LENGTH_SHORT).show();
			return;
		}

		String escapedName = name.replaceAll("'", "''"); // to handle single quotes

		// Excluding the row's own _id lets a category keep its name or change only its case. For
		// example, renaming "Food" to "food" on row 5 passes, because row 5 is skipped.
		String selection = Category.CATERGORY_NAME + " = '" + escapedName
				+ "' COLLATE NOCASE AND _id != " + Id;
		Cursor cursor = managedQuery(getIntent().getData(),
				new String[] { "_id" }, selection, null,
				Category.DEFAULT_SORT_ORDER);
		if (cursor.getCount() > 0) {
			Toast.makeText(getBaseContext(),
					resources.getString(R.string.category_name_exists),
					Toast.LENGTH_SHORT).show();
			return;
		}

		DateSerializer dat = new DateSerializer();

		ContentValues values = new ContentValues();

		values.put(Category.CATERGORY_NAME, name);
		values.put(Category.CATERGORY_DESCRIPTION, categoryDescription.getText()
				.toString());

		String selected_type = categoryType.getSelectedItem().toString();

		if (selected_type.equals(resources.getString(R.string.revenue))) {
			values.put(Category.CATERGORY_TYPE,
					Utils.CATEGORY_TYPE_REVENUE);
		} else if (selected_type.equals(resources
				.getString(R.string.expenditure))) {
			values.put(Category.CATERGORY_TYPE,
					Utils.CATEGORY_TYPE_EXPENDITURE);
		} else {
			values.put(Category.CATERGORY_TYPE,
					Utils.CATEGORY_TYPE_GLOBAL);
		}

		values.put(Category.CREATED_DATE, dat.getSerializedDate());
		// The update is addressed by the row URI, so the where arguments are null and only that
		// one row changes.
		Uri uri = ContentUris
				.withAppendedId(getIntent().getData(), Id);
		getContentResolver().update(uri, values, null, null);

		// Let the user know the category was updated
		Toast.makeText(getBaseContext(),
				resources.getString(R.string.category_updated), Toast.LENGTH_SHORT)
				.show();
		finish();
	}

	/**
	 * Builds a focusable dropdown whose list shows popUpContents and sends clicks to onItemClick.
	 * Being focusable lets the popup take touches and dismiss when focus leaves it.
	 */
	public PopupWindow popupWindowDogs() {

		PopupWindow popupWindow = new PopupWindow(this);
		ListView listView = new ListView(this);
		listView.setAdapter(dogsAdapter(popUpContents));
		listView.setScrollingCacheEnabled(false);
		listView.setOnItemClickListener(this);
		popupWindow.setFocusable(true);

		// The width comes from 190 passed through Utils.GetDipsFromPixel; the height wraps the
		// list.
		popupWindow.setWidth(Utils.GetDipsFromPixel(190, getResources()));
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setContentView(listView);
		return popupWindow;
	}

	/**
	 * Each row is a new TextView made with this activity as its context, which is what lets
	 * onItemClick cast the view's context back to AddCategory.
	 */
	private ArrayAdapter<String> dogsAdapter(String dogArray[]) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, dogArray) {
			@Override
			public View getView(int position, View convertView,
					android.view.ViewGroup parent) {
				// Entries are "label::resourceId"; the id is kept as the view tag
				String str_value = this.getItem(position);
				// A label that itself contains "::" would shift the parts, and parts[1] would no
				// longer be the id.
				String[] parts = str_value.split("::");
				// The label part is displayed and the resource-id part becomes the tag that
				// identifies the action.
				String label = parts[0];
				String tag = parts[1];
				TextView view = new TextView(AddCategory.this);
				view.setText(label);
				view.setTag(tag);
				view.setTextSize(20);
				view.setPadding(10, 10, 10, 10);
				view.setTextColor(Color.WHITE);
				return view;
			}
		};
		return adapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long arg3) {
		// The cast works because dogsAdapter creates every row view with AddCategory.this as its
		// context.
		AddCategory parentActivity = ((AddCategory) v.getContext());
		Animation fadeInAnimation = AnimationUtils.loadAnimation(
				v.getContext(), android.R.anim.fade_in);
		fadeInAnimation.setDuration(10);
		v.startAnimation(fadeInAnimation);

		parentActivity.popupWindowDogs.dismiss();

		// The tag holds the decimal text of a string resource id, so it parses back to the same
		// int that the R.string constants are compared against.
		int selected_item = Integer.parseInt(((TextView) v).getTag()
				.toString());

		// These branches mirror the options-menu cases, including the check that refuses to delete
		// the only remaining category.
		if (selected_item == R.string.menu_delete) {
			Uri uri = ContentUris
					.withAppendedId(getIntent().getData(), Id);
			Cursor cursor = managedQuery(getIntent().getData(),
					CategoryList.PROJECTION, null, null,
					Category.DEFAULT_SORT_ORDER);
			if (cursor.getCount() == 1) {
				Toast.makeText(getBaseContext(),
						R.string.delete_error_only_one_category,
						Toast.LENGTH_SHORT).show();
				return;
			}

			getContentResolver().delete(uri, null, null);
			finish();
		} else if (selected_item == R.string.menu_view_trans) {
			Intent intent = new Intent(getBaseContext(), ViewTransaction.class);
			intent.putExtra(Category.CATERGORY_NAME, categoryName.getText()
					.toString());
			intent.putExtra(Payment.CATERGORY_ID, "" + Id);
			startActivity(intent);
		} else if (selected_item == R.string.add_revenue) {
			Intent intent = new Intent(getBaseContext(), AddPayment.class);
			intent.putExtra(Payment.CATERGORY_ID, "" + Id);
			intent.putExtra(Utils.PAYMENT_TYPE_KEY, "" + Utils.CREDIT);
			startActivity(intent);
		} else if (selected_item == R.string.add_expenditure) {
			Intent intent = new Intent(getBaseContext(), AddPayment.class);
			intent.putExtra(Payment.CATERGORY_ID, "" + Id);
			intent.putExtra(Utils.PAYMENT_TYPE_KEY, "" + Utils.DEBIT);
			startActivity(intent);
		}
	}
}
