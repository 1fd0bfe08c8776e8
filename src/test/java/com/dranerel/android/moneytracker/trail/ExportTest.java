/*
 * Tests the export screen as a user reaches it from the main screen's menu. Payments are seeded
 * through the content resolver, and the tests check the CSV file written under external storage
 * and the toast that follows. `open()` clicks the export menu item on the shared main activity and
 * builds `Export` from the intent that click started. `export()` types a file name and presses the
 * button, so a test must call `open()` before `export()`.
 */
package com.dranerel.android.moneytracker.trail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.dranerel.android.moneytracker.trail.db.Account;
import com.dranerel.android.moneytracker.trail.db.DateSerializer;
import com.dranerel.android.moneytracker.trail.db.Payment;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {

	/**
	 * JUnit creates a new instance for each test, so each test gets its own freshly set-up main
	 * activity.
	 */
	private MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

	private ContentValues payment(int type, String amount, int day) {
		ContentValues values = new ContentValues();
		values.put(Payment.TYPE, type);
		values.put(Payment.AMOUNT, amount);
		// The month passed here is 4, but the expected CSV line formats these dates with month 5,
		// so the two calls count months differently.
		values.put(Payment.PAYMENT_DATE, new DateSerializer(2024, 4, day, 0, 0).getSerializedDate());
		return values;
	}

	private Export open() {
		shadowOf(main).clickMenuItem(R.id.menu_export);
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(Export.class, intent).setup().get();
	}

	private static void export(Export screen, String name) {
		((EditText) screen.findViewById(R.id.file_name)).setText(name);
		screen.findViewById(R.id.export_button).performClick();
	}

	@Test
	public void writesEveryPaymentAsCsvToTheAppFolderAndSaysWhere() throws Exception {
		ContentValues bank = new ContentValues();
		bank.put(Account.ACCOUNT_NAME, "Bank");
		long bankId = ContentUris.parseId(main.getContentResolver().insert(Account.CONTENT_URI, bank));
		ContentValues lunch = payment(Utils.DEBIT, "12.5", 15);
		// The expected CSV names account 1 "Cash", although the test inserts only "Bank".
		lunch.put(Payment.ACCOUNT_ID, 1);
		lunch.put(Payment.CONTACT_NAME, "Bob's Diner");
		lunch.put(Payment.PAYMENT_MODE, Utils.PAYMENT_MODE_CASH);
		lunch.put(Payment.STATUS, Utils.PAYMENT_STATUS_CLEARED);
		// A comma and inner quotes force CSV quoting. The expected field is wrapped in quotes and
		// each inner quote is doubled.
		lunch.put(Payment.DESCRIPTION, "soup, \"daily\" menu");
		main.getContentResolver().insert(Payment.CONTENT_URI, lunch);
		ContentValues transfer = payment(Utils.ACCOUNT_TRANSFER, "30", 14);
		transfer.put(Payment.SOURCE_ACCOUNT_ID, 1);
		transfer.put(Payment.DESTINATION_ACCOUNT_ID, bankId);
		main.getContentResolver().insert(Payment.CONTENT_URI, transfer);

		// Export needs storage reported as mounted before the button is pressed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Export screen = open();
		// The padded name with an inner space is expected to be saved as "my_payments.csv", so it
		// is trimmed and the space becomes an underscore.
		export(screen, " my payments.csv ");

		File file = new File(Environment.getExternalStorageDirectory(), "Money Tracker/my_payments.csv");
		assertEquals(screen.getString(R.string.saved_at) + file.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
		// Lines end in CRLF. The row dated the 15th precedes the one dated the 14th. The transfer
		// row puts the source account under Account and the destination under Contact, leaving
		// category, mode, status and description empty.
		assertEquals("Date,Type,Account,Contact,Category,Amount,Payment type,Status,Description\r\n"
				+ Preferences.getFormattedDate(screen, 2024, 5, 15)
				+ ",Expenditure,Cash,Bob's Diner,No category,12.5,Cash,Cleared,\"soup, \"\"daily\"\" menu\"\r\n"
				+ Preferences.getFormattedDate(screen, 2024, 5, 14) + ",Account transfer,Cash,Bank,,30,,,\r\n",
				new String(Files.readAllBytes(file.toPath())));
	}

	@Test
	public void emptyFileNameIsRefused() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Export screen = open();
		export(screen, "  ");
		assertEquals(screen.getString(R.string.file_name_empty), ShadowToast.getTextOfLatestToast());
		// A refused name must not even create the app folder.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "Money Tracker").exists());
	}
}
