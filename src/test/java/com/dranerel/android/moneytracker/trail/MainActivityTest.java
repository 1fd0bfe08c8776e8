/*
 * Tests the main screen through Robolectric: the month's summary amounts and colours, the target
 * of every button, popup entry, grid cell and menu item, the password lock dialog, and launcher
 * shortcuts. The activity reads the database and preferences when it is created. For that reason,
 * each test seeds payments or a password first and then builds a new activity to see the change.
 * `opens()` takes the next started intent and checks its class and payment-type extra. Each
 * navigation step must therefore be followed by exactly one `opens()` call so that the queue stays
 * aligned.
 */
package com.dranerel.android.moneytracker.trail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.fakes.RoboMenu;
import org.xmlpull.v1.XmlPullParser;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.util.Xml;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dranerel.android.moneytracker.trail.add.AccountTransfer;
import com.dranerel.android.moneytracker.trail.add.AddCategory;
import com.dranerel.android.moneytracker.trail.add.AddContact;
import com.dranerel.android.moneytracker.trail.add.AddPassword;
import com.dranerel.android.moneytracker.trail.add.AddPayment;
import com.dranerel.android.moneytracker.trail.db.Payment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The payment type travels as a string extra, so the int constants are turned into strings for
	 * comparison.
	 */
	private static final String CREDIT = Utils.CREDIT + "", DEBIT = Utils.DEBIT + "";

	@Test
	public void opensOnNewDatabaseWithZeroAmountsAndEightSections() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		String zero = Preferences.getFormattedCurrency(activity, "0");
		assertEquals(zero, ((TextView) activity.findViewById(R.id.revenue_amount)).getText().toString());
		assertEquals(zero, ((TextView) activity.findViewById(R.id.expenditure_amount)).getText().toString());
		assertEquals(zero, ((TextView) activity.findViewById(R.id.balance_amount)).getText().toString());
		// A new database still shows all eight grid sections.
		assertEquals(8, ((GridView) activity.findViewById(R.id.gridview)).getAdapter().getCount());
	}

	@Test
	public void showsThisMonthsRevenueAndExpenditureAndTheAllTimeBalance() {
		Calendar lastMonth = Calendar.getInstance();
		// Last month's payments count towards the balance but not towards this month's revenue or
		// expenditure.
		lastMonth.add(Calendar.MONTH, -1);
		pay(Utils.CREDIT, "100", System.currentTimeMillis());
		pay(Utils.DEBIT, "30", System.currentTimeMillis());
		pay(Utils.DEBIT, "20", lastMonth.getTimeInMillis());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		int credit = activity.getResources().getColor(R.color.credit), debit = activity.getResources().getColor(R.color.debit);
		amount(activity, R.id.revenue_amount, "100", credit);
		amount(activity, R.id.expenditure_amount, "30", debit);
		// The balance is 100 − 30 − 20 = 50, shown in the credit colour because it is positive.
		amount(activity, R.id.balance_amount, "50", credit);
		pay(Utils.DEBIT, "80", lastMonth.getTimeInMillis());
		// Amounts are read when the activity is created, so a new activity is built. The balance
		// becomes 50 − 80 = −30 and turns to the debit colour.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		amount(activity, R.id.balance_amount, "-30", debit);
	}

	@Test
	public void eachLinkButtonGridCellAndMenuItemOpensItsScreen() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.accounts).performClick();
		opens(activity, AccountsList.class, null);

		// Popup children are expected in this order: transfer, credit payment, debit payment,
		// contact, category. Only the payment entries carry a type.
		Class<?>[] quickActions = { AccountTransfer.class, AddPayment.class, AddPayment.class, AddContact.class, AddCategory.class };
		String[] quickTypes = { null, CREDIT, DEBIT, null, null };
		for (int i = 0; i < quickActions.length; i++) {
			// The popup is opened again on each pass, and its i-th child is clicked.
			activity.findViewById(R.id.add).performClick();
			((ViewGroup) latestPopup().getContentView()).getChildAt(i).performClick();
			opens(activity, quickActions[i], quickTypes[i]);
		}

		Class<?>[] more = { Tools.class, NotesList.class, Search.class, Export.class, Preferences.class };
		for (int i = 0; i < more.length; i++) {
			activity.findViewById(R.id.more).performClick();
			// The "more" popup's content is an adapter view, so its entries are clicked through
			// the adapter helper.
			click((AdapterView<?>) latestPopup().getContentView(), i);
			opens(activity, more[i], null);
		}

		Class<?>[] cells = { PaymentsList.class, PaymentsList.class, ContactsList.class, TemplateList.class,
				CategoryList.class, ReminderList.class, BudgetListTab.class, Statistics.class };
		// Only the first two cells carry a payment type: credit, then debit.
		String[] cellTypes = { CREDIT, DEBIT, null, null, null, null, null, null };
		for (int i = 0; i < cells.length; i++) {
			click((GridView) activity.findViewById(R.id.gridview), i);
			opens(activity, cells[i], cellTypes[i]);
		}

		activity.findViewById(R.id.summary_icon).performClick();
		opens(activity, QuickSummary.class, null);

		int[] items = { R.id.menu_help, R.id.menu_search, R.id.menu_export, R.id.menu_preferences, R.id.menu_tools, R.id.menu_notes };
		Class<?>[] screens = { Help.class, Search.class, Export.class, Preferences.class, Tools.class, NotesList.class };
		for (int i = 0; i < items.length; i++) {
			shadowOf(activity).clickMenuItem(items[i]);
			opens(activity, screens[i], null);
		}
		// With no password set, the lock menu item stays hidden.
		assertFalse(menu(activity).findItem(R.id.menu_lock).isVisible());
	}

	@Test
	public void passwordLockAsksBeforeShowingTheMainScreen() {
		// The password is stored before the activity is built, so the lock dialog appears on
		// creation.
		setPassword("secret", "pet name");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// While locked, the amounts stay blank and the grid has no adapter.
		assertEquals("", ((TextView) activity.findViewById(R.id.revenue_amount)).getText().toString());
		assertNull(((GridView) activity.findViewById(R.id.gridview)).getAdapter());

		((EditText) dialog.findViewById(R.id.passwordtext)).setText("wrong");
		dialog.findViewById(R.id.bmessageDialogYes).performClick();
		// A wrong password replaces the dialog with a new one showing the incorrect-password
		// message and toasts the saved hint.
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.incorrect_password),
				((TextView) dialog.findViewById(R.id.tvmessagedialogtext)).getText().toString());
		assertEquals(activity.getString(R.string.hint) + " : pet name", ShadowToast.getTextOfLatestToast());
		assertNull(((GridView) activity.findViewById(R.id.gridview)).getAdapter());

		((EditText) dialog.findViewById(R.id.passwordtext)).setText("secret");
		dialog.findViewById(R.id.bmessageDialogYes).performClick();
		// The right password closes the dialog and only then fills the grid and amounts.
		assertFalse(dialog.isShowing());
		assertEquals(8, ((GridView) activity.findViewById(R.id.gridview)).getAdapter().getCount());
		assertEquals(Preferences.getFormattedCurrency(activity, "0"),
				((TextView) activity.findViewById(R.id.revenue_amount)).getText().toString());

		assertTrue(menu(activity).findItem(R.id.menu_lock).isVisible());
		shadowOf(activity).clickMenuItem(R.id.menu_lock);
		// Choosing lock finishes the main activity.
		assertTrue(activity.isFinishing());

		AddPassword remove = Robolectric.buildActivity(AddPassword.class).setup().get();
		remove.findViewById(R.id.remove_password).performClick();
		int dialogs = ShadowDialog.getShownDialogs().size();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// An unchanged count of shown dialogs proves that no lock dialog appeared once the
		// password was removed.
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertEquals(8, ((GridView) activity.findViewById(R.id.gridview)).getAdapter().getCount());
	}

	@Test
	public void shortcutReachingTheLockedScreenOpensOnlyAfterThePassword() {
		setPassword("secret", "");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		// `newIntent` delivers a shortcut to the already running, still locked activity. Nothing
		// may start until the password is entered.
		controller.newIntent(new Intent(activity, MainActivity.class).putExtra(Utils.SHORTCUT_SOURCE_NAME,
				Utils.SHORTCUT_SOURCE_VALUE).putExtra(Utils.SHORTCUT_ITEM_NAME, activity.getString(R.string.tools)));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNull(((GridView) activity.findViewById(R.id.gridview)).getAdapter());

		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.passwordtext)).setText("secret");
		dialog.findViewById(R.id.bmessageDialogYes).performClick();
		// After unlocking, the pending shortcut's screen starts and the main screen finishes.
		opens(activity, Tools.class, null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void launcherShortcutOpensItsScreenAndClosesTheMainScreen() throws Exception {
		// This order must match the order of the intent tags in the shortcuts XML.
		Class<?>[] screens = { PaymentsList.class, PaymentsList.class, Tools.class, NotesList.class };
		String[] types = { CREDIT, DEBIT, null, null };
		List<Intent> shortcuts = launcherShortcuts();
		assertEquals(screens.length, shortcuts.size());
		for (int i = 0; i < screens.length; i++) {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class, shortcuts.get(i)).setup().get();
			Intent started = opens(activity, screens[i], types[i]);
			assertEquals(Utils.SHORTCUT_SOURCE_VALUE, started.getStringExtra(Utils.SHORTCUT_SOURCE_NAME));
			assertTrue(activity.isFinishing());
			// A shortcut starts exactly one screen.
			assertNull(shadowOf(activity).getNextStartedActivity());
		}
		// An unknown shortcut name leaves the main screen open and showing its grid.
		MainActivity activity = shortcut("Unknown");
		assertFalse(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(8, ((GridView) activity.findViewById(R.id.gridview)).getAdapter().getCount());
	}

	/** Each shortcut's intent, read as a launcher does from the XML that the manifest gives MainActivity. */
	private static List<Intent> launcherShortcuts() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ActivityInfo info = context.getPackageManager().getActivityInfo(new ComponentName(context, MainActivity.class),
				PackageManager.GET_META_DATA);
		// The shortcuts XML is found through the activity's `android.app.shortcuts` metadata, the
		// same key launchers read.
		XmlResourceParser parser = context.getResources().getXml(info.metaData.getInt("android.app.shortcuts"));
		List<Intent> intents = new ArrayList<Intent>();
		// Every parser event is visited, and each intent tag is parsed into an `Intent` in
		// document order.
		for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG && "intent".equals(parser.getName())) {
				intents.add(Intent.parseIntent(context.getResources(), parser, Xml.asAttributeSet(parser)));
			}
		}
		return intents;
	}

	private static MainActivity shortcut(String name) {
		// Builds the same extras a launcher shortcut carries, with any item name.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra(Utils.SHORTCUT_SOURCE_NAME, Utils.SHORTCUT_SOURCE_VALUE).putExtra(Utils.SHORTCUT_ITEM_NAME, name);
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	private static void setPassword(String password, String hint) {
		// The password is set through the real `AddPassword` screen, so it is stored exactly as
		// the app stores it.
		AddPassword screen = Robolectric.buildActivity(AddPassword.class).setup().get();
		((EditText) screen.findViewById(R.id.password)).setText(password);
		((EditText) screen.findViewById(R.id.password_confirm)).setText(password);
		((EditText) screen.findViewById(R.id.password_hint)).setText(hint);
		screen.findViewById(R.id.save).performClick();
	}

	private static void pay(int type, String amount, long date) {
		ContentValues values = new ContentValues();
		values.put(Payment.TYPE, type);
		values.put(Payment.AMOUNT, amount);
		values.put(Payment.PAYMENT_DATE, date);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Payment.CONTENT_URI, values);
	}

	private static void amount(Activity activity, int id, String amount, int color) {
		TextView view = (TextView) activity.findViewById(id);
		// The expected text goes through the app's own currency formatter, so the test holds for
		// any currency preference.
		assertEquals(Preferences.getFormattedCurrency(activity, amount), view.getText().toString());
		assertEquals(color, view.getCurrentTextColor());
	}

	private static Intent opens(Activity activity, Class<?> screen, String paymentType) {
		// `getNextStartedActivity` removes the intent it returns from the queue, so consecutive
		// calls check consecutive starts. If nothing started, the next line fails on null.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// A null expected type asserts that the extra is absent.
		assertEquals(paymentType, intent.getStringExtra(Utils.PAYMENT_TYPE_KEY));
		return intent;
	}

	private static android.widget.PopupWindow latestPopup() {
		// Popup windows are tracked on the application's shadow, not the activity's.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static void click(AdapterView<?> list, int position) {
		// Builds the item's view from the adapter and passes the position as both position and id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static Menu menu(Activity activity) {
		// A fresh menu goes through `onPrepareOptionsMenu`, so item visibility reflects the
		// current lock state.
		Menu menu = new RoboMenu(activity);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}
}
