/*
 * Lets the user choose an ID authentication type: ID card, E-ID or CTID. Each button gets a left
 * icon with fixed bounds and opens the matching screen on top of this one. The title bar's back
 * button closes the chooser.
 */
package com.tellerio.yizhengtong.authe;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.tellerio.yizhengtong.R;
import com.tellerio.yizhengtong.main.BaseActivity;
import com.tellerio.yizhengtong.view.TitleBarView;

/**
 * 选择认证类型ID CARD、E-ID、CTID
 */
public class ChoiceAuthe extends BaseActivity implements View.OnClickListener {

	private Button		idBtn;
	private Button		eIdBtn;

	private Button		CTIDBtn;

	private TitleBarView titleBarView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choice_authe_layout);
		initView();
	}

	private void initView() {
		idBtn = (Button) findViewById(R.id.id_authe);
		eIdBtn = (Button) findViewById(R.id.eid_authe);
		CTIDBtn = (Button) findViewById(R.id.ctid_authe);

		idBtn.setOnClickListener(this);
		eIdBtn.setOnClickListener(this);
		CTIDBtn.setOnClickListener(this);

		// setBounds must come before setCompoundDrawables, because that call uses the bounds
		// already set on the drawable.
		Drawable idcard = getResources().getDrawable(R.drawable.id_card_icon);
		// 调用setBounds方法
		idcard.setBounds(0, 0, 248, 155);
		idBtn.setCompoundDrawables(idcard, null, null, null);

		Drawable eIdIcon = getResources().getDrawable(R.drawable.eid_icon);
		// 调用setBounds方法
		eIdIcon.setBounds(0, 0, 183, 149);
		eIdBtn.setCompoundDrawables(eIdIcon, null, null, null);

		Drawable ctid = getResources().getDrawable(R.drawable.ctid_icon);
		// 调用setBounds方法
		ctid.setBounds(0, 0, 248, 155);
		CTIDBtn.setCompoundDrawables(ctid, null, null, null);

		titleBarView = (TitleBarView) findViewById(R.id.titleBar);
		titleBarView.setTitle(R.string.authe_idcard_lable);
		// The back button is visible and the right one is hidden, so the only title bar action is
		// finishing this chooser.
		titleBarView.setLeftVisible(true);
		titleBarView.setRightVisible(false);
		titleBarView.setClickCallback(new TitleBarView.ClickCallback() {

			@Override
			public void onRightClick() {

			}

			@Override
			public void onBackClick() {
				ChoiceAuthe.this.finish();
			}
		});

	}

	@Override
	public void onClick(View view) {
		// The chooser is not finished after starting a target, so Back from any authentication
		// screen returns here.
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.id_authe:
			intent.setClass(this, IdCardAuthe.class);
			startActivity(intent);
			break;
		case R.id.eid_authe:
			intent.setClass(this, EIdCardAuthe.class);
			startActivity(intent);
			break;

		case R.id.ctid_authe:
			intent.setClass(this, CTIDCardAuth.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

}
