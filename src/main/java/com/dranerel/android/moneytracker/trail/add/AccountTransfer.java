/*
 * Records a transfer of money between two accounts as a Payment row of type ACCOUNT_TRANSFER, or
 * edits or deletes an existing one. onCreate loads every account into one cursor that backs a
 * shared picker dialog, and it fills the form from a payment row when the intent carries a
 * matching "_id" extra, which switches the screen into update mode. The isFromAccountClick and
 * isToAccountClick flags tell the shared dialog's click handler which field to fill.
 * transferAmount validates the form, inserts or updates through the content resolver, runs the
 * budget check for both accounts and finishes. In update mode an overflow popup and the options
 * menu can also delete the row by paymentId.
 */
package com.dranerel.android.moneytracker.trail.add;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.dranerel.android.moneytracker.trail.AccountsList;
import com.dranerel.android.moneytracker.trail.MainActivity;
import com.dranerel.android.moneytracker.trail.NotesList;
import com.dranerel.android.moneytracker.trail.Preferences;
import com.dranerel.android.moneytracker.trail.R;
import com.dranerel.android.moneytracker.trail.Utils;
import com.dranerel.android.moneytracker.trail.adapter.SimpleCursorAdapterAccountList;
import com.dranerel.android.moneytracker.trail.db.Account;
import com.dranerel.android.moneytracker.trail.db.DateSerializer;
import com.dranerel.android.moneytracker.trail.db.Payment;
import com.dranerel.android.moneytracker.trail.tools.calc.Calculator;

import java.text.DecimalFormatSymbols;
import java.util.Calendar;

public class AccountTransfer extends Activity implements OnItemClickListener {
	
	/**
	 * Selected date; month is zero-based as Calendar and DatePicker give it, and updateDate adds
	 * one only for display.
	 */
	int year;
	int month;
	int day;
	
	Button save;
	Button cancel;
	EditText fromAccount;
	EditText toAccount;	
	/**
	 * Ids of the chosen accounts; 0 means none chosen, which transferAmount rejects.
	 */
	long fromId = 0;
	long toId = 0;
	EditText amount;
	ImageView amountIcon;
	EditText date;
	ImageView dateIcon;
	
	Button transfer;
	
	/**
	 * Records which field opened the shared accounts dialog; each field's click sets one flag true
	 * and the other false.
	 */
	boolean isFromAccountClick = false;
	boolean isToAccountClick = false;
	
	/**
	 * The locale's decimal separator, swapped with "." whenever an amount moves between the text
	 * field and storage or the calculator, so stored amounts use a dot.
	 */
	String decimalSeparator = "";
	Context context;
	
	Dialog dialog;
	/**
	 * Cursor over all accounts; it backs the dialog list and is scanned row by row wherever an
	 * account id must be mapped to its name.
	 */
	Cursor allAccountsCursor;
	
	AdView mAdView;
	
	/**
	 * Set only when the intent's "_id" matches a payment row; it makes save update instead of
	 * insert and enables delete.
	 */
	boolean is_update=false;
	long paymentId=0;
	
