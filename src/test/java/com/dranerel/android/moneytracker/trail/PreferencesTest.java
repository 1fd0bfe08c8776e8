/*
 * Robolectric tests that drive the Preferences screen as a user would, then check what each entry
 * changes: its summary, stored values, the intents it starts, the toasts it shows and, for
 * currency, date format and grouping, the text other screens render. Every test reaches the screen
 * through open(), which follows the options-menu intent from a fresh MainActivity. tap() clicks a
 * list entry by its key and runs the main looper so posted work finishes before any assertion.
 * choose() then picks a row in the list dialog that follows, and summary() reads an entry's
 * summary back. The one test that lowers Build.VERSION.SDK_INT restores it in a finally block so
 * later tests see the real value.
 */
package com.dranerel.android.moneytracker.trail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import com.dranerel.android.moneytracker.trail.add.AccountTransfer;
import com.dranerel.android.moneytracker.trail.add.AddAccount;
import com.dranerel.android.moneytracker.trail.add.AddBudget;
import com.dranerel.android.moneytracker.trail.add.AddCategory;
import com.dranerel.android.moneytracker.trail.add.AddPassword;
import com.dranerel.android.moneytracker.trail.add.AddPayment;
import com.dranerel.android.moneytracker.trail.add.AddReminder;
import com.dranerel.android.moneytracker.trail.add.AddTemplate;
import com.dranerel.android.moneytracker.trail.db.DBExportImport;
import com.dranerel.android.moneytracker.trail.db.DateSerializer;
import com.dranerel.android.moneytracker.trail.db.Payment;
import com.dranerel.android.moneytracker.trail.reminder.AlarmScheduler;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	/**
	 * Storage permission that the backup path requests below Android 11; one test both denies it
	 * and later grants it through the shadow application.
	 */
	private static final String WRITE = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

	@Test
	public void currencyAndItsFormatShowAsSummaryAndChangeTheMainScreenAmounts() {
		Preferences prefs = open().get();
		// Defaults before any choice: the currency entry shows name, code and symbol, and the
		// format entry shows a sample amount.
		assertEquals("US Dollar [USD]  $", summary(prefs, R.string.preference_currency));
		assertEquals("$ 100", summary(prefs, R.string.preference_currency_format));

		// Picks list entry 1 for the currency and entry 3 for the format; the summaries below show
		// these are the euro and the symbol-after-number layout.
		choose(prefs, R.string.preference_currency, 1);
		choose(prefs, R.string.preference_currency_format, 3);
		assertEquals("Euro [EUR]  €", summary(prefs, R.string.preference_currency));
		assertEquals("100 $", summary(prefs, R.string.preference_currency_format));

		// Leaving through the home button must start MainActivity and finish this screen, so the
		// new main screen reads the saved choices.
		prefs.findViewById(R.id.home).performClick();
		Intent home = shadowOf(prefs).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(prefs.isFinishing());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
		// No payments exist, so the balance is zero; "0 €" shows both choices applied at once,
		// with the euro symbol placed after the number.
		assertEquals("0 €", ((TextView) main.findViewById(R.id.balance_amount)).getText().toString());
	}

	@Test
	public void dateFormatAndGroupByShowAsSummaryAndChangeThePaymentList() {
		Context context = RuntimeEnvironment.getApplication();
		ContentValues values = new ContentValues();
		values.put(Payment.TYPE, Utils.CREDIT);
		values.put(Payment.CONTACT_NAME, "Ann");
		values.put(Payment.AMOUNT, 12.5);
		// DateSerializer months count from zero like Calendar: month 2 here is rendered as 3
		// below, giving "5 - 3 - 2024".
		values.put(Payment.PAYMENT_DATE, new DateSerializer(2024, 2, 5, 0, 0).getSerializedDate());
		context.getContentResolver().insert(Payment.CONTENT_URI, values);
		Preferences prefs = open().get();
		assertEquals("dd - mm - yyyy", summary(prefs, R.string.preference_date_format));
		assertEquals("Date", summary(prefs, R.string.preference_group_by));
		// Grouped by date, the first group header of the revenue list is the payment's date in the
		// default format.
		assertEquals("5 - 3 - 2024", revenueList()[0]);

		// Entry 3 of the date formats and entry 0 of the groupings, which the summaries below show
		// to be dd/mm/yyyy and Contact.
		choose(prefs, R.string.preference_date_format, 3);
		choose(prefs, R.string.preference_group_by, 0);
		assertEquals("dd/mm/yyyy", summary(prefs, R.string.preference_date_format));
		assertEquals("Contact", summary(prefs, R.string.preference_group_by));
		// Grouped by contact, the header becomes the contact name and the date moves into the
		// row's description, now in the new format and without zero padding.
		String[] list = revenueList();
		assertEquals("Ann", list[0]);
		assertTrue(list[1], list[1].startsWith("5/3/2024, "));
	}

	@Test
	public void reminderTimeIsSavedShownAndReArmed() {
		Preferences prefs = open().get();
		// The expected text comes from Utils.buildTimeString rather than a literal, so the check
		// follows whatever format that method gives the default 10:00.
		assertEquals(Utils.buildTimeString(10, 0), summary(prefs, R.string.preference_remind_time));
		tap(prefs, R.string.preference_remind_time);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Sets 7:45 on the picker and confirms; the hour and minute are then read back from the
		// stored preferences as two separate values.
		picker.updateTime(7, 45);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(7, Preferences.getAlarmHours(prefs));
		assertEquals(45, Preferences.getAlarmMinutes(prefs));
		assertEquals(Utils.buildTimeString(7, 45), summary(prefs, R.string.preference_remind_time));

		// Saving the time also starts AlarmScheduler; building that activity with setup runs its
		// lifecycle, and the alarm it leaves with the AlarmManager must fire at 7:45 local time.
		Intent scheduler = shadowOf(prefs).getNextStartedActivity();
		assertEquals(AlarmScheduler.class.getName(), scheduler.getComponent().getClassName());
		Robolectric.buildActivity(AlarmScheduler.class, scheduler).setup();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) prefs.getSystemService(Context.ALARM_SERVICE));
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarms.getNextScheduledAlarm().triggerAtTime);
		assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(45, at.get(Calendar.MINUTE));
	}

	@Test
	public void passwordOpensAddPasswordWhichRefusesEmptyAndMismatchSavesAndRemoves() {
		// The controller is kept so the screen can later be paused and resumed, the way it is when
		// AddPassword closes.
		ActivityController<Preferences> controller = open();
		Preferences prefs = controller.get();
		assertEquals(prefs.getString(R.string.password_set_false), summary(prefs, R.string.preference_password));

		AddPassword add = openAddPassword(prefs);
		// With no password stored, the remove button is hidden.
		assertEquals(View.GONE, add.findViewById(R.id.remove_password).getVisibility());
		// Save is refused first for empty fields and then for a mismatched confirmation, each with
		// its own toast, and nothing is stored in between.
		add.findViewById(R.id.save).performClick();
		assertEquals(prefs.getString(R.string.password_empty), ShadowToast.getTextOfLatestToast());
		type(add, R.id.password, "abc");
		type(add, R.id.password_confirm, "abd");
		add.findViewById(R.id.save).performClick();
		assertEquals(prefs.getString(R.string.password_mismatch), ShadowToast.getTextOfLatestToast());
		assertNull(Preferences.getPassword(prefs));
		// type() replaces the whole field, so this overwrites "abd"; the hint's surrounding spaces
		// are trimmed when saved, as the check below shows.
		type(add, R.id.password_confirm, "abc");
		type(add, R.id.password_hint, " my hint ");
		add.findViewById(R.id.save).performClick();
		assertTrue(add.isFinishing());
		assertEquals("abc", Preferences.getPassword(prefs));
		assertEquals("my hint", Preferences.getPasswordHint(prefs));
		// The summary is read again only after a pause and resume cycle of the Preferences screen.
		controller.pause().resume();
		assertEquals(prefs.getString(R.string.password_set_true), summary(prefs, R.string.preference_password));

		// Opening AddPassword again with a password stored fills in the saved hint and offers
		// removal, which clears the password and confirms with a toast.
		add = openAddPassword(prefs);
		assertEquals("my hint", ((EditText) add.findViewById(R.id.password_hint)).getText().toString());
		add.findViewById(R.id.remove_password).performClick();
		assertEquals(prefs.getString(R.string.password_removed), ShadowToast.getTextOfLatestToast());
		assertNull(Preferences.getPassword(prefs));
		controller.pause().resume();
		assertEquals(prefs.getString(R.string.password_set_false), summary(prefs, R.string.preference_password));
	}

	@Test
	public void restoreAndCloudEntriesShowTheirMessages() {
		Preferences prefs = open().get();
		tap(prefs, R.string.preference_restore);
		assertEquals(prefs.getString(R.string.restore_message), ShadowToast.getTextOfLatestToast());
		tap(prefs, R.string.preference_dropbox_backup);
		assertEquals(prefs.getString(R.string.dropbox_message), ShadowToast.getTextOfLatestToast());
		// Both cloud entries show the same text, so the toast is cleared first; otherwise the last
		// assertion would pass on the earlier toast even if the restore entry showed none.
		ShadowToast.reset();
		tap(prefs, R.string.preference_dropbox_restore);
		assertEquals(prefs.getString(R.string.dropbox_message), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fullVersionRateTellAFriendAndFeedbackSendTheirIntents() {
		Preferences prefs = open().get();
		// Full version and rate open web addresses directly, and the rate address is built from
		// this app's own package name.
		tap(prefs, R.string.preference_download_pro);
		Intent intent = shadowOf(prefs).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse(Preferences.PRO_APP_PLAY_URL), intent.getData());

		tap(prefs, R.string.preference_rate);
		intent = shadowOf(prefs).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + prefs.getPackageName()),
				intent.getData());

		// Tell a friend and feedback go through a chooser; chosen() unwraps it and checks the
		// wrapped send intent.
		tap(prefs, R.string.preference_tell_a_friend);
		intent = chosen(prefs);
		assertEquals("text/plain", intent.getType());
		assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + prefs.getPackageName()));

		tap(prefs, R.string.preference_feedback);
		intent = chosen(prefs);
		// Feedback sends an e-mail type message addressed to the one configured address.
		assertEquals("message/rfc822", intent.getType());
		assertArrayEquals(new String[] { prefs.getString(R.string.email_addr) },
				intent.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void backupAsksForADocumentAndCopiesTheDatabaseIntoIt() throws Exception {
		Preferences prefs = open().get();
		// Backup asks the user to create a document of the SQLite type, started for a result.
		tap(prefs, R.string.preference_backup);
		Intent request = shadowOf(prefs).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.getAction());
		assertEquals("application/x-sqlite3", request.getType());

		// Answers the request as if the user picked a file in the cache directory; the whole
		// database file must be copied into it byte for byte.
		File target = new File(prefs.getCacheDir(), "backup.db");
		shadowOf(prefs).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(target)));
		assertEquals(prefs.getString(R.string.backup_success), ShadowToast.getTextOfLatestToast());
		assertArrayEquals(Files.readAllBytes(DBExportImport.DATA_DIRECTORY_DATABASE.toPath()),
				Files.readAllBytes(target.toPath()));

		// A second backup points at a file inside a subdirectory that is never created, so writing
		// fails and the error toast shows instead.
		tap(prefs, R.string.preference_backup);
		request = shadowOf(prefs).getNextStartedActivityForResult().intent;
		shadowOf(prefs).receiveResult(request, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(prefs.getCacheDir(), "missing/backup.db"))));
		assertEquals(prefs.getString(R.string.backup_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void beforeAndroid11BackupWritesToStorageOnceThePermissionIsGranted() throws Exception {
		// SDK_INT is a static field, so lowering it to Q through reflection would affect every
		// later test in the same process unless it is restored below.
		int sdk = Build.VERSION.SDK_INT;
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
		try {
			Preferences prefs = open().get();
			tap(prefs, R.string.preference_backup);
			// At this level backup first asks for the write permission rather than for a document.
			assertEquals(WRITE, shadowOf(prefs).getLastRequestedPermission().requestedPermissions[0]);
			// Feeds a denial back through the permission callback; the screen answers with a
			// toast.
			prefs.onRequestPermissionsResult(100, new String[] { WRITE }, new int[] { PackageManager.PERMISSION_DENIED });
			assertEquals("Unable to get Permission", ShadowToast.getTextOfLatestToast());

			// After a denial, a second tap shows an explanation dialog whose yes button sends the
			// user to this app's settings page for a result.
			tap(prefs, R.string.preference_backup);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals(prefs.getString(R.string.perms_title),
					((TextView) dialog.findViewById(R.id.title)).getText().toString());
			dialog.findViewById(R.id.bmessageDialogYes).performClick();
			Intent settings = shadowOf(prefs).getNextStartedActivityForResult().intent;
			assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
			// The permission is granted before returning, and the backup is then written even
			// though the settings result is RESULT_CANCELED.
			shadowOf(prefs.getApplication()).grantPermissions(WRITE);
			shadowOf(prefs).receiveResult(settings, Activity.RESULT_CANCELED, null);
			// The copy goes to a folder named after the app on external storage and keeps the
			// database file's own name; the toast gives its full path.
			File copy = new File(Environment.getExternalStorageDirectory(),
					prefs.getString(R.string.app_name) + "/" + DBExportImport.DATA_DIRECTORY_DATABASE.getName());
			assertEquals(prefs.getString(R.string.saved_at) + copy.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
			assertArrayEquals(Files.readAllBytes(DBExportImport.DATA_DIRECTORY_DATABASE.toPath()),
					Files.readAllBytes(copy.toPath()));

			// With the permission now held, a tap writes the copy straight away, with no dialog or
			// request.
			copy.delete();
			ShadowToast.reset();
			tap(prefs, R.string.preference_backup);
			assertTrue(copy.exists());
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}

	@Test
	public void everyScreenRunsItsAdCodeWithNoAdShown() {
		// Every listed screen is built with the same extras, a debit payment type and account 1,
		// so the screens that read these extras have values to read.
		Class<?>[] screens = { MainActivity.class, Preferences.class, QuickSummary.class, YearSummary.class,
				ReminderList.class, BudgetListTab.class, AddAccount.class, AddCategory.class, AddPayment.class,
				AddTemplate.class, AddReminder.class, AddBudget.class, AccountTransfer.class };
		for (Class<?> screen : screens) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
					.putExtra(Utils.PAYMENT_TYPE_KEY, Utils.DEBIT + "").putExtra(Payment.ACCOUNT_ID, "1");
			Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
			View ad = activity.findViewById(R.id.adView);
			// The class name is the assertion message, so a failure names the screen; each must
			// hold an AdView that stays hidden.
			assertTrue(screen.getName(), ad instanceof AdView);
			assertEquals(screen.getName(), View.GONE, ad.getVisibility());
		}
	}

	private static ActivityController<Preferences> open() {
		// Builds a fresh MainActivity on each call and follows its preferences menu item; the
		// controller is returned already set up so tests can drive its lifecycle.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.menu_preferences);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Preferences.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(Preferences.class, intent).setup();
	}

	private static void tap(Preferences prefs, int key) {
		ListView list = prefs.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Entries are matched by their key string, not their title.
			if (((Preference) adapter.getItem(i)).getKey().equals(prefs.getString(key))) {
				list.performItemClick(null, i, adapter.getItemId(i));
				// Idles the main looper so dialogs, toasts and started activities posted by the
				// click exist before the caller checks them.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// A wrong key, or an entry not in the top-level list, fails the test here rather than
		// silently doing nothing.
		throw new AssertionError("no preference " + prefs.getString(key));
	}

	private static void choose(Preferences prefs, int key, int entry) {
		tap(prefs, key);
		// The latest dialog is taken to be the list dialog the tapped entry opened; entry is a
		// zero-based row in it.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(dialog.getListView()).performItemClick(entry);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String summary(Preferences prefs, int key) {
		// Reads the summary straight from the preference, so a null summary would throw here.
		return prefs.findPreference(prefs.getString(key)).getSummary().toString();
	}

	private static Intent chosen(Preferences prefs) {
		Intent chooser = shadowOf(prefs).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real intent as its EXTRA_INTENT extra.
		Intent intent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		return intent;
	}

	private static AddPassword openAddPassword(Preferences prefs) {
		tap(prefs, R.string.preference_password);
		// The password entry starts AddPassword, which is then built from that exact intent.
		Intent intent = shadowOf(prefs).getNextStartedActivity();
		assertEquals(AddPassword.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(AddPassword.class, intent).setup().get();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The first group header and the text under the first row of the revenue list. */
	private static String[] revenueList() {
		// Builds the revenue list for credit payments and asks its adapter for new views, passing
		// no view to reuse, for group 0 and its first child.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentsList.class)
				.putExtra(Utils.PAYMENT_TYPE_KEY, Utils.CREDIT + "");
		PaymentsList list = Robolectric.buildActivity(PaymentsList.class, intent).setup().get();
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		View group = adapter.getGroupView(0, true, null, list.getExpandableListView());
		View child = adapter.getChildView(0, 0, false, null, list.getExpandableListView());
		return new String[] { ((TextView) group.findViewById(R.id.item_title)).getText().toString(),
				((TextView) child.findViewById(R.id.description)).getText().toString() };
	}
}
