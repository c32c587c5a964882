/*
 * Screen for CTID authentication. It sets the layout and a title bar whose only action, the back
 * button, closes the screen.
 */
package com.tellerio.yizhengtong.authe;

import android.os.Bundle;

import com.tellerio.yizhengtong.R;
import com.tellerio.yizhengtong.main.BaseActivity;
import com.tellerio.yizhengtong.view.TitleBarView;

/**
 * CTID认证
 */
public class CTIDCardAuth extends BaseActivity {

	private TitleBarView titleBarView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ctidcard_auth_layout);
		initView();
	}

	/**
	 * 初始化页面
	 */
	private void initView() {
		titleBarView = (TitleBarView) findViewById(R.id.titleBar);
		titleBarView.setTitle(R.string.ctid_authe_text);
		// Left (back) is shown and right is hidden, so onRightClick is never reachable from the
		// title bar.
		titleBarView.setLeftVisible(true);
		titleBarView.setRightVisible(false);
		titleBarView.setClickCallback(new TitleBarView.ClickCallback() {

			@Override
			public void onRightClick() {

			}

			@Override
			public void onBackClick() {
				CTIDCardAuth.this.finish();
			}
		});

	}

}
