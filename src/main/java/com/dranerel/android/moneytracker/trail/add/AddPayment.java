/*
 * Collects one revenue or expenditure payment in a form and writes it through the app's content
 * provider, either as a new row or as an update to an existing one. onCreate needs a payment type
 * extra and fills defaults: the first account, no category and today's date. When an _ID extra is
 * given it loads that payment, and further extras then override single fields. The account,
 * category, contact and template dialogs, the date picker and the calculator result all write into
 * shared state: accountId, categoryId, contactId, year/month/day and the form views. savePayment
 * and updatePayment read that state back, validate it, find or create the contact by name, turn
 * spinner labels into stored codes and then insert or update the row; is_update and paymentId
 * decide which of the two runs and which row update and delete address.
 */
package com.dranerel.android.moneytracker.trail.add;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.dranerel.android.moneytracker.trail.AccountsList;
import com.dranerel.android.moneytracker.trail.CategoryList;
import com.dranerel.android.moneytracker.trail.ContactsList;
import com.dranerel.android.moneytracker.trail.MainActivity;
import com.dranerel.android.moneytracker.trail.NotesList;
import com.dranerel.android.moneytracker.trail.Preferences;
import com.dranerel.android.moneytracker.trail.R;
import com.dranerel.android.moneytracker.trail.Utils;
import com.dranerel.android.moneytracker.trail.WidgetProvider;
import com.dranerel.android.moneytracker.trail.adapter.SimpleCursorAdapterAccountList;
import com.dranerel.android.moneytracker.trail.adapter.SimpleCursorAdapterCategoryList;
import com.dranerel.android.moneytracker.trail.adapter.SimpleCursorAdapterContactList;
import com.dranerel.android.moneytracker.trail.adapter.SimpleCursorAdapterTemplatesList;
import com.dranerel.android.moneytracker.trail.db.Account;
import com.dranerel.android.moneytracker.trail.db.Category;
import com.dranerel.android.moneytracker.trail.db.Contact;
import com.dranerel.android.moneytracker.trail.db.DateSerializer;
import com.dranerel.android.moneytracker.trail.db.Payment;
import com.dranerel.android.moneytracker.trail.db.Template;
import com.dranerel.android.moneytracker.trail.tools.calc.Calculator;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Also serves as the item-click listener for the overflow popup list built by popupWindowDogs, so
 * onItemClick at the end of the class only handles that popup, not the picker dialogs.
 */
