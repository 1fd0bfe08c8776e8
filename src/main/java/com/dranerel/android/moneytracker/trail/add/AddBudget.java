/*
 * Shows a form that creates or edits one budget row tied to an account, a category or a contact,
 * with a period, an amount, a description and a notify flag. onCreate builds the form and, when
 * the launching intent carries an "_id" extra, queries that row through the intent's data URI,
 * fills the fields and switches into update mode. The type spinner, the three picker dialogs and
 * the save methods share the fields budgetType, accountId, categoryId and contactId: the spinner
 * picks which id matters, a dialog sets it, and saveBudget or updateBudget validates it before
 * writing through the content resolver. In update mode an overflow popup of "text::id" entries and
 * the options menu offer adding a payment, viewing transactions or deleting the row. Amounts are
 * shown with the locale's decimal separator but sent to the calculator and stored with a dot.
 */
package com.dranerel.android.moneytracker.trail.add;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.dranerel.android.moneytracker.trail.ViewTransaction;
import com.dranerel.android.moneytracker.trail.adapter.SimpleCursorAdapterAccountList;
import com.dranerel.android.moneytracker.trail.adapter.SimpleCursorAdapterCategoryList;
import com.dranerel.android.moneytracker.trail.adapter.SimpleCursorAdapterContactList;
import com.dranerel.android.moneytracker.trail.db.Account;
import com.dranerel.android.moneytracker.trail.db.Budget;
import com.dranerel.android.moneytracker.trail.db.Category;
import com.dranerel.android.moneytracker.trail.db.Contact;
import com.dranerel.android.moneytracker.trail.db.DateSerializer;
import com.dranerel.android.moneytracker.trail.db.Payment;
import com.dranerel.android.moneytracker.trail.tools.calc.Calculator;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

public class AddBudget extends Activity implements AdapterView.OnItemClickListener {
	
	/**
	 * Shows the name of the chosen account, category or contact; tapping it opens the matching
	 * picker, while the chosen id itself is kept in accountId, categoryId or contactId.
	 */
	EditText typeName;
	ImageView typeListIcon;
	/**
	 * Each of these cursors is replaced whenever the matching picker dialog opens, and the
	 * dialog's click handler searches that same cursor to turn a clicked row id into a name.
	 */
	Cursor allAccountsCursor;
	Cursor allContactsCursor;
	Cursor allCategoriesCursor;
	ImageView amountIcon;
	EditText amount;
	EditText budget_description;
	CheckBox notify;

	Spinner budgetTypeSpinner;
	Spinner budgetDurationSpinner;

	Context context;
	private Resources resources;
	
	/**
	 * Becomes true only when a stored budget row was found for the "_id" extra; it then selects
	 * updateBudget over saveBudget, relabels the Save button, builds the overflow popup and keeps
	 * the options menu filled.
	 */
	boolean is_update = false;
	/**
	 * Set together with is_update so that the first onItemSelected callback after the listener is
	 * attached does not clear the ids and name just loaded from the stored row.
	 */
	boolean isFirstUpdate = false;
	
	Button save;
	Button cancel;
	
	/**
	 * An id of 0 means nothing has been picked yet; saveBudget and updateBudget reject a save when
	 * the id for the current budgetType is still 0.
	 */
	long accountId = 0L;
	long contactId = 0L;
	long categoryId = 0L;
	long budgetId = 0L;
	
	/**
	 * Decides which of the three ids is written as TYPE_ID, which picker showList opens and which
	 * extra is passed to AddPayment.
	 */
	int budgetType = Utils.BUDGET_TYPE_ACCOUNT; 
	int budgetDuration = Utils.BUDGET_DURATION_MONTHLY;
	
	/**
	 * The locale's decimal separator as a one-character string; with a comma locale the stored
	 * "12.5" is shown as "12,5" and typed "12,5" is turned back into "12.5" before parsing.
	 */
	String decimalSeparator = "";
	
	TextView notifyTextView;
	TextView typeNameTextview;
	
	/**
	 * Holds the overflow entries as "label::resource id" strings; dogsAdapter splits them for
	 * display and tagging.
	 */
	String[] popUpContents;
	PopupWindow popupWindowDogs;
	
