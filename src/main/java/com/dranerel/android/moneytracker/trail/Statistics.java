/*
 * Builds an HTML page of this month's expenditure per category for a WebView in the summary
 * layout. Each category's total comes from DBProvider.getPeriodTotalExpenditure, and the ids seen
 * are remembered so a second query over debit payments in the month can total those whose category
 * is not among them. The rows are formatted by row and the year summary button is hidden.
 */
package com.dranerel.android.moneytracker.trail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.dranerel.android.moneytracker.trail.db.Category;
import com.dranerel.android.moneytracker.trail.db.DBProvider;
import com.dranerel.android.moneytracker.trail.db.DateSerializer;
import com.dranerel.android.moneytracker.trail.db.Payment;

import java.util.HashSet;

/**
 * Shows this month's expenditure for each category, and for payments without a category, as an
 * HTML table in a WebView.
 */
public class Statistics extends Activity {

	/**
	 * Set in onCreate before any call to row, which uses it for currency formatting.
	 */
	Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.summary);

		TextView header = (TextView) findViewById(R.id.title);
		header.setText(R.string.statistics);
		context = this;

		Resources resources = getResources();

		WebView webview = (WebView) findViewById(R.id.summary);

		TextView homeButton = (TextView) findViewById(R.id.home);
		homeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		});

		// Today's date picks the month, and the day is passed on to the period total.
		DateSerializer dateSerializer = new DateSerializer();
		int year 	= dateSerializer.getYear();
		int month 	= dateSerializer.getMonth();
		int day 	= dateSerializer.getDay();

		// The month heading comes from Utils.getMonthName applied to the same month value the
		// totals use.
		String html =   "<html><head>"+
								"<style>" +
								"table{margin: 1px;font-size:14px;}"+
								"\t.heading{font-weight: normal;color: #039;border-bottom: 2px solid #6678b1;padding: 10px 8px;"+
									"}"+
									".col{border-bottom: 1px solid #ccc;color: #669;padding: 6px 8px;"+
									"}"+
								"</style>"+
								"</head>"+
				"<body>"+
					" <center>"+
					"<div style='color:#039;'><b>" + resources.getString(Utils.getMonthName(month)) + " " + year + "</b></div>"+
					"<table cellpadding='3' cellspacing='0'>"+
					"<tr>"+
						"<td class='heading'><b>" + resources.getString(R.string.category) + "</b></td>"+
						"<td class='heading'><b>" + resources.getString(R.string.expenditure) + "</b></td>"+
					"</tr>";

		// Every existing category id is collected so payments pointing elsewhere can be counted as
		// uncategorised.
		HashSet<Long> categoryIds = new HashSet<Long>();
		Cursor categories = getContentResolver().query(Category.CONTENT_URI,
				new String[] { "_id", Category.CATERGORY_NAME }, null, null, Category.DEFAULT_SORT_ORDER);
		while (categories.moveToNext()) {
			long categoryId = categories.getLong(categories.getColumnIndex("_id"));
			categoryIds.add(categoryId);
			double total = DBProvider.getPeriodTotalExpenditure(getBaseContext(), categoryId,
					Utils.BUDGET_DURATION_MONTHLY, Utils.BUDGET_TYPE_CATEGORY, year, month, day);
			// Category names are HTML-encoded so an & or < in a name cannot break the table
			// markup.
			html += row(TextUtils.htmlEncode(categories.getString(categories.getColumnIndex(Category.CATERGORY_NAME))), total);
		}
		categories.close();

		// Category 0 and ids of deleted categories count as no category; the range is the month
		// that getPeriodTotalExpenditure covers.
		long start 	= new DateSerializer(year, month, 1, 0, 0).getSerializedDate();
		// The end bound is exclusive, via the < in the query, so a payment at midnight on the next
		// month's first day is not counted.
		long end 	= new DateSerializer(year, month + 1, 1, 0, 0).getSerializedDate();

		double noCategoryTotal = 0;
		Cursor payments = getContentResolver().query(Payment.CONTENT_URI,
				new String[] { "_id", Payment.CATERGORY_ID, Payment.AMOUNT },
				Payment.TYPE + " = ? AND " + Payment.PAYMENT_DATE + " >= ? AND " + Payment.PAYMENT_DATE + " < ?",
				new String[] { Utils.DEBIT + "", start + "", end + "" }, null);
		while (payments.moveToNext()) {
			// A category id of 0, or one that has been deleted, is missing from the set, so its
			// amount lands in the no-category total.
			if (!categoryIds.contains(payments.getLong(payments.getColumnIndex(Payment.CATERGORY_ID))))
				noCategoryTotal += payments.getDouble(payments.getColumnIndex(Payment.AMOUNT));
		}
		payments.close();
		html += row(TextUtils.htmlEncode(resources.getString(R.string.no_category)), noCategoryTotal);

		html+="</table>" +
				"</center>" +
				"</body></html>";

		// The page is built in full before it is loaded once; a null base URL leaves nothing for
		// relative references to resolve against.
		webview.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		webview.setFocusable(false);

		Button yearSummaryButton = (Button) findViewById(R.id.year_summary);
		yearSummaryButton.setVisibility(View.GONE);
	}

	/**
	 * The formatted currency string is parsed as HTML and written back out with Html.toHtml before
	 * it goes into the cell.
	 */
	private String row(String name, double total) {
		return "<tr>" +
				"<td class='col'>" + name + "</td>" +
				"<td class='col'>" + Html.toHtml(Html.fromHtml(Preferences.getFormattedCurrency(context, "" + total))) + "</td>" +
				"</tr>";
	}
}