public class AddPayment extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Set to the activity itself in onCreate; anonymous listeners use it for dialogs, intents and
	 * toasts, because inside them "this" is the listener rather than the activity.
	 */
	Context context;
	/**
	 * Cached in onCreate; the same string resources fill the spinners and are compared against the
	 * selected label on save, so both places must keep using identical resource ids.
	 */
	private Resources resources;
	
	EditText accountName;
	ImageView accountIcon;
	/**
	 * Label above the contact field; it reads payer for revenue and payee for expenditure, and any
	 * other type code keeps the layout's own text.
	 */
	TextView contact_textview;
	/**
	 * Free-text field with suggestions; on save the typed name, not contactId, decides which
	 * contact is used, because savePayment and updatePayment look the contact up again by name.
	 */
	AutoCompleteTextView contactName;
	ImageView contactIcon;
	EditText amount;
	ImageView amountIcon;
	EditText date;
	EditText categoryName;
	ImageView categoryIcon;
	/**
	 * Positions 0 to 4 hold cash, credit card, debit card, cheque and online transfer; the
	 * setSelection mappings in onCreate and showTemplatesList depend on this order.
	 */
	Spinner paymentMode;
	/**
	 * Positions 0 to 3 hold cleared, uncleared, reconciled and void; the status mappings elsewhere
	 * select by these positions.
	 */
	Spinner paymentStatus;
	EditText referenceNo;
	EditText description;
	ImageView dateIcon;
	
	/**
	 * Its label becomes update in edit mode; saveandnew becomes duplicate at the same time and
	 * switches back when pressed.
	 */
	Button save;
	Button saveandnew;
	Button cancel;
	Button template;
	
	// Account selected
	long accountId = 0;
	
	// Category selected
	long categoryId = 0;
	// Contact selected
	long contactId = 0;
	
	// Keep track of the account cursor
	Cursor allAccountsCursor;
	// Keep track of the contact cursor
	Cursor allContactsCursor;
	// Keep track of the category cursor
	Cursor allCategoriesCursor;
	// Keep track of the template cursor
	Cursor allTemplateCursor;
	
	/**
	 * Type code read from the intent extra; in edit mode it is replaced by the stored TYPE. It
	 * drives the title, the payer/payee label, the category filter, the save toasts and whether
	 * the budget check runs.
	 */
	int paymentRevenueOrExpenditure;
	
	/**
	 * Becomes true only after an existing payment row is loaded; the Save-and-new button clears it
	 * so the loaded values are inserted as a new row instead of updating the old one.
	 */
	boolean is_update = false;
	/**
	 * Row id of the loaded payment; update and both delete paths append it to the intent's data
	 * URI to address the row.
	 */
	long paymentId = 0;
	
	// Set the date
	int year;
	/**
	 * Together with year and day this holds the chosen date; month stays zero-based as in Calendar
	 * and DatePicker, and only updateDate adds one for display.
	 */
	int month;
	int day;
	
	/**
	 * Overflow popup holding the delete entry; it is created only in edit mode, so it is null
	 * while adding a payment.
	 */
	PopupWindow popupWindowDogs;
	/**
	 * Popup entries in the form "label::resource id", which dogsAdapter splits into display text
	 * and a tag.
	 */
	String[] popUpContents;
	// ad banner
	AdView mAdView;
	
	/**
	 * Setup runs in a fixed order: views and defaults first, then the stored payment when editing,
	 * then the intent extras, which can override both, and finally the button and overflow
	 * handlers.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be in place before any findViewById call below.
		setContentView(R.layout.add_payment);
		
		// Initialize the Mobile Ads SDK.
		
		MobileAds.initialize(getBaseContext(), new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});
		
		// display ad

		try {
			// The banner is hidden until an ad arrives, and the try block keeps any failure while
			// setting it up from stopping the rest of the form's setup.
			mAdView = (AdView) findViewById(R.id.adView);
			mAdView.setVisibility(View.GONE);
			mAdView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					// Shown only once an ad has actually loaded, so the layout leaves no empty
					// slot while loading.
					mAdView.setVisibility(View.VISIBLE);
				}

				public void onAdFailedToLoad(int errorCode) {
					// Hidden again on failure so a failed request leaves no blank area.
					mAdView.setVisibility(View.GONE);
				}
			});
			AdRequest adRequest = new AdRequest.Builder()
				.build();
			mAdView.loadAd(adRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}


		Intent intent = getIntent();
		// Without data the payment content URI becomes the default; the edit query, update and
		// delete all build on getIntent().getData(), so this must be set before them.
		if (intent.getData() == null) {
			intent.setData(Payment.CONTENT_URI);
		}
		
		// The field starts as an empty string, so after this it holds exactly the locale's decimal
		// character as a String; for example, with a comma locale a stored "12.5" is shown as
		// "12,5" and turned back into "12.5" before saving.
		decimalSeparator = decimalSeparator + new DecimalFormatSymbols().getDecimalSeparator();
		
		context = this;
		
		resources = getResources();
				
		// Validate the payment mode
		if (!intent.hasExtra(Utils.PAYMENT_TYPE_KEY)) {
			// A missing type extra means the form cannot tell revenue from expenditure, so a toast
			// is shown and the activity is finished.
			Toast.makeText(getBaseContext(), R.string.invalid_payment_mode, Toast.LENGTH_SHORT).show();
			finish();
		}
		
		try {
			// The type travels as a String holding an integer, which is also how Save-and-new
			// passes it on; non-numeric text shows the same toast and finishes the activity.
			paymentRevenueOrExpenditure = Integer.parseInt(intent.getStringExtra(Utils.PAYMENT_TYPE_KEY));
		} catch (NumberFormatException e) {
			Toast.makeText(getBaseContext(), R.string.invalid_payment_mode, Toast.LENGTH_SHORT).show();
			finish();
		}
		
		// Set here from the intent's type and set again in the edit branch once the stored type is
		// known.
		TextView title = (TextView) findViewById(R.id.title);
		
		// Set the title according to payment mode
		if (paymentRevenueOrExpenditure == Utils.CREDIT) {
			title.setText(R.string.revenue);
		} else if (paymentRevenueOrExpenditure == Utils.DEBIT) {
			title.setText(R.string.expenditure);
		}
		
		accountName = (EditText) findViewById(R.id.account_name);
		accountIcon = (ImageView) findViewById(R.id.account_icon);
		contact_textview = (TextView) findViewById(R.id.contact_name_textview);
		contactName = (AutoCompleteTextView) findViewById(R.id.contact_name);
		contactIcon = (ImageView) findViewById(R.id.contact_icon);
		categoryName = (EditText) findViewById(R.id.category_name);
		categoryIcon = (ImageView) findViewById(R.id.category_icon);
		amount = (EditText) findViewById(R.id.amount);
		amountIcon = (ImageView) findViewById(R.id.amount_icon);
		
		// The amount icon opens the calculator for a result; onActivityResult writes the returned
		// value back into the amount field.
		amountIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showCalculator();
			}
		});
		
		date = (EditText) findViewById(R.id.date);
		dateIcon = (ImageView) findViewById(R.id.date_icon);
		referenceNo = (EditText) findViewById(R.id.reference_no);
		description = (EditText) findViewById(R.id.description);
		
		// Same type test as the title; a stored payment may relabel this later in the edit branch.
		if (paymentRevenueOrExpenditure == Utils.CREDIT) {
			contact_textview.setText(R.string.payer);
		} else if (paymentRevenueOrExpenditure == Utils.DEBIT) {
			contact_textview.setText(R.string.payee);
		}
		
		paymentMode = (Spinner) findViewById(R.id.mode);
		
		// Order here fixes the spinner positions that the mode code mappings below select by
		// number.
		List<String> mode_list = new ArrayList<String>();
		mode_list.add(resources.getString(R.string.cash));
		mode_list.add(resources.getString(R.string.credit_card));
		mode_list.add(resources.getString(R.string.debit_card));
		mode_list.add(resources.getString(R.string.cheque));
		mode_list.add(resources.getString(R.string.online_transfer));
		// Plain string adapter; only the label text reaches savePayment, which converts it back to
		// a mode code.
		ArrayAdapter<String> modeAdapter = 
				new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mode_list);
		modeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		paymentMode.setAdapter(modeAdapter);
		
		paymentStatus = (Spinner) findViewById(R.id.status);
		
		// Order here fixes the positions used by the status code mappings.
		List<String> status_list = new ArrayList<String>();
		status_list.add(resources.getString(R.string.cleared_status));
		status_list.add(resources.getString(R.string.uncleared_status));
		status_list.add(resources.getString(R.string.reconciled_status));
		status_list.add(resources.getString(R.string.void_status));
		ArrayAdapter<String> statusAdapter = 
				new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, status_list);
		statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		paymentStatus.setAdapter(statusAdapter);
		
		// Load the default account
		Cursor cursor = managedQuery(Account.CONTENT_URI, AccountsList.PROJECTION, null, null, 
				Account.DEFAULT_SORT_ORDER + " LIMIT 1 ");
				
		// The default account is the first row of Account.DEFAULT_SORT_ORDER, trimmed by the LIMIT
		// appended to the sort clause; the row is read without checking the count, so at least one
		// account must exist.
		cursor.moveToFirst();
		
		// accountId starts as this default and is only replaced by a stored payment, an account
		// extra, a template or the account picker.
		accountId = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
		accountName.setText(cursor.getString(cursor.getColumnIndex(Account.ACCOUNT_NAME)));
		
		// Both the name field and its icon open the same account picker dialog.
		accountName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showAccountsList();
			}
		});
		
		accountIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showAccountsList();
			}
		});
		
		// Load the existing contacts in the auto-complete
		Cursor contact_cursor = managedQuery(Contact.CONTENT_URI, ContactsList.PROJECTION, null, null, 
				Contact.DEFAULT_SORT_ORDER);
			
		// Suggestions are built once here; contacts added later while this activity is open are
		// not offered until it is created again, although the contact picker re-queries each time.
		if (contact_cursor.getCount() > 0) {
			List<String> contact_list = new ArrayList<String>();
			
			contact_cursor.moveToFirst();
			
			// Walks every row by count with moveToNext; for example, three contacts give three
			// suggestions in the provider's default order.
			for (int i = 0; i < contact_cursor.getCount(); i++) {
				String con = contact_cursor.getString(contact_cursor.getColumnIndex(Contact.CONTACT_NAME));
				contact_list.add(con);
				contact_cursor.moveToNext();
			}
			
			ArrayAdapter<String> contactAdapter = 
					new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, contact_list);
			
			contactName.setAdapter(contactAdapter);
		}
		
		// No category is the starting state, paired with categoryId 0, and 0 is what gets stored
		// if the user never picks one.
		categoryName.setText(R.string.no_category);
		
		categoryName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showCategoriesList();
			}
		});
		
		categoryIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showCategoriesList();
			}
		});

		// Only the icon opens the contact list; the text field itself is left free for typing or
		// auto-complete.
		contactIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showContactsList();
			}
		});
		
		// get the current date
		final Calendar c = Calendar.getInstance();
		// Today's date is the default and is replaced by a stored payment, a date extra or a
		// template.
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		
		// display the current date
		updateDate();
		
		date.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens on the current fields; month is passed as is because
				// DatePickerDialog also counts months from zero.
				new DatePickerDialog(context, dateSetListener, year, month, day).show();
			}
		});
		
		dateIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same dialog as the date field, sharing dateSetListener so both paths update the
				// same fields.
				new DatePickerDialog(context, dateSetListener, year, month, day).show();
			}
		});
		
		save = (Button) findViewById(R.id.save);
		saveandnew = (Button) findViewById(R.id.saveandnew);
		cancel = (Button) findViewById(R.id.cancel);
		template = (Button) findViewById(R.id.template);
		
		// If the payment is to be updated
		if (intent.hasExtra(BaseColumns._ID)) {
			// The id comes as a string extra and is passed as a bound selection argument rather
			// than pasted into the SQL.
			String id = getIntent().getStringExtra(BaseColumns._ID);

			// Only the columns read below are requested; each value is fetched by column name, so
			// the order here does not matter.
			String [] projection = {
		        BaseColumns._ID,
		        Payment.TYPE,
		        Payment.ACCOUNT_ID,
		        Payment.CATERGORY_ID,
		        Payment.CONTACT_ID,
		        Payment.CONTACT_NAME,
		        Payment.AMOUNT,
		        Payment.PAYMENT_MODE,
		        Payment.REFERENCE_NUMBER,
		        Payment.BILL_IMAGE,
		        Payment.DESCRIPTION,
		        Payment.STATUS,
		        Payment.PAYMENT_DATE };
			
			String selection = BaseColumns._ID + " = ?";
			String[] selectionArgs = { String.valueOf(id) };
			String sort_order = Payment.DEFAULT_SORT_ORDER;
			
			// Queries the intent's data URI, which is the payment content URI unless the caller
			// supplied another.
			Cursor paymentCursor = managedQuery(getIntent().getData(), projection, selection, selectionArgs, sort_order);

			// If no row matches, the form stays in add mode with the defaults already set.
			if (paymentCursor.getCount() > 0) {
				
				paymentCursor.moveToFirst();
				
				is_update = true;
				
				// The stored type overrides whatever type the intent carried, so the title and
				// labels follow the saved row.
				paymentRevenueOrExpenditure = paymentCursor.getInt(paymentCursor.getColumnIndex(Payment.TYPE));

				// Set the title according to payment mode
				if (paymentRevenueOrExpenditure == Utils.CREDIT) {
					title.setText(R.string.revenue);
				} else if (paymentRevenueOrExpenditure == Utils.DEBIT) {
					title.setText(R.string.expenditure);
				} else if (paymentRevenueOrExpenditure == Utils.ACCOUNT_TRANSFER) {
					// Account transfers are edited by AccountTransfer, so the id is forwarded as a
					// string, this activity finishes, and the return skips the rest of this setup.
					Intent transfer = new Intent(getBaseContext(), AccountTransfer.class);
					transfer.putExtra(BaseColumns._ID, "" + id);
					startActivity(transfer);
					finish();
					return;
				}
				
				if (paymentRevenueOrExpenditure == Utils.CREDIT) {
					contact_textview.setText(R.string.payer);
				} else if (paymentRevenueOrExpenditure == Utils.DEBIT) {
					contact_textview.setText(R.string.payee);
				}
				
				// Kept for updatePayment and delete, which append it to the data URI.
				paymentId = paymentCursor.getLong(paymentCursor.getColumnIndex(BaseColumns._ID));
				
				accountId = paymentCursor.getLong(paymentCursor.getColumnIndex(Payment.ACCOUNT_ID));
				
				// The id is a long read from the database, so it is concatenated into the
				// selection directly.
				String acc_id = BaseColumns._ID + "=" + accountId;
				Cursor acc_cursor = managedQuery(Account.CONTENT_URI, AccountsList.PROJECTION, acc_id, null, 
						Account.DEFAULT_SORT_ORDER);
				
				// Only the displayed name depends on this lookup; accountId already holds the
				// stored id either way.
				if (acc_cursor.getCount() > 0) {
					acc_cursor.moveToFirst();
					accountName.setText(acc_cursor.getString(acc_cursor.getColumnIndex(Account.ACCOUNT_NAME)));
				}
				
				categoryId = paymentCursor.getLong(paymentCursor.getColumnIndex(Payment.CATERGORY_ID));
				
				// A stored category of 0 matches no row, so the field keeps the no-category text.
				String cat_id = BaseColumns._ID + "=" + categoryId;
				Cursor cat_cursor = managedQuery(Category.CONTENT_URI, CategoryList.PROJECTION, cat_id, null, 
						Category.DEFAULT_SORT_ORDER);
				
				if (cat_cursor.getCount() > 0) {
					cat_cursor.moveToFirst();
					categoryName.setText(cat_cursor.getString(cat_cursor.getColumnIndex(Category.CATERGORY_NAME)));
				}
				
				// Both the stored contact id and the stored name are restored; the name is what
				// the save path looks up again.
				contactId = paymentCursor.getLong(paymentCursor.getColumnIndex(Payment.CONTACT_ID));
				contactName.setText(paymentCursor.getString( paymentCursor.getColumnIndex(Payment.CONTACT_NAME)));
				// Clears the selected state set by setText so the field does not appear selected
				// on load.
				contactName.setSelected(false);
				
				// The stored double becomes text through string concatenation,
				// Preferences.getRoundOffAmount rounds it, and its "." is swapped for the locale
				// separator; for example, 12.5 in a comma locale is shown as "12,5" in whatever
				// rounded form that method returns.
				String amt = Preferences.getRoundOffAmount("" + paymentCursor.getDouble(paymentCursor.getColumnIndex(Payment.AMOUNT)));
				amt = amt.replace(".", decimalSeparator);
				amount.setText(amt);
				
				// Stored mode codes map to spinner positions; an unknown code leaves the spinner
				// on its first entry, cash.
				int mode = paymentCursor.getInt(paymentCursor.getColumnIndex(Payment.PAYMENT_MODE));
				
				if (mode == Utils.PAYMENT_MODE_CASH) {
					paymentMode.setSelection(0);
				} else if (mode == Utils.PAYMENT_MODE_CREDIT_CARD) {
					paymentMode.setSelection(1);
				} else if (mode == Utils.PAYMENT_MODE_DEBIT_CARD) {
					paymentMode.setSelection(2);
				} else if (mode == Utils.PAYMENT_MODE_CHEQUE) {
					paymentMode.setSelection(3);
				} else if (mode == Utils.PAYMENT_MODE_ELECTRONIC_TRANSFER) {
					paymentMode.setSelection(4);
				}
				
				// Status codes map to positions the same way; an unknown code leaves cleared
				// selected.
				int status = paymentCursor.getInt(paymentCursor.getColumnIndex(Payment.STATUS));
				
				if (status == Utils.PAYMENT_STATUS_CLEARED) {
					paymentStatus.setSelection(0);
				} else if (status == Utils.PAYMENT_STATUS_UNCLEARED) {
					paymentStatus.setSelection(1);
				} else if (status == Utils.PAYMENT_STATUS_RECONCILED) {
					paymentStatus.setSelection(2);
				} else if (status == Utils.PAYMENT_STATUS_VOID) {
					paymentStatus.setSelection(3);
				}
				
				String refNo = paymentCursor.getString(paymentCursor.getColumnIndex(Payment.REFERENCE_NUMBER));
				referenceNo.setText(refNo);
				
				String desc = paymentCursor.getString(paymentCursor.getColumnIndex(Payment.DESCRIPTION));
				description.setText(desc);
				
				// The stored date is a serialized long; DateSerializer splits it into the same
				// year, month and day fields the date picker edits.
				long payDate = paymentCursor.getLong(paymentCursor.getColumnIndex(Payment.PAYMENT_DATE));
				
				DateSerializer serializer = new DateSerializer(payDate);
				
				year = serializer.getYear();
				month = serializer.getMonth();
				day = serializer.getDay();
				
				// Display the date
				updateDate();
				
				// Relabels the buttons for edit mode: Save updates the row and the second button
				// becomes duplicate.
				save.setText(resources.getString(R.string.update));
				saveandnew.setText(resources.getString(R.string.duplicate));
			}
		}

		// If the account id is present
		if (intent.hasExtra(Payment.ACCOUNT_ID)) {
			// An account extra overrides both the default and a loaded payment, since the extras
			// are applied after the edit branch; an id with no row changes nothing.
			String acc_id = BaseColumns._ID + "=?";
			String[] acc_args = { String.valueOf(getIntent().getStringExtra(Payment.ACCOUNT_ID)) };
			Cursor acc_cursor = managedQuery(Account.CONTENT_URI, AccountsList.PROJECTION, acc_id, acc_args, 
					Account.DEFAULT_SORT_ORDER);
			
			if (acc_cursor.getCount() > 0) {
				acc_cursor.moveToFirst();
				accountName.setText(acc_cursor.getString(acc_cursor.getColumnIndex(Account.ACCOUNT_NAME)));
				// The id is taken from the matched row, so accountId only changes when the account
				// exists.
				accountId = acc_cursor.getLong(acc_cursor.getColumnIndex(BaseColumns._ID));
			}
		}
		
		// If the contact id is present
		if (intent.hasExtra(Payment.CONTACT_ID)) {
			// Same override pattern for the contact: the name and id are set together only when
			// the row exists.
			String con_id = BaseColumns._ID + "=?";
			String[] con_args = { String.valueOf(getIntent().getStringExtra(Payment.CONTACT_ID)) };
			Cursor con_cursor = managedQuery(Contact.CONTENT_URI, ContactsList.PROJECTION, con_id, con_args, 
					Contact.DEFAULT_SORT_ORDER);
			
			if (con_cursor.getCount() > 0) {
				con_cursor.moveToFirst();
				contactName.setText(con_cursor.getString(con_cursor.getColumnIndex(Contact.CONTACT_NAME)));
				contactId = con_cursor.getLong(con_cursor.getColumnIndex(BaseColumns._ID));
				contactName.setSelected(false);
			}
		}
		
		// If the category id is present
		if (intent.hasExtra(Payment.CATERGORY_ID)) {
			// Same override pattern for the category; the extra is not filtered by the payment's
			// type.
			String cat_id = BaseColumns._ID + "=?";
			String[] cat_args = { String.valueOf(getIntent().getStringExtra(Payment.CATERGORY_ID)) };
			Cursor cat_cursor = managedQuery(Category.CONTENT_URI, CategoryList.PROJECTION, cat_id, cat_args, 
					Category.DEFAULT_SORT_ORDER);
			
			if (cat_cursor.getCount() > 0) {
				cat_cursor.moveToFirst();
				categoryName.setText(cat_cursor.getString(cat_cursor.getColumnIndex(Category.CATERGORY_NAME)));
				categoryId = cat_cursor.getLong(cat_cursor.getColumnIndex(BaseColumns._ID));
			}
		}
		
		// If the amount is present
		if (intent.hasExtra(Payment.AMOUNT)) {
			// The amount extra is placed into the field as given.
			String amt = intent.getStringExtra(Payment.AMOUNT);
			amount.setText(amt);
		}
		
		// If the payment mode is present
		if (intent.hasExtra(Payment.PAYMENT_MODE)) {
			try {
				// A non-numeric mode extra is ignored by the empty catch and the current selection
				// stays.
				int mode = Integer.parseInt(intent.getStringExtra(Payment.PAYMENT_MODE));
				
				if (mode == Utils.PAYMENT_MODE_CASH) {
					paymentMode.setSelection(0);
				} else if (mode == Utils.PAYMENT_MODE_CREDIT_CARD) {
					paymentMode.setSelection(1);
				} else if (mode == Utils.PAYMENT_MODE_DEBIT_CARD) {
					paymentMode.setSelection(2);
				} else if (mode == Utils.PAYMENT_MODE_CHEQUE) {
					paymentMode.setSelection(3);
				} else if (mode == Utils.PAYMENT_MODE_ELECTRONIC_TRANSFER) {
					paymentMode.setSelection(4);
				}
			} catch (NumberFormatException e) {}
		}
		
		// If the status is present
		if (intent.hasExtra(Payment.STATUS)) {
			try {
				// A non-numeric status extra is likewise ignored.
				int status = Integer.parseInt(intent.getStringExtra(Payment.STATUS));
				
				if (status == Utils.PAYMENT_STATUS_CLEARED) {
					paymentStatus.setSelection(0);
				} else if (status == Utils.PAYMENT_STATUS_UNCLEARED) {
					paymentStatus.setSelection(1);
				} else if (status == Utils.PAYMENT_STATUS_RECONCILED) {
					paymentStatus.setSelection(2);
				} else if (status == Utils.PAYMENT_STATUS_VOID) {
					paymentStatus.setSelection(3);
				}
			} catch (NumberFormatException e) {}
		}
		
		// If the payment date is present
		if (intent.hasExtra(Payment.PAYMENT_DATE)) {
			try {
				// The date extra carries a serialized date as decimal text; unparsable text leaves
				// the current date unchanged.
				long payDate = Long.parseLong(intent.getStringExtra(Payment.PAYMENT_DATE));
				
				DateSerializer serializer = new DateSerializer(payDate);
				
				year = serializer.getYear();
				month = serializer.getMonth();
				day = serializer.getDay();
				
				// Display the date
				updateDate();
			} catch (NumberFormatException e) {}
		}
		
		// If the reference no. is present
		if (intent.hasExtra(Payment.REFERENCE_NUMBER)) {
			// Overrides any reference number loaded from a stored payment.
			referenceNo.setText(intent.getStringExtra(Payment.REFERENCE_NUMBER));
		}
		
		// If the description is present
		if (intent.hasExtra(Payment.DESCRIPTION)) {
			// Overrides any loaded description.
			description.setText(intent.getStringExtra(Payment.DESCRIPTION));
		}
		
		// The activity only finishes when validation passes; otherwise the save method has already
		// shown a toast and the form stays open for correction.
		save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (is_update) {
					// Update the payment 
					if (updatePayment()) {
						finish();
					}
				} else {
					// Save the payment
					if (savePayment()) {
						finish();
					}
				}
			}
		});
		
		// In edit mode this saves nothing: it leaves edit mode so the next Save inserts the loaded
		// values as a new row. In add mode it saves and reopens an empty form.
		saveandnew.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (is_update) {
					// Save payment as a duplicate record 
					is_update = false;
					// Restores the add-mode labels so the buttons match the cleared is_update
					// flag.
					save.setText(R.string.save);
					saveandnew.setText(R.string.saveandnew);
				} else {
					// Save for new payment
					if (savePayment()) {
						// The new form gets only the type, as a string to match the parse in
						// onCreate, so every other field starts from its defaults again.
						finish();
						Intent addPay = new Intent(getBaseContext(), AddPayment.class);
						addPay.putExtra(Utils.PAYMENT_TYPE_KEY, "" + paymentRevenueOrExpenditure);
						startActivity(addPay);
					}
				}
			}
		});
		
		// Leaves without saving; nothing typed so far is written.
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		template.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showTemplatesList();
			}
		});

		// The home label returns to MainActivity, clearing the task so no earlier screens stay
		// behind it.
		TextView home = (TextView) findViewById(R.id.home);
			
		home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent launchActivity = new Intent(context, MainActivity.class);
				// NEW_TASK together with CLEAR_TASK makes MainActivity the only activity in a
				// fresh task.
				launchActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);

				startActivity(launchActivity);
				finish();
			}
		});
		
		// The overflow delete entry is offered only for a loaded payment, because delete needs
		// paymentId.
		if (is_update) {
			List<String> contents = new ArrayList<String>();
			// The entry is the label, "::", then the resource id as decimal text; onItemClick
			// parses that id back and compares it with R.string.menu_delete.
			contents.add(getString(R.string.menu_delete) + "::"+R.string.menu_delete);
			popUpContents = new String[contents.size()];
			contents.toArray(popUpContents);
			popupWindowDogs = popupWindowDogs();
			// The account_transfer view is reused as the overflow button by giving it the overflow
			// icon and making it visible.
			TextView overflowView = (TextView) findViewById(R.id.account_transfer);
			overflowView.setBackgroundResource(R.drawable.ic_action_overflow);
			overflowView.setVisibility(View.VISIBLE);
			overflowView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the popup just under the button, shifted one pixel to the left.
					popupWindowDogs.showAsDropDown(v, -1, 0);
				}
			});
		}
	}
	
	/**
	 * The menu is cleared and inflated again every time it is prepared, so the delete item's
	 * visibility always follows the current is_update.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
	
		// Inflate the menu from xml.
		getMenuInflater().inflate(R.menu.payment_options_menu, menu);
		
		// Add any of our custom alternate actions.
		Intent intent = new Intent(null, getIntent().getData());
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);

		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
				new ComponentName(this, NotesList.class), null, intent, 0, null);

		// In add mode there is no row to delete, so the item is both disabled and hidden.
		if (!is_update) {
			MenuItem item = menu.findItem(R.id.menu_delete);

			item.setEnabled(false);
			item.setVisible(false);
		}

		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Menu actions mirror the buttons: cancel finishes, save validates through the same methods,
	 * and delete removes the loaded row.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_cancel:
			finish();
			return true;
		case R.id.menu_save:
			if (is_update) {
				// Update the payment 
				if (updatePayment()) {
					finish();
				}
			} else {
				// Save the payment
				if (savePayment()) {
					finish();
				}
			}
			return true;
		case R.id.menu_delete:
			// Deletes the row at the data URI plus paymentId at once, with no confirmation, then
			// closes the form.
			Uri paymentUri = ContentUris.withAppendedId(getIntent().getData(), paymentId);
			getContentResolver().delete(paymentUri, null, null);
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Stores the picked values in the shared date fields, month still zero-based, and refreshes
	 * the date text.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
        	
        	year = selectedYear;
        	month = selectedMonth;
        	day = selectedDay;
        	
        	// update the date
        	updateDate();
        }
    };
    
    /**
     * Holds the locale's decimal separator once onCreate has appended it; all amount conversions
     * replace between this and ".".
     */
    String decimalSeparator = "";
    
    /**
     * Adds one to the zero-based month before formatting; for example, a month of 0 is passed to
     * Preferences.getFormattedDate as 1, January.
     */
    private void updateDate() {
    	
    	String mDate = Preferences.getFormattedDate(context, year, month+1, day);
    
    	date.setText(mDate);
    }
    
    /**
     * Sends the current amount to the calculator with "." as the separator; for example, "12,5" in
     * a comma locale is sent as "12.5", and an empty field sends no amount.
     */
    private void showCalculator() {
    	Intent calcIntent = new Intent(context, Calculator.class);
    	// CALC_FROM_PAYMENT set to 1 tells the calculator it was opened from this form.
    	calcIntent.putExtra(Utils.CALC_FROM_PAYMENT, 1);
    	
    	if (amount.getText().toString().length() > 0) {
    		calcIntent.putExtra(Payment.AMOUNT, amount.getText().toString().replace(decimalSeparator, "."));
    	}
    	// The request code must match the check in onActivityResult.
    	this.startActivityForResult(calcIntent, Utils.CALC_REQUEST);
    	
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only Utils.CALC_RESPONSE from the calculator carries a value. Any other result leaves the
        // amount untouched.
        if (requestCode == Utils.CALC_REQUEST) {
        	
            if(resultCode == Utils.CALC_RESPONSE){
                // The result's extras are read directly, so a matching response is expected to
                // carry CALC_VALUE.
                Bundle extras = intent.getExtras();
                // The calculator returns CALC_VALUE with "." as the separator. It is converted for
                // display the same way as stored amounts.
                String val = (String) extras.get(Utils.CALC_VALUE);
                val = val.replace(".", decimalSeparator);
                
                // set the amount
                amount.setText(val);
            }
        }
    }
    
    // Contacts list
    protected void showContactsList() {
        
    	// Each call builds a fresh dialog and re-queries every contact, so contacts added through
    	// AddContact appear the next time the list opens.
    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.list_without_header_button, (ViewGroup) findViewById(R.id.list_layout));
        
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(layout);
        
        final Dialog dialog = builder.create();
        
        ListView list = (ListView) layout.findViewById(R.id.list);
        
        String[] uiBindFrom = { Contact.CONTACT_NAME };
        int[] uiBindTo = {  android.R.id.text1, android.R.id.text2 };
        
        // Kept in a field because the click listener below scans this cursor after the method has
        // returned.
        allContactsCursor = managedQuery(Contact.CONTENT_URI, ContactsList.PROJECTION, null, null, 
        		Contact.DEFAULT_SORT_ORDER);

		allContactsCursor.moveToFirst();
		
		// The contact-list adapter binds the name column into each row of the list_item layout.
		SimpleCursorAdapter dataAdapter = new SimpleCursorAdapterContactList(this, R.layout.list_item, 
				allContactsCursor, uiBindFrom, uiBindTo);
		
        list.setAdapter(dataAdapter);
        list.setBackgroundColor(Color.rgb(255, 255, 255));
        list.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider)));
        list.setDividerHeight(1);
        
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
                
        		// The id handed to the listener is the row's _ID from the cursor adapter, so the
        		// scan looks for the row with that _ID and copies its name; if none matches,
        		// nothing changes but the dialog still closes.
        		allContactsCursor.moveToFirst();
        		
        		for (int i = 0; i < allContactsCursor.getCount(); i++) {
        			long entry_id = allContactsCursor.getLong(allContactsCursor.getColumnIndex(BaseColumns._ID));
        			
        			if (id == entry_id) {
        				contactName.setText(allContactsCursor.getString(allContactsCursor.getColumnIndex(Contact.CONTACT_NAME)));
        				contactId = entry_id;
        				// Move focus to amount when a contact is selected
                		amount.requestFocus();
        				break;
        			}
        			
        			allContactsCursor.moveToNext();
        		}
                
                dialog.dismiss();
            }  
        }); 
        TextView listTitle = (TextView) layout.findViewById(R.id.title);
        listTitle.setText(R.string.contact);
        
        // Opens AddContact on top while this dialog stays open; the new contact shows up only when
        // the list is opened again.
        Button add_to_list = (Button) layout.findViewById(R.id.add_to_list);
        add_to_list.setText(R.string.add_contact);
        add_to_list.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Show Add Contact
				Intent addIntent = new Intent(context, AddContact.class);
				startActivity(addIntent);
			}
		});
        
        // Refreshes the list once so the rows drawn match the freshly queried cursor.
        dataAdapter.notifyDataSetChanged();
        
        dialog.show();
    }
    
    // Templates list
    protected void showTemplatesList() {
        
    	// Lets the user pick a saved template and copies its account, contact name, category,
    	// amount, mode, status, date, reference number and description into the form.
    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.list_without_header_button, (ViewGroup) findViewById(R.id.list_layout));
        
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(layout);
        
        final Dialog dialog = builder.create();
        
        ListView list = (ListView) layout.findViewById(R.id.list);
        
        String[] uiBindFrom = { Template.CONTACT_NAME };
        int[] uiBindTo = {  android.R.id.text1, android.R.id.text2 };
        
        // Columns copied into the form; IS_REMINDER and BILL_IMAGE are fetched but not applied.
        String [] projection = {
        	BaseColumns._ID,
        	Template.ACCOUNT_ID,
        	Template.CATERGORY_ID,
			Template.CONTACT_ID,
			Template.CONTACT_NAME,
			Template.AMOUNT,
			Template.PAYMENT_MODE,
			Template.REFERENCE_NUMBER,
			Template.IS_REMINDER,
			Template.BILL_IMAGE,
			Template.DESCRIPTION,
			Template.STATUS,
			Template.PAYMENT_DATE };
        
        // Kept in a field because the click listener scans it after the method has returned.
        allTemplateCursor = managedQuery(Template.CONTENT_URI, projection, null, null, 
        		Template.DEFAULT_SORT_ORDER);
        
		allTemplateCursor.moveToFirst();
		
		SimpleCursorAdapter dataAdapter = new SimpleCursorAdapterTemplatesList(this, R.layout.list_item, 
				allTemplateCursor, uiBindFrom, uiBindTo);
		
        list.setAdapter(dataAdapter);
        list.setBackgroundColor(Color.rgb(255, 255, 255));
        list.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider)));
        list.setDividerHeight(1);
        
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
        		// Select the template
        		allTemplateCursor.moveToFirst();

        		// Finds the template whose _ID equals the clicked row's id, then fills the form
        		// from that row and stops.
        		for (int i = 0; i < allTemplateCursor.getCount(); i++) {
        			long entry_id = allTemplateCursor.getLong(allTemplateCursor.getColumnIndex(BaseColumns._ID));
        			
        			if (id == entry_id) {
        				// Populate the values
        				// Account
    					long templateAccountId = allTemplateCursor.getLong(allTemplateCursor.getColumnIndex(Template.ACCOUNT_ID));
    					
    					// The template's account replaces the current one only if that account
    					// still exists.
    					String acc_id = BaseColumns._ID + "=" + templateAccountId;
    					Cursor acc_cursor = managedQuery(Account.CONTENT_URI, AccountsList.PROJECTION, acc_id, null, 
    							Account.DEFAULT_SORT_ORDER);
    					
    					if (acc_cursor.getCount() > 0) {
    						acc_cursor.moveToFirst();
    						accountName.setText(acc_cursor.getString(acc_cursor.getColumnIndex(Account.ACCOUNT_NAME)));
    						accountId = acc_cursor.getLong(acc_cursor.getColumnIndex(BaseColumns._ID));
    					}
    					
    					// Contact
    					contactName.setText(allTemplateCursor.getString(allTemplateCursor.getColumnIndex(Template.CONTACT_NAME)));
    					// Only the name is copied, not the contact id; the save path resolves the
    					// contact by this name anyway.
    					contactName.setSelected(false);
    					
    					// Category
    					long templateCategoryId = allTemplateCursor.getLong(allTemplateCursor.getColumnIndex(Template.CATERGORY_ID));
    					
    					// The template's category is checked against this payment's type: a global
    					// category always fits, a revenue category only fits revenue and an
    					// expenditure category only fits expenditure. For example, a revenue
    					// category on an expenditure form shows an error toast and keeps the
    					// current category.
    					String cat_id = BaseColumns._ID + "=" + templateCategoryId;
    					Cursor cat_cursor = managedQuery(Category.CONTENT_URI, CategoryList.PROJECTION, cat_id, null, 
    							Category.DEFAULT_SORT_ORDER);
    					
    					if (cat_cursor.getCount() > 0) {
    						cat_cursor.moveToFirst();
    						int type = cat_cursor.getInt(cat_cursor.getColumnIndex(Category.CATERGORY_TYPE));
    						if (type == Utils.CATEGORY_TYPE_GLOBAL) {
    							categoryName.setText(cat_cursor.getString(cat_cursor.getColumnIndex(Category.CATERGORY_NAME)));
    							categoryId = cat_cursor.getLong(cat_cursor.getColumnIndex(BaseColumns._ID));
    						} else if (paymentRevenueOrExpenditure == Utils.CREDIT && type == Utils.CATEGORY_TYPE_REVENUE){
    							categoryName.setText(cat_cursor.getString(cat_cursor.getColumnIndex(Category.CATERGORY_NAME)));
    							categoryId = cat_cursor.getLong(cat_cursor.getColumnIndex(BaseColumns._ID));
    						} else if (paymentRevenueOrExpenditure == Utils.DEBIT && type == Utils.CATEGORY_TYPE_EXPENDITURE){
    							categoryName.setText(cat_cursor.getString(cat_cursor.getColumnIndex(Category.CATERGORY_NAME)));
    							categoryId = cat_cursor.getLong(cat_cursor.getColumnIndex(BaseColumns._ID));
    						} else {
    							Toast.makeText(context, R.string.add_template_to_payment_category_error, Toast.LENGTH_LONG).show();
    						}
    					}

    					// Amount
    					double amt = allTemplateCursor.getDouble(allTemplateCursor.getColumnIndex(Template.AMOUNT));
    					// The template's double becomes text through concatenation and then goes
    					// through the same rounding as stored amounts.
    					amount.setText(Preferences.getRoundOffAmount("" + amt));
    					
    					// Mode
    					int mode = allTemplateCursor.getInt(allTemplateCursor.getColumnIndex(Template.PAYMENT_MODE));
    					
    					// Same mode-to-position mapping as when loading a stored payment; unknown
    					// codes keep the current selection.
    					if (mode == Utils.PAYMENT_MODE_CASH) {
    						paymentMode.setSelection(0);
    					} else if (mode == Utils.PAYMENT_MODE_CREDIT_CARD) {
    						paymentMode.setSelection(1);
    					} else if (mode == Utils.PAYMENT_MODE_DEBIT_CARD) {
    						paymentMode.setSelection(2);
    					} else if (mode == Utils.PAYMENT_MODE_CHEQUE) {
    						paymentMode.setSelection(3);
    					} else if (mode == Utils.PAYMENT_MODE_ELECTRONIC_TRANSFER) {
    						paymentMode.setSelection(4);
    					}
    					
    					// Status
    					int status = allTemplateCursor.getInt(allTemplateCursor.getColumnIndex(Template.STATUS));
    					
    					// Same status mapping; unknown codes keep the current selection.
    					if (status == Utils.PAYMENT_STATUS_CLEARED) {
    						paymentStatus.setSelection(0);
    					} else if (status == Utils.PAYMENT_STATUS_UNCLEARED) {
    						paymentStatus.setSelection(1);
    					} else if (status == Utils.PAYMENT_STATUS_RECONCILED) {
    						paymentStatus.setSelection(2);
    					} else if (status == Utils.PAYMENT_STATUS_VOID) {
    						paymentStatus.setSelection(3);
    					}
    					
    					// Date
    					long payDate = allTemplateCursor.getLong(allTemplateCursor.getColumnIndex(Template.PAYMENT_DATE));
    					
    					// The template's stored date replaces the current date fields and the date
    					// text is redrawn.
    					DateSerializer serializer = new DateSerializer(payDate);
    					
    					year = serializer.getYear();
    					month = serializer.getMonth();
    					day = serializer.getDay();
    					
    					updateDate();
    					
    					// Reference No
    					referenceNo.setText(allTemplateCursor.getString(allTemplateCursor.getColumnIndex(Template.REFERENCE_NUMBER)));
    					
    					// Description
    					description.setText(allTemplateCursor.getString(allTemplateCursor.getColumnIndex(Template.DESCRIPTION)));
        				
        				// Stops at the first matching template so later rows do not overwrite the
        				// form.
        				break;
        			}
        			
        			allTemplateCursor.moveToNext();
        		}
                
                // The dialog closes after a click even when no row matched.
                dialog.dismiss();
            }  
        }); 
        TextView listTitle = (TextView) layout.findViewById(R.id.title);
        listTitle.setText(R.string.templates);
        
        Button add_to_list = (Button) layout.findViewById(R.id.add_to_list);
        // The add button opens AddTemplate; the list is not refreshed until it is opened again.
        add_to_list.setText(R.string.add_template);
        add_to_list.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Show Add Template
				Intent addIntent = new Intent(context, AddTemplate.class);
				startActivity(addIntent);
			}
		});
        
        dataAdapter.notifyDataSetChanged();
        
        dialog.show();
    }
    
 // Categories list
    protected void showCategoriesList() {
        
    	// Shows only the categories that fit this payment's type and stores the chosen one in
    	// categoryId.
    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.list_without_header_button, (ViewGroup) findViewById(R.id.list_layout));
        
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(layout);
        
        final Dialog dialog = builder.create();
        
        ListView list = (ListView) layout.findViewById(R.id.list);
        
        String[] uiBindFrom = { Category.CATERGORY_NAME };
        int[] uiBindTo = {  android.R.id.text1, android.R.id.text2 };
        
        String selection = null;
        
        // Revenue shows global and revenue categories; every other type, expenditure included,
        // shows global and expenditure ones. The type constants are integers written straight into
        // the SQL.
        if (paymentRevenueOrExpenditure == Utils.CREDIT) {
        	selection = Category.CATERGORY_TYPE + " = " + Utils.CATEGORY_TYPE_GLOBAL + "  OR " + 
        		Category.CATERGORY_TYPE + " = " + Utils.CATEGORY_TYPE_REVENUE;
        } else {
        	selection = Category.CATERGORY_TYPE + " = " + Utils.CATEGORY_TYPE_GLOBAL + "  OR  " + 
        		Category.CATERGORY_TYPE + " = " + Utils.CATEGORY_TYPE_EXPENDITURE;
        }
        
        // Kept in a field for the scan in the click listener.
        allCategoriesCursor = managedQuery(Category.CONTENT_URI, CategoryList.PROJECTION, selection, null, Category.DEFAULT_SORT_ORDER);
        
        allCategoriesCursor.moveToFirst();
		
		SimpleCursorAdapter dataAdapter = new SimpleCursorAdapterCategoryList(this, R.layout.list_item, 
				allCategoriesCursor, uiBindFrom, uiBindTo);
		
        list.setAdapter(dataAdapter);
        list.setBackgroundColor(Color.rgb(255, 255, 255));
        list.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider)));
        list.setDividerHeight(1);
        
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
        		// Matches the clicked row by _ID, then copies its name and sets categoryId.
        		allCategoriesCursor.moveToFirst();
        		
        		for (int i = 0; i < allCategoriesCursor.getCount(); i++) {
        			long entry_id = allCategoriesCursor.getLong(allCategoriesCursor.getColumnIndex(BaseColumns._ID));
        			
        			if (id == entry_id) {
        				categoryName.setText(allCategoriesCursor.getString(allCategoriesCursor.getColumnIndex(Category.CATERGORY_NAME)));
        				// set the Category ID
        				categoryId = entry_id;
        				break;
        			}
        			
        			allCategoriesCursor.moveToNext();
        		}
                
                dialog.dismiss();
            }  
        }); 
        TextView listTitle = (TextView) layout.findViewById(R.id.title);
        listTitle.setText(R.string.category);
        
        Button add_to_list = (Button) layout.findViewById(R.id.add_to_list);
        // Opens AddCategory; the filtered list is rebuilt the next time the picker opens.
        add_to_list.setText(R.string.add_category);
        add_to_list.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Show Add Category
				Intent addIntent = new Intent(context, AddCategory.class);
				startActivity(addIntent);
			}
		});
        
        dataAdapter.notifyDataSetChanged();
        
        dialog.show();
    }

    // Account list
    protected void showAccountsList() {
        
    	// Lists every account, with no filter, and stores the chosen one in accountId.
    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.list_without_header_button, (ViewGroup) findViewById(R.id.list_layout));
        
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(layout);
        
        final Dialog dialog = builder.create();
        
        ListView list = (ListView) layout.findViewById(R.id.list);
        
        String[] uiBindFrom = { Account.ACCOUNT_NAME };
        int[] uiBindTo = {  android.R.id.text1, android.R.id.text2 };
	
        // A null where clause returns all rows.
        String whereClause = null;
        
        allAccountsCursor = managedQuery(Account.CONTENT_URI, AccountsList.PROJECTION, whereClause, null, 
        		Account.DEFAULT_SORT_ORDER);

		allAccountsCursor.moveToFirst();
		
		SimpleCursorAdapter dataAdapter = new SimpleCursorAdapterAccountList(this, R.layout.list_item, 
				allAccountsCursor, uiBindFrom, uiBindTo);
		
        list.setAdapter(dataAdapter);
        list.setBackgroundColor(Color.rgb(255, 255, 255));
        list.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider)));
        list.setDividerHeight(1);
        
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
                
        		// Matches the clicked row by _ID and updates both the displayed name and
        		// accountId.
        		allAccountsCursor.moveToFirst();
        		
        		for (int i = 0; i < allAccountsCursor.getCount(); i++) {
        			long entry_id = allAccountsCursor.getLong(allAccountsCursor.getColumnIndex(BaseColumns._ID));
        			
        			if (id == entry_id) {
        				accountName.setText(allAccountsCursor.getString(allAccountsCursor.getColumnIndex(Account.ACCOUNT_NAME)));
        				accountId = entry_id;
        				break;
        			}
        			
        			allAccountsCursor.moveToNext();
        		}
                
                dialog.dismiss();
            }  
        }); 
        TextView listTitle = (TextView) layout.findViewById(R.id.title);
        listTitle.setText(R.string.accounts);        
        
        Button add_to_list = (Button) layout.findViewById(R.id.add_to_list);
        // Opens AddAccount; the list is rebuilt the next time the picker opens.
        add_to_list.setText(R.string.add_account);
        add_to_list.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Show Add Account
				Intent addIntent = new Intent(context, AddAccount.class);
				startActivity(addIntent);
			}
		});
        
        dataAdapter.notifyDataSetChanged();
        
        dialog.show();
    }

    /**
     * Inserts a new payment and returns true, or shows a toast and returns false. The order
     * matters: the name is checked, the contact is found or created, and only then is the amount
     * validated, so a rejected amount can still leave a newly created contact behind.
     */
    boolean savePayment() {
    	
    	String name = contactName.getText().toString().trim();
    	
    	// Contact name should not be empty
    	if (name.length() == 0) {
    		
    		// An empty name fails for any type, but only revenue and expenditure show a specific
    		// toast.
    		if (paymentRevenueOrExpenditure == Utils.CREDIT) { 
    			Toast.makeText(getBaseContext(), R.string.payer_name_empty, Toast.LENGTH_SHORT).show();
    		} else if (paymentRevenueOrExpenditure == Utils.DEBIT) {
    			Toast.makeText(getBaseContext(), R.string.payee_name_empty, Toast.LENGTH_SHORT).show();
    		}
			return false;
		}
    	
    	// Its serialized value is stored as CREATED_DATE.
    	DateSerializer serializer = new DateSerializer();
    	
    	// New value to be persisted
    	ContentValues values = new ContentValues();
    	
    	// Save the type
    	values.put(Payment.TYPE, paymentRevenueOrExpenditure);
    	
    	// Save the account id
    	values.put(Payment.ACCOUNT_ID, accountId);
    	
    	// Save the category id
    	values.put(Payment.CATERGORY_ID, categoryId);
    	
    	String storedContactName = contactName.getText().toString().trim();
		// Doubles single quotes so the name can sit inside a quoted SQL literal; for example,
		// O'Neil becomes O''Neil.
		String searchStr = storedContactName.replaceAll("'", "''");
		
    	// The whole stored name is compared, ignoring ASCII case, so an existing contact is
    	// reused rather than duplicated.
    	String selection = Contact.CONTACT_NAME + " = '" + searchStr + "' COLLATE NOCASE";
    	
		// With COLLATE NOCASE, "ann" and "Ann" both match an existing "Ann" row, so no duplicate
		// contact is created.
		Cursor contactCursor = managedQuery(Contact.CONTENT_URI, ContactsList.PROJECTION, selection, null,
				Contact.DEFAULT_SORT_ORDER);
		
		// If existing contact, change only the contact id
		if (contactCursor.getCount() > 0) {
			contactCursor.moveToFirst();
			contactId = contactCursor.getLong(contactCursor.getColumnIndex(BaseColumns._ID));
			// The matched contact's stored spelling replaces the typed one, so the payment carries
			// the contact's existing name.
			storedContactName = contactCursor.getString(contactCursor.getColumnIndex(Contact.CONTACT_NAME));
		} else {
			// Add new contact
			ContentValues valuesContact = new ContentValues();
			
	    	// A new contact gets the trimmed typed name.
	    	valuesContact.put(Contact.CONTACT_NAME, name);
	    	
			getContentResolver().insert(Contact.CONTENT_URI, valuesContact);
			
			// The insert's returned URI is not used; the same name query is run again to read the
			// new row's _ID.
			Cursor newContactCursor = managedQuery(Contact.CONTENT_URI, ContactsList.PROJECTION, selection, null,
					Contact.DEFAULT_SORT_ORDER);
			
			newContactCursor.moveToFirst();
			contactId = newContactCursor.getLong(newContactCursor.getColumnIndex(BaseColumns._ID));
		}
    	
    	// Save the contact id
    	values.put(Payment.CONTACT_ID, contactId);
    	
    	// Save the contact name
    	values.put(Payment.CONTACT_NAME, storedContactName);
    	
    	// Save the amount
    	String am = amount.getText().toString();
    	// An empty or whitespace-only amount is rejected before any parsing.
    	if (am.trim().equals("")) {
			Toast.makeText(context, R.string.amount_empty, Toast.LENGTH_SHORT).show();
			return false;
		} else {
			// The locale separator becomes "." before parsing: "12,50" becomes "12.50", parses to
			// 12.5 and is kept, "0" and "-3" fail the positive check, and "abc" throws and is
			// caught. The normalized string, not the parsed double, is stored.
			am = am.replace(decimalSeparator, ".");
			try {
				if (Double.parseDouble(am) <= 0) {
					Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT).show();
					return false;
				} else {
					values.put(Payment.AMOUNT, am);
				}
			} catch (Exception e) {
				Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT).show();
					return false;
			}
		}
    	
    	// Save the payment mode
    	String payMode = paymentMode.getSelectedItem().toString();
    	
    	// The mode follows the selected label, compared with the same strings that filled the
    	// spinner; anything unmatched is stored as cash.
    	if (payMode.equals(resources.getString(R.string.cash))) {
    		values.put(Payment.PAYMENT_MODE, Utils.PAYMENT_MODE_CASH);
    	} else if (payMode.equals(resources.getString(R.string.credit_card))) {
    		values.put(Payment.PAYMENT_MODE, Utils.PAYMENT_MODE_CREDIT_CARD);
    	} else if (payMode.equals(resources.getString(R.string.debit_card))) {
    		values.put(Payment.PAYMENT_MODE, Utils.PAYMENT_MODE_DEBIT_CARD);
    	} else if (payMode.equals(resources.getString(R.string.cheque))) {
    		values.put(Payment.PAYMENT_MODE, Utils.PAYMENT_MODE_CHEQUE);
    	} else if (payMode.equals(resources.getString(R.string.online_transfer))) {
    		values.put(Payment.PAYMENT_MODE, Utils.PAYMENT_MODE_ELECTRONIC_TRANSFER);
    	} else {
    		values.put(Payment.PAYMENT_MODE, Utils.PAYMENT_MODE_CASH);
    	}
    	
    	// Save the payment status
    	String payStatus = paymentStatus.getSelectedItem().toString();
    	
    	// Status follows the label the same way; anything unmatched is stored as cleared.
    	if (payStatus.equals(resources.getString(R.string.cleared_status))) {
    		values.put(Payment.STATUS, Utils.PAYMENT_STATUS_CLEARED);
    	} else if (payStatus.equals(resources.getString(R.string.uncleared_status))) {
    		values.put(Payment.STATUS, Utils.PAYMENT_STATUS_UNCLEARED);
    	} else if (payStatus.equals(resources.getString(R.string.reconciled_status))) {
    		values.put(Payment.STATUS, Utils.PAYMENT_STATUS_RECONCILED);
    	} else if (payStatus.equals(resources.getString(R.string.void_status))) {
    		values.put(Payment.STATUS, Utils.PAYMENT_STATUS_VOID);
    	} else {
    		values.put(Payment.STATUS, Utils.PAYMENT_STATUS_CLEARED);
    	}
    	
    	// Save the payment date
    	DateSerializer serializer_payment_date = new DateSerializer(year, month, day, 0, 0);
    	// The payment date is built from the shared fields with hour and minute set to zero.
    	values.put(Payment.PAYMENT_DATE, serializer_payment_date.getSerializedDate());
    	
    	// Save the reference number
    	String refNo = referenceNo.getText().toString();
    	// Empty reference numbers and descriptions are stored as empty strings.
    	values.put(Payment.REFERENCE_NUMBER, refNo);
    	
    	// Save the notes
    	String memo = description.getText().toString();
    	values.put(Payment.DESCRIPTION, memo);
    	
    	// Save the created date
    	values.put(Payment.CREATED_DATE, serializer.getSerializedDate());
    	
    	// The insert's result is not checked, so the success toast follows whenever validation
    	// passed.
    	getContentResolver().insert(Payment.CONTENT_URI, values);
    	
    	// Widgets are refreshed after every successful insert so their figures include the new
    	// payment.
    	updateWidget();
    	
    	// Only expenditures trigger the budget check, and it runs after the row has been inserted.
    	if (paymentRevenueOrExpenditure == Utils.CREDIT) { 
    		Toast.makeText(getBaseContext(), resources.getString(R.string.revenue_added), Toast.LENGTH_SHORT).show();
    	} else if (paymentRevenueOrExpenditure == Utils.DEBIT) {
    		Toast.makeText(getBaseContext(), resources.getString(R.string.expenditure_added), Toast.LENGTH_SHORT).show();
    		// Check whether a budget has exceeded
    		Utils.checkIsBudgetExceeded(getBaseContext(), accountId, categoryId, contactId);
    	}
    	
    	return true;
    }
    
    /**
     * Runs the same validation, contact lookup and label-to-code mapping as savePayment, then
     * updates the row at the data URI plus paymentId instead of inserting; it also rewrites
     * CREATED_DATE.
     */
    boolean updatePayment() {
    	String name = contactName.getText().toString().trim();
    	
    	// Contact name should not be empty
    	if (name.length() == 0) {
    		if (paymentRevenueOrExpenditure == Utils.CREDIT) { 
    			Toast.makeText(getBaseContext(), R.string.payer_name_empty, Toast.LENGTH_SHORT).show();
    		} else if (paymentRevenueOrExpenditure == Utils.DEBIT) {
    			Toast.makeText(getBaseContext(), R.string.payee_name_empty, Toast.LENGTH_SHORT).show();
    		}
    		
			return false;
		}
    	
    	DateSerializer serializer = new DateSerializer();
    	
    	// New value to be persisted
    	ContentValues values = new ContentValues();
    	
    	// Save the type
    	values.put(Payment.TYPE, paymentRevenueOrExpenditure);
    	
    	// Save the account id
    	values.put(Payment.ACCOUNT_ID, accountId);
    	
    	// Save the category id
    	values.put(Payment.CATERGORY_ID, categoryId);
    	
    	String storedContactName = contactName.getText().toString().trim();
		// Doubles single quotes for the quoted SQL literal, exactly as in savePayment.
		String searchStr = storedContactName.replaceAll("'", "''");
		
    	// Case-insensitive match on the whole trimmed name, so an existing contact is reused.
    	String selection = Contact.CONTACT_NAME + " = '" + searchStr + "' COLLATE NOCASE";
    	
		Cursor contactCursor = managedQuery(Contact.CONTENT_URI, ContactsList.PROJECTION, selection, null,
				Contact.DEFAULT_SORT_ORDER);
		
		// If existing contact, change only the contact id
		if (contactCursor.getCount() > 0) {
			contactCursor.moveToFirst();
			contactId = contactCursor.getLong(contactCursor.getColumnIndex(BaseColumns._ID));
			// The matched contact's stored spelling replaces the typed one, as in savePayment.
			storedContactName = contactCursor.getString(contactCursor.getColumnIndex(Contact.CONTACT_NAME));
		} else {
			// Add new contact
			ContentValues valuesContact = new ContentValues();
			
	    	valuesContact.put(Contact.CONTACT_NAME, name);
	    	
			// Creates the contact when no name matches; its id is then read back with the same
			// selection.
			getContentResolver().insert(Contact.CONTENT_URI, valuesContact);
			
			Cursor newContactCursor = managedQuery(Contact.CONTENT_URI, ContactsList.PROJECTION, selection, null,
					Contact.DEFAULT_SORT_ORDER);
			
			newContactCursor.moveToFirst();
			contactId = newContactCursor.getLong(newContactCursor.getColumnIndex(BaseColumns._ID));
		}
    	
    	
    	// Save the contact id
    	values.put(Payment.CONTACT_ID, contactId);
    	
    	// Save the contact name
    	values.put(Payment.CONTACT_NAME, storedContactName);
    	
    	// Save the amount
    	String am = amount.getText().toString();
    	// Amount checks match savePayment: the field must be non-empty, parse after separator
    	// conversion and be greater than zero.
    	if (am.trim().equals("")) {
			Toast.makeText(context, R.string.amount_empty, Toast.LENGTH_SHORT).show();
			return false;
		} else {
			am = am.replace(decimalSeparator, ".");
			try {
				if (Double.parseDouble(am) <= 0) {
					Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT).show();
					return false;
				} else {
					values.put(Payment.AMOUNT, am);
				}
			} catch (Exception e) {
				Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT).show();
					return false;
			}
		}
    	
    	// Save the payment mode
    	String payMode = paymentMode.getSelectedItem().toString();
    	
    	// Same label-to-code mapping as savePayment, with cash as the fallback.
    	if (payMode.equals(resources.getString(R.string.cash))) {
    		values.put(Payment.PAYMENT_MODE, Utils.PAYMENT_MODE_CASH);
    	} else if (payMode.equals(resources.getString(R.string.credit_card))) {
    		values.put(Payment.PAYMENT_MODE, Utils.PAYMENT_MODE_CREDIT_CARD);
    	} else if (payMode.equals(resources.getString(R.string.debit_card))) {
    		values.put(Payment.PAYMENT_MODE, Utils.PAYMENT_MODE_DEBIT_CARD);
    	} else if (payMode.equals(resources.getString(R.string.cheque))) {
    		values.put(Payment.PAYMENT_MODE, Utils.PAYMENT_MODE_CHEQUE);
    	} else if (payMode.equals(resources.getString(R.string.online_transfer))) {
    		values.put(Payment.PAYMENT_MODE, Utils.PAYMENT_MODE_ELECTRONIC_TRANSFER);
    	} else {
    		values.put(Payment.PAYMENT_MODE, Utils.PAYMENT_MODE_CASH);
    	}
    	
    	// Save the payment status
    	String payStatus = paymentStatus.getSelectedItem().toString();
    	
    	// Same status mapping, with cleared as the fallback.
    	if (payStatus.equals(resources.getString(R.string.cleared_status))) {
    		values.put(Payment.STATUS, Utils.PAYMENT_STATUS_CLEARED);
    	} else if (payStatus.equals(resources.getString(R.string.uncleared_status))) {
    		values.put(Payment.STATUS, Utils.PAYMENT_STATUS_UNCLEARED);
    	} else if (payStatus.equals(resources.getString(R.string.reconciled_status))) {
    		values.put(Payment.STATUS, Utils.PAYMENT_STATUS_RECONCILED);
    	} else if (payStatus.equals(resources.getString(R.string.void_status))) {
    		values.put(Payment.STATUS, Utils.PAYMENT_STATUS_VOID);
    	} else {
    		values.put(Payment.STATUS, Utils.PAYMENT_STATUS_CLEARED);
    	}
    	
    	// Save the payment date
    	DateSerializer serializer_payment_date = new DateSerializer(year, month, day, 0, 0);
    	// Rebuilds the payment date from the shared fields, hour and minute zero.
    	values.put(Payment.PAYMENT_DATE, serializer_payment_date.getSerializedDate());
    	
    	// Save the reference number
    	String refNo = referenceNo.getText().toString();
    	values.put(Payment.REFERENCE_NUMBER, refNo);
    	
    	// Save the notes
    	String memo = description.getText().toString();
    	values.put(Payment.DESCRIPTION, memo);
    	
    	// Save the created date
    	values.put(Payment.CREATED_DATE, serializer.getSerializedDate());
    	
    	if (paymentRevenueOrExpenditure == Utils.CREDIT) { 
    		Toast.makeText(getBaseContext(), resources.getString(R.string.revenue_updated), Toast.LENGTH_SHORT).show();
    	} else if (paymentRevenueOrExpenditure == Utils.DEBIT) {
    		Toast.makeText(getBaseContext(), resources.getString(R.string.expenditure_updated), Toast.LENGTH_SHORT).show();
    	}
    	
    	// Appends paymentId to the data URI; for example, paymentId 42 turns the payment URI into
    	// the same URI ending in /42.
    	Uri paymentUri = ContentUris.withAppendedId(getIntent().getData(), paymentId);
    	
    	// Rewrites every column in values on that single row.
    	getContentResolver().update(paymentUri, values, null, null);
    	
    	updateWidget();
    	
    	// As on insert, only expenditures run the budget check, using the updated account,
    	// category and contact ids.
    	if (paymentRevenueOrExpenditure == Utils.CREDIT) { 
    		Toast.makeText(getBaseContext(), resources.getString(R.string.revenue_updated), Toast.LENGTH_SHORT).show();
    	} else if (paymentRevenueOrExpenditure == Utils.DEBIT) {
    		Toast.makeText(getBaseContext(), resources.getString(R.string.expenditure_updated), Toast.LENGTH_SHORT).show();
    		// Check whether a budget has exceeded
    		Utils.checkIsBudgetExceeded(getBaseContext(), accountId, categoryId, contactId);
    	}
    	
    	return true;
    }
    
    /**
     * Broadcasts ACTION_APPWIDGET_UPDATE to WidgetProvider with the ids of its placed widgets so
     * they redraw after a payment changes.
     */
    void updateWidget() {
        Intent intent = new Intent(this, WidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        
        // Collects the ids of every widget placed for WidgetProvider; the broadcast carries them
        // all.
        int[] ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), WidgetProvider.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(intent);
    }
    
