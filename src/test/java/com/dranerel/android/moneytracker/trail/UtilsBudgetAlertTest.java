/*
 * Payments are saved through the AddPayment screen, so each save runs the budget check the way the
 * app does, and alerts are read back from the shadow notification manager. Helpers insert
 * categories (always as expenditure), contacts and budget rows through the content resolver. The
 * first test finds the exact point at which a budget counts as exceeded and follows the alert's
 * tap into BudgetListTab. The second checks which payments and budgets raise alerts and how one
 * alert names several budgets.
 */
package com.dranerel.android.moneytracker.trail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.dranerel.android.moneytracker.trail.add.AddPayment;
import com.dranerel.android.moneytracker.trail.db.Budget;
import com.dranerel.android.moneytracker.trail.db.Category;
import com.dranerel.android.moneytracker.trail.db.Contact;
import com.dranerel.android.moneytracker.trail.db.Payment;

/** The budget alert of Utils.checkIsBudgetExceeded, as saving a payment in AddPayment raises it. */
@RunWith(RobolectricTestRunner.class)
public class UtilsBudgetAlertTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Shadow of the real notification manager; every alert posted during a test is visible through
	 * it.
	 */
	private final ShadowNotificationManager notifications = shadowOf(
			(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

	private long insert(Uri uri, String nameColumn, String name) {
		ContentValues values = new ContentValues();
		values.put(nameColumn, name);
		// Compares by identity, which works because callers pass the Category.CONTENT_URI constant
		// itself.
		if (uri == Category.CONTENT_URI) {
			values.put(Category.CATERGORY_TYPE, Utils.CATEGORY_TYPE_EXPENDITURE);
		}
		return ContentUris.parseId(context.getContentResolver().insert(uri, values));
	}

	private void budget(int type, long typeId, String amount, int duration, int notify) {
		ContentValues values = new ContentValues();
		values.put(Budget.TYPE, type);
		values.put(Budget.TYPE_ID, typeId);
		values.put(Budget.AMOUNT, amount);
		values.put(Budget.DURATION, duration);
		values.put(Budget.NOTIFY, notify);
		context.getContentResolver().insert(Budget.CONTENT_URI, values);
	}

	/** Saves a payment on the default account (Cash) through the AddPayment screen. */
	private void pay(int paymentType, String amount, long categoryId, long contactId) {
		Intent intent = new Intent(context, AddPayment.class);
		// AddPayment takes its type, category and contact as string extras.
		intent.putExtra(Utils.PAYMENT_TYPE_KEY, "" + paymentType);
		intent.putExtra(Payment.CATERGORY_ID, "" + categoryId);
		intent.putExtra(Payment.CONTACT_ID, "" + contactId);
		AddPayment screen = Robolectric.buildActivity(AddPayment.class, intent).setup().get();
		((EditText) screen.findViewById(R.id.amount)).setText(amount);
		screen.findViewById(R.id.save).performClick();
		// A finishing screen shows the save went through.
		assertTrue(screen.isFinishing());
	}

	private static String text(Notification notification) {
		return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void spendingPastTheAmountAlertsAndTheTapShowsTheMessage() {
		long food = insert(Category.CONTENT_URI, Category.CATERGORY_NAME, "Food");
		long shop = insert(Contact.CONTENT_URI, Contact.CONTACT_NAME, "Shop");
		budget(Utils.BUDGET_TYPE_CATEGORY, food, "3.30", Utils.BUDGET_DURATION_MONTHLY, Utils.BUDGET_NOTIFY_TRUE);
		// 1.10 + 2.20 reaches the 3.30 budget exactly, which is not yet over it, so there is no
		// alert.
		pay(Utils.DEBIT, "1.10", food, shop);
		pay(Utils.DEBIT, "2.20", food, shop);
		assertEquals(0, notifications.size());

		// One more cent makes 3.31, over 3.30, and raises the single alert.
		pay(Utils.DEBIT, "0.01", food, shop);
		Notification alert = notifications.getAllNotifications().get(0);
		assertEquals(1, notifications.size());
		assertEquals("Budget alert", alert.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Budget exceeded: Food", text(alert));

		// Rebuilds the activity the alert's PendingIntent would open; BudgetListTab shows the
		// alert text in a dialog that its yes button closes.
		Robolectric.buildActivity(BudgetListTab.class, shadowOf(alert.contentIntent).getSavedIntent()).setup();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Budget exceeded: Food",
				((TextView) dialog.findViewById(R.id.tvmessagedialogtext)).getText().toString());
		dialog.findViewById(R.id.bmessageDialogYes).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void onlyExpendituresOverNotifyingBudgetsAlertNamingEachTarget() {
		long food = insert(Category.CONTENT_URI, Category.CATERGORY_NAME, "Food");
		long fuel = insert(Category.CONTENT_URI, Category.CATERGORY_NAME, "Fuel");
		long bob = insert(Contact.CONTENT_URI, Contact.CONTACT_NAME, "Bob");
		long shop = insert(Contact.CONTENT_URI, Contact.CONTACT_NAME, "Shop");
		// Budget on account 1, the Cash account, yearly; the fuel budget is the only one with
		// notification off.
		budget(Utils.BUDGET_TYPE_ACCOUNT, 1, "100", Utils.BUDGET_DURATION_YEARLY, Utils.BUDGET_NOTIFY_TRUE);
		budget(Utils.BUDGET_TYPE_CATEGORY, food, "100", Utils.BUDGET_DURATION_WEEKLY, Utils.BUDGET_NOTIFY_TRUE);
		budget(Utils.BUDGET_TYPE_CONTACT, bob, "100", Utils.BUDGET_DURATION_DAILY, Utils.BUDGET_NOTIFY_TRUE);
		budget(Utils.BUDGET_TYPE_CATEGORY, fuel, "1", Utils.BUDGET_DURATION_MONTHLY, Utils.BUDGET_NOTIFY_FALSE);
		// A credit does not count toward these budgets, and the 5 on fuel only breaks the
		// non-notifying fuel budget while the account total stays at 5, so nothing is posted.
		pay(Utils.CREDIT, "500", food, bob);
		pay(Utils.DEBIT, "5", fuel, shop);
		assertEquals(0, notifications.size());

		// 150 on food with Bob exceeds the account, food and Bob budgets at once and gives one
		// alert naming all three, account first. The next 1 on fuel leaves only the account over,
		// at 156, so the second alert names Cash Account alone.
		pay(Utils.DEBIT, "150", food, bob);
		pay(Utils.DEBIT, "1", fuel, shop);
		List<Notification> alerts = notifications.getAllNotifications();
		// Each alert has a random id, so the manager lists them in no set order.
		Set<String> texts = new HashSet<>();
		for (Notification alert : alerts) {
			texts.add(text(alert));
			// Each alert's tap intent carries the alert's own text under Utils.MESSAGE for the
			// dialog to show.
			assertEquals(text(alert), shadowOf(alert.contentIntent).getSavedIntent().getStringExtra(Utils.MESSAGE));
		}
		assertEquals(new HashSet<>(Arrays.asList("Budget exceeded: Cash Account,Food,Bob", "Budget exceeded: Cash Account")),
				texts);
	}
}
