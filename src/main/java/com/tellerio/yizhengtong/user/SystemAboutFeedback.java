/*
 * Feedback screen. Pressing submit first requires both the feedback text and the contact field to
 * be non-empty, then requires the contact to be digits only or an email as judged by
 * FilterUtils.isEmail. Failing either check shows a toast and keeps the screen open; passing both
 * closes the activity, as does the title bar back button.
 */
package com.tellerio.yizhengtong.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tellerio.yizhengtong.R;
import com.tellerio.yizhengtong.main.BaseActivity;
import com.tellerio.yizhengtong.utils.FilterUtils;
import com.tellerio.yizhengtong.view.TitleBarView;

public class SystemAboutFeedback extends BaseActivity implements
		View.OnClickListener {

	private TitleBarView titleBarView;
	private Button opinionSubmit;
	private EditText opinionText;
	private EditText opinionEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_about_feedback);
		initview();
	}

	private void initview() {
		opinionSubmit = (Button) findViewById(R.id.opinion_submit);
		opinionText = (EditText) findViewById(R.id.opinion_text);
		opinionEmail = (EditText) findViewById(R.id.opinion_email);
		opinionSubmit.setOnClickListener(this);
		titleBarView = (TitleBarView) findViewById(R.id.titleBar);
		titleBarView.setTitle(R.string.help_and_back);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.opinion_submit:
			// Empty means zero characters, so a field holding only spaces passes this check.
			if (opinionText.getText().toString().isEmpty()
					|| opinionEmail.getText().toString().isEmpty()) {
				Toast.makeText(this, "请填写反馈信息和正确的联系方式方便我们更好的为您服务",
						Toast.LENGTH_SHORT).show();
				break;
			} else if (!TextUtils.isDigitsOnly(opinionEmail.getText().toString())
					&& !FilterUtils.isEmail(opinionEmail.getText().toString())) {
				Toast.makeText(this, "请填写正确的联系方式方便我们更好的为您服务",
						Toast.LENGTH_SHORT).show();
				break;
			} else {
				finish();
			}
			break;
		default:
			break;
		}
	}
}
