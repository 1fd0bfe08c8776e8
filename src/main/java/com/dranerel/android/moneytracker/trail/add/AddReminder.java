/*
 * A form activity that creates, edits or deletes one reminder row through the app's content
 * provider. onCreate fills the spinners and defaults: the first account in default sort order, no
 * category and today's date. If the intent carries an "_id" extra, it loads that reminder and
 * switches to update mode; other extras then override single fields. The account, category and
 * contact pickers, the date dialog and the calculator write into shared fields (accountId,
 * categoryId, categoryType, contactId, year/month/day, the amount text). saveReminder and
 * updateReminder read those fields and the spinner labels into one ContentValues, finding or
 * creating the contact by name first. In update mode an overflow popup offers delete.
 */
package com.dranerel.android.moneytracker.trail.add;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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
import com.dranerel.android.moneytracker.trail.Preferences;
import com.dranerel.android.moneytracker.trail.R;
import com.dranerel.android.moneytracker.trail.Utils;
import com.dranerel.android.moneytracker.trail.adapter.SimpleCursorAdapterAccountList;
import com.dranerel.android.moneytracker.trail.adapter.SimpleCursorAdapterCategoryList;
import com.dranerel.android.moneytracker.trail.adapter.SimpleCursorAdapterContactList;
import com.dranerel.android.moneytracker.trail.db.Account;
import com.dranerel.android.moneytracker.trail.db.Category;
import com.dranerel.android.moneytracker.trail.db.Contact;
import com.dranerel.android.moneytracker.trail.db.DateSerializer;
import com.dranerel.android.moneytracker.trail.db.Payment;
import com.dranerel.android.moneytracker.trail.db.Reminder;
import com.dranerel.android.moneytracker.trail.tools.calc.Calculator;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements OnItemClickListener only for the overflow popup list; each picker dialog's list gets
 * its own anonymous listener.
 */
public class AddReminder extends Activity implements AdapterView.OnItemClickListener{

	EditText amount;
	AutoCompleteTextView contactName;
	TextView accountName, contact_textview,  categoryName, date;
	ImageView contactIcon, accountIcon, categoryIcon, dateIcon, amountIcon;
	EditText description;
	Button save, cancel, saveandnew, template;
	Context context;
	
	Spinner addToPayment, paymentMode, remindType, remindBefore;
	
	TextView addToPaymentTextView;

	int paymentRevenueOrExpenditure;
	
	/**
	 * Month is zero-based, as from Calendar.MONTH and DatePicker, and every date write goes
	 * through these three fields before updateDate redraws the label.
	 */
	int year, month, day;
	long time;
	
	/**
	 * Filled by the contact picker or a loaded record, but both save paths look the contact up
	 * again from the typed name and overwrite it.
	 */
	long contactId =0;
	long categoryId;
	long accountId;
	
	/**
	 * Starts as global, so the add-to-payment spinner offers both revenue and expenditure until a
	 * category of another type is chosen.
	 */
	int categoryType = Utils.CATEGORY_TYPE_GLOBAL;
	private Resources resources;
	
	/**
	 * Held in fields because each picker's item-click listener walks its cursor again to find the
	 * clicked row.
	 */
	Cursor allAccountsCursor, allContactsCursor, allCategoriesCursor;
	
	AdView mAdView;
	
