/*
 * Confirms a login request that arrives as an encryptData extra. The user presses commit and
 * enters a PIN in a popup, which calls back into callBaceTradePwd. That method checks the network,
 * the device type and the PIN before queuing a Volley request that sends the account name and
 * encryptData to the login-authorisation endpoint. The response or error listener then switches
 * the screen to its success or failure state, hiding commit and showing finish.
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

public class SafeLogin extends BaseActivity implements View.OnClickListener,TradePwdPopUtils.CallBackTradePwd{
    private static final String TAG = SafeLogin.class.getSimpleName();
    private TitleBarView title;
    /**
     * One Volley queue per activity instance, created in onCreate and used for the authorisation
     * request.
     */
    private RequestQueue mqueue;
    private TextView loginHint;
    private ImageView successlogin,faillogin;
    private Button finishBtn,commitBtn;
    private TradePwdPopUtils pop;
    /**
     * Read from the launching intent and appended as given to the request URL.
     */
    private String encryptData;
    LinearLayout lin;



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.safe_login);
        mqueue= Volley.newRequestQueue(this);
        initView();
    }

    private void initView(){
        Intent intent = getIntent();
        // getExtras returns null when the launching intent has no extras, so this screen must be
        // started with an encryptData extra.
        encryptData = intent.getExtras().getString("encryptData");

        title= (TitleBarView) findViewById(R.id.titleBar);
        title.setRightVisible(false);
        title.setTitle("安全登陆");
        title.setClickCallback(new TitleBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        loginHint= (TextView) findViewById(R.id.login_hint);
        successlogin= (ImageView) findViewById(R.id.login_success);
        faillogin= (ImageView) findViewById(R.id.login_fail);
        finishBtn= (Button) findViewById(R.id.finish_btn);
        finishBtn.setOnClickListener(this);
        commitBtn= (Button) findViewById(R.id.commit_btn);
        commitBtn.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.commit_btn:
                // A new popup is made on each press; it reports the entered PIN through the
                // callback set here.
                pop=new TradePwdPopUtils();
                lin=(LinearLayout)findViewById(R.id.lin);
                pop.setCallBackTradePwd(this);
                pop.showPopWindow(this, this, lin);
                break;
            case R.id.finish_btn:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void callBaceTradePwd(String pwd) {
        try {
            if (CheckNetWork.checkNetworkState(this)) {
                if (DeviceUtils.isPhone(this)) {
                    String logincode = SPUtils.getValue(SafeLogin.this, "user_msg", "loginAccount");
                    // The stored device code is keyed by the account name, e.g. account "u1" reads
                    // key "u1encryptDeviceCode" from "user_msg".
                    String encryptDeviceCode = SPUtils.getValue(SafeLogin.this, "user_msg", logincode + "encryptDeviceCode");
                    if (AESUtil.matches(pwd, encryptDeviceCode)) {
                        final String commitUrl = "https://api.example/scan/loginAuth?userName=" + logincode + "&" + "encryptData=" + encryptData;
                        Log.i("yizhengtong", "commitUrl---->" + commitUrl);
                        // With no method argument StringRequest issues a GET; Volley delivers both
                        // listeners on the main thread, so they can update views directly.
                        StringRequest mString = new StringRequest(commitUrl, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                Toast.makeText(SafeLogin.this, R.string.commit_success, Toast.LENGTH_SHORT).show();
                                loginHint.setText(R.string.safe_login_success);
                                successlogin.setVisibility(View.VISIBLE);
                                faillogin.setVisibility(View.GONE);
                                // Once the server has answered, commit is hidden and only finish
                                // remains.
                                commitBtn.setVisibility(View.GONE);
                                finishBtn.setVisibility(View.VISIBLE);
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                loginHint.setText(R.string.safe_login_fail);
                                successlogin.setVisibility(View.GONE);
                                faillogin.setVisibility(View.VISIBLE);
                                commitBtn.setVisibility(View.GONE);
                                finishBtn.setVisibility(View.VISIBLE);
                            }
                        });
                        mqueue.add(mString);
                    }else {
                        // On a wrong PIN commit stays visible, so the user can open the popup and
                        // try again.
                        loginHint.setText(R.string.pin_error);
                        successlogin.setVisibility(View.GONE);
                        faillogin.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                Toast.makeText(this,R.string.check_internet,Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            e.printStackTrace();
            // Any exception from the checks, preference reads or request setup ends here with a
            // generic error toast.
            Toast.makeText(this,R.string.system_error,Toast.LENGTH_SHORT).show();
        }
    }
}
