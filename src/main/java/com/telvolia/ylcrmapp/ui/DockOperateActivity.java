/*
 * Home screen of the roster area, with entries for customer input, roster statistics and guide
 * input. initView wires the buttons and hides one entry according to the logged-in user's account
 * type, or opens LoginActivity if no user is loaded. onStart checks the AuthKey on every visit,
 * shows the right-hand function area and sends the user to log in when it is empty. Back always
 * returns to MainTabActivity instead of popping this screen.
 */
package com.telvolia.ylcrmapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvolia.ylcrmapp.BaseActivity;
import com.telvolia.ylpmapp.R;

public class DockOperateActivity extends BaseActivity {
	private Button inputCustomerBtn;
	private Button rosterStatisticsBtn;
	private Button guideInputBtn;
	private LinearLayout rightFunLL;
	private Button funBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dockoperate);
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Checked in onStart rather than once, so the login state is re-evaluated after returning
		// from the login screen.
		if (TextUtils.isEmpty(AuthKey)) {
			rightFunLL.setVisibility(View.VISIBLE);
			Toast.makeText(DockOperateActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
			toLogin();
		} else
			rightFunLL.setVisibility(View.GONE);

	}

	private void initView() {
		rightFunLL = (LinearLayout) findViewById(R.id.rightFunLL);
		TextView textTitle = (TextView) findViewById(R.id.txtTitle);
		textTitle.setText("对接名单");
		funBtn = (Button) findViewById(R.id.funBtn);
		funBtn.setOnClickListener(this);
		findViewById(R.id.navBack).setOnClickListener(this);
		inputCustomerBtn = (Button) findViewById(R.id.inputCustomerBtn);
		inputCustomerBtn.setOnClickListener(this);
		rosterStatisticsBtn = (Button) findViewById(R.id.rosterStatisticsBtn);
		rosterStatisticsBtn.setOnClickListener(this);
		guideInputBtn = (Button) findViewById(R.id.guideInputBtn);
		guideInputBtn.setOnClickListener(this);
		if (mcApplication.loginUser == null) {
			startActivity(new Intent(this, LoginActivity.class));
		}else{
			// Hide the entry that this account type cannot use
			int accountType = mcApplication.loginUser.getAccountType();
			// Type 1 loses the guide-input entry, type 3 loses the customer-input entry, and every
			// other type keeps both.
			switch (accountType) {
			case 1:
				findViewById(R.id.guideInputLL).setVisibility(View.GONE);
				break;
			case 3:
				findViewById(R.id.inputCustomerLL).setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.inputCustomerBtn:
			// Without an AuthKey the tap does nothing; onStart has already sent the user to log
			// in.
			if(!TextUtils.isEmpty(AuthKey)){
				startActivity(new Intent(this, NewCustomerInputActivity.class));
			}
			break;

		case R.id.rosterStatisticsBtn:
			if(!TextUtils.isEmpty(AuthKey))
			;
			break;

		case R.id.guideInputBtn:
			if(!TextUtils.isEmpty(AuthKey)){
				startActivity(new Intent(this, GuideInputCheckCodeActivity.class));
			}
			break;
		case R.id.funBtn:
			startActivity(new Intent(this, LoginActivity.class));
			break;
		case R.id.navBack:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		Intent i = new Intent(this, MainTabActivity.class);
		// With CLEAR_TOP, an existing MainTabActivity in the task is brought forward and the
		// screens above it, this one included, are closed; the "show" extra of 1 goes along with
		// it.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("show", 1);
		startActivity(i);
	}
}
