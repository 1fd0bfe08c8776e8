/*
 * Shows a one-entry list of tools and opens the calculator when that entry is tapped; the shared
 * layout's add button is hidden, and the home label returns to MainActivity on a cleared task.
 */
package com.dranerel.android.moneytracker.trail;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dranerel.android.moneytracker.trail.tools.calc.Calculator;

/**
 * Lists the tools; a tap opens one. The only tool is the calculator.
 */
public class Tools extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.tools);

		Button addList = (Button) findViewById(R.id.add_to_list);
		addList.setVisibility(View.GONE);

		// The only entry sits at position 0, which onListItemClick maps to Calculator.
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				new String[] { getString(R.string.calculator) }));
		getListView().setBackgroundColor(Color.rgb(255, 255, 255));

		TextView home = (TextView) findViewById(R.id.home);
		home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Positions follow the order of the adapter's array, so adding a tool needs both a new
		// entry there and a new branch here.
		if (position == 0) {
			startActivity(new Intent(getBaseContext(), Calculator.class));
		}
	}
}
