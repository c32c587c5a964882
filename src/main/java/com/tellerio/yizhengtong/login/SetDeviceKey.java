/*
 * Collects a six-digit device PIN twice from six single-character boxes plus etPwdText, which a
 * KeyboardUtil receives. After each text change, a background thread waits 100 ms and posts
 * HANDLER_SUCCESS to mHandler, whose handler runs on the main thread. The first full entry is held
 * in strLockPwdOne and switches the screen to the confirm stage. The second entry is compared with
 * it, and on a match it stores a digest and then runs getUserPrivateKey. getUserPrivateKey
 * decrypts a stored PIN with the device IMEI, opens Sm2Utils, and saves the private key
 * re-encrypted under an account-prefixed key.
 */
package com.tellerio.yizhengtong.login;

import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tellerio.yizhengtong.R;
import com.tellerio.yizhengtong.main.BaseActivity;
import com.tellerio.yizhengtong.main.MainActivity;
import com.tellerio.yizhengtong.utils.AESUtil;
import com.tellerio.yizhengtong.utils.DeviceUtils;
import com.tellerio.yizhengtong.utils.KeyboardUtil;
import com.tellerio.yizhengtong.utils.SPUtils;
import com.tellerio.yizhengtong.view.TitleBarView;
import com.solraLin.androidsm2.Sm2Utils;

import java.util.ArrayList;

/**
 * Device activation: the six-digit PIN is entered twice. A match stores a check value of the device
 * code and then the user private key encrypted with it, both keyed by the login account, before
 * MainActivity opens.
 */
