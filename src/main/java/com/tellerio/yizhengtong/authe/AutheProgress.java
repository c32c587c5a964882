/*
 * Shows how far an identity review has got, and lets the user act on the result. initView looks up
 * the title bar, icons, time texts and buttons. initData then reads the launching Intent and picks
 * one of three layouts: passed, rejected or still in review. A separate "register" extra shows the
 * in-review look with a locally stored submit time. The two action buttons either send the user
 * back to pick an authentication type or queue a certificate download and move on to InputPinKey.
 * The title bar's right button returns to Login.
 */
package com.tellerio.yizhengtong.authe;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.tellerio.yizhengtong.R;
import com.tellerio.yizhengtong.data.BaseData;
import com.tellerio.yizhengtong.login.InputPinKey;
import com.tellerio.yizhengtong.login.Login;
import com.tellerio.yizhengtong.main.BaseActivity;
import com.tellerio.yizhengtong.net.VolleyNetUtils;
import com.tellerio.yizhengtong.utils.SPUtils;
import com.tellerio.yizhengtong.view.TitleBarView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 认证审核进度界面
 */
public class AutheProgress extends BaseActivity implements View.OnClickListener {

	/**
	 * 审核状态title
	 */
	private TitleBarView		autheTitleBar;
	/**
	 * 返回重新认证
	 */
	private Button				autheAgainBtn;
	/**
	 * 返回认证成功
	 */
	private Button				activateDeviceBtn;

	/**
	 * 审核信息及各阶段时间
	 */
	private TextView			rejectcMsgTv, startTimeTv, authTimeTv, doneTimeTv;
	/**
	 * 审核状态图标
	 */
	private ImageView			autheStateIv;
	/**
	 * 认证进度条
	 */
	private ImageView			progressBarIv;

