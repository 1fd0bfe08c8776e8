/*
 * Hosts the four budget periods as tabs, each running BudgetList with a different duration extra.
 * They sit under a shared header with a banner ad, a title, an add button and a home link.
 * onCreate loads the ad hidden and shows it only once an ad loads, and it shows a one-button
 * dialog when the intent carries a message. It then builds the tabs and wires the buttons, and the
 * add button passes the duration of the tab on screen to AddBudget. onNewIntent swaps in the new
 * intent and runs onCreate again, so the whole screen is rebuilt, including any message dialog.
 */
package com.dranerel.android.moneytracker.trail;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.dranerel.android.moneytracker.trail.add.AddBudget;
import com.dranerel.android.moneytracker.trail.db.Budget;

public class BudgetListTab extends TabActivity {
	TabHost tabHost;
	/**
	 * Hidden until a load succeeds. The listener shows it on load and hides it on failure.
	 */
	AdView mAdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.budget_tab);

		// The init callback does nothing, and the ad request below is sent without waiting for it.
		MobileAds.initialize(getBaseContext(), new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});
		// Any exception while finding or loading the ad view is printed and skipped, so the tabs
		// are still built.
		try {
			mAdView = (AdView) findViewById(R.id.adView);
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

		Intent intent = getIntent();
		if (intent.getData() == null) {
			// The tab intents built below are new intents that carry no data, so each BudgetList
			// sets this same default URI for itself.
			intent.setData(Budget.CONTENT_URI);
		}

		((TextView) findViewById(R.id.title)).setText(R.string.budget);
		getResources();

		final TextView tvDaily, tvWeekly, tvMonthly, tvYearly;

		tabHost = getTabHost();

		// Each tab gets its own inflated custom_tab view as indicator. The title TextView in that
		// view is filled in after the spec is built.
		View tabview1 = LayoutInflater.from(tabHost.getContext()).inflate(
				R.layout.custom_tab, null);
		tvDaily = (TextView) tabview1.findViewById(R.id.title);

		View tabview2 = LayoutInflater.from(tabHost.getContext()).inflate(
				R.layout.custom_tab, null);
		tvWeekly = (TextView) tabview2.findViewById(R.id.title);

		View tabview3 = LayoutInflater.from(tabHost.getContext()).inflate(
				R.layout.custom_tab, null);
		tvMonthly = (TextView) tabview3.findViewById(R.id.title);

		View tabview4 = LayoutInflater.from(tabHost.getContext()).inflate(
				R.layout.custom_tab, null);
		tvYearly = (TextView) tabview4.findViewById(R.id.title);

		// The message arrives as a string extra. The dialog reuses a two-button layout with the
		// cancel button hidden, leaving close or the back key, since the dialog is cancelable.
		if (intent.hasExtra(Utils.MESSAGE)) {
			final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
			dialog.setContentView(R.layout.dialog);
			dialog.setCancelable(true);
			TextView title = (TextView) dialog.findViewById(R.id.title);
			TextView message = (TextView) dialog.findViewById(R.id.tvmessagedialogtext);
			Button ok = (Button) dialog.findViewById(R.id.bmessageDialogYes);
			Button cancel = (Button) dialog.findViewById(R.id.bmessageDialogNo);
			title.setText(R.string.budget);
			message.setText(intent.getStringExtra(Utils.MESSAGE));
			ok.setText(getResources().getString(R.string.close));
			cancel.setVisibility(View.GONE);

			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}

		// Create an Intent to launch an Activity for the tab (to be reused)
		intent = new Intent().setClass(this, BudgetList.class);
		// The duration is sent as a string because BudgetList reads it with getStringExtra and
		// parses it. The daily, weekly, monthly, yearly order of the tabs is the order the add
		// button's tab indexes assume.
		intent.putExtra(Budget.DURATION, "" + Utils.BUDGET_DURATION_DAILY);
		TabHost.TabSpec tabSpecDaily = tabHost
				.newTabSpec("Daily")
				.setIndicator(tabview1)
				.setContent(intent);
		tvDaily.setText("Daily");

		intent = new Intent().setClass(this, BudgetList.class);
		intent.putExtra(Budget.DURATION, "" + Utils.BUDGET_DURATION_WEEKLY);
		TabHost.TabSpec tabSpecWeekly = tabHost
				.newTabSpec("Weekly")
				.setIndicator(tabview2)
				.setContent(intent);
		tvWeekly.setText("Weekly");

		intent = new Intent().setClass(this, BudgetList.class);
		intent.putExtra(Budget.DURATION, "" + Utils.BUDGET_DURATION_MONTHLY);
		TabHost.TabSpec tabSpecMonthly = tabHost
				.newTabSpec("Monthly")
				.setIndicator(tabview3)
				.setContent(intent);
		tvMonthly.setText("Monthly");

		intent = new Intent().setClass(this, BudgetList.class);
		intent.putExtra(Budget.DURATION, "" + Utils.BUDGET_DURATION_YEARLY);
		TabHost.TabSpec tabSpecYearly = tabHost
				.newTabSpec("Yearly")
				.setIndicator(tabview4)
				.setContent(intent);

		tvYearly.setText("Yearly");

		// Adding all TabSpec to TabHost
		tabHost.addTab(tabSpecDaily);
		tabHost.addTab(tabSpecWeekly);
		tabHost.addTab(tabSpecMonthly);
		tabHost.addTab(tabSpecYearly);

		Button addToList = (Button) findViewById(R.id.add_to_list);
		addToList.setText(R.string.add_budget);
		addToList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), AddBudget.class);
				// Tab indexes 0 to 3 follow the addTab order above, and any other index sends no
				// duration extra.
				int tabNo = tabHost.getCurrentTab();
				if (tabNo == 0) {
					intent.putExtra(Budget.DURATION, "" + Utils.BUDGET_DURATION_DAILY);
				} else if (tabNo == 1) {
					intent.putExtra(Budget.DURATION, "" + Utils.BUDGET_DURATION_WEEKLY);
				} else if (tabNo == 2) {
					intent.putExtra(Budget.DURATION, "" + Utils.BUDGET_DURATION_MONTHLY);
				} else if (tabNo == 3) {
					intent.putExtra(Budget.DURATION, "" + Utils.BUDGET_DURATION_YEARLY);
				}
				startActivity(intent);
			}
		});

		// Runs after every tab is added, so each indicator gets the same background.
		TabWidget tabWidget = tabHost.getTabWidget();
		int count = tabWidget.getChildCount();

		for (int i = 0; i < count; i++) {
			tabWidget.getChildAt(i)
					.setBackgroundResource(R.drawable.tab_indicator_ab_example);
		}

		TextView home = (TextView) findViewById(R.id.home);
		home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), MainActivity.class);
				// Clears the task so MainActivity starts fresh and back does not lead here, and
				// finish ends this activity as well.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		});

	}

	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		// setIntent comes first so that onCreate's getIntent reads the new data and extras, such
		// as a new message.
		setIntent(newIntent);
		this.onCreate(null);
	}
}
