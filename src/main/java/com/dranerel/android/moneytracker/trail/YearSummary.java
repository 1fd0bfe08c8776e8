/*
 * Shows a month-by-month income and expense table for the current year in a WebView, with an
 * optional banner ad and a button back to the main screen. onCreate does all the work. It sets up
 * the ad and wires the home button. Then, for each month from January up to the current month, it
 * asks DBProvider for revenue and expenditure totals between the month's first and last minute and
 * appends a table row. Finally it loads the finished HTML string into the WebView. Amounts are
 * formatted through Preferences, and month names come from string resources chosen by Utils.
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

public class YearSummary extends Activity {
    
	/**
	 * Set to this activity in onCreate and used by the currency formatting inside the month loop,
	 * so it must be assigned before that loop runs.
	 */
	Context context;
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
		
		// Any exception during ad setup is printed and swallowed, so the summary table below is
		// still built.
		try
		{
			mAdView = (AdView) findViewById(R.id.adView);
			// The ad view starts hidden and only becomes visible from onAdLoaded, so a failed or
			// pending load leaves no empty banner space.
			mAdView.setVisibility(View.GONE);
			mAdView.setAdListener(new AdListener() 
			{
			    @Override
			    public void onAdLoaded() 
			    {
			    	mAdView.setVisibility(View.VISIBLE);
			    }
			    
			    public void onAdFailedToLoad(int errorCode) 
			    {
			    	mAdView.setVisibility(View.GONE);
			    }
			});
			AdRequest adRequest = new AdRequest.Builder().build();
			
			mAdView.loadAd(adRequest);
			
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		
		TextView header = (TextView) findViewById(R.id.title);
		header.setText(R.string.summary);
		context = this;
		
		Resources resources = getResources();
		
		WebView webview = (WebView) findViewById(R.id.summary);
		
		TextView homeButton = (TextView) findViewById(R.id.home);
        
		homeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), MainActivity.class);
				// These flags start MainActivity as the root of a fresh task, clearing this screen
				// and everything beneath it; finish() then closes this activity too.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		});
        
		
		DateSerializer dateSerializer = new DateSerializer();
		int year 						= dateSerializer.getYear();
		// Used as a zero-based Calendar month index, matching Calendar.set and the DateSerializer
		// constructor in the loop.
		int currentMonth 				= dateSerializer.getMonth(); 
		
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
	      			"<div style='color:#039;'><b></b></div>"+
					"<table cellpadding='3' cellspacing='0'>"+
					"<tr>"+
						"<td class='heading'><b>Month</b></td>"+
						"<td class='heading'><b>Income</b></td>"+
						"<td class='heading'><b>Expense</b></td>"+
					"</tr>";
		
		// The bound is inclusive: if currentMonth is 2, the loop runs for 0, 1 and 2, giving three
		// rows from January to March.
		for (int i = 0; i <= currentMonth; ++i) {    
			
			Calendar calendar = Calendar.getInstance();
			calendar.set(year, i, 1);
			// getActualMaximum gives the real length of month i in this year, e.g. 29 for February
			// in a leap year, so the end bound below is that last day at 23:59.
			int lastDate = calendar.getActualMaximum(Calendar.DATE);
			
			
			DateSerializer startDateSerializer 		= new DateSerializer(year, i, 1, 0, 0);
			DateSerializer endDateSerializer 		= new DateSerializer(year, i, lastDate, 23, 59);
			
			// Two DBProvider queries run per month, both over the same serialized start and end
			// bounds, so the work grows with the number of months shown.
			double totalExpense = DBProvider.getTotalExpenditureFromDateToDate(getBaseContext(), startDateSerializer.getSerializedDate(), endDateSerializer.getSerializedDate());
			double totalRevenue = DBProvider.getTotalRevenueFromDateToDate(getBaseContext(), startDateSerializer.getSerializedDate(), endDateSerializer.getSerializedDate());
			
			// The formatted currency is parsed with Html.fromHtml and turned back into markup with
			// Html.toHtml before it goes into its cell.
			html += "<tr "+"" + ">" +
					"<td class='col'>" + resources.getString(Utils.getMonthName(i)) + "</td>" +
					"<td class='col'>" + Html.toHtml(Html.fromHtml(Preferences.getFormattedCurrency(context, "" + totalRevenue))) + "</td>" +
					"<td class='col'>" + Html.toHtml(Html.fromHtml(Preferences.getFormattedCurrency(context, "" + totalExpense))) + "</td>" + 
				  "</tr>";
		}
		
		html+="</table>" +
				"</center>" +
				"</body></html>";
		
		// The whole page is passed as one string with a null base URL, so no external file is
		// loaded.
		webview.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		webview.setFocusable(false);
		
		Button yearSummaryButton = (Button) findViewById(R.id.year_summary);
		// The year-summary button in this layout is hidden on this screen.
		yearSummaryButton.setVisibility(View.GONE);
		
	}

    @Override
    protected void onResume() 
    {
    	super.onResume();
    }
    
}
