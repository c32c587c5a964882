/*
 * Screen for E-ID authentication. It sets the layout and a title bar whose back button closes the
 * screen.
 */
package com.tellerio.yizhengtong.authe;

import android.os.Bundle;

import com.tellerio.yizhengtong.R;
import com.tellerio.yizhengtong.main.BaseActivity;
import com.tellerio.yizhengtong.view.TitleBarView;

/**
 * E-ID认证
 */
public class EIdCardAuthe extends BaseActivity {

	private TitleBarView titleBarView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eid_card_authe_layout);
		initView();
	}

	/**
	 * 初始化页面
	 */
	private void initView() {
		titleBarView = (TitleBarView) findViewById(R.id.titleBar);
		titleBarView.setTitle(R.string.eid_authe_text);
		// The right button is hidden, so onRightClick has no visible trigger.
		titleBarView.setLeftVisible(true);
		titleBarView.setRightVisible(false);
		titleBarView.setClickCallback(new TitleBarView.ClickCallback() {

			@Override
			public void onRightClick() {

			}

			@Override
			public void onBackClick() {
				EIdCardAuthe.this.finish();
			}
		});

	}

}
