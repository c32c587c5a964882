/*
 * Changes the stored device PIN in three entry rounds that share one set of input boxes: the
 * current PIN, then the new PIN, then the new PIN again. Each text change in editText posts a
 * message from a worker thread to mHandler. The Handler picks the round that is due from
 * strDeviceTextone and strDeviceTexttwo, switches the prompt labels and clears the boxes. When the
 * confirmation matches, it encrypts the private key again under the new PIN and saves the new PIN
 * digest and the key under account-prefixed keys in user_msg. initData must run before
 * setListener, because the watcher sends to mHandler.
 */
package com.tellerio.yizhengtong.setting;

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
import com.tellerio.yizhengtong.utils.AESUtil;
import com.tellerio.yizhengtong.utils.KeyboardUtil;
import com.tellerio.yizhengtong.utils.SPUtils;
import com.tellerio.yizhengtong.view.TitleBarView;

import java.util.ArrayList;

public class ChangeDeviceCode extends BaseActivity implements View.OnClickListener {

    private TitleBarView titleBarView;

    /**
     * editOne to editSix are the per-character boxes, and editText holds the whole entry that the
     * Handler reads; all seven go to KeyboardUtil together in initData.
     */
    private EditText editOne, editTwo, editThree, editFour, editFive, editSix, editText;

    /**
     * Round state: a null value in the first two fields, or one that is not six characters long,
     * marks that round as still pending.
     */
    private String strDeviceTextone, strDeviceTexttwo, strDeviceTextthree;

    private static final String TAG = ChangeDeviceCode.class.getSimpleName();

    private KeyboardUtil changeDeviceUtil;

    private TextView oldDeviceText, newDeviceText, trueNewDeviceText;

    private String logincode;
    /**
     * encryUserDeviceCode is what AESUtil.matches checks the current PIN against, and
     * encryUserPrivateKey is the private key encrypted under that PIN; both are read once, in
     * initView.
     */
    private String encryUserDeviceCode, encryUserPrivateKey;

    private Handler mHandler;

