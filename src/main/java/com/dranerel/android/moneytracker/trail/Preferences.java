/*
 * Shows the app's settings list with a banner ad and wires its entries to a reminder time picker,
 * share and store intents, and a database backup. It also acts as a static store of settings that
 * other code reads and writes through the default SharedPreferences, under keys taken from string
 * resources. Those helpers format currency amounts and dates, and they hold the reminder time, the
 * password and permission flags. A backup starts from a click handler and passes through
 * CheckPermissions to proceedAfterPermission. Because the grant or picker result can arrive later
 * in onRequestPermissionsResult or onActivityResult, the operation field carries the pending
 * action between those callbacks.
 */
package com.dranerel.android.moneytracker.trail;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.dranerel.android.moneytracker.trail.add.AddPassword;
import com.dranerel.android.moneytracker.trail.db.DBExportImport;
import com.dranerel.android.moneytracker.trail.db.Payment;
import com.dranerel.android.moneytracker.trail.reminder.AlarmScheduler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Currency;

/**
 * Registers itself as the change listener of its list preferences, so onPreferenceChange refreshes
 * their summaries when the user picks a new value.
 */
public class Preferences extends PreferenceActivity implements OnPreferenceChangeListener

{
	/**
	 * Request code passed to requestPermissions; onRequestPermissionsResult acts only when it sees
	 * this value.
	 */
	private static final int EXTERNAL_STORAGE_PERMISSION_CONSTANT = 100;
	/**
	 * Request code for the app-details settings screen; onActivityResult checks the storage
	 * permission again when a result comes back with this code.
	 */
	private static final int REQUEST_PERMISSION_SETTING = 101;
	private Resources resources;
	/**
	 * Kept as fields because listeners and onResume update their summaries after onCreate has
	 * returned.
	 */
	Preference reminderTime,password;
	/**
	 * Set to this activity in onCreate and passed as the Context to the static helpers and to the
	 * dialogs.
	 */
	private Context context;
	private String APP_PLAY_URL;
	AdView mAdView;

