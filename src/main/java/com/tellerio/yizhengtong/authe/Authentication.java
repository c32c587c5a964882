/*
 * Main authentication menu with four card buttons. Each button shows an icon fixed at 248x155 on
 * its left. Clicks go to the ID-type chooser (ChoiceAuthe), the social-security form
 * (SSauthentication) or the EDCardNFC screen. Each target is started on top of this menu, which
 * stays open, and the title bar's back button closes the menu.
 */
package com.tellerio.yizhengtong.authe;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.tellerio.yizhengtong.R;
import com.tellerio.yizhengtong.main.BaseActivity;
import com.tellerio.yizhengtong.setting.EDCardNFC;
import com.tellerio.yizhengtong.view.TitleBarView;

/**
 * 认证中心主界面
 */
public class Authentication extends BaseActivity implements View.OnClickListener {

	private Button		idRegisterBtn;

	private Button		sdCardBtn;

	private Button		edCardBtn;

	private Button		healthCardBtn;

	private TitleBarView titleBarView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authe_layout_main_two);
		initView();
	}

	/**
	 * 初始化页面
	 */
	private void initView() {
		idRegisterBtn = (Button) findViewById(R.id.authentic_id_register);
		sdCardBtn = (Button) findViewById(R.id.sdcard_authe);
		edCardBtn = (Button) findViewById(R.id.edcard_authe);
		healthCardBtn = (Button) findViewById(R.id.healthcard_authe);

		// setCompoundDrawables draws using the drawable's own bounds, so setBounds must be called
		// first or the icon has zero size.
		Drawable idCardIcon = getResources().getDrawable(R.drawable.id_card_icon);
		// 调用setBounds方法
		idCardIcon.setBounds(0, 0, 248, 155);
		idRegisterBtn.setCompoundDrawables(idCardIcon, null, null, null);

		Drawable sdCardIcon = getResources().getDrawable(R.drawable.sd_card_icon);
		// 调用setBounds方法
		sdCardIcon.setBounds(0, 0, 248, 155);
		sdCardBtn.setCompoundDrawables(sdCardIcon, null, null, null);

		Drawable edCardIcon = getResources().getDrawable(R.drawable.ed_card_icon);
		// 调用setBounds方法
		edCardIcon.setBounds(0, 0, 248, 155);
		edCardBtn.setCompoundDrawables(edCardIcon, null, null, null);

		Drawable healthCardIcon = getResources().getDrawable(R.drawable.healthy_card_icon);
		// 调用setBounds方法
		healthCardIcon.setBounds(0, 0, 248, 155);
		healthCardBtn.setCompoundDrawables(healthCardIcon, null, null, null);

		idRegisterBtn.setOnClickListener(this);
		sdCardBtn.setOnClickListener(this);
		edCardBtn.setOnClickListener(this);
		healthCardBtn.setOnClickListener(this);

		titleBarView = (TitleBarView) findViewById(R.id.titleBar);
		titleBarView.setTitle(R.string.chioce_authe_lable);
		// Only the back button is shown in the title bar, and it simply finishes this menu.
		titleBarView.setRightVisible(false);
		titleBarView.setClickCallback(new TitleBarView.ClickCallback() {

			@Override
			public void onRightClick() {

			}

			@Override
			public void onBackClick() {
				Authentication.this.finish();
			}
		});

	}

	@Override
	public void onClick(View v) {
		// A single Intent is built per click and only its target class changes. The menu is not
		// finished, so Back returns here.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.authentic_id_register:
			intent.setClass(this, ChoiceAuthe.class);
			startActivity(intent);
			break;
		case R.id.sdcard_authe:
			intent.setClass(this, SSauthentication.class);
			startActivity(intent);
			break;
		case R.id.edcard_authe:
			intent.setClass(this, EDCardNFC.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
