/*
 * Takes one snapshot of the active network at construction and answers every query from it, so
 * later connectivity changes are seen only by a new instance.
 */
package com.tellerio.yizhengtong.updateversion.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtils {
	private Context mContext;
	private ConnectivityManager connectivityManager;
	private NetworkInfo networkInfo;

	public NetWorkUtils(Context context) {
		super();
		this.mContext = context;
		connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		networkInfo = connectivityManager.getActiveNetworkInfo();
	}

	public boolean isConnected() {
		if (networkInfo == null || !networkInfo.isConnected()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returns 0 when not connected, 1 for Wi-Fi and 2 for any other connected network type.
	 */
	public int getNetType() {
		int result;
		if (!isConnected()) {
			result = 0;
		} else {
			int netType = networkInfo.getType();
			if (netType == ConnectivityManager.TYPE_WIFI) {
				result = 1;
			} else {
				result = 2;
			}
		}
		return result;
	}
}
