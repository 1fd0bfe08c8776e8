/*
 * Runs the app's home screen: an optional password gate, then the summary amounts, a grid of
 * sections, an add menu, an overflow popup and an ad banner that waits on consent. onCreate either
 * builds the password dialog or, when no password is stored, calls showDownloadFullVersionDialog
 * at once; that method sets showPayDialog, runs loadContent and schedules reminders through
 * setAlarm. loadContent wires every view, routes a pending shortcut, starts the consent request
 * and ends with updateSummary. onResume and onNewIntent run it again unless the password dialog is
 * on screen. The flags isPasswordDialogVisible, isIncorrectPassword and showPayDialog are shared
 * by these callbacks and decide which path runs.
 */
package com.dranerel.android.moneytracker.trail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.dranerel.android.moneytracker.trail.adapter.GridListAdapter;
import com.dranerel.android.moneytracker.trail.add.AccountTransfer;
import com.dranerel.android.moneytracker.trail.add.AddCategory;
import com.dranerel.android.moneytracker.trail.add.AddContact;
import com.dranerel.android.moneytracker.trail.add.AddPayment;
import com.dranerel.android.moneytracker.trail.db.DBProvider;
import com.dranerel.android.moneytracker.trail.db.DateSerializer;
import com.dranerel.android.moneytracker.trail.popupwindow.ActionItem;
import com.dranerel.android.moneytracker.trail.popupwindow.QuickAction;
import com.dranerel.android.moneytracker.trail.reminder.AlarmScheduler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements OnItemClickListener for the overflow popup list only; popupWindowDogs registers this
 * activity as that list's click listener.
 */
public class MainActivity extends Activity implements AdapterView.OnItemClickListener
{
	AlertDialog.Builder builder;
	/**
	 * Set to this activity at the start of onCreate; setAlarm, updateSummary and the shortcut
	 * intents use it, so none of them may run before onCreate.
	 */
	Context context;
	/**
	 * Rebuilt on every onCreate call while a password is stored, including the calls made after a
	 * wrong entry.
	 */
	Dialog passwordDialog;

	// two aim of this field is to make sure we recreate the activity, when user enters wrong password
	// and as well resume main activity, when user has pressed home button while password dialog
	// is onscreen
	boolean isIncorrectPassword = false;
	boolean isPasswordDialogVisible = false;

	/**
	 * The input field of the current passwordDialog, read by that dialog's button when it is
	 * clicked.
	 */
	EditText passwordText;
	/**
	 * The text colors the balance amount had in the layout, captured on the first updateSummary
	 * call so later calls can undo the credit and debit colors.
	 */
	ColorStateList amountColor;
	
	/**
	 * False until showDownloadFullVersionDialog runs. onResume uses it to choose between that
	 * method, which also schedules alarms, and a plain loadContent.
	 */
	boolean showPayDialog = false;
	
	/**
	 * The banner, looked up by both requestConsentForm and initializeMobileAdsSdk; it stays hidden
	 * until an ad has loaded.
	 */
	AdView mAdView;
	
