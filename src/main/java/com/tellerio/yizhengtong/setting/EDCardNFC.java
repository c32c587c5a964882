/*
 * Reads a card over NFC when the screen is opened by a tech-discovered intent, and shows the
 * parsed result in a dialog. onCreate sets up the title bar and keeps the launching intent.
 * onResume checks that intent's action and calls getCardMsg, which talks to the tag through
 * IsoDep. getCardMsg converts the last response to hex with byte2hex and hands it to
 * ParseMsg.parseCardMsg before showing the dialog.
 */
package com.tellerio.yizhengtong.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.tellerio.yizhengtong.R;
import com.tellerio.yizhengtong.main.AppManager;
import com.tellerio.yizhengtong.main.BaseActivity;
import com.tellerio.yizhengtong.utils.ParseMsg;
import com.tellerio.yizhengtong.view.AgreementDialog;
import com.tellerio.yizhengtong.view.TitleBarView;

public class EDCardNFC extends BaseActivity implements View.OnClickListener {

	private TitleBarView titleBarView;

	private Intent intent;

	public static Tag tagFromIntent = null;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ed_card_nfc);

		titleBarView = (TitleBarView) findViewById(R.id.titleBar);
		titleBarView.setTitle(R.string.edcard_authe);
		titleBarView.setLeftVisible(true);
		titleBarView.setRightVisible(false);
		titleBarView.setClickCallback(new TitleBarView.ClickCallback() {

			@Override
			public void onRightClick() {

			}

			@Override
			public void onBackClick() {
				finish();
			}
		});



		// Kept so getCardMsg can read the tag extra later; onResume reads the action from
		// getIntent() but reads the tag from this field.
		intent = getIntent();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only a launch whose action is ACTION_TECH_DISCOVERED triggers a read; other launches
		// show the screen without contacting a card.
		if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(getIntent().getAction())) {

			Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

			Log.i("hexy", "tag------>" + tag);
			
			getCardMsg();
		}
	}


	public void getCardMsg() {
		if (intent != null) {
			Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			IsoDep isoDep = IsoDep.get(tag);
			
				try {
					// Five commands go out in order on one connection. The first four responses
					// are only logged as hex; only the fifth is parsed and shown. Any exception,
					// such as a lost tag, is logged and no dialog appears.
					isoDep.connect();
					
					byte[] resut1 = isoDep.transceive(new byte[]{});
					Log.d("hujun", "resut1-->"+byte2hex(resut1));
					Log.i("hexy", "resut1-->"+byte2hex(resut1));
					
					byte[] resut2 = isoDep.transceive(new byte[]{});
					Log.d("hujun", "resut2-->"+byte2hex(resut2));
					Log.i("hexy", "resut2-->"+byte2hex(resut2));
					
					byte[] resut3 = isoDep.transceive(new byte[]{});
					Log.d("hujun", "resut3-->"+byte2hex(resut3));
					Log.i("hexy", "resut3-->"+byte2hex(resut3));
					
					byte[] resut6 = isoDep.transceive(new byte[]{});
					Log.d("hujun", "resut6-->"+byte2hex(resut6));
					Log.i("hexy", "resut6-->"+byte2hex(resut6));
					
					byte[] resut7 = isoDep.transceive(new byte[]{});
					String s = ParseMsg.parseCardMsg(byte2hex(resut7));
					Log.d("hujun", "resut6-->"+ParseMsg.parseCardMsg(byte2hex(resut7)));
					showSeriviceDialog(s);
					
				} catch (Exception e) {
					Log.d("hujun", e.toString());
				}

	    }
	}
	
	
	public static String byte2hex(byte[] bytes) {
        String hs = "";
        for (int n = 0; n < bytes.length; n++) {
            // Masking with 0xFF turns the signed byte into 0 to 255 before formatting, and
            // single-digit results get a leading zero. So {0x05, (byte)0x9A} gives 05 and 9A,
            // returned as 059A.
            String tmp = (Integer.toHexString(bytes[n] & 0XFF));
            if (tmp.length() == 1)
                hs = hs + "0" + tmp;
            else hs = hs + tmp;
        }
        return hs.toUpperCase();
    }
	
	private void showSeriviceDialog(String mes) {
        AgreementDialog.Builder alertDialog = new AgreementDialog.Builder(EDCardNFC.this);
        alertDialog.setMessage(mes);
        alertDialog.setTitle("");

        alertDialog.setPositiveButton("", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                 // The positive button dismisses the dialog and also finishes the activity that
                 // AppManager reports as current; the negative button only dismisses.
                 AppManager.getAppManager().currentActivity().finish();
            }
        });

        alertDialog.setNegativeButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.create().show();
    }
}
