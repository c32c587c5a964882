/*
 * Shows a scanned medicine order and lets the user sign it after entering a PIN. onCreate creates
 * a Volley queue, then initData reads the scanned query string from the intent, fetches the order
 * lines from getSignData and fills the list, total and order time. initView shows a loading dialog
 * and wires the buttons. The signature button opens a PIN pop-up whose result comes back through
 * callBaceTradePwd, which checks the PIN against a stored value and sends the sign request with
 * the same data and encryptData. The request's outcome hides the order and shows a success or
 * failure image with the finish button.
 */
package com.tellerio.yizhengtong.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.tellerio.yizhengtong.R;
import com.tellerio.yizhengtong.utils.AESUtil;
import com.tellerio.yizhengtong.utils.CheckNetWork;
import com.tellerio.yizhengtong.utils.DeviceUtils;
import com.tellerio.yizhengtong.utils.SPUtils;
import com.tellerio.yizhengtong.view.TitleBarView;
import com.tellerio.yizhengtong.view.WaittingDialog;
import com.tellerio.yizhengtong.view.pinkeyboard.TradePwdPopUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二维码医药订单签名的页面
 */
public class DrugOrders extends BaseActivity implements View.OnClickListener, TradePwdPopUtils.CallBackTradePwd {
    private static final String TAG = DrugOrders.class.getSimpleName();