	/**
	 * Also called directly with null after a wrong password, which runs super.onCreate and
	 * setContentView again and builds a fresh dialog carrying the incorrect-password message.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Use default layout (main.xml)
		setContentView(R.layout.main);
		context = MainActivity.this;
		// let ask user to download full version if password is not set
		if(Preferences.getPassword(getBaseContext()) == null)
		{
			// With no stored password there is no gate, so the home screen is loaded straight
			// away.
			showDownloadFullVersionDialog(context);
		}else
		{
			// This guard stops a second dialog being built while one is showing. The
			// wrong-password path clears the flag before it calls onCreate again, so the guard
			// passes.
			if(!isPasswordDialogVisible){
				passwordDialog = new Dialog(context, R.style.FullHeightDialog);

				passwordDialog.setContentView(R.layout.password_dialog);
				// Not cancelable, so the dialog closes only through the back-key listener or the
				// button.
				passwordDialog.setCancelable(false);
				TextView title = ((TextView) passwordDialog.findViewById(R.id.title));
				title.setText(R.string.security);
				TextView text = (TextView) passwordDialog.findViewById(R.id.tvmessagedialogtext);
				passwordText = (EditText)passwordDialog.findViewById(R.id.passwordtext);
				Button btn = (Button) passwordDialog.findViewById(R.id.bmessageDialogYes);
				if(isIncorrectPassword)
				{
					text.setText(R.string.incorrect_password);
				}else
				{
					text.setText(R.string.enter_password);
				}
				
				// Combining the text class with the password variation masks the typed characters.
				passwordText.setInputType(InputType.TYPE_CLASS_TEXT |
						InputType.TYPE_TEXT_VARIATION_PASSWORD);

				// The back key finishes the whole activity, so leaving the gate never shows the
				// home screen. Returning false lets the event go on to the dialog's default
				// handling.
				passwordDialog.setOnKeyListener(new Dialog.OnKeyListener() {

		            @Override
		            public boolean onKey(DialogInterface arg0, int keyCode,
		                    KeyEvent event) {
		                if (keyCode == KeyEvent.KEYCODE_BACK) { 
		                    if(isPasswordDialogVisible)
		    				{
		    					passwordDialog.dismiss();
		    				}
		                    finish();
		                }
		                return false;
		            }
		        });
				
				// Compares the typed text with the stored password using an exact, case-sensitive
				// String.equals.
				btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String enteredPass = passwordText.getText().toString();
						if(enteredPass.equals(Preferences.getPassword(getBaseContext())))
						{
							passwordDialog.dismiss();
							// On success the home screen loads and alarms are scheduled; both
							// flags are then cleared so onResume draws the screen from now on.
							showDownloadFullVersionDialog(context);
							isIncorrectPassword = false;
							isPasswordDialogVisible = false;
						}else
						{
							passwordDialog.dismiss();
							isIncorrectPassword = true;
							isPasswordDialogVisible = false;
							// isIncorrectPassword is already true here, so the rebuilt dialog
							// shows the incorrect-password message and the hint toast.
							onCreate(null); // let open password dialog again
						}
					}
				});

				passwordDialog.show();
				// Set only after show. The onResume that follows this onCreate therefore sees the
				// gate up and loads nothing behind the dialog.
				isPasswordDialogVisible = true;
				
				// The hint appears only on retries, and only when a non-empty hint is stored.
				if(isIncorrectPassword)
				{
					// show hint 
					String hint = Preferences.getPasswordHint(context);
					if(hint != null && hint.length()>0)
					{
						Toast.makeText(context, 
								getResources().getString(R.string.hint) + " : " + hint
								, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	
	private ConsentInformation consentInformation;

	// request user for consent form
	boolean isConsentFormShown = false;
	/**
	 * Hides the banner, then asks the consent service for an update once per activity instance;
	 * isConsentFormShown stops the repeated loadContent calls from asking again. On success the
	 * form is shown if required and ads start only when canRequestAds allows it. Any error is only
	 * logged.
	 */
	private void requestConsentForm() {
		// A failed lookup of the banner is swallowed so that the consent request still goes ahead.
		try{
			mAdView = (AdView) findViewById(R.id.adView);
			mAdView.setVisibility(View.GONE);
		}catch(Exception e){
			
		}
		
		// Obtain a ConsentInformation object
		consentInformation = UserMessagingPlatform.getConsentInformation(this);
		if(!isConsentFormShown){
			isConsentFormShown = true;
			ConsentRequestParameters consentRequestParameters =
					new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();
			consentInformation.requestConsentInfoUpdate(
					this,
					consentRequestParameters,
					() -> {
						UserMessagingPlatform.loadAndShowConsentFormIfRequired(
								this,
								(loadAndShowError) -> {
									if (loadAndShowError != null) {
										Log.w(
												"TAG",
												String.format(
														"%s: %s",
														loadAndShowError.getErrorCode(), loadAndShowError.getMessage()));
									}
									// This check runs after the form closes and also after a load
									// error, so consent granted earlier still starts ads.
									if (consentInformation.canRequestAds()) {
										initializeMobileAdsSdk();
									}
								});
					},
					(requestConsentError) -> {
						Log.w(
								"TAG",
								String.format(
										"%s: %s",
										requestConsentError.getErrorCode(), requestConsentError.getMessage()));
					});
		}
		
		// canRequestAds reflects consent kept from an earlier session, so ads can start here
		// before the update request above has answered.
		if (consentInformation.canRequestAds()) {
			initializeMobileAdsSdk();
		}
	}

