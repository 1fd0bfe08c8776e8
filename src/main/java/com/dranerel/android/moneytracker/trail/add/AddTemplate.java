/*
 * Provides the screen for creating, editing, duplicating and deleting a payment template stored
 * through a content provider. onCreate builds the form and fills defaults: the first account in
 * account sort order, today's date and no category. If the intent carries an "_id" extra, onCreate
 * then loads that template row and switches to update mode. After that, any per-field extras in
 * the intent override whatever was loaded. The account, category and contact picker dialogs, the
 * date picker and the calculator each write into shared fields (accountId, categoryId, contactId,
 * year/month/day, amount text), and saveTemplate or updateTemplate reads those fields back. The
 * is_update flag decides which of the two save methods runs, and the overflow popup's delete
 * action removes the row identified by paymentId.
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
import com.dranerel.android.moneytracker.trail.db.Template;
import com.dranerel.android.moneytracker.trail.tools.calc.Calculator;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The activity is its own OnItemClickListener so that taps in the overflow popup list built by
 * popupWindowDogs are handled by onItemClick below.
 */
public class AddTemplate  extends Activity implements AdapterView.OnItemClickListener  {

	Button template;
	Button save,cancel,saveandnew;
	/**
	 * accountId is the account written into the saved template. paymentId is the _id of the loaded
	 * template and is set only when onCreate finds that row, so updateTemplate and the delete
	 * action depend on that load having happened.
	 */
	long accountId,paymentId;
	TextView accountName;
	ImageView accountIcon;
	AutoCompleteTextView contactName;
	TextView contact_textview;
	ImageView contactIcon;
	TextView categoryName;
	ImageView categoryIcon;
	EditText amount;
	ImageView amountIcon;
	TextView date;
	ImageView dateIcon;
	EditText referenceNo;
	Spinner paymentMode;
	Spinner paymentStatus;
	EditText description;
	/**
	 * Both fields start at 0. categoryId stays 0 unless a picker or extra sets it, and 0 is saved
	 * as is. contactId is always replaced during saving by a lookup of the typed name.
	 */
	long categoryId,contactId=0;	
	/**
	 * These cursors are kept as fields so each picker's click handler can walk its dialog's cursor
	 * to find the row whose _id matches the tapped id. Each one is re-queried whenever its dialog
	 * opens.
	 */
	Cursor allAccountsCursor,allCategoriesCursor,allContactsCursor;
	/**
	 * Set to true only when a template row was loaded from the "_id" extra. Save then updates
	 * instead of inserting, and the second button acts as duplicate until it is pressed.
	 */
	boolean is_update = false;
	private Resources resources;
	Context context;
	/**
	 * Holds the entries for the overflow popup, each written as "label::tag" where the tag is a
	 * string resource id that onItemClick parses back.
	 */
	String[] popUpContents;
	PopupWindow popupWindowDogs;
	AdView mAdView;
    /**
     * Copies the chosen date into the shared year/month/day fields, then refreshes the label.
     * monthOfYear arrives zero based from the picker and is kept that way.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener =
            new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, 
                int monthOfYear, int dayOfMonth) {
        	// The qualifier is needed because the parameter named year shadows the field of the
        	// same name.
        	AddTemplate.this.year = year;
            month = monthOfYear;
            day   = dayOfMonth;
            final DateSerializer  serializer = new DateSerializer (view);
            time = serializer.getSerializedDate();
            updateDate();
        }
    };

	/**
	 * These are calendar-style date parts, so month runs from 0 to 11. updateDate adds 1 for
	 * display, and the save methods pass the parts unchanged to DateSerializer together with hour
	 * 0 and minute 0.
	 */
	int year,month,day;   
	long time;
	/**
	 * Holds the default locale's decimal separator as a one-character string. Amounts are shown
	 * with it and converted to "." before parsing or passing on, so in a comma locale "12,50"
	 * becomes "12.50".
	 */
	String decimalSeparator = "";
	
		
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.add_payment);
		// Starts the ads SDK with a callback that does nothing. The banner request below is made
		// without waiting for initialization to finish.
		MobileAds.initialize(getBaseContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
	    // The banner starts hidden and only becomes visible once an ad loads. Any exception while
	    // setting it up is printed, and the rest of the form is still built.
	    try{
			mAdView = (AdView)findViewById(R.id.adView);
			mAdView.setVisibility(View.GONE);
			// The listener shows the banner when an ad loads and hides it again when loading
			// fails.
			mAdView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					mAdView.setVisibility(View.VISIBLE);
				}

				public void onAdFailedToLoad(int errorCode) {
					mAdView.setVisibility(View.GONE); 
				}
			});
			AdRequest adRequest = new AdRequest.Builder()
	            .build();
			mAdView.loadAd(adRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	    final Intent intent = getIntent();

	    // With no data URI supplied, the template table's URI is used. The "_id" lookup, the
	    // update URI and the delete URI below are all built on this value.
	    if (intent.getData()==null) {
	        intent.setData(Template.CONTENT_URI);
	    }
	    // A no-argument DecimalFormatSymbols uses the default locale, so the separator follows the
	    // device's language settings.
	    DecimalFormatSymbols decimalFormatSymbol = new DecimalFormatSymbols();
	    char separatorChar = decimalFormatSymbol.getDecimalSeparator();
	    decimalSeparator = separatorChar+"";
	    
	    TextView title = (TextView)findViewById(R.id.title);
    	title.setText(R.string.templates);
    	
    	context = this;
    	resources = context.getResources();
	    accountName =(TextView) findViewById(R.id.account_name);
	    accountIcon =(ImageView) findViewById(R.id.account_icon);
	    contact_textview =(TextView) findViewById(R.id.contact_name_textview);
	    contactName =(AutoCompleteTextView) findViewById(R.id.contact_name);
	    contactIcon =(ImageView) findViewById(R.id.contact_icon);
	    categoryName =(TextView) findViewById(R.id.category_name);
	    categoryIcon = (ImageView) findViewById(R.id.category_icon);
	    amount = (EditText) findViewById(R.id.amount);
	    amountIcon = (ImageView) findViewById(R.id.amount_icon);
	    amountIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCalculator();
			}
		});
	    date = (TextView) findViewById(R.id.date);
	    dateIcon = (ImageView) findViewById(R.id.date_icon);
	    referenceNo = (EditText) findViewById(R.id.reference_no);
	    description = (EditText) findViewById(R.id.description);
	    
	    
	    // The contact field reuses the payment layout's label, so here it is relabelled as a plain
	    // name.
	    contact_textview.setText(R.string.name);
	    paymentMode = (Spinner) findViewById(R.id.mode);	    
	    // The order of these five labels defines spinner positions 0 to 4. The code that maps mode
	    // codes to positions relies on this exact order, so both must change together.
	    ArrayList<String> paymentModes = new ArrayList<>();
	    paymentModes.add(resources.getString(R.string.cash));
	    paymentModes.add(resources.getString(R.string.credit_card));
	    paymentModes.add(resources.getString(R.string.debit_card));
	    paymentModes.add(resources.getString(R.string.cheque));
	    paymentModes.add(resources.getString(R.string.online_transfer));
	    final ArrayAdapter<String> modeAdapter = new ArrayAdapter<> (this, android.R.layout.simple_spinner_item, paymentModes);
	    modeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    paymentMode.setAdapter(modeAdapter); 
	    
	    paymentStatus = (Spinner) findViewById(R.id.status);	    
	    // The order of these four labels defines positions 0 to 3. Both the status-code mapping
	    // below and the label comparison in the save methods depend on it.
	    ArrayList<String> paymentStatuses= new ArrayList<>();
	    paymentStatuses.add(resources.getString(R.string.cleared_status));
	    paymentStatuses.add(resources.getString(R.string.uncleared_status));
	    paymentStatuses.add(resources.getString(R.string.reconciled_status));
	    paymentStatuses.add(resources.getString(R.string.void_status));
	    final ArrayAdapter<String> statusAdapter = new ArrayAdapter<> (this, android.R.layout.simple_spinner_item, paymentStatuses);
	    statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    paymentStatus.setAdapter(statusAdapter); 
        
        
        //Account List
        Cursor allAccounts = managedQuery(Account.CONTENT_URI, AccountsList.PROJECTION, null, null, Account.DEFAULT_SORT_ORDER+" LIMIT 1 ");
        // LIMIT 1 is appended to the sort clause so only the first account in sort order is
        // fetched. moveToFirst is not checked, so the reads below assume at least one account
        // exists.
        allAccounts.moveToFirst();

        accountId = allAccounts.getLong(allAccounts.getColumnIndex("_id"));
        accountName.setText(allAccounts.getString(allAccounts.getColumnIndex(Account.ACCOUNT_NAME)));
        accountName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAccountsList();
			}
		});
        accountIcon.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				showAccountsList();
				
			}
		});
        
        
      //Contact List
        Cursor allContacts = managedQuery(Contact.CONTENT_URI, ContactsList.PROJECTION, null, null, Contact.DEFAULT_SORT_ORDER );
        // Fills the autocomplete suggestions with every contact name in contact sort order. With
        // no contacts, the field gets no adapter and simply accepts free text.
        if (allContacts.getCount()>0){
	        int i=0;
	        ArrayList<String> allContactsAL = new ArrayList<>();
	        allContacts.moveToFirst();
	        for(i=0; i<allContacts.getCount(); i++) { 	           
	    		allContactsAL.add(allContacts.getString(allContacts.getColumnIndex(Contact.CONTACT_NAME)));
	        	allContacts.moveToNext();
	        }  
	        ArrayAdapter<String> contactsAdapter = new ArrayAdapter<> (this, android.R.layout.simple_list_item_1, allContactsAL);
	        contactName.setAdapter(contactsAdapter);
        }
        
        // A new template starts with no category label, and categoryId stays 0 unless a picker or
        // an extra sets it.
        categoryName.setText(R.string.no_category);
        categoryName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCategoriesList();
			}
		});
        
        categoryIcon.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				showCategoriesList();

			}
		});
        contactIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showContactsList();
			}
		});
        // Seeds the date fields with today's date from the device calendar and shows it. A loaded
        // row or a date extra may replace it later.
        final Calendar calendar = Calendar.getInstance();
        year =  calendar.get(Calendar.YEAR);
        month =  calendar.get(Calendar.MONTH);
        day       =  calendar.get(Calendar.DAY_OF_MONTH); 
        updateDate();
        // Both the date text and its icon open a picker seeded from the current fields. The picker
        // therefore reopens on the last chosen or loaded date.
        date.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new DatePickerDialog(AddTemplate.this.context, dateSetListener, year, month,day).show();
                    }
                });
        
        dateIcon.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new DatePickerDialog(AddTemplate.this.context, dateSetListener, year, month,day).show();                        
                    }
                });
        
        save = (Button)findViewById(R.id.save);
        cancel = (Button)findViewById(R.id.cancel);
        saveandnew = (Button)findViewById(R.id.saveandnew);
        
        // The template button comes from the add_payment layout, which this screen shares. It has
        // no use when editing a template, so it is hidden.
        template = (Button)findViewById(R.id.template);
        template.setVisibility(View.GONE);

        // Edit mode: the "_id" extra is read as a String and bound as the selection argument
        // against the intent's data URI.
        if (intent.hasExtra("_id")){	    	
	    	final String PAYMENT_ID = getIntent().getStringExtra("_id");
	    	String[] PROJECTION = new String[] {"_id",
	    			Template.ACCOUNT_ID,Template.CATERGORY_ID,
	    			Template.CONTACT_ID,Template.CONTACT_NAME,
	    			Template.AMOUNT,Template.PAYMENT_MODE,
	    			Template.REFERENCE_NUMBER, Template.IS_REMINDER,
	    			Template.BILL_IMAGE, Template.DESCRIPTION,
	    			Template.STATUS,Template.PAYMENT_DATE,	    			
	    		};

    		final String PAYMENT_SELECTION = "_id = ?";
    		Cursor payment = managedQuery(getIntent().getData(), PROJECTION, PAYMENT_SELECTION,
	    			new String[] { PAYMENT_ID }, Template.DEFAULT_SORT_ORDER);
	    	// Only a found row switches the screen into update mode. An id with no matching row
	    	// leaves a blank new-template form with the defaults.
	    	if (payment.getCount()>0){	    		
	    		
	    		payment.moveToFirst();
		    	is_update = true;	    		
	    		paymentId = payment.getLong(payment.getColumnIndex("_id"));
	    		//Account name
	    		accountId = payment.getLong(payment.getColumnIndex(Template.ACCOUNT_ID));
		    	// Ids read from the row are numeric, so they are concatenated into the selection.
		    	// If the referenced account no longer exists, accountId keeps the stored id while
		    	// the label keeps the default account's name.
		    	String ACCOUNT_SELECTION = "_id=" + accountId;
		        Cursor accounts = managedQuery(Account.CONTENT_URI,AccountsList.PROJECTION, ACCOUNT_SELECTION, null, Account.DEFAULT_SORT_ORDER );
		        if (accounts.getCount()>0){        	
		        	accounts.moveToFirst();
		        	accountName.setText(accounts.getString(accounts.getColumnIndex(Account.ACCOUNT_NAME)));
		        }
		        // Category list
		        categoryId = payment.getLong(payment.getColumnIndex(Template.CATERGORY_ID));
		    	String CATEGORY_SELECTION = "_id=" + categoryId;
		        Cursor categories = managedQuery(Category.CONTENT_URI, CategoryList.PROJECTION, CATEGORY_SELECTION, null, Category.DEFAULT_SORT_ORDER );
		        if (categories.getCount()>0){	        	
		        	categories.moveToFirst();	        	
		        	categoryName.setText(categories.getString(categories.getColumnIndex(Category.CATERGORY_NAME)));
		        }
		        // Contact List
		        contactId = payment.getLong(payment.getColumnIndex(Template.CONTACT_ID));
		        // The name comes from the template row itself, not from the contacts table. It is
		        // matched to a contact again by name when the template is saved.
		        contactName.setText(payment.getString(payment.getColumnIndex(Template.CONTACT_NAME)));
	    		//Amount
	    		String amountText="";
	    		// The stored double is formatted by Preferences.getRoundOffAmount using ".", and
	    		// then every "." in the result is swapped for the locale separator before display.
	    		amountText = Preferences.getRoundOffAmount(""+payment.getDouble(payment.getColumnIndex(Template.AMOUNT)));
	    		amountText = amountText.replace(".", decimalSeparator);
	    		amount.setText(amountText);
	    		// Payment mode
	    		int paymentModeInt = payment.getInt(payment.getColumnIndex(Template.PAYMENT_MODE));
	    		// Maps the stored mode code to a spinner position. A code that matches none of the
	    		// five leaves the spinner at its initial position 0, which is the cash entry.
	    		if ( paymentModeInt== Utils.PAYMENT_MODE_CASH) {
	    			paymentMode.setSelection(0);
	    		}else if ( paymentModeInt== Utils.PAYMENT_MODE_CREDIT_CARD ) {
	    			paymentMode.setSelection(1);
	    		}else if ( paymentModeInt== Utils.PAYMENT_MODE_DEBIT_CARD ) {
	    			paymentMode.setSelection(2);
	    		}else if (paymentModeInt == Utils.PAYMENT_MODE_CHEQUE) {
	    			paymentMode.setSelection(3);
	    		}else if (paymentModeInt == Utils.PAYMENT_MODE_ELECTRONIC_TRANSFER) {
	    			paymentMode.setSelection(4);
	    		}
	    		//Status
	    		int paymentStatusInt = payment.getInt(payment.getColumnIndex(Template.STATUS));
	    		// Maps the stored status code to a spinner position. Any other code leaves
	    		// position 0, which is the cleared entry.
	    		if ( paymentStatusInt== Utils.PAYMENT_STATUS_CLEARED) {
	    			paymentStatus.setSelection(0);
	    		}else if ( paymentStatusInt== Utils.PAYMENT_STATUS_UNCLEARED ) {
	    			paymentStatus.setSelection(1);
	    		}else if ( paymentStatusInt== Utils.PAYMENT_STATUS_RECONCILED ) {
	    			paymentStatus.setSelection(2);
	    		}else if (paymentStatusInt == Utils.PAYMENT_STATUS_VOID) {
	    			paymentStatus.setSelection(3);
	    		}	    		
	    		String referenceNumber = payment.getString(payment.getColumnIndex(Template.REFERENCE_NUMBER));
	    		referenceNo.setText(referenceNumber);
	    		String desc = payment.getString(payment.getColumnIndex(Template.DESCRIPTION));
	    		description.setText(desc);
	    		// Transaction date
	    		long mPaymentDate = payment.getLong(payment.getColumnIndex(Template.PAYMENT_DATE));
				// The stored payment date is in milliseconds. DateSerializer splits it back into
				// year, month and day for the fields and the label.
				DateSerializer  serializer = new DateSerializer (mPaymentDate);
	    		year = serializer.getYear();
	            month =serializer.getMonth();
	            day   =serializer.getDay();
	            updateDate();
	            
	            // In update mode, Save updates this row and the second button becomes the
	            // duplicate action handled by the saveandnew listener.
	            save.setText(resources.getString(R.string.update));
	            saveandnew.setText(resources.getString(R.string.duplicate));
	    	}
        }
        
        // Override with values passed in the intent
        if (intent.hasExtra(Template.ACCOUNT_ID)){
	    	// Each override block below runs after the defaults and after any loaded template, so
	    	// an extra wins over both. The account extra applies only when it matches an existing
	    	// account; otherwise the earlier account and label stay.
	    	final String ACCOUNT_ID = getIntent().getStringExtra(Template.ACCOUNT_ID);	    	
	    	String SELECTION = "_id=?";     	
	        Cursor accounts = managedQuery(Account.CONTENT_URI,AccountsList.PROJECTION, SELECTION, new String[] { ACCOUNT_ID }, Account.DEFAULT_SORT_ORDER );
	        if (accounts.getCount()>0){
	        	accounts.moveToFirst();	          
		        accountName.setText(accounts.getString(accounts.getColumnIndex(Account.ACCOUNT_NAME)));
		        accountId = accounts.getLong(accounts.getColumnIndex("_id"));
	        }
        }    
        
        // Sets both the typed name and contactId from the matching contact. Saving still resolves
        // the contact again from the typed name.
        if (intent.hasExtra(Template.CONTACT_ID)){
	    	final String contact_id = getIntent().getStringExtra(Template.CONTACT_ID);	    	
	    	String SELECTION = "_id=?";     	
	        Cursor contacts = managedQuery(Contact.CONTENT_URI,ContactsList.PROJECTION, SELECTION, new String[] { contact_id }, Contact.DEFAULT_SORT_ORDER );
	        if (contacts.getCount()>0){
	        	contacts.moveToFirst();	          
		        contactName.setText(contacts.getString(contacts.getColumnIndex(Contact.CONTACT_NAME)));
		        contactId = contacts.getLong(contacts.getColumnIndex("_id"));
	        }
        }
        // Replaces the category only when the id is found, so an unknown id leaves the previous
        // category or "no category" in place.
        if (intent.hasExtra(Template.CATERGORY_ID)){
	    	final String category_id = getIntent().getStringExtra(Template.CATERGORY_ID);	    	
	    	String SELECTION = "_id=?";     	
	        Cursor categories = managedQuery(Category.CONTENT_URI,CategoryList.PROJECTION, SELECTION, new String[] { category_id }, Category.DEFAULT_SORT_ORDER );
	        if (categories.getCount()>0){
	        	categories.moveToFirst();
	        	categoryName.setText(categories.getString(categories.getColumnIndex(Category.CATERGORY_NAME)));
	        	categoryId = categories.getLong(categories.getColumnIndex("_id"));
	        }
        }
        // The amount extra is shown exactly as given, with no separator conversion, unlike the
        // value loaded from the row.
        if (intent.hasExtra(Template.AMOUNT)){
        	final String payment_amount = intent.getStringExtra(Template.AMOUNT);
        	amount.setText(payment_amount);                         
        }
        // The mode extra is a numeric string. A value that does not parse, or a code that matches
        // no branch, leaves the current selection unchanged.
        if (intent.hasExtra(Template.PAYMENT_MODE)){
	    	final String payment_mode = intent.getStringExtra(Template.PAYMENT_MODE);	   
	    	try {
		    	int modeInt = Integer.parseInt(payment_mode);
		    	// Payment mode
		    	if (modeInt== Utils.PAYMENT_MODE_CASH) {
		    		paymentMode.setSelection(0);
		    	}else if ( modeInt== Utils.PAYMENT_MODE_CREDIT_CARD ) {
		    		paymentMode.setSelection(1);
		    	}else if ( modeInt== Utils.PAYMENT_MODE_DEBIT_CARD ) {
		    		paymentMode.setSelection(2);
		    	}else if (modeInt == Utils.PAYMENT_MODE_CHEQUE) {
		    		paymentMode.setSelection(3);
		    	}else if (modeInt == Utils.PAYMENT_MODE_ELECTRONIC_TRANSFER) {
		    		paymentMode.setSelection(4);
		    	}
	    	}catch (NumberFormatException nfe) {	        	
	        }
        }
        // The status extra is handled the same way as mode: an unparsable value or an unknown code
        // keeps the current selection.
        if (intent.hasExtra(Template.STATUS)){
	    	final String payment_status = intent.getStringExtra(Template.STATUS);	   
	    	try {
		    	int statusInt = Integer.parseInt(payment_status);
		    	//Status
		    	if ( statusInt== Utils.PAYMENT_STATUS_CLEARED) {
		    		paymentStatus.setSelection(0);
		    	}else if ( statusInt== Utils.PAYMENT_STATUS_UNCLEARED ) {
		    		paymentStatus.setSelection(1);
		    	}else if ( statusInt== Utils.PAYMENT_STATUS_RECONCILED ) {
		    		paymentStatus.setSelection(2);
		    	}else if (statusInt == Utils.PAYMENT_STATUS_VOID) {
		    		paymentStatus.setSelection(3);
		    	}	 	   	
	    	}catch (NumberFormatException nfe) {	        	
	        }
        }
        // The date extra is a millisecond timestamp written as a string. It is split through
        // DateSerializer exactly like a loaded row, and an unparsable value is ignored.
        if (intent.hasExtra(Template.PAYMENT_DATE)){	    	
	    	final String payment_date = intent.getStringExtra(Template.PAYMENT_DATE);
            try {
            	long timeInMillis = Long.parseLong(payment_date);
				final DateSerializer  serializer = new DateSerializer(timeInMillis);
	   			 year = serializer.getYear();
	             month =serializer.getMonth();
	             day   =serializer.getDay();
	             updateDate();
            }catch (NumberFormatException nfe) {	        	
	        }
        }
        if (intent.hasExtra(Template.REFERENCE_NUMBER)){	    	
	    	final String payment_reference_number = intent.getStringExtra(Template.REFERENCE_NUMBER);
            referenceNo.setText(payment_reference_number);
        }
        if (intent.hasExtra(Template.DESCRIPTION)){	    	
	    	final String payment_description = intent.getStringExtra(Template.DESCRIPTION);
            description.setText(payment_description);
        }
        
        // The screen closes only when the chosen save method returns true. On a validation failure
        // that method has already shown a toast, and the user stays on the form to correct it.
        save.setOnClickListener(
                new View.OnClickListener() {
	                    @Override
	                    public void onClick(View view) {
	                    	if (is_update){
	                    		if( updateTemplate())
	                    			finish();
	                    	}else{
	                    		if( saveTemplate()){
	                    			finish();
	                    		}
	                    	}
	                    }
                });
        
        this.cancel.setOnClickListener(
                new View.OnClickListener() {
	                    @Override
	                    public void onClick(View view) {
	                    	finish();
	                    }
                });
        // In update mode, the first tap only turns the form into a new template: is_update becomes
        // false and the labels reset, so the next Save inserts a copy. In new mode, the tap
        // inserts, finishes, and starts a fresh AddTemplate with no extras.
        saveandnew.setOnClickListener(
                new View.OnClickListener() {
	                    @Override
	                    public void onClick(View view) {
	                    	if (is_update){
	                    		is_update = false;
	                    		save.setText(R.string.save);
	                    		saveandnew.setText(R.string.saveandnew);
	                    	}
	                    	else{
	                    		if(saveTemplate()){
	                    			finish();
		                    		Intent intent = new Intent(getBaseContext(), AddTemplate.class);
		                    		startActivity(intent);
	                    		}
	                    	}
	                    }
                });
    	// Returns to MainActivity as the new root of a cleared task, then finishes this screen.
    	TextView home = (TextView)findViewById(R.id.home);
        home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				 Intent intent = new Intent(getBaseContext(), MainActivity.class);
				 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				 startActivity(intent);
				 finish();
			}
		});
        // The delete option is added only for a loaded template, because delete needs paymentId.
        // The part after "::" is the numeric resource id of the label, which onItemClick compares
        // against.
        if (is_update){
	        List<String> options = new ArrayList<>();          
            options.add(getString(R.string.menu_delete)+"::"+R.string.menu_delete);            
            popUpContents = new String[options.size()];
            options.toArray(popUpContents);
	        popupWindowDogs = popupWindowDogs() ;
	        TextView overflowView = (TextView)findViewById(R.id.account_transfer);
	        overflowView.setBackgroundResource(R.drawable.ic_action_overflow);
	        overflowView.setVisibility(View.VISIBLE);
	        overflowView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Shows the popup anchored below the overflow view, offset one pixel to the
					// left.
					popupWindowDogs.showAsDropDown(v, -1, 0);					
				}
			});
        }
    }
    
    
    /**
     * The stored month is zero based, so it is shifted by one before formatting; for example,
     * month 0 with day 5 is passed as 1 and 5.
     */
    private void updateDate() {
    	final String dateString = Preferences.getFormattedDate(context, year, month + 1, day);    	
        date.setText(dateString);
    }
    
    /**
     * Opens the calculator for a result. onActivityResult writes the returned value back into the
     * amount field.
     */
    private void showCalculator(){
		Intent intent = new Intent(context, Calculator.class);	
		// The request code is matched in onActivityResult. Any existing amount is sent with "."
		// as the separator.
		intent.putExtra(Utils.CALC_FROM_PAYMENT, 1);
		if(amount.getText().toString().length()>0)
			intent.putExtra(Payment.AMOUNT,amount.getText().toString().replace(decimalSeparator, "."));
		startActivityForResult(intent,Utils.CALC_REQUEST);
    }   	
	/**
	 * The amount changes only for the calculator request code combined with the calculator's own
	 * response code. Cancelling or any other result leaves the field untouched.
	 */
	@Override
	protected void onActivityResult(int requestCode, final int resultCode, Intent intent){
    	if (requestCode == Utils.CALC_REQUEST){
    		// Only Utils.CALC_RESPONSE carries a CALC_VALUE extra. Its "." is swapped for the locale
    		// separator.
    		if(resultCode == Utils.CALC_RESPONSE){
    			Bundle extras = intent.getExtras(); 
    			String amt = (String) extras.get(Utils.CALC_VALUE);    			
    			amount.setText(amt.replace(".", decimalSeparator));
    		}
    	}
    }
    
    /**
     * Shows a dialog listing every contact, re-queried on each call. The cursor is kept in
     * allContactsCursor so the tap handler can search it for the tapped row.
     */
    protected void showContactsList() {
    	
        LayoutInflater inflater =  (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.list_without_header_button,(ViewGroup) findViewById(R.id.list_layout));
        AlertDialog.Builder listDialog = new AlertDialog.Builder(context);
        listDialog.setView(layout);
        
        final Dialog dialog = listDialog.create();
        final ListView list = (ListView) layout.findViewById(R.id.list);
        String[] mContactList = new String []{
        		 Contact.CONTACT_NAME};	        
        allContactsCursor = managedQuery(Contact.CONTENT_URI, ContactsList.PROJECTION,
        		 null, null, Contact.DEFAULT_SORT_ORDER);
        allContactsCursor.moveToFirst();
        final SimpleCursorAdapter contactListAdapter = new SimpleCursorAdapterContactList(this,
            R.layout.list_item,
            allContactsCursor,
            mContactList , new int[] {android.R.id.text1,android.R.id.text2} );

        list.setAdapter(contactListAdapter);
        list.setBackgroundColor(Color.rgb(255, 255, 255));
        list.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider)));
        list.setDividerHeight(1);
        
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
 			// For a cursor adapter, id is the row's _id. The loop walks the cursor from the start
 			// until the _id matches; tapping the row with _id 7 stops there and copies its name
 			// and id. Focus moves to the amount only on a match, and the dialog closes either way.
 			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
 				int i = 0;
        		boolean iscontactsFound = false;
 		       	allContactsCursor.moveToFirst();
 		       	for(i=0; i<allContactsCursor.getCount(); i++) {
 		       		long _id = allContactsCursor.getLong(allContactsCursor.getColumnIndex("_id"));
 		       		if(id==_id){
 		       			contactName.setText(allContactsCursor.getString(allContactsCursor.getColumnIndex(Contact.CONTACT_NAME)));
 		       			contactId = _id;
 		       			iscontactsFound = true;
 		       			break;
 		       		}
 		       	allContactsCursor.moveToNext();
 		       	}
 		       	if ( iscontactsFound){
 		       		amount.requestFocus();
 		       	}
 		       	dialog.dismiss();       	
 			}            	
        });
       TextView title = (TextView)layout.findViewById(R.id.title);
       title.setText(R.string.contact);
       // The add button opens AddContact without waiting for a result and without closing this
       // dialog.
       Button addButton = (Button)layout.findViewById(R.id.add_to_list);
	   addButton.setText(R.string.add_contact);
	   
       addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,AddContact.class);
				startActivity(intent);
			}
		});
        contactListAdapter.notifyDataSetChanged();          
        dialog.show();
	}
    /**
     * Shows the same style of dialog for categories. A tap copies the matching category's name and
     * id into the form.
     */
    protected void showCategoriesList() {
    	
        LayoutInflater inflater =  (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.list_without_header_button,(ViewGroup) findViewById(R.id.list_layout));
        AlertDialog.Builder listDialog = new AlertDialog.Builder(context);
        listDialog.setView(layout);
        
      final Dialog dialog = listDialog.create();
      final ListView list = (ListView) layout.findViewById(R.id.list);
      String[] mGroupList = new String []{ Category.CATERGORY_NAME};	        
      allCategoriesCursor = managedQuery(Category.CONTENT_URI,CategoryList.PROJECTION,
    		 null, null, Category.DEFAULT_SORT_ORDER);
      allCategoriesCursor.moveToFirst();
      final SimpleCursorAdapter categoryListAdapter = new SimpleCursorAdapterCategoryList(this,
          R.layout.list_item,
          allCategoriesCursor,
          mGroupList , new int[] {android.R.id.text1,android.R.id.text2} );

        list.setAdapter(categoryListAdapter);
        list.setBackgroundColor(Color.rgb(255, 255, 255));
        list.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider)));
        list.setDividerHeight(1);
        
        list .setOnItemClickListener(new AdapterView.OnItemClickListener() {
   			// Performs the same _id search as the contact list. An unmatched id leaves categoryId
   			// and the label unchanged, and the dialog still closes.
   			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			       	allCategoriesCursor.moveToFirst();
			       	int i = 0;
			       	for(i=0; i<allCategoriesCursor.getCount(); i++) {
			       		long _id = allCategoriesCursor.getLong(allCategoriesCursor.getColumnIndex("_id"));
			       		if(id==_id){
			       			categoryName.setText(allCategoriesCursor.getString(allCategoriesCursor.getColumnIndex(Category.CATERGORY_NAME)));
			       			categoryId = _id;
			       			break;
		       			}
			       	allCategoriesCursor.moveToNext();
			       	}			       	
			       	dialog.dismiss();			       	
   			}
        });
       TextView title = (TextView)layout.findViewById(R.id.title);
       title.setText(R.string.category);
       Button addCategory = (Button)layout.findViewById(R.id.add_to_list);
	   addCategory.setText(R.string.add_category);
	   
       addCategory.setOnClickListener(new View.OnClickListener() {
   		
			@Override
			public void onClick(View v) {
				// Opens AddCategory without waiting for a result, so nothing from that screen is
				// copied into this form.
				Intent intent = new Intent(context,AddCategory.class);
				startActivity(intent);
			}
		});
       categoryListAdapter.notifyDataSetChanged();
           
        dialog.show();
	}
    
    /**
     * Shows the account list dialog. A tap sets accountId and the label from the matching row.
     */
    protected void showAccountsList() {
    	
        LayoutInflater inflater =  (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.list_without_header_button,(ViewGroup) findViewById(R.id.list_layout));
        AlertDialog.Builder listDialog = new AlertDialog.Builder(context);
        listDialog.setView(layout);
        
        final Dialog dialog = listDialog.create();
        final ListView list = (ListView) layout.findViewById(R.id.list);
        String[] mAccountList = new String []{
        		 Account.ACCOUNT_NAME};	        
        allAccountsCursor = managedQuery(Account.CONTENT_URI, AccountsList.PROJECTION,
        		 null, null, Account.DEFAULT_SORT_ORDER);
        allAccountsCursor.moveToFirst();
        final SimpleCursorAdapter accountListAdapter = new SimpleCursorAdapterAccountList(this,
            R.layout.list_item,
            allAccountsCursor,
            mAccountList , new int[] {android.R.id.text1,android.R.id.text2} );

        list.setAdapter(accountListAdapter);
        list.setBackgroundColor(Color.rgb(255, 255, 255));
        list.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider)));
        list.setDividerHeight(1);
        
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
 			// Walks allAccountsCursor from the first row, comparing each _id with the tapped id.
 			// The loop stops at the first match, and without a match the account stays as it was.
 			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
 			   	allAccountsCursor.moveToFirst();
 			 	int i = 0;
 		       	for(i=0; i<allAccountsCursor.getCount(); i++) {
 		       		long _id = allAccountsCursor.getLong(allAccountsCursor.getColumnIndex("_id"));
 		       		if(id==_id){
 		       			accountName.setText(allAccountsCursor.getString(allAccountsCursor.getColumnIndex(Account.ACCOUNT_NAME)));
 		       			accountId = _id;
 		       			break;
 	       			}
 		       	allAccountsCursor.moveToNext();
 		       	}			       	
 		       	dialog.dismiss();     
 			}
        });
       TextView title = (TextView)layout.findViewById(R.id.title);
       title.setText(R.string.accounts);
       Button addButton = (Button)layout.findViewById(R.id.add_to_list);
	   addButton.setText(R.string.add_account);	   
       addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens AddAccount without waiting for a result. Choosing an account still
				// requires picking it from this list.
				Intent intent = new Intent(context,AddAccount.class);
				startActivity(intent);
			}
		});
       accountListAdapter.notifyDataSetChanged();  
        dialog.show();
	}
    
  /**
   * Validates the form, resolves the contact by name and inserts a new template row. It returns
   * false with a toast when the name is empty, the amount is empty or unparsable, or the amount is
   * not above zero. Contact resolution runs before the amount checks, so a typed new name is
   * inserted as a contact even if the amount check fails afterwards.
   */
  boolean saveTemplate(){
    	
    	String contact = contactName.getText().toString().trim();    	
    	if ( contact.length() == 0 ){
    		Toast.makeText(getBaseContext(), R.string.name_empty, Toast.LENGTH_SHORT).show();
    		return false;
    	}
    	
    	// The serialized date from this no-argument DateSerializer is stored under CREATED_DATE
    	// further down.
    	final DateSerializer  serializer = new DateSerializer ();
    	
    	// Prepare the content values for inserting to template table
        ContentValues paymentContentValues = new ContentValues();
        
        paymentContentValues.put(Template.ACCOUNT_ID, accountId);        
        paymentContentValues.put(Template.CATERGORY_ID, categoryId);
        
        String mContactName = contactName.getText().toString().trim();        
        // Single quotes are doubled because the name sits inside a quoted SQL literal, so O'Neil
        // becomes O''Neil. COLLATE NOCASE makes the match ignore letter case.
        String replaceString = mContactName.replaceAll("'","''");  
        
        String SELECTION = Contact.CONTACT_NAME + " = '" + replaceString +"' COLLATE NOCASE"; 
		Cursor mContact = managedQuery(Contact.CONTENT_URI,ContactsList.PROJECTION, SELECTION, null, Contact.DEFAULT_SORT_ORDER);
		// An existing contact wins, and its id and stored spelling replace the typed ones; typing
		// "alice" when "Alice" exists saves "Alice".
		if (mContact.getCount()>0){
        	mContact.moveToFirst();
        	contactId = mContact.getLong(mContact.getColumnIndex("_id"));
        	mContactName = mContact.getString(mContact.getColumnIndex(Contact.CONTACT_NAME));
        }
		else{
	        // Insert new Contact
	        ContentValues contactContentValues = new ContentValues();    
	        // When no contact matches, the trimmed name is inserted. The same selection is then
	        // run again to read back the new row's _id.
	        contactContentValues.put(Contact.CONTACT_NAME, contact );        
	        getContentResolver().insert( Contact.CONTENT_URI, contactContentValues );
	        
	        // Put new contact Id to template table
			Cursor updatedContact = managedQuery(Contact.CONTENT_URI, ContactsList.PROJECTION, SELECTION, null, Contact.DEFAULT_SORT_ORDER);
			updatedContact.moveToFirst();
			contactId = updatedContact.getLong(updatedContact.getColumnIndex("_id"));
        }
        
        paymentContentValues.put(Template.CONTACT_ID, contactId);
        paymentContentValues.put(Template.CONTACT_NAME, mContactName);
        final String am = amount.getText().toString();
        if (am.trim().equals("")){
        	Toast.makeText(context, R.string.amount_empty, Toast.LENGTH_SHORT).show();
        	return false;
        }
        // The locale separator becomes "." and that normalized string is what gets stored; "12,5"
        // is checked as 12.5 and saved as "12.5".
        String amt = am.replace(decimalSeparator, ".");
        try{
        	double amountVal = Double.parseDouble(amt);
            // Zero and negative amounts are rejected. Any parse failure, such as "1.2.3", ends in
            // the same invalid-amount toast.
            if (amountVal <= 0){
            	Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT).show();
            	return false;
            }
            else
            	paymentContentValues.put(Template.AMOUNT, amt);
        }catch (Exception e) {
        	Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT).show();
        	return false;
		}
        
        // The mode code is recovered by comparing the selected label with the same string
        // resources used to fill the spinner. A label that matches none falls back to cash.
        String mode = paymentMode.getSelectedItem().toString();
       
         if (mode.equals(resources.getString(R.string.cash))){
        	 paymentContentValues.put(Template.PAYMENT_MODE, Utils.PAYMENT_MODE_CASH);
         }else if (mode.equals(resources.getString(R.string.credit_card))){
        	 paymentContentValues.put(Template.PAYMENT_MODE, Utils.PAYMENT_MODE_CREDIT_CARD);
         }else if (mode.equals(resources.getString(R.string.debit_card))){
        	 paymentContentValues.put(Template.PAYMENT_MODE, Utils.PAYMENT_MODE_DEBIT_CARD);        	
         }else if (mode.equals(resources.getString(R.string.cheque))){
        	 paymentContentValues.put(Template.PAYMENT_MODE, Utils.PAYMENT_MODE_CHEQUE);        	
         }else if (mode.equals(resources.getString(R.string.online_transfer))){
        	 paymentContentValues.put(Template.PAYMENT_MODE, Utils.PAYMENT_MODE_ELECTRONIC_TRANSFER);        	
         }else{
        	 paymentContentValues.put(Template.PAYMENT_MODE, Utils.PAYMENT_MODE_CASH);
         
         }
          
         // Status is mapped back the same way, through the spinner's label text. An unmatched
         // label falls back to cleared.
         String status = paymentStatus.getSelectedItem().toString();
        
          if (status.equals(resources.getString(R.string.cleared_status))){
         	 paymentContentValues.put(Template.STATUS, Utils.PAYMENT_STATUS_CLEARED);
          }else if (status.equals(resources.getString(R.string.uncleared_status))){
         	 paymentContentValues.put(Template.STATUS, Utils.PAYMENT_STATUS_UNCLEARED);
          }else if (status.equals(resources.getString(R.string.reconciled_status))){
         	 paymentContentValues.put(Template.STATUS, Utils.PAYMENT_STATUS_RECONCILED);        	
          }else if (status.equals(resources.getString(R.string.void_status))){
         	 paymentContentValues.put(Template.STATUS, Utils.PAYMENT_STATUS_VOID);        	
          }else{
         	 paymentContentValues.put(Template.STATUS, Utils.PAYMENT_STATUS_CLEARED);
          }
         
      	  // The template date is rebuilt from the year/month/day fields with hour and minute set
      	  // to 0, so the time of day is not kept.
      	  DateSerializer  transactionDateSerializer = new DateSerializer (year,month,day,0,0);
      	  paymentContentValues.put(Template.PAYMENT_DATE, transactionDateSerializer.getSerializedDate());
     	   
     	  paymentContentValues.put(Template.REFERENCE_NUMBER, referenceNo.getText().toString());
     	  paymentContentValues.put(Template.DESCRIPTION, description.getText().toString());
    	  paymentContentValues.put(Template.CREATED_DATE, serializer.getSerializedDate());

          // Only after every check has passed is the row inserted into the template table and the
          // success toast shown.
          getContentResolver().insert( Template.CONTENT_URI, paymentContentValues );                
          
          Toast.makeText(getBaseContext(), resources.getString(R.string.template_added), Toast.LENGTH_SHORT).show();
          return true;
    }
    

    /**
     * Runs the same validation, contact resolution and field mapping as saveTemplate, but writes
     * onto the loaded row instead of inserting. It relies on paymentId having been set by the load
     * in onCreate.
     */
    boolean updateTemplate(){
    	String name = contactName.getText().toString().trim();
    	if ( name.length() == 0 ){
    		Toast.makeText(getBaseContext(), R.string.name_empty, Toast.LENGTH_SHORT).show();
    		return false;
    	}
    	
    	final DateSerializer  serializer = new DateSerializer ();
    	
    	// Prepare the content values for editing template table
        ContentValues paymentContentValues = new ContentValues();
        
        paymentContentValues.put(Template.ACCOUNT_ID, accountId);        
        paymentContentValues.put(Template.CATERGORY_ID, categoryId);
        
        
        String mContactName = contactName.getText().toString().trim();        
        String replaceString = mContactName.replaceAll("'","''");  
        
        // Uses the same quote doubling and case-insensitive name match as saveTemplate.
        String SELECTION = Contact.CONTACT_NAME + " = '" + replaceString +"' COLLATE NOCASE"; 
		Cursor mContact = managedQuery(Contact.CONTENT_URI, ContactsList.PROJECTION, SELECTION, null, Contact.DEFAULT_SORT_ORDER);
		if (mContact.getCount()>0){
        	// Contact already exists
        	mContact.moveToFirst();
        	contactId = mContact.getLong(mContact.getColumnIndex("_id"));
        	mContactName = mContact.getString(mContact.getColumnIndex(Contact.CONTACT_NAME));
        }
		else{
	        // Need to insert new Contact
	        ContentValues contactContentValues = new ContentValues();    
	        // An unmatched name is inserted as a new contact. Its _id is read back with the same
	        // selection and stored in the template.
	        contactContentValues.put(Contact.CONTACT_NAME, name );        
	        getContentResolver().insert( Contact.CONTENT_URI, contactContentValues );
	        
	        // Put new contact Id to template table
			Cursor updatedContact = managedQuery(Contact.CONTENT_URI, ContactsList.PROJECTION, SELECTION, null, Contact.DEFAULT_SORT_ORDER);
			updatedContact.moveToFirst();
			contactId = updatedContact.getLong(updatedContact.getColumnIndex("_id"));
        }
        paymentContentValues.put(Template.CONTACT_ID, contactId);
        paymentContentValues.put(Template.CONTACT_NAME, mContactName);

        final String am = amount.getText().toString();
        if (am.trim().equals("")){
        	Toast.makeText(context, R.string.amount_empty, Toast.LENGTH_SHORT).show();
        	return false;
        }
        // The locale separator is converted before parsing and storing, exactly as in
        // saveTemplate.
        String amt = am.replace(decimalSeparator, ".");
        try{
        	double amountVal = Double.parseDouble(amt);
            if (amountVal <= 0){
            	Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT).show();
            	return false;
            }
            else
            	paymentContentValues.put(Template.AMOUNT, amt);
        }catch (Exception e) {
        	Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT).show();
        	return false;
		}
        
        // Mode and status are mapped from spinner labels as in saveTemplate, with cash and cleared
        // as the fallbacks.
        String mode = paymentMode.getSelectedItem().toString();
       
         if (mode.equals(resources.getString(R.string.cash))){
        	 paymentContentValues.put(Template.PAYMENT_MODE, Utils.PAYMENT_MODE_CASH);
         }else if (mode.equals(resources.getString(R.string.credit_card))){
        	 paymentContentValues.put(Template.PAYMENT_MODE, Utils.PAYMENT_MODE_CREDIT_CARD);
         }else if (mode.equals(resources.getString(R.string.debit_card))){
        	 paymentContentValues.put(Template.PAYMENT_MODE, Utils.PAYMENT_MODE_DEBIT_CARD);        	
         }else if (mode.equals(resources.getString(R.string.cheque))){
        	 paymentContentValues.put(Template.PAYMENT_MODE, Utils.PAYMENT_MODE_CHEQUE);        	
         }else if (mode.equals(resources.getString(R.string.online_transfer))){
        	 paymentContentValues.put(Template.PAYMENT_MODE, Utils.PAYMENT_MODE_ELECTRONIC_TRANSFER);        	
         }else{
        	 paymentContentValues.put(Template.PAYMENT_MODE, Utils.PAYMENT_MODE_CASH);
         
         }
          
         String status = paymentStatus.getSelectedItem().toString();
        
          if (status.equals(resources.getString(R.string.cleared_status))){
         	 paymentContentValues.put(Template.STATUS, Utils.PAYMENT_STATUS_CLEARED);
          }else if (status.equals(resources.getString(R.string.uncleared_status))){
         	 paymentContentValues.put(Template.STATUS, Utils.PAYMENT_STATUS_UNCLEARED);
          }else if (status.equals(resources.getString(R.string.reconciled_status))){
         	 paymentContentValues.put(Template.STATUS, Utils.PAYMENT_STATUS_RECONCILED);        	
          }else if (status.equals(resources.getString(R.string.void_status))){
         	 paymentContentValues.put(Template.STATUS, Utils.PAYMENT_STATUS_VOID);        	
          }else{
         	 paymentContentValues.put(Template.STATUS, Utils.PAYMENT_STATUS_CLEARED);
          }
         
      	  // The date is rebuilt from the current fields with hour and minute 0, replacing the
      	  // stored date.
      	  DateSerializer  transactionDateSerializer = new DateSerializer (year,month,day,0,0);
      	  paymentContentValues.put(Template.PAYMENT_DATE, transactionDateSerializer.getSerializedDate());
     	   
     	  paymentContentValues.put(Template.REFERENCE_NUMBER, referenceNo.getText().toString());
     	  paymentContentValues.put(Template.DESCRIPTION, description.getText().toString());
    	  // CREATED_DATE is set to the current serialized date on every update as well.
    	  paymentContentValues.put(Template.CREATED_DATE, serializer.getSerializedDate());
          
          // The success toast is shown before the update runs. The row URI is the intent's data
          // URI with paymentId appended, so id 7 adds "/7".
          Toast.makeText(getBaseContext(), resources.getString(R.string.template_updated), Toast.LENGTH_SHORT).show();
          Uri templateUri = ContentUris.withAppendedId(getIntent().getData(), paymentId);

          getContentResolver().update( templateUri, paymentContentValues, null, null );                
          return true;
    }
    /**
     * Builds the overflow popup as a ListView of popUpContents with this activity as its click
     * listener. It is focusable so it takes touches and can be dismissed, and its width is the
     * value Utils.GetDipsFromPixel returns for 160.
     */
    public PopupWindow popupWindowDogs() { 
    	PopupWindow popupWindow = new PopupWindow(this); 
        ListView listViewDogs = new ListView(this);

        listViewDogs.setAdapter(dogsAdapter(popUpContents)); 
        listViewDogs.setScrollingCacheEnabled(false);
        listViewDogs.setOnItemClickListener(this);
        popupWindow.setFocusable(true);
        popupWindow.setWidth(Utils.GetDipsFromPixel(160,getResources()));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT); 
        popupWindow.setContentView(listViewDogs); 
        return popupWindow;
    } 
    
    
    /**
     * Each row is a new TextView showing the label, with the tag stored as the view's tag, 20-unit
     * white text and 10-pixel padding. onItemClick reads the tag from the clicked view.
     */
    private ArrayAdapter<String> dogsAdapter(String[] strings) { 
        return new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, strings) { 
            @Override
            public View getView(int position, View convertView, ViewGroup parent) { 
                // Each entry is "label::tag"
                String[] entry = getItem(position).split("::"); 
                // Requires the "::" separator in every entry; an entry without it has no entry[1],
                // and this line throws.
                String text = entry[0]; 
                String tag = entry[1]; 
                TextView listItem = new TextView(AddTemplate.this);  
                listItem.setText(text);
                listItem.setTag(tag);
                listItem.setTextSize(20);
                listItem.setPadding(10, 10, 10, 10);
                listItem.setTextColor(Color.WHITE);
                return listItem; 
            } 
        }; 
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
    	// The clicked row's context is this activity, because the rows were created with
    	// AddTemplate.this.
    	final AddTemplate activity = ((AddTemplate)view.getContext()); 
    	// A 10-millisecond fade-in plays on the tapped row, and then the popup is dismissed.
    	Animation animation = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);animation.setDuration(10);
    	view.startAnimation(animation);
    	activity.popupWindowDogs.dismiss();
    	// The tag holds the resource id as text, so it is parsed back to an int and compared with
    	// R.string.menu_delete. A match deletes the row at the data URI with paymentId appended
    	// and closes the screen.
    	if(Integer.parseInt(((TextView)view).getTag().toString())==R.string.menu_delete){    		 	
	       	  	// Delete this template from the database
	       	  	Uri deleteTemplate = ContentUris.withAppendedId(getIntent().getData(), paymentId);
	       	  	getContentResolver().delete(deleteTemplate,null,null);
	       	  	finish();
   	  	}
    }    
}
