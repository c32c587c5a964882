/*
 * Builds Volley POST requests for certificate download and install, identity submission with an ID
 * photo, and profile photo upload. Each method returns a configured StringRequest without sending
 * it, so the caller must add it to a queue. The response listeners parse errCode: on success the
 * certificate flow saves the pin code and installs the certificate, identity submission records a
 * start time and moves to AutheProgress, and photo upload only toasts. Known error codes map to
 * specific toasts. The two photo methods show the loading dialog passed in, and every branch in
 * their listeners dismisses it.
 */
package com.tellerio.yizhengtong.net;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.tellerio.yizhengtong.R;
import com.tellerio.yizhengtong.authe.AutheProgress;
import com.tellerio.yizhengtong.data.BaseData;
import com.tellerio.yizhengtong.main.AppManager;
import com.tellerio.yizhengtong.utils.SPUtils;
import com.tellerio.yizhengtong.view.WaittingDialog;
import com.solraLin.androidsm2.Sm2Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类提供volley请求，包括证书绑定，实名认证，头像认证
 * 
 *
 */
public class VolleyNetUtils {
	/**
	 * Used for toasts, preferences, certificate installation and starting activities; the
	 * listeners keep this reference until the request finishes.
	 */
	private Context context;

	public VolleyNetUtils(Context context) {
		super();
		this.context = context;
	}

