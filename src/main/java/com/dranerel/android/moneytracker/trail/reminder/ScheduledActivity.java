/*
 * Processes reminders that are due today or earlier. For each one it may add a line of text, may
 * book a cleared payment under a matched or newly created contact, and moves repeating reminders
 * to their next payment and reminder dates. If any text results, a dialog shows it with sound and
 * vibration; otherwise the activity finishes at once. The text survives recreation through the
 * saved state, and every pause re-arms the daily alarm.
 */
package com.dranerel.android.moneytracker.trail.reminder;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.BaseColumns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dranerel.android.moneytracker.trail.ContactsList;
import com.dranerel.android.moneytracker.trail.Preferences;
import com.dranerel.android.moneytracker.trail.R;
import com.dranerel.android.moneytracker.trail.ReminderList;
import com.dranerel.android.moneytracker.trail.Utils;
import com.dranerel.android.moneytracker.trail.db.Contact;
import com.dranerel.android.moneytracker.trail.db.DateSerializer;
import com.dranerel.android.moneytracker.trail.db.Payment;
import com.dranerel.android.moneytracker.trail.db.Reminder;

import java.util.Calendar;

public class ScheduledActivity extends Activity {

	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setFinishOnTouchOutside needs API 11. The dialog should stay until one of its buttons
		// closes it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setFinishOnTouchOutside(false);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		}
		super.onCreate(savedInstanceState);

		// Must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		context = this;

		setContentView(R.layout.dialog);

		Intent intent = getIntent();
		// Each reminder update below appends its id to this URI, so the URI falls back to the
		// reminder table.
		if (intent.getData() == null) {
			intent.setData(Reminder.CONTENT_URI);
		}
		DateSerializer curDate = new DateSerializer();
		// Today's bounds at 00:00 and 23:59 in serialized form, which the due query compares
		// against REMINDER_DATE.
		DateSerializer startOfDay = new DateSerializer(curDate.getYear(), curDate.getMonth(), curDate.getDay(), 0, 0);
		DateSerializer endOfDay = new DateSerializer(curDate.getYear(), curDate.getMonth(), curDate.getDay(), 23, 59);

		// Repeating reminders due by the end of today, or any reminder due today
		String wherereminder = " ( " + Reminder.REMIND_TYPE + " != 1 AND " +
				Reminder.REMINDER_DATE + " <= " + endOfDay.getSerializedDate() + " )" +
				" OR " +
				" ( " + Reminder.REMINDER_DATE + " >= " + startOfDay.getSerializedDate() +
				" AND " + Reminder.REMINDER_DATE + " <= " + endOfDay.getSerializedDate() + ") ";

		// Get due reminders
		Cursor remindersCur = managedQuery(Reminder.CONTENT_URI, ReminderList.PROJECTION,
				wherereminder, null, Reminder.DEFAULT_SORT_ORDER);

