/*
 * Home screen with a grid of services and a set of buttons. A grid tap at position 0 opens
 * BindSSCard, and any other position opens AppletIntroduce with the appstate looked up in
 * APP_STATES. Each button opens its own screen, except logout, which asks through ClearInfoDialog
 * whether to keep the account before returning to Login.
 */
package com.tellerio.yizhengtong.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.tellerio.yizhengtong.R;
import com.tellerio.yizhengtong.data.BaseData;
import com.tellerio.yizhengtong.login.Login;
import com.tellerio.yizhengtong.setting.BindSSCard;
import com.tellerio.yizhengtong.setting.Setting;
import com.tellerio.yizhengtong.user.CardBag;
import com.tellerio.yizhengtong.user.SystemAbout;
import com.tellerio.yizhengtong.user.SystemAboutFeedback;
import com.tellerio.yizhengtong.utils.ChoiceGridViewAdapter;
import com.tellerio.yizhengtong.utils.SPUtils;
import com.tellerio.yizhengtong.view.ClearInfoDialog;
import com.tellerio.yizhengtong.view.TitleBarView;

/**
 * 首页：服务列表和各功能入口
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The appstate AppletIntroduce gets for each grid position; position 0 opens BindSSCard.
	 */
	private static final String[] APP_STATES = { null, "6", "2", "5", "3", "7" };
	private TitleBarView titleBarView;
	private GridView serverGv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		initView();
	}

	private void initView() {
		titleBarView = (TitleBarView) findViewById(R.id.titleBar);
		titleBarView.setTitle(R.string.app_name);
		titleBarView.setLeftVisible(false);
		titleBarView.setRightVisible(false);
		serverGv = (GridView) findViewById(R.id.server_gv);
		serverGv.setAdapter(new ChoiceGridViewAdapter(this, BaseData.serverIcon, BaseData.serverTitle));
		serverGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				if (position == 0) {
					intent.setClass(MainActivity.this, BindSSCard.class);
				} else {
					intent.setClass(MainActivity.this, AppletIntroduce.class);
					// Position 3, for example, sends appstate "5"; APP_STATES ends at index 5, so
					// the adapter must hold at most six items.
					intent.putExtra("appstate", APP_STATES[position]);
				}
				startActivity(intent);
			}
		});
		// Each id here must have a case in onClick; an id without one falls to default and does
		// nothing.
		int[] buttons = { R.id.contacts_btn, R.id.card_bag_btn, R.id.setting_btn, R.id.about_btn,
				R.id.feedback_btn, R.id.add_server_btn, R.id.logout_btn };
		for (int id : buttons) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// Screen buttons only set the target here; the single startActivity after the switch
		// launches it.
		switch (v.getId()) {
		case R.id.contacts_btn:
			intent.setClass(this, Contacts.class);
			break;
		case R.id.card_bag_btn:
			intent.setClass(this, CardBag.class);
			break;
		case R.id.setting_btn:
			intent.setClass(this, Setting.class);
			break;
		case R.id.about_btn:
			intent.setClass(this, SystemAbout.class);
			break;
		case R.id.feedback_btn:
			intent.setClass(this, SystemAboutFeedback.class);
			break;
		case R.id.add_server_btn:
			intent.setClass(this, AddNewServer.class);
			break;
		case R.id.logout_btn:
			showClearInfoDialog();
			// Returns before startActivity because the dialog drives the move to Login and the
			// intent has no target.
			return;
		default:
			return;
		}
		startActivity(intent);
	}

	/**
	 * Logout: "save" keeps the account and forgets the password, "clear" forgets both. A missing
	 * value is stored as a single space, as SPUtils reads it.
	 */
	private void showClearInfoDialog() {
		final ClearInfoDialog dialog = new ClearInfoDialog(this);
		dialog.setClicklistener(new ClearInfoDialog.ClickListenerInterface() {
			@Override
			public void doSave() {
				SPUtils.setValue(MainActivity.this, "user_msg", "loginPassword", " ");
				toLogin(dialog);
			}

			@Override
			public void doClear() {
				SPUtils.setValue(MainActivity.this, "user_msg", "loginAccount", " ");
				SPUtils.setValue(MainActivity.this, "user_msg", "loginPassword", " ");
				toLogin(dialog);
			}
		});
		dialog.show();
	}

	/**
	 * Dismisses before finishing so the dialog does not outlive its activity; finishing keeps the
	 * home screen off the back stack under Login.
	 */
	private void toLogin(ClearInfoDialog dialog) {
		dialog.dismiss();
		startActivity(new Intent(this, Login.class));
		finish();
	}
}
