package com.dranerel.android.moneytracker.trail.tools.calc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dranerel.android.moneytracker.trail.MainActivity;
import com.dranerel.android.moneytracker.trail.R;
import com.dranerel.android.moneytracker.trail.Utils;
import com.dranerel.android.moneytracker.trail.db.Payment;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;

/**
 * A keypad calculator. x and / are worked out before + and -, so "12.5+7x2" gives 26.5.
 * Opened with Utils.CALC_FROM_PAYMENT it starts from the Payment.AMOUNT extra ("." decimal) and
 * the OK key returns the value as a String under Utils.CALC_VALUE with result code
 * Utils.CALC_RESPONSE.
 */
public class Calculator extends Activity {

	private static final String OPERATORS = "+-x/";

	TextView display;
	String expression = "";
	// After "=" a digit starts a new expression, while an operator goes on from the result.
	boolean showsResult = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calculator);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.calculator);
		display = (TextView) findViewById(R.id.calc_display);

		Intent intent = getIntent();
		String amount = intent.getStringExtra(Payment.AMOUNT);
		if (savedInstanceState != null) {
			expression = savedInstanceState.getString("expression", "");
		} else if (amount != null && amount.matches("\\d*\\.?\\d+|\\d+\\.")) {
			expression = amount;
		}
		display.setText(expression);

		View.OnClickListener keyListener = new View.OnClickListener() {
			public void onClick(View v) {
				onKey(((Button) v).getText().toString());
			}
		};
		ViewGroup keypad = (ViewGroup) findViewById(R.id.calc_keypad);
		for (int i = 0; i < keypad.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) keypad.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				row.getChildAt(j).setOnClickListener(keyListener);
			}
		}

		Button done = (Button) findViewById(R.id.calc_done);
		if (intent.hasExtra(Utils.CALC_FROM_PAYMENT)) {
			done.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					returnValue();
				}
			});
		} else {
			done.setVisibility(View.GONE);
		}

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

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("expression", expression);
	}

	void onKey(String key) {
		char last = expression.length() > 0 ? expression.charAt(expression.length() - 1) : ' ';
		if (key.equals("C")) {
			expression = "";
		} else if (key.equals("=")) {
			String result = evaluate();
			if (result == null) {
				expression = "";
				display.setText(R.string.calc_divide_by_zero);
				return;
			}
			expression = result;
			showsResult = true;
			display.setText(expression);
			return;
		} else if (OPERATORS.contains(key)) {
			if (expression.length() == 0) {
				return;
			}
			// A second operator replaces the first one.
			if (OPERATORS.indexOf(last) >= 0) {
				expression = expression.substring(0, expression.length() - 1);
			}
			expression += key;
		} else {
			if (showsResult) {
				expression = "";
			}
			if (key.equals(".")) {
				String number = expression.substring(lastOperatorIndex(expression) + 1);
				if (number.contains(".")) {
					return;
				}
				if (number.length() == 0) {
					key = "0.";
				}
			}
			expression += key;
		}
		showsResult = false;
		display.setText(expression);
	}

	/**
	 * Index of the last operator, ignoring a leading minus sign of a negative result.
	 */
	private static int lastOperatorIndex(String expr) {
		for (int i = expr.length() - 1; i > 0; i--) {
			if (OPERATORS.indexOf(expr.charAt(i)) >= 0) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Works out the expression with x and / before + and -. A trailing operator is ignored.
	 * Returns the value as a plain String with ".", or null on a division by zero.
	 */
	String evaluate() {
		String expr = expression;
		if (expr.length() > 0 && OPERATORS.indexOf(expr.charAt(expr.length() - 1)) >= 0) {
			expr = expr.substring(0, expr.length() - 1);
		}
		if (expr.length() == 0) {
			return "0";
		}

		// terms holds the values to be added; x and / fold into the last term as they come.
		ArrayList<BigDecimal> terms = new ArrayList<BigDecimal>();
		char op = '+';
		int start = 0;
		for (int i = 1; i <= expr.length(); i++) {
			if (i < expr.length() && OPERATORS.indexOf(expr.charAt(i)) < 0) {
				continue;
			}
			BigDecimal value = new BigDecimal(expr.substring(start, i));
			if (op == '+') {
				terms.add(value);
			} else if (op == '-') {
				terms.add(value.negate());
			} else {
				BigDecimal term = terms.remove(terms.size() - 1);
				if (op == 'x') {
					terms.add(term.multiply(value));
				} else if (value.signum() == 0) {
					return null;
				} else {
					terms.add(term.divide(value, MathContext.DECIMAL64));
				}
			}
			if (i < expr.length()) {
				op = expr.charAt(i);
			}
			start = i + 1;
		}

		BigDecimal sum = BigDecimal.ZERO;
		for (BigDecimal term : terms) {
			sum = sum.add(term);
		}
		return sum.round(MathContext.DECIMAL64).stripTrailingZeros().toPlainString();
	}

	void returnValue() {
		// Nothing typed: the caller's amount stays as it was.
		if (expression.length() == 0) {
			finish();
			return;
		}
		String result = evaluate();
		if (result == null) {
			expression = "";
			display.setText(R.string.calc_divide_by_zero);
			return;
		}
		Intent data = new Intent();
		data.putExtra(Utils.CALC_VALUE, result);
		setResult(Utils.CALC_RESPONSE, data);
		finish();
	}
}