		int count = remindersCur.getCount();
		// A recreated dialog, after a rotation say, shows the message it had and books nothing
		// again: its reminders were processed when it was first created.
		String message = savedInstanceState == null ? "" : savedInstanceState.getString(Utils.MESSAGE, "");
		// Process
		if (count > 0 && savedInstanceState == null) {
			remindersCur.moveToFirst();
			// Runs once per row; moveToNext at the end of each pass advances the cursor.
			for (int cntr = 0; cntr < remindersCur.getCount(); cntr++) {
				long reminderId = remindersCur.getLong(remindersCur.getColumnIndex(BaseColumns._ID));
				int remindType = remindersCur.getInt(remindersCur.getColumnIndex(Reminder.REMIND_TYPE));
				int remindBefore = remindersCur.getInt(remindersCur.getColumnIndex(Reminder.REMIND_BEFORE));
				long accountId = remindersCur.getLong(remindersCur.getColumnIndex(Reminder.ACCOUNT_ID));
				long categoryId = remindersCur.getLong(remindersCur.getColumnIndex(Reminder.CATERGORY_ID));
				long contactId = remindersCur.getLong(remindersCur.getColumnIndex(Reminder.CONTACT_ID));
				String contactName = remindersCur.getString(remindersCur.getColumnIndex(Reminder.CONTACT_NAME));
				double amount = remindersCur.getDouble(remindersCur.getColumnIndex(Reminder.AMOUNT));
				int paymentMode = remindersCur.getInt(remindersCur.getColumnIndex(Reminder.PAYMENT_MODE));
				int isAddToPayment = remindersCur.getInt(remindersCur.getColumnIndex(Reminder.IS_ADD_TO_PAYMENT));
				long paymentDate = remindersCur.getLong(remindersCur.getColumnIndex(Reminder.PAYMENT_DATE));
				long reminderDate = remindersCur.getLong(remindersCur.getColumnIndex(Reminder.REMINDER_DATE));
				String description = remindersCur.getString(remindersCur.getColumnIndex(Reminder.DESCRIPTION));

				DateSerializer paymentDateSer = new DateSerializer(paymentDate);

				// Reminder message
				if (remindBefore != Utils.REMINDER_BEFORE_NO_REMINDER) {
					// The month is zero-based here, as the Calendar.DECEMBER test below also
					// treats it, so one is added for display.
					String paydate = Preferences.getFormattedDate(context, paymentDateSer.getYear(),
							paymentDateSer.getMonth() + 1, paymentDateSer.getDay());
					message += " Payment of  "
							+ Preferences.getFormattedCurrency(context, "" + amount)
							+ " in refer to "
							+ contactName
							+ " on "
							+ paydate + "\n";
				}

				// Next payment date and reminder date based on type of reminder(repeat)
				long nextPaymentDate = paymentDate;
				// A one-off reminder keeps its dates and is not rewritten below.
				if (remindType == Utils.REMINDER_TYPE_ONCE) {
					// Do nothing
				} else if (remindType == Utils.REMINDER_TYPE_WEEKLY) {
					// Seven calendar days on, at 00:00, so a clock change does not land it on the day before.
					nextPaymentDate = new DateSerializer(paymentDateSer.getYear(), paymentDateSer.getMonth(),
							paymentDateSer.getDay() + 7, 0, 0).getSerializedDate();
					// Day plus 7 can pass the month's end; this relies on DateSerializer rolling
					// it into the next month, as sameDayIn's day 0 does. The reminder date is then
					// recomputed from the new payment date.
					reminderDate = Utils.calculateNextReminderDate(remindType, nextPaymentDate);
				} else if (remindType == Utils.REMINDER_TYPE_MONTHLY) {
					int paymonth = paymentDateSer.getMonth();
					int payyear = paymentDateSer.getYear();
					// December wraps to January of the following year. Otherwise the month
					// advances by one, and sameDayIn clamps the day, so the 31st of January
					// becomes the last day of February.
					if (paymonth == Calendar.DECEMBER) {
						paymonth = Calendar.JANUARY;
						payyear++;
					} else {
						paymonth++;
					}
					nextPaymentDate = sameDayIn(payyear, paymonth, paymentDateSer.getDay());
					reminderDate = Utils.calculateNextReminderDate(remindType, nextPaymentDate);
				} else if (remindType == Utils.REMINDER_TYPE_YEARLY) {
					// Yearly: same month and day, one year later; 29 February falls on the 28th.
					int payyear = paymentDateSer.getYear() + 1;
					nextPaymentDate = sameDayIn(payyear, paymentDateSer.getMonth(), paymentDateSer.getDay());
					reminderDate = Utils.calculateNextReminderDate(remindType, nextPaymentDate);
				}

				// Checking for automatic payment
				if (isAddToPayment != Utils.REMINDER_ADD_TO_PAYMENT_NO) {
					ContentValues payVal = new ContentValues();
					DateSerializer currentDate = new DateSerializer();

					if (isAddToPayment == Utils.REMINDER_ADD_TO_PAYMENT_EXPENDITURE)
					{
						payVal.put(Payment.TYPE, Utils.DEBIT);
					} else if (isAddToPayment == Utils.REMINDER_ADD_TO_PAYMENT_REVENUE)
					{
						payVal.put(Payment.TYPE, Utils.CREDIT);
					} else {
						payVal.put(Payment.TYPE, Utils.DEBIT);
					}

					payVal.put(Payment.ACCOUNT_ID, accountId);
					payVal.put(Payment.CATERGORY_ID, categoryId);

					// Doubling apostrophes keeps the name a single SQL string literal. COLLATE
					// NOCASE makes "bob" reuse an existing "Bob".
					String normalize = contactName.replaceAll("'", "''");
					String contactWhere = Contact.CONTACT_NAME + " = '" + normalize + "' COLLATE NOCASE";

					Cursor contactCursor = managedQuery(Contact.CONTENT_URI,
							ContactsList.PROJECTION, contactWhere, null, Contact.DEFAULT_SORT_ORDER);
					// If contact exists for same name, use that
					if (contactCursor.getCount() > 0) {
						// The first match in the contact sort order wins, and its stored spelling
						// replaces the reminder's name on the payment.
						contactCursor.moveToFirst();
						contactId = contactCursor.getLong(contactCursor.getColumnIndex(BaseColumns._ID));
						contactName = contactCursor.getString(contactCursor.getColumnIndex(Contact.CONTACT_NAME));
					} else {
						// create a new contact here
						ContentValues contactValues = new ContentValues();
						contactValues.put(Contact.CONTACT_NAME, contactName);
						// The insert's returned URI is not read; the new id is found by running
						// the same name query again.
						getContentResolver().insert(Contact.CONTENT_URI, contactValues);

						// copy back the contact id created
						contactCursor = managedQuery(Contact.CONTENT_URI,
								ContactsList.PROJECTION, contactWhere, null, Contact.DEFAULT_SORT_ORDER);
						contactCursor.moveToFirst();
						contactId = contactCursor.getLong(contactCursor.getColumnIndex(BaseColumns._ID));
					}

					payVal.put(Payment.CONTACT_ID, contactId);
					payVal.put(Payment.CONTACT_NAME, contactName);
					payVal.put(Payment.AMOUNT, amount);
					payVal.put(Payment.PAYMENT_MODE, paymentMode);
					payVal.put(Payment.STATUS, Utils.PAYMENT_STATUS_CLEARED);
					// Uses the reminder's payment date as read, before any advance, while
					// CREATED_DATE records the current time.
					payVal.put(Payment.PAYMENT_DATE, paymentDate);
					payVal.put(Payment.REFERENCE_NUMBER, "");
					payVal.put(Payment.DESCRIPTION, description);
					payVal.put(Payment.CREATED_DATE, currentDate.getSerializedDate());

					getContentResolver().insert(Payment.CONTENT_URI, payVal);

					// method call to check if the budget is exceeded by this transaction.
					Utils.checkIsBudgetExceeded(getBaseContext(), accountId, categoryId, contactId);
				}

				// Update reminder for dates change
				if (remindType != Utils.REMINDER_TYPE_ONCE) {
					ContentValues reminderUpdate = new ContentValues();
					reminderUpdate.put(Reminder.PAYMENT_DATE, nextPaymentDate);
					reminderUpdate.put(Reminder.REMINDER_DATE, reminderDate);
					// Built from the intent data, which was defaulted above to the reminder table.
					Uri reminderUri = ContentUris.withAppendedId(getIntent().getData(), reminderId);
					getContentResolver().update(reminderUri, reminderUpdate, null, null);
				}

				remindersCur.moveToNext();
			}
		}

