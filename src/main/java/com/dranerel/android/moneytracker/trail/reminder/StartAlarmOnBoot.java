/*
 * Cancels and then re-arms the daily reminder alarm from the stored Preferences time whenever this
 * receiver gets a broadcast. Alarms set through AlarmManager are cleared when the device reboots.
 */
package com.dranerel.android.moneytracker.trail.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dranerel.android.moneytracker.trail.Preferences;

public class StartAlarmOnBoot extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		int AlarmHour = Preferences.getAlarmHours(context);
		int AlarmMin = Preferences.getAlarmMinutes(context);
		AlarmScheduler.SetAlarm(context, false, AlarmHour, AlarmMin);
		AlarmScheduler.SetAlarm(context, true, AlarmHour, AlarmMin);
	}
}
