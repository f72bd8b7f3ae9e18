/*
 * Hosts the app's five sections as tabs in a TabHost backed by the local activity manager, with a
 * RadioGroup serving as the visible tab bar. The intent extra "show" picks the first tab: 1 opens
 * the home tab, 4 the notice tab, and any other value the member manager tab. When the server
 * version is greater than the local one, getUpdateLink is called after the tabs are set up.
 */
package com.telvolia.ylcrmapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.telvolia.ylcrmapp.BaseActivity;
import com.telvolia.ylpmapp.R;

public class MainTabActivity extends BaseActivity {
	public RadioGroup mbtGroup;
	public TabHost tabHost;
	private static final String TAB0 = "tab0";
	private static final String TAB2 = "tab2";
	private static final String TAB3 = "tab3";
	private static final String TAB5 = "tab5";
	private static final String TAB6 = "tab6";
	private RadioButton btnMain;
	private RadioButton btnCustomerManager;
	private RadioButton btnReciprocal;
	private RadioButton btnNotice;
	private RadioButton btnMyPerformance;
	private TabHost.TabSpec tabSpec0, tabSpec2, tabSpec3, tabSpec5, tabSpec6;

	/**
	 * Value of the "show" extra, or 0 when the extra is absent.
	 */
	public int isFirst = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab);
		isFirst = getIntent().getIntExtra("show", 0);
		initViews();
		
		// Checking a button also fires the group listener registered in initViews, which selects
		// the same tab.
		if (isFirst == 1) {
			btnMain.setChecked(true);
			tabHost.setCurrentTabByTag(TAB0);
		} else if(isFirst==4){
			btnNotice.setChecked(true);
			tabHost.setCurrentTabByTag(TAB5);
		}
		else {
			btnCustomerManager.setChecked(true);
			tabHost.setCurrentTabByTag(TAB2);
		}

		if (mcApplication.serverVersion > mcApplication.localVersion) {
			getUpdateLink();
		}
	}


	private void initViews() {
		btnMain = (RadioButton) findViewById(R.id.btnMain);
		btnCustomerManager = (RadioButton) findViewById(R.id.btnCustomerManager);
		btnReciprocal = (RadioButton) findViewById(R.id.btnReciprocal);
		btnNotice = (RadioButton) findViewById(R.id.btnNotice);
		btnMyPerformance = (RadioButton) findViewById(R.id.btnMyPerformance);
		mbtGroup = (RadioGroup) findViewById(R.id.radioGroup);
		tabHost = (TabHost) findViewById(R.id.rsmTabHost);
		// setup with the activity manager is needed before tabs whose content is an Intent can be
		// added.
		tabHost.setup(getLocalActivityManager());

		tabSpec0 = tabHost.newTabSpec(TAB0).setIndicator(TAB0);
		tabSpec2 = tabHost.newTabSpec(TAB2).setIndicator(TAB2);
		tabSpec3 = tabHost.newTabSpec(TAB3).setIndicator(TAB3);
		tabSpec5 = tabHost.newTabSpec(TAB5).setIndicator(TAB5);
		tabSpec6 = tabHost.newTabSpec(TAB6).setIndicator(TAB6);
		// The home tab reuses the incoming intent, pointed at MainInfoActivity, so extras such as
		// SimplePWD and "no" reach it.
		Intent i = getIntent();
		i.setClass(this, MainInfoActivity.class);
		tabSpec0.setContent(i);
		tabSpec2.setContent(new Intent(this, MemberManagerActivity.class));
		tabSpec3.setContent(new Intent(this, ReciprocalServiceActivity.class));
		tabSpec5.setContent(new Intent(this, NT_NoticeListBaseHttpActivity.class));
		tabSpec6.setContent(new Intent(this, MyPerformanceActivity.class));
		tabHost.addTab(tabSpec0);
		tabHost.addTab(tabSpec2);
		tabHost.addTab(tabSpec3);
		tabHost.addTab(tabSpec5);
		tabHost.addTab(tabSpec6);

		mbtGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps each radio button id to its tab tag; any other id changes nothing.
				switch (checkedId) {
				case R.id.btnMain:
					tabHost.setCurrentTabByTag(TAB0);
					break;
				case R.id.btnCustomerManager:
					tabHost.setCurrentTabByTag(TAB2);
					break;
				case R.id.btnReciprocal:
					tabHost.setCurrentTabByTag(TAB3);
					break;
				case R.id.btnNotice:
					tabHost.setCurrentTabByTag(TAB5);
					break;
				case R.id.btnMyPerformance: {
					tabHost.setCurrentTabByTag(TAB6);
				}
					break;
				default:
					break;
				}
			}
		});
	}

}
