/*
 * Shows a screen with two binding choices and routes each tap. The title bar's back action closes
 * the screen, the password-check button only shows a short toast, and the phone-check button
 * starts SSCardForPhone. onCreate inflates the layout before initView looks up the views and wires
 * the listeners, so the buttons respond only after initView has run.
 */
package com.tellerio.yizhengtong.setting;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.tellerio.yizhengtong.R;
import com.tellerio.yizhengtong.main.BaseActivity;
import com.tellerio.yizhengtong.view.TitleBarView;

public class BindSSCard extends BaseActivity implements View.OnClickListener {

    private Button checkPwBtn;

    private Button checkPhoneBtn;

    private TitleBarView titleBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choice_bind_layout);

        initView();
    }

    private void initView() {
        checkPwBtn = (Button) findViewById(R.id.bind_check_pw_btn);
        checkPhoneBtn = (Button) findViewById(R.id.bind_check_phone_btn);

        checkPwBtn.setOnClickListener(this);
        checkPhoneBtn.setOnClickListener(this);

        titleBarView = (TitleBarView) findViewById(R.id.titleBar);
        titleBarView.setTitle(R.string.authe_idcard_lable);
        titleBarView.setLeftVisible(true);
        titleBarView.setRightVisible(false);
        titleBarView.setClickCallback(new TitleBarView.ClickCallback() {

            @Override
            public void onRightClick() {

            }

            @Override
            public void onBackClick() {
                finish();
            }
        });
    }

    /**
     * Dispatches on the tapped view's id. The Intent is built on every tap, but only the phone
     * branch gives it a target class and launches it.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
        case R.id.bind_check_pw_btn:
            Toast.makeText(BindSSCard.this, "", Toast.LENGTH_SHORT).show();
            break;
        case R.id.bind_check_phone_btn:
            Log.d("hujun", "");
            intent.setClass(BindSSCard.this, SSCardForPhone.class);
            startActivity(intent);
            break;
        default:
            break;
        }
    }
}