    private TitleBarView brugtitlebar;
    private ListView lv;
    private RequestQueue mqueue;
    private Dialog drugLoading;
    private TextView drugTime;
    private TextView amountText;
    /**
     * Running sum of every order line's totalPrice parsed as an int; it starts at 0 and is only
     * added to inside the order response.
     */
    private int amount=0;
    private ScrollView drugLine;
    private ImageView successImg;
    private ImageView failImg;
    private TextView drugHint;
    private Button finishBtn;
    private Button commitBtn;
    private TradePwdPopUtils pop;
    /**
     * Five parallel lists holding one entry per order line at the same index, handed together to
     * DrugListViewAdapter.
     */
    private List<String>productNums;
    private List<String>commodityInfos;
    private List<String>unitPrices;
    private List<String>commodityImages;
    private List<String>totalPrices;
    /**
     * Both values come from the launching intent; data is already in query-string form and is
     * appended as is to both request URLs.
     */
    private String encryptData;
    private String data;
    /**
     * Anchor view for the PIN pop-up, looked up each time the signature button is tapped.
     */
    LinearLayout lin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_drug_orders);
        // The queue must exist before initData, which queues the order request at once.
        mqueue= Volley.newRequestQueue(this);
        initData();
    }

    /**
     * 根据二维码数据获取订单的详细列表信息并显示
     */
    private void initData() {
        Intent intent=getIntent();
        if(intent!=null){
            if (intent.hasExtra("data")) {
                data=intent.getExtras().getString("data");
                // encryptData is read only when the "data" extra is present; otherwise it stays
                // null.
                encryptData=intent.getExtras().getString("encryptData");
                Log.i("kazhengtong", "drug,data---->" + intent.getExtras().get("data"));
                // data is concatenated without further encoding because it already holds the
                // key=value pairs for the query.
                String jsonUrl = "https://api.service.example/order/getSignData?"+data;
                Log.i("kazhengtong", "jsonUrl--->" + jsonUrl);
                JsonObjectRequest mjson = new JsonObjectRequest(jsonUrl, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject object) {
                        try {
                            Log.i("kazhengtong", "drug,onResponse(object object----->" + object);
                            Log.i("kazhengtong", "drug,getJSONArray(object object----->" + object.getJSONArray("content"));
                            JSONArray array = object.getJSONArray("content");
                            // The order time is taken from the first line only; an empty content
                            // array makes getJSONObject(0) throw JSONException, which leads to the
                            // system_error toast and leaves the list and total unset.
                            String placeOrderTime = array.getJSONObject(0).getString("placeOrderTime");
                            productNums = new ArrayList<String>();
                            commodityInfos = new ArrayList<String>();
                            unitPrices = new ArrayList<String>();
                            commodityImages = new ArrayList<String>();
                            totalPrices = new ArrayList<String>();
                            for (int i = 0; i <array.length() ; i++) {
                                String productNum = array.getJSONObject(i).getString("productNum");
                                Log.i(TAG, "productNum--->" + productNum);
                                String commodityInfo = array.getJSONObject(i).getString("commodityInfo");
                                Log.i(TAG, "commodityInfo--->" + commodityInfo);
                                String unitPrice = array.getJSONObject(i).getString("unitPrice");
                                Log.i(TAG, "unitPrice--->" + unitPrice);
                                String commodityImage = array.getJSONObject(i).getString("commodityImage");
                                Log.i(TAG, "commodityImage--->" + commodityImage);
                                String totalPrice = array.getJSONObject(i).getString("totalPrice");
                                Log.i(TAG, "totalPrice--->" + totalPrice);
                                // totalPrice is parsed as a whole number and summed, e.g. lines
                                // with "12" and "30" give amount 42.
                                amount=Integer.parseInt(totalPrice)+amount;
                                Log.i(TAG, "amount--->"+amount);
                                productNums.add(productNum);
                                commodityInfos.add(commodityInfo);
                                unitPrices.add(unitPrice);
                                commodityImages.add(commodityImage);
                                totalPrices.add(totalPrice);
                                Log.i(TAG, "omresponse,drugAdapt--->" + String.valueOf(productNums) + String.valueOf(commodityInfos) +String.valueOf(unitPrices)+String.valueOf(commodityImages)+String.valueOf(totalPrices));
                                // The adapter is rebuilt on each pass with the growing lists, so
                                // after the last pass the list shows every order line.
                                lv = (ListView) findViewById(R.id.drug_list);
                                DrugListViewAdapter drugAdapt = new DrugListViewAdapter(DrugOrders.this, productNums, commodityInfos, unitPrices, commodityImages, totalPrices);
                                lv.setAdapter(drugAdapt);
                            }
                            amountText = (TextView) findViewById(R.id.drug_order_list_amount);
                            // Concatenating with "" turns the int into text; TextView.setText(int)
                            // would treat the number as a string resource id.
                            amountText.setText(""+amount);
                            drugTime = (TextView) findViewById(R.id.drug_order_list_time);
                            drugTime.setText(placeOrderTime);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(DrugOrders.this,R.string.system_error, Toast.LENGTH_SHORT).show();
                        }


                        // Runs after both a successful parse and a JSONException, so the loading
                        // dialog closes either way; initView has already created it because Volley
                        // delivers responses on the main thread after onCreate returns.
                        drugLoading.dismiss();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        drugLoading.dismiss();
                        Toast.makeText(DrugOrders.this,R.string.system_error, Toast.LENGTH_SHORT).show();
                    }
                });
                mqueue.add(mjson);
            }
        }
        // Called after the request is queued but before any response can arrive, so the views and
        // drugLoading exist when the callbacks run.
        initView();
    }

    /**
     * 初始化页面的控件等
     */
    private void initView() {
        drugLoading = new Dialog(this, R.style.loading_dialog);
        // The dialog stays up until one of the two order-request callbacks dismisses it.
        WaittingDialog.createCustomDialog(getApplicationContext(), "正在登录...", drugLoading).show();
        brugtitlebar=(TitleBarView)findViewById(R.id.titleBar);
        brugtitlebar.setTitle("网上商店");
        brugtitlebar.setRightVisible(false);
        brugtitlebar.setClickCallback(new TitleBarView.ClickCallback() {

            @Override
            public void onBackClick() {
               finish();
            }

            @Override
            public void onRightClick() {
            }
        });
        drugLine=(ScrollView)findViewById(R.id.drug_linearlayout);
        successImg = (ImageView) findViewById(R.id.drug_success);
        failImg = (ImageView) findViewById(R.id.drug_fail);
        drugHint = (TextView) findViewById(R.id.drug_hint);
        finishBtn = (Button) findViewById(R.id.drug_fininsh);
        finishBtn.setOnClickListener(this);
        commitBtn = (Button) findViewById(R.id.signature_btn);
        commitBtn.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signature_btn:
            // A new pop-up is created on each tap, and this activity is registered as its
            // callback, so the entered PIN arrives in callBaceTradePwd.
            pop = new TradePwdPopUtils();
            lin=(LinearLayout)findViewById(R.id.lin);
            pop.setCallBackTradePwd(this);
            pop.showPopWindow(this,this,lin);
            break;
            case R.id.drug_fininsh:
                finish();
                break;
        }
    }

    /**
     * 校验输入的密码后提交签名数据
     * @param pwd
     */
    @Override
    public void callBaceTradePwd(String pwd) {
        try {
            // The request is sent only with a network connection and when DeviceUtils.isPhone
            // passes; any exception, including one from URL encoding, ends in the system_error
            // toast below.
            if (CheckNetWork.checkNetworkState(this)) {
                if (DeviceUtils.isPhone(this)) {
                    String loginCode = SPUtils.getValue(this, "user_msg", "loginAccount");
                    // The stored value is keyed by the login account plus "encryptDeviceCode", so
                    // each account has its own entry, and AESUtil.matches compares the entered PIN
                    // against it.
                    String pinPhoneCode=SPUtils.getValue(this, "user_msg", loginCode + "encryptDeviceCode");
                    if(AESUtil.matches(pwd, pinPhoneCode)){
                        // userName and encryptData are URL-encoded, the scanned data is appended
                        // raw, and signData=1 is added, which the file-encryption flow's URL does
                        // not carry.
                        final String commitUrl = "https://api.service.example/scan/loginAuth?userName="+URLEncoder.encode(loginCode, "UTF-8")+"&encryptData="+URLEncoder.encode(encryptData, "UTF-8")+"&"+data+"&signData="+1;
                        Log.i(TAG, "commitUrl---->" + commitUrl);
                        StringRequest mString = new StringRequest(commitUrl, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                Toast.makeText(DrugOrders.this, R.string.commit_success, Toast.LENGTH_SHORT).show();
                                // On success the order view is hidden and the commit button gives
                                // way to the finish button, so the order cannot be submitted twice
                                // from this screen.
                                drugLine.setVisibility(View.GONE);
                                successImg.setVisibility(View.VISIBLE);
                                failImg.setVisibility(View.GONE);
                                drugHint.setVisibility(View.VISIBLE);
                                drugHint.setText(R.string.drug_success);
                                finishBtn.setVisibility(View.VISIBLE);
                                commitBtn.setVisibility(View.GONE);
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                // On a request error the fail image shows and commit is hidden;
                                // drugHint becomes visible but keeps whatever text it had.
                                drugLine.setVisibility(View.GONE);
                                failImg.setVisibility(View.VISIBLE);
                                drugHint.setVisibility(View.VISIBLE);
                                successImg.setVisibility(View.GONE);
                                finishBtn.setVisibility(View.VISIBLE);
                                commitBtn.setVisibility(View.GONE);
                            }
                        });
                        mqueue.add(mString);


                    }else{
                        // A wrong PIN leaves the order and commit button in place, so the user can
                        // open the pop-up again.
                        Toast.makeText(DrugOrders.this, R.string.pin_error, Toast.LENGTH_SHORT).show();
                        drugHint.setText(R.string.pin_error);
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
