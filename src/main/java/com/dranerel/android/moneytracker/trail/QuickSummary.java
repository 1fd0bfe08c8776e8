/*
 * Shows income and expense totals for today, the current week, month and year in a WebView table.
 * onCreate builds a start and end DateSerializer for each period and asks DBProvider for revenue
 * and expenditure totals over each range. It formats the totals through Preferences and swaps them
 * for the placeholder words in the htmlContent template. A banner ad is requested and shown only
 * after it loads, the home label returns to MainActivity with the back stack cleared, and a button
 * opens YearSummary. onResume runs onCreate again, so the figures are recomputed each time the
 * screen comes back to the foreground.
 */
package com.dranerel.android.moneytracker.trail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.dranerel.android.moneytracker.trail.db.DBProvider;
import com.dranerel.android.moneytracker.trail.db.DateSerializer;

import java.util.Calendar;

public class QuickSummary extends Activity {

    Context context;
    /**
     * Page template whose bare words, such as datevalue, weekincome and yearexpenditure, are
     * swapped for text in onCreate; String.replace swaps every occurrence, so each placeholder
     * word must appear once and nowhere else in the markup.
     */
    String htmlContent = "<html><head><style>table{margin: 1px;font-size:14px;}"
	    + "\t.heading{font-weight: normal;color: #039;border-bottom: 2px solid" +
	    		" #6678b1;padding: 10px 8px;}" +
	    ".col{border-bottom: 1px solid #ccc;color: #669;padding: 6px 8px;}" +
	    "</style></head><body>"
		    + " <center><table cellpadding='3' cellspacing='0'><tr><td class='heading'>" +
		    		"<b>Date</b></td><td class='heading'><b>Income</b></td>" +
		    		"<td class='heading'><b>Expense</b></td></tr>"
		    + "<tr ><td class='col'><b>Today</b><br/>datevalue</td><td class='col'>dateincome</td><td class='col'>dateexpenditure</td></tr>"
		    + "<tr class='col'><td class='col'><b>Current Week</b><br/>weekvalue</td><td class='col'>weekincome</td><td class='col'>weekexpenditure</td></tr>"
		    + "<tr ><td class='col'><b>Current Month</b><br/>monthvalue</td><td class='col'>monthincome</td><td class='col'>monthexpenditure</td></tr>"
		    + "<tr class='col'><td class='col'><b>Current Year</b><br/>yearvalue</td><td class='col'>yearincome</td><td class='col'>yearexpenditure</td></tr>"
		    + "</table></center></body></html>";
    /**
     * Kept as a field so the ad listener callbacks can change its visibility.
     */
    AdView mAdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	setContentView(R.layout.summary);
	MobileAds.initialize(getBaseContext(), new OnInitializationCompleteListener() {
		@Override
		public void onInitializationComplete(InitializationStatus initializationStatus) {
		}
	});
	// Ad setup is wrapped so that any exception while finding or loading the banner is only
	// printed, and the summary below is still built.
	try {

	    mAdView = (AdView) findViewById(R.id.adView);
	    // Starts hidden and is shown only from onAdLoaded, so no empty banner space appears while
	    // the request is pending.
	    mAdView.setVisibility(View.GONE);
	    mAdView.setAdListener(new AdListener() {
		@Override
		public void onAdLoaded() {

		    mAdView.setVisibility(View.VISIBLE);

		}

		public void onAdFailedToLoad(int errorCode) {
		    mAdView.setVisibility(View.GONE);
		}
	    });
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	TextView title = (TextView) findViewById(R.id.title);
	title.setText(R.string.summary);

	context = this;
	Resources resources = getResources();

	WebView webView = (WebView) findViewById(R.id.summary);

	TextView home = (TextView) findViewById(R.id.home);
	home.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {

	        // NEW_TASK together with CLEAR_TASK makes MainActivity the only activity in the task;
	        // finish() then ends this screen.
	        Intent intent = new Intent(getBaseContext(), MainActivity.class);
	        // Clear the activity stack
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
	                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	        startActivity(intent);

	        finish();
	    }
	});

	// The year, month and day read here anchor every range below; month is also passed to
	// Calendar.set, so it is a zero-based Calendar month index (January is 0).
	DateSerializer date = new DateSerializer();
	int year = date.getYear();
	int month = date.getMonth();
	int day = date.getDay();

	// Start Day - date
	DateSerializer startDay = new DateSerializer(year, month, day, 0, 0);
	// Today's range runs from 00:00 to 23:59 of the same day.
	DateSerializer endDay = new DateSerializer(year, month, day, 23, 59);

	double income = DBProvider.getTotalRevenueFromDateToDate(getBaseContext(), startDay
		.getSerializedDate(), endDay.getSerializedDate());
	double expenditure = DBProvider.getTotalExpenditureFromDateToDate(
		getBaseContext(), startDay.getSerializedDate(), endDay.getSerializedDate());

	// Utils returns the week's first day as a long; it is wrapped in a DateSerializer for the
	// label and also passed directly as the start of both weekly queries.
	long startDateOfWeek = Utils.getFirstDateOfWeek(year, month, day);
	DateSerializer startOfWeek = new DateSerializer(startDateOfWeek);

	// End - date: six calendar days after the first day, a seven-day week whatever the clock does.

	DateSerializer endDateOfWeek = new DateSerializer(startOfWeek.getYear(), startOfWeek.getMonth(),
		startOfWeek.getDay() + 6, 0, 0);
	// End year, month and day are read back from the object built above rather than copied from
	// startOfWeek, so the label and the range both use whatever date DateSerializer resolves for a
	// day number past month end, e.g. 29 + 6 = 35.
	int endYear = endDateOfWeek.getYear();
	int endMonth = endDateOfWeek.getMonth();
	int endDayOfWeekDay = endDateOfWeek.getDay();

	// The week range closes at 23:59 on the seventh day.
	DateSerializer epoch_NextDate = new DateSerializer(endYear, endMonth, endDayOfWeekDay, 23, 59);

	double weeklyIncome = DBProvider.getTotalRevenueFromDateToDate(getBaseContext(),
		startDateOfWeek, epoch_NextDate.getSerializedDate());
	double weeklyExpenditure = DBProvider.getTotalExpenditureFromDateToDate(
		getBaseContext(), startDateOfWeek, epoch_NextDate.getSerializedDate());

	// MONTHLY
	Calendar calendar = Calendar.getInstance();
	// Setting day 1 with this year and month lets getActualMaximum return the month's length, e.g.
	// 29 for month 1 of 2024 and 31 for month 0.
	calendar.set(year, month, 1);
	int maxDate = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

	DateSerializer startDayOfMonth = new DateSerializer(year, month, 1, 0, 0);
	DateSerializer endDayOfMonth = new DateSerializer(year, month, maxDate, 23, 59);

	double monthlyIncome = DBProvider.getTotalRevenueFromDateToDate(getBaseContext(),
		startDayOfMonth.getSerializedDate(), endDayOfMonth.getSerializedDate());
	double monthlyExpenditure = DBProvider.getTotalExpenditureFromDateToDate(
		getBaseContext(), startDayOfMonth.getSerializedDate(),
		endDayOfMonth.getSerializedDate());

	// YEARLY

	DateSerializer startDayOfYear = new DateSerializer(year, 0, 1, 0, 0);
	// Month indexes 0 and 11 with days 1 and 31 give January 1 00:00 to December 31 23:59, so the
	// year range needs no calendar lookup.
	DateSerializer endDayOfYear = new DateSerializer(year, 11, 31, 23, 59);

	double yearlyIncome = DBProvider.getTotalRevenueFromDateToDate(getBaseContext(),
		startDayOfYear.getSerializedDate(), endDayOfYear.getSerializedDate());
	double yearlyExpenditure = DBProvider.getTotalExpenditureFromDateToDate(
		getBaseContext(), startDayOfYear.getSerializedDate(), endDayOfYear
		.getSerializedDate());

	resources.getString(Utils.getMonthName(month));
	// The day label is the day number, a space, then the short month name from Utils.
	String sTmp = (day) + " " + Utils.getMonthShortName(month, context);
	String day_value = sTmp;

	// Each double total becomes text by string concatenation, e.g. 12.5 gives "12.5", before
	// Preferences applies the currency format; the fromHtml/toHtml round trip then re-emits the
	// result as HTML with special characters escaped, since it goes straight into the page.
	sTmp = Preferences.getFormattedCurrency(context, income + "");
	sTmp = Html.toHtml(Html.fromHtml(sTmp));

	String day_income = sTmp;

	sTmp = Preferences.getFormattedCurrency(context, expenditure + "");
	sTmp = Html.toHtml(Html.fromHtml(sTmp));
	String day_expenditure = sTmp;

	// The week label names both the start and end month, so a week that crosses a month boundary
	// shows two month names.
	sTmp = startOfWeek.getDay() + " " + Utils.getMonthShortName(startOfWeek.getMonth(), context) + " to " + (endDayOfWeekDay)
		+ " " + Utils.getMonthShortName(endMonth, context);
	String week_value = sTmp;

	sTmp = Preferences.getFormattedCurrency(context, weeklyIncome + "");
	sTmp = Html.toHtml(Html.fromHtml(sTmp));

	String week_income = sTmp;

	sTmp = Preferences.getFormattedCurrency(context, weeklyExpenditure + "");
	sTmp = Html.toHtml(Html.fromHtml(sTmp));

	String week_expenditure = sTmp;

	sTmp = Utils.getMonthShortName(month, context) + " " + year;
	String month_value = sTmp;

	sTmp = Preferences.getFormattedCurrency(context, monthlyIncome + "");
	sTmp = Html.toHtml(Html.fromHtml(sTmp));

	String month_income = sTmp;

	sTmp = Preferences.getFormattedCurrency(context, monthlyExpenditure + "");
	sTmp = Html.toHtml(Html.fromHtml(sTmp));

	String month_expenditure = sTmp;
	// The year label is the bare year number.
	sTmp = year + "";
	String year_value = sTmp;

	sTmp = Preferences.getFormattedCurrency(context, yearlyIncome + "");
	sTmp = Html.toHtml(Html.fromHtml(sTmp));

	String year_income = sTmp;

	sTmp = Preferences.getFormattedCurrency(context, yearlyExpenditure + "");
	sTmp = Html.toHtml(Html.fromHtml(sTmp));

	String year_expenditure = sTmp;

		// Fill a copy so the template keeps its placeholders for the next refresh
		String html = htmlContent;
		html = html.replace("datevalue", day_value);
		html = html.replace("dateincome", day_income);
		html = html.replace("dateexpenditure", day_expenditure);

		html = html.replace("weekvalue", week_value);
		html = html.replace("weekincome", week_income);
		html = html.replace("weekexpenditure", week_expenditure);

		html = html.replace("monthvalue", month_value);
		html = html.replace("monthincome", month_income);
		html = html.replace("monthexpenditure", month_expenditure);

		html = html.replace("yearvalue", year_value);
		html = html.replace("yearincome", year_income);
		html = html.replace("yearexpenditure", year_expenditure);

	// A null base URL and an explicit UTF-8 encoding load the filled string itself as the page.
	webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	webView.setFocusable(false);

	Button yearly_summary = (Button) findViewById(R.id.year_summary);

	yearly_summary.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {

		// Started without flags, so Back returns to this summary.
		Intent i = new Intent(getBaseContext(), YearSummary.class);
		startActivity(i);
	    }
	});

    }

    @Override
    protected void onResume() {
	super.onResume();
	// Re-running onCreate rebuilds the layout and repeats every query, so totals changed on
	// another screen appear when this one resumes; a null bundle is passed because no saved state
	// is restored.
	onCreate(null);
    }
}
