/*
 * Screen for entering a phone number and a verification code, where tapping the get-code button
 * checks the number and starts a 30-second countdown on that button. An empty field or a number
 * that FilterUtils.isMobileNub rejects only shows a toast. The countdown runs on a background
 * thread that sleeps one second per step and posts the remaining seconds to mHandler. The handler
 * updates the button on the main thread, and the button stays unclickable until the handler
 * receives 0.
 */
package com.tellerio.yizhengtong.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.tellerio.yizhengtong.R;
import com.tellerio.yizhengtong.main.BaseActivity;
import com.tellerio.yizhengtong.utils.FilterUtils;
import com.tellerio.yizhengtong.view.EditTextWithClearBtn;
import com.tellerio.yizhengtong.view.TitleBarView;

public class SSCardForPhone extends BaseActivity implements View.OnClickListener {
    private Button getVerifyCodeBtn;
    private Button ensureBtn;
    //    倒计时已经过去的秒数
    private int current = 0;
    //    两个输入框，获取验证码的按钮，下一步的按钮，标题栏

    private EditTextWithClearBtn inputPhone;
    private EditTextWithClearBtn inputCode;
    private TitleBarView titleBarView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_for_phone_layout);
        initView();

    }

    private void initView() {
        getVerifyCodeBtn = (Button) findViewById(R.id.get_verify_btn);
        ensureBtn = (Button) findViewById(R.id.ensure_code_btn);
        inputPhone = (EditTextWithClearBtn) findViewById(R.id.bind_phone_number);
        inputCode = (EditTextWithClearBtn) findViewById(R.id.edit_verify_code);

        getVerifyCodeBtn.setOnClickListener(this);
        ensureBtn.setOnClickListener(this);

        titleBarView = (TitleBarView) findViewById(R.id.titleBar);
        titleBarView.setTitle(R.string.bind_check_phone);
        titleBarView.setLeftVisible(true);
        titleBarView.setRightVisible(false);
        titleBarView.setClickCallback(new TitleBarView.ClickCallback() {

            @Override
            public void onBackClick() {
                SSCardForPhone.this.finish();
            }

            @Override
            public void onRightClick() {

            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
//            获取验证码
            case R.id.get_verify_btn:
                getVerifyCode();
                break;
            default:
                break;
        }
    }

    private void getVerifyCode() {
        if (!TextUtils.isEmpty(inputPhone.getText())) {
            if (FilterUtils.isMobileNub(inputPhone.getText().toString())) {
                refreshText();
            } else {
                Toast.makeText(this, "您的手机号输入有误！", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "请输入手机号！", Toast.LENGTH_SHORT).show();
        }
    }

    private void refreshText() {
        // Disabled before the thread starts, so a second tap cannot start a second countdown while
        // this one runs.
        getVerifyCodeBtn.setClickable(false);
        getVerifyCodeBtn.setBackgroundResource(R.drawable.get_verify_enable);
        // Reset so that each new countdown starts again from 30 seconds.
        current = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs 31 times, for current 0 through 30. After the first one-second sleep it
                    // posts 30 and after the last it posts 0, so the button reads 30s down to 1s
                    // and is reset about 31 seconds after the tap.
                    while (current <= 30) {
                        Thread.sleep(1000);
                        Bundle bundle = new Bundle();
                        bundle.putInt("time", 30 - current);
                        Message msg = new Message();
                        msg.setData(bundle);
                        msg.what = 1;
                        // Button text can only be changed on the main thread, so the value goes
                        // through mHandler instead of being set here.
                        mHandler.sendMessage(msg);
                        current++;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Created on the main thread while the activity is constructed, so handleMessage runs there
     * and may touch the views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String time = msg.getData().get("time").toString();
                // The value is compared as text. "0" ends the countdown by restoring the label,
                // clickability and green background, while a value such as 12 shows as "12s".
                if (time.equals("0")) {
                    getVerifyCodeBtn.setText("获取验证码");
                    getVerifyCodeBtn.setClickable(true);
                    getVerifyCodeBtn.setBackgroundResource(R.drawable.green_btn_normal);
                } else {
                    getVerifyCodeBtn.setText(time + "s");
                }
            }
        }
    };
}