	/**
	 * getAndSet makes the SDK setup run once per activity, although both the immediate
	 * canRequestAds check and the consent callback can call it.
	 */
	private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
	private void initializeMobileAdsSdk() {
		if (isMobileAdsInitializeCalled.getAndSet(true)) {
			return;
		}

		// Initialize the Google Mobile Ads SDK.
		MobileAds.initialize(this);

		try{
			mAdView = (AdView) findViewById(R.id.adView);
			// Hidden until onAdLoaded makes it visible, so a failed load leaves no empty banner
			// space.
			mAdView.setVisibility(View.GONE);
			AdListener listener = new AdListener(){
				@Override
				public void onAdLoaded() {
					mAdView.setVisibility(View.VISIBLE);
				}

				public void onAdFailedToLoad(int errorCode) {
					mAdView.setVisibility(View.GONE);
				}
			};
			mAdView.setAdListener(listener);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		}catch(Exception e){
			// Errors here are only printed; the rest of the screen still loads.
			e.printStackTrace();
		}

	}

	/**
	 * Entries of the form label::id, where id is a string resource number written as decimal text.
	 * dogsAdapter shows the label and keeps the id as the view tag, and onItemClick parses it
	 * back.
	 */
	String[] popUpContents;
	/**
	 * Replaced by a new popup on every loadContent call.
	 */
	PopupWindow popupWindowDogs;

