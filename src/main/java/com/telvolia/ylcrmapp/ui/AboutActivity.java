/*
 * Shows the app name and, on a second line, the current-version string formatted with the version
 * name held by mcApplication.
 */
package com.telvolia.ylcrmapp.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.telvolia.ylcrmapp.BaseActivity;
import com.telvolia.ylpmapp.R;

/** The app's name and version. */
public class AboutActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		((TextView) findViewById(R.id.app_name_ver_info_tv)).setText(getString(R.string.app_name) + "\n"
				+ getString(R.string.current_ver_info, mcApplication.localVersionName));
	}
}
