/*
 * Login screen that signs the user in and sends them to the next screen for their certificate
 * state. At start the stored account and password fill the fields, with a single space meaning
 * nothing is stored, and if both are set it logs in at once. login checks the fields and the
 * network, then testLogin posts the credentials with Volley. On success it stores the user id and
 * checks whether this account has an encrypted private key saved. Without one, a second request
 * reads the certificate progress and opens AutheProgress or Authentication; with one, it opens
 * MainActivity. Every successful route saves the account and password first. The blocking HTTP
 * helpers and the preference and file checks at the end are separate tools that none of these
 * steps call.
 */
package com.tellerio.yizhengtong.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.tellerio.yizhengtong.R;
import com.tellerio.yizhengtong.authe.AutheProgress;
import com.tellerio.yizhengtong.authe.Authentication;
import com.tellerio.yizhengtong.data.BaseData;
import com.tellerio.yizhengtong.data.SomeMsg;
import com.tellerio.yizhengtong.main.BaseActivity;
import com.tellerio.yizhengtong.main.MainActivity;
import com.tellerio.yizhengtong.net.AsynHttpRequest;
import com.tellerio.yizhengtong.setting.LockActivity;
import com.tellerio.yizhengtong.utils.CheckNetWork;
import com.tellerio.yizhengtong.utils.SPUtils;
import com.tellerio.yizhengtong.view.EditTextWithClearBtn;
import com.tellerio.yizhengtong.view.PassWordEditText;
import com.tellerio.yizhengtong.view.WaittingDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends BaseActivity implements View.OnClickListener {
    private PassWordEditText passWordEt;
    private Button loginBtn, registerBtn;
    private EditTextWithClearBtn userEd;
    private static final String TAG = Login.class.getSimpleName();
    /**
     * Never read: the login listener declares its own local resultMsg, which hides this field.
     */
    private String resultMsg = "";
    private RequestQueue mQueue;
    /**
     * Shared progress dialog; every network outcome below calls dismiss on it so the spinner does
     * not stay up.
     */
    private Dialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_main);
        initView();
        initData();
    }

    private void initView() {
        loading = new Dialog(this, R.style.loading_dialog);
        userEd = (EditTextWithClearBtn) findViewById(R.id.user_login_number);
        passWordEt = (PassWordEditText) findViewById(R.id.edit_pw);
        loginBtn = (Button) findViewById(R.id.login_btn);
        registerBtn = (Button) findViewById(R.id.register_btn);
        loginBtn.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
    }

    private void initData() {
        String UserEdTest = SPUtils.getValue(this, "user_msg", "loginAccount");
        // SPUtils is expected to return a single space for a missing entry, so that value, not an
        // empty string, marks "no saved account".
        if (!UserEdTest.equals(" ")) {
            userEd.setText(UserEdTest);
        }
        String PasswordEdTest = SPUtils.getValue(this, "user_msg", "loginPassword");
        if (!PasswordEdTest.equals(" ")) {
            passWordEt.setText(PasswordEdTest);
        }
        mQueue = Volley.newRequestQueue(this);

        // Auto-login runs only when both saved values exist, for example after a previous
        // successful login stored them through saveUserInfo.
        if (!UserEdTest.equals(" ") && !PasswordEdTest.equals(" ")) {
            login(userEd.getText().toString(), passWordEt.getText().toString());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including when the user comes back to this screen, so fields are
        // cleared whenever the stored values have been reset to a single space since onCreate.
        String PasswordEdTest = SPUtils.getValue(this, "user_msg", "loginPassword");
        String UserEdTest = SPUtils.getValue(this, "user_msg", "loginAccount");
        if (PasswordEdTest.equals(" ")) {
            passWordEt.setText(null);
        }
        if (UserEdTest.equals(" ")) {
            userEd.setText(null);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_btn:
                login(userEd.getText().toString(), passWordEt.getText().toString());
                break;
            case R.id.register_btn:
                Intent intent = new Intent();
                intent.setClass(this, Register.class);
                startActivity(intent);
                break;
        }
    }

    private void login(String account, String pw) {
        // The check reads the fields directly rather than the arguments; every caller passes those
        // same field texts, so both agree.
        if (!TextUtils.isEmpty(userEd.getText()) && !TextUtils.isEmpty(passWordEt.getText())) {
            if (CheckNetWork.checkNetworkState(this)) {
                // The password is copied to SomeMsg before the request, so it is set even if the
                // login later fails.
                SomeMsg.PASSWORD = passWordEt.getText().toString();
                WaittingDialog.createCustomDialog(getApplicationContext(), "正在登录...", loading).show();
                testLogin(account, pw);
            } else {
                Toast.makeText(this, R.string.check_internet, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "请填写完整内容！", Toast.LENGTH_SHORT).show();
        }
    }

    private void testLogin(String name, String pw) {
        Intent intentMain = new Intent();
        Intent intentState = new Intent();
        // Looked up once, before the request, under the typed account plus a fixed suffix; a
        // single-space result means this device has no key for the account.
        final String encryptPrivateKey = SPUtils.getValue(this, "user_msg", userEd.getText().toString() + "encryptUserPrivateKey");
        Log.i(TAG,"final String encryptPrivateKey--->"+encryptPrivateKey);
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pw)) {
            String loginUrl = "https://api.certservice.example/user/login";
            // The POST body comes from getParams below, so Volley form-encodes username and
            // password.
            StringRequest loginStringRequest = new StringRequest(Request.Method.POST, loginUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.i(TAG, "onResponse(String response)--->" + response);
                    try {
                        JSONObject obj = new JSONObject(response);
                        String errorCode = obj.getString("errCode");
                        String resultMsg = obj.getString("resultMessage");
                        // Only BaseData.SECCUSS_CODE counts as success; any other code shows the
                        // server's resultMessage as a toast.
                        if (errorCode.equals(BaseData.SECCUSS_CODE)) {
                            // content.id must be present: if it is missing, getJSONObject or get
                            // throws and the catch shows the system error toast instead of going
                            // on.
                            SPUtils.setValue(Login.this, "user_msg", "id", obj.getJSONObject("content").get("id").toString());
                            if (encryptPrivateKey.equals(" ")) {
//                        进入认证页面
                                String stateUrl = "https://api.certservice.example/user/getCertProgress?username=" + Uri.encode(name);
                                StringRequest stateStringRequest = new StringRequest(stateUrl, new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String StateResponse) {
                                        Log.i(TAG, "state,onResponse--->" + StateResponse);
                                        try {
                                            String currentProgress, checkMsg;
                                            String checkTime, startTime;
                                            JSONObject stateObj = new JSONObject(StateResponse);
                                            // A non-success code is read as no certificate request
                                            // yet and leads to Authentication with no extras;
                                            // success passes the four progress fields to
                                            // AutheProgress.
                                            if (stateObj.getString("errCode").equals(BaseData.SECCUSS_CODE)) {
                                                startTime = stateObj.getJSONObject("content").get("subTime").toString();
                                                checkTime = stateObj.getJSONObject("content").get("checkTime").toString();
                                                currentProgress = stateObj.getJSONObject("content").get("curProgress").toString();
                                                // The result field may be JSON null, in which case
                                                // an empty message is sent instead of the text
                                                // "null".
                                                if (!stateObj.getJSONObject("content").isNull("result")) {
                                                    checkMsg = stateObj.getJSONObject("content").get("result").toString();
                                                } else {
                                                    checkMsg = "";
                                                }
                                                intentState.putExtra("curProgress", currentProgress);
                                                intentState.putExtra("checkMsg", checkMsg);
                                                intentState.putExtra("checkTime", checkTime);
                                                intentState.putExtra("startTime", startTime);
                                                intentState.setClass(Login.this, AutheProgress.class);
                                                loading.dismiss();
                                                saveUserInfo();
                                                startActivity(intentState);
                                            } else {
                                                intentState.setClass(Login.this, Authentication.class);
                                                loading.dismiss();
                                                saveUserInfo();
                                                startActivity(intentState);
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            loading.dismiss();
                                            Toast.makeText(Login.this, R.string.system_error, Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                        Log.i(TAG, "state,onErrorResponse--->" + volleyError);
                                        loading.dismiss();
                                        Toast.makeText(Login.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                                    }
                                });

                                mQueue.add(stateStringRequest);

                            } else {
                                // A saved encrypted key means this device finished activation
                                // before, so the progress check is skipped.
                                intentMain.setClass(Login.this, MainActivity.class);
                                saveUserInfo();
                                startActivity(intentMain);
                                loading.dismiss();
                            }
                        } else {
                            Toast.makeText(Login.this, resultMsg, Toast.LENGTH_SHORT).show();
                            loading.dismiss();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        loading.dismiss();
                        Toast.makeText(Login.this, R.string.system_error, Toast.LENGTH_SHORT).show();
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.i(TAG, "login,onErrorResponse--->" + error);
                    loading.dismiss();
                    Toast.makeText(Login.this, R.string.internet_error, Toast.LENGTH_SHORT).show();

                }
            }) {
                // Overriding getParams is how Volley gets the form fields for the POST; name and
                // pw are captured from testLogin's arguments.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("username", name);
                    map.put("password", pw);
                    return map;
                }
            };
            mQueue.add(loginStringRequest);
        }
    }

    /**
     * Saving the password here is what makes the next start log in automatically through initData.
     */
    private void saveUserInfo() {
        SPUtils.setValue(this, "user_msg", "loginAccount", userEd.getText().toString());
        SPUtils.setValue(this, "user_msg", "loginPassword", passWordEt.getText().toString());
    }

    /**
     * A saved unlock pattern under "lock_key" sends the user to LockActivity and closes this
     * screen; with no pattern it does nothing.
     */
    private void checkLock() {
        SharedPreferences sharedPreferences = getSharedPreferences("lock", Context.MODE_PRIVATE);
        String lockPattenString = sharedPreferences.getString("lock_key", null);
        if (lockPattenString != null) {
            Log.d(TAG, "lockPattenString found");
            Intent intent = new Intent(this, LockActivity.class);
            startActivity(intent);
            finish();
        }
    }
    /**
     * Exact, case-sensitive name match against the files in the app's private storage; an empty
     * list gives false.
     */
    private boolean hasPfx(String pfxName) {
        boolean result = false;
        String[] pfx = fileList();
        if (pfx != null && pfx.length > 0) {
            for (String file : pfx) {
                if (file.equals(pfxName)) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Blocking form POST to the user endpoint named by methodNam, with 4000 ms connect and read
     * timeouts. Uri.encode escapes both values, so "u@x" is sent as "u%40x". Lines are joined
     * without separators, and any failure, including a timeout, is logged and returns what was
     * read so far, usually "". It blocks, so it must run off the main thread, where Android
     * rejects network calls.
     */
    private String doLogin(String number, String pw, String methodNam) {
        String result = "";
        String urlString = "https://api.certservice.example/user/" + methodNam;
        String body = "username=" + Uri.encode(number) + "&password=" + Uri.encode(pw);
        Log.d(TAG, "doLogin method-->" + methodNam + ", username-->" + number);
        try {
            URL url = new URL(urlString);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(4000);
            urlConnection.setReadTimeout(4000);
            AsynHttpRequest.postForm(urlConnection, body);
            InputStreamReader in = new InputStreamReader(urlConnection.getInputStream());
            BufferedReader bufferedReader = new BufferedReader(in);
            String readerLine;
            while ((readerLine = bufferedReader.readLine()) != null) {
                result += readerLine;
            }
            in.close();
            urlConnection.disconnect();
        } catch (Exception e) {
            Log.d(TAG, "login e---->" + e.toString());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Blocking GET of the certificate progress, with the same timeouts, line joining and
     * empty-on-failure result as doLogin; it too must run off the main thread.
     */
    private String getStatue(String account) {
        String result = "";
        String urlString = "https://api.certservice.example/user/getCertProgress?username=" + Uri.encode(account);
        Log.d(TAG, "urlString-->" + urlString);
        try {
            URL url = new URL(urlString);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(4000);
            urlConnection.setReadTimeout(4000);
            InputStreamReader in = new InputStreamReader(urlConnection.getInputStream());
            BufferedReader bufferedReader = new BufferedReader(in);
            String readerLine;
            while ((readerLine = bufferedReader.readLine()) != null) {
                result += readerLine;
            }
            in.close();
            urlConnection.disconnect();
        } catch (Exception e) {
            Log.e(TAG, "e---->" + e.toString());
            e.printStackTrace();
        }
        return result;

    }

    /**
     * Copies the user's profile fields from content into preferences in order; the first missing
     * field throws, which skips the rest while keeping those already written.
     */
    private void setUserInfo(JSONObject obj) {
        try {
            SPUtils.setValue(this, "user_msg", "cardId", obj.getJSONObject("content").get("cardId").toString());
            SPUtils.setValue(this, "user_msg", "email", obj.getJSONObject("content").get("email").toString());
            SPUtils.setValue(this, "user_msg", "name", obj.getJSONObject("content").get("name").toString());
            SPUtils.setValue(this, "user_msg", "ssn", obj.getJSONObject("content").get("ssn").toString());
            SPUtils.setValue(this, "user_msg", "endTime", obj.getJSONObject("content").get("endTime").toString());
            SPUtils.setValue(this, "user_msg", "phone", obj.getJSONObject("content").get("mobile").toString());
            SPUtils.setValue(this, "user_msg", "id", obj.getJSONObject("content").get("id").toString());
            Log.i(TAG, "login,cardId--->" + obj.getJSONObject("content").get("cardId").toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
