/*
 * Collects name, email and ID number for social-security authentication and posts them to a fixed
 * endpoint. onClick checks the input step by step, shows the waiting dialog and queues the request
 * built by ssCommitInfo. On a success code, the reply's content.url and URL-decoded content.parms
 * are joined into one address, which is handed to SSCardDetail. Each branch of the response and
 * error listeners dismisses the shared loading dialog that onClick showed.
 */
package com.tellerio.yizhengtong.authe;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.tellerio.yizhengtong.R;
import com.tellerio.yizhengtong.data.BaseData;
import com.tellerio.yizhengtong.main.BaseActivity;
import com.tellerio.yizhengtong.setting.SSCardDetail;
import com.tellerio.yizhengtong.utils.CheckNetWork;
import com.tellerio.yizhengtong.utils.FilterUtils;
import com.tellerio.yizhengtong.utils.SPUtils;
import com.tellerio.yizhengtong.utils.ToastUtil;
import com.tellerio.yizhengtong.view.EditTextWithClearBtn;
import com.tellerio.yizhengtong.view.TitleBarView;
import com.tellerio.yizhengtong.view.WaittingDialog;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SSauthentication extends BaseActivity implements View.OnClickListener {
	
	private static final String TAG = SSauthentication.class.getSimpleName();
	private TitleBarView mtitlebar;
	private EditTextWithClearBtn nameEd,idcardEd,emailEd;
	private Button commitBtn;
	/**
	 * A single Dialog created in initView, filled in by WaittingDialog on each submit, and
	 * dismissed by every response branch.
	 */
	private Dialog loading;
	/**
	 * Created in onCreate before initView, so it exists before the commit button can be clicked.
	 */
	private RequestQueue mqueue;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ss_authentication);
		mqueue = Volley.newRequestQueue(this);
		initView();
	}
	private void initView(){
		mtitlebar = (TitleBarView) findViewById(R.id.ss_titlebar);
		mtitlebar.setRightVisible(false);
		mtitlebar.setTitle(R.string.ss_title);
		mtitlebar.setClickCallback(new TitleBarView.ClickCallback() {
			
			@Override
			public void onRightClick() {
				
			}
			
			@Override
			public void onBackClick() {
				SSauthentication.this.finish();
			}
		});
		loading = new Dialog(this, R.style.loading_dialog);
		commitBtn = (Button) findViewById(R.id.ss_commit_btn);
		nameEd = (EditTextWithClearBtn) findViewById(R.id.ss_name_ed);
		emailEd = (EditTextWithClearBtn) findViewById(R.id.ss_email_ed);
		idcardEd = (EditTextWithClearBtn) findViewById(R.id.ss_idcard_ed);
		commitBtn.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ss_commit_btn:
			// Checks run in this order: no field empty, then email format, then ID number format,
			// then network state. The first failing check shows its own toast, and no request is
			// sent.
			if(!TextUtils.isEmpty(nameEd.getText()) && !TextUtils.isEmpty(emailEd.getText()) && !TextUtils.isEmpty(idcardEd.getText())){
				if(FilterUtils.isEmail(emailEd.getText().toString())){   //邮箱格式错误时提示
					if(FilterUtils.isIDNumber(idcardEd.getText().toString())){  //身份证格式错误时提示
						if(CheckNetWork.checkNetworkState(this)){
							WaittingDialog.createCustomDialog(getApplicationContext(), "正在登录...", loading).show();
							// Arguments are in ssCommitInfo's order: email, ID number, then name.
							StringRequest request= ssCommitInfo(emailEd.getText().toString(), idcardEd.getText().toString(), nameEd.getText().toString());
							mqueue.add(request);
						}else{
							Toast.makeText(this,R.string.check_internet, Toast.LENGTH_SHORT).show();
						}
					}else{
						ToastUtil.showToast(this, R.string.idCard_format_error);	
					}
					
				}else{
					ToastUtil.showToast(this, R.string.email_format_error);	
				}
					
						
				
			}else {
				Toast.makeText(this, R.string.info_no_ennough, Toast.LENGTH_SHORT).show();
			}
			
			break;

		default:
			break;
		}
		
	}
	
    /**
     * Builds the request but does not enqueue it, because the caller adds it to mqueue. The
     * parameters are final because the anonymous getParams override reads them later.
     */
    private StringRequest ssCommitInfo(final String email, final String idcard, final String name) {

    	final String url ="https://api.example/ss/toSocial";


        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    Log.i(TAG, "ssCommitInfo,onResponse--->" + s);
                    
                    // getString throws if errCode or any content field is missing. The catch below
                    // turns that into the generic network-error toast.
                    JSONObject obj = new JSONObject(s);
                    String state= obj.getString("errCode");
                    if (state.equals(BaseData.SECCUSS_CODE)) {									
						// Only parms is URL-decoded, as UTF-8, and url is used as is. For example,
						// url "U" with parms "a%3D1" gives "U?a=1".
						String parms =URLDecoder.decode(obj.getJSONObject("content").getString("parms"), "utf-8");
						
						String url = obj.getJSONObject("content").getString("url");

						
						String urlAll= url + "?" + parms;
						Log.i(TAG, "ssCommitInfo,urlAll--->" + urlAll);
						Intent intent = new Intent();
						intent.putExtra("url", urlAll);
						intent.setClass(SSauthentication.this, SSCardDetail.class);
						// This activity is not finished, so Back from SSCardDetail returns to the
						// filled-in form.
						loading.dismiss();
						startActivity(intent);
						
					}else if (state.equals("456")) {
						loading.dismiss();	
						ToastUtil.showToast(SSauthentication.this, R.string.info_no_ennough);
					}
					else{
						loading.dismiss();	
						ToastUtil.showToast(SSauthentication.this, R.string.internet_error);
					}

                } catch (Exception e) {
                    e.printStackTrace();
                    loading.dismiss();
                    ToastUtil.showToast(SSauthentication.this, R.string.internet_error);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            	Log.i(TAG, "SS,onErrorResponse--->" + volleyError);
            	loading.dismiss();
				// The toast shows the raw VolleyError text rather than a string resource.
				ToastUtil.showToast(SSauthentication.this, volleyError.toString());
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                String id = SPUtils.getValue(SSauthentication.this,"user_msg", "id");
                map.put("email", email);
                map.put("idCard", idcard);
                map.put("name", name);
                map.put("userId", id);
                
                Log.i(TAG, "map---->"+map);
                return map;
            }


        };

        return stringRequest;
    }

}