		// Processed
		// Display alert dialogs
		if (message.length() > 0) {
			TextView title = (TextView) findViewById(R.id.title);
			TextView mesage = (TextView) findViewById(R.id.tvmessagedialogtext);
			Button yButton = (Button) findViewById(R.id.bmessageDialogYes);
			Button nButton = (Button) findViewById(R.id.bmessageDialogNo);

			title.setText(R.string.reminder);
			mesage.setText(message);
			yButton.setText(getResources().getString(R.string.reminder_view));
			nButton.setText(getResources().getString(R.string.close));

			// The view button opens the reminder list; both buttons finish this dialog.
			yButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(getBaseContext(), ReminderList.class));
					finish();
				}
			});
			nButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});

			playSoundAndVibrate();

		} else {
			finish();
		}
	}

	/** The day of the month at 00:00, or the month's last day when the month is shorter. */
	private static long sameDayIn(int year, int month, int day) {
		// Day 0 of the month after is this month's last day.
		int lastDay = new DateSerializer(year, month + 1, 0, 0, 0).getDay();
		// Example: day 31 in a 30-day month gives min(31, 30) = 30, so the date lands on that
		// month's last day.
		return new DateSerializer(year, month, Math.min(day, lastDay), 0, 0).getSerializedDate();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under Utils.MESSAGE so a recreated onCreate can show the same text without
		// processing reminders again.
		outState.putString(Utils.MESSAGE, ((TextView) findViewById(R.id.tvmessagedialogtext)).getText().toString());
	}

	/**
	 * Tries the default notification sound, then the alarm sound, then the ringtone. The sound plays on the alarm
	 * stream only in normal ringer mode with nonzero alarm volume.
	 */
	void playSoundAndVibrate()
	{
		// play alert tone
		Uri sound = RingtoneManager.getDefaultUri(
			RingtoneManager.TYPE_NOTIFICATION);

		// Falls back to the alarm sound, then the ringtone, when no default notification sound is
		// set.
		if (sound == null) {
			// alternate notification sound
			sound = RingtoneManager.getDefaultUri(
					RingtoneManager.TYPE_ALARM);
			if (sound == null) {
				sound = RingtoneManager.getDefaultUri(
						RingtoneManager.TYPE_RINGTONE);
			}
		}
		// Declared final so the listeners below act on this same player.
		final MediaPlayer mMediaPlayer = new MediaPlayer();
		try {
			// Any exception is swallowed, the player released, and vibration is then skipped too.
			mMediaPlayer.setDataSource(context, sound);
			AudioManager audioManager =
				(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

			// check if system silent/vibrate mode is on
			if (audioManager.getRingerMode() ==
				AudioManager.RINGER_MODE_NORMAL &&
				audioManager.getStreamVolume(
				AudioManager.STREAM_ALARM) != 0) { // alarm volume is not 0
				mMediaPlayer.setAudioStreamType(
					AudioManager.STREAM_ALARM);
				mMediaPlayer.setLooping(false);

				// prepare is synchronous, so start can follow it directly.
				mMediaPlayer.prepare();
				mMediaPlayer.start();

				mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener()
				{
					@Override
					public void onSeekComplete(MediaPlayer mp)
					{
						mMediaPlayer.stop();
					}
				});

				// Released when playback ends; the silent branch releases at once because nothing
				// plays.
				mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
				{
					@Override
					public void onCompletion(MediaPlayer mp)
					{
						mMediaPlayer.release();
					}
				});
			} else {
				mMediaPlayer.release();
			}

			// Vibrate the mobile phone
			Vibrator vibrator =
				(Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
			// Also runs when silent mode skipped the sound; only an exception prevents it.
			vibrator.vibrate(300); // vibrate for 300 milliseconds
		}
		catch (Exception e) {
			mMediaPlayer.release();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Each pause, including the one that comes with finish, cancels and re-arms the daily
		// alarm from the stored time.
		int AlarmHour = Preferences.getAlarmHours(context);
		int AlarmMin = Preferences.getAlarmMinutes(context);
		AlarmScheduler.SetAlarm(context, false, AlarmHour, AlarmMin);
		AlarmScheduler.SetAlarm(context, true, AlarmHour, AlarmMin);
	}
}
