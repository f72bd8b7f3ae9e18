/*
 * A stepper control that inflates the change_num layout into itself, shows an integer in numTV and
 * lets the minus and plus buttons change it by one. The text view is the only place the value is
 * kept: onClick, setNum and getNum all read or write its text. Each successful step writes the new
 * value to the text first and then passes the same value to the optional NumChangeListener.
 */
package com.telvolia.ylcrmapp.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvolia.ylpmapp.R;

public class ChangeNumView extends LinearLayout implements View.OnClickListener {

	private TextView numTV;
	private ImageButton btnMinus;
	private ImageButton btnPlus;
	private Context mContext;

	private NumChangeListener mNumChangeListener = null;

	public ChangeNumView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// The layout is inflated without a parent and then added, so the findViewById calls below
		// search this view's own children.
		View view = LayoutInflater.from(context).inflate(R.layout.change_num,
				null);
		addView(view);
		numTV = (TextView) findViewById(R.id.numTV);
		btnMinus = (ImageButton) findViewById(R.id.btnMinus);
		btnMinus.setOnClickListener(this);
		btnPlus = (ImageButton) findViewById(R.id.btnPlus);
		btnPlus.setOnClickListener(this);
	}

	public NumChangeListener getNumChangeListener() {
		return mNumChangeListener;
	}

	public void setNumChangeListener(NumChangeListener mNumChangeListener) {
		this.mNumChangeListener = mNumChangeListener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnMinus:
			String numStr1 = numTV.getText().toString();
			if (TextUtils.isEmpty(numStr1)) {
				Toast.makeText(mContext, "数字为空", Toast.LENGTH_SHORT).show();
				return;
			} else {
				// Text that is not a plain integer makes parseInt throw NumberFormatException.
				int num1 = Integer.parseInt(numStr1);
				// Minus never steps below 1. At "1" a toast is shown and neither the text nor the
				// listener changes; at "3" the text becomes "2" and the listener receives 2.
				if (num1 == 1) {
					Toast.makeText(mContext, "数字到达最小值", Toast.LENGTH_SHORT)
							.show();
					return;
				} else {
					num1 = num1 - 1;
					numTV.setText(num1 + "");
					if (mNumChangeListener != null) {
						mNumChangeListener.onNumChange(num1);
					}
				}
			}
			break;
		case R.id.btnPlus:
			String numStr2 = numTV.getText().toString();
			if(TextUtils.isEmpty(numStr2)){
				Toast.makeText(mContext, "数字为空", Toast.LENGTH_SHORT).show();
				return;
			}else{
				int num2 = Integer.parseInt(numStr2);
				// Plus has no upper bound.
				num2 = num2 + 1;
				numTV.setText(num2+"");
				if (mNumChangeListener != null) {
					mNumChangeListener.onNumChange(num2);
				}
			}
			break;
		default:
			break;
		}

	}
	
	public void setNum(int num){
		// Negative values are refused with NumberFormatException; zero is accepted.
		if(num<0){
			throw new NumberFormatException("Number should be greater than 0");
		}else{
			numTV.setText(num+"");
		}
	}
	public int getNum(){
		String numStr=numTV.getText().toString();
		// An empty text view makes this throw NullPointerException instead of returning a value.
		if(TextUtils.isEmpty(numStr)){
			throw new NullPointerException("num is empty");
		}else{
			return Integer.parseInt(numStr);
		}
	}

	/**
	 * 
	 * 接口回调，回传Num
	 * 
	 */
	public static interface NumChangeListener {
		public void onNumChange(int num);
	}
}
