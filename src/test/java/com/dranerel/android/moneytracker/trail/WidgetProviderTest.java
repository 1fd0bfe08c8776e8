/*
 * Checks that the home-screen widget shows the total balance as "$ " plus the amount, coloured by
 * sign. It also checks that the widget is redrawn after a payment is saved or an account is
 * deleted through their screens, and that tapping it starts MainActivity. Widgets are created
 * through Robolectric's ShadowAppWidgetManager. balance() looks up the widget's TextView again on
 * each call, so later reads see the redrawn view.
 */
package com.dranerel.android.moneytracker.trail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dranerel.android.moneytracker.trail.add.AddAccount;
import com.dranerel.android.moneytracker.trail.add.AddPayment;
import com.dranerel.android.moneytracker.trail.db.Account;
import com.dranerel.android.moneytracker.trail.db.Payment;

@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

	@Test
	public void showsTheBalanceIsRedrawnAfterAPaymentIsSavedAndATapOpensTheApp() {
		int id = widgets.createWidget(WidgetProvider.class, R.layout.widget);
		assertEquals("$ 0", balance(id).getText().toString());

		Intent intent = new Intent(app, AddPayment.class).putExtra(Utils.PAYMENT_TYPE_KEY, Utils.DEBIT + "");
		AddPayment add = Robolectric.buildActivity(AddPayment.class, intent).setup().get();
		((EditText) add.findViewById(R.id.contact_name)).setText("Shop");
		((EditText) add.findViewById(R.id.amount)).setText("30.5");
		add.findViewById(R.id.save).performClick();
		// Runs work that the save posted to the main thread before the widget is read.
		shadowOf(Looper.getMainLooper()).idle();
		// A debit of 30.5 is shown with a minus sign and in the debit colour.
		assertEquals("$ -30.5", balance(id).getText().toString());
		assertEquals(app.getColor(R.color.debit), balance(id).getCurrentTextColor());

		widgets.getViewFor(id).findViewById(R.id.widget_layout).performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void isRedrawnAfterAnAccountIsDeleted() {
		ContentValues account = new ContentValues();
		account.put(Account.ACCOUNT_NAME, "Savings");
		Uri uri = app.getContentResolver().insert(Account.CONTENT_URI, account);
		int id = widgets.createWidget(WidgetProvider.class, R.layout.widget);
		ContentValues payment = new ContentValues();
		payment.put(Payment.TYPE, Utils.CREDIT);
		payment.put(Payment.AMOUNT, 50);
		// The payment goes straight into the provider and does not redraw the widget, so it still
		// reads $ 0. Only deleting the account through AddAccount redraws it, and that redraw
		// picks up the 50 credit.
		app.getContentResolver().insert(Payment.CONTENT_URI, payment);
		assertEquals("$ 0", balance(id).getText().toString());

		Intent intent = new Intent(app, AddAccount.class).putExtra("_id", ContentUris.parseId(uri) + "");
		AddAccount edit = Robolectric.buildActivity(AddAccount.class, intent).setup().get();
		shadowOf(edit).clickMenuItem(R.id.menu_delete);
		// Confirming the dialog is what deletes the account; the idle that follows lets the redraw
		// run.
		ShadowDialog.getLatestDialog().findViewById(R.id.bmessageDialogYes).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("$ 50", balance(id).getText().toString());
		assertEquals(app.getColor(R.color.credit), balance(id).getCurrentTextColor());
	}

	private TextView balance(int id) {
		return (TextView) widgets.getViewFor(id).findViewById(R.id.widget_balance);
	}
}
