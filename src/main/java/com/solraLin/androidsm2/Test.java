/*
 * Activity that runs the SM2 wrapper at startup. savePfx copies the bundled sm2soft.pfx asset into
 * the private files directory by Base64-encoding it and then decoding it. testSm2 then connects to
 * that file and runs sign, verify, encrypt, decrypt and the private-key read in turn.
 */
package com.solraLin.androidsm2;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.example.layouttest.R;

public class Test extends Activity {
	private StringBuffer test=new StringBuffer();
	private TextView tv;
	private Sm2Utils sm2Utils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daili_yuanquan);
		tv=(TextView) findViewById(com.tellerio.yizhengtong.R.xml.symbols);
		
		// savePfx has to run first, because connect looks for the certificate in the files
		// directory.
		savePfx();
		testSm2();
		
	}
	
	private void testSm2() {
		sm2Utils=new Sm2Utils();

		String pin="123456";
		String certName="sm2soft.pfx";
		//連接證書
		int i=sm2Utils.connect(this,pin,certName);
		// Only connect's return code is added to the buffer; the later calls' results are only
		// logged inside Sm2Utils.
		test.append(i+"连接证书");

		//簽名
		byte[] signData=sm2Utils.sign("hello");
		//验证签名
		byte[] cert=sm2Utils.readCertData(1);
		sm2Utils.verify("hello", signData, cert);

		
		//获取cert
		byte[] certEncry=sm2Utils.readCertData(1);
		//加密
		byte[] data=sm2Utils.encrypt(certEncry, "hahhahah");
		
		//解密
		sm2Utils.decrypt(data);
		
		//获取私钥
		sm2Utils.getPriKey();
	}
	
	
	private void savePfx(){
		String base64=Base64ToFile.getBase64FromFile(this, "sm2soft.pfx");
		Log.d("Sm2Utils", "base64=="+base64);
		Sm2Utils.installCert(this,base64,"sm2soft.pfx");
	}
}