public class SetDeviceKey extends BaseActivity implements View.OnClickListener {
    private EditText etPwdText;
    private EditText etPwdOne;
    private EditText etPwdTwo;
    private EditText etPwdThree;
    private EditText etPwdFour;
    private EditText etPwdFive;
    private EditText etPwdSix;
    private KeyboardView keyboardview;
    private KeyboardUtil kbUtil;
    public String logincode;
    private TitleBarView setPinBar;
    private TextView firstText;
    private TextView secondText;
    /**
     * Also acts as the stage flag: null, or any length other than 6, means the next full entry
     * counts as the first one.
     */
    public String strLockPwdOne;
    public String strLockPwdTwo;
    /**
     * The only message code the handler acts on; any other what value is ignored.
     */
    private static final int HANDLER_SUCCESS = 200;
    private static final String TAG = SetDeviceKey.class.getSimpleName();
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pincode);
        findView();
        initData();
        setListener();

    }

    void findView() {
        /**
         * 设置标题栏
         */
        setPinBar = (TitleBarView) findViewById(R.id.setpin_titleBar);
        setPinBar.setTitle("设备激活");
        setPinBar.setLeftVisible(false);
        setPinBar.setClickCallback(new TitleBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();//返回机制
            }

            @Override
            public void onRightClick() {
                Intent intent=new Intent();
                intent.setClass(SetDeviceKey.this, Login.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        // Set by Register from the phone number. Every storage key used here is prefixed with this
        // value.
        logincode=SPUtils.getValue(this,"user_msg","loginAccount");
        firstText = (TextView) findViewById(R.id.first_pincode_text);
        secondText = (TextView) findViewById(R.id.second_pincode_text);
        etPwdOne=(EditText) findViewById(R.id.etPwdOne_setLockPwd);
        etPwdTwo=(EditText) findViewById(R.id.etPwdTwo_setLockPwd);
        etPwdThree=(EditText) findViewById(R.id.etPwdThree_setLockPwd);
        etPwdFour=(EditText) findViewById(R.id.etPwdFour_setLockPwd);
        etPwdText=(EditText) findViewById(R.id.etPwdText_setLockPwd);
        etPwdFive=(EditText) findViewById(R.id.etPwdFive_setLockPwd);
        etPwdSix=(EditText) findViewById(R.id.etPwdsix_setLockPwd);
        keyboardview=(KeyboardView) findViewById(R.id.keyboard_view);
    }

    void initData() {
        kbUtil=new KeyboardUtil(this);
        ArrayList<EditText> list=new ArrayList<EditText>();
        list.add(etPwdOne);
        list.add(etPwdTwo);
        list.add(etPwdThree);
        list.add(etPwdFour);
        list.add(etPwdFive);
        list.add(etPwdSix);
        // etPwdText is added last, after the six digit boxes, in the list given to KeyboardUtil.
        list.add(etPwdText);
        kbUtil.setListEditText(list);
        // TYPE_NULL gives the system input method no text type for the six digit boxes; etPwdText
        // keeps the input type from its layout.
        etPwdOne.setInputType(InputType.TYPE_NULL);
        etPwdTwo.setInputType(InputType.TYPE_NULL);
        etPwdThree.setInputType(InputType.TYPE_NULL);
        etPwdFour.setInputType(InputType.TYPE_NULL);
        etPwdFive.setInputType(InputType.TYPE_NULL);
        etPwdSix.setInputType(InputType.TYPE_NULL);
        // mHandler is created here, inside initData, which onCreate calls before setListener. The
        // watcher's worker thread therefore never finds mHandler null.
        MyHandle();
    }

    void setListener() {
        etPwdText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                Log.i(TAG, "onTextChanged----->start,before="+start+","+before);

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                Log.i(TAG, "beforeTextChanged---->start,count="+start+","+count);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A full entry is detected by the sixth box holding at least one character, not by
                // the length of etPwdText.
                if (etPwdSix.getText() != null) {
                    if (etPwdSix.getText().toString().length() >= 1) {

                        // A new thread starts on every change while the sixth box is filled. The
                        // message goes out in finally, so it is still posted if sleep is
                        // interrupted.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(100);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    Message msg = mHandler.obtainMessage();
                                    msg.what = HANDLER_SUCCESS;
                                    mHandler.sendMessage(msg);
                                }

                            }
                        }).start();
                    }
                }
            }
        });
    }
    public void MyHandle() {
        // Created with no Looper argument on the main thread, so handleMessage runs there and can
        // touch views. Extra messages queued behind the first find the sixth box already emptied
        // below and do nothing.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case HANDLER_SUCCESS: {
                        if (etPwdSix.getText() != null) {//当输入到第六位时候就自动跳向主页面
                            if (etPwdSix.getText().toString().length() >= 1) {
                                // Example: the first entry "123456" is stored here. The next full
                                // entry goes to the else branch; "123456" matches, while "654321"
                                // shows the mismatch toast and leaves strLockPwdOne unchanged, so
                                // only the confirmation has to be retyped.
                                if (strLockPwdOne == null || strLockPwdOne.length() != 6) {
                                    strLockPwdOne = etPwdText.getText().toString();

                                    firstText.setVisibility(View.GONE);
                                    secondText.setVisibility(View.VISIBLE);
                                    setPinBar.setLeftVisible(true);
                                    // In the confirm stage, the back button is shown and rebound
                                    // to return to the first stage by clearing strLockPwdOne, not
                                    // to finish.
                                    setPinBar.setClickCallback(new TitleBarView.ClickCallback() {
                                        @Override
                                        public void onBackClick() {
                                            strLockPwdOne = null;
                                            firstText.setVisibility(View.VISIBLE);
                                            secondText.setVisibility(View.GONE);
                                            setPinBar.setLeftVisible(false);
                                        }

                                        @Override
                                        public void onRightClick() {
                                            Intent intent=new Intent();
                                            intent.setClass(SetDeviceKey.this, Login.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                            finish();
                                        }
                                    });
                                } else {
                                    strLockPwdTwo = etPwdText.getText().toString();
                                    if (strLockPwdTwo.equals(strLockPwdOne)) {
                                        // 设置用户PIN码成功，跳转到主界面
                                        try {
                                            // getUserPrivateKey encrypts the private key with the
                                            // PIN itself. If that call returns false or anything
                                            // throws, a toast says so and the screen stays open
                                            // with the first PIN still held.
                                            String encryptDeviceCode = AESUtil.digest(strLockPwdTwo);
                                            // This digest is written before the key step runs, so
                                            // it stays saved even when getUserPrivateKey returns
                                            // false.
                                            SPUtils.setValue(SetDeviceKey.this, "user_msg", logincode + "encryptDeviceCode", encryptDeviceCode);
                                            boolean isSuccess = getUserPrivateKey();
                                            if (isSuccess) {
                                                Intent intent = new Intent();
                                                intent.setClass(SetDeviceKey.this, MainActivity.class);
                                                startActivity(intent);
                                                Log.i(TAG, "strLockPwdTwo.equals(strLockPwdOne)");
                                                finish();
                                            } else {
                                                Toast.makeText(SetDeviceKey.this, R.string.system_error, Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Toast.makeText(SetDeviceKey.this, R.string.system_error, Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        // Uses the application context and centres the toast on
                                        // screen; the first PIN is kept for another attempt.
                                        Toast toast = Toast.makeText(getApplicationContext(), "请输入相同设备PIN码", Toast.LENGTH_LONG);
                                        //set display position of the toast
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        //show toast
                                        toast.show();
                                    }
                                }
                                // The six boxes are cleared after every pass: first entry, match,
                                // mismatch or error. The sixth-box check then stays false until a
                                // new sixth digit arrives.
                                etPwdOne.setText("");
                                etPwdTwo.setText("");
                                etPwdThree.setText("");
                                etPwdFour.setText("");
                                etPwdFive.setText("");
                                etPwdSix.setText("");
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        };
    }

    /**
     * The switch has only a default branch, so no view id triggers an action here.
     */
    public void onClick(View v) {
        Intent intent=new Intent();
        switch (v.getId()) {
            default:
                break;
        }

    }

    /**
     * Returns null when DeviceUtils.isPhone is false.
     */
    public String getIMEI(Context context) {
        String imei = null;
        if (DeviceUtils.isPhone(context)) {

            imei = DeviceUtils.getDeviceIMEI(context);

        }
        return imei;
    }

    /**
     * 功能描述：获取用户私钥，解密，存进保险柜
     * 返回值：解密结果，private
     */
    private boolean getUserPrivateKey() {
        boolean flag = false;
        Log.i("info", "getUserPrivateKey");
        // On a device where isPhone is false, nothing is read or written and the result is false.
        if (DeviceUtils.isPhone(SetDeviceKey.this)) {
            String deviceIMEI = DeviceUtils.getDeviceIMEI(SetDeviceKey.this);
            // Reads the PIN stored under the account-prefixed "encryptPINcode" key, which is
            // encrypted with the device IMEI as the AES key in the next step.
            String encryptPIN = SPUtils.getValue(SetDeviceKey.this, "user_msg", logincode+"encryptPINcode");// 获取加密的PIN码
            Log.i(TAG, "deviceIMEI--->" + deviceIMEI);
            try {
                String decrypyPIN = AESUtil.decrypt(deviceIMEI, encryptPIN);
                Log.i(TAG, "decrypyPIN loaded");
                Sm2Utils sm2 = new Sm2Utils();//创建SM2对象，传获取的PIN码
                // A return of 0 is the only result that leads to storing a key. Any other value,
                // or an exception from the decryption or the SM2 steps, leaves the flag false.
                int ret = sm2.connect(this,decrypyPIN,logincode);
                Log.i("info", "ret---->"+ret);
                if (ret == 0) {
                    String UserPrivateKey = Sm2Utils.byte2hex(sm2.getPriKey());//拿到用户的私钥
                    // The key is the device PIN just entered, not a value stored beside it.
                    String encryptUserPrivateKey = AESUtil.encrypt(strLockPwdTwo, UserPrivateKey);//对获取的用户私钥进行加密
                    Log.i(TAG, "encryptUserPrivateKey---->" + encryptUserPrivateKey);
                    //将加密后的私钥存入保险柜中
                    SPUtils.setValue(SetDeviceKey.this, "user_msg", logincode+"encryptUserPrivateKey", encryptUserPrivateKey);
                    flag = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag;
    }
}
