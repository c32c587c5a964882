/*
 * Reads phone facts from the system TelephonyManager: whether there is a phone radio, and the
 * device id it reports.
 */
package com.tellerio.yizhengtong.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceUtils {

	/**
	 * True when the device has a phone radio.
	 */
	public static boolean isPhone(Context context) {
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	public static String getDeviceIMEI(Context context) {
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns whatever TelephonyManager.getDeviceId gives; the call needs the READ_PHONE_STATE
		// permission.
		return telephony.getDeviceId();
	}
}
