package com.tellerio.yizhengtong.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tellerio.yizhengtong.R;

/**
 * 加载中对话框
 */
public class WaittingDialog {

	/**
	 * Gives the loading dialog a progress circle with the message and returns it, not yet shown.
	 */
	public static Dialog createCustomDialog(Context context, String msg, Dialog loading) {
		View view = LayoutInflater.from(context).inflate(R.layout.waitting_dialog, null);
		((TextView) view.findViewById(R.id.waitting_msg)).setText(msg);
		loading.setCancelable(false);
		loading.setContentView(view);
		return loading;
	}
}
