/*
 * Collects a name, an email and an ID card number from three input fields, plus a camera picture,
 * checks them and hands them to VolleyNetUtils for upload. The photo button starts the system
 * camera with TAKE_PHOTO, and onActivityResult keeps the returned bitmap in photo and shows it.
 * The commit button validates everything and adds the built request to mqueue, passing the loading
 * dialog along.
 */
package com.tellerio.yizhengtong.authe;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.tellerio.yizhengtong.R;
import com.tellerio.yizhengtong.main.BaseActivity;
import com.tellerio.yizhengtong.net.VolleyNetUtils;
import com.tellerio.yizhengtong.utils.CheckNetWork;
import com.tellerio.yizhengtong.utils.FilterUtils;
import com.tellerio.yizhengtong.utils.ToastUtil;
import com.tellerio.yizhengtong.view.EditTextWithClearBtn;
import com.tellerio.yizhengtong.view.TitleBarView;

/**
 * 身份证认证：姓名、邮箱、身份证号和身份证照片
 */
public class IdCardAuthe extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code matched in onActivityResult to recognise the camera's answer.
	 */
	private static final int TAKE_PHOTO = 1;
	private TitleBarView titleBarView;
	private EditTextWithClearBtn nameEd, emailEd, idcardEd;
	private ImageView photoIv;
	/**
	 * Null until a picture is returned; a later capture replaces it, and commit refuses to submit
	 * while it is null.
	 */
	private Bitmap photo;
	private Dialog loading;
	private RequestQueue mqueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.idcard_authe_layout);
		// One queue per screen, created before any commit can add requests to it.
		mqueue = Volley.newRequestQueue(this);
		initView();
	}

	private void initView() {
		titleBarView = (TitleBarView) findViewById(R.id.titleBar);
		titleBarView.setTitle("身份证认证");
		titleBarView.setRightVisible(false);
		titleBarView.setClickCallback(new TitleBarView.ClickCallback() {
			@Override
			public void onBackClick() {
				finish();
			}

			@Override
			public void onRightClick() {
			}
		});
		loading = new Dialog(this, R.style.loading_dialog);
		nameEd = (EditTextWithClearBtn) findViewById(R.id.idcard_name_ed);
		emailEd = (EditTextWithClearBtn) findViewById(R.id.idcard_email_ed);
		idcardEd = (EditTextWithClearBtn) findViewById(R.id.idcard_number_ed);
		photoIv = (ImageView) findViewById(R.id.idcard_photo_iv);
		((Button) findViewById(R.id.idcard_photo_btn)).setOnClickListener(this);
		((Button) findViewById(R.id.idcard_commit_btn)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.idcard_photo_btn:
			// No output location is given, so the camera returns only a small bitmap in the data
			// extra.
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
			break;
		case R.id.idcard_commit_btn:
			commit();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture or a result without the data extra leaves any earlier photo in
		// place.
		if (requestCode == TAKE_PHOTO && resultCode == RESULT_OK && data != null && data.hasExtra("data")) {
			photo = (Bitmap) data.getExtras().get("data");
			photoIv.setImageBitmap(photo);
		}
	}

	/**
	 * Checks run in order: all fields filled, email, ID number, photo, network.
	 */
	private void commit() {
		String name = nameEd.getText().toString();
		String email = emailEd.getText().toString();
		String cardId = idcardEd.getText().toString();
		// Only the first failing check shows its toast; the request is built and queued only when
		// every check passes.
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(email) || TextUtils.isEmpty(cardId)) {
			ToastUtil.showToast(this, R.string.info_no_ennough);
		} else if (!FilterUtils.isEmail(email)) {
			ToastUtil.showToast(this, R.string.email_format_error);
		} else if (!FilterUtils.isIDNumber(cardId)) {
			ToastUtil.showToast(this, R.string.idCard_format_error);
		} else if (photo == null) {
			ToastUtil.showToast(this, "请拍摄身份证照片！");
		} else if (!CheckNetWork.checkNetworkState(this)) {
			ToastUtil.showToast(this, R.string.check_internet);
		} else {
			mqueue.add(new VolleyNetUtils(this).doComitInformation(email, name, cardId, photo, loading));
		}
	}
}
