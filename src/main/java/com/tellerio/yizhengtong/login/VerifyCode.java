/*
 * Second step of registration: shows the phone number passed in, runs a 60-second countdown that
 * keeps the resend button locked, lets the user request a new code and submits the typed code. The
 * countdown runs on a background thread that posts one message per second to mHandler, which
 * updates the button on the main thread. Submission runs in AsynCommit, whose background step
 * calls commitVerCode to POST the form and whose completion step parses the JSON reply and either
 * opens Authentication or shows the server's message. The phone, password and id come from the
 * launching intent in initData and are reused by both requests.
 */
package com.tellerio.yizhengtong.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tellerio.yizhengtong.R;
import com.tellerio.yizhengtong.authe.Authentication;
import com.tellerio.yizhengtong.data.BaseData;
import com.tellerio.yizhengtong.main.BaseActivity;
import com.tellerio.yizhengtong.net.AsynHttpRequest;
import com.tellerio.yizhengtong.utils.CheckNetWork;
import com.tellerio.yizhengtong.view.EditTextWithClearBtn;
import com.tellerio.yizhengtong.view.TitleBarView;
import com.tellerio.yizhengtong.view.WaittingDialog;
import com.solraLin.androidsm2.Sm2Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyCode extends BaseActivity implements View.OnClickListener{
	/**
	 * Message code the countdown thread sends; mHandler ignores any other what value.
	 */
	private static final int HANDLER_SUCCESS = 200;
	private Button getVerifyCodeBtn;//获取验证码
	private Button commit;
	private TextView showNub;//手机号
	private EditTextWithClearBtn verityCode;
	private TitleBarView titleBarView;
	/**
	 * Filled only when the launching intent has a "number" extra; otherwise they stay null and
	 * encodeQueryParam sends each as the text "null".
	 */
	private String phoneNub,passWord,id;
	private String codeStr;//验证码
	private TextView countDown;//60s倒计时
	private Dialog loading; //加载中...
	private Sm2Utils sm2Utils;
	private StringBuffer test = new StringBuffer();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vertify_code_main);
		initView();
		initData();
	}
	
	private void initView(){
		loading = new Dialog(this, R.style.loading_dialog);
		commit = (Button)findViewById(R.id.commit_verify_code);
		showNub = (TextView)findViewById(R.id.vertify_show_phone);
		countDown = (TextView)findViewById(R.id.receive_code_time);
		getVerifyCodeBtn = (Button)findViewById(R.id.get_verify_btn);
		verityCode = (EditTextWithClearBtn)findViewById(R.id.vertiy_code_number);
		titleBarView = (TitleBarView)findViewById(R.id.titleBar);
		titleBarView.setTitle(R.string.verifycode_table);
		titleBarView.setRightVisible(false);
		titleBarView.setClickCallback(new TitleBarView.ClickCallback() {
			@Override
			public void onRightClick() {
			}
			// Back returns to Register by starting it anew and closing this screen, instead of
			// relying on the back stack.
			@Override
			public void onBackClick() {
				Intent intent = new Intent();
				intent.setClass(VerifyCode.this, Register.class);
				startActivity(intent);
				finish();
			}
		});
		commit.setOnClickListener(this);
		getVerifyCodeBtn.setOnClickListener(this);
	}
	private void initData(){
		Intent intent = getIntent();
		if(intent!=null && intent.hasExtra("number")){
			phoneNub = intent.getExtras().getString("number");//手机号码
			passWord = intent.getExtras().getString("pw");//密码
			id = intent.getExtras().getString("id");
			showNub.setText(phoneNub);
		}
        // Starts the countdown as soon as the screen opens, so the resend button is locked for the
        // first minute.
        updateCountTime();//更新时间
	}
	
	/**
	 * 60s 倒计时
	 */
	private void updateCountTime(){
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// i counts completed seconds: the message sent after the first sleep carries 60
				// and the one after the 61st carries 0, so the thread posts 60, 59, ..., 0 over
				// about 61 seconds and then ends.
				int i = 0;
				// 被中断时不计数，重新等待这一秒
				while(i<=60){
					try {
						Thread.sleep(1000);
						Bundle bundle = new Bundle();
						bundle.putInt("time", 60-i);
						Message msg = new Message();
						msg.setData(bundle);
						msg.what = HANDLER_SUCCESS;
						// Views may only be touched on the main thread, so the value is handed
						// over through the handler instead of set here.
						mHandler.sendMessage(msg);
						i++;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		new Thread(runnable).start();	
	}
	
	/**
	 * Created with the no-argument constructor while the activity is being constructed, so it is
	 * bound to the main thread's looper and handleMessage runs there.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==HANDLER_SUCCESS){
		        int time = msg.getData().getInt("time");
		        // 0 is the last value the thread sends, so this branch restores the green style
		        // and re-enables requesting a code; any other value just shows the seconds left,
		        // e.g. 42 becomes "42s".
		        if(time == 0){
		        	getVerifyCodeBtn.setBackgroundResource(R.drawable.green_btn_selector);//背景色
		        	getVerifyCodeBtn.setText("获取验证码");
		        	getVerifyCodeBtn.setClickable(true);
		        }else{
		        	getVerifyCodeBtn.setText(time+"s");
		        	getVerifyCodeBtn.setClickable(false);
		        }
			}
		}

	};
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.get_verify_btn://获取验证码
			getVerifyCode();
			break;
		case R.id.commit_verify_code://确定
			codeStr = verityCode.getText().toString();
			// The code is only checked for emptiness here; its format is left to the server.
			if(!TextUtils.isEmpty(codeStr)){
				if(CheckNetWork.checkNetworkState(VerifyCode.this)){
					// Argument order must match what doInBackground passes to commitVerCode:
					// phone, password, method name, code, id.
					new AsynCommit().execute(phoneNub,passWord,"register",codeStr,id);//注册:register
				}else{
					Toast.makeText(VerifyCode.this, "请检查您的网络设置!", Toast.LENGTH_SHORT).show();
				}								
			}else{
				Toast.makeText(VerifyCode.this, "请填写验证码信息！", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	
	/**
	 * 获取验证码
	 */
	private void getVerifyCode(){		
		if(CheckNetWork.checkNetworkState(VerifyCode.this)){
			// The intent points back at this screen with the number and password; AsynHttpRequest
			// receives it together with the same credentials and the "register" method name.
			Intent mIntent = new Intent();
			mIntent.setClass(VerifyCode.this, VerifyCode.class);
			mIntent.putExtra("number", phoneNub);
			mIntent.putExtra("pw", passWord);
		 new AsynHttpRequest(VerifyCode.this,mIntent).execute(phoneNub,passWord,"register");//注册:register
		}else{
			Toast.makeText(VerifyCode.this, "请检查您的网络设置!", Toast.LENGTH_SHORT).show();
		}					 
	 }
	
	/**
	 * 提交验证码
	 */
	private String commitVerCode(String number, String pw, String methodNam,String code,String id) {
		// methodNam becomes the last path segment, so "register" posts to .../user/register.
		String urlString = "https://api.service.example/user/" + methodNam;
		// Each value is URL-encoded so characters such as & or = in the password cannot split the
		// form fields.
		String body = "mobile=" + encodeQueryParam(number) + "&password=" + encodeQueryParam(pw)
				+"&verCode="+encodeQueryParam(code)+"&id="+encodeQueryParam(id);
		Log.d("devtag", "urlString-->" + urlString);
		URL url;
		String result = "";
		try {
			url = new URL(urlString);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			AsynHttpRequest.postForm(urlConnection, body);
			InputStreamReader in = new InputStreamReader(
					urlConnection.getInputStream());
			BufferedReader bufferedReader = new BufferedReader(in);
			String readerLine = "";
			// readLine drops line breaks, so a multi-line reply is joined into one string; JSON
			// parsing still works because whitespace between tokens is optional.
			while ((readerLine = bufferedReader.readLine()) != null) {
				result = result + readerLine;
			}
			in.close();
			urlConnection.disconnect();
		} catch (Exception e) {
			Log.d("devtag", "e---->" + e.toString());
			e.printStackTrace();
		}
		return result;
	}

	private static String encodeQueryParam(String value) {
		try {
			// String.valueOf turns null into the text "null", so encode never receives a null
			// argument.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected; it is
			// rethrown unchecked so callers need no throws clause.
			throw new IllegalStateException(e);
		}
	}
	
	
	/**
	 * Runs one submission: shows the loading dialog, calls commitVerCode off the main thread, then
	 * reads errCode from the reply on the main thread.
	 */
	class AsynCommit extends AsyncTask<String, Void, String> {//提交注册验证码
		String result = null;
		String resultCode = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			WaittingDialog.createCustomDialog(getApplicationContext(), "正在提交...",loading).show();
		}
		@Override
		protected String doInBackground(String... params) {
			result = commitVerCode(params[0], params[1], params[2],params[3],params[4]);
			return result;
		}
		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
            // Dismissed first so the dialog closes on every outcome, success or error.
            loading.dismiss();
			Log.d("devtag", "verity code result" + result);
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject obj = new JSONObject(result);
					// getString throws JSONException when errCode is missing, which lands in the
					// catch below and shows the network error toast.
					resultCode = obj.getString("errCode");
					// On success the user moves on to Authentication and this screen is finished
					// so back does not return to it.
					if (resultCode.equals(BaseData.SECCUSS_CODE)) {
						Toast.makeText(VerifyCode.this, "提交成功！", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(VerifyCode.this,Authentication.class);
						startActivity(intent);
					    finish();
					}else{
		                 // A failure reply without resultMessage also throws and ends in the catch
		                 // below.
		                 String errMsg = obj.getString("resultMessage");						 
						 Toast.makeText(VerifyCode.this, errMsg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(VerifyCode.this, "网络异常，请稍后再试！", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(VerifyCode.this, "网络异常，请稍后再试！", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