	AdView mAdView;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_budget);
		// Starts the ads SDK with an empty completion callback, so the banner request below does
		// not wait for initialization to finish.
		MobileAds.initialize(getBaseContext(), new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {}
		});
		// Any exception while wiring up the banner is printed and swallowed, so the rest of the
		// form is still built.
		try{
			// Look up the AdView as a resource and load a request.
			mAdView = (AdView) this.findViewById(R.id.adView);
			// The banner starts hidden and the listener shows it only after an ad loads, so no
			// empty space is left when no ad arrives.
			mAdView.setVisibility(View.GONE);
			mAdView.setAdListener(new AdListener(){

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
		}catch(Exception e){
			e.printStackTrace();
		}
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(R.string.budget);
		
		final Intent intent = getIntent();
        // Gives the intent a base URI when the caller set none; the edit query, the update and the
        // delete all build on getIntent().getData().
        if (intent.getData() == null)
            intent.setData(Budget.CONTENT_URI);
        
        // Uses the default locale's symbols, so the separator follows the device settings at the
        // time the screen opens.
        decimalSeparator = new DecimalFormatSymbols().getDecimalSeparator()+"";
        context = this;
        resources=getResources();
        
        typeName = (EditText)findViewById(R.id.type_id);
        typeListIcon = (ImageView)findViewById(R.id.type_list_icon);
        typeName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showList();
			}
		});
        typeListIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showList();
			}
		});
        
        amount =  (EditText) findViewById(R.id.amount);
        amountIcon = (ImageView)findViewById(R.id.amount_icon);
        amountIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCalculator();
		    }
		});
        
        budget_description =  (EditText) findViewById(R.id.budget_description);
        
        budgetTypeSpinner = (Spinner) findViewById(R.id.type);
        // The order here fixes the positions used with setSelection: 0 is account, 1 category, 2
        // contact.
        List<String> budgetTypeSpinnerArray =  new ArrayList<String>();
        budgetTypeSpinnerArray.add(resources.getString(R.string.account)); 
        budgetTypeSpinnerArray.add(resources.getString(R.string.category));
        budgetTypeSpinnerArray.add(resources.getString(R.string.contact)); 
        
        ArrayAdapter<String> budgetTypeSpinnerArrayAdapter = new ArrayAdapter<String>(AddBudget.this, android.R.layout.simple_spinner_item, budgetTypeSpinnerArray);
        budgetTypeSpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        budgetTypeSpinner.setAdapter(budgetTypeSpinnerArrayAdapter);
        
        
        typeNameTextview = (TextView)findViewById(R.id.type_id_textview);
        
        
        
        budgetDurationSpinner = (Spinner) findViewById(R.id.budget_duration);
        // Positions 0 to 3 are daily, weekly, monthly and yearly; selecting 2 matches the monthly
        // default held in budgetDuration.
        List<String> budgetDurationSpinnerArray =  new ArrayList<String>();
        budgetDurationSpinnerArray.add(resources.getString(R.string.budget_duration_daily)); 
        budgetDurationSpinnerArray.add(resources.getString(R.string.budget_duration_weekly));  
        budgetDurationSpinnerArray.add(resources.getString(R.string.budget_duration_monthly));
        budgetDurationSpinnerArray.add(resources.getString(R.string.budget_duration_yearly));
        
        
        
        ArrayAdapter<String> budgetDurationSpinnerArrayAdapter = new ArrayAdapter<String>(AddBudget.this, android.R.layout.simple_spinner_item, budgetDurationSpinnerArray);
        budgetDurationSpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        budgetDurationSpinner.setAdapter(budgetDurationSpinnerArrayAdapter);
        budgetDurationSpinner.setSelection(2);
        
        notify = (CheckBox) findViewById(R.id.notify);
        notifyTextView = (TextView) findViewById(R.id.notify_textview);
        // Lets a tap on the label toggle the checkbox as well as a tap on the box itself.
        notifyTextView.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
				if(notify.isChecked())
					notify.setChecked(false);
				else
					notify.setChecked(true);
			}
		});
        
        save =  (Button) findViewById(R.id.save);
        cancel =  (Button) findViewById(R.id.cancel);
        
        
        if(intent.hasExtra("_id")){
        	
        	// This local String shadows the long field of the same name; the field is filled from
        	// the cursor once the row is found.
        	String budgetId = getIntent().getStringExtra("_id");
        	 
	        String[] projection = new String[] {
	                "_id",
	                Budget.TYPE,
	                Budget.TYPE_ID,
	                Budget.AMOUNT,
	                Budget.AMOUNT_LIMIT,
	                Budget.DURATION,
	                Budget.CUSTOM_DATE,
	                Budget.NOTIFY,
	                Budget.BUDGET_DESCRIPTION
	        };
	        
	        String budgetSelection = "_id = ?";
	        String[] budgetSelectionArgs = new String[] { budgetId };
	        
	        // managedQuery ties the cursor to the activity's lifecycle. When no row matches, none
	        // of the branches below run, is_update stays false and Save inserts a new row.
	        Cursor budgetCur = managedQuery(getIntent().getData(), projection, budgetSelection, budgetSelectionArgs, Budget.DEFAULT_SORT_ORDER);	
	        if(budgetCur.getCount()>0){
	        	budgetCur.moveToFirst();
	        	is_update = true; 
	        	isFirstUpdate = true; 
	        	this.budgetId = budgetCur.getLong(budgetCur.getColumnIndex("_id"));
	        	budgetType = budgetCur.getInt(budgetCur.getColumnIndex(Budget.TYPE));
	        	budgetDuration = budgetCur.getInt(budgetCur.getColumnIndex(Budget.DURATION));
	        	
	        	if(budgetType == Utils.BUDGET_TYPE_ACCOUNT){
	        		budgetTypeSpinner.setSelection(0);
	        		typeNameTextview.setText(R.string.account_name);
	        		typeListIcon.setImageResource(R.drawable.accounts_icon);
	        		accountId = budgetCur.getLong(budgetCur.getColumnIndex(Budget.TYPE_ID));
	        		
	        		// Queries just the stored account id; the loop copies its name into the field,
	        		// and if the account row no longer exists the field stays empty while
	        		// accountId keeps the stored value.
	        		String accountsSelection = "_id = "+accountId;
	    	        allAccountsCursor = managedQuery(Account.CONTENT_URI, AccountsList.PROJECTION, accountsSelection, null, Account.DEFAULT_SORT_ORDER);
	    	        allAccountsCursor.moveToFirst();
	    	        for (int i = 0; i < allAccountsCursor.getCount(); i++) {
		        		long accId = allAccountsCursor.getLong(allAccountsCursor.getColumnIndex("_id"));
		        		if(accountId==accId){
		        			typeName.setText(allAccountsCursor.getString(allAccountsCursor.getColumnIndex(Account.ACCOUNT_NAME)));
		        			accountId = accId;
		        			break;
		        		}
		        		allAccountsCursor.moveToNext();
					}
	        	}
	        	else if(budgetType == Utils.BUDGET_TYPE_CATEGORY){
	        		budgetTypeSpinner.setSelection(1);
	        		typeNameTextview.setText(R.string.category);
	        		typeListIcon.setImageResource(R.drawable.category_icon);
	        		categoryId = budgetCur.getLong(budgetCur.getColumnIndex(Budget.TYPE_ID));
	        		
	        		// Uses the same global-or-expenditure filter as the category picker, so a
	        		// stored category of another type finds no row and leaves the name field
	        		// empty.
	        		String categorySelection = " ( "+Category.CATERGORY_TYPE+" = "+Utils.CATEGORY_TYPE_GLOBAL+"  OR  "+Category.CATERGORY_TYPE
							 +" = "+Utils.CATEGORY_TYPE_EXPENDITURE+" ) AND _id = "+categoryId;
	    	        allCategoriesCursor = managedQuery(Category.CONTENT_URI, CategoryList.PROJECTION, categorySelection, null, Category.DEFAULT_SORT_ORDER);
	    	        allCategoriesCursor.moveToFirst();
	    	        for (int i = 0; i < allCategoriesCursor.getCount(); i++) {
		        		long catId = allCategoriesCursor.getLong(allCategoriesCursor.getColumnIndex("_id"));
		        		if(categoryId==catId){
		        			typeName.setText(allCategoriesCursor.getString(allCategoriesCursor.getColumnIndex(Category.CATERGORY_NAME)));
		        			break;
		        		}
		        		allCategoriesCursor.moveToNext();
					}
	        	}
	        	else if(budgetType == Utils.BUDGET_TYPE_CONTACT){
	        		budgetTypeSpinner.setSelection(2);
	        		typeNameTextview.setText(R.string.contact);
	        		typeListIcon.setImageResource(R.drawable.contact_icon);
	        		contactId = budgetCur.getLong(budgetCur.getColumnIndex(Budget.TYPE_ID));
	        		
	        		String contactSelection = "_id = "+contactId;
	    	        allContactsCursor = managedQuery(Contact.CONTENT_URI, ContactsList.PROJECTION, contactSelection, null, Contact.DEFAULT_SORT_ORDER);
	    	        allContactsCursor.moveToFirst();
	    	        for (int i = 0; i < allContactsCursor.getCount(); i++) {
						long conId = allContactsCursor.getLong(allContactsCursor.getColumnIndex("_id"));
						if(contactId==conId){
		        			typeName.setText(allContactsCursor.getString(allContactsCursor.getColumnIndex(Contact.CONTACT_NAME)));
		        			contactId = conId;
		        			break;
		        		}
						allContactsCursor.moveToNext();
					}
	        		
	        	}
	        	
	        	// Maps the stored duration constant back to a spinner position; a value matching
	        	// none of the four leaves the monthly position set earlier.
	        	if(budgetDuration == Utils.BUDGET_DURATION_DAILY){
	        		budgetDurationSpinner.setSelection(0);
	        	}
	        	else if(budgetDuration == Utils.BUDGET_DURATION_WEEKLY){
	        		budgetDurationSpinner.setSelection(1);
	        	}
	        	else if(budgetDuration == Utils.BUDGET_DURATION_MONTHLY){
	        		budgetDurationSpinner.setSelection(2);
	        	}
	        	else if(budgetDuration == Utils.BUDGET_DURATION_YEARLY){
	        		budgetDurationSpinner.setSelection(3);
	        	}
	        	
	        	// The stored double is turned into text, rounded by Preferences.getRoundOffAmount
	        	// and shown with the locale separator, for example a rounded "1500.50" is shown as
	        	// "1500,50" in a comma locale.
	        	String tmp_amount = budgetCur.getDouble(budgetCur.getColumnIndex(Budget.AMOUNT))+"";
	        	tmp_amount = Preferences.getRoundOffAmount(tmp_amount);
	        	tmp_amount = tmp_amount.replace(".", decimalSeparator);
	        	
		        amount.setText(tmp_amount);
		        
		        budget_description.setText(budgetCur.getString(budgetCur.getColumnIndex(Budget.BUDGET_DESCRIPTION)));
		        
		        // Only BUDGET_NOTIFY_TRUE ticks the box; any other stored value leaves it cleared.
		        int isNotify = budgetCur.getInt(budgetCur.getColumnIndex(Budget.NOTIFY));
				if(isNotify==Utils.BUDGET_NOTIFY_TRUE){
					notify.setChecked(true);
				}else{
					notify.setChecked(false);
				}
	        	
		    }
        }else{
        	// A new budget starts as an account budget with an empty name and accountId still 0,
        	// so Save fails until an account is picked.
        	budgetType = Utils.BUDGET_TYPE_ACCOUNT;
        	budgetTypeSpinner.setSelection(0);
    		typeNameTextview.setText(R.string.account_name);
    		typeListIcon.setImageResource(R.drawable.accounts_icon);
    		typeName.setText("");
        }
        
        // Changing the type resets the label, icon and name text. Choosing category or contact
        // also zeroes all three ids so saving fails until a new pick; choosing account clears only
        // the name text and leaves the ids as they were.
        budgetTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
				
				// The first selection event after loading an existing budget is skipped
				if(!isFirstUpdate){
					// Matches on the displayed text, which works because the spinner items were
					// filled from the same resource strings.
					String select_budget_type = budgetTypeSpinner.getSelectedItem().toString();
					if(select_budget_type.equals(resources.getString(R.string.account))){
						budgetType = Utils.BUDGET_TYPE_ACCOUNT;
		        		typeNameTextview.setText(R.string.account_name);
		        		typeListIcon.setImageResource(R.drawable.accounts_icon);
		        		typeName.setText("");
					}else if(select_budget_type.equals(resources.getString(R.string.category))){
						budgetType = Utils.BUDGET_TYPE_CATEGORY;
		        		typeNameTextview.setText(R.string.category);
		        		typeListIcon.setImageResource(R.drawable.category_icon);
		        		typeName.setText("");
		        		accountId = 0;
		        		categoryId =0;
		        		contactId =0;
		        		
					}else if(select_budget_type.equals(resources.getString(R.string.contact))){
						budgetType = Utils.BUDGET_TYPE_CONTACT;
		        		typeNameTextview.setText(R.string.contact);
		        		typeListIcon.setImageResource(R.drawable.contact_icon);
		        		typeName.setText("");
		        		accountId = 0;
		        		categoryId =0;
		        		contactId =0;
		        		
					}else{
						budgetTypeSpinner.setSelection(0);
						budgetType = Utils.BUDGET_TYPE_ACCOUNT;
		        		typeNameTextview.setText(R.string.account_name);
		        		typeName.setText("");
		        		accountId = 0;
		        		categoryId =0;
		        		contactId =0;
					}
				}else{
					isFirstUpdate = false;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
        
        
        // A Budget.DURATION extra, given as an integer string, overrides the duration spinner; it
        // runs after the edit load so it also wins over a stored duration, and a value that fails
        // to parse is ignored.
        if(intent.hasExtra(Budget.DURATION)){
        	try {
        		int duration = Integer.parseInt(intent.getStringExtra(Budget.DURATION));
        		if(duration == Utils.BUDGET_DURATION_DAILY){
	        		budgetDurationSpinner.setSelection(0);
	        	}
	        	else if(duration == Utils.BUDGET_DURATION_WEEKLY){
	        		budgetDurationSpinner.setSelection(1);
	        	}
	        	else if(duration == Utils.BUDGET_DURATION_MONTHLY){
	        		budgetDurationSpinner.setSelection(2);
	        	}
	        	else if(duration == Utils.BUDGET_DURATION_YEARLY){
	        		budgetDurationSpinner.setSelection(3);
	        	}
        	} catch (Exception e) {
			}
        }
        
        if(is_update)
        	save.setText(R.string.update);
        
        // The screen closes only when the write method returns true, so after a validation toast
        // the form stays open with the user's input.
        save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(is_update){
					if(updateBudget())
						finish();
				}
				else{
					if(saveBudget())
						finish();
				}
			}
		});
        
        cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
		    }
		});
        
        /**
         * For Home Button on Action Bar
         */
        TextView home = (TextView) findViewById(R.id.home);
    	// The flags clear the task, so MainActivity starts fresh and this screen does not remain
    	// under it.
    	home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), MainActivity.class);
			    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			    startActivity(intent);
			    finish();
		    }
		});
     
        // Pairs each label with its own string resource id, so onItemClick can tell the actions
        // apart by tag whatever language the label is in.
        if(is_update){
        	List<String> listTitles = new ArrayList<String>();
	    	listTitles.add(getString(R.string.add_expenditure)+"::"+R.string.add_expenditure);
			listTitles.add(getString(R.string.menu_view_trans)+"::"+R.string.menu_view_trans);	
			listTitles.add(getString(R.string.menu_delete)+"::"+R.string.menu_delete);
			
			
			this.popUpContents = new String[listTitles.size()];
			listTitles.toArray(popUpContents);
			
			popupWindowDogs = popupWindowDogs();
			
			TextView addTrans = (TextView)findViewById(R.id.account_transfer);
			addTrans.setBackgroundResource(R.drawable.ic_action_overflow);
			addTrans.setVisibility(View.VISIBLE);
			addTrans.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the popup below the overflow icon, shifted one pixel left.
					popupWindowDogs.showAsDropDown(v, -1, 0);
				}
				
			});
        }
	}
	
	/**
	 * On click of the menu button
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	  // Clearing first stops items from piling up, since this runs each time the menu is about to
	  // be shown.
	  menu.clear();
	
	   	MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.type_options_menu, menu);
	  // Generate any additional actions that can be performed on the
	  // overall list.  In a normal install, there are no additional
	  // actions found here, but this allows other applications to extend
	  // our menu with their own actions.
	  Intent intent = new Intent(null, getIntent().getData());
	  // Adds entries for any activity that handles CATEGORY_ALTERNATIVE for this data URI, with
	  // NotesList named as the caller component.
	  intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
	  menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
			  new ComponentName(this, NotesList.class), null, intent, 0, null);
	  
	  // For a new budget everything just added is removed, so the menu shows no options until a
	  // stored row is being edited.
	  if(!is_update)
		  menu.clear();
	  
	  return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * On selecting action bar icons
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	   
		Intent intent;
	    switch (item.getItemId()) {
	    case R.id.menu_delete:
	    	// Deletes the row at the intent's base URI with budgetId appended, then closes the
	    	// screen.
	    	Uri budgetUri = ContentUris.withAppendedId(getIntent().getData(), budgetId);
	    	getContentResolver().delete(budgetUri, null, null);
	    	finish();
	        return true;
	        
	    case R.id.menu_addexpenditure:
	    	// Passes only the id matching budgetType, as a string, under the payment key for that
	    	// type, and marks the new payment as a debit.
	    	intent = new Intent(getBaseContext(), AddPayment.class);
	    	if(budgetType == Utils.BUDGET_TYPE_ACCOUNT)
	    		intent.putExtra(Payment.ACCOUNT_ID, ""+accountId);    	
	    	else if(budgetType == Utils.BUDGET_TYPE_CATEGORY)
	    		intent.putExtra(Payment.CATERGORY_ID, ""+categoryId);
	    	else if(budgetType == Utils.BUDGET_TYPE_CONTACT)
	    		intent.putExtra(Payment.CONTACT_ID, ""+contactId);    	
	    	intent.putExtra(Utils.PAYMENT_TYPE_KEY, ""+Utils.DEBIT);
	    	startActivity(intent);
	        return true;
	        
	    case R.id.menu_addrevenue:
	    	// Same as the expenditure case above but marks the new payment as a credit.
	    	intent = new Intent(getBaseContext(), AddPayment.class);
	    	if(budgetType == Utils.BUDGET_TYPE_ACCOUNT)
	    		intent.putExtra(Payment.ACCOUNT_ID, ""+accountId);    	
	    	else if(budgetType == Utils.BUDGET_TYPE_CATEGORY)
	    		intent.putExtra(Payment.CATERGORY_ID, ""+categoryId);
	    	else if(budgetType == Utils.BUDGET_TYPE_CONTACT)
	    		intent.putExtra(Payment.CONTACT_ID, ""+contactId);    	
	    	intent.putExtra(Utils.PAYMENT_TYPE_KEY, ""+Utils.CREDIT);
	    	startActivity(intent);
	        return true;
	        
	    case R.id.menu_view_trans:
	    	intent = new Intent(getBaseContext(), ViewTransaction.class);
	    	// Passes the budget id as a string under the Budget.TYPE key for ViewTransaction.
	    	intent.putExtra(Budget.TYPE, ""+budgetId);
	    	startActivity(intent);
            return true;
	       
	    default:
	       return super.onOptionsItemSelected(item);
	    }
	}
	
	/**
	 * if the amount icon is clicked, a calculator is called
	 */
	private void showCalculator(){
		Intent intent = new Intent(context, Calculator.class);
		// Calculator answers Utils.CALC_REQUEST with Utils.CALC_RESPONSE. Only that pair
		// is accepted in onActivityResult.
		intent.putExtra(Utils.CALC_FROM_PAYMENT, 1);
		// An empty field sends no amount; otherwise the text goes to the calculator with the
		// locale separator swapped for a dot.
		if(amount.getText().toString().length()>0){
			intent.putExtra(Payment.AMOUNT, amount.getText().toString().replace(decimalSeparator, "."));
		}
		startActivityForResult(intent, Utils.CALC_REQUEST);
	}
	
	/**
	 * Get the selected amount from calculator and show in the amount field
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
           // Any other request or result code is ignored, and the returned dot-form value is shown
           // with the locale separator.
           if (requestCode == Utils.CALC_REQUEST && resultCode == Utils.CALC_RESPONSE) {
			String value = (String) data.getExtras().get(Utils.CALC_VALUE);
			value = value.replace(".", decimalSeparator);
			amount.setText(value);
            }
    }
	
	/**
	 * if budget type account or category or contact is clicked,shows the list of accounts/category/contact
	 */
	protected void showList() {
		// Opens the picker for the current type; an unknown type is reset to account first so the
		// form and the opened list agree.
		if(budgetType == Utils.BUDGET_TYPE_ACCOUNT)
    		showAccountsList();    	
    	else if(budgetType == Utils.BUDGET_TYPE_CATEGORY)
    		showCategoriesList();
    	else if(budgetType == Utils.BUDGET_TYPE_CONTACT)
    		showContactsList();
    	else{
    		budgetTypeSpinner.setSelection(0);
			budgetType = Utils.BUDGET_TYPE_ACCOUNT;
			typeNameTextview.setText(R.string.account_name);
    		showAccountsList();
    	}
	}

	/**
	 * shows the list of contacts
	 */
	protected void showContactsList() {
		
    	LayoutInflater factory = LayoutInflater.from(context);
		// Inflates a fresh dialog layout on each call, so every open builds a new list and a new
		// adapter.
		final View textEntryView = factory.inflate(R.layout.list_without_header_button, (ViewGroup) findViewById(R.id.list_layout));
		
		//define a new Builder to create a dialog box
		AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setView(textEntryView);
		final Dialog dialog = alert.create();
					
		ListView list_names = ((ListView) textEntryView.findViewById(R.id.list));
		
		String[] from = new String[] {Contact.CONTACT_NAME};

	    // Queries every contact with no filter, replacing the cursor the click handler below
	    // searches.
	    allContactsCursor = managedQuery(Contact.CONTENT_URI, ContactsList.PROJECTION, null, null, Contact.DEFAULT_SORT_ORDER);
	    allContactsCursor.moveToFirst();
	    SimpleCursorAdapter adapter = new SimpleCursorAdapterContactList(this, R.layout.list_item, allContactsCursor, from, new int[] {android.R.id.text1, android.R.id.text2});
	    list_names.setAdapter(adapter);
	    list_names.setBackgroundColor(Color.rgb(255, 255, 255));
		list_names.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider)));
		list_names.setDividerHeight(1);
		list_names.setOnItemClickListener(new AdapterView.OnItemClickListener(){				
		@Override
		public void onItemClick(AdapterView av, View view, int position, long id_long) {
	    	// id_long is the adapter's row id taken from the cursor's _id column. The loop scans
	    	// from the first row to the matching id, copies the name and stores it in the outer
	    	// contactId; with no match nothing changes, but the dialog is still dismissed.
	    	allContactsCursor.moveToFirst();
        	for (int i = 0; i < allContactsCursor.getCount(); i++) {		        		
        		long contactId = allContactsCursor.getLong(allContactsCursor.getColumnIndex("_id"));
				if(id_long==contactId){
        			typeName.setText(allContactsCursor.getString(allContactsCursor.getColumnIndex(Contact.CONTACT_NAME)));
        			AddBudget.this.contactId = contactId;
        			break;
        		}
				allContactsCursor.moveToNext();
			} 
			
		    dialog.dismiss();
		}
		});
		
		TextView title = (TextView)textEntryView.findViewById(R.id.title);
		title.setText(R.string.contact);
		
		// Starts AddContact without closing the dialog; the list shown is the one queried when the
		// dialog was built.
		Button addToList = (Button)textEntryView.findViewById(R.id.add_to_list);
		addToList.setText(R.string.add_contact);
		addToList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(AddBudget.this.context, AddContact.class);
		        startActivity(myIntent);
                
		    }
		});
		
		// Tells the list to redraw from the adapter's current cursor before the dialog is shown.
		adapter.notifyDataSetChanged();
		
		dialog.show();
	}
	
	/**
	 * shows the list of categories
	 */
	protected void showCategoriesList() {
		
    	LayoutInflater factory = LayoutInflater.from(context);
		final View textEntryView = factory.inflate(R.layout.list_without_header_button, (ViewGroup) findViewById(R.id.list_layout));
		
		//define a new Builder to create a dialog box
		AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setView(textEntryView);
		final Dialog dialog = alert.create();
					
		ListView list_names = ((ListView) textEntryView.findViewById(R.id.list));
		
		String[] from = new String[] {Category.CATERGORY_NAME};
		
		// Limits the picker to categories whose type is global or expenditure.
		String categorySelection = Category.CATERGORY_TYPE+" = "+Utils.CATEGORY_TYPE_GLOBAL+"  OR  "+Category.CATERGORY_TYPE
								 +" = "+Utils.CATEGORY_TYPE_EXPENDITURE;
	    allCategoriesCursor = managedQuery(Category.CONTENT_URI, CategoryList.PROJECTION, categorySelection, null, Category.DEFAULT_SORT_ORDER);
	    allCategoriesCursor.moveToFirst();
	    SimpleCursorAdapter adapter = new SimpleCursorAdapterCategoryList(this, R.layout.list_item, allCategoriesCursor, from, new int[] {android.R.id.text1, android.R.id.text2});
	    list_names.setAdapter(adapter);
	    list_names.setBackgroundColor(Color.rgb(255, 255, 255));
		list_names.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider)));
		list_names.setDividerHeight(1);
		list_names.setOnItemClickListener(new AdapterView.OnItemClickListener(){				
		@Override
		public void onItemClick(AdapterView av, View view, int position, long id_long) {
	    	// Scans from the first row to the clicked _id and stores it in the outer categoryId;
	    	// with no match the previous pick is kept.
	    	allCategoriesCursor.moveToFirst();
        	for (int i = 0; i < allCategoriesCursor.getCount(); i++) {		        		
        		long categoryId = allCategoriesCursor.getLong(allCategoriesCursor.getColumnIndex("_id"));
				if(id_long==categoryId){
        			typeName.setText(allCategoriesCursor.getString(allCategoriesCursor.getColumnIndex(Category.CATERGORY_NAME)));
        			AddBudget.this.categoryId = categoryId;
        			break;
        		}
				allCategoriesCursor.moveToNext();
			}
			
		    dialog.dismiss();
		}
		});
		
		TextView title = (TextView)textEntryView.findViewById(R.id.title);
		title.setText(R.string.category);
		
		Button addToList = (Button)textEntryView.findViewById(R.id.add_to_list);
		addToList.setText(R.string.add_category);
		addToList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts AddCategory while the dialog stays open.
				Intent myIntent = new Intent(AddBudget.this.context, AddCategory.class);
		        startActivity(myIntent);
                
		    }
		});
		
		adapter.notifyDataSetChanged();
		
		dialog.show();
	}

	/**
	 * shows the list of accounts
	 */
	protected void showAccountsList() {
    	LayoutInflater factory = LayoutInflater.from(context);
		final View textEntryView = factory.inflate(R.layout.list_without_header_button, (ViewGroup) findViewById(R.id.list_layout));
		
		//define a new Builder to create a dialog box
		AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setView(textEntryView);
		final Dialog dialog = alert.create();
					
		ListView list_names = ((ListView) textEntryView.findViewById(R.id.list));
		
		String[] from = new String[] {Account.ACCOUNT_NAME};

	    // Queries every account with no filter, replacing the cursor the click handler searches.
	    allAccountsCursor = managedQuery(Account.CONTENT_URI, AccountsList.PROJECTION, null, null, Account.DEFAULT_SORT_ORDER);
	    allAccountsCursor.moveToFirst();
	    SimpleCursorAdapter simpleCursorAdapterAccountList = new SimpleCursorAdapterAccountList(this, R.layout.list_item, allAccountsCursor, from, new int[] {android.R.id.text1, android.R.id.text2});
	    list_names.setAdapter(simpleCursorAdapterAccountList);
	    list_names.setBackgroundColor(Color.rgb(255, 255, 255));
		list_names.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider)));
		list_names.setDividerHeight(1);
		
		list_names.setOnItemClickListener(new AdapterView.OnItemClickListener(){				
		@Override
		public void onItemClick(AdapterView av, View view, int position, long id_long) {
        	// Scans from the first row to the clicked _id, copies the account name and stores its
        	// id in accountId; with no match the previous pick is kept.
        	allAccountsCursor.moveToFirst();
        	for (int i = 0; i < allAccountsCursor.getCount(); i++) {		        		
        		long accId = allAccountsCursor.getLong(allAccountsCursor.getColumnIndex("_id"));
				if(id_long==accId){
					typeName.setText(allAccountsCursor.getString(allAccountsCursor.getColumnIndex(Account.ACCOUNT_NAME)));
        			accountId = accId;
        			break;
        		}
				allAccountsCursor.moveToNext();
			}
        	
		    dialog.dismiss();
		}
		});
		
		TextView title = (TextView)textEntryView.findViewById(R.id.title);
		title.setText(R.string.accounts);
		
		Button addToList = (Button)textEntryView.findViewById(R.id.add_to_list);
		addToList.setText(R.string.add_account);
		addToList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts AddAccount while the dialog stays open.
				Intent myIntent = new Intent(AddBudget.this.context, AddAccount.class);
		        startActivity(myIntent);
                
		    }
		});
		
		simpleCursorAdapterAccountList.notifyDataSetChanged();
		
		dialog.show();
	}
	
	/**
	 * Inserts the budget data in the database
	 */
	boolean saveBudget() {
		
		// Checks run in a fixed order: the id for the current type, then an empty amount, then an
		// amount that fails to parse or is not positive; the first failure shows a toast and
		// returns false without writing.
		if(budgetType == Utils.BUDGET_TYPE_ACCOUNT && accountId==0){
			Toast.makeText(getBaseContext(), R.string.invalid_account, Toast.LENGTH_SHORT).show();
			return false;
		}
		if(budgetType == Utils.BUDGET_TYPE_CATEGORY && categoryId==0){
			Toast.makeText(getBaseContext(), R.string.invalid_category, Toast.LENGTH_SHORT).show();
			return false;
		}
		if(budgetType == Utils.BUDGET_TYPE_CONTACT && contactId==0){	
			Toast.makeText(getBaseContext(), R.string.invalid_contact, Toast.LENGTH_SHORT).show();
			return false;
		}
		DateSerializer serializer = new DateSerializer();
		ContentValues values = new ContentValues();

        // Type and type id are stored as strings; only the id matching budgetType is written.
        values.put(Budget.TYPE, budgetType+"");
        if(budgetType == Utils.BUDGET_TYPE_ACCOUNT)
    		values.put(Budget.TYPE_ID, accountId+"");    	
    	else if(budgetType == Utils.BUDGET_TYPE_CATEGORY)
    		values.put(Budget.TYPE_ID, categoryId+"");
    	else if(budgetType == Utils.BUDGET_TYPE_CONTACT)
    		values.put(Budget.TYPE_ID, contactId+"");   
    	
    	// Finds the duration by comparing the selected text with the same resource strings that
    	// filled the spinner, falling back to monthly.
    	String select_budget_duration = budgetDurationSpinner.getSelectedItem().toString();
		if(select_budget_duration.equals(resources.getString(R.string.budget_duration_daily))){
			values.put(Budget.DURATION, Utils.BUDGET_DURATION_DAILY);
		}else if(select_budget_duration.equals(resources.getString(R.string.budget_duration_weekly))){
			values.put(Budget.DURATION, Utils.BUDGET_DURATION_WEEKLY);
		}else if(select_budget_duration.equals(resources.getString(R.string.budget_duration_monthly))){
			values.put(Budget.DURATION, Utils.BUDGET_DURATION_MONTHLY);
		}else if(select_budget_duration.equals(resources.getString(R.string.budget_duration_yearly))){
			values.put(Budget.DURATION, Utils.BUDGET_DURATION_YEARLY);
		}else{
			values.put(Budget.DURATION, Utils.BUDGET_DURATION_MONTHLY);
		}	
    	
    	
        String am = amount.getText().toString();
		if(am.trim().equals("")){
			Toast.makeText(context, R.string.amount_empty, Toast.LENGTH_SHORT).show();
			return false;
		}
		// With a comma locale "12,50" becomes "12.50", parses to 12.5, passes the positive check
		// and is stored as the text "12.50"; "0" or "-3" hits the invalid toast, and "abc" throws
		// and lands in the catch.
		am = am.replace(decimalSeparator, ".");
		
		//Check validity of amount value
		try{
			if(Double.parseDouble(am)<=0){
				Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT).show();
				return false;
			}
			values.put(Budget.AMOUNT, am);
		}catch(Exception e){
				Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT).show();
			return false;
		}
        
        if(notify.isChecked())
			values.put(Budget.NOTIFY, Utils.BUDGET_NOTIFY_TRUE);
		else	 
			values.put(Budget.NOTIFY, Utils.BUDGET_NOTIFY_FALSE);

        values.put(Budget.BUDGET_DESCRIPTION, budget_description.getText().toString());      
        // Stamps the row with the current serialized date under the Payment.CREATED_DATE column
        // name.
        values.put(Payment.CREATED_DATE, serializer.getSerializedDate());
        
        // Inserts at Budget.CONTENT_URI directly, not at the intent's data URI.
        getContentResolver().insert(Budget.CONTENT_URI, values);
		
	    Toast.makeText(getBaseContext(), R.string.budget_added, Toast.LENGTH_SHORT).show();

	    return true;
	}
	
	/**
	 * Updates the budget data in the database
	 */
	boolean updateBudget() {
		// Runs the same checks in the same order as saveBudget before anything is written.
		if(budgetType == Utils.BUDGET_TYPE_ACCOUNT && accountId==0){
			Toast.makeText(getBaseContext(), R.string.invalid_account, Toast.LENGTH_SHORT).show();
			return false;
		}
		if(budgetType == Utils.BUDGET_TYPE_CATEGORY && categoryId==0){
			Toast.makeText(getBaseContext(), R.string.invalid_category, Toast.LENGTH_SHORT).show();
			return false;
		}
		if(budgetType == Utils.BUDGET_TYPE_CONTACT && contactId==0){	
			Toast.makeText(getBaseContext(), R.string.invalid_contact, Toast.LENGTH_SHORT).show();
			return false;
		}
		DateSerializer serializer = new DateSerializer();
		ContentValues values = new ContentValues();

        values.put(Budget.TYPE, budgetType+"");
        if(budgetType == Utils.BUDGET_TYPE_ACCOUNT)
    		values.put(Budget.TYPE_ID, accountId+"");    	
    	else if(budgetType == Utils.BUDGET_TYPE_CATEGORY)
    		values.put(Budget.TYPE_ID, categoryId+"");
    	else if(budgetType == Utils.BUDGET_TYPE_CONTACT)
    		values.put(Budget.TYPE_ID, contactId+"");   
    	
    	String select_budget_duration = budgetDurationSpinner.getSelectedItem().toString();
		if(select_budget_duration.equals(resources.getString(R.string.budget_duration_daily))){
			values.put(Budget.DURATION, Utils.BUDGET_DURATION_DAILY);
		}else if(select_budget_duration.equals(resources.getString(R.string.budget_duration_weekly))){
			values.put(Budget.DURATION, Utils.BUDGET_DURATION_WEEKLY);
		}else if(select_budget_duration.equals(resources.getString(R.string.budget_duration_monthly))){
			values.put(Budget.DURATION, Utils.BUDGET_DURATION_MONTHLY);
		}else if(select_budget_duration.equals(resources.getString(R.string.budget_duration_yearly))){
			values.put(Budget.DURATION, Utils.BUDGET_DURATION_YEARLY);
		}else{
			values.put(Budget.DURATION, Utils.BUDGET_DURATION_MONTHLY);
		}	
    	
    	
        String am = amount.getText().toString();
		if(am.trim().equals("")){
			Toast.makeText(context, R.string.amount_empty, Toast.LENGTH_SHORT).show();
			return false;
		}
		am = am.replace(decimalSeparator, ".");
		
		//Check validity of amount value
		try{
			if(Double.parseDouble(am)<=0){
				Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT).show();
				return false;
			}
			values.put(Budget.AMOUNT, am);
		}catch(Exception e){
				Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT).show();
			return false;
		}
        
        if(notify.isChecked())
			values.put(Budget.NOTIFY, Utils.BUDGET_NOTIFY_TRUE);
		else	 
			values.put(Budget.NOTIFY, Utils.BUDGET_NOTIFY_FALSE);

        values.put(Budget.BUDGET_DESCRIPTION, budget_description.getText().toString());       
        // The date column is rewritten with the current date on each update, so it holds the time
        // of the last save, not of creation.
        values.put(Payment.CREATED_DATE, serializer.getSerializedDate());
        
        // Updates only the row whose id was loaded in onCreate, appended to the intent's base URI.
        Uri budgetUri = ContentUris.withAppendedId(getIntent().getData(), budgetId);
        getContentResolver().update(budgetUri, values, null, null);
	    
	    Toast.makeText(getBaseContext(), R.string.budget_updated, Toast.LENGTH_SHORT).show();
	    
	    return true;
	}
	
	/**
	 * Builds the pop up menu window
	 */
	public PopupWindow popupWindowDogs() {

	    // initialize a pop up window type
	    PopupWindow popupWindow = new PopupWindow(this);

	    // the drop down list is a list view
	    ListView listViewDogs = new ListView(this);

	    // set our adapter and pass our pop up window contents
	    listViewDogs.setAdapter(dogsAdapter(popUpContents));

	    // disable the scrolling cache
	    listViewDogs.setScrollingCacheEnabled(false);

	    // set the item click listener
	    listViewDogs.setOnItemClickListener(this);

	    // some other visual settings
	    popupWindow.setFocusable(true);
	    // Width is 190 converted through Utils.GetDipsFromPixel; height follows the list's
	    // content.
	    popupWindow.setWidth(Utils.GetDipsFromPixel(190, getResources()));
	    popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

	    // set the list view as pop up window content
	    popupWindow.setContentView(listViewDogs);

	    return popupWindow;
	}
	
	/**
	 * Adapter for the pop up menu items, each given as "text::id"
	 */
	private ArrayAdapter<String> dogsAdapter(String[] objects) {
		
		// getView builds a new TextView for every row, ignoring convertView, and each entry must
		// contain "::" or reading values[1] throws ArrayIndexOutOfBoundsException.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, objects) {
	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	 
	        	String[] values = getItem(position).split("::");
	            // setting the ID and text for every items in the list
	            String text = values[0];
	            String id = values[1];
	 
	            // visual settings for the list item
	            TextView listItem = new TextView(AddBudget.this);
	 
	            listItem.setText(text);
	            // The tag carries the resource id as text, which onItemClick parses back to an int
	            // to choose the action.
	            listItem.setTag(id);
	            listItem.setTextSize(20);
	            listItem.setPadding(10, 10, 10, 10);
	            // White text, with no background set on the row.
	            listItem.setTextColor(Color.WHITE);
	                  
	            return listItem;
	        }
	    };
	 
	    return adapter;

	}

	/**
	 * Click to the menu popped up
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int pos, long id) {
		// The cast holds because each popup row was created with AddBudget.this as its context.
		AddBudget activity = (AddBudget)v.getContext();
	     
	    Animation animation = AnimationUtils.loadAnimation(v.getContext(), android.R.anim.fade_in);
	    // A 10 ms fade-in gives brief feedback on the tapped row before the popup closes.
	    animation.setDuration(10);
	    v.startAnimation(animation);
	    activity.popupWindowDogs.dismiss();
	    // Converts the tag back to the string resource id stored in popUpContents; a tag that is
	    // not a number would throw NumberFormatException.
	    int id_val = Integer.parseInt(((TextView)v).getTag().toString());
	    
	    Intent intent;
	    // Delete and view-transactions build the same URI and extras as the options menu handlers.
	    if(id_val==R.string.menu_delete){
	    	Uri budgetUri = ContentUris.withAppendedId(getIntent().getData(), budgetId);
	    	getContentResolver().delete(budgetUri, null, null);
	    	finish();
	    }else if(id_val==R.string.menu_view_trans){
	    	intent = new Intent(getBaseContext(), ViewTransaction.class);
	    	intent.putExtra(Budget.TYPE, ""+budgetId);
	    	startActivity(intent);
	    }else if(id_val==R.string.add_revenue){
	    	// Mirrors the options menu's revenue case: the id for the current type plus a CREDIT
	    	// payment type.
	    	intent = new Intent(getBaseContext(), AddPayment.class);
	    	if(budgetType == Utils.BUDGET_TYPE_ACCOUNT)
	    		intent.putExtra(Payment.ACCOUNT_ID, ""+accountId);    	
	    	else if(budgetType == Utils.BUDGET_TYPE_CATEGORY)
	    		intent.putExtra(Payment.CATERGORY_ID, ""+categoryId);
	    	else if(budgetType == Utils.BUDGET_TYPE_CONTACT)
	    		intent.putExtra(Payment.CONTACT_ID, ""+contactId);    	
	    	intent.putExtra(Utils.PAYMENT_TYPE_KEY, ""+Utils.CREDIT);
	    	startActivity(intent);
	    }
	    else if(id_val==R.string.add_expenditure){
	    	// Mirrors the options menu's expenditure case: the id for the current type plus a
	    	// DEBIT payment type.
	    	intent = new Intent(getBaseContext(), AddPayment.class);
	    	if(budgetType == Utils.BUDGET_TYPE_ACCOUNT)
	    		intent.putExtra(Payment.ACCOUNT_ID, ""+accountId);    	
	    	else if(budgetType == Utils.BUDGET_TYPE_CATEGORY)
	    		intent.putExtra(Payment.CATERGORY_ID, ""+categoryId);
	    	else if(budgetType == Utils.BUDGET_TYPE_CONTACT)
	    		intent.putExtra(Payment.CONTACT_ID, ""+contactId);    	
	    	intent.putExtra(Utils.PAYMENT_TYPE_KEY, ""+Utils.DEBIT);
	    	startActivity(intent);
	    }
	}

}