	/**
	 * is_update decides whether Save inserts or updates; reminderId is the row appended to the
	 * intent's data URI for update and delete.
	 */
	boolean is_update=false;
	long reminderId=0;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_reminder);


        // The completion callback is empty; ad loading below does not wait for it.
        MobileAds.initialize(this.getBaseContext(), new OnInitializationCompleteListener() {

            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        // The banner stays hidden until an ad loads. Any exception while wiring it is printed and
        // the form carries on without the ad.
        try{
        	mAdView = (AdView) findViewById(R.id.adView);
            // Start : Ad changes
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
            // End : Ad changes
            // Load ads into Banner Views
            mAdView.loadAd(adRequest);
        }catch (Exception e) {
        	e.printStackTrace();
		}

        
        
		Intent intent = this.getIntent();
        // A data URI is needed because the edit query, updateReminder and delete all build on
        // getIntent().getData().
        if(intent.getData()==null){
        	intent.setData(Reminder.CONTENT_URI);
        }
        
        ((TextView) findViewById(R.id.title)).setText(R.string.reminder);


		// Decimal separator of the default locale. Amounts are shown with it and stored with '.',
		// so in a locale using ',' the text "12,5" is saved as "12.5".
		seperator = ""+new DecimalFormatSymbols().getDecimalSeparator();

		
		
		context = this;
        resources = getResources();
		accountName = (TextView) findViewById(R.id.account_name);
		accountIcon = (ImageView) findViewById(R.id.account_icon);
		contact_textview = (TextView) findViewById(R.id.contact_name_textview);
		contactName = (AutoCompleteTextView) findViewById(R.id.contact_name);				
		contactIcon = (ImageView) findViewById(R.id.contact_icon);
		categoryName = (TextView) findViewById(R.id.category_name);
		categoryIcon = (ImageView) findViewById(R.id.category_icon);
		amount = (EditText) findViewById(R.id.amount);
		amountIcon = (ImageView) findViewById(R.id.amount_icon);
		// The calculator gets the current amount and sends its result back through
		// onActivityResult.
		amountIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showCalculator();
				
			}
		});
		date = (TextView) findViewById(R.id.date);
		dateIcon = (ImageView) findViewById(R.id.date_icon);
		description = (EditText) findViewById(R.id.description);
		
        contact_textview.setText(R.string.name );

		
		addToPayment = (Spinner) findViewById(R.id.add_to_payment);

		paymentMode = (Spinner) findViewById(R.id.mode);	

		
		// Payment Mode Spinner : Start
		ArrayList<String> paymentModes = new ArrayList<String>();
		// The order of these five labels gives the indexes 0 to 4 used by the setSelection
		// mappings below. Saving matches the label text, not the index.
		paymentModes.add( resources.getString(R.string.cash) );
		paymentModes.add( resources.getString(R.string.credit_card) );
		paymentModes.add( resources.getString(R.string.debit_card) );
		paymentModes.add( resources.getString(R.string.cheque) );
		paymentModes.add( resources.getString(R.string.online_transfer) );		
		ArrayAdapter<String> paymentModeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, paymentModes);
		paymentModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		paymentMode.setAdapter(paymentModeAdapter);
		// Payment Mode Spinner : End		
		
		 remindType = (Spinner) findViewById(R.id.remind_type);

			// Remind Type Spinner : Start
			ArrayList<String> remindList = new ArrayList<String>();
			// Indexes 0 to 3 here must match the remind-type mappings in the edit and save paths.
			remindList.add( resources.getString(R.string.remind_type_once) );
			remindList.add( resources.getString(R.string.remind_type_weekly) );
			remindList.add( resources.getString(R.string.remind_type_monthly) );
			remindList.add( resources.getString(R.string.remind_type_yearly) );		
			ArrayAdapter<String> remindAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, remindList);
			remindAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			remindType.setAdapter(remindAdapter);
			// Remind Type Spinner : End	 
	 
	
		 remindBefore = (Spinner) findViewById(R.id.remind_before);

			// Remind Before Spinner : Start
			ArrayList<String> remindBeforeList = new ArrayList<String>();
			// Indexes 0 to 4 match the remind-before mappings used when loading a record.
			remindBeforeList.add( resources.getString(R.string.remind_before_no_reminder) );
			remindBeforeList.add( resources.getString(R.string.remind_before_same_day) );
			remindBeforeList.add( resources.getString(R.string.remind_before_one_day) );
			remindBeforeList.add( resources.getString(R.string.remind_before_two_days) );
			remindBeforeList.add( resources.getString(R.string.remind_before_week) );				
			ArrayAdapter<String> remindBeforeAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, remindBeforeList);
			remindBeforeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			remindBefore.setAdapter(remindBeforeAdapter);
			
			// Index 1 is the same-day entry, the default for a new reminder.
			remindBefore.setSelection(1);
			// Remind Before Spinner : End	
		
		// Accounts : Start
		Cursor cursor = managedQuery(Account.CONTENT_URI, 
				AccountsList.PROJECTION,
				null, 
				null, 
				Account.DEFAULT_SORT_ORDER+ " LIMIT 1 ");
		// Assumes at least one account row exists; "LIMIT 1" is appended to the sort order, so
		// only the first account in default order is read as the initial choice.
		cursor.moveToFirst();
		accountId = cursor.getLong(cursor.getColumnIndex("_id"));
		accountName.setText(cursor.getString( cursor.getColumnIndex(Account.ACCOUNT_NAME)));		
		accountName.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				showAccountsList();
			}
		});
		accountIcon.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				showAccountsList();
			}
		});
		// Accounts : End
		
		// Contacts : Start
		Cursor ContactsCursor = managedQuery(Contact.CONTENT_URI, 
				ContactsList.PROJECTION, 
				null, 
				null, 
				Contact.DEFAULT_SORT_ORDER);
		
		// The autocomplete suggestions are filled only when contacts exist. With none, the field
		// accepts free text and saving creates the contact.
		if(ContactsCursor.getCount()>0){
			   
		      String[] names=new String[ContactsCursor.getCount()];		  
		      int ctr=0;
		      ContactsCursor.moveToFirst();
		      for(int i=0; i<ContactsCursor.getCount(); i++){
				  // ctr and i advance together, so names holds one entry per cursor row, in the
				  // cursor's sort order.
				  names[ctr++]=ContactsCursor.getString( ContactsCursor.getColumnIndex(Contact.CONTACT_NAME));
				  ContactsCursor.moveToNext();

				  
		      }
		      ArrayAdapter<String> adapter=new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
		      
		      contactName.setAdapter(adapter);		  	

		}
		// Contacts : End
		
		categoryName.setText(R.string.no_category);
		// Tapping the name or the icon opens the same category picker dialog.
		categoryName.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				showCategoriesList();
			}
		});
		categoryIcon.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				showCategoriesList();
			}
		});		
		// Only the icon opens the contact list; the name field itself is typed or autocompleted.
		contactIcon.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				showContactsList();
			}
		});
		
		// Date : Start
		final Calendar c = Calendar.getInstance();
		// Today's date is the default, so updateDate shows it before any record or extra replaces
		// it.
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		updateDate();
				
		// The dialog opens on the current fields, and mDateSetListener writes the choice back to
		// them.
		date.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				
				// Create the dialog
				 DatePickerDialog mDatePicker = new DatePickerDialog(context, mDateSetListener, year, month, day);
	            mDatePicker.show();  				
				
			}
		});
		dateIcon.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				
				// Create the dialog
				 DatePickerDialog mDatePicker = new DatePickerDialog(context, mDateSetListener, year, month, day);
	            mDatePicker.show();  				
				
			}
		});
		// Date : End
		
		save = (Button) findViewById(R.id.save);
		cancel = (Button) findViewById(R.id.cancel);
		saveandnew = (Button) findViewById(R.id.saveandnew);
		template = (Button) findViewById(R.id.template);
		template.setVisibility(View.GONE);
		
    	// Built here for the initial global type, giving three choices: no, revenue and
    	// expenditure. Edit mode rebuilds it after reading the category.
    	updateAddPaymentSpinner();
    	
    	// The id arrives as a string extra and is bound as a selection argument against the
    	// intent's data URI.
    	if (intent.hasExtra("_id")){
            String idArg= getIntent().getStringExtra("_id");
            String[] projection = new String[] {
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
            String order=Reminder.DEFAULT_SORT_ORDER;
            String selection = "_id = ?";
            cursor = managedQuery(getIntent().getData(), projection, selection, new String[] { idArg }, order);
            
            // Only a found row switches to update mode; an unknown id leaves the form in insert
            // mode with its defaults.
            if(cursor.getCount()>0){
            	cursor.moveToFirst();
            	is_update=true;
            	// Show Record if present
            	reminderId = cursor.getLong(cursor.getColumnIndex("_id"));
            	// The stored account is taken only while it exists; else the default account that
            	// the screen shows stays the one saved.
            	long storedAccountId = cursor.getLong(cursor.getColumnIndex(Reminder.ACCOUNT_ID));
            	// Accounts : Start
				selection="_id="+storedAccountId;
				Cursor accountCursor = managedQuery(Account.CONTENT_URI, 
						AccountsList.PROJECTION,
						selection, 
						null, 
						Account.DEFAULT_SORT_ORDER);
				// If the stored account row is missing, the name label and accountId keep the
				// default first account.
				if(accountCursor.getCount()>0){
					accountCursor.moveToFirst();
				
					accountName.setText(accountCursor.getString( accountCursor.getColumnIndex(Account.ACCOUNT_NAME)));
					accountId = storedAccountId;
				}

            	
            	// categoryId is kept even when the category row is missing; the label then stays
            	// at no category and categoryType stays global.
            	categoryId = cursor.getLong(cursor.getColumnIndex(Reminder.CATERGORY_ID));
				// Categories : Start
            	selection="_id="+categoryId;
            	Cursor categoryCursor = managedQuery(Category.CONTENT_URI, 
            			CategoryList.PROJECTION,
            			selection, 
            			null, 
            			Category.DEFAULT_SORT_ORDER);
				if(categoryCursor.getCount()>0){
					categoryCursor.moveToFirst();
				
					categoryName.setText(categoryCursor.getString( categoryCursor.getColumnIndex(Category.CATERGORY_NAME)));
					
					categoryType=categoryCursor.getInt( categoryCursor.getColumnIndex(Category.CATERGORY_TYPE));
					// The spinner must be rebuilt for this category's type before the
					// add-to-payment index is chosen further down, because the index depends on
					// how many choices it holds.
					updateAddPaymentSpinner();
				}
				// Categories : End
				contactId = cursor.getLong(cursor.getColumnIndex(Reminder.CONTACT_ID));
				contactName.setText( cursor.getString(cursor.getColumnIndex(Reminder.CONTACT_NAME)));
				// Double to text, rounded by Preferences, then '.' is swapped for the locale
				// separator, so a stored 12.5 shows as "12,5" where ',' is used.
				String amountStr = cursor.getDouble(cursor.getColumnIndex(Reminder.AMOUNT))+"";
				amountStr=Preferences.getRoundOffAmount(amountStr);
				amountStr=amountStr.replace(".", seperator);
				
				amount.setText(amountStr);
				
				// Maps the stored mode constant to its spinner index. An unmatched value leaves
				// the spinner's current selection, cash at index 0.
				int modeNum=cursor.getInt(cursor.getColumnIndex(Reminder.PAYMENT_MODE));
				if(modeNum==Utils.PAYMENT_MODE_CASH){
					paymentMode.setSelection(0);
				}else if(modeNum==Utils.PAYMENT_MODE_CREDIT_CARD){
					paymentMode.setSelection(1);
				}else if(modeNum==Utils.PAYMENT_MODE_DEBIT_CARD){
					paymentMode.setSelection(2);
				}else if(modeNum==Utils.PAYMENT_MODE_CHEQUE){
					paymentMode.setSelection(3);
				}else if(modeNum==Utils.PAYMENT_MODE_ELECTRONIC_TRANSFER){
					paymentMode.setSelection(4);
				}

				int rt=cursor.getInt(cursor.getColumnIndex(Reminder.REMIND_TYPE));
				if(rt==Utils.REMINDER_TYPE_ONCE){
					remindType.setSelection(0);
				}else if(rt==Utils.REMINDER_TYPE_WEEKLY){
					remindType.setSelection(1);
				}else if(rt==Utils.REMINDER_TYPE_MONTHLY){
					remindType.setSelection(2);
				}else if(rt==Utils.REMINDER_TYPE_YEARLY){
					remindType.setSelection(3);
				}

				// modeNum is reused here for the remind-before value.
				modeNum=cursor.getInt(cursor.getColumnIndex(Reminder.REMIND_BEFORE));
				if(modeNum==Utils.REMINDER_BEFORE_NO_REMINDER){
					remindBefore.setSelection(0);
				}else if(modeNum==Utils.REMINDER_BEFORE_SAME_DAY){
					remindBefore.setSelection(1);
				}else if(modeNum==Utils.REMINDER_BEFORE_ONE_DAY){
					remindBefore.setSelection(2);
				}else if(modeNum==Utils.REMINDER_BEFORE_TWO_DAYS){
					remindBefore.setSelection(3);
				}else if(modeNum==Utils.REMINDER_BEFORE_WEEK){
					remindBefore.setSelection(4);
				}
								
				description.setText(cursor.getString(cursor.getColumnIndex(Reminder.DESCRIPTION)));
				
				// The stored payment date is split into year, month and day so the label and a
				// later save use the same fields.
				long paymentDate= cursor.getLong(cursor.getColumnIndex(Reminder.PAYMENT_DATE));
				DateSerializer dateSerializer = new DateSerializer(paymentDate);
				year = dateSerializer.getYear();
				month = dateSerializer.getMonth();
				day = dateSerializer.getDay();
				updateDate();
				
				// update the button
				save.setText(resources.getString(R.string.update));
				saveandnew.setVisibility(View.GONE);
				
				// Expenditure sits at index 2 when the list has three choices (global category)
				// and at index 1 when it has only "no" and expenditure (expenditure category).
				// Revenue is always index 1, and "no" is always 0.
				modeNum=cursor.getInt(cursor.getColumnIndex(Reminder.IS_ADD_TO_PAYMENT));
				if(modeNum==Utils.REMINDER_ADD_TO_PAYMENT_EXPENDITURE){
					if(addToPayment.getAdapter().getCount()>2){
						addToPayment.setSelection(2);
					}else{
						addToPayment.setSelection(1);
					}
					
				}else if(modeNum==Utils.REMINDER_ADD_TO_PAYMENT_REVENUE){
					addToPayment.setSelection(1);
				}else if(modeNum==Utils.REMINDER_ADD_TO_PAYMENT_NO){
					addToPayment.setSelection(0);
				}
				
				Log.i(getClass().getName(), modeNum+" : Value");
            }
    	}
    	
		// Each extra below overrides the field set above and is applied only when the referenced
		// row exists.
		if(intent.hasExtra(Reminder.ACCOUNT_ID)){
            String idArg= getIntent().getStringExtra(Reminder.ACCOUNT_ID);
            String selection="_id=?";
			cursor = managedQuery(Account.CONTENT_URI, 
					AccountsList.PROJECTION,
					selection, 
					new String[] { idArg }, 
					Account.DEFAULT_SORT_ORDER);
			if(cursor.getCount()>0){
				cursor.moveToFirst();
			
				accountName.setText(cursor.getString( cursor.getColumnIndex(Account.ACCOUNT_NAME)));
				
				accountId= cursor.getLong(cursor.getColumnIndex("_id"));
			}	

			
		}

		if(intent.hasExtra(Reminder.CONTACT_ID)){
            String idArg= getIntent().getStringExtra(Reminder.CONTACT_ID);
            String selection="_id=?";
			cursor = managedQuery(Contact.CONTENT_URI, 
					ContactsList.PROJECTION,
					selection, 
					new String[] { idArg }, 
					Contact.DEFAULT_SORT_ORDER);
			if(cursor.getCount()>0){
				cursor.moveToFirst();
			
				contactName.setText(cursor.getString( cursor.getColumnIndex(Contact.CONTACT_NAME)));
				
				contactId= cursor.getLong(cursor.getColumnIndex("_id"));
			}	

			
		}		
		
		// A category passed in also changes categoryType, so the add-to-payment choices are
		// rebuilt for it.
		if(intent.hasExtra(Reminder.CATERGORY_ID)){
            String idArg= getIntent().getStringExtra(Reminder.CATERGORY_ID);
            String selection="_id=?";
			cursor = managedQuery(Category.CONTENT_URI, 
					CategoryList.PROJECTION,
					selection, 
					new String[] { idArg }, 
					Category.DEFAULT_SORT_ORDER);
			if(cursor.getCount()>0){
				cursor.moveToFirst();
			
				categoryName.setText(cursor.getString( cursor.getColumnIndex(Category.CATERGORY_NAME)));
				
				categoryId= cursor.getLong(cursor.getColumnIndex("_id"));
				categoryType=cursor.getInt( cursor.getColumnIndex(Category.CATERGORY_TYPE));
				updateAddPaymentSpinner();
			}	

			
		}	


		
		// Used as given, without swapping '.' for the locale separator.
		if(intent.hasExtra(Reminder.AMOUNT)){
            String amountStr= intent.getStringExtra(Reminder.AMOUNT);
            amount.setText(amountStr);
			
		}
  	
		
		// The mode arrives as text; non-numeric text is ignored, as are numbers matching no known
		// mode.
		if(intent.hasExtra(Reminder.PAYMENT_MODE)){
			try{
	            int modelNum=Integer.parseInt(intent.getStringExtra(Reminder.PAYMENT_MODE));
				if(modelNum==Utils.PAYMENT_MODE_CASH){
					paymentMode.setSelection(0);
				}else if(modelNum==Utils.PAYMENT_MODE_CREDIT_CARD){
					paymentMode.setSelection(1);
				}else if(modelNum==Utils.PAYMENT_MODE_DEBIT_CARD){
					paymentMode.setSelection(2);
				}else if(modelNum==Utils.PAYMENT_MODE_CHEQUE){
					paymentMode.setSelection(3);
				}else if(modelNum==Utils.PAYMENT_MODE_ELECTRONIC_TRANSFER){
					paymentMode.setSelection(4);
				}			
			
			}catch (NumberFormatException e) {
				// invalid value, keep the default selection
			}

			
		}
		
		// The date arrives as text in DateSerializer's serialized form; unparsable text leaves the
		// date unchanged.
		if(intent.hasExtra(Reminder.PAYMENT_DATE)){
			try{
				long dateTime = Long.parseLong( intent.getStringExtra(Reminder.PAYMENT_DATE));
				DateSerializer dateSeri = new DateSerializer(dateTime);				
	            year=dateSeri.getYear();
				month=dateSeri.getMonth();
				day=dateSeri.getDay();
				updateDate();
			}catch (NumberFormatException e) {
				// invalid value, keep the current date
			}
		}
				
		if(intent.hasExtra(Reminder.DESCRIPTION)){
			description.setText(intent.getStringExtra(Reminder.DESCRIPTION));
		}
		
		// finish runs only when validation passes, so a rejected form stays open with its toast
		// shown.
		save.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				
				if(is_update){
					if(updateReminder()){
						finish();
					}					
				}else{
					if(saveReminder()){
						finish();
					}					
				}
								
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				finish();
				
			}
		});
		
		// In update mode this only flips the form to insert mode and relabels the buttons.
		// Otherwise it saves, closes, then opens a fresh AddReminder with no extras.
		saveandnew.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				

				
				if(is_update){
										
					is_update=false;
					save.setText(R.string.save);
					saveandnew.setText(R.string.saveandnew);
					
				
				}else{
					if(saveReminder()){
						finish();
						Intent intent = new Intent(getBaseContext(), AddReminder.class);
						startActivity(intent);					
					}

					
				}
				
							
			}
		});

		TextView homeButton = (TextView) findViewById(R.id.home); 
		homeButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
	       		Intent intent = new Intent(getBaseContext(), MainActivity.class);
	    		// Starts MainActivity as the root of a cleared task, then closes this screen.
	    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		startActivity(intent);
	    		finish();
					
			}
		});

		// The delete menu exists only for a loaded record. Each entry is
		// "label::stringResourceId", and the adapter and onItemClick split on "::" to get both
		// parts.
		if(is_update){
			List<String> menuItems = new ArrayList<String>();
			menuItems.add(getString(R.string.menu_delete)+"::"+R.string.menu_delete);
			
			popUpContents = new String[menuItems.size()];
			menuItems.toArray(popUpContents);

			popupWindowDogs = popupWindowDogs();

			
			TextView accounTransfer = (TextView)findViewById(R.id.account_transfer);
			
			accounTransfer.setBackgroundResource(R.drawable.ic_action_overflow);
			accounTransfer.setVisibility(View.VISIBLE);			
			accounTransfer.setOnClickListener(new View.OnClickListener() {
			
				public void onClick(View view) {
					// The -1 x offset places the popup just left of the overflow view's edge.
					popupWindowDogs.showAsDropDown(view, -1, 0);
							
				}
			});
		}

	}
	/**
	 * Keeps the picked zero-based month as given. time is also set from the picker through
	 * DateSerializer.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener =
		new DatePickerDialog.OnDateSetListener() {

			public void onDateSet(DatePicker view, int dateSetYear,
					int monthOfYear, int dayOfMonth) {
				year=dateSetYear;
				month = monthOfYear;
				day = dayOfMonth;
				DateSerializer dateSerializer = new DateSerializer(view);
				time= dateSerializer.getSerializedDate();
				updateDate();
			}
	
	};			
	/**
	 * Adds 1 to the zero-based month for the formatter, so March, stored as 2, is passed as 3.
	 */
	private void updateDate(){			
		// Date : Start
						
		String dateStr =Preferences.getFormattedDate(context, year, month+1, day);
		
		date.setText(dateStr);
		
		// Date : End			
	}
	
	//Start : Calculator
	String seperator = "";
	
	/**
	 * The amount is sent with '.' so the calculator receives the number in a locale-independent
	 * form.
	 */
	private void showCalculator(){
		Intent intent = new Intent(context, Calculator.class);
		intent.putExtra(Utils.CALC_FROM_PAYMENT, 1);
		if(amount.getText().toString().length()>0){
			intent.putExtra(Payment.AMOUNT, amount.getText().toString().replace(seperator, "."));
		}
        startActivityForResult(intent, Utils.CALC_REQUEST);
	}
	
	/**
	 * Only the calculator's request and response codes are handled; its '.' result is shown with
	 * the locale separator again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
	    // see if it returned here from the calculator
	    if(requestCode == Utils.CALC_REQUEST && resultCode == Utils.CALC_RESPONSE){
	        Bundle extras = data.getExtras();
	        String amountStr = (String) extras.get(Utils.CALC_VALUE);
	    	amount.setText(amountStr.replace(".", seperator));
	    }  
	}
	
	
	
	/**
	 * Choices depend on categoryType: revenue gives [no, revenue], expenditure gives [no,
	 * expenditure], global gives all three, and any other type gives only [no]. Setting a new
	 * adapter resets the selection to "no".
	 */
	private void updateAddPaymentSpinner(){
		ArrayList<String> addToPaymentChoices = new ArrayList<String>();
		addToPaymentChoices.add( resources.getString(R.string.reminder_add_to_payment_no) );

		if(categoryType==Utils.CATEGORY_TYPE_REVENUE||categoryType==Utils.CATEGORY_TYPE_GLOBAL)
			addToPaymentChoices.add( resources.getString(R.string.reminder_add_to_payment_revenue) );

		if(categoryType==Utils.CATEGORY_TYPE_EXPENDITURE||categoryType==Utils.CATEGORY_TYPE_GLOBAL)
			addToPaymentChoices.add( resources.getString(R.string.reminder_add_to_payment_expenditure) );
		
		
		ArrayAdapter<String> addToPaymentAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, addToPaymentChoices);
		addToPaymentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		addToPayment.setAdapter(addToPaymentAdapter);			
	}
		
	/**
	 * Shows all contacts in a dialog. A tap copies the contact's name and id into the form and
	 * moves focus to the amount. The add button opens AddContact while the dialog stays open.
	 */
	protected void showContactsList(){
		Context mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.list_without_header_button,
				(ViewGroup) findViewById(R.id.list_layout));

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

		// set the custom layout
		alertDialogBuilder.setView(layout);

		// create alert dialog
		final Dialog mainDialog = alertDialogBuilder.create();

		ListView lv = (ListView) layout.findViewById(R.id.list);

		// Headers to populate the data
		String[] from = { Contact.CONTACT_NAME };

		// Layout to populate for every data
		allContactsCursor =
			managedQuery(Contact.CONTENT_URI, ContactsList.PROJECTION, null, null, Contact.DEFAULT_SORT_ORDER);

		allContactsCursor.moveToFirst();

		int[] to = { android.R.id.text1, android.R.id.text2};
		SimpleCursorAdapter adapter = new SimpleCursorAdapterContactList( this, R.layout.list_item,
				allContactsCursor,
				from, to );


		// attach the adapter to the list
		lv.setAdapter(adapter);				
		lv.setBackgroundColor(Color.rgb(255, 255, 255));						
		lv.setDivider(new ColorDrawable(this.getResources().getColor(R.color.list_divider)));
		lv.setDividerHeight(1);			


		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {

				// find the selected contact in the cursor
				long selectedId=0;

				// Linear search for the row whose _id equals the adapter's item id. If none
				// matches, the form is unchanged, but the dialog still closes.
				allContactsCursor.moveToFirst();
				for(int cnt=0;cnt<allContactsCursor.getCount();cnt++){
					selectedId =  allContactsCursor.getLong(allContactsCursor.getColumnIndex("_id"));
					if(id==selectedId){

						contactName.setText(allContactsCursor.getString( allContactsCursor.getColumnIndex(Contact.CONTACT_NAME)));
						contactId= selectedId;
						amount.requestFocus();
						break;
					}
					allContactsCursor.moveToNext();
				}

				mainDialog.dismiss();
			}
		});	

		TextView title = (TextView) layout.findViewById(R.id.title);
		title.setText( R.string.contact);

		Button addNew = (Button) layout.findViewById(R.id.add_to_list);
		addNew.setText(R.string.add_contact);
		addNew.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, AddContact.class);
				startActivity(intent);				
			}
		});


		adapter.notifyDataSetChanged();

		mainDialog.show();

	}

	/**
	 * Like the contact picker, but a tap also stores the category's type and rebuilds the
	 * add-to-payment spinner for it.
	 */
	protected void showCategoriesList(){
		Context mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.list_without_header_button,
				(ViewGroup) findViewById(R.id.list_layout));

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

		// set the custom layout
		alertDialogBuilder.setView(layout);

		// create alert dialog
		final Dialog mainDialog = alertDialogBuilder.create();

		ListView lv = (ListView) layout.findViewById(R.id.list);

		// Headers to populate the data
		String[] from = { Category.CATERGORY_NAME };

		// Layout to populate for every data
		allCategoriesCursor =
			managedQuery(Category.CONTENT_URI, CategoryList.PROJECTION, null, null, Category.DEFAULT_SORT_ORDER);

		allCategoriesCursor.moveToFirst();

		int[] to = { android.R.id.text1, android.R.id.text2};
		SimpleCursorAdapter adapter = new SimpleCursorAdapterCategoryList( this, R.layout.list_item,
				allCategoriesCursor,
				from, to );


		// attach the adapter to the list
		lv.setAdapter(adapter);		
		lv.setBackgroundColor(Color.rgb(255, 255, 255));						
		lv.setDivider(new ColorDrawable(this.getResources().getColor(R.color.list_divider)));
		lv.setDividerHeight(1);	

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {

				// find the selected category in the cursor
				long selectedId=0;

				// Scans from the first row each time, since the cursor's position is left wherever
				// the last scan stopped.
				allCategoriesCursor.moveToFirst();
				for(int cnt=0;cnt<allCategoriesCursor.getCount();cnt++){
					selectedId =  allCategoriesCursor.getLong(allCategoriesCursor.getColumnIndex("_id"));
					if(id==selectedId){

						categoryName.setText(allCategoriesCursor.getString( allCategoriesCursor.getColumnIndex(Category.CATERGORY_NAME)));
						categoryId= selectedId;
						categoryType=allCategoriesCursor.getInt(allCategoriesCursor.getColumnIndex(Category.CATERGORY_TYPE));
						updateAddPaymentSpinner();
						break;
					}
					allCategoriesCursor.moveToNext();
				}

				mainDialog.dismiss();
			}
		});	

		TextView title = (TextView) layout.findViewById(R.id.title);
		title.setText( R.string.category);

		Button addNew = (Button) layout.findViewById(R.id.add_to_list);
		addNew.setText(R.string.add_category);
		addNew.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, AddCategory.class);
				startActivity(intent);				
			}
		});


		adapter.notifyDataSetChanged();

		mainDialog.show();
	}	
	
	
	/**
	 * Lists all accounts; a tap sets accountId and the shown name, and the add button opens
	 * AddAccount.
	 */
	protected void showAccountsList(){
		Context mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.list_without_header_button,
				(ViewGroup) findViewById(R.id.list_layout));

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

		// set the custom layout
		alertDialogBuilder.setView(layout);

		// create alert dialog
		final Dialog mainDialog = alertDialogBuilder.create();

		ListView lv = (ListView) layout.findViewById(R.id.list);

		// Headers to populate the data
		String[] from = { Account.ACCOUNT_NAME };

		// Layout to populate for every data
		allAccountsCursor =	managedQuery(Account.CONTENT_URI, AccountsList.PROJECTION, null, null, Account.DEFAULT_SORT_ORDER);

		allAccountsCursor.moveToFirst();

		int[] to = { android.R.id.text1, android.R.id.text2};
		SimpleCursorAdapter adapter = new SimpleCursorAdapterAccountList( this, R.layout.list_item,
				allAccountsCursor,
				from, to );


		// attach the adapter to the list
		lv.setAdapter(adapter);		
		lv.setBackgroundColor(Color.rgb(255, 255, 255));						
		lv.setDivider(new ColorDrawable(this.getResources().getColor(R.color.list_divider)));
		lv.setDividerHeight(1);	

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {

				// find the selected account in the cursor
				long selectedId=0;

				// The adapter's item id is matched against each row's _id to find the tapped
				// account.
				allAccountsCursor.moveToFirst();
				for(int cnt=0;cnt<allAccountsCursor.getCount();cnt++){

					selectedId =  allAccountsCursor.getLong(allAccountsCursor.getColumnIndex("_id"));
					if(id==selectedId){

						accountName.setText(allAccountsCursor.getString( allAccountsCursor.getColumnIndex(Account.ACCOUNT_NAME)));
						accountId= selectedId;
						break;
					}
					allAccountsCursor.moveToNext();
				}

				mainDialog.dismiss();
			}
		});	

		TextView title = (TextView) layout.findViewById(R.id.title);
		title.setText( R.string.accounts);

		Button addNew = (Button) layout.findViewById(R.id.add_to_list);
		addNew.setText( R.string.add_account);
		addNew.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, AddAccount.class);
				startActivity(intent);				
			}
		});


		adapter.notifyDataSetChanged();

		mainDialog.show();
	}	
	
	/**
	 * Returns true after inserting a new reminder and false after a validation toast. The name is
	 * checked first, then the contact is found or inserted, and only then is the amount checked.
	 * An amount rejected at that point returns false after the contact may already have been
	 * inserted.
	 */
	boolean saveReminder(){
		
		
		// First we have to perform validations
		
		// For name : validate not empty or similar
		// For amount : amount should be more than 0

		String contactNameStr = contactName.getText().toString().trim();
		String typedName = contactNameStr;
		if(typedName.length()==0){
			Toast.makeText(getBaseContext(), R.string.name_empty, Toast.LENGTH_SHORT).show();
			return false;
		}
		

				
		// Created with no arguments and used only for CREATED_DATE near the end.
		DateSerializer dateSerializer = new DateSerializer();
		
		
		ContentValues values = new ContentValues();
		values.put(Reminder.ACCOUNT_ID,accountId);
		values.put(Reminder.CATERGORY_ID,categoryId);
		
		// Handle if the contactName exist
		contactNameStr = contactName.getText().toString().trim();
		// Single quotes are doubled so a name containing an apostrophe stays inside the SQL string
		// literal. NOCASE matches ASCII letters without regard to case, so "bob" finds a stored
		// "Bob".
		String checkNameStr = contactNameStr.replaceAll("'", "''");
		String whereQuery=Contact.CONTACT_NAME+" = '"+checkNameStr+"' COLLATE NOCASE";
		Cursor contactCursor = managedQuery(Contact.CONTENT_URI, 
				ContactsList.PROJECTION,
				whereQuery, 
				null, 
				Contact.DEFAULT_SORT_ORDER);
		// For a matching contact, the reminder stores that contact's id and its stored spelling
		// rather than the typed text.
		if(contactCursor.getCount()>0){
			contactCursor.moveToFirst();
			contactId = contactCursor.getLong(contactCursor.getColumnIndex("_id"));
			contactNameStr = contactCursor.getString(contactCursor.getColumnIndex(Contact.CONTACT_NAME));
		}
		else{
			// create a new contact and return to the contact id
			ContentValues contactValues = new ContentValues();
			// The new contact gets the typed name, and its id is read back by running the same
			// name query again; the URI returned by insert is not used.
			contactValues.put(Contact.CONTACT_NAME, typedName);
			getContentResolver().insert(Contact.CONTENT_URI, contactValues);
			
			contactCursor = managedQuery(Contact.CONTENT_URI, 
					ContactsList.PROJECTION,
					whereQuery, 
					null, 
					Contact.DEFAULT_SORT_ORDER);
			contactCursor.moveToFirst();
			contactId = contactCursor.getLong(contactCursor.getColumnIndex("_id"));
		}
		
		
		values.put(Reminder.CONTACT_ID,contactId);
		values.put(Reminder.CONTACT_NAME, contactNameStr);
		
		// Empty text is rejected. The locale separator becomes '.', and the result must parse and
		// be above zero. "0,00" becomes 0.0 and is rejected, and "1.2.3" fails to parse. The '.'
		// text is stored, not the parsed double.
		String amountToStore = amount.getText().toString();
		if(amountToStore.trim().equals("")){
			Toast.makeText(context, R.string.amount_empty, Toast.LENGTH_SHORT).show();
			return false;
		}else{
			amountToStore=amountToStore.replace(seperator, ".");
			try{
				double amountValue = Double.parseDouble(amountToStore);
				if(amountValue<=0){
					Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT).show();
					return false;
				}
				values.put(Reminder.AMOUNT, amountToStore);
			}
			catch (Exception e) {
				Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT).show();
				return false;
			} 
		}
		
		// Mapped by comparing label text with the resource strings; any label that does not match
		// falls back to cash.
		String selectedMode =paymentMode.getSelectedItem().toString();
		if(selectedMode.equals(resources.getString(R.string.cash))){
			values.put(Reminder.PAYMENT_MODE,Utils.PAYMENT_MODE_CASH);
		}else if(selectedMode.equals(resources.getString(R.string.credit_card))){
			values.put(Reminder.PAYMENT_MODE,Utils.PAYMENT_MODE_CREDIT_CARD);
		}else if(selectedMode.equals(resources.getString(R.string.debit_card))){
			values.put(Reminder.PAYMENT_MODE,Utils.PAYMENT_MODE_DEBIT_CARD);
		}else if(selectedMode.equals(resources.getString(R.string.cheque))){
			values.put(Reminder.PAYMENT_MODE,Utils.PAYMENT_MODE_CHEQUE);
		}else if(selectedMode.equals(resources.getString(R.string.online_transfer))){
			values.put(Reminder.PAYMENT_MODE,Utils.PAYMENT_MODE_ELECTRONIC_TRANSFER);
		}
		else
		{
			values.put(Reminder.PAYMENT_MODE,Utils.PAYMENT_MODE_CASH);
		}

				
		
		// The payment date is built from the form fields at hour 0, minute 0.
		DateSerializer paymentDate = new DateSerializer(year, month, day, 0, 0);
		values.put(Reminder.PAYMENT_DATE, paymentDate.getSerializedDate());
		
		String selectRT =remindType.getSelectedItem().toString();
		if(selectRT.equals(resources.getString(R.string.remind_type_once))){
			values.put(Reminder.REMIND_TYPE, Utils.REMINDER_TYPE_ONCE);
		}
		else if(selectRT.equals(resources.getString(R.string.remind_type_weekly))){
			values.put(Reminder.REMIND_TYPE, Utils.REMINDER_TYPE_WEEKLY);
			
		}else if(selectRT.equals(resources.getString(R.string.remind_type_monthly))){
			values.put(Reminder.REMIND_TYPE, Utils.REMINDER_TYPE_MONTHLY);
			
		}else if(selectRT.equals(resources.getString(R.string.remind_type_yearly))){
			values.put(Reminder.REMIND_TYPE, Utils.REMINDER_TYPE_YEARLY);
			
		}else{
			values.put(Reminder.REMIND_TYPE, Utils.REMINDER_TYPE_ONCE);
		}		
		
		
		
		// Depends on REMIND_TYPE having been put just above; Utils derives the next reminder date
		// from that type and the payment date.
		values.put(Reminder.REMINDER_DATE,
				Utils.calculateNextReminderDate(values.getAsInteger(Reminder.REMIND_TYPE), 
						paymentDate.getSerializedDate()));
		
		// Add to set to Remind Before Option
		
		String selectRB =remindBefore.getSelectedItem().toString();
		if(selectRB.equals(resources.getString(R.string.remind_before_no_reminder))){
			values.put(Reminder.REMIND_BEFORE, Utils.REMINDER_BEFORE_NO_REMINDER);
		}
		else if(selectRB.equals(resources.getString(R.string.remind_before_same_day))){
			values.put(Reminder.REMIND_BEFORE, Utils.REMINDER_BEFORE_SAME_DAY);
			
		}else if(selectRB.equals(resources.getString(R.string.remind_before_one_day))){
			values.put(Reminder.REMIND_BEFORE, Utils.REMINDER_BEFORE_ONE_DAY);
			
		}else if(selectRB.equals(resources.getString(R.string.remind_before_two_days))){
			values.put(Reminder.REMIND_BEFORE, Utils.REMINDER_BEFORE_TWO_DAYS);
			
		}else if(selectRB.equals(resources.getString(R.string.remind_before_week))){
			values.put(Reminder.REMIND_BEFORE, Utils.REMINDER_BEFORE_WEEK);
			
		}else{
			values.put(Reminder.REMIND_BEFORE, Utils.REMINDER_BEFORE_NO_REMINDER);
		}		
		

		// The label is compared with the add-to-payment strings, so a choice missing from the
		// current list cannot be selected; unmatched labels store "no".
		String selectedATP =addToPayment.getSelectedItem().toString();
		if(selectedATP.equals(resources.getString(R.string.reminder_add_to_payment_no))){
			values.put(Reminder.IS_ADD_TO_PAYMENT, Utils.REMINDER_ADD_TO_PAYMENT_NO);
		}else if(selectedATP.equals(resources.getString(R.string.reminder_add_to_payment_revenue))){
			values.put(Reminder.IS_ADD_TO_PAYMENT, Utils.REMINDER_ADD_TO_PAYMENT_REVENUE);
		}else if(selectedATP.equals(resources.getString(R.string.reminder_add_to_payment_expenditure))){
			values.put(Reminder.IS_ADD_TO_PAYMENT, Utils.REMINDER_ADD_TO_PAYMENT_EXPENDITURE);
		}
		else
		{
			values.put(Reminder.IS_ADD_TO_PAYMENT,Utils.REMINDER_ADD_TO_PAYMENT_NO);
		}		
		
		Log.i(getClass().getName(), values.get(Reminder.IS_ADD_TO_PAYMENT)+" : Save");
		
		values.put(Reminder.DESCRIPTION, description.getText().toString());
		// Set to the DateSerializer created at the start of this save.
		values.put(Reminder.CREATED_DATE, dateSerializer.getSerializedDate());

		
		// Inserts into Reminder.CONTENT_URI directly, not the intent's data URI.
		getContentResolver().insert(Reminder.CONTENT_URI, values);
		
		// Show Output
		
		Toast.makeText(getBaseContext(), resources.getString(R.string.reminder_added), Toast.LENGTH_SHORT).show();	

		return true;
	}	
	
	
	
	
	/**
	 * Builds the same values and runs the same validation and contact lookup as saveReminder. The
	 * row written is the intent's data URI with reminderId appended, and CREATED_DATE is also set
	 * again here. The toast appears before the update call runs.
	 */
	boolean updateReminder(){
		
		
		// First we have to perform validations
		
		// For name : validate not empty or similar
		// For amount : amount should be more than 0

		String contactNameStr = contactName.getText().toString().trim();
		String typedName = contactNameStr;
		if(typedName.length()==0){
			Toast.makeText(getBaseContext(), R.string.name_empty, Toast.LENGTH_SHORT).show();
			return false;
		}
		
		DateSerializer dateSerializer = new DateSerializer();
		
		
		ContentValues values = new ContentValues();
		values.put(Reminder.ACCOUNT_ID,accountId);
		values.put(Reminder.CATERGORY_ID,categoryId);
		
		// Handle if the contactName exist
		contactNameStr = contactName.getText().toString().trim();
		String checkNameStr = contactNameStr.replaceAll("'", "''");
		String whereQuery=Contact.CONTACT_NAME+" = '"+checkNameStr+"' COLLATE NOCASE";
		Cursor contactCursor = managedQuery(Contact.CONTENT_URI, 
				ContactsList.PROJECTION,
				whereQuery, 
				null, 
				Contact.DEFAULT_SORT_ORDER);
		if(contactCursor.getCount()>0){
			contactCursor.moveToFirst();
			contactId = contactCursor.getLong(contactCursor.getColumnIndex("_id"));
			contactNameStr = contactCursor.getString(contactCursor.getColumnIndex(Contact.CONTACT_NAME));
		}
		else{
			// create a new contact and return to the contact id
			ContentValues contactValues = new ContentValues();
			contactValues.put(Contact.CONTACT_NAME, typedName);
			getContentResolver().insert(Contact.CONTENT_URI, contactValues);
			
			contactCursor = managedQuery(Contact.CONTENT_URI, 
					ContactsList.PROJECTION,
					whereQuery, 
					null, 
					Contact.DEFAULT_SORT_ORDER);
			contactCursor.moveToFirst();
			contactId = contactCursor.getLong(contactCursor.getColumnIndex("_id"));
		}
		
		
		values.put(Reminder.CONTACT_ID,contactId);
		values.put(Reminder.CONTACT_NAME, contactNameStr);
		
		String amountToStore = amount.getText().toString();
		if(amountToStore.trim().equals("")){
			Toast.makeText(context, R.string.amount_empty, Toast.LENGTH_SHORT).show();
			return false;
		}else{
			amountToStore=amountToStore.replace(seperator, ".");
			try{
				double amountValue = Double.parseDouble(amountToStore);
				if(amountValue<=0){
					Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT).show();
					return false;
				}
				values.put(Reminder.AMOUNT, amountToStore);
			}
			catch (Exception e) {
				Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT).show();
				return false;
			} 
		}
		
		String selectedMode =paymentMode.getSelectedItem().toString();
		if(selectedMode.equals(resources.getString(R.string.cash))){
			values.put(Reminder.PAYMENT_MODE,Utils.PAYMENT_MODE_CASH);
		}else if(selectedMode.equals(resources.getString(R.string.credit_card))){
			values.put(Reminder.PAYMENT_MODE,Utils.PAYMENT_MODE_CREDIT_CARD);
		}else if(selectedMode.equals(resources.getString(R.string.debit_card))){
			values.put(Reminder.PAYMENT_MODE,Utils.PAYMENT_MODE_DEBIT_CARD);
		}else if(selectedMode.equals(resources.getString(R.string.cheque))){
			values.put(Reminder.PAYMENT_MODE,Utils.PAYMENT_MODE_CHEQUE);
		}else if(selectedMode.equals(resources.getString(R.string.online_transfer))){
			values.put(Reminder.PAYMENT_MODE,Utils.PAYMENT_MODE_ELECTRONIC_TRANSFER);
		}
		else
		{
			values.put(Reminder.PAYMENT_MODE,Utils.PAYMENT_MODE_CASH);
		}

				
		
		DateSerializer paymentDate = new DateSerializer(year, month, day, 0, 0);
		values.put(Reminder.PAYMENT_DATE, paymentDate.getSerializedDate());
		
		String selectRT =remindType.getSelectedItem().toString();
		if(selectRT.equals(resources.getString(R.string.remind_type_once))){
			values.put(Reminder.REMIND_TYPE, Utils.REMINDER_TYPE_ONCE);
		}
		else if(selectRT.equals(resources.getString(R.string.remind_type_weekly))){
			values.put(Reminder.REMIND_TYPE, Utils.REMINDER_TYPE_WEEKLY);
			
		}else if(selectRT.equals(resources.getString(R.string.remind_type_monthly))){
			values.put(Reminder.REMIND_TYPE, Utils.REMINDER_TYPE_MONTHLY);
			
		}else if(selectRT.equals(resources.getString(R.string.remind_type_yearly))){
			values.put(Reminder.REMIND_TYPE, Utils.REMINDER_TYPE_YEARLY);
			
		}else{
			values.put(Reminder.REMIND_TYPE, Utils.REMINDER_TYPE_ONCE);
		}		
		
		
		
		values.put(Reminder.REMINDER_DATE,
				Utils.calculateNextReminderDate(values.getAsInteger(Reminder.REMIND_TYPE), 
						paymentDate.getSerializedDate()));
		
		// Add to set to Remind Before Option
		
		String selectRB =remindBefore.getSelectedItem().toString();
		if(selectRB.equals(resources.getString(R.string.remind_before_no_reminder))){
			values.put(Reminder.REMIND_BEFORE, Utils.REMINDER_BEFORE_NO_REMINDER);
		}
		else if(selectRB.equals(resources.getString(R.string.remind_before_same_day))){
			values.put(Reminder.REMIND_BEFORE, Utils.REMINDER_BEFORE_SAME_DAY);
			
		}else if(selectRB.equals(resources.getString(R.string.remind_before_one_day))){
			values.put(Reminder.REMIND_BEFORE, Utils.REMINDER_BEFORE_ONE_DAY);
			
		}else if(selectRB.equals(resources.getString(R.string.remind_before_two_days))){
			values.put(Reminder.REMIND_BEFORE, Utils.REMINDER_BEFORE_TWO_DAYS);
			
		}else if(selectRB.equals(resources.getString(R.string.remind_before_week))){
			values.put(Reminder.REMIND_BEFORE, Utils.REMINDER_BEFORE_WEEK);
			
		}else{
			values.put(Reminder.REMIND_BEFORE, Utils.REMINDER_BEFORE_NO_REMINDER);
		}		
		

		String selectedATP =addToPayment.getSelectedItem().toString();
		Log.i(getClass().getName(), selectedATP+" : selected value");
		
		if(selectedATP.equals(resources.getString(R.string.reminder_add_to_payment_no))){
			values.put(Reminder.IS_ADD_TO_PAYMENT, Utils.REMINDER_ADD_TO_PAYMENT_NO);
		}else if(selectedATP.equals(resources.getString(R.string.reminder_add_to_payment_revenue))){
			values.put(Reminder.IS_ADD_TO_PAYMENT, Utils.REMINDER_ADD_TO_PAYMENT_REVENUE);
		}else if(selectedATP.equals(resources.getString(R.string.reminder_add_to_payment_expenditure))){
			values.put(Reminder.IS_ADD_TO_PAYMENT, Utils.REMINDER_ADD_TO_PAYMENT_EXPENDITURE);
		}
		else
		{
			values.put(Reminder.IS_ADD_TO_PAYMENT,Utils.REMINDER_ADD_TO_PAYMENT_NO);
		}		
		
		Log.i(getClass().getName(), values.get(Reminder.IS_ADD_TO_PAYMENT)+" : Update");
		
		values.put(Reminder.DESCRIPTION, description.getText().toString());
		values.put(Reminder.CREATED_DATE, dateSerializer.getSerializedDate());

		// Show Output
		
		Toast.makeText(getBaseContext(), resources.getString(R.string.reminder_updated), Toast.LENGTH_SHORT).show();	
		
		// reminderId comes from the row loaded in onCreate and is appended to the same base URI
		// used for the query.
		Uri cUri = ContentUris.withAppendedId(getIntent().getData(), reminderId);
		
		getContentResolver().update(cUri, values, null, null);


		return true;
	}	
	
	/**
	 * Entries have the form "label::stringResourceId". The popup is built once in onCreate, in
	 * update mode only.
	 */
	String popUpContents[];
	PopupWindow popupWindowDogs;
	
	/**
	 * The list's clicks go to this activity's onItemClick; the width is set from 160 through
	 * Utils.GetDipsFromPixel, and the height wraps the list.
	 */
	public PopupWindow popupWindowDogs() {

	        // initialize a pop up window type
	        PopupWindow popupWindow = new PopupWindow(this);

	        // the drop down list is a list view
	        ListView listViewDogs = new ListView(this);

	        // set our adapter and pass our pop up window contents
	        listViewDogs.setAdapter(dogsAdapter(popUpContents));

	        // set the item click listener
	        listViewDogs.setScrollingCacheEnabled(false);
	        listViewDogs.setOnItemClickListener(this);

	        // some other visual settings
	        popupWindow.setFocusable(true);
	        popupWindow.setWidth(Utils.GetDipsFromPixel(160, getResources()));
	        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

	        // set the list view as pop up window content
	        popupWindow.setContentView(listViewDogs);

	        return popupWindow;
	    }

	    /**
	     * Each entry must contain "::", or reading index 1 of the split throws.
	     */
	    private ArrayAdapter<String> dogsAdapter(String dogsArray[]) {

	        // setup our adapter
	        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, dogsArray) {

	            @Override
	            public View getView(int position, View convertView, ViewGroup parent) {

	                // setup the text view
	                TextView dogItem = new TextView(AddReminder.this);
	                // A new TextView is made on every call. It shows the label part and carries
	                // the resource-id part as its tag for onItemClick.
	                dogItem.setText( getItem(position).split("::")[0]);
	                
	                dogItem.setTag( getItem(position).split("::")[1]);

	                
	                
	                dogItem.setTextSize(20);
	                dogItem.setPadding(10, 10, 10, 10);

	                // some colour settings
	                dogItem.setTextColor(Color.WHITE);

	                return dogItem;
	            }
	        };

	        return adapter;
	    }
	    

	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
	    	

	        // The row views are created with AddReminder.this as their context, so this cast gets
	        // the activity that owns the popup.
	        AddReminder activity = (AddReminder) view.getContext();

	        Animation fade = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in); // load fade animation
	  	  	
	  	  	// set animation speed here
	  	  	fade.setDuration(10);

	  	  	// start animation effect on any View 
	  	  	view.startAnimation(fade);
	  	  	
	        // The popup closes before the action runs, so the 10 ms fade plays only briefly.
	        activity.popupWindowDogs.dismiss();
	        
	        // the tag holds the string id of the clicked menu item
	        String contentClicked = ((TextView) view).getTag().toString();
	        // The tag text is parsed back into the string resource id and compared with
	        // R.string.menu_delete.
	        int contentOpen = Integer.parseInt(contentClicked);
	        
	    	if(contentOpen==R.string.menu_delete){
	    		
	            // Deletes the loaded reminder at the intent's data URI with reminderId appended,
	            // then closes the screen.
	            Uri cUri = ContentUris.withAppendedId(getIntent().getData(), reminderId);
	    		getContentResolver().delete(cUri, null, null);

	            
	        	finish();
	        }

	    }
}
