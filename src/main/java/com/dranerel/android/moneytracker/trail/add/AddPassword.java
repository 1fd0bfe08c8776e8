/*
 * Sets, replaces or clears the app password through Preferences. onCreate checks whether a
 * password is stored to decide whether the remove button shows and whether the stored hint is
 * filled in. The password fields always start empty. Saving checks the two entries before writing
 * the password and the hint, and every successful action ends with finish().
 */
package com.dranerel.android.moneytracker.trail.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dranerel.android.moneytracker.trail.MainActivity;
import com.dranerel.android.moneytracker.trail.Preferences;
import com.dranerel.android.moneytracker.trail.R;

/**
 * Sets the app password and its hint. When a password is set it can also be removed, which
 * stores null: the app reads null as no password.
 */
public class AddPassword extends Activity {

	EditText password;
	EditText passwordConfirm;
	EditText passwordHint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.add_password);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.pref_password_title);

		password = (EditText) findViewById(R.id.password);
		passwordConfirm = (EditText) findViewById(R.id.password_confirm);
		passwordHint = (EditText) findViewById(R.id.password_hint);

		Button save = (Button) findViewById(R.id.save);
		Button cancel = (Button) findViewById(R.id.cancel);
		Button remove = (Button) findViewById(R.id.remove_password);

		// The stored password is never put into a field; only its hint is shown for editing.
		if (Preferences.getPassword(this) != null) {
			passwordHint.setText(Preferences.getPasswordHint(this));
			remove.setVisibility(View.VISIBLE);
		} else {
			remove.setVisibility(View.GONE);
		}

		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				savePassword();
			}
		});

		remove.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both values are cleared so that no old hint is left once there is no password.
				Preferences.savePassword(AddPassword.this, null);
				Preferences.savePasswordHint(AddPassword.this, null);
				Toast.makeText(getBaseContext(), R.string.password_removed,
						Toast.LENGTH_SHORT).show();
				finish();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		TextView home = (TextView) findViewById(R.id.home);
		home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			}
		});
	}

	void savePassword() {
		String pass = password.getText().toString();

		// The password is not trimmed, so spaces count: " ab" and "ab" differ, and a password made
		// only of spaces is accepted.
		if (pass.length() == 0) {
			Toast.makeText(getBaseContext(), R.string.password_empty,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The two entries must match exactly, including case and spaces.
		if (!pass.equals(passwordConfirm.getText().toString())) {
			Toast.makeText(getBaseContext(), R.string.password_mismatch,
					Toast.LENGTH_SHORT).show();
			return;
		}

		Preferences.savePassword(this, pass);
		// The hint is trimmed and may be empty; it is saved in the same step, so it always goes
		// with the current password.
		Preferences.savePasswordHint(this, passwordHint.getText().toString().trim());
		Toast.makeText(getBaseContext(), R.string.password_saved,
				Toast.LENGTH_SHORT).show();
		finish();
	}
}