	/**
	 * Runs when the user confirms a time in the reminder picker opened by the reminder entry.
	 */
	private OnTimeSetListener reminderTimeListener = new TimePickerDialog.OnTimeSetListener() {

		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

			// Both values are saved before AlarmScheduler is started, so the new time is already
			// stored when it runs.
			Preferences.saveAlarmHours(context, hourOfDay);
			Preferences.saveAlarmMinutes(context, minute);

			reminderTime.setSummary(Utils.buildTimeString(hourOfDay, minute));
			startActivity(new Intent(context, AlarmScheduler.class));

		}
	};
	/**
	 * Request code for the document-create picker; its result hands the chosen URI to
	 * createBackup.
	 */
	private static final int REQUEST_PERMISSION_FILE_BACKUP_CREATE = 1248;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preference hierarchy must be inflated before any findPreference call below, or those
		// lookups would find nothing.
		addPreferencesFromResource(R.xml.preferences);
		setContentView(R.layout.preferences_layout);


		// Initialize the Mobile Ads SDK
		MobileAds.initialize(getBaseContext(), new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});
		
		// The banner stays hidden until an ad loads and is hidden again if loading fails. Any
		// exception here is only logged, so the rest of the screen is still set up.
		try{	mAdView = (AdView) findViewById(R.id.adView);

		mAdView.setVisibility(View.GONE);
		mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				mAdView.setVisibility(View.VISIBLE);

			}

			public void onAdFailedToLoad(int error) {
				mAdView.setVisibility(View.GONE);
			}
		});

		AdRequest adRequest = new AdRequest.Builder()
				.build();

		mAdView.loadAd(adRequest);

		 }

		 catch(Exception e)
		 {
		 e.printStackTrace();
		 }
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.menu_preferences);

		// Assigned before the first helper that needs it, the currency summary just below, and
		// before any listener can run.
		context = this;

		resources = getResources();
		APP_PLAY_URL = "https://play.google.com/store/apps/details?id=" + getPackageName();

		// Each list preference shows its stored entry as its summary and sends later changes to
		// onPreferenceChange, which rebuilds that summary.
		ListPreference cur = (ListPreference) findPreference(resources
				.getString(R.string.preference_currency));

		// The currency summary adds the symbol after the entry text, e.g. an entry ending in
		// '[EUR]' shows the symbol that Currency gives for EUR.
		cur.setSummary(cur.getEntry() + "  " + getCurrencySymbol(context));

		cur.setOnPreferenceChangeListener(this);

		cur = (ListPreference) findPreference(resources
				.getString(R.string.preference_currency_format));

		cur.setSummary(cur.getEntry());

		cur.setOnPreferenceChangeListener(this);

		cur = (ListPreference) findPreference(resources.getString(R.string.preference_date_format));

		cur.setSummary(cur.getEntry());

		cur.setOnPreferenceChangeListener(this);

		cur = (ListPreference) findPreference(resources.getString(R.string.preference_group_by));

		cur.setSummary(cur.getEntry());

		cur.setOnPreferenceChangeListener(this);

		reminderTime = findPreference(resources.getString(R.string.preference_remind_time));

		// With nothing saved, the getters give hour 10 and minute 0, so the summary shows that
		// time.
		reminderTime.setSummary(Utils.buildTimeString(getAlarmHours(context), getAlarmMinutes(context)));

		reminderTime.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {
				// The picker opens at the stored time, and the false argument asks for a 12-hour
				// clock view.
				new TimePickerDialog(context, reminderTimeListener, getAlarmHours(context),
						getAlarmMinutes(context), false).show();

				return true;
			}
		});
		password = findPreference(resources.getString(R.string.preference_password));

		password.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {

				Intent i = new Intent(context, AddPassword.class);
				startActivity(i);

				return true;
			}
		});
		
		// Only whether a password is stored matters here; a null value means none has been saved.
		if( getPassword(context)== null){
			password.setSummary(R.string.password_set_false);
		} else {
			password.setSummary(R.string.password_set_true);
		}
		
		Preference backup = findPreference(resources
				.getString(R.string.preference_backup));

		backup.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {
				// Records the pending action, because after a permission prompt the grant arrives
				// in a separate callback that must know what to finish.
				operation = OPERATION_BACKUP_SD;
				CheckPermissions();
				return true;
			}
		});

		Preference restore = findPreference(resources
				.getString(R.string.preference_restore));

		restore.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {
				// The restore entry, like the two cloud backup entries below, only shows a long
				// toast message.
				Toast.makeText(context, R.string.restore_message, Toast.LENGTH_LONG).show();
				return true;
			}
		});
		Preference dropboxBackup = findPreference(resources
				.getString(R.string.preference_dropbox_backup));

		dropboxBackup.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {
				Toast.makeText(context, R.string.dropbox_message, Toast.LENGTH_LONG).show();
				return true;
			}
		});
		Preference dropboxRestore = findPreference(resources
				.getString(R.string.preference_dropbox_restore));

		dropboxRestore.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {
				Toast.makeText(context, R.string.dropbox_message, Toast.LENGTH_LONG).show();
				return true;
			}
		});
		
		Preference proDownload = findPreference(resources
				.getString(R.string.preference_download_pro));

		proDownload.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {
				
				// Opens the listing of the package named in PRO_APP_PLAY_URL with ACTION_VIEW.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PRO_APP_PLAY_URL)));
				return true;
			}
		});
		
		Preference tellAFriend = findPreference(resources
				.getString(R.string.preference_tell_a_friend));

		tellAFriend.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {

				tellAFriend();
				return true;
			}
		});
		
		Preference rate = findPreference(resources
				.getString(R.string.preference_rate));

		rate.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {
				// Opens this app's own store listing, built from getPackageName in onCreate.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(APP_PLAY_URL)));
				return true;
			}
		});
		
		Preference feedback = findPreference(resources
				.getString(R.string.preference_feedback));

		feedback.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {

				sendFeedback();
				return true;
			}
		});

		Preference about = findPreference(resources
				.getString(R.string.preference_about));
		
		// Kept visible in the list but not clickable.
		about.setEnabled(false);
		
		TextView home = (TextView) findViewById(R.id.home);
		home.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getBaseContext(), MainActivity.class);
		        // These flags discard the current task so that MainActivity starts as the only
		        // screen, and finish then removes this activity.
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		        startActivity(intent);
				finish();
			}
		});

	}

	static String PRO_APP_PLAY_URL = "https://play.google.com/store/apps/details?id=com.dranerel.android.moneytracker";

	/**
	 * Typing the intent as message/rfc822 makes the chooser offer mail apps; the recipient comes
	 * from the email_addr string resource.
	 */
	public void sendFeedback() {

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.app_name) + " Feedback");
		sendIntent.putExtra(Intent.EXTRA_EMAIL,
				new String[] { resources.getString(R.string.email_addr) });
		sendIntent.setType("message/rfc822");
		startActivity(Intent.createChooser(sendIntent, "Sending Feedback..."));
	}

	/**
	 * Shares a plain-text message that contains the app name and its store link, through a
	 * chooser.
	 */
	public void tellAFriend() {

		String subject = resources.getString(R.string.app_name) + " App";
		String bodyText = "Hey,\n  I've been using " + resources.getString(R.string.app_name) + " on my Android and I think you might like it. Check it out from your android phone : \n" + APP_PLAY_URL;

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		sendIntent.putExtra(Intent.EXTRA_TEXT, bodyText);
		sendIntent.setType("text/plain");
		startActivity(Intent.createChooser(sendIntent, "Tell A Friend..."));
	}

	/**
	 * Each save helper uses commit, which writes synchronously, so a read made right after it
	 * returns the new value.
	 */
	public static void saveActiveAccount(Context context, long id) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit = settings.edit();
		edit.putLong(
				context.getResources().getString(R.string.preference_account), id);
		edit.commit();
	}
	
	public static void savePassword(Context context, String password) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit = settings.edit();
		edit.putString(
				context.getResources().getString(R.string.preference_password), password);
		edit.commit();
	}
	
	/**
	 * Returns null when no password has been saved; the summaries in onCreate and onResume test
	 * for exactly that.
	 */
	public static String getPassword(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		return settings.getString(
				context.getResources().getString(R.string.preference_password), null);
		
	}
	public static void savePasswordHint(Context context, String hint) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit = settings.edit();
		edit.putString(
				context.getResources().getString(R.string.preference_password_hint), hint);
		edit.commit();
	}
	
	public static String getPasswordHint(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		return settings.getString(
				context.getResources().getString(R.string.preference_password_hint), null);
		
	}
	
	public static void saveAlarmHours(Context context, int value) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit = settings.edit();
		edit.putInt(
				context.getResources().getString(R.string.preference_alarm_hours), value);
		edit.commit();
	}

	public static void saveAlarmMinutes(Context context, int value) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit = settings.edit();
		edit.putInt(
				context.getResources().getString(R.string.preference_alarm_minutes), value);
		edit.commit();
	}

	public static int getAlarmHours(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		return settings.getInt(
				context.getResources().getString(R.string.preference_alarm_hours), 10);
	}

	public static int getAlarmMinutes(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		return settings.getInt(
				context.getResources().getString(R.string.preference_alarm_minutes), 0);
	}

	/**
	 * Reads the stored currency entry and returns the symbol for the code inside its brackets, or
	 * '$' if Currency cannot resolve that code.
	 */
	public static String getCurrencySymbol(Context context) {

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

		// Retrieve stored value, if one exists, otherwise use US Dollar
		String selVal = settings.getString(
				context.getResources().getString(R.string.preference_currency), "US Dollar [USD]");
		// Takes the text between '[' and ']', so the default 'US Dollar [USD]' gives 'USD'.
		String currencyCode = selVal.substring(selVal.indexOf('[') + 1, selVal.indexOf(']'));
		String symbol = "$";
		// An unknown code makes Currency.getInstance throw, and the symbol then stays '$'.
		try {
			Currency currency = Currency.getInstance(currencyCode);
			symbol = currency.getSymbol();
		} catch (Exception e) {

		}
		return symbol;
	}

	/**
	 * Format codes are stored as strings. When nothing is stored the result is 2, which
	 * getFormattedCurrency renders as symbol, space, amount.
	 */
	public static int getCurrencyFormat(Context context) {

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

		// Retrieve stored value, if one exists, otherwise use the default format
		String selVal = settings.getString(
				context.getResources().getString(R.string.preference_currency_format), null);

		if (selVal == null)
			return 2;

		return Integer.valueOf(selVal);
	}

	/**
	 * Normalises an amount string to at most three decimals with '.' as the separator, whatever
	 * the default locale uses.
	 */
	public static String getRoundOffAmount(String amount) {
		try {
			String currencySeperator = new DecimalFormatSymbols().getDecimalSeparator() + "";

			// The locale separator is turned into '.' first because Double.parseDouble accepts
			// only '.'.
			amount = amount.replace(currencySeperator, ".");
			double amt = Double.parseDouble(amount);
			// Gives at most three decimals and no grouping: '3.10000' becomes '3.1' and '12.3456'
			// becomes '12.346'.
			DecimalFormat decimalFormat = new DecimalFormat("##0.###");
			amount = decimalFormat.format(amt);
			// DecimalFormat writes the locale separator, so it is turned back into '.'. If parsing
			// fails, the catch skips these steps and the input is returned unchanged.
			amount = amount.replace(currencySeperator, ".");
		} catch (Exception e) {
			e.printStackTrace();
			// nothing to do
		}
		return amount;
	}

	/**
	 * Combines the stored symbol and format code with the rounded amount, shown with the locale
	 * decimal separator.
	 */
	public static String getFormattedCurrency(Context context, String amount) {

		String currencySymbol = getCurrencySymbol(context);
		int currencyFormat = getCurrencyFormat(context);
		String currencySeperator = new DecimalFormatSymbols().getDecimalSeparator() + "";
		try {
			amount = getRoundOffAmount(amount);
			// Converts back to the locale separator for display, e.g. '12.346' becomes '12,346'
			// where the separator is a comma.
			amount = amount.replace(".", currencySeperator);
		} catch (Exception e) {
			// nothing to do
		}
		// With symbol '$' and amount '5', code 1 gives '$5', 2 gives '$ 5', 3 gives '5$' and 4
		// gives '5 $'. Code 5 moves a minus sign to the front, so '-5' becomes '- $5'. Any other
		// code uses the layout of code 2.
		if (currencyFormat == 1)
			return currencySymbol + amount;

		else if (currencyFormat == 2)
			return currencySymbol + " " + amount;

		else if (currencyFormat == 3)
			return amount + currencySymbol;

		else if (currencyFormat == 4)
			return amount + " " + currencySymbol;
		else if (currencyFormat == 5) {
			// currency format for negetive amt
			if (amount.contains("-"))
				return "- " + currencySymbol + amount.replace("-", "");
			else
				return currencySymbol + amount;
		}

		else
			return currencySymbol + " " + amount;

	}

	/**
	 * When nothing is stored the result is 1, the day - month - year layout.
	 */
	public static int getDateFormat(Context context) {

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

		// Retrieve stored value, if one exists, otherwise use the default format
		String selVal = settings.getString(
				context.getResources().getString(R.string.preference_date_format), null);

		if (selVal == null)
			return 1;

		return Integer.valueOf(selVal);
	}

	/**
	 * The month is 1-based, as the month - 1 passed to Utils.getMonthShortName shows. For day 5
	 * and month 11, format 4 gives '5/11/' and then the year, while format 5 gives '11/5/' and
	 * then the year. Codes outside 1 to 8 return the format-1 string built first.
	 */
	public static String getFormattedDate(Context context, int year, int month, int day) {

		int dateFormat = getDateFormat(context);

		String date = day + " - " + month + " - " + year;

		if (dateFormat == 1)
			return day + " - " + month + " - " + year;
		else if (dateFormat == 2)
			return month + " - " + day + " - " + year;
		else if (dateFormat == 3)
			return year + " - " + month + " - " + day;
		else if (dateFormat == 4)
			return day + "/" + month + "/" + year;
		else if (dateFormat == 5)
			return month + "/" + day + "/" + year;
		else if (dateFormat == 6)
			return year + "/" + month + "/" + day;
		else if (dateFormat == 7)
			return day + " " + Utils.getMonthShortName(month - 1, context) + " " + year;
		else if (dateFormat == 8)
			return Utils.getMonthShortName(month - 1, context) + " " + day + " " + year;

		return date;
	}

	/**
	 * When nothing is stored the result is Utils.GROUPBY_DATE; otherwise the stored string is
	 * parsed as the grouping code.
	 */
	public static int getGroupBy(Context context) {

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

		// Retrieve stored value, if one exists, otherwise use the default grouping
		String selVal = settings.getString(
				context.getResources().getString(R.string.preference_group_by), null);

		if (selVal == null)
			return Utils.GROUPBY_DATE;

		return Integer.valueOf(selVal);
	}

	/**
	 * Reads a boolean stored in the app's own preferences, false if never saved; it does not ask
	 * the system for permission state.
	 */
	public static boolean getContactPermission(Context context) {

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

		boolean contactPermission = settings.getBoolean(
				context.getResources().getString(R.string.preference_contact_perms), false);

		return contactPermission;
	}

	public static void saveContactPermission(Context context, boolean contactPermission) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit = settings.edit();
		edit.putBoolean(
				context.getResources().getString(R.string.preference_contact_perms),
				contactPermission);
		edit.commit();
	}

	/**
	 * Runs before the new value is stored, so the summary is built from newValue through
	 * findIndexOfValue; getEntry would still return the old entry at this point.
	 */
	@SuppressWarnings("deprecation")
	public boolean onPreferenceChange(Preference preference, Object newValue) {

		if (preference instanceof ListPreference) {
			ListPreference cur = (ListPreference) preference;
			if (cur.getKey().equals(resources.getString(R.string.preference_currency))) {

				int index = cur.findIndexOfValue(newValue.toString());
				String displayName = (String) cur.getEntries()[index];
				// Applies the same bracket parsing and '$' fallback as getCurrencySymbol to the
				// entry the user has just chosen.
				String currencyCode = displayName.substring(displayName.indexOf('[') + 1,
						displayName.indexOf(']'));

				String symbol = "$";
				try {
					Currency currency = Currency.getInstance(currencyCode);
					symbol = currency.getSymbol();
				} catch (Exception e) {

				}

				preference.setSummary(displayName + "  " + symbol);
			} else {
				int index = cur.findIndexOfValue(newValue.toString());
				String displayName = (String) cur.getEntries()[index];
				preference.setSummary(displayName);

			}

			// A new currency format notifies observers of Payment.CONTENT_URI, so views that watch
			// payments can redraw amounts in the new layout.
			if (cur.getKey().equals(resources.getString(R.string.preference_currency_format))) {
				Uri uri = Payment.CONTENT_URI;

				getBaseContext().getContentResolver().notifyChange(uri, null);

			}
		}

		// Returning true lets the preference store the new value.
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Repeated on each resume because the password screen opened from this list may have
		// changed the stored password while this activity was paused.
		if( getPassword(context)== null){
			password.setSummary(R.string.password_set_false);
		} else {
			password.setSummary(R.string.password_set_true);
		}
	}

	/**
	 * Only OPERATION_BACKUP_SD is assigned in this class and proceedAfterPermission acts on it
	 * alone. The operation field stays 0 until the backup entry is clicked.
	 */
	final int OPERATION_BACKUP_SD = 1;
	final int OPERATION_RESTORE_SD = 2;
	final int OPERATION_BACKUP_DROPBOX = 3;
	final int OPERATION_RESTORE_DROPBOX = 4;
	int operation = 0;

	//below function is invoked after the user pressed settings perms button and activity then goes back to prefs		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning from the settings screen gives no grant result, so the permission is checked
		// again here.
		if (requestCode == REQUEST_PERMISSION_SETTING) {

			if (ActivityCompat.checkSelfPermission(context,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)
					== PackageManager.PERMISSION_GRANTED) {
				proceedAfterPermission();
			}

		}else if (requestCode == REQUEST_PERMISSION_FILE_BACKUP_CREATE && resultCode == Activity.RESULT_OK) {
			// The result data contains a URI for the document or directory that
			// the user selected.

			if (data.getData() != null) {
				// The picker returns the URI of the document the user created, and createBackup
				// writes the database into it.
				createBackup(data.getData());
			}
		}
	}
	/**
	 * True once a storage request has been made. CheckPermissionsForOldVersions uses it to tell a
	 * first request from a later one.
	 */
	public static boolean getWritePermission(Context context) {

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

		boolean writePermission = settings.getBoolean(
				context.getResources().getString(R.string.preference_write_perms), false);

		return writePermission;
	}
	public static void saveWritePermission(Context context, boolean writePermission) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit = settings.edit();
		edit.putBoolean(
				context.getResources().getString(R.string.preference_write_perms),
				writePermission);
		edit.commit();
	}
	
	/**
	 * From API 30 on, no runtime permission is requested, because the backup then goes through the
	 * document picker, which grants access to the chosen file.
	 */
	void CheckPermissions()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			proceedAfterPermission();
		}
		else
		{
			if (isPermissionGranted()) {
				proceedAfterPermission();
			} else {
				//here api level is < R
				requestPermission();
			}
		}
	}
	private boolean isPermissionGranted()
	{
		// Checks only WRITE_EXTERNAL_STORAGE, the one permission the export path below API 30
		// needs.
		int write= ContextCompat.checkSelfPermission(Preferences.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		return write== PackageManager.PERMISSION_GRANTED;

	}
	private void requestPermission() {

		CheckPermissionsForOldVersions();

	}
	 //Checks for Storage permissions and requests for them if not granted
	void CheckPermissionsForOldVersions(){
		try {
			// The system reports no rationale both before the first request and after a denial
			// with "don't ask again". The stored flag tells these apart: the first time a request
			// is made, and on later calls the settings dialog is offered.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
	)



		) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
		){
					showPermissionsDialog(true);
				} else if (Preferences.getWritePermission(context)
			) {
					showPermissionsDialog(false);
				} else {
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE
		}, EXTERNAL_STORAGE_PERMISSION_CONSTANT);
				}
				// Set after whichever branch ran, so later calls know a request has already
				// happened.
				Preferences.saveWritePermission(context, true);

			} else {
				proceedAfterPermission();
			}
		} catch (Exception e)
		{
			// Any exception from the checks is shown to the user as a toast instead of ending the
			// activity.
			Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
		}

	}
	/**
	 * With normal true, the Grant button asks again through the system prompt. With false, it
	 * opens this app's details settings page, and the return from that page reaches
	 * onActivityResult.
	 */
	void showPermissionsDialog(boolean normal)
	{
		final Dialog myMessageDialog = new Dialog(context,
				R.style.FullHeightDialog);
		myMessageDialog.setContentView(R.layout.dialog);
		myMessageDialog.setCancelable(true);

		Resources resources = context.getResources();

		TextView tvMessage = (TextView) (myMessageDialog
				.findViewById(R.id.title));
		TextView tvMessageText = (TextView) (myMessageDialog
				.findViewById(R.id.tvmessagedialogtext));
		Button bYes = (Button) (myMessageDialog
				.findViewById(R.id.bmessageDialogYes));
		Button bNo = (Button) (myMessageDialog
				.findViewById(R.id.bmessageDialogNo));

		tvMessage.setText(context.getString(R.string.perms_title));
		tvMessageText.setText(resources.getString(R.string.perms_content));

		bYes.setText(resources.getString(R.string.grant));
		bNo.setText(resources.getString(R.string.cancel));

		bYes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				myMessageDialog.dismiss();
				if (normal)
				{
					ActivityCompat.requestPermissions(Preferences.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE
		}, EXTERNAL_STORAGE_PERMISSION_CONSTANT);

				}
				else
				{
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					Uri uri = Uri.fromParts("package", getPackageName(), null);
					intent.setData(uri);
					startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
					Toast.makeText(getBaseContext(), "Go to Permissions to Grant Storage", Toast.LENGTH_LONG).show();
				}
			}
		});

		bNo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				myMessageDialog.dismiss();

			}
		});

		myMessageDialog.show();

	}
	/**
	 * From API 30 the user picks a destination document; below that, DBExportImport.exportDb
	 * writes the export itself.
	 */
	private void proceedAfterPermission() {

		if (operation==OPERATION_BACKUP_SD){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

				backupFileRequest();
			}
			else
			{
				DBExportImport.exportDb(context);
			}
		}



	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == EXTERNAL_STORAGE_PERMISSION_CONSTANT)
		{
			// An empty grantResults array, which the system returns when the request is
			// interrupted, is treated as a denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				proceedAfterPermission();
			} else {
				// If the system would still show a rationale, the dialog offers another request.
				// Otherwise the user has blocked further prompts, and only a toast is shown.
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
				{
					showPermissionsDialog(true);
				}
				else
				{
					Toast.makeText(getBaseContext(), "Unable to get Permission", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	private void backupFileRequest() {

		// Asks the system picker to create a new document with a suggested name and the SQLite
		// MIME type; the result returns to onActivityResult.
		Intent myIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);

		myIntent.addCategory(Intent.CATEGORY_OPENABLE);
		myIntent.setType("application/x-sqlite3");
		myIntent.putExtra(Intent.EXTRA_TITLE, "Money Tracker Free.db");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			//suggest the Documents folder as the picker's starting location
			myIntent.putExtra(DocumentsContract.EXTRA_INITIAL_URI,
					Uri.parse("/Documents"));
		}

		startActivityForResult(myIntent, REQUEST_PERMISSION_FILE_BACKUP_CREATE);

	}

	/**
	 * Copies the database file at DBExportImport.DATA_DIRECTORY_DATABASE, byte for byte, into the
	 * chosen document through a write-mode file descriptor.
	 */
	private void createBackup(Uri uri) {
		// The descriptor is closed on every path, failures too.
		try (ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uri, "w")) {

			// openFileDescriptor may return null; in that case nothing is written and no toast
			// appears.
			if (pfd != null) {

				File dataDirectory = DBExportImport.DATA_DIRECTORY_DATABASE;

				//using the obtained file descriptor we create a fileoutputstream
				FileOutputStream fileOutputStream = new FileOutputStream(pfd.getFileDescriptor());

				FileChannel src = new FileInputStream(dataDirectory).getChannel();

				FileChannel dst = fileOutputStream.getChannel();

				{
					try {
						// Copies from position 0 for the size the source file has at this moment.
						src.transferTo(0, src.size(), dst);
					} catch (IOException ex) {
						// The rethrown IOException reaches the outer catch, which shows the backup
						// error toast, while finally still closes both channels.
						throw ex;
					} finally {
						if (src != null) {
							src.close();
						}
						if (dst != null) {
							dst.close();
						}
					}
				}

				fileOutputStream.close();

				// Reached only after the copy and the stream close finished without an
				// IOException.
				Toast.makeText(context, getString(R.string.backup_success),
						Toast.LENGTH_LONG).show();
			}
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(context, getString(R.string.backup_error),
					Toast.LENGTH_LONG).show();

		}
	}

}
