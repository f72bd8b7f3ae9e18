/*
 * A dialog keypad that builds a number string from taps on the digit, dot and clear keys, shows it
 * in a text view, and gives it with the caller's mode to the listener on OK. The constructor and
 * setters must run before show, since onCreate reads the stored title and number; the limits from
 * setMax and SetIsDecimal apply to later key presses.
 */
package com.telvolia.ylcrmapp.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.telvolia.ylpmapp.R;

/**
 * A number pad. OK hands the typed number (0 when nothing was typed) and the mode given at
 * construction to the listener; digits that would pass the maximum are refused.
 */
public class NumberPickerDialog extends Dialog implements View.OnClickListener {
	public interface OnMyNumberSetListener {
		void onNumberSet(String number, int mode);
	}

	private static final int[] DIGITS = { R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4,
			R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9 };

	private OnMyNumberSetListener listener;
	private String number;
	private int mode;
	private String title;
	private int max = Integer.MAX_VALUE;
	private boolean isDecimal = true;
	private TextView txtInput;

	public NumberPickerDialog(Context context, OnMyNumberSetListener listener, String initial, int mode, String title) {
		super(context);
		this.listener = listener;
		// An initial "0" starts as empty so the first digit replaces it rather than following it;
		// OK turns empty back into "0".
		this.number = "0".equals(initial) ? "" : initial;
		this.mode = mode;
		this.title = title;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public void SetIsDecimal(boolean isDecimal) {
		this.isDecimal = isDecimal;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.number_picker_layout);
		((TextView) findViewById(R.id.txt_title)).setText(title);
		txtInput = (TextView) findViewById(R.id.txt_inputNumber);
		txtInput.setText(number);
		for (int id : DIGITS)
			findViewById(id).setOnClickListener(this);
		findViewById(R.id.btn_dot).setOnClickListener(this);
		findViewById(R.id.btn_clear).setOnClickListener(this);
		findViewById(R.id.ok).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ok) {
			listener.onNumberSet(number.length() == 0 ? "0" : number, mode);
			dismiss();
			return;
		} else if (id == R.id.cancel) {
			dismiss();
			return;
		} else if (id == R.id.btn_clear) {
			number = "";
		} else if (id == R.id.btn_dot) {
			// A dot is added only once and only in decimal mode; with nothing typed it gives "0.".
			if (isDecimal && number.indexOf('.') < 0)
				number = (number.length() == 0 ? "0" : number) + ".";
		} else {
			for (int d = 0; d < DIGITS.length; d++) {
				// A candidate is built for every digit but only the pressed one is kept; a lone
				// "0" is dropped first, so pressing 5 after "0" gives "5", not "05".
				String next = (number.equals("0") ? "" : number) + d;
				// With max 100, "10" plus 0 gives 100 and is kept, while "10" plus 1 gives 101 and
				// is refused; the check uses the parsed double, so "9.9" plus 9 gives 9.99 and
				// passes.
				if (DIGITS[d] == id && Double.parseDouble(next) <= max)
					number = next;
			}
		}
		txtInput.setText(number);
	}
}
