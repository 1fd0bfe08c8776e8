/*
 * Shows the help HTML string resource in a WebView inside the shared summary layout, hides that
 * layout's year summary button, and wires the home view back to MainActivity.
 */
package com.dranerel.android.moneytracker.trail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * Shows the help text (an HTML string resource) in the summary layout.
 */
public class Help extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.summary);

		TextView header = (TextView) findViewById(R.id.title);
		header.setText(R.string.menu_help);

		WebView webview = (WebView) findViewById(R.id.summary);
		// A null base URL means relative links in the help text have nothing to resolve against.
		webview.loadDataWithBaseURL(null, getString(R.string.help_text), "text/html", "utf-8", null);

		// The summary layout is shared with other screens; the year summary button has no use
		// here.
		findViewById(R.id.year_summary).setVisibility(View.GONE);

		TextView homeButton = (TextView) findViewById(R.id.home);
		homeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), MainActivity.class);
				// MainActivity becomes the root of a new, cleared task.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		});
	}
}
