package com.tellerio.yizhengtong.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.tellerio.yizhengtong.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ciphers InputPinKey and SetDeviceKey keep the PIN and the key with. */
@RunWith(RobolectricTestRunner.class)
public class AESTest {

	@Test
	public void aesUtilOpensWhatItSealedOnlyWithTheSameSeed() throws Exception {
		assertEquals("123456", AESUtil.decrypt(Screens.IMEI, AESUtil.encrypt(Screens.IMEI, "123456")));
		// sealed earlier with the IMEI as seed: the stored values must stay readable
		String stored = "AAECAwQFBgcICQoLDA0ODyYVR5TA5828HZkXBmqc4BM=";
		assertEquals("123456", AESUtil.decrypt(Screens.IMEI, stored));
		try {
			AESUtil.decrypt("860000000000002", stored);
			fail("opened with another seed");
		} catch (Exception expected) {
		}
	}

	@Test
	public void aesOperatorOpensThePinOnlyWithTheSixteenDigitKey() {
		// "654321" sealed as the service seals pinCode, with key 1234567890123456
		String pinCode = "sWpy8eRl2IFB8wiPubrsFA==";
		AESOperator aes = AESOperator.getInstance();
		assertEquals("654321", aes.decrypt(pinCode, "1234567890123456", "0392039203920300"));
		assertNull(aes.decrypt(pinCode, "1234567890123457", "0392039203920300"));
		assertNull(aes.decrypt(pinCode, "123456789012345", "0392039203920300"));
	}
}
