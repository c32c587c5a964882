/*
 * Shows the test_auto_layout screen in an activity that gets its base setup from
 * AutoLayoutActivity, calling the superclass onCreate before the content view is set.
 */
package com.example.layouttest.fragment.zhy.autolayout;

import android.os.Bundle;

import com.example.layouttest.AutoLayoutActivity;
import com.example.layouttest.R;

public class TestAutoLayoutActivity extends AutoLayoutActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_auto_layout);
	}

}
