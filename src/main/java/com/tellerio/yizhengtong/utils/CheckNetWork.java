/*
 * Reports whether the device has an available active network, using the application context's
 * ConnectivityManager and returning false when the manager or active network is missing.
 */
package com.tellerio.yizhengtong.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckNetWork {

	/**
	 * 检查网络是否可用
	 */
	public static boolean checkNetworkState(Context context) {
		boolean flag = false;
		// 得到网络连接信息
		ConnectivityManager manager = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		if (manager != null) {
			// 去进行判断网络是否连接
			NetworkInfo networkinfo = manager.getActiveNetworkInfo();
			// isAvailable is checked rather than isConnected, so a network that is available but
			// not yet connected counts as usable.
			if (networkinfo != null && networkinfo.isAvailable()) {
				flag = true;
			} else {
				flag = false;
			}
		} else {
			flag = false;
		}
		return flag;
	}
}
