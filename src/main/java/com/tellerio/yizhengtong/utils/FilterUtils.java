package com.tellerio.yizhengtong.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Format checks for user input.
 */
public class FilterUtils {
	private static final int[] ID_WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String ID_CHECK_CODES = "10X98765432";

	/**
	 * 11 digits starting with 1.
	 */
	public static boolean isMobileNub(String mobiles) {
		return mobiles != null && mobiles.matches("1\\d{10}");
	}

	public static boolean isEmail(String email) {
		return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/**
	 * An 18-character ID number: 17 digits holding a real birth date (yyyyMMdd from index 6),
	 * then the ISO 7064 MOD 11-2 check character, a digit or X.
	 */
	public static boolean isIDNumber(String idNumber) {
		if (idNumber == null || !idNumber.matches("\\d{17}[\\dX]")) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		format.setLenient(false);
		try {
			format.parse(idNumber.substring(6, 14));
		} catch (ParseException e) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (idNumber.charAt(i) - '0') * ID_WEIGHTS[i];
		}
		return ID_CHECK_CODES.charAt(sum % 11) == idNumber.charAt(17);
	}
}
