/*
 * Checks the daily alarm that opens the reminder alert. Launching the main screen arms it, and a
 * boot broadcast arms it again at the time saved in Preferences. Both tests read the alarm
 * manager's shadow, which holds the scheduled alarms, through one helper that requires exactly one
 * alarm.
 */
package com.dranerel.android.moneytracker.trail.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dranerel.android.moneytracker.trail.MainActivity;
import com.dranerel.android.moneytracker.trail.Preferences;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

	@Test
	public void startingTheAppArmsOneDailyAlarmThatOpensTheReminderAlert() {
		Robolectric.buildActivity(MainActivity.class).setup();
		// With no saved time, the alarm is expected at 10:00.
		ScheduledAlarm alarm = theOnlyAlarm(10, 0);
		// Firing the alarm and draining the looper must start ScheduledActivity, with the new-task
		// flag needed to start an activity from outside one.
		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		Intent alert = shadowOf(app).getNextStartedActivity();
		assertEquals(ScheduledActivity.class.getName(), alert.getComponent().getClassName());
		assertTrue((alert.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void bootCompletedReArmsTheAlarmAtTheSavedTime() {
		// The hours and minutes are saved separately.
		Preferences.saveAlarmHours(app, 7);
		Preferences.saveAlarmMinutes(app, 30);
		// Twice: each run cancels the alarm it set before.
		for (int i = 0; i < 2; i++) {
			app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
			shadowOf(Looper.getMainLooper()).idle();
		}
		theOnlyAlarm(7, 30);
	}

	private ScheduledAlarm theOnlyAlarm(int hour, int minute) {
		List<ScheduledAlarm> all = alarms.getScheduledAlarms();
		// Exactly one alarm may exist; it must wake the device and repeat every 86,400,000 ms, one
		// day.
		assertEquals(1, all.size());
		ScheduledAlarm alarm = all.get(0);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(24 * 60 * 60 * 1000L, alarm.getIntervalMs());
		long now = System.currentTimeMillis();
		// The next trigger must fall within the coming day, with a minute's slack for time passing
		// during the test.
		assertTrue(alarm.getTriggerAtMs() > now - 60000 && alarm.getTriggerAtMs() <= now + 24 * 60 * 60 * 1000L);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		// The trigger time is read in the default time zone.
		assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(minute, at.get(Calendar.MINUTE));
		return alarm;
	}
}
