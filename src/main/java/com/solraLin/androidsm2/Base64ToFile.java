/*
 * Moves file bytes through Base64 text. getBase64FromFile reads a whole asset and encodes it, and
 * Base64ToFileInPrivate decodes such text and writes the bytes into the app's private files
 * directory. Both methods log an IOException and print its stack trace instead of throwing it.
 */
package com.solraLin.androidsm2;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.util.encoders.Base64;

public class Base64ToFile {
	private static final String TAG=Base64ToFile.class.getSimpleName();
		// base64字符串转化成文件到internal storage
		public static void Base64ToFileInPrivate(String base64Code,
				Context context, String filename) {
			byte[] buffer = base64Code.getBytes();
			byte[] decode = Base64.decode(buffer);
			try {
				// MODE_PRIVATE replaces any existing file of that name with the decoded bytes.
				FileOutputStream out = context.openFileOutput(filename,
						Context.MODE_PRIVATE);
				out.write(decode);
				out.close();
			} catch (IOException e) {
				Log.d(TAG, "base64保存出错--->"+e.toString());
				e.printStackTrace();
			}
		}

		// 将assets目录下的文件进行base64编码
		public static String getBase64FromFile(Context context, String fileName) {
			// The result stays empty if any IOException occurs, so an asset that cannot be read
			// and an empty asset both return "".
			String base64Result = "";
			try {
				InputStream in = context.getAssets().open(fileName);

				ByteArrayOutputStream out = new ByteArrayOutputStream(4096);
				int len = 0;
				byte[] b = new byte[4096];
				while (true) {
					// Each call reads up to 4096 bytes, and -1 marks the end of the stream. Only
					// the len bytes actually read are copied, so a short last chunk adds no stale
					// bytes.
					len = in.read(b);
					if (len == -1)
						break;
					out.write(b, 0, len);
				}
				in.close();
				out.close();

				byte[] bt = Base64.encode(out.toByteArray());
				base64Result = new String(bt);
				
				Log.d(TAG, "文件的base64编码--->"+base64Result);
			} catch (IOException e) {
				Log.d(TAG, "文件进行base64编码出错--->"+e.toString());
				e.printStackTrace();
			}

			return base64Result;
		}
}
