/*
 * Binds budget rows to the budget_list_item layout. Each row shows the name of the account,
 * category or contact the budget applies to, its type, spending progress, remaining amount and a
 * spent/limit summary. getView reads the budget's type and type id and looks up the matching name
 * through the ContentResolver. It then asks DBProvider for the expenditure in the budget's period
 * around the year, month and date given to the constructor. That total drives the progress bar,
 * the remaining amount and its colour. changeCursor keeps the stored cursor in step with the
 * superclass.
 */
package com.dranerel.android.moneytracker.trail.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.dranerel.android.moneytracker.trail.AccountsList;
import com.dranerel.android.moneytracker.trail.CategoryList;
import com.dranerel.android.moneytracker.trail.ContactsList;
import com.dranerel.android.moneytracker.trail.Preferences;
import com.dranerel.android.moneytracker.trail.R;
import com.dranerel.android.moneytracker.trail.Utils;
import com.dranerel.android.moneytracker.trail.db.Account;
import com.dranerel.android.moneytracker.trail.db.Budget;
import com.dranerel.android.moneytracker.trail.db.Category;
import com.dranerel.android.moneytracker.trail.db.Contact;
import com.dranerel.android.moneytracker.trail.db.DBProvider;

public class SimpleCursorAdapterBudgetList extends SimpleCursorAdapter {
	private Cursor cursor;
	private Context context;
	/**
	 * These three values are fixed at construction and passed unchanged to DBProvider for every
	 * row, so a different reference date needs a new adapter.
	 */
	int year;
	int month;
	int date;

	public SimpleCursorAdapterBudgetList(Context context, int layout, Cursor c,
			String[] from, int[] to, int year, int month, int date) {
		super(context, layout, c, from, to);
		this.context =context;
		this.cursor = c;
		this.year 	= year;
		this.month 	= month;
		this.date 	= date;
	}

