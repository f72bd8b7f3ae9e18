/*
 * Member management menu shown as a tab. Each button opens a member list, ranking, product status,
 * exchange or gift screen. On every start it checks the AuthKey and sends the user to login when
 * it is empty. Back returns to the tab host's home tab rather than closing this screen.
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

public class MemberManagerActivity extends BaseActivity  implements View.OnClickListener{

	/**
	 * Shown only while there is no AuthKey.
	 */
	private LinearLayout rightFunLL;
	private static final String TAG = MemberManagerActivity.class.getSimpleName();
	private Button mymemberBtn;
	private Button mynmemberBtn;
	private Button mynamemberBtn;
	private Button myrnmemberBtn;
	private Button memberRankingBtn;
	private Button btn_searchproducstatus;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.membermanager);
		initView();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so coming back to this tab still without an AuthKey shows the
		// message and opens login again.
		if (TextUtils.isEmpty(AuthKey)) {
			rightFunLL.setVisibility(View.VISIBLE);
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			toLogin();
		}else {
			rightFunLL.setVisibility(View.GONE);
		}
	}

	private void initView() {
		rightFunLL= (LinearLayout) findViewById(R.id.rightFunLL);
		((TextView) findViewById(R.id.txtTitle)).setText("会员管理");
		findViewById(R.id.navBack).setOnClickListener(this);
		mymemberBtn = (Button) findViewById(R.id.mymemberBtn);
		mymemberBtn.setOnClickListener(this);
		mynmemberBtn = (Button) findViewById(R.id.mynmemberBtn);
		mynmemberBtn.setOnClickListener(this);
		mynamemberBtn = (Button) findViewById(R.id.mynamemberBtn);
		mynamemberBtn.setOnClickListener(this);
		myrnmemberBtn = (Button) findViewById(R.id.myrnmemberBtn);
		myrnmemberBtn.setOnClickListener(this);
		memberRankingBtn = (Button) findViewById(R.id.memberRankingBtn);
		memberRankingBtn.setOnClickListener(this);

		btn_searchproducstatus = (Button) findViewById(R.id.btn_searchproducstatus);
		btn_searchproducstatus.setOnClickListener(this);
		
		findViewById(R.id.bt_getgift).setOnClickListener(this);
		findViewById(R.id.memberSLBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each button only opens its screen; no data is passed along.
		switch (v.getId()) {
		
		case R.id.navBack:
			onBackPressed();
			break;
		case R.id.mymemberBtn: {
			startActivity(new Intent(this, MyMemberActivity.class));
		}
			break;
		case R.id.myrnmemberBtn: {
			startActivity(new Intent(this, MyRNMemberActivity.class));
		}
			break;
		case R.id.mynmemberBtn: {
			startActivity(new Intent(this, MyNMemberActivity.class));
		}
			break;
		case R.id.mynamemberBtn: {
			startActivity(new Intent(this, MyNAMemberActivity.class));
		}
			break;
		case R.id.memberRankingBtn: {
			startActivity(new Intent(this, MemberRankingActivity.class));
		}
			break;
		case R.id.btn_searchproducstatus:
			startActivity(new Intent(this, QueryProductCodeStatusActivity.class));
			break;
			
		case R.id.memberSLBtn:
			openActivity(SLExchangeActivity.class);
			break;
			
		case R.id.bt_getgift:{
			openActivity(Stamp_GetGiftActivity.class);
		}
			break;

		default:

			break;
		}

	}

	@Override
	public void onBackPressed() {
		// With CLEAR_TOP and the default launch mode, a running MainTabActivity is recreated, so
		// its onCreate reads show 1 and picks the home tab instead of this screen finishing.
		Intent i = new Intent(this , MainTabActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("show", 1);
		startActivity(i);
	}
}
