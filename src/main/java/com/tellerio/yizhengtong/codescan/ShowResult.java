/*
 * Checks a PIN entered on this screen against a value stored for the logged-in account, then
 * reports the scanned data to the server and opens MainActivity. When resultText changes and
 * resultSix is non-empty, a worker thread waits 100 ms and posts message 200 to mhandler. The
 * handler runs the check on the main thread. On a match with network available, AsynScanCode sends
 * the account name and the Intent's "data" extra in a background GET request.
 */
package com.tellerio.yizhengtong.codescan;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.tellerio.yizhengtong.R;
import com.tellerio.yizhengtong.data.BaseData;
import com.tellerio.yizhengtong.main.BaseActivity;
import com.tellerio.yizhengtong.main.MainActivity;
import com.tellerio.yizhengtong.utils.AESUtil;
import com.tellerio.yizhengtong.utils.CheckNetWork;
import com.tellerio.yizhengtong.utils.DeviceUtils;
import com.tellerio.yizhengtong.utils.KeyboardUtil;
import com.tellerio.yizhengtong.utils.SPUtils;
import com.tellerio.yizhengtong.view.TitleBarView;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class ShowResult extends BaseActivity implements OnClickListener {
	private KeyboardUtil CodeKbUtil;	//键盘
	private EditText resultText;	//扫码结果
	private EditText resultOne;
	private EditText resultTwo;
	private EditText resultThree;
	private EditText resultFour;
	private EditText resultFive;
	private EditText resultSix;
	/**
	 * Created by ResultHandle on the main thread, so messages posted from worker threads are
	 * handled there; it must exist before the watcher can fire.
	 */
	private Handler mhandler;
	private TitleBarView titleBarView;
	/**
	 * initData creates mhandler, which the watcher added in setListener posts to, so these three
	 * calls must keep this order.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.code_scan_result_layout_main);
		initView();
		initData();
		setListener();
	}

	void setListener() {
		resultText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable edit) {
				// A non-empty resultSix is what triggers a check; edits while it is empty do
				// nothing.
				if (resultSix.getText() != null && resultSix.getText().toString().length() >= 1) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								// The handler reads the fields about 100 ms after this edit rather
								// than inside afterTextChanged.
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							} finally {
								// Sent from finally, so an interrupted sleep still triggers the
								// check.
								Message ms = mhandler.obtainMessage();
								ms.what = 200;
								mhandler.sendMessage(ms);
							}
						}
					}).start();
				}
			}
		});
	}
	void initView() {
		resultOne = (EditText) findViewById(R.id.code_resule_one);
		resultTwo = (EditText) findViewById(R.id.code_resule_two);
		resultThree = (EditText) findViewById(R.id.code_resule_three);
		resultFour = (EditText) findViewById(R.id.code_resule_four);
		resultText = (EditText) findViewById(R.id.code_resule_text);
		resultFive = (EditText) findViewById(R.id.code_resule_five);
		resultSix = (EditText) findViewById(R.id.code_resule_six);
		titleBarView = (TitleBarView) findViewById (R.id.titleBar);
		titleBarView.setTitle (R.string.sq_result);
		titleBarView.setLeftVisible (true);
		titleBarView.setRightVisible (false);
		titleBarView.setClickCallback (new TitleBarView.ClickCallback () {

			@Override
			public void onRightClick () {

			}

			@Override
			public void onBackClick () {
				finish ();
			}
		});
	}

	private void initData() {
		CodeKbUtil = new KeyboardUtil(this);
		ArrayList<EditText> list = new ArrayList<EditText>();
		list.add(resultOne);
		list.add(resultTwo);
		list.add(resultThree);
		list.add(resultFour);
		list.add(resultFive);
		list.add(resultSix);
		list.add(resultText);
		CodeKbUtil.setListEditText(list);
		// TYPE_NULL gives these six fields no input type, so the system soft keyboard is not used
		// to type into them; resultText is left unchanged.
		resultOne.setInputType(InputType.TYPE_NULL);
		resultTwo.setInputType(InputType.TYPE_NULL);
		resultThree.setInputType(InputType.TYPE_NULL);
		resultFour.setInputType(InputType.TYPE_NULL);
		resultFive.setInputType(InputType.TYPE_NULL);
		resultSix.setInputType(InputType.TYPE_NULL);
		ResultHandle();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_back:
			finish ();
			break;
		default:
			break;
		}

	}

	private Intent resultIntent;
	@SuppressLint("HandlerLeak")
	public void ResultHandle() {
		// The no-argument Handler binds to the looper of the thread that creates it, which is the
		// main thread here, so handleMessage may update views.
		mhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 200:
					try {
						Log.i("hexy", resultFour.getText().toString());
						// Rechecked because the fields may have changed during the 100 ms delay.
						if (resultSix.getText() !=null && resultSix.getText().toString().length() >= 1) {
							// The contents of resultText, not the six boxes, are compared with the
							// stored value.
							String deviceCodeOne = resultText.getText().toString();
							Log.i("yizhengtong", "resultfour----->");
							// When isPhone is false the whole check is skipped, including the
							// clearing of the six boxes.
							if (DeviceUtils.isPhone(ShowResult.this)){
								String logincode = SPUtils.getValue(ShowResult.this,BaseData.USER_MSG,"loginAccount");
								// The stored check value is kept per account, keyed by login name
								// plus "encryptDeviceCode".
								String encryptDeviceCode = SPUtils.getValue(ShowResult.this,BaseData.USER_MSG,logincode + "encryptDeviceCode");
								// A mismatch shows a long toast in the centre of the screen.
								if (AESUtil.matches(deviceCodeOne, encryptDeviceCode)) {
									if (CheckNetWork.checkNetworkState(ShowResult.this)){
										resultIntent = getIntent();
										if (resultIntent != null) {
											Bundle resultBundle = resultIntent.getExtras();

											String userName = SPUtils.getValue(ShowResult.this,BaseData.USER_MSG,"loginAccount");
											// The request runs off the main thread, where Android
											// forbids network calls. The user name is read from
											// the same key as logincode.
											new AsynScanCode().execute(userName, resultBundle.getString("data"));
										}
										// MainActivity starts without waiting for the request, and
										// it starts even when getIntent returned null.
										Intent intent = new Intent();
										intent.setClass(ShowResult.this, MainActivity.class);
										startActivity(intent);
									} else {
										Toast.makeText(ShowResult.this,"请检查您的网络设置！",Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast toast = Toast.makeText(getApplicationContext(), "请与预设设备PIN码一致",
											Toast.LENGTH_LONG);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
								// The six boxes are cleared after each check, pass or fail;
								// resultText keeps its text.
								resultOne.setText("");
								resultTwo.setText("");
								resultThree.setText("");
								resultFour.setText("");
								resultFive.setText("");
								resultSix.setText("");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
		};
	}


	/**
	 * 将数据传递给服务器
	 */
	private void doScanCode(String userName,String Data){
		Log.i("yizhengtong",Data);
		// Both values are URL-encoded, so characters such as & or = cannot break the query string.
		String path = "https://api.service.example/scan/loginAuth?userName=" + encodeQueryValue(userName) + "&encryptData="+encodeQueryValue(Data);
		Log.i("yizhengtong", "username=" + userName + ",,,fileName="+Data);

		URL url;

		try {
			url = new URL(path);

			HttpURLConnection connection = (HttpURLConnection) url.openConnection();

			// Opening the input stream sends the GET request. The response body is not read, and
			// any failure is only printed.
			connection.getInputStream();

			connection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String encodeQueryValue(String value) {
		try {
			// String.valueOf turns null into the text "null", so encode never receives null.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Expects two parameters, the user name then the data, in the order doScanCode takes them.
	 */
	class AsynScanCode extends AsyncTask<String,Void,Void>{
		@Override
		protected Void doInBackground(String... params) {
			doScanCode(params[0],params[1]);
			return null;
		}
	}
}
