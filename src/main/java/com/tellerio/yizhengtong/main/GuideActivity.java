/*
 * Shows the guide layout; its start button opens Login and finishes the guide, so the back key
 * does not lead back to it.
 */
package com.tellerio.yizhengtong.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tellerio.yizhengtong.R;
import com.tellerio.yizhengtong.login.Login;

/**
 * 首次启动的引导页
 */
public class GuideActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		findViewById(R.id.guide_start_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuideActivity.this, Login.class));
				finish();
			}
		});
	}
}
