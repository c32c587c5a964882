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

	 /**
	  * Parses the whole stream as JSON and copies five strings from its "content" object. A
	  * missing key throws. Returns null only when the stream itself is null.
	  */
	 public static UpdateInfo toUpdateInfo(InputStream is) throws Exception {
		if (is != null) {
			UpdateInfo info;
			// The bytes are decoded with the platform default charset.
			String td = new String(readStream(is));
			is.close();
			JSONObject jsonObject;
			jsonObject = new JSONObject(td);
		    Log.i("tag",((JSONObject) jsonObject.getJSONObject("content")).getString("url"));
            Log.i("tag",((JSONObject) jsonObject.getJSONObject("content")).getString("appName"));
            Log.i("tag",((JSONObject) jsonObject.getJSONObject("content")).getString("versionCode"));
            Log.i("tag",((JSONObject) jsonObject.getJSONObject("content")).getString("versionName"));
            Log.i("tag",((JSONObject) jsonObject.getJSONObject("content")).getString("changLog"));
            info = new UpdateInfo();
            info.setUrl(((JSONObject) jsonObject.getJSONObject("content")).getString("url"));
            info.setAppName(((JSONObject) jsonObject.getJSONObject("content")).getString("appName"));
            info.setVersionCode(((JSONObject) jsonObject.getJSONObject("content")).getString("versionCode"));
            info.setVersionName(((JSONObject) jsonObject.getJSONObject("content")).getString("versionName"));
            info.setChangLog(((JSONObject) jsonObject.getJSONObject("content")).getString("changLog"));
			return info;
		} else {
			return null;
		}
		}

	/**
	 * Reads to the end of the stream in 1024-byte chunks and closes the input stream before
	 * returning.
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
