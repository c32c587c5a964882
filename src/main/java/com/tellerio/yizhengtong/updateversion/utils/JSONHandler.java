/*
 * Turns an update-check response into an UpdateInfo. The stream is read to its end, decoded as
 * text and parsed as JSON, and five string fields of its "content" object are copied into the
 * result. A null stream yields null, while malformed JSON or a missing key surfaces as an
 * exception from the org.json calls to the caller.
 */
package com.tellerio.yizhengtong.updateversion.utils;

import android.util.Log;

import com.tellerio.yizhengtong.data.UpdateInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * JSON处理类，JSON字符串到更新信息对象的转换
 */
public class JSONHandler {

	 public static UpdateInfo toUpdateInfo(InputStream is) throws Exception {
		if (is != null) {
			// new String(byte[]) decodes with the platform default charset, so non-ASCII text in
			// the response relies on that charset matching the server's encoding.
			String json = new String(readStream(is));
			is.close();
			JSONObject jsonObject = new JSONObject(json);
		    // Each getString throws if its key is absent, so a missing field stops the conversion
		    // here, before any UpdateInfo is built.
		    Log.i("tag",jsonObject.getJSONObject("content").getString("url"));
            Log.i("tag",jsonObject.getJSONObject("content").getString("appName"));
            Log.i("tag",jsonObject.getJSONObject("content").getString("versionCode"));
            Log.i("tag",jsonObject.getJSONObject("content").getString("versionName"));
            Log.i("tag",jsonObject.getJSONObject("content").getString("changLog"));
            UpdateInfo info = new UpdateInfo();
            info.setUrl(jsonObject.getJSONObject("content").getString("url"));
            info.setAppName(jsonObject.getJSONObject("content").getString("appName"));
            // versionCode is kept as a string, so any numeric version comparison is left to
            // whoever reads UpdateInfo.
            info.setVersionCode(jsonObject.getJSONObject("content").getString("versionCode"));
            info.setVersionName(jsonObject.getJSONObject("content").getString("versionName"));
            info.setChangLog(jsonObject.getJSONObject("content").getString("changLog"));
			return info;
		} else {
			return null;
		}
		}

	/**
	 * Copies the stream into a byte array in 1024-byte chunks until read returns -1, then closes
	 * the stream; e.g. a 2500-byte body takes reads of 1024, 1024 and 452 bytes.
	 */
	private static byte[] readStream(InputStream inputStream)
			throws IOException {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inputStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		inputStream.close();
		outStream.close();
		return outStream.toByteArray();
	}

}
