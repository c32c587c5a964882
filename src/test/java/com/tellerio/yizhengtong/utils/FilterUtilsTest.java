/*
 * Unit-tests FilterUtils without Robolectric on mobile numbers, email addresses and 18-character
 * ID numbers, using accepted and rejected samples that each break one rule.
 */
package com.tellerio.yizhengtong.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The input rules Register, IdCardAuthe and the contacts rest on. */
public class FilterUtilsTest {

	@Test
	public void mobileIsElevenDigitsStartingWithOne() {
		assertTrue(FilterUtils.isMobileNub("13912345678"));
		assertFalse(FilterUtils.isMobileNub("23912345678"));
		// Ten and twelve digits are refused, so the length must be exactly eleven.
		assertFalse(FilterUtils.isMobileNub("1391234567"));
		assertFalse(FilterUtils.isMobileNub("139123456789"));
		assertFalse(FilterUtils.isMobileNub("1391234567a"));
		// null must return false rather than throw.
		assertFalse(FilterUtils.isMobileNub(null));
	}

	@Test
	public void emailNeedsNameAtAndDottedDomain() {
		assertTrue(FilterUtils.isEmail("zhang.san+1@mail.example.cn"));
		assertFalse(FilterUtils.isEmail("zhangsan@example"));
		assertFalse(FilterUtils.isEmail("zhangsan.example.cn"));
		// A space in the local part is refused.
		assertFalse(FilterUtils.isEmail("zhang san@example.cn"));
		assertFalse(FilterUtils.isEmail("@example.cn"));
	}

	@Test
	public void idNumberNeedsCheckCharacterAndRealBirthDate() {
		assertTrue(FilterUtils.isIDNumber("11010519491231002X"));
		assertTrue(FilterUtils.isIDNumber("110105199003071239"));
		// This has the same digits as the accepted number above, with only the check character
		// changed from 9 to 8.
		assertFalse(FilterUtils.isIDNumber("110105199003071238"));
		// The date is valid, but the last character is 1 where the accepted form has X.
		assertFalse(FilterUtils.isIDNumber("110105194912310021"));
		// Seventeen characters is too short.
		assertFalse(FilterUtils.isIDNumber("11010519900307123"));
		// the check characters are right, the dates are not: 30 February, 29 February 1990
		assertFalse(FilterUtils.isIDNumber("110105199002301231"));
		assertFalse(FilterUtils.isIDNumber("11010519900229123X"));
	}
}
