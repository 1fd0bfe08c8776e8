/*
 * Computes the balance once per update as total revenue minus total expense, then writes the same
 * formatted, colored text and the same tap intent into every widget id passed in.
 */
package com.dranerel.android.moneytracker.trail;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.dranerel.android.moneytracker.trail.db.DBProvider;

import java.text.DecimalFormat;

/**
 * Home-screen widget showing the all-time balance as the main screen computes it. A tap opens
 * the main screen.
 */
public class WidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		double balance = DBProvider.getTotalRevenue(context) - DBProvider.getTotalExpense(context);
		// The pattern keeps up to three decimals and has no grouping, so 1234.5 shows as "1234.5"
		// and 100.0 as "100".
		DecimalFormat df = new DecimalFormat("###.###");

		// One immutable pending intent is built outside the loop and shared by all the widgets.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				new Intent(context, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);

		for (int appWidgetId : appWidgetIds) {
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
			views.setTextViewText(R.id.widget_balance,
					Preferences.getFormattedCurrency(context, df.format(balance)));
			// A balance of exactly zero sets no color, which leaves the layout's own text color.
			if (balance > 0) {
				views.setTextColor(R.id.widget_balance, context.getResources().getColor(R.color.credit));
			} else if (balance < 0) {
				views.setTextColor(R.id.widget_balance, context.getResources().getColor(R.color.debit));
			}
			views.setOnClickPendingIntent(R.id.widget_layout, pendingIntent);
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}
}