	/**
	 * Called on every resume and new intent, so each call creates the listeners, the quick-action
	 * menu, the grid adapter and the popup anew instead of keeping them.
	 */
	void loadContent()
	{
		requestConsentForm();
		// shortcutCheck may start another activity and finish this one, but the rest of this
		// method still runs to the end.
		shortcutCheck();

		TextView accountsView = (TextView) findViewById(R.id.accounts);

		TextView addIcon = (TextView) findViewById(R.id.add);

		accountsView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(getBaseContext(), AccountsList.class);
				startActivity(i);
			}
		});

		// find action items

		Resources resources = getResources();

		// The click listener below tells the items apart by these Utils ids, not by their
		// position.
		ActionItem accountTransfer = new ActionItem(Utils.ID_ACCOUNT_TRANSFER, resources.getString(R.string.account_transfer));
		ActionItem addRevenue = new ActionItem(Utils.ID_REVENUE, resources.getString(R.string.add_revenue));
		ActionItem addExpenditure = new ActionItem(Utils.ID_EXPENDITURE, resources.getString(R.string.add_expenditure));
		ActionItem addContact = new ActionItem(Utils.ID_CONTACT, resources.getString(R.string.add_contact));
		ActionItem addCategory = new ActionItem(Utils.ID_CATEGORY, resources.getString(R.string.add_category));

		//create quick action of menus
		final QuickAction quickAction = new QuickAction(this, LinearLayout.VERTICAL);
		// The order in which items are added is the order in which they are listed.
		quickAction.addActionItem(accountTransfer);
		quickAction.addActionItem(addRevenue);
		quickAction.addActionItem(addExpenditure);
		quickAction.addActionItem(addContact);
		quickAction.addActionItem(addCategory);



		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) 
			{
				quickAction.getActionItem(pos);

				//here we can filter which action item was clicked with pos or actionId parameter
				if (actionId == Utils.ID_ACCOUNT_TRANSFER) 
				{

					Intent i = new Intent(getBaseContext(), AccountTransfer.class);
					startActivity(i);
				}
				else if(actionId == Utils.ID_REVENUE)
				{
					Intent i = new Intent(getBaseContext(), AddPayment.class);
					// The payment type is sent as a String built from the Utils constant, not as a
					// number.
					i.putExtra(Utils.PAYMENT_TYPE_KEY, Utils.CREDIT+"");
					startActivity(i);
				}
				else if(actionId == Utils.ID_EXPENDITURE)
				{
					Intent i = new Intent(getBaseContext(), AddPayment.class);
					i.putExtra(Utils.PAYMENT_TYPE_KEY, Utils.DEBIT+"");
					startActivity(i);
				}
				else if(actionId == Utils.ID_CONTACT)
				{
					Intent i = new Intent(getBaseContext(), AddContact.class);
					startActivity(i);
				}
				else if(actionId == Utils.ID_CATEGORY)
				{
					Intent i = new Intent(getBaseContext(), AddCategory.class);
					startActivity(i);
				}
			}
		});

		quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {			
			@Override
			public void onDismiss() 
			{
			}
		});

		// Shows the quick-action menu anchored to the tapped add icon.
		addIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// show action items

				quickAction.show(v);
			}
		});

		// set bottom banner text
		TextView bottomBannerText = (TextView) findViewById(R.id.bottom_banner);
		// Fixed English text, not taken from a string resource.
		bottomBannerText.setText("Download Full Version");
		bottomBannerText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the address kept in Preferences.PRO_APP_PLAY_URL with a plain ACTION_VIEW
				// intent.
				Intent j = new Intent(Intent.ACTION_VIEW, Uri.parse(Preferences.PRO_APP_PLAY_URL));
				startActivity(j);
			}
		});

		// The two lists run in parallel. Index i gives the title, the icon and the case in the
		// click switch below, so all three must stay in the same order.
		ArrayList<Integer> mobileGridListItems = new ArrayList<Integer>();
		ArrayList<Integer> mobileGridListItemsImages = new ArrayList<Integer>();

		// add the grid titles and their icons
		mobileGridListItems.add(R.string.revenue);
		mobileGridListItems.add(R.string.expenditure);  
		mobileGridListItems.add(R.string.contact);
		mobileGridListItems.add(R.string.templates);
		mobileGridListItems.add(R.string.category);
		mobileGridListItems.add(R.string.reminder);
		mobileGridListItems.add(R.string.budget);
		mobileGridListItems.add(R.string.statistics);

		mobileGridListItemsImages.add(R.drawable.revenue_icon);
		mobileGridListItemsImages.add(R.drawable.expense_icon);  
		mobileGridListItemsImages.add(R.drawable.contact_icon);
		mobileGridListItemsImages.add(R.drawable.template_icon);
		mobileGridListItemsImages.add(R.drawable.category_icon);
		mobileGridListItemsImages.add(R.drawable.reminder_icon);
		mobileGridListItemsImages.add(R.drawable.budget_icon);
		mobileGridListItemsImages.add(R.drawable.stats_icon);


		GridView gridView = (GridView) findViewById(R.id.gridview);

		// The adapter gets both parallel lists, so it relies on both having the same length.
		gridView.setAdapter(new GridListAdapter(MainActivity.this, 
				mobileGridListItems, 
				mobileGridListItemsImages));

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v, int position, long id) 
			{
				// Cases follow the order of mobileGridListItems above.
				switch (position) {
				case 0:
					Intent i = new Intent(getBaseContext(), PaymentsList.class);
					i.putExtra(Utils.PAYMENT_TYPE_KEY, Utils.CREDIT + "");
					startActivity(i);
					break;
				case 1:
					Intent j = new Intent(getBaseContext(), PaymentsList.class);
					j.putExtra(Utils.PAYMENT_TYPE_KEY, Utils.DEBIT + "");
					startActivity(j);
					break;
				case 2:
					Intent k = new Intent(getBaseContext(), ContactsList.class);
					startActivity(k);
					break;
				case 3:
					Intent l = new Intent(getBaseContext(), TemplateList.class);
					startActivity(l);
					break;
				case 4:
					Intent m = new Intent(getBaseContext(), CategoryList.class);
					startActivity(m);
					break;
				case 5:
					Intent n = new Intent(getBaseContext(), ReminderList.class);
					startActivity(n);
					break;
				case 6:
					Intent o  = new Intent(getBaseContext(), BudgetListTab.class);
					startActivity(o);
					break;
				case 7:
					Intent p = new Intent(getBaseContext(), Statistics.class);
					startActivity(p);
					break;
				default:
					break;
				}
			}
		});

		List<String> contents = new ArrayList<String>();
		// A label must not contain "::": getView shows only the text before the first separator
		// and takes the next piece as the tag that onItemClick parses as a number.
		contents.add(getString(R.string.tools)           	+ "::" + String.valueOf(R.string.tools));
		contents.add(getString(R.string.notes) 				+ "::" + String.valueOf(R.string.notes));
		contents.add(getString(R.string.search) 			+ "::" + String.valueOf(R.string.search)); 
		contents.add(getString(R.string.export) 			+ "::" + String.valueOf(R.string.export)); 
		contents.add(getString(R.string.menu_preferences)   + "::" + String.valueOf(R.string.menu_preferences)); 
		popUpContents = new String[contents.size()];
		contents.toArray(popUpContents);
		// Must come after popUpContents is filled, because the popup's adapter is built from that
		// array.
		popupWindowDogs = popupWindowDogs();

		// more textView
		TextView more = (TextView) findViewById(R.id.more);
		more.setVisibility(View.VISIBLE);
		more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The x offset of -1 shifts the drop-down one pixel left of the tapped view.
				popupWindowDogs.showAsDropDown(v, -1, 0);
			}
		});
		

		// Runs last, so the amounts are read again from the database on every load.
		updateSummary();
	}

	// on create options menu, open when user presses menu button at runtime
	@Override
	public boolean onPrepareOptionsMenu(android.view.Menu menu)
	{
		// Runs each time the menu is about to open. Clearing it first keeps items from piling up
		// across inflates and lets the lock item follow the current password setting.
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_options_menu, menu);

		// If this is running in the options menu, possibly add any services that might be available from other applications
		// installed on the system
		// and allow it to be selected the ALTERNATIVE category
		Intent kAlternativeIntent = new Intent(null, getIntent().getData());
		// Built from the current intent's data so that addIntentOptions can add activities from
		// other apps that handle this data under CATEGORY_ALTERNATIVE.
		kAlternativeIntent.addCategory(Intent.CATEGORY_ALTERNATIVE);

		// Add them into the list of the current options.
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
				new ComponentName(this, NotesList.class), null, kAlternativeIntent, 0, null);

		// Locking means nothing without a password, so the lock item is hidden and disabled then.
		if(Preferences.getPassword(getBaseContext()) == null)
		{
			MenuItem lockMenuItem = menu.findItem(R.id.menu_lock);
			lockMenuItem.setEnabled(false);
			lockMenuItem.setVisible(false);
		}else
		{
			MenuItem lockMenuItem = menu.findItem(R.id.menu_lock);
			lockMenuItem.setEnabled(true);
			lockMenuItem.setVisible(true);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Lock finishes the activity, so the next launch runs onCreate and its password dialog again.
	 * About is consumed with no action, through the break and the final return true.
	 */
	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem menuItem){
		// on clicking option menu items
		switch ( menuItem.getItemId() ) 
		{
		case R.id.menu_lock:
			finish();
			return true;
		case R.id.menu_about:
			break;
		case R.id.menu_help:
			this.startActivity(new Intent(this, Help.class));
			return true;
		case R.id.menu_search:
			this.startActivity(new Intent(this, Search.class));
			return true;
		case R.id.menu_export:
			this.startActivity(new Intent(this, Export.class));
			return true;
		case R.id.menu_preferences:
			this.startActivity(new Intent(this, Preferences.class));
			return true;
		case R.id.menu_tools:
			this.startActivity(new Intent(getBaseContext(), Tools.class));
			return true;
		case R.id.menu_notes:
			Intent i = new Intent(getBaseContext(), NotesList.class);
			startActivity(i);
			return true;
		default:
			return super.onOptionsItemSelected(menuItem);
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// let's draw screen only when password dialog is not onscreen, 
		// we don't want previous dialog password bundle to leak
		try{
			// showPayDialog is still false only when this instance has never loaded its content,
			// and then the content goes through showDownloadFullVersionDialog, which also
			// schedules the alarms.
			if(!isPasswordDialogVisible){
				if(!showPayDialog){
					showDownloadFullVersionDialog(context);
				}else{
					loadContent();
				}
			}
		}catch(Exception e){
			// invalidate password check, incase if any android methods fails
			isIncorrectPassword = false;
			// When a password is stored, this builds the gate afresh with its normal prompt.
			onCreate(null);
		}
	}

	/**
	 * The balance comes from all-time totals, while the two month amounts cover day one to the
	 * last day of the current month.
	 */
	void updateSummary()
	{
		double revenue = DBProvider.getTotalRevenue(getBaseContext());
		double expense = DBProvider.getTotalExpense(getBaseContext());

		// also update this month's summary
		DateSerializer ds = new DateSerializer();
		int year = ds.getYear();
		// The same year and month values go to Calendar.set and to the DateSerializer range, so
		// both must use the same month numbering.
		int month = ds.getMonth();

		Calendar cal = Calendar.getInstance();
		cal.set(year,month,1);
		// Gives the length of the month, so a 30-day month makes the range end on day 30 at 23:59.
		int lastDayOfMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

		DateSerializer startDate = new DateSerializer(year,month,1,0,0);
		DateSerializer endDate = new DateSerializer(year,month,lastDayOfMonth,23,59);

		double revenueMonth = DBProvider.getTotalRevenueFromDateToDate(getBaseContext(), startDate.getSerializedDate(), endDate.getSerializedDate());
		double expenseMonth = DBProvider.getTotalExpenditureFromDateToDate(getBaseContext(), startDate.getSerializedDate(), endDate.getSerializedDate());

		TextView monthRevenueTextView 		= (TextView) findViewById(R.id.revenue_amount);
		TextView monthExpenditureTextView 	= (TextView) findViewById(R.id.expenditure_amount);
		TextView balanceTextView 			= (TextView) findViewById(R.id.balance_amount);

		// Built from all-time totals, unlike the two monthly amounts above it.
		double balance = revenue - expense;
		// The pattern gives up to three decimals with no grouping and drops trailing zeros: 1234.5
		// shows as "1234.5", 10.0 as "10" and 0.12345 as "0.123".
		DecimalFormat df = new DecimalFormat("###.###");
		// Colors are set only for non-zero amounts, so zero keeps the layout's default color, put
		// back here in case an earlier load colored the amount.
		if(amountColor == null)
		{
			// Captured only once, before any amount has been colored, so it keeps the layout's
			// default.
			amountColor = balanceTextView.getTextColors();
		}
		monthRevenueTextView.setTextColor(amountColor);
		monthExpenditureTextView.setTextColor(amountColor);
		balanceTextView.setTextColor(amountColor);
		monthRevenueTextView.setText(Preferences.getFormattedCurrency(getBaseContext(), df.format(revenueMonth)));
		// A month total of zero keeps the default color reset above.
		if(revenueMonth > 0)
		{
			monthRevenueTextView.setTextColor(context.getResources().getColor(R.color.credit));
		}
		monthExpenditureTextView.setText(Preferences.getFormattedCurrency(getBaseContext(), df.format(expenseMonth)));
		if(expenseMonth > 0)
		{
			monthExpenditureTextView.setTextColor(context.getResources().getColor(R.color.debit));
		}
		balanceTextView.setText(Preferences.getFormattedCurrency(getBaseContext(), df.format(balance)));
		// The sign picks the color; a zero balance keeps the default.
		if(balance > 0)
		{
			balanceTextView.setTextColor(context.getResources().getColor(R.color.credit));
		}else if(balance < 0)
		{
			balanceTextView.setTextColor(context.getResources().getColor(R.color.debit));
		}
		
		TextView summaryLink = (TextView) findViewById(R.id.summary_icon);
		summaryLink.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getBaseContext(), QuickSummary.class));
			}
		});
	}

	/**
	 * Routes launcher shortcuts by comparing the item name with the current locale's strings for
	 * revenue, expenditure, tools and notes; any other name starts nothing. Each match opens its
	 * screen with SHORTCUT_SOURCE_VALUE attached and finishes this activity.
	 */
	void shortcutCheck()
	{
		/**
		 * checking for shortcut source name and take routine actions for this
		 */
		Intent intent = getIntent();
		Resources resources = getResources();
		// Both extras are removed after handling, even when nothing matched, so loadContent calls
		// on later resumes do not route the same shortcut again.
		if(intent.hasExtra(Utils.SHORTCUT_SOURCE_NAME))
		{
			if(intent.getStringExtra(Utils.SHORTCUT_SOURCE_NAME) != null)
			{
				// comes from shortcut
				if(intent.hasExtra(Utils.SHORTCUT_ITEM_NAME))
				{
					if(intent.getStringExtra(Utils.SHORTCUT_ITEM_NAME) != null)
					{
						String shortCutItemName = intent.getStringExtra(Utils.SHORTCUT_ITEM_NAME);
						if(shortCutItemName.equals(resources.getString(R.string.revenue)))
						{
							Intent i = new Intent(context, PaymentsList.class);
							i.putExtra(Utils.PAYMENT_TYPE_KEY, Utils.CREDIT + "");
							i.putExtra(Utils.SHORTCUT_SOURCE_NAME, Utils.SHORTCUT_SOURCE_VALUE);
							startActivity(i);
							finish();
						}else if(shortCutItemName.equals(resources.getString(R.string.expenditure)))
						{
							Intent i = new Intent(context, PaymentsList.class);
							i.putExtra(Utils.PAYMENT_TYPE_KEY, Utils.DEBIT + "");
							i.putExtra(Utils.SHORTCUT_SOURCE_NAME, Utils.SHORTCUT_SOURCE_VALUE);
							startActivity(i);
							finish();
						}else if(shortCutItemName.equals(resources.getString(R.string.tools)))
						{
							Intent i = new Intent(context, Tools.class);
							i.putExtra(Utils.SHORTCUT_SOURCE_NAME, Utils.SHORTCUT_SOURCE_VALUE);
							startActivity(i);
							finish();
						}else if(shortCutItemName.equals(resources.getString(R.string.notes)))
						{
							Intent i = new Intent(context, NotesList.class);
							i.putExtra(Utils.SHORTCUT_SOURCE_NAME, Utils.SHORTCUT_SOURCE_VALUE);
							startActivity(i);
							finish();
						}
					}	
				}	
			}
			// remove this shortcut name and treat as normal start
			intent.removeExtra(Utils.SHORTCUT_SOURCE_NAME);
			intent.removeExtra(Utils.SHORTCUT_ITEM_NAME);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);
		// getIntent inside shortcutCheck must see the new extras; without this, a shortcut tapped
		// while the activity is alive would be ignored.
		setIntent(intent);// this line is important!
		// do a refresh call to load all views, unless the password is still asked: then the
		// correct password loads them, and the shortcut with them
		if(!isPasswordDialogVisible){
			loadContent();
		}
	}

	/**
	 * Shows no dialog: it marks the content as loaded through showPayDialog, loads the home screen
	 * and schedules the reminders. The parameter is not read.
	 */
	void showDownloadFullVersionDialog(Context context)
	{
		showPayDialog = true;
		loadContent();
		setAlarm();
	}

	protected void setAlarm()
	{
		int alarmHours = Preferences.getAlarmHours(context);
		int alarmMinutes = Preferences.getAlarmMinutes(context);

		// The same stored time is scheduled twice, once with each value of the boolean argument.
		AlarmScheduler.SetAlarm(context, false, alarmHours, alarmMinutes);
		AlarmScheduler.SetAlarm(context, true, alarmHours, alarmMinutes);
	}

	/**
	 * Builds the overflow popup: a ListView over popUpContents whose clicks go to this activity's
	 * onItemClick. It is focusable, and its width is the value Utils.GetDipsFromPixel returns for
	 * 160.
	 */
	public PopupWindow popupWindowDogs() {

		// initialize a popup window type
		PopupWindow popupWindow = new PopupWindow(this);

		// the drop down list is a list view
		ListView listViewDogs = new ListView(this);

		//list with customize textViews
		listViewDogs.setAdapter( dogsAdapter(popUpContents) );

		// disable the scrolling cache
		listViewDogs.setScrollingCacheEnabled(false);

		// set the item click listener
		listViewDogs.setOnItemClickListener(this);

		// some other visual settings for popup window
		popupWindow.setFocusable(true);
		popupWindow.setWidth(Utils.GetDipsFromPixel(160, getResources()));
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

		// set the list view as pop up window content
		popupWindow.setContentView(listViewDogs);

		return popupWindow;
	}
	/**
	 * List pop up items
	 * 
	 * @param purposes
	 * @return - list of PopUpListItems on 'ArrayAdapter' 
	 */
	private ArrayAdapter<String> dogsAdapter(String[] purposes)
	{
		// getView ignores convertView and builds a new white TextView for each row; the row's tag
		// holds the resource id taken from its entry.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, 
				purposes)
		{
			/**
			 * list element layout...
			 */
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				String[] entry = getItem(position).split("::");
				String name = entry[0];
				String tag	= entry[1];

				final TextView tv = new TextView(MainActivity.this);
				tv.setText(name);
				tv.setTag(tag);
				tv.setTextSize(20);
				tv.setPadding(10, 10, 10, 10);
				tv.setTextColor(Color.WHITE);
				return tv;
			}
		};
		return adapter;
	}


	@Override
	public void onItemClick(AdapterView<?> av, View v, int index, long arg3) 
	{
		// The cast holds because getView creates each row with MainActivity.this as its context.
		Context mContext = v.getContext(); 
		MainActivity mainActivity = ((MainActivity)mContext);

		//animation..
		Animation anim = AnimationUtils.loadAnimation(v.getContext(), android.R.anim.fade_in);
		// Shortens the fade-in to 10 ms so it finishes before the popup closes.
		anim.setDuration(10);
		v.startAnimation(anim);
		mainActivity.popupWindowDogs.dismiss();

		TextView tv = (TextView)v;
		String tagText = tv.getTag().toString();

		// Turns the tag, written with String.valueOf, back into the resource id and compares it
		// with the R.string values used to build the entries.
		int id = Integer.parseInt(tagText);

		if(id == R.string.tools){
			Intent toolsActivity = new Intent(mContext, Tools.class);
			startActivity(toolsActivity);
		}else  if(id == R.string.notes){
			Intent notesActivity = new Intent(mContext, NotesList.class);
			startActivity(notesActivity);
		}else  if(id == R.string.search){
			Intent searchActivity = new Intent(mContext, Search.class);
			startActivity(searchActivity);
		}else  if(id == R.string.export){
			Intent exportActivity = new Intent(mContext, Export.class);
			startActivity(exportActivity);
		}else if(id == R.string.menu_preferences){
			Intent settingsActivity = new Intent(mContext, Preferences.class);
			startActivity(settingsActivity);
		}

	}

}
