/*
 * Shows the introduction page for one built-in applet, chosen by the string extra "appstate" from
 * the launching intent. initView binds the views and title bar first, because initData then
 * restyles them: for each known value it sets the title, header image, introduction and steps
 * text, back-button drawable, and one background color shared by the title bar and the header
 * area. The use button then opens either MipcaActivityCapture or MainAuthentication depending on
 * the same value, and is hidden for value "7".
 */
package com.tellerio.yizhengtong.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellerio.yizhengtong.R;
import com.tellerio.yizhengtong.codescan.MipcaActivityCapture;
import com.tellerio.yizhengtong.view.TitleBarView;

public class AppletIntroduce extends BaseActivity implements View.OnClickListener {
	private TitleBarView mtitlebar;
	private ImageView introduceTitleImg;
	private TextView introduceText;
	private TextView useSteps;
	private TextView introduceBack_btn;
	private Button promptlyUse;
	private String appProgress;
	private RelativeLayout imgRelative;
	/**
	 * Applet codes are compared as strings against the extra, e.g. MEETING_ENTRANCE+"" gives "4";
	 * values "6" and "7" are matched as literals with no constant.
	 */
	public static final int ENCRYPT_DECRYPT_FILE= 2;
	public static final int PERSONNEL_PUNCH_CARD = 3;
	public static final int MEETING_ENTRANCE = 4; 
	public static final int MEDICAL_TREATMENT = 5;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applet_introduce);
		initView();
		initData();
	}

	private void initData() {
		Intent intent = getIntent();
		// Without an appstate extra nothing is restyled and the layout's default content stays.
		if (intent != null && intent.hasExtra("appstate")) {
			appProgress = intent.getExtras().getString("appstate");
			// A value matching no branch, such as "1", likewise leaves the layout defaults in
			// place.
			if (!TextUtils.isEmpty(appProgress)&& appProgress.equals(ENCRYPT_DECRYPT_FILE+"")) {
				mtitlebar.setTitle(R.string.encryption_decryption_file_title);
				introduceTitleImg.setImageResource(R.drawable.encryption_decryption_file_title);
				introduceText.setText(R.string.function_introduce_encryption_decryption_file);
				useSteps.setText(R.string.use_steps_encryption_decryption_file);
				mtitlebar.getBackBtn().setBackgroundResource(R.drawable.decrypt_app_back_selector);
				// The same color goes to the title bar and to imgRelative so the header reads as
				// one block.
				mtitlebar.getRelative().setBackgroundColor(Color.parseColor("#739651"));
				imgRelative.setBackgroundColor(Color.parseColor("#739651"));
			} else if (!TextUtils.isEmpty(appProgress)&& appProgress.equals(PERSONNEL_PUNCH_CARD+"")) {
				mtitlebar.setTitle(R.string.punch_card_title);
				introduceTitleImg.setImageResource(R.drawable.punch_card_title);
				introduceText.setText(R.string.function_introduce_punch_card);
				useSteps.setText(R.string.use_steps_punch_card);
				mtitlebar.getBackBtn().setBackgroundResource(R.drawable.punch_card_app_back_selector);
				mtitlebar.getRelative().setBackgroundColor(Color.parseColor("#2e2e31"));
				imgRelative.setBackgroundColor(Color.parseColor("#2e2e31"));
			} else if (!TextUtils.isEmpty(appProgress)&& appProgress.equals(MEETING_ENTRANCE+"")) {
				mtitlebar.setTitle(R.string.meeting_entrance);
				introduceTitleImg.setImageResource(R.drawable.meeting_title);
				introduceText.setText(R.string.function_introduce_meeting_entrance);
				useSteps.setText(R.string.use_steps_meeting_entrance);
				mtitlebar.getBackBtn().setBackgroundResource(R.drawable.meeting_app_selector);
				mtitlebar.getRelative().setBackgroundColor(Color.parseColor("#476859"));
				imgRelative.setBackgroundColor(Color.parseColor("#476859"));
			}else if (!TextUtils.isEmpty(appProgress)&& appProgress.equals(MEDICAL_TREATMENT+"")) {
				mtitlebar.setTitle(R.string.medical_treatment_title);
				introduceTitleImg.setImageResource(R.drawable.medical_treatment_title);
				introduceText.setText(R.string.function_introduce_medical_treatment);
				useSteps.setText(R.string.use_steps_medical_treatment);
				mtitlebar.getBackBtn().setBackgroundResource(R.drawable.hospital_app_back_selector);
				mtitlebar.getRelative().setBackgroundColor(Color.parseColor("#88a76f"));
				imgRelative.setBackgroundColor(Color.parseColor("#88a76f"));
			}else if (!TextUtils.isEmpty(appProgress)&& appProgress.equals("6")) {
				 mtitlebar.setTitle(R.string.safe_login);
				 introduceTitleImg.setImageResource(R.drawable.safe_login_title);
				 introduceText.setText(R.string.function_introduce_safe_login);
				 useSteps.setText(R.string.use_steps_safe_login);
				 mtitlebar.getBackBtn().setBackgroundResource(R.drawable.safe_login_back_select);
				 mtitlebar.getRelative().setBackgroundColor(Color.parseColor("#7086a9"));
				 imgRelative.setBackgroundColor(Color.parseColor("#7086a9"));
			}else if (!TextUtils.isEmpty(appProgress)&& appProgress.equals("7")){
			   mtitlebar.setTitle(R.string.post_office);
			   introduceTitleImg.setImageResource(R.drawable.post_title);
			   introduceText.setText(R.string.function_introduce_post);
			   useSteps.setText(R.string.use_steps_post);
			   mtitlebar.getBackBtn().setBackgroundResource(R.drawable.post_select);
			   mtitlebar.getRelative().setBackgroundColor(Color.parseColor("#6b6c89"));
			   imgRelative.setBackgroundColor(Color.parseColor("#6b6c89"));
			   // Value "7" has no target in onClick, so its button is removed from the layout.
			   promptlyUse.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Must run before initData, which writes into the views looked up here.
	 */
	private void initView() {
		mtitlebar = (TitleBarView) findViewById(R.id.titleBar);
		mtitlebar.setRightVisible(false);
		mtitlebar.setClickCallback(new TitleBarView.ClickCallback() {
			@Override
			public void onRightClick() {

			}
			@Override
			public void onBackClick() {
				finish();
			}
		});
		imgRelative = (RelativeLayout)findViewById(R.id.img_background);
		introduceTitleImg = (ImageView)findViewById(R.id.function_title_img);
		introduceText = (TextView)findViewById(R.id.function_introduce_text);
		useSteps = (TextView)findViewById(R.id.use_steps_text);
		promptlyUse = (Button)findViewById(R.id.user_btn);
		promptlyUse.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.user_btn:
			// Codes "2", "5" and "6" open MipcaActivityCapture, "3" and "4" open
			// MainAuthentication, and any other value does nothing.
			if(appProgress.equals(ENCRYPT_DECRYPT_FILE+"")||appProgress.equals(MEDICAL_TREATMENT+"")||appProgress.equals("6")){
				intent.setClass(this, MipcaActivityCapture.class);
				startActivity(intent);
			}else if(appProgress.equals(PERSONNEL_PUNCH_CARD+"")||appProgress.equals(MEETING_ENTRANCE+"")){
				intent.setClass(this, MainAuthentication.class);
				startActivity(intent);
			}
			break;
		}
	}

}