	/**
	 * 证书下载绑定功能
	 * 
	 * @param userName
	 * @return
	 */
	public StringRequest downLoadCertVolley(final String userName) {

		String url = "https://api.service.example/user/downloadCert";
		Log.i("kazhengtong", "downLoadCertVolley,url--->" + url);
		StringRequest stringRequest = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							// Any other code shows system_error without saving or installing
							// anything.
							if (obj.getString("errCode").equals(BaseData.SECCUSS_CODE)) {
								// pfxCert is a base64 string handed to installCert together with
								// userName; pinCode is saved under returnEncryptCode in user_msg
								// before the install.
								String base64 = obj.getJSONObject("content")
										.get("pfxCert").toString();
								String pincode = obj.getJSONObject("content")
										.get("pinCode").toString();

								SPUtils.setValue(context, "user_msg",
										"returnEncryptCode", pincode);

								Sm2Utils.installCert(context, base64, userName);

								/** 证书绑定 */
							} else {
								Toast.makeText(context, R.string.system_error,
										Toast.LENGTH_SHORT).show();

							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(context, R.string.system_error,
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Log.i("kazhengtong", "onErrorResponse----》"
								+ volleyError);
						Toast.makeText(context, R.string.internet_visit_erro,
								Toast.LENGTH_SHORT).show();

					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				// Volley form-encodes this map into the POST body; only username varies, and the
				// other three fields are fixed strings.
				Map<String, String> map = new HashMap<String, String>();
				map.put("username", userName);
				map.put("installDevice", "0000");
				map.put("imieNum", "111111");
				map.put("paramMd5", "222222");

				return map;
			}
		};

		/** 可设置请求时间，重连次数 */
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(50 * 1000, 1, 1.0f));
		return stringRequest;
	}

	/**
	 * 提交身份证信息，实名认证
	 * 
	 * @param email
	 * @param name
	 * @param cardId
	 * @param bitmap
	 * @return
	 */
	public StringRequest doComitInformation(final String email,
			final String name, final String cardId, final Bitmap bitmap,
			final Dialog loading) {
		// Stays null when photo encoding throws, so callers must check before queueing.
		StringRequest stringRequest = null;
		// Shown before encoding, so it also covers the JPEG compression time.
		WaittingDialog.createCustomDialog(context, "正在提交...", loading).show();
		try {

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Quality 100 keeps full JPEG quality; Base64.DEFAULT inserts line breaks, which form
			// encoding then escapes.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
			byte[] b = Base64.encode(out.toByteArray(), Base64.DEFAULT);
			// Base64 output is ASCII, so the platform default charset decodes it unchanged.
			final String photo = new String(b);

			// These preferences are written before sending and remain even if the submission
			// fails.
			SPUtils.setValue(context, "user_msg", "email", email);
			SPUtils.setValue(context, "user_msg", "name", name);
			SPUtils.setValue(context, "user_msg", "cardId", cardId);

			String url = "https://api.service.example/user/cerApply";
			stringRequest = new StringRequest(Method.POST, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								Log.i("kazhegntong", "提交身份证，onResponse--->"
										+ response);
								JSONObject obj = new JSONObject(response);
								String state = obj.getString("errCode");
								if (state.equals(BaseData.SECCUSS_CODE)) {

									Toast.makeText(context,
											R.string.commit_success,
											Toast.LENGTH_SHORT).show();
									loading.dismiss();

									// Records the submission time in authe_msg using
									// AutheProgress's formatter.
									SPUtils.setValue(context, "authe_msg",
											"startTime", AutheProgress.getCurrentTime());
									Intent intent = new Intent(context,
											AutheProgress.class);
									intent.putExtra("register", "register");
									context.startActivity(intent);
									// Finishes AppManager's current activity, which is not
									// necessarily this context.
									AppManager.getAppManager()
											.currentActivity().finish();

								} else if (state.equals("459")) {

									Toast.makeText(context,
											R.string.commit_fail_account,
											Toast.LENGTH_SHORT).show();
									loading.dismiss();
								} else if (state.equals("454")) {

									Toast.makeText(context,
											R.string.commit_fail_account_form,
											Toast.LENGTH_SHORT).show();
									loading.dismiss();
								} else {
									Toast.makeText(context,
											R.string.system_error,
											Toast.LENGTH_SHORT).show();
									loading.dismiss();
								}

							} catch (JSONException e) {
								e.printStackTrace();
								loading.dismiss();
								Toast.makeText(context, R.string.system_error,
										Toast.LENGTH_SHORT).show();
							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							Log.i("kazhengtong", "提交身份证信息,onErrorResponse--->"
									+ volleyError);
							loading.dismiss();
							Toast.makeText(context, R.string.commit_fail,
									Toast.LENGTH_SHORT).show();
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();

					map.put("email", email);
					map.put("name", name);
					map.put("cardPhoto", photo);
					// mobile is read from preferences when Volley builds the body, not taken from
					// the arguments.
					map.put("mobile", SPUtils.getValue(context, "user_msg", "loginAccount"));
					map.put("cardId", cardId);

					return map;
				}
			};
			/** 可设置请求时间，重连次数 */
			stringRequest
					.setRetryPolicy(new DefaultRetryPolicy(50 * 1000, 1, 1.0f));
		} catch (IOException e) {

			e.printStackTrace();
		}

		return stringRequest;
	}

	public static String getCurrentTime() {
		// Uses the default locale and time zone; for example, 3 March at 14:05 formats as "03/03
		// 14:05".
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm");
		return sdf.format(new Date());
	}

	/**
	 * 提交头像，头像认证
	 * 
	 * @param username
	 *            电话号码
	 * @param bitmap
	 * @return
	 */
	public StringRequest doCommitHeadline(final String username,
			final Bitmap bitmap, final Dialog loading) {
		StringRequest stringRequest = null;
		// Same dialog contract as doComitInformation: shown here and dismissed only by the
		// listeners.
		WaittingDialog.createCustomDialog(context, "正在提交...", loading).show();
		try {

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
			byte[] b = Base64.encode(out.toByteArray(), Base64.DEFAULT);
			final String photo = new String(b);

			String url = "https://api.service.example/user/updateUser";
			Log.i("kazhengtong", "url,头像修改---->" + url);
			// No retry policy is set here, so Volley's defaults apply, unlike the other two
			// requests.
			stringRequest = new StringRequest(Method.POST, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								Log.i("kazhegntong", "提交头像信息，onResponse--->"
										+ response);
								JSONObject obj = new JSONObject(response);
								String state = obj.getString("errCode");
								// Success only toasts and dismisses, with no navigation or stored
								// state.
								if (state.equals(BaseData.SECCUSS_CODE)) {

									Toast.makeText(context,
											R.string.commit_success,
											Toast.LENGTH_SHORT).show();
									loading.dismiss();

								} else if (state.equals("459")) {

									Toast.makeText(context,
											R.string.commit_fail_account,
											Toast.LENGTH_SHORT).show();
									loading.dismiss();
								} else if (state.equals("454")) {

									Toast.makeText(context,
											R.string.commit_fail_account_form,
											Toast.LENGTH_SHORT).show();
									loading.dismiss();
								} else {
									Toast.makeText(context,
											R.string.system_error,
											Toast.LENGTH_SHORT).show();
									loading.dismiss();
								}

							} catch (JSONException e) {
								e.printStackTrace();
								loading.dismiss();
								Toast.makeText(context, R.string.system_error,
										Toast.LENGTH_SHORT).show();
							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							Log.i("kazhengtong", "提交头像转换信息,onErrorResponse--->"
									+ volleyError);
							loading.dismiss();
							Toast.makeText(context, R.string.commit_fail,
									Toast.LENGTH_SHORT).show();

						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("username", username);
					map.put("photo", photo);
					return map;
				}
			};
		} catch (IOException e) {

			e.printStackTrace();
		}
		return stringRequest;
	}

}
