/*
 * Java front end to native SM2 routines. Loading the class loads four native libraries. Each
 * public wrapper allocates a fixed-size output buffer, passes it with the lengths to a native
 * method, logs the return code and returns either the buffer or the code. installCert has to write
 * the certificate into the files directory before connect, because connect builds its path there.
 * byte2hex turns buffers into uppercase hex for the logs.
 */
package com.solraLin.androidsm2;

import android.content.Context;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

import org.bouncycastle.util.encoders.Base64;

public class Sm2Utils {
	public static final String TAG=Sm2Utils.class.getSimpleName();
	static {
		// Runs once, when the class is first used. A missing library throws UnsatisfiedLinkError,
		// and every native method below depends on these loads.
		System.loadLibrary("cryptowj");
		System.loadLibrary("sm2");
		System.loadLibrary("WGSM2soft");
		System.loadLibrary("AndroidSM2");
	}

	/**
	 *  连接证书函数，前提要先把证书导入到应用的files目录，具体看installCert
	 * @param context 上下文
	 * @param pin 证书的pin码
	 * @param certName 证书文件的名字
	 * @return 原生接口的返回码
	 */
	public int connect(Context context,String pin,String certName){
		//证书绝对路径
		String certPath=context.getFilesDir().getAbsolutePath()+"/"+certName;
		// certPath is the same place where installCert's openFileOutput writes, for example
		// filesDir/sm2soft.pfx.
		int Ret = startConnect(pin, certPath);
		Log.d(TAG, "连接证书-->"+Ret);
		return Ret;
	}
	
	public native int startConnect(String pin, String certPath);
	
	/**
	 *  签名
	 * @param str 签名的字符串
	 * @return 签名信息
	 */
		public byte[] sign(String str){
		// Native code fills this 64-byte buffer. The return code is only logged, so on failure the
		// caller still gets the array, with zeros wherever nothing was written.
		byte[] pbSignData=new byte[64];
		// getBytes uses the platform default charset, so the same string has to be encoded the
		// same way for sign and for verify.
		byte[] data=str.getBytes();
		int Ret=ECCSign(data, data.length, pbSignData);
		Log.d(TAG, "签名-->"+Ret);
		Log.d(TAG, "签名结果-->"+byte2hex(pbSignData, pbSignData.length));
		return pbSignData;
	}
	public  native int ECCSign(byte[] pData,int iDataLen,byte[] pbSignData);
	
	/**
	 * 获取证书
	 */
		public byte[] readCertData(int Enc){
			byte[] cert=new byte[2048];
			// Ret is used as the certificate length for the hex log, but the whole 2048-byte array
			// is returned, so callers also get the bytes past the certificate.
			int Ret =ReadCert(Enc, cert);
			Log.d(TAG, "读取证书-->"+Ret);
			Log.d(TAG, "Cert-->"+byte2hex(cert, Ret));
			return cert;
	}
	public  native int ReadCert(int Enc,byte[] cert);
	
	/**
	 * 验签
	 */
		public int verify(String str,byte[] sign,byte[] cert){
		byte[] data=str.getBytes();
		// Full array lengths are passed, so the 64-byte signature and the 2048-byte buffer from
		// readCertData go in whole.
		int Ret=ECCVerify(data, data.length, sign, sign.length, cert, cert.length);
		Log.d(TAG, "验签-->"+Ret);
		return Ret;
	}
	public  native int ECCVerify(byte[] pbData,int iDataLen,byte[] pbSignData,int iSignDataLen,byte[] CertInfo,int iCertLen);
	
	/**
	 * 修改密码
	 */
		public int changPin(String filepath,String oldPin,String newPin){
		int Ret=ChangePin(filepath, oldPin, newPin);
		Log.d(TAG, "修改pin码-->"+Ret);
		return Ret;
	}
	public  native int ChangePin(String filepath,String oldPin,String newPin);
	
	
	
	/**
	 * 加密函数
	 */
		public byte[] encrypt(byte[] Cert,String str){
		// The output holds the plaintext's byte count plus 96 bytes, so "hahhahah" gives 104.
		byte[] data=str.getBytes();
		byte[] EnData=new byte[data.length+96];
		int Ret=ECCEncrypt(Cert, Cert.length, data, data.length, EnData);
		Log.d(TAG, "加密-->"+Ret);
		Log.d(TAG, "加密密文-->"+byte2hex(EnData, EnData.length));
		return EnData;
	}
		
		public native int ECCEncrypt(byte[] Cert,int certLen,byte[] data,int dataLen,byte[] pEnData);
		
		/**
		 * 解密
		 */
		public byte[] decrypt(byte[] dec){
			// Reverses encrypt's 96-byte overhead, so a 104-byte ciphertext gives an 8-byte
			// buffer. Input shorter than 96 bytes makes the size negative and throws
			// NegativeArraySizeException.
			byte[] EnData=new byte[dec.length-96];
			int Ret=ECCDecrypt(dec, dec.length, EnData);
			Log.d(TAG, "解密-->"+Ret);
			return EnData;
		}
		public  native int ECCDecrypt(byte[] dec,int inLen,byte[] EnData);
		

		public  String byte2hex(byte [] b,int len) { 
			String hs = ""; 
			String tmp = ""; 
			for (int n = 0; n < len; n++) { 
				// Masking with 0xFF turns a negative byte into 0..255, and one-digit results get a
				// leading zero. For example, byte -1 becomes ff and byte 10 becomes 0a; both are
				// uppercased at the end.
				tmp = (Integer.toHexString(b[n] & 0XFF)); 
				if (tmp.length() == 1) { 
					hs = hs + "0" + tmp; 
				} else { 
					hs = hs + tmp; 
				} 
			} 
			hs=hs.toUpperCase(); 
			return hs; 
		}
		
		/**
		 * Does the same conversion over the whole array instead of the first len bytes.
		 */
		public static  String byte2hex(byte [] b) { 
			String hs = ""; 
			String tmp = ""; 
			for (int n = 0; n < b.length; n++) { 
				tmp = (Integer.toHexString(b[n] & 0XFF)); 
				if (tmp.length() == 1) { 
					hs = hs + "0" + tmp; 
				} else { 
					hs = hs + tmp; 
				} 
			} 
			hs=hs.toUpperCase(); 
			return hs; 
		}
		
		// base64字符串转化成文件到internal storage
		public static void installCert(Context context, String base64Code,
				String filename) {
			// Same decode-and-write as Base64ToFileInPrivate, but with the context and text
			// arguments in a different order.
			byte[] buffer = base64Code.getBytes();
			byte[] decode = Base64.decode(buffer);
			try {
				FileOutputStream out = context.openFileOutput(filename,
						Context.MODE_PRIVATE);
				out.write(decode);
				out.close();
			} catch (IOException e) {
				Log.d(TAG, "base64保存出错--->"+e.toString());
				e.printStackTrace();
			}
		}
		
		public byte[] getPriKey(){
			// Native code fills this 32-byte buffer. As with sign, a failure shows only in the
			// logged return code.
			byte[] prikey=new byte[32];
			int flag=GetPriKey(prikey);
			Log.d(TAG, "获取私钥--->"+flag);
			return prikey;
		}
		public  native int GetPriKey(byte[] priKey);
}