	private String				keyText;
	/**
	 * Review message from the server. It is shown only in the rejected layout.
	 */
	private String				checkMsg;
	/**
	 * Both times are already converted to MM/dd HH:mm by timeFomatUtils, or are null when the
	 * Intent value could not be parsed.
	 */
	private String				startTime, checkTime;
	private static final String	TAG	= AutheProgress.class.getSimpleName();
	/**
	 * Created at the end of initData and used only by the activate button in onClick.
	 */
	private RequestQueue		mRequestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authe_progress_main);
		// Must come after initView, because initData writes into the views that initView looks up.
		initView();
		initData();

	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			// Only a caller that sets "curProgress" gets the server times and message. The
			// "register" path shows the submit time stored by VolleyNetUtils.
			if (intent.hasExtra("curProgress")) {
				String curProgress = intent.getExtras().getString("curProgress");
				checkMsg = intent.getExtras().getString("checkMsg");
				// Server times arrive as yyyy-MM-dd HH:mm:ss and are shown as month/day
				// hour:minute, so the year and seconds are dropped.
				checkTime = timeFomatUtils(intent.getExtras().getString("checkTime"));

				startTime = timeFomatUtils(intent.getExtras().getString("startTime"));
				Log.d("yizhengtong", "checkMsg--->" + checkMsg);

				// "3" means passed and "2" means rejected. Any other value, including a missing or
				// empty one, falls through to the in-review layout.
				if (!TextUtils.isEmpty(curProgress) && curProgress.equals("3")) {
					autheDone();
				} else if (!TextUtils.isEmpty(curProgress) && curProgress.equals("2")) {
					rejectMsg();
				} else {
					autheing();
				}
			} else if (intent.hasExtra("register")) {
				// No server state on this path, so it copies the in-review look by hand. The start
				// time comes from SPUtils under BaseData.AUTHE_MSG, and the review and done times
				// stay blank.
				autheStateIv.setImageResource(R.drawable.count_down_icon);
				progressBarIv.setImageResource(R.drawable.authe_progress_iv_icon);
				startTime = SPUtils.getValue(this, BaseData.AUTHE_MSG, "startTime");
				startTimeTv.setText(startTime);
				authTimeTv.setText("");
				doneTimeTv.setText("");

				rejectcMsgTv.setVisibility(View.VISIBLE);
				autheAgainBtn.setVisibility(View.GONE);
				activateDeviceBtn.setVisibility(View.GONE);
			}

		}
		// 实例化一个RequestQueue对象
		mRequestQueue = Volley.newRequestQueue(this);
	}

	/**
	 * 认证中
	 */
	private void autheing() {
		// In-review layout. Both action buttons are hidden, so the user can only leave through the
		// title bar, and the done time stays empty.
		autheStateIv.setImageResource(R.drawable.count_down_icon);
		progressBarIv.setImageResource(R.drawable.authe_progress_iv_icon);
		startTimeTv.setText(startTime);
		authTimeTv.setText(checkTime);
		doneTimeTv.setText("");
		autheAgainBtn.setVisibility(View.GONE);
		rejectcMsgTv.setVisibility(View.VISIBLE);
		activateDeviceBtn.setVisibility(View.GONE);
	}

	/**
	 * 审核未通过，显示原因
	 */
	private void rejectMsg() {
		autheStateIv.setImageResource(R.drawable.authe_state_fail);
		progressBarIv.setImageResource(R.drawable.authe_progressbar_fail);
		startTimeTv.setText(startTime);
		authTimeTv.setText(checkTime);
		// The finish time shown for a rejection is the device's current time, not a value from the
		// server.
		doneTimeTv.setText(getCurrentTime());

		rejectcMsgTv.setVisibility(View.VISIBLE);
		Log.i("yizhengtong", "checkMsg----->" + checkMsg);
		// An empty server message is replaced by a fixed prompt asking the user to resubmit their
		// documents.
		if (checkMsg.equals("")) {
			rejectcMsgTv.setText("审核未通过原因未知，请重新提交认证资料");
		} else {
			rejectcMsgTv.setText(checkMsg);
		}
		autheAgainBtn.setVisibility(View.VISIBLE);
		activateDeviceBtn.setVisibility(View.GONE);

	}
	
	/**
	 * Uses the same MM/dd HH:mm pattern as timeFomatUtils, so all three time fields read alike. It
	 * formats in the device's default locale and time zone.
	 */
	public static String getCurrentTime() {
		  //获取当前程序被调用该函数时的系统日期和时间
		  Date date = new Date();   
		  //创建对象，指定输出格式
		  SimpleDateFormat simp = new SimpleDateFormat("MM/dd HH:mm");  
		  //输出月/日 时:分格式的时间
		  return simp.format(date);
	}
	
	

	/**
	 * 审核通过
	 */
	private void autheDone() {
		// Passed layout. Only the activate button is made visible, and autheAgainBtn keeps
		// whatever visibility the layout gives it, because this method does not touch it.
		autheStateIv.setImageResource(R.drawable.authe_state_ok);
		progressBarIv.setImageResource(R.drawable.authe_progressbar_done);
		startTimeTv.setText(startTime);
		authTimeTv.setText(checkTime);
		doneTimeTv.setText("");
		rejectcMsgTv.setVisibility(View.GONE);
		activateDeviceBtn.setVisibility(View.VISIBLE);

	}

	private void initView() {
		autheTitleBar = (TitleBarView) findViewById(R.id.authe_progress_Bar);

		autheTitleBar.setRightVisible(true);
		autheTitleBar.setTitle("审核状态");
		// The left button is hidden and the right one shown, so the title bar's only way out is
		// the right button, which leads to Login.
		autheTitleBar.setLeftVisible(false);

		autheTitleBar.setClickCallback(new TitleBarView.ClickCallback() {

			@Override
			public void onRightClick() {
				Intent intent = new Intent();
				intent.setClass(AutheProgress.this, Login.class);
				// With CLEAR_TOP, an existing Login in the task is brought forward and the
				// activities above it are closed. finish() also drops this screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}

			@Override
			public void onBackClick() {

			}
		});

		autheAgainBtn = (Button) findViewById(R.id.return_authe_again);
		activateDeviceBtn = (Button) findViewById(R.id.return_authe_success);
		rejectcMsgTv = (TextView) findViewById(R.id.show_auth_msg);
		startTimeTv = (TextView) findViewById(R.id.authe_start_time);
		authTimeTv = (TextView) findViewById(R.id.authe_end_time);
		doneTimeTv = (TextView) findViewById(R.id.authe_done_time);
		autheStateIv = (ImageView) findViewById(R.id.authe_progress_icon);
		progressBarIv = (ImageView) findViewById(R.id.authe_progress_state);

		autheAgainBtn.setOnClickListener(this);
		activateDeviceBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.return_authe_again:
			// After a rejection, the user picks an authentication type again, and this screen is
			// finished so it is not left on the back stack.
			intent.setClass(this, ChoiceAuthe.class);
			startActivity(intent);
			finish();
			break;

		case R.id.return_authe_success:
			// The account name comes from SPUtils under "user_msg"/"loginAccount". The request is
			// only queued, and the screen moves to InputPinKey without waiting for the response.
			String userName = SPUtils.getValue(AutheProgress.this, "user_msg", "loginAccount");
			VolleyNetUtils volleyNetUtils = new VolleyNetUtils(this);
			StringRequest downLoadRequest = volleyNetUtils.downLoadCertVolley(userName);
			mRequestQueue.add(downLoadRequest);
			intent.setClass(this, InputPinKey.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * yyyy-MM-dd HH:mm:ss格式转化成MM/dd HH:mm格式
	 * 
	 * @param date2 yyyy-MM-dd HH:mm:ss格式的时间
	 * @return MM/dd HH:mm格式的时间，解析失败时为null
	 */
	public static String timeFomatUtils(String date2) {
		// Stays null if parsing fails. Only ParseException is caught, so the caller receives null
		// rather than an error.
		String dataString = null;
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // 输入的时间格式
		Date date;
		try {
			date = sdf1.parse(date2);

			SimpleDateFormat sdf2 = new SimpleDateFormat("MM/dd HH:mm"); // 转化后的时间格式
			dataString = sdf2.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "datastring------>" + dataString);
		return dataString;

	}

}
