/*
 * Settings screen that links to the password and device-code changes, offers a manual update
 * check, and shows two switches. The auto-update switch stores its inverse as a boolean in the
 * "user_msg" preferences, under the login account followed by "updateVersionState". onStart sets
 * the switch from that stored value, and the update check passes the same value to UpdateHelper as
 * its auto-install flag. The gesture-lock switch only shows a toast, while onStart marks the lock
 * as set when the "lock" preferences hold a "lock_key" pattern. Loginphone is read at the start of
 * initview, before any of these keys are built from it.
 */
package com.tellerio.yizhengtong.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tellerio.yizhengtong.R;
import com.tellerio.yizhengtong.main.BaseActivity;
import com.tellerio.yizhengtong.main.YizhengtongApp;
import com.tellerio.yizhengtong.updateversion.UpdateHelper;
import com.tellerio.yizhengtong.utils.CheckNetWork;
import com.tellerio.yizhengtong.utils.SPUtils;
import com.tellerio.yizhengtong.view.SwitchButton;
import com.tellerio.yizhengtong.view.TitleBarView;

public class Setting extends BaseActivity implements View.OnClickListener {
    private Button checkUpdateVersion, installNewVersion, changePaswordBtn, DeviceCode;
    private TitleBarView titleBarView;
    private YizhengtongApp myapp;
    private Boolean gusturelockBtnstate;
    private String lockPattenString;
    private SwitchButton gusturelockBtn, updateBtn;
    /**
     * Account read from "user_msg"/"loginAccount" and used as a key prefix, so each account keeps
     * its own update setting.
     */
    private String Loginphone;
    private static long lastClickTime;
    private static final String TAG = Setting.class.getSimpleName();
    private TextView lockStateTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_msg_setting);
        initview();
    }

    private void initview() {
        Loginphone = SPUtils.getValue(this, "user_msg", "loginAccount");
        changePaswordBtn = (Button) findViewById(R.id.change_password_btn);
        DeviceCode = (Button) findViewById(R.id.change_device_code_btn);
        checkUpdateVersion = (Button) findViewById(R.id.check_update_version);
        installNewVersion = (Button) findViewById(R.id.install_new_version);
        gusturelockBtn = (SwitchButton) findViewById(R.id.gusturelock_switch_btn);
        lockStateTv = (TextView) findViewById(R.id.gusturelock_state);
        updateBtn = (SwitchButton) findViewById(R.id.update_switch_btn);

        DeviceCode.setOnClickListener(this);
        changePaswordBtn.setOnClickListener(this);
        checkUpdateVersion.setOnClickListener(this);

        gusturelockBtn.setOnChangeListener(new SwitchButton.OnChangeListener() {
            @Override
            public void onChange(SwitchButton sb, boolean state) {
                Log.i("hexy", "onChange state------>" + state);
                // Only a notice that the feature is not built yet; this handler saves nothing
                // about the switch state.
                Toast.makeText(Setting.this,"暂未开发此功能",Toast.LENGTH_SHORT).show();
            }
        });
        updateBtn.setOnChangeListener(new SwitchButton.OnChangeListener() {
            @Override
            public void onChange(SwitchButton sb, boolean state) {
                Log.i("yizhengtong", "updateBtn,state---->" + state);
                // The stored flag is the opposite of the switch: switching on writes false and
                // switching off writes true. onStart inverts it back when it draws the switch.
                SPUtils.setValue(Setting.this, "user_msg", Loginphone + "updateVersionState", !state);

            }
        });
        titleBarView = (TitleBarView) findViewById(R.id.titleBar);
        titleBarView.setTitle(R.string.setting);
        titleBarView.setLeftVisible(true);
        titleBarView.setRightVisible(false);
        titleBarView.setClickCallback(new TitleBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                Setting.this.finish();
            }

            @Override
            public void onRightClick() {

            }
        });

    }

    @Override
    public void onClick(View v) {
        // One Intent serves every case, but only the first two branches start an activity with it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.change_password_btn:
                intent.setClass(this, ChangePassword.class);
                startActivity(intent);
                break;
            case R.id.change_device_code_btn:
                intent.setClass(this, ChangeDeviceCode.class);
                startActivity(intent);
                break;
            case R.id.check_update_version:
                // The update check runs only when CheckNetWork reports a connection; otherwise the
                // user just gets a toast.
                if (CheckNetWork.checkNetworkState(this)) {
                    // isAutoInstall receives the stored flag unchanged. With the switch on (stored
                    // false) it gets false, and with the switch off (stored true) it gets true.
                    UpdateHelper updateHelper = new UpdateHelper.Builder(this)
                            .checkUrl("https://update.example/appCerter/upApplication?appType=0&appName=kzt_gx")
                            .isAutoInstall(SPUtils.getBooleanValue(this, "user_msg", Loginphone + "updateVersionState"))
                            .isHintNewVersion(true).build();
                    updateHelper.check();
                } else {
                    Toast.makeText(this, "请检查您的网络设置！", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Because this runs in onStart, it reruns each time the screen comes back into view, so a
        // pattern saved on another screen shows up here.
        SharedPreferences preferences = getSharedPreferences("lock", MODE_PRIVATE);
        String lockPattenString = preferences.getString("lock_key", null);

        // Only the set case changes the label; without a pattern the label keeps the text it
        // already has.
        if (lockPattenString != null) {
            lockStateTv.setText("已设置");
        }
        if (lockPattenString == null) {
            Log.i("hexy", "lockPattenString == null");
        } else {
            Log.i("hexy", "lockPattenString != null");
        }
        // Redraws the switch from the stored flag on each start, inverting it back so the switch
        // matches the last change the user made.
        updateBtn.setmSwitchOn(!SPUtils.getBooleanValue(this, "user_msg", Loginphone + "updateVersionState"));
        Log.i("yizhengtong", "updateBtn的初始状态--->" + SPUtils.getBooleanValue(this, "user_msg", Loginphone + "updateVersionState"));
    }


}