	/**
	 * Each entry is "label::resourceId", split apart again in dogsAdapter and onItemClick.
	 */
	String[] popUpContents;
	PopupWindow popupWindowDogs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_transfer);
		
		// Starts the Mobile Ads SDK; the completion callback does nothing.
		MobileAds.initialize(getBaseContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
		
		// Any exception while setting up the ad is printed and skipped, so the rest of the form
		// still gets built.
		try {
			// admob code...
	  		mAdView = (AdView) findViewById(R.id.adView);
	        // The ad stays hidden until it loads, and is hidden again if loading fails.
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
	        AdRequest adRequest  = 	new AdRequest.Builder().build();
	        mAdView.loadAd(adRequest);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		
		Intent intent = getIntent();
    	// Inits the data if there isn't in the intent
        // A default URI is needed because the payment query, the delete actions and the
        // alternative-menu intent all build on getIntent().getData().
        if (intent.getData() == null) {
        	intent.setData(Payment.CONTENT_URI);
        }
            
        context = this;
		
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(R.string.transfer_amount);
		
		save = (Button)findViewById(R.id.save);		
		save.setText(R.string.transfer_amount);
		cancel = (Button)findViewById(R.id.cancel);
		
		// For example, a German locale yields ",", so "12.5" is shown as "12,5".
		decimalSeparator = ""+(new DecimalFormatSymbols()).getDecimalSeparator();
		fromAccount = (EditText)findViewById(R.id.from_account);
		toAccount = (EditText)findViewById(R.id.to_account);
		amount = (EditText)findViewById(R.id.amount);
		amountIcon = (ImageView)findViewById(R.id.amount_icon);
		
		date = (EditText)findViewById(R.id.date);
		dateIcon = (ImageView)findViewById(R.id.date_icon);
		
		// Both account fields open the same dialog, so the flags must be set before it is shown
		// for the item click to fill the right field.
		fromAccount.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				isFromAccountClick = true;
				isToAccountClick = false;
				showAccountsList();
			}
		});
		
		toAccount.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				isToAccountClick = true;
				isFromAccountClick = false;
				showAccountsList();
			}
		});
		
		// The calculator's result returns through onActivityResult.
		amountIcon.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				showCalculator();
			}
		});
		// get the current date
		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		// display the current date (this method is below)
		updateDate();
		// add a click listener to the date field
		date.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {			
				// The picker opens on the current year, month and day; the chosen date arrives in
				// dateSetListener.
				new DatePickerDialog(context, dateSetListener, year, month, day).show();
				
			}
		});
		dateIcon.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {			
				new DatePickerDialog(context, dateSetListener, year, month, day).show();				
			}
		});
		
		save.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				transferAmount();	
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();				
			}
		});
		
		// The accounts list is inflated once into one AlertDialog that every account-field click
		// reuses.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.list_without_header_button,
		                               (ViewGroup) findViewById(R.id.list_layout));

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(layout);
		dialog = builder.create();
		ListView list = (ListView)layout.findViewById(R.id.list);
		
		String[] from = new String[] {Account.ACCOUNT_NAME};
		int[] to;
			to = new int[] { android.R.id.text1, android.R.id.text2};
		
		// managedQuery lets the activity manage the cursor's lifecycle; moveToFirst puts it on the
		// first row before the adapter reads it.
		allAccountsCursor = managedQuery(Account.CONTENT_URI, AccountsList.PROJECTION, null, null, Account.DEFAULT_SORT_ORDER);
		allAccountsCursor.moveToFirst();
		
		SimpleCursorAdapter adapter = new SimpleCursorAdapterAccountList(context, R.layout.list_item, allAccountsCursor, from, to);
		list.setAdapter(adapter);
		
		/*
		 * If clicked item from the payment list in main activity
		 * Check for the payment id in intent
		 */
		if (intent.hasExtra("_id")) {
			String paymentIdExtra = getIntent().getStringExtra("_id");
			
			String[] projection = new String[] {
				"_id",
				Payment.TYPE,
				Payment.AMOUNT,
				Payment.SOURCE_ACCOUNT_ID,
				Payment.DESTINATION_ACCOUNT_ID,
				Payment.PAYMENT_DATE
			};
			String selection = "_id = ?";
			// The id extra is passed as a bound selection argument rather than concatenated into
			// the SQL.
			String[] selectionArgs = new String[] { String.valueOf(paymentIdExtra) };
			//Query the database to find the payment id from the database
			Cursor paymentCursor = managedQuery(getIntent().getData(), projection, selection, selectionArgs, Payment.DEFAULT_SORT_ORDER);
			// With no matching row the screen stays in insert mode with a blank form.
			if (paymentCursor.getCount() > 0) {
				paymentCursor.moveToFirst();
				is_update=true;
				save.setText(R.string.update);
				
				paymentId = paymentCursor.getLong(paymentCursor.getColumnIndex("_id"));
				fromId = paymentCursor.getLong(paymentCursor.getColumnIndex(Payment.SOURCE_ACCOUNT_ID));
				toId = paymentCursor.getLong(paymentCursor.getColumnIndex(Payment.DESTINATION_ACCOUNT_ID));
				//set the amount details
				double _amount = paymentCursor.getDouble(paymentCursor.getColumnIndex(Payment.AMOUNT));
				// The stored double is rounded by Preferences and its dot replaced, so 12.5
				// appears as "12,5" under a comma locale.
				String amt = Preferences.getRoundOffAmount(""+_amount);
				amount.setText(amt.replace(".", decimalSeparator));
				//set the date
				long _payment_date = paymentCursor.getLong(paymentCursor.getColumnIndex(Payment.PAYMENT_DATE));				
				// DateSerializer turns the stored long back into year, month and day, which then
				// drive the date field and the picker.
				DateSerializer _dateSerializer = new DateSerializer(_payment_date);				
				year = _dateSerializer.getYear();
				month = _dateSerializer.getMonth();
				day = _dateSerializer.getDay();
				updateDate();				
				allAccountsCursor.moveToFirst();
				// One pass fills both names; because of the else-if, an account equal to both ids
				// only fills the from field.
				for(int i=0; i<allAccountsCursor.getCount(); i++) {
					long _accountId = allAccountsCursor.getLong(allAccountsCursor.getColumnIndex("_id"));
					if(fromId == _accountId) {
						fromAccount.setText(allAccountsCursor.getString(allAccountsCursor.getColumnIndex(Account.ACCOUNT_NAME)));
					}
					else if(toId == _accountId) {
						toAccount.setText(allAccountsCursor.getString(allAccountsCursor.getColumnIndex(Account.ACCOUNT_NAME)));						
					}
					allAccountsCursor.moveToNext();
				}
			}
		}
		
		/*
		 * If clicked item from the list in Account tab of main act
		 * Check of the account id in intent
		 */
		if (intent.hasExtra(Payment.ACCOUNT_ID)) {
			// A missing or non-numeric extra leaves 0, so no account is preselected; otherwise the
			// scan stops at the first account whose id matches.
			long _fromId = 0;
			try {
				_fromId = Long.parseLong(getIntent().getStringExtra(Payment.ACCOUNT_ID));
			}
			catch (Exception e) {
			}
			if(_fromId > 0) {			
				allAccountsCursor.moveToFirst();
				for(int i=0; i<allAccountsCursor.getCount(); i++) {
					long _accountId = allAccountsCursor.getLong(allAccountsCursor.getColumnIndex("_id"));
					if(_fromId == _accountId) {
						fromAccount.setText(allAccountsCursor.getString(allAccountsCursor.getColumnIndex(Account.ACCOUNT_NAME)));
						fromId = _accountId;
						break;
					}
					allAccountsCursor.moveToNext();
				}
			}
		}
		
		// handling item click
		final Dialog _dialog = dialog;
		list.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider)));
		list.setDividerHeight(1);
		list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView a, View v, int i, long id) {
				// Finds the clicked row by comparing the adapter's row id with each account's _id;
				// the dialog is dismissed even if no id matches or neither flag is set.
				allAccountsCursor.moveToFirst();
				for(int j=0; j<allAccountsCursor.getCount(); j++) {
					long _accountId = allAccountsCursor.getLong(allAccountsCursor.getColumnIndex("_id"));
					if(id == _accountId) {
						if(isFromAccountClick) {
							fromAccount.setText(allAccountsCursor.getString(allAccountsCursor.getColumnIndex(Account.ACCOUNT_NAME)));
							fromId = _accountId;							
						}
						else if(isToAccountClick) {
							toAccount.setText(allAccountsCursor.getString(allAccountsCursor.getColumnIndex(Account.ACCOUNT_NAME)));
							toId = _accountId;
						}
						break;
					}
					allAccountsCursor.moveToNext();
				}
				_dialog.dismiss();
			}
		});
		
		TextView dialog_title = (TextView)layout.findViewById(R.id.title);
		dialog_title.setText(R.string.accounts);
		
		Button addButton = (Button)layout.findViewById(R.id.add_to_list);
		addButton.setText(R.string.add_account);
		addButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Opens the screen for creating a new account from inside the picker dialog.
				Intent intent = new Intent(context, AddAccount.class);
				startActivity(intent);				
			}
		});
		
		adapter.notifyDataSetChanged();
		
		TextView home_title = (TextView)findViewById(R.id.home);
		home_title.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// CLEAR_TOP brings an existing MainActivity to the front and drops the activities
				// above it; this screen then finishes itself.
				Intent intent = new Intent(context, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
		// The overflow button and its popup are only set up for an existing payment.
		if(is_update){		
	    // The resource id is embedded as text after "::" so onItemClick can parse it back and
	    // choose the action.
	    popUpContents = new String[] {
	    		getString(R.string.menu_delete)+"::"+R.string.menu_delete
	    };
	    // we initialise the popup window here 
	    popupWindowDogs = popupWindowDogs();

		TextView overflowView = (TextView)findViewById(R.id.account_transfer);
		overflowView.setBackgroundResource(R.drawable.ic_action_overflow);
		overflowView.setVisibility(View.VISIBLE);

		
		overflowView.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        // we show the popup window here ad give it the drop down effect
		    	popupWindowDogs.showAsDropDown(v, -1, 0);
		    }
		});
		
	}
	}
	
	/**
	 * Stores the picked date in the fields that transferAmount later saves, then refreshes the
	 * text.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener =
			new DatePickerDialog.OnDateSetListener() {
				@Override
    public void onDateSet(DatePicker view, int yr, int mnth, int dy) {
        year = yr;
        month = mnth;
        day = dy;
        updateDate();
    }
};
	
	/*
	 * Update the date in the date field
	 */
	private void updateDate() {
		// Adds one because month is zero-based: January arrives as 0 and is shown as month 1.
		String formatDate = Preferences.getFormattedDate(context, year, month+1, day);
		date.setText(formatDate);
	}
	
	private void showCalculator() {
		// CALC_FROM_PAYMENT tells the calculator it was opened from a payment; a non-empty amount
		// is sent with a dot, so "12,5" travels as "12.5".
		Intent intent = new Intent(context, Calculator.class);
		intent.putExtra(Utils.CALC_FROM_PAYMENT, 1);
		if(amount.getText().toString().length() > 0)
			intent.putExtra(Payment.AMOUNT, amount.getText().toString().replace(decimalSeparator, "."));
		startActivityForResult(intent, Utils.CALC_REQUEST);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	    

	  // result of the calculator screen
	  if (requestCode == Utils.CALC_REQUEST && resultCode == Utils.CALC_RESPONSE) {
	   Bundle extras = data.getExtras(); 
	   String calValue = (String) extras.get(Utils.CALC_VALUE);
	   amount.setText(calValue.replace(".", decimalSeparator));
	  }
	}
	
	protected void showAccountsList() {
		// Callers set the from/to flags before showing, since the dialog's click handler reads
		// them.
		dialog.show();
	}
	
	/** 
	 * Transfer the amount 
	 */
	void transferAmount() {
		// Checks run in order: source chosen, destination chosen, accounts differ, amount
		// non-empty, amount numeric and positive. The first failure shows a toast and returns
		// without writing anything.
		if(fromId == 0) {
			Toast.makeText(context, R.string.from_account_error, Toast.LENGTH_LONG).show();
			return;
		}
		else if(toId == 0) {
			Toast.makeText(context, R.string.to_account_error, Toast.LENGTH_LONG).show();
			return;
		}
		else if(fromId == toId) {
			Toast.makeText(context, R.string.transfer_same_accounts, Toast.LENGTH_LONG).show();
			return;
		}
		
		// The no-argument DateSerializer supplies the CREATED_DATE value written below.
		DateSerializer _dateSerializer = new DateSerializer();
		
		ContentValues values = new ContentValues();	       
        values.put(Payment.TYPE, Utils.ACCOUNT_TRANSFER);
        values.put(Payment.SOURCE_ACCOUNT_ID, fromId);
        values.put(Payment.DESTINATION_ACCOUNT_ID, toId);
	    String _amount = amount.getText().toString();
	    if(_amount.trim().equals("")) {
	    	Toast.makeText(context, R.string.amount_empty, Toast.LENGTH_SHORT).show();
			return;
	    }
	    else {
	    	// For example, "12,50" becomes "12.50", which parses to 12.5 and passes; "0" or "-3"
	    	// fail the check, and "abc" throws NumberFormatException and is caught. The dot
	    	// string, not the parsed double, is stored.
	    	_amount = _amount.replace(decimalSeparator, ".");
	    	try {
	    		if(Double.parseDouble(_amount) <= 0) {
	    			Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT).show();
			        return;
	    		}
	    		values.put(Payment.AMOUNT, _amount);
	    	}
	    	catch(Exception e) {
	    		Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT).show();
	    		return;
	    	}
	    }
	    
	    // The payment date comes from the picker fields with hour and minute set to zero.
	    DateSerializer _payment_date = new DateSerializer(year, month, day, 0, 0);
	    values.put(Payment.PAYMENT_DATE, _payment_date.getSerializedDate());	
	    // CREATED_DATE is written on updates as well as inserts.
	    values.put(Payment.CREATED_DATE, _dateSerializer.getSerializedDate());	        

	    if(is_update){
	    	// An update targets the single row Payment.CONTENT_URI/paymentId.
	    	Uri paymentUri = ContentUris.withAppendedId(Payment.CONTENT_URI, paymentId);
	    	getContentResolver().update(paymentUri, values, null, null);	
	    	Toast.makeText(getBaseContext(), R.string.amount_transfer_updated, Toast.LENGTH_SHORT).show();
	    }
	    else{
	    	getContentResolver().insert(Payment.CONTENT_URI, values);
	    	Toast.makeText(getBaseContext(), R.string.amount_transferred, Toast.LENGTH_SHORT).show();
	    }
        
	    //checks for any budget set
        Utils.checkIsBudgetExceeded(getBaseContext(), fromId, 0, 0);
        Utils.checkIsBudgetExceeded(getBaseContext(), toId, 0, 0);
        
	    finish();
	}
	/** Prepares the menu */	
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clear the menu
        menu.clear();

        // Rebuild the menu
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.payment_options_menu, menu);

        // Append to the menu items for any other activities that can do stuff with it
        // as well.  This does a query on the system for any activities that
        // implement the ALTERNATIVE_ACTION for our data, adding a menu item
        // for each one that is found.
        Intent intent = new Intent(null, getIntent().getData());
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
                new ComponentName(this, NotesList.class), null, intent, 0, null);
        
        if(!is_update){        
	        // Delete is disabled and hidden for a new transfer, since paymentId is still 0.
	        MenuItem itemdelete = menu.findItem(R.id.menu_delete);
	        itemdelete.setEnabled(false);
	        itemdelete.setVisible(false);
	       
        }

        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
	        case R.id.menu_save:
	        	transferAmount();
	        	return true;  
	        case R.id.menu_cancel:
	            finish();
	            return true;
	        case R.id.menu_delete:
				// getIntent().getData() is never null here because onCreate falls back to
				// Payment.CONTENT_URI, so this builds the URI of the edited row.
				Uri paymentUri = ContentUris.withAppendedId(getIntent().getData(), paymentId);
				getContentResolver().delete(paymentUri, null, null);
				finish();
				return true;
	        }
	        
	    return super.onOptionsItemSelected(item);    
    }
    
    
    /**
     * Builds the overflow popup from popUpContents; this activity is the list's item click
     * listener, so choices land in onItemClick.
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
        // The width is converted by Utils.GetDipsFromPixel from 160 before use.
        popupWindow.setWidth(Utils.GetDipsFromPixel(160,getResources()));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // set the list view as pop up window content
        popupWindow.setContentView(listViewDogs);

        return popupWindow;
    }
    
    private ArrayAdapter<String> dogsAdapter(String dogsArray[]) {
		// getView builds a new TextView for every row, showing the text before "::" and keeping
		// the id after it as the view's tag.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, dogsArray) {
			@Override
    public View getView(int position, View convertView, ViewGroup parent) {

    // setting the ID and text for every items in the list
    String item = getItem(position);String[] itemArr = item.split("::");
    String text = itemArr[0];
    String id = itemArr[1];

    // visual settings for the list item
    TextView listItem = new TextView(AccountTransfer.this);

    listItem.setText(text);
    listItem.setTag(id);
    listItem.setTextSize(20);
    listItem.setPadding(10, 10, 10, 10);
    listItem.setTextColor(Color.WHITE);

    return listItem;
}
};

return adapter;
}

    @Override
public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
// The clicked row's context is this activity, so the cast gives access to its popup.
AccountTransfer  activity  = (AccountTransfer) view
.getContext();

Animation fadeInAnimation = AnimationUtils.loadAnimation(

view.getContext(), android.R.anim.fade_in);

// A 10 ms fade gives brief visual feedback before the popup closes.
fadeInAnimation.setDuration(10);
    
view.startAnimation(fadeInAnimation);

activity.popupWindowDogs.dismiss();
int tag = Integer.parseInt(((TextView) view).getTag().toString());

switch(tag){
    case R.string.menu_delete:{
    Uri paymentUri = ContentUris.withAppendedId(getIntent().getData(), paymentId);
	getContentResolver().delete(paymentUri, null, null);
	finish();
    	
    	break;
    }
    default :
    break;
}

}

}