    private final static int HANDLER_SUCCESS = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_change_devicecode);

        initView();

        initData();

        setListener();

    }

    private void initView() {

        oldDeviceText = (TextView) findViewById(R.id.first_change_pin_text);
        newDeviceText = (TextView) findViewById(R.id.second_change_pin_text);
        trueNewDeviceText = (TextView) findViewById(R.id.third_change_pin_text);

        editOne = (EditText) findViewById(R.id.change_pin_one);
        editTwo = (EditText) findViewById(R.id.change_pin_two);
        editThree = (EditText) findViewById(R.id.change_pin_three);
        editFour = (EditText) findViewById(R.id.change_pin_four);
        editFive = (EditText) findViewById(R.id.change_pin_five);
        editSix = (EditText) findViewById(R.id.change_pin_six);
        editText = (EditText) findViewById(R.id.change_pin_text);
        // The account name prefixes both preference keys, so each account keeps its own PIN digest
        // and encrypted key in the shared user_msg store.
        logincode = SPUtils.getValue(this, "user_msg", "loginAccount");
        Log.i(TAG, "logincode--->" + logincode);

        encryUserDeviceCode = SPUtils.getValue(this, "user_msg", logincode + "encryptDeviceCode");
        encryUserPrivateKey = SPUtils.getValue(this, "user_msg", logincode + "encryptUserPrivateKey");




        titleBarView = (TitleBarView) findViewById(R.id.titleBar);
        titleBarView.setTitle(R.string.change_dev_code);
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

    private void initData() {
        changeDeviceUtil = new KeyboardUtil(this);
        ArrayList<EditText> listEditText = new ArrayList<EditText>();
        listEditText.add(editOne);
        listEditText.add(editTwo);
        listEditText.add(editThree);
        listEditText.add(editFour);
        listEditText.add(editFive);
        listEditText.add(editSix);
        listEditText.add(editText);

        changeDeviceUtil.setListEditText(listEditText);

        // TYPE_NULL keeps the system soft keyboard from taking input for the six boxes; editText
        // keeps its layout-defined input type.
        editOne.setInputType(InputType.TYPE_NULL);
        editTwo.setInputType(InputType.TYPE_NULL);
        editThree.setInputType(InputType.TYPE_NULL);
        editFour.setInputType(InputType.TYPE_NULL);
        editFive.setInputType(InputType.TYPE_NULL);
        editSix.setInputType(InputType.TYPE_NULL);

        // mHandler is created here, before setListener installs the watcher that sends to it;
        // reversing that order would let a text change reach a null handler.
        MyHandle();

    }

    private void setListener() {

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Acts only once the sixth box holds a character. The message is sent from a new
                // thread but handled on the thread that created mHandler, which is the one that
                // may touch the views.
                if (!editSix.getText().toString().isEmpty() && editSix.getText().toString().length() >= 1) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Message msg = mHandler.obtainMessage();
                            msg.what = HANDLER_SUCCESS;
                            mHandler.sendMessage(msg);
                        }
                    }).start();
                }

            }
        });

    }

    private void MyHandle() {
        mHandler = new Handler() {
            public void handleMessage(Message msg) {

                super.handleMessage(msg);

                switch (msg.what) {

                case HANDLER_SUCCESS:
                    // Example: the user types 111111, then 222222, then 222222. On the first pass
                    // strDeviceTextone is null, so 111111 is checked with AESUtil.matches and
                    // kept. On the second pass strDeviceTexttwo is null, so 222222 is kept. On the
                    // third pass 222222 is compared with 222222 and the change is committed.
                    if (null != editSix.getText()
                            && editSix.getText().toString().length() >= 1) {
                        if (strDeviceTextone != null && strDeviceTextone.length() == 6) {
                            if (strDeviceTexttwo != null && strDeviceTexttwo.length() == 6) {
                                strDeviceTextthree = editText.getText().toString();
                                if (strDeviceTexttwo.equals(strDeviceTextthree)) {
                                    String newEncryDeviceCode;
                                    String newEncryPrivateKey;
                                    try {
                                        // The new PIN is stored only as a digest. The private key
                                        // is recovered with the verified old PIN and encrypted
                                        // under the new one, so it stays readable after the
                                        // change. Neither write runs unless all three AES calls
                                        // succeed.
                                        newEncryDeviceCode = AESUtil.digest(strDeviceTextthree);
                                        String decryUserPrivateKey = AESUtil.decrypt(strDeviceTextone,encryUserPrivateKey);
                                        newEncryPrivateKey = AESUtil.encrypt(strDeviceTextthree,decryUserPrivateKey);
                                        SPUtils.setValue(ChangeDeviceCode.this, "user_msg", logincode + "encryptDeviceCode", newEncryDeviceCode);
                                        SPUtils.setValue(ChangeDeviceCode.this, "user_msg", logincode + "encryptUserPrivateKey", newEncryPrivateKey);

                                        finish();
                                        Toast.makeText(ChangeDeviceCode.this,
                                                "修改设备PIN码成功", Toast.LENGTH_SHORT)
                                                .show();
                                    } catch (Exception e) {
                                        // If an AES call fails, nothing is saved and the round
                                        // state is kept, so the next full entry is again treated
                                        // as the confirmation.
                                        e.printStackTrace();
                                        Toast.makeText(ChangeDeviceCode.this, R.string.system_error,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // A mismatched confirmation leaves strDeviceTexttwo set, so
                                    // the user re-enters only the confirmation.
                                    Toast toast = Toast.makeText(
                                            getApplicationContext(),
                                            "",
                                            Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();

                                }
                            } else {
                                // An entry of another length is still stored, but this round stays
                                // pending, so the next entry replaces it.
                                strDeviceTexttwo = editText.getText()
                                        .toString();
                                oldDeviceText.setVisibility(View.GONE);
                                newDeviceText.setVisibility(View.GONE);
                                trueNewDeviceText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // A wrong current PIN leaves strDeviceTextone unset, so the user stays
                            // in the first round.
                            if (AESUtil.matches(editText.getText().toString(),
                                    encryUserDeviceCode)) {
                                strDeviceTextone = editText.getText()
                                        .toString();
                                oldDeviceText.setVisibility(View.GONE);
                                newDeviceText.setVisibility(View.VISIBLE);
                            } else {
                                Toast toast = Toast.makeText(
                                        getApplicationContext(),
                                        "",
                                        Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        }

                        // Clears the six boxes after every round, whatever its outcome; editText
                        // itself is not cleared here.
                        editOne.setText("");
                        editTwo.setText("");
                        editThree.setText("");
                        editFour.setText("");
                        editFive.setText("");
                        editSix.setText("");
                    }
                    break;

                default:
                    break;
                }

            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        default:
            break;
        }
    }

}
