package com.tellerio.yizhengtong.main;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the app's screens: each one is kept on AppManager's stack while it lives.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().removeActivity(this);
	}
}
