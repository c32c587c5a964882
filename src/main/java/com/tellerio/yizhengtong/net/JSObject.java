/*
 * Bridge object exposed to JavaScript in a WebView. isSuccess branches on the value the page
 * passes. For "0" it looks up certificate progress for the login account stored in preferences,
 * then opens AutheProgress with the returned times, progress and result on success, or
 * Authentication otherwise. For "-1" it shows a failure toast and finishes the activity that
 * AppManager reports as current. The Volley queue is created on first use and then reused.
 */
package com.tellerio.yizhengtong.net;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.tellerio.yizhengtong.R;
import com.tellerio.yizhengtong.authe.AutheProgress;
import com.tellerio.yizhengtong.authe.Authentication;
import com.tellerio.yizhengtong.data.BaseData;
import com.tellerio.yizhengtong.main.AppManager;
import com.tellerio.yizhengtong.utils.SPUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JS与Android交互
 *
 */
public class JSObject {
	private static final String TAG = "JSObject";
	/**
	 * Context used for toasts, preferences, the request queue and starting activities.
	 */
	private Context ac;
	/**
	 * 页面上的WebView
	 */
	private WebView wv;
	
	/**
	 * Created lazily on the first "0" call and reused by later calls.
	 */
	private RequestQueue jsobjectQueue;

	
	public JSObject(Context ac,WebView wv) {
		this.ac = ac;
		this.wv = wv;
	}

	@JavascriptInterface
	public String showAndroidToast(String value) {
		
		Toast.makeText(ac, R.string.json_bind_success, Toast.LENGTH_SHORT).show();
		return "JS call Andorid";
	}
	
	@JavascriptInterface
	public String isSuccess(String value){
		Log.i(TAG,"str----> 绑定！"+value);
		// Values other than "0" and "-1" only log and return the fixed string.
		if(value.equals("0")){
			//审核绑定成功
			Toast.makeText(ac, R.string.json_bind_success, Toast.LENGTH_SHORT).show();
			if (jsobjectQueue == null) {
				jsobjectQueue = Volley.newRequestQueue(ac);
			}
			
			String name = SPUtils.getValue(ac, "user_msg", "loginAccount");	
			
			String stateUrl = "https://api.service.example/user/getCertProgress?username="+name;
			
			// The two-argument StringRequest constructor issues a GET.
			StringRequest jsRequest = new StringRequest(stateUrl, new Response.Listener<String>() {
				@Override
				public void onResponse(String s) {
					Log.i("kazhengtong", "jsobject,s---->"+s);
					Intent intentState = new Intent();

					try {
						JSONObject obj = new JSONObject(s);
						// Any parseable reply without the success code routes to Authentication.
						if (obj.getString("errCode").equals(BaseData.SECCUSS_CODE)) {

							// A missing subTime, checkTime or curProgress throws JSONException,
							// which shows the json_state_fail toast.
							String startTime = obj.getJSONObject("content").get("subTime").toString();
							String checkTime = obj.getJSONObject("content").get("checkTime").toString();
							String curProgress = obj.getJSONObject("content").get("curProgress").toString();
							String checkMsg = "";
							// isNull is true for both an absent key and a JSON null, so checkMsg
							// stays "" rather than "null".
							if(obj.getJSONObject("content").isNull("result")){
								checkMsg = "";
							}else{
								checkMsg = obj.getJSONObject("content").get("result").toString();
							}
							
							intentState.putExtra("curProgress", curProgress);
							intentState.putExtra("checkMsg", checkMsg);
							intentState.putExtra("checkTime", checkTime);
							intentState.putExtra("startTime", startTime);
							intentState.setClass(ac, AutheProgress.class);
							ac.startActivity(intentState);
						}else{
							intentState.setClass(ac, Authentication.class);
							ac.startActivity(intentState);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(ac, R.string.json_state_fail, Toast.LENGTH_SHORT).show();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					
					Toast.makeText(ac, R.string.json_state_fail, Toast.LENGTH_SHORT).show();
					
				}
			});

			// Volley delivers onResponse and onErrorResponse on the main thread, so the toasts and
			// activity starts there run on the UI thread.
			jsobjectQueue.add(jsRequest);
		}else if(value.equals("-1")){
			Toast.makeText(ac, R.string.json_fail, Toast.LENGTH_SHORT).show();
			
			// This finishes whichever activity AppManager tracks as current, which need not be the
			// one passed in as ac.
			AppManager.getAppManager().currentActivity().finish();
		
		}
		
		
		return "JS call Andorid";
		
	}
}