	@Override
	public View getView(int pos, View inView, ViewGroup parent) {
		View v = inView;
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.budget_list_item, parent, false);
		}

		TextView budgetName 		= (TextView) v.findViewById(R.id.item_title);
		TextView description 		= (TextView) v.findViewById(R.id.description);
		TextView amount 			= (TextView) v.findViewById(R.id.amount);
		TextView budgetTypeName 	= (TextView) v.findViewById(R.id.budget_type);
		
		ProgressBar progress 		= (ProgressBar) v.findViewById(R.id.progress);
		TextView summary 			= (TextView) v.findViewById(R.id.summary);

		// Every budget column read below comes from this row, so the move must come first.
		this.cursor.moveToPosition(pos);

		int type 			= cursor.getInt(cursor.getColumnIndex(Budget.TYPE));			
		
		
		/**
		 * 
		 * Checking for budget type
		 */
		ContentResolver contentResolver 	= this.context.getContentResolver();
		// Stays null when the type matches none of the three branches; then the name stays
		// "Budget", the type text stays empty and nothing needs closing.
		Cursor cursorCheckingType 			= null; 
		String budgetname 					= "Budget";
		String budgetTypeText				= "";
		if(type == Utils.BUDGET_TYPE_ACCOUNT)
		{
			long accountId = cursor.getLong(cursor.getColumnIndex(Budget.TYPE_ID));
			// The id comes from a numeric column and is concatenated into the selection, with no
			// selection arguments.
			String whereClause = "_id = " + accountId;
			cursorCheckingType = contentResolver.query(Account.CONTENT_URI, AccountsList.PROJECTION, whereClause, null, Account.DEFAULT_SORT_ORDER);
			
			cursorCheckingType.moveToFirst();
			
			int total = cursorCheckingType.getCount();
			
			// When no row matches the id, the default name "Budget" is kept.
			if(total > 0)
			{
				budgetname = cursorCheckingType.getString(cursorCheckingType.getColumnIndex(Account.ACCOUNT_NAME));
			}
			
			budgetTypeText 		= this.context.getResources().getString(R.string.account); 
		}
		else if(type == Utils.BUDGET_TYPE_CATEGORY)
		{
			long categoryId = cursor.getLong(cursor.getColumnIndex(Budget.TYPE_ID));
			
			String whereClause = "_id = " + categoryId;
			cursorCheckingType = contentResolver.query(Category.CONTENT_URI, CategoryList.PROJECTION, whereClause, null, Category.DEFAULT_SORT_ORDER);
			
			cursorCheckingType.moveToFirst();
			int total = cursorCheckingType.getCount();
			
			if(total > 0)
			{
				budgetname = cursorCheckingType.getString(cursorCheckingType.getColumnIndex(Category.CATERGORY_NAME));
			}
		
			budgetTypeText 		= this.context.getResources().getString(R.string.category); 
		}
		else if(type == Utils.BUDGET_TYPE_CONTACT)
		{
			long contactId = cursor.getLong(cursor.getColumnIndex(Budget.TYPE_ID));
			String whereClause = "_id = " + contactId;
			
			cursorCheckingType = contentResolver.query(Contact.CONTENT_URI, ContactsList.PROJECTION, whereClause, null, Contact.DEFAULT_SORT_ORDER);
			cursorCheckingType.moveToFirst();
			
			int total = cursorCheckingType.getCount();
			
			if(total > 0)
			{
				budgetname = cursorCheckingType.getString(cursorCheckingType.getColumnIndex(Contact.CONTACT_NAME));
			}
		
			budgetTypeText 		= this.context.getResources().getString(R.string.contact); 
		}

		// The lookup cursor opened by whichever branch ran is closed here, before the row is
		// filled.
		if(cursorCheckingType != null)
		cursorCheckingType.close();
		/** END Checking for budget type*/
		
		int duration 		= cursor.getInt(cursor.getColumnIndex(Budget.DURATION));
		String budgetDescription 	= cursor.getString(cursor.getColumnIndex(Budget.BUDGET_DESCRIPTION));
		
		double amountForBudget = cursor.getDouble(cursor.getColumnIndex(Budget.AMOUNT));
		 

		// Type id, duration and type are read again from the budget row and passed along with the
		// constructor's date, leaving DBProvider to work out the period.
		double totalExpense = DBProvider.getPeriodTotalExpenditure(
				this.context, 
				cursor.getLong(cursor.getColumnIndex(Budget.TYPE_ID)), 
				cursor.getInt(cursor.getColumnIndex(Budget.DURATION)), 
				cursor.getInt(cursor.getColumnIndex(Budget.TYPE)), 
				year, 
				month, 
				date);
		double percentage = 0;
		// Example: 75 spent of 300 gives 25; a budget amount of zero or less counts as fully used
		// at 100, so there is no division by zero.
		if(amountForBudget > 0)
			percentage = totalExpense/amountForBudget * 100;
		else
			percentage = 100;
		
		
		// Rounding up means 24.1 shows as 25; anything over 100, such as 450 of 300 giving 150, is
		// capped at a full bar.
		double ceilPercentage = Math.ceil(percentage);
		if(ceilPercentage > 100)
			progress.setProgress(100);
		else
			progress.setProgress((int) ceilPercentage);
		
		// Negative when overspent, e.g. 300 - 450 = -150, which is shown below as 150 in the debit
		// colour.
		double remainingBudget = amountForBudget - totalExpense;
		/**
		 * SETTING VALUES
		 */
		
		budgetName.setText(budgetname);
		
		if (budgetDescription != null && budgetDescription.length() != 0) {
			description.setText(budgetDescription);
			description.setVisibility(View.VISIBLE);
		} else {
			description.setText("");
			description.setVisibility(View.GONE);
		}

		
		if(remainingBudget < 0)
			amount.setTextColor(this.context.getResources().getColor(R.color.debit));
		else
			amount.setTextColor(this.context.getResources().getColor(R.color.credit));
		
		String remainingText = "" + Math.abs(remainingBudget);
		amount.setText(Preferences.getFormattedCurrency(this.context, remainingText));

		budgetTypeName.setText(budgetTypeText);
		// Reads as spent over limit, e.g. 75 over 300, with both sides formatted by Preferences.
		summary.setText(Preferences.getFormattedCurrency(this.context, totalExpense + "") + "/" + Preferences.getFormattedCurrency(this.context, amountForBudget + ""));
		
		if (pos % 2 == 0) {
			v.setBackgroundResource(R.drawable.list_selector_even);
		} else
			v.setBackgroundResource(R.drawable.list_selector_odd);

		return v;
	}

	@Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
        // Keeps the field used by getView in step with the cursor the superclass now holds.
        this.cursor = cursor;
    }
}
