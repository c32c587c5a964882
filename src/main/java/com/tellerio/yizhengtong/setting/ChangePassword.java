/*
 * Lets the user replace the login password kept in the user_msg preferences, through a chain of
 * checks that runs when commit is tapped. The old password entered must equal the stored one, and
 * the new one must be longer than five characters and differ from the old. The confirmation must
 * also equal the new password. Only then is the confirmation saved as loginPassword and the screen
 * closed. Each failed check shows a toast and leaves the stored value as it was.
 */
package com.tellerio.yizhengtong.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.tellerio.yizhengtong.R;
import com.tellerio.yizhengtong.main.BaseActivity;
import com.tellerio.yizhengtong.utils.SPUtils;
import com.tellerio.yizhengtong.view.PassWordEditText;
import com.tellerio.yizhengtong.view.TitleBarView;

public class ChangePassword extends BaseActivity implements View.OnClickListener {

    private Button commit;

    private PassWordEditText oldPassword;

    private PassWordEditText newPassword;

    private PassWordEditText passwordTrue;

    private TitleBarView titleBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);

        initView();

    }

    private void initView() {
        commit = (Button) findViewById(R.id.change_password_commit);

        oldPassword = (PassWordEditText) findViewById(R.id.old_password);
        newPassword = (PassWordEditText) findViewById(R.id.new_password);
        passwordTrue = (PassWordEditText) findViewById(R.id.new_password_true);

        commit.setOnClickListener(this);

        titleBarView = (TitleBarView) findViewById(R.id.titleBar);
        titleBarView.setTitle(R.string.modify_pw);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.change_password_commit:
            String oldPasswordfile = SPUtils.getValue(this, "user_msg",
                    "loginPassword");
            SPUtils.getValue(this, "user_msg",
                    "loginAccount");
            // The blank-form toast appears only when all three fields are empty; a partly filled
            // form goes on to the checks below.
            if (oldPassword.getText().toString().isEmpty() && newPassword.getText().toString().isEmpty() && passwordTrue.getText().toString().isEmpty() ) {
                Toast.makeText(this,
                        "", Toast.LENGTH_SHORT).show();
            }else {
                // String.equals makes this match exact and case-sensitive.
                if (oldPassword.getText().toString()
                        .equals(oldPasswordfile)) {
                        // Longer than five means at least six characters. Example with abc123
                        // stored and entered as old: a new abc12 fails the length test and gets
                        // the too-simple toast. A new abc123 passes the length test but equals the
                        // old, so the same-as-old toast is shown.
                        if (newPassword.getText().toString().length() > 5 && !newPassword.getText().toString()
                                .equals(oldPassword.getText().toString())) {
                            if (newPassword.getText().toString()
                                    .equals(passwordTrue.getText().toString())) {
                                // Saves the confirmation text, which equals the new password at
                                // this point, then closes the screen.
                                SPUtils.setValue(this, "user_msg", "loginPassword",
                                        passwordTrue.getText().toString());
                                finish();
                            } else if (!newPassword.getText().toString()
                                    .equals(passwordTrue.getText().toString())) {
                                Toast.makeText(this,
                                        "", Toast.LENGTH_SHORT).show();
                            } else if (newPassword.getText().toString()
                                    .isEmpty()) {
                                Toast.makeText(this,
                                        "修改密码不能为空", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        } else if (newPassword.getText().toString()
                                .equals(oldPassword.getText().toString())) {
                            Toast.makeText(this,
                                    "新密码不可与原始密码相同，请重新设置", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(this,
                                    "新密码过于简单，请重新设置", Toast.LENGTH_SHORT).show();
                        }



                } else {
                    Toast.makeText(this,
                            "您的原始密码与预设密码不匹配", Toast.LENGTH_SHORT).show();
                }
            }
 
            break;
        default:
            break;
        }
    }

}
