/*
 * Confirms a scanned file encryption or decryption request by checking the user's PIN and sending
 * the encryptData from the launching intent to the loginAuth endpoint. onCreate creates the Volley
 * queue, and initView reads encryptData and binds the views. The commit button opens a PIN pop-up
 * that reports back through callBaceTradePwd. The server's answer or a wrong PIN switches the
 * screen between success and failure images and hint texts.
 */
package com.tellerio.yizhengtong.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.tellerio.yizhengtong.R;
import com.tellerio.yizhengtong.utils.AESUtil;
import com.tellerio.yizhengtong.utils.CheckNetWork;
import com.tellerio.yizhengtong.utils.DeviceUtils;
import com.tellerio.yizhengtong.utils.SPUtils;
import com.tellerio.yizhengtong.view.TitleBarView;
import com.tellerio.yizhengtong.view.pinkeyboard.TradePwdPopUtils;

import java.net.URLEncoder;

/**
 * 扫描文件加解密二维码后确认和提交的界面
 */
public class FileEncrypted extends BaseActivity implements View.OnClickListener, TradePwdPopUtils.CallBackTradePwd {
    private static final String TAG = FileEncrypted.class.getSimpleName();

    private TextView hintText;
    private Button commitBtn;
    private Button finishBtn;
    private ImageView successImg;
    private ImageView failImg;
    private TitleBarView title;
    private RequestQueue mqueue;
    private TradePwdPopUtils pop;
    LinearLayout lin;
    private String encryptData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_encrypt);
        // The queue is only used later by callBaceTradePwd to send the confirmation request.
        mqueue= Volley.newRequestQueue(this);
        initView();

    }
    /**
     * 初始化页面的一些相应的组件
     */
    private void initView() {
        Intent intent=getIntent();
        // The launching intent must carry extras; encryptData is kept here for the request built
        // after the PIN check.
        encryptData=intent.getExtras().getString("encryptData");
        title=(TitleBarView)findViewById(R.id.titleBar);
        title.setRightVisible(false);
        title.setTitle("确认加解密");
        title.setClickCallback(new TitleBarView.ClickCallback() {

            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        hintText = (TextView) findViewById(R.id.file_hint);
        successImg = (ImageView) findViewById(R.id.file_success);
        failImg = (ImageView) findViewById(R.id.file_fail);
        finishBtn = (Button) findViewById(R.id.file_fininsh);
        finishBtn.setOnClickListener(this);
        commitBtn = (Button) findViewById(R.id.commit_btn);
        commitBtn.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commit_btn:
            // A fresh pop-up is made per tap, with this activity as its callback, so the PIN comes
            // back through callBaceTradePwd.
            pop = new TradePwdPopUtils();
            lin=(LinearLayout)findViewById(R.id.lin);
            pop.setCallBackTradePwd(this);
            pop.showPopWindow(this,this,lin);
            break;
            case R.id.file_fininsh:
                finish();
                break;
        }
    }

    /**
     * 调用输入交易密码的接口进行密码的传返回
     * @param pwd
     */
    @Override
    public void callBaceTradePwd(String pwd) {
        try {
            // The request is sent only with a network connection and when DeviceUtils.isPhone
            // passes; exceptions, including from URL encoding, end in the system_error toast.
            if (CheckNetWork.checkNetworkState(this)) {
                if (DeviceUtils.isPhone(this)) {
                    String loginCode = SPUtils.getValue(this, "user_msg", "loginAccount");
                    // The stored value is keyed by the login account plus "encryptDeviceCode", and
                    // AESUtil.matches checks the entered PIN against it.
                    String pinPhoneCode=SPUtils.getValue(this, "user_msg", loginCode + "encryptDeviceCode");
                    if(AESUtil.matches(pwd, pinPhoneCode)){
                        // Only userName and encryptData are sent, both URL-encoded; no order data
                        // or signData parameter is added here.
                        final String commitUrl = "https://api.service.example/scan/loginAuth?userName="+URLEncoder.encode(loginCode, "UTF-8")+"&encryptData="+URLEncoder.encode(encryptData, "UTF-8");
                        Log.i("yizhengtong", "commitUrl---->" + commitUrl);
                        StringRequest mString = new StringRequest(commitUrl, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                Toast.makeText(FileEncrypted.this, R.string.commit_success, Toast.LENGTH_SHORT).show();
                                // On success the commit button is replaced by the finish button,
                                // so the request is not sent again from this screen.
                                successImg.setVisibility(View.VISIBLE);
                                failImg.setVisibility(View.GONE);
                                commitBtn.setVisibility(View.GONE);
                                finishBtn.setVisibility(View.VISIBLE);
                                hintText.setText(R.string.file_success_hint);
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                // Any Volley error also hides the commit button, so the user can
                                // only finish and rescan.
                                failImg.setVisibility(View.VISIBLE);
                                successImg.setVisibility(View.GONE);
                                commitBtn.setVisibility(View.GONE);
                                finishBtn.setVisibility(View.VISIBLE);
                                hintText.setText(R.string.file_fail_hint);
                            }
                        });
                        mqueue.add(mString);


                    }else{
                        Toast.makeText(FileEncrypted.this, R.string.pin_error, Toast.LENGTH_SHORT).show();
                        // A wrong PIN shows the fail image but keeps the commit button, letting
                        // the user enter the PIN again.
                        failImg.setVisibility(View.VISIBLE);
                        successImg.setVisibility(View.GONE);
                        hintText.setText(R.string.file_fail_hint_pin);
                    }
                }
            } else {
                Toast.makeText(this,R.string.check_internet, Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this,R.string.system_error, Toast.LENGTH_SHORT).show();
        }
    }

}
