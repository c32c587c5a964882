/*
 * About screen. After the layout is set, initview finds the version label and wires the title bar,
 * and initData then fills that label from the package manager's version name. initview must run
 * first because initData writes to the field it sets. onClick closes the screen when the
 * user_about_back_btn view is clicked.
 */
package com.tellerio.yizhengtong.user;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tellerio.yizhengtong.R;
import com.tellerio.yizhengtong.main.BaseActivity;
import com.tellerio.yizhengtong.view.TitleBarView;

public class SystemAbout extends BaseActivity implements View.OnClickListener {
	private TitleBarView titleBarView;
	private TextView appVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_msg_about);
		initview();
		initData();
	}

	private void initview() {
		appVersion = (TextView) findViewById(R.id.app_version);
		titleBarView = (TitleBarView) findViewById(R.id.titleBar);
		titleBarView.setTitle(R.string.system_about);
		titleBarView.setLeftVisible(true);
		titleBarView.setRightVisible(false);
		titleBarView.setClickCallback(new TitleBarView.ClickCallback() {
			@Override
			public void onBackClick() {
				finish();
			}
			@Override
			public void onRightClick() {
			}
		});
	}

	private void initData() {
		// For a version name of 1.2.0 the label reads V1.2.0.
		appVersion.setText("V" + getVersionName(this));
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.user_about_back_btn:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * GET THE VERSION NAME
	 */
	public static String getVersionName(Context context) {
		// Relies on getPackageInfo having found this app's own package; a null result would make
		// this field access throw.
		return getPackageInfo(context).versionName;
	}

	/**
	 * Looks up this app's own package; any exception is printed and swallowed, so the result is
	 * null in that case.
	 */
	private static PackageInfo getPackageInfo(Context context) {
		PackageInfo pi = null;
		try {
			PackageManager pm = context.getPackageManager();
			pi = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pi;
	}
}
