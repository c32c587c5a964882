/*
 * Runs the registration screen: a phone number and a password are checked, and then a confirm
 * dialog starts a "register" request through AsynHttpRequest. The agreement checkbox enables or
 * disables the verify-code button, and the agreement dialog's agree or refuse buttons set that
 * checkbox. A valid entry stores the phone number under "user_msg"/"loginAccount" before the
 * dialog opens. SetDeviceKey later reads that same key as its login account.
 */
package com.tellerio.yizhengtong.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.tellerio.yizhengtong.R;
import com.tellerio.yizhengtong.main.BaseActivity;
import com.tellerio.yizhengtong.net.AsynHttpRequest;
import com.tellerio.yizhengtong.utils.CheckNetWork;
import com.tellerio.yizhengtong.utils.FilterUtils;
import com.tellerio.yizhengtong.utils.SPUtils;
import com.tellerio.yizhengtong.view.AgreementDialog;
import com.tellerio.yizhengtong.view.CustomDialog;
import com.tellerio.yizhengtong.view.EditTextWithClearBtn;
import com.tellerio.yizhengtong.view.TitleBarView;

public class Register extends BaseActivity implements View.OnClickListener {
    private TitleBarView titleBarView;
    private EditTextWithClearBtn phoneNub;
    private EditTextWithClearBtn userPw;
    private Button verfiyCodeBtn;
    /**
     * Rebuilt on each confirm in showCustomDialog and passed to AsynHttpRequest, which gets the
     * number and pw extras for VerifyCode. Nothing in this class calls startActivity with it.
     */
    private Intent mIntent;
    private CheckBox checkBox;
    private TextView agreement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_main);
        initView();

    }

    private void initView() {
        titleBarView = (TitleBarView) findViewById(R.id.titleBar);
        titleBarView.setTitle(R.string.register);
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

        verfiyCodeBtn = (Button) findViewById(R.id.register_verify_code);
        verfiyCodeBtn.setOnClickListener(this);
        checkBox = (CheckBox) findViewById(R.id.agreement_checkbox);
        // The listener fires only when the checked state changes, so the button's state before the
        // first toggle comes from the layout. Each later toggle sets clickable, enabled and text
        // colour together.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!b) {
                    Log.i("yizhengtong","b,state----->"+b);
                    verfiyCodeBtn.setClickable(false);
                    verfiyCodeBtn.setEnabled(false);
                    verfiyCodeBtn.setTextColor(Color.parseColor("#cccccc"));
                } else {
                    Log.i("yizhengtong","b,state----->"+b);
                    verfiyCodeBtn.setClickable(true);
                    verfiyCodeBtn.setEnabled(true);
                    verfiyCodeBtn.setTextColor(Color.parseColor("#ffffff"));
                }
            }
        });

        agreement = (TextView) findViewById(R.id.zhitongyun_agreement);
        String str = getString(R.string.register_agreement);
        SpannableString ss = new SpannableString(str);
        // Index 0 gets one colour and indices 2 to the end get another, so index 1 keeps the
        // TextView's own colour. For a 10-character string, 0 is coloured, 1 is default and 2–9
        // are coloured. The resource string needs at least two characters, or the start index 2
        // passes its length.
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#cccccc")), 0, 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#263f9e")), 2, str.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 16 with dip=true sizes the whole string at 16 density-independent pixels, so it scales
        // with screen density.
        ss.setSpan(new AbsoluteSizeSpan(16,true), 0, str.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreement.setText(ss);
        agreement.setOnClickListener(this);

        phoneNub = (EditTextWithClearBtn) findViewById(R.id.register_phone_number);
        userPw = (EditTextWithClearBtn) findViewById(R.id.register_set_pw);
    }

    /**
     * Only the verify-code button and the agreement text register this class as their listener in
     * initView; any other id falls through.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.register_verify_code:
                getVerifyCode();
                break;
            case R.id.zhitongyun_agreement:
                showSeriviceDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in a fixed order and only the first failure shows a toast: empty field, then
     * phone format via FilterUtils, then password length, then network. For example, a valid
     * number with password "12345" stops at the length check, because 5 < 6.
     */
    private void getVerifyCode() {
        String phoneNumStr = phoneNub.getText().toString();
        String pwStr = userPw.getText().toString();

        if (TextUtils.isEmpty(phoneNumStr) || TextUtils.isEmpty(pwStr)) {
            Toast.makeText(this, "请填写完整信息后再试！", Toast.LENGTH_SHORT).show();
        } else {
            if (FilterUtils.isMobileNub(phoneNumStr)) {
                if (pwStr.length()>=6) {
                    if (CheckNetWork.checkNetworkState(this)) {
                        // The account is saved before the user confirms, so tapping cancel in the
                        // next dialog still leaves it stored.
                        SPUtils.setValue(this,"user_msg","loginAccount",phoneNumStr);
                        showCustomDialog(this, phoneNumStr, pwStr);
                    } else {
                        Toast.makeText(this, "请检查网络设置！", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(this, "您的密码长度不够！", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "您的手机号码输入有误！", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * 弹出提示框
     */
    public void showCustomDialog(Context context, final String number, final String pw) {
        final CustomDialog customDialog = new CustomDialog(context);
        customDialog.setTitle(R.string.enter_phone_number);
        customDialog.setSubTitle(R.string.enter_phone_notfi);
        customDialog.setContent(number);
        customDialog.setConfirmButtonText(R.string.confirm);
        customDialog.setCacelButtonText(R.string.cancel);
        customDialog.show();
        // The listener is attached after show(); both buttons dismiss the dialog themselves.
        customDialog.setClicklistener(new CustomDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                customDialog.dismiss();
                mIntent = new Intent();
                mIntent.setClass(Register.this, VerifyCode.class);
                mIntent.putExtra("number", number);
                mIntent.putExtra("pw", pw);
                // The request gets the number, the password and the literal "register" as its
                // arguments, together with the Intent built just above.
                AsynHttpRequest asynHttpRequest = new AsynHttpRequest(Register.this, mIntent);
                asynHttpRequest.execute(number, pw, "register");
            }

            @Override
            public void doCancel() {
                customDialog.dismiss();
            }
        });
    }

    /**
     * Agree checks the box and refuse unchecks it. Through the checkbox listener, this enables or
     * disables the verify-code button.
     */
    private void showSeriviceDialog() {
        AgreementDialog.Builder builder = new AgreementDialog.Builder(this);
        builder.setMessage(R.string.zhitongyun_agreement);
        builder.setTitle(R.string.kazhengtong_agreement);
        builder.setPositiveButton(getString(R.string.agree),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The guard means setChecked runs only when the state actually changes. A
                        // redundant call would not notify the listener anyway.
                        if (!checkBox.isChecked()) {
                            checkBox.setChecked(true);
                        }
                    }
                });

        builder.setNegativeButton(getString(R.string.refuse),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (checkBox.isChecked()) {
                            checkBox.setChecked(false);
                        }
                    }
                });

        builder.create().show();
    }


}
