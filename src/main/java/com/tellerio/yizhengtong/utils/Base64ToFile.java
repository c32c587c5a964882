/*
 * Two Base64 helpers using Bouncy Castle. One decodes a Base64 string and writes the bytes to a
 * private app file; the other reads an asset fully and returns its Base64 text. Both log and
 * swallow IOException, and the reader then returns an empty string.
 */
package com.tellerio.yizhengtong.utils;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.util.encoders.Base64;

public class Base64ToFile {
	private static final String TAG = Base64ToFile.class.getSimpleName();

	public static void Base64ToFileInPrivate(String base64Code, Context context,
			String filename) {
		byte[] bytes = Base64.decode(base64Code.getBytes());
		try {
			// MODE_PRIVATE replaces any existing file of that name and keeps it readable only by
			// this app.
			FileOutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
			out.write(bytes);
			out.close();
		} catch (IOException e) {
			Log.d(TAG,"base64保存出错--->" + e.toString());
			e.printStackTrace();
		}
	}

	public static String getBase64FromFile(Context context, String filename) {
		String str = "";
		try {
			// Reads from the packaged assets, not from the private files written by
			// Base64ToFileInPrivate.
			InputStream in = context.getAssets().open(filename);
			ByteArrayOutputStream baos = new ByteArrayOutputStream(4096);

			/**
			 * 复制文件内容到byte数组当中
			 */
			byte[] buff = new byte[4096];
			int read = 0;
			while ((read = in.read(buff)) != -1) {
				baos.write(buff, 0, read);
			}
			in.close();
			baos.close();

			// Every 3 input bytes become 4 Base64 characters, so a 6-byte asset yields an
			// 8-character string.
			str = new String(Base64.encode(baos.toByteArray()));
			Log.d(TAG, "文件的base64编码--->" + str);
		} catch (IOException e) {
			Log.d(TAG, "文件进行base64编码出错--->" + e.toString());
			e.printStackTrace();
		}

		// An empty string means the asset could not be read or held no bytes.
		return str;
	}
}
