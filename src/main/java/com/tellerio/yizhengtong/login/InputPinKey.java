/*
 * Activation screen where the user types the key sent by SMS and the device is bound to the
 * account. The stored encrypted code is decrypted with that key and passed with the saved login
 * account to Sm2Utils.connect. Only a result of 0 on a phone saves a new encrypted copy and moves
 * on to SetDeviceKey. A background countdown thread posts the remaining seconds to mHandler, which
 * locks the resend button until the count reaches zero. The resend button queues a new request and
 * restarts the countdown, and Back is ignored.
 */
package com.tellerio.yizhengtong.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.tellerio.yizhengtong.R;
import com.tellerio.yizhengtong.authe.AutheProgress;
import com.tellerio.yizhengtong.data.BaseData;
import com.tellerio.yizhengtong.main.AppManager;
import com.tellerio.yizhengtong.main.BaseActivity;
import com.tellerio.yizhengtong.net.VolleyNetUtils;
import com.tellerio.yizhengtong.utils.AESOperator;
import com.tellerio.yizhengtong.utils.AESUtil;
import com.tellerio.yizhengtong.utils.DeviceUtils;
import com.tellerio.yizhengtong.utils.SPUtils;
import com.tellerio.yizhengtong.view.EditTextWithClearBtn;
import com.tellerio.yizhengtong.view.TitleBarView;
import com.solraLin.androidsm2.Sm2Utils;

public class InputPinKey extends BaseActivity implements View.OnClickListener {

	private static final int HANDLER_SUCCESS = 200;
	private static final String TAG = InputPinKey.class.getSimpleName();
	private Button activityBtn;
	private EditTextWithClearBtn activityKey;
	/**
	 * Read once in initView from the stored login account; it is the account passed to sm2.connect
	 * and the prefix of the key under which the re-encrypted PIN is saved.
	 */
	private String LoginInfo;
	private Button getPinKey;
	private TitleBarView titleBarView;
	private RequestQueue mRequestQueue;
	private Handler mhandle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_key);
		Toast.makeText(this,"请稍等，稍后有数字证书密钥通过短信发送给您",Toast.LENGTH_LONG).show();
		initView();
		initData();
	}

	private void initView() {
		activityBtn= (Button) findViewById(R.id.activate_device);
		activityKey= (EditTextWithClearBtn) findViewById(R.id.activate_device_key);
		LoginInfo= SPUtils.getValue(this, "user_msg", "loginAccount");
		getPinKey= (Button) findViewById(R.id.get_pinkey_btn);
		activityBtn.setOnClickListener(this);
		getPinKey.setOnClickListener(this);
		titleBarView= (TitleBarView) findViewById(R.id.titleBar);
		titleBarView.setTitle(R.string.inputkey_lable);
		// The left button is hidden and its callback does nothing, so the right action is the only
		// way out through the title bar.
		titleBarView.setLeftVisible(false);
		titleBarView.setClickCallback(new TitleBarView.ClickCallback() {
			@Override
			public void onBackClick() {

			}

			@Override
			public void onRightClick() {
				Intent intent=new Intent();
				intent.setClass(InputPinKey.this,Login.class);
				// CLEAR_TOP removes the activities stacked above an existing Login, and
				// AutheProgress is also closed through AppManager so it cannot be returned to.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				AppManager.getAppManager().finishActivity(AutheProgress.class);
				finish();
			}
		});
	}

	private void initData() {
		// The countdown starts as soon as the screen opens, so the resend button is locked for the
		// first minute.
		updateCountTime();
		mRequestQueue= Volley.newRequestQueue(this);
	}
	/**
	 * Created while the activity is constructed on the main thread, so it runs there and may touch
	 * the button that the worker thread cannot.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case HANDLER_SUCCESS:
					int time = msg.getData().getInt("time");
					// Zero is the last value the countdown sends; any other value keeps the button
					// grey, unclickable and showing the seconds left.
					if (time == 0) {
						getPinKey.setBackgroundResource(R.drawable.green_btn_selector);
						getPinKey.setText("获取验证码");
						getPinKey.setClickable(true);
					} else {
						getPinKey.setBackgroundResource(R.color.txt_gray);
						getPinKey.setText(time + "s");
						getPinKey.setClickable(false);
					}
					break;
			}
		}
	};
	// Counts down 60 seconds, posting the remaining time once per second
	private void updateCountTime() {
		// Trace: current runs 0 to 60, so 61 messages are sent one second apart with time 60, 59,
		// …, 0, and the last one, after about 61 seconds, re-enables the button.
		new Thread(new Runnable() {
			public void run() {
				int current = 0;
				while (current <= 60) {
					try {
						Thread.sleep(1000);
						Bundle bundle = new Bundle();
						bundle.putInt("time",60 - current);
						Message msg = new Message();
						msg.setData(bundle);
						msg.what = HANDLER_SUCCESS;
						mHandler.sendMessage(msg);
						current++;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		switch (view.getId()) {
			case R.id.get_pinkey_btn:
				String userName=SPUtils.getValue(this,"user_msg","loginAccount");
				// The request is built from the account stored in preferences at click time, and
				// Volley sends it on its own threads.
				StringRequest stringRequest=new VolleyNetUtils(this).downLoadCertVolley(userName); mRequestQueue.add(stringRequest);
				Toast.makeText(this,"请输入最新发送验证码进行设备激活",Toast.LENGTH_SHORT).show();
				updateCountTime();
				break;
			case R.id.activate_device:
				String returnDescryptPIN=null;
				try {
					 String returnEncryptPIN=SPUtils.getValue(this,"user_msg","returnEncryptCode");
					 // The text the user typed is the decryption key and BaseData.PIN_VECTOR the
					 // IV, so a wrong key either returns null or throws into the catch below.
					 returnDescryptPIN= AESOperator.getInstance().decrypt(returnEncryptPIN, activityKey.getText().toString(), BaseData.PIN_VECTOR);
					Log.i(TAG, "returnDescryptPIN decrypted--->" + (returnDescryptPIN != null));
					Sm2Utils sm2 =new Sm2Utils();
					String [] file= fileList();
					for (String f:file){
						Log.d(TAG, "file-->"+f);
					}
					// Starts at a non-zero value so a null decryption skips connect and falls
					// through to the error toast; only 0 from connect counts as success.
					int ret=1;
					if(returnDescryptPIN != null){
						ret =	sm2.connect(this,returnDescryptPIN,LoginInfo);
					}
			     	if(ret ==0){
						// On a device that is not a phone, a successful connect does nothing
						// further: no save, no navigation and no toast.
						if(DeviceUtils.isPhone(InputPinKey.this)) {
							String deviceIMEI = DeviceUtils.getDeviceIMEI(InputPinKey.this);
							String encryptPIN = AESUtil.encrypt(deviceIMEI, returnDescryptPIN);
							Log.i("pinkey", "encryptPINcode saved");
							// Keyed by account name plus a fixed suffix, so each account on the
							// device keeps its own encrypted PIN.
							SPUtils.setValue(this, "user_msg", LoginInfo + "encryptPINcode", encryptPIN);
							intent.setClass(InputPinKey.this, SetDeviceKey.class);
							startActivity(intent);
							finish();
						}
					}else{
						Toast.makeText(this,"请输入正确的最新获取的数字证书密钥",Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}
	/**
	 * Empty on purpose, so Back cannot leave this screen; the user must activate or use the title
	 * bar's right action.
	 */
	@Override
	public void onBackPressed() {
	}
}
