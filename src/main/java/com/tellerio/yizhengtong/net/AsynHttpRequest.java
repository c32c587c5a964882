/*
 * Runs a background HTTP POST that sends a mobile number and password as a form to a user
 * endpoint, and acts on the JSON reply on the UI thread. Callers pass three strings to execute, in
 * order: number, password, and the last path segment of the endpoint. A waiting dialog is shown
 * before the request and dismissed after it. On the success code, the returned content id is saved
 * in the "user_msg" preferences, added to the caller's intent, that intent is started and the
 * activity is finished; otherwise a toast shows the server message or a generic error.
 */
package com.tellerio.yizhengtong.net;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tellerio.yizhengtong.R;
import com.tellerio.yizhengtong.data.BaseData;
import com.tellerio.yizhengtong.utils.SPUtils;
import com.tellerio.yizhengtong.view.WaittingDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * http请求
 *
 */
public class AsynHttpRequest extends AsyncTask<String, Void, String> {
	/**
	 * Host activity, used for the dialog, toasts, preferences, starting the intent and finishing
	 * itself.
	 */
	private Activity ac;
	/**
	 * Destination supplied by the caller; it is launched only on the success code, carrying the
	 * "id" extra.
	 */
	private Intent intent;
	private Dialog loading;

	public AsynHttpRequest(Activity ac, Intent intent) {
		this.ac = ac;
		this.intent = intent;

		// The dialog is built here so onPreExecute can fill and show it and onPostExecute can
		// dismiss the same instance.
		loading = new Dialog(ac, R.style.loading_dialog);
	}

	protected void onPreExecute() {
		super.onPreExecute();
		WaittingDialog.createCustomDialog(ac, "请稍后...", loading).show();
	}

	@Override
	protected String doInBackground(String... params) {
		// params needs at least three entries; with fewer, indexing throws on the background
		// thread.
		String resultString = doHttpPost(params[0], params[1], params[2]);
		return resultString;
	}

	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		loading.dismiss();

		Log.d("kazhengtong", "result----->" + result);
		String id = "";
		// An empty result means doHttpPost failed or read nothing, because it returns "" after any
		// exception.
		if (!TextUtils.isEmpty(result)) {

			try {
				JSONObject js = new JSONObject(result);
				// A missing errCode throws JSONException, which ends in the generic toast.
				String errCode = js.getString("errCode");

				if (errCode.equals(BaseData.SECCUSS_CODE)) {
					// get().toString() accepts either a numeric or a string id, so 42 becomes
					// "42".
					id = js.getJSONObject("content").get("id").toString();
					SPUtils.setValue(ac, "user_msg", "id", id);

					intent.putExtra("id", id);
					ac.startActivity(intent);
					ac.finish();

				} else {
					// A reply without resultMessage also throws JSONException and shows the
					// generic toast.
					String resultMsg = js.getString("resultMessage");
					Toast.makeText(ac, resultMsg, Toast.LENGTH_SHORT).show();

				}

				Log.d("hujun", "id--->" + id + "  errCode-->" + errCode);

			} catch (JSONException e) {

				Log.d("hujun", "e--->" + e.toString());
				Toast.makeText(ac, "网络或服务异常，请稍后再试！", Toast.LENGTH_SHORT).show();

			}

		} else {
			Toast.makeText(ac, "网络或服务异常，请稍后再试！", Toast.LENGTH_SHORT).show();
		}
	}

	private String doHttpPost(String number, String pw, String methodNam) {
		String result = "";
		String urlString = "https://api.service.example/user/" + methodNam;
		// Uri.encode escapes both fields, so a password such as "a&b" is sent as "a%26b" and
		// cannot split the form.
		String body = "mobile=" + Uri.encode(number) + "&password=" + Uri.encode(pw);
		Log.i("hexy", "urlString-->https://api.service.example/user/" + methodNam);
		try {
			URL url = new URL(urlString);
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();
			// The method and body must be written before getInputStream sends the request and
			// reads the reply.
			postForm(urlConnection, body);

			InputStreamReader in = new InputStreamReader(
					urlConnection.getInputStream());
			// 获得读取的内容
			BufferedReader bufferedReader = new BufferedReader(in);
			String readerLine;
			// Lines are joined without separators, so line breaks in the reply are dropped before
			// JSON parsing.
			while ((readerLine = bufferedReader.readLine()) != null) {
				result += readerLine;
				Log.i("hexy", "regist,result---->" + result);
			}

			in.close();
			urlConnection.disconnect();

		} catch (Exception e) {

			// Any failure, including an error status that makes getInputStream throw, leaves
			// result holding whatever was read, usually "".
			Log.d("hujun", "e---->" + e.toString());
			e.printStackTrace();
		}

		return result;
	}

	/** Sends body as the form of a POST on this connection, so that it stays out of the URL. */
	public static void postForm(HttpURLConnection urlConnection, String body) throws IOException {
		// setDoOutput must be set before getOutputStream, and closing the stream completes the
		// body.
		urlConnection.setRequestMethod("POST");
		urlConnection.setDoOutput(true);
		urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = urlConnection.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
	}
}
