/*
 * Sets up the settings screen: the shared title bar gets its text and the version line is filled
 * from the package's version name. goBack takes a View so it can serve as an onClick handler, and
 * it only closes the screen.
 */
package com.evralix.qianghongbao.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.AndroidUtil;

/**
 * Settings page: shows the app version.
 */
public class SettingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_setting);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title_bar_title);
		tvTitle.setText(R.string.title_setting);
		TextView tvVersion = (TextView) findViewById(R.id.tv_setting_version);
		// When the package lookup fails the version name is "", so the line still shows, only
		// without a number.
		tvVersion.setText(getString(R.string.setting_version, AndroidUtil.getVersionName(this)));
	}

	public void goBack(View v) {
		finish();
	}
}