//spinner with popup
	public PopupWindow popupWindowDogs() {

		// initialize a pop up window type
		PopupWindow popupWindow = new PopupWindow(this);

		// the drop down list is a list view
		ListView listViewDogs = new ListView(this);

		// set our adapter and pass our pop up window contents
		listViewDogs.setAdapter(dogsAdapter(popUpContents));

		// set on item selected
		listViewDogs.setScrollingCacheEnabled(false);
		// Clicks on popup rows go to this activity's onItemClick.
		listViewDogs.setOnItemClickListener(this);

		// some other visual settings for popup window
		popupWindow.setFocusable(true);
		// Width is 160 passed through Utils.GetDipsFromPixel with the current resources, so it
		// scales with screen density.
		popupWindow.setWidth(Utils.GetDipsFromPixel(160, getResources()));
		// The height wraps the content, one row per entry in popUpContents.
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		// set the list view as pop up window content
		popupWindow.setContentView(listViewDogs);

		// The caller keeps this window in popupWindowDogs so onItemClick can dismiss it.
		return popupWindow;
	}

	// the adapter for populate data into our spinner pop up list view
	private ArrayAdapter<String> dogsAdapter(String dogArray[]) {
		// Builds a new white TextView for every row instead of reusing convertView, showing the
		// label and tagging it with the resource id text.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, dogArray) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Each entry must contain "::"; for example, the delete entry splits into its
				// label and the resource id, which becomes the tag read back by onItemClick.
				String itemText[] = getItem(position).split("::");
				String item = itemText[0];
				String tag = itemText[1];
				TextView textView = new TextView(AddPayment.this);
				textView.setText(item);
				textView.setTag(tag);
				textView.setTextSize(20);
				textView.setPadding(10,10,10,10);
				textView.setTextColor(Color.WHITE);
				
				return textView;
			}
		};
		return adapter;
	}

	// when item selected on list
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long itemId) {
		// The cast holds because dogsAdapter creates its TextViews with this activity as their
		// context.
		AddPayment thisActivity = (AddPayment) view.getContext();
		Animation clickAnimation = AnimationUtils.loadAnimation(view.getContext(),android.R.anim.fade_in);
		// A 10 ms fade gives brief click feedback before the popup closes.
		clickAnimation.setDuration(10); //10ms : just to make it looks like click
		view.startAnimation(clickAnimation);
		// The popup is dismissed before the action runs, so it never stays open over a finishing
		// activity.
		thisActivity.popupWindowDogs.dismiss();
		// Parses the tag back into the resource id stored in the entry; a match with
		// R.string.menu_delete removes the loaded row, the same way the delete menu item does, and
		// closes the form.
		int selectedItemTag = Integer.parseInt(((TextView) view).getTag().toString());
		if(selectedItemTag == R.string.menu_delete){
			Uri paymentUri = ContentUris.withAppendedId(getIntent().getData(), paymentId);
			getContentResolver().delete(paymentUri, null, null);
			finish();
		}
		
	}
}
