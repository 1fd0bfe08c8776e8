/*
 * Keeps one daily alarm that broadcasts to AlarmReceiver at the hour and minute stored in
 * Preferences. SetAlarm with false cancels the current alarm; with true it arms a repeating one
 * whose first trigger is the next occurrence of that time. Callers cancel and then re-arm, so a
 * changed time replaces the old schedule. The activity does just that and finishes without showing
 * anything.
 */
package com.dranerel.android.moneytracker.trail.reminder;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dranerel.android.moneytracker.trail.Preferences;

import java.util.Calendar;

public class AlarmScheduler extends Activity {
	public static final String AUTOMATIC_SCHEDULE_KEY = "scheduler";

	int AlarmHour;
	int AlarmMin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AlarmHour = Preferences.getAlarmHours(getBaseContext());
		AlarmMin = Preferences.getAlarmMinutes(getBaseContext());

		// Cancel any existing alarm
		SetAlarm(this, false, AlarmHour, AlarmMin);
		// Fire intent every day
		SetAlarm(this, true, AlarmHour, AlarmMin);

		finish();
	}

	public static void SetAlarm(Context context, boolean IsEveryDayCase,
			int AlarmHour, int AlarmMin) {
		Context appContext = context.getApplicationContext();
		if (IsEveryDayCase) {

			Intent intent = new Intent(appContext, AlarmReceiver.class);

			AlarmManager am = (AlarmManager) appContext
					.getSystemService(Context.ALARM_SERVICE);
			// Request code 0 and an equal Intent make this the same PendingIntent that the cancel
			// branch builds. That match is what lets cancel find the alarm.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 0,
					intent, PendingIntent.FLAG_IMMUTABLE);

			Calendar today = Calendar.getInstance();
			Calendar alarm = Calendar.getInstance();

			today.set(Calendar.SECOND, 0);
			today.set(Calendar.MILLISECOND, 0);
			alarm.set(Calendar.SECOND, 0);
			alarm.set(Calendar.MILLISECOND, 0);

			alarm.set(Calendar.HOUR_OF_DAY, AlarmHour);
			alarm.set(Calendar.MINUTE, AlarmMin);

			// add a day
			if (alarm.getTimeInMillis() <= today.getTimeInMillis()) {
				alarm.add(Calendar.HOUR, 24);
			}

			am.setRepeating(AlarmManager.RTC_WAKEUP, alarm.getTimeInMillis(),
					AlarmManager.INTERVAL_DAY, pendingIntent);

		} else {
			Intent intent = new Intent(appContext, AlarmReceiver.class);

			AlarmManager am = (AlarmManager) appContext
					.getSystemService(Context.ALARM_SERVICE);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 0,
					intent, PendingIntent.FLAG_IMMUTABLE
							| PendingIntent.FLAG_UPDATE_CURRENT);
			// Removes the AlarmManager entry and then cancels the PendingIntent itself.
			am.cancel(pendingIntent);
			pendingIntent.cancel();
		}

	}
}
