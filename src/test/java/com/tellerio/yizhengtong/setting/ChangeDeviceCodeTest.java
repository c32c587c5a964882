/*
 * Checks the device PIN change on an account that Screens.activated sets up with PIN 123456. The
 * helper type feeds digits straight into the keypad's action listener and waits until the sixth
 * box clears, which marks a finished entry. The passing path enters the old PIN, then the new PIN
 * twice, and reads the stored ciphertexts from the user_msg preferences under mobile-prefixed
 * keys. It then opens FileEncrypted on scan data from the service to confirm the new PIN works
 * there. The wrong-PIN path checks that nothing stored is rewritten.
 */
package com.tellerio.yizhengtong.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.widget.EditText;

import com.tellerio.yizhengtong.R;
import com.tellerio.yizhengtong.Screens;
import com.tellerio.yizhengtong.main.FileEncrypted;
import com.tellerio.yizhengtong.utils.AESUtil;
import com.tellerio.yizhengtong.utils.SPUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.Service;

/** Change the device PIN on an activated account. */
@RunWith(RobolectricTestRunner.class)
public class ChangeDeviceCodeTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Each test instance gets a fresh mobile, so the prefixed preference keys do not collide
	 * between tests.
	 */
	private final String mobile = Screens.newMobile();
	private ChangeDeviceCode screen;

	@Before
	public void activated() throws Exception {
		Screens.phone();
		Screens.activated(mobile, "pass123", "123456");
		screen = Robolectric.buildActivity(ChangeDeviceCode.class).setup().get();
	}

	/** Six digits on the keypad, then waits until the screen has taken them and emptied the boxes. */
	private void type(String pin) throws Exception {
		// KeyboardView's getOnKeyboardActionListener is protected, so ReflectionHelpers calls it
		// to reach the listener the screen installed.
		KeyboardView.OnKeyboardActionListener keys = ReflectionHelpers.callInstanceMethod(
				screen.findViewById(R.id.keyboard_view), "getOnKeyboardActionListener");
		for (char digit : pin.toCharArray()) {
			// The char widens to its character code, so '1' is sent as primary code 49.
			keys.onKey(digit, null);
		}
		EditText six = screen.findViewById(R.id.change_pin_six);
		// Waiting on the last box stops the next call from typing into an entry the screen is
		// still processing.
		assertTrue(Screens.idleUntil(() -> six.length() == 0));
	}

	private String stored(String key) {
		// Keys are the mobile followed by the field name, for example mobile +
		// "encryptDeviceCode".
		return SPUtils.getValue(app, "user_msg", mobile + key);
	}

	@Test
	public void oldPinThenNewPinTwiceReencryptsAndFileEncryptionTakesNewPin() throws Exception {
		type("123456");
		type("654321");
		type("654321");
		assertTrue(screen.isFinishing());
		assertEquals("修改设备PIN码成功", ShadowToast.getTextOfLatestToast());
		assertTrue(AESUtil.matches("654321", stored("encryptDeviceCode")));
		// The private key must now decrypt under the new PIN, so it was re-encrypted and not left
		// under the old one.
		assertEquals("private key", AESUtil.decrypt("654321", stored("encryptUserPrivateKey")));

		// Scan data of type 2 from the operator endpoint is handed to FileEncrypted, which asks
		// for the PIN through a popup keypad.
		String scan = new JSONObject(Service.operator("openScan?type=2")).getJSONObject("content").getString("encryptData");
		FileEncrypted file = Robolectric.buildActivity(FileEncrypted.class,
				new Intent().putExtra("encryptData", scan)).setup().get();
		file.findViewById(R.id.commit_btn).performClick();
		View pad = shadowOf(app).getLatestPopupWindow().getContentView();
		for (char digit : "654321".toCharArray()) {
			// Popup keys are looked up by a tag equal to the digit's text.
			pad.findViewWithTag(String.valueOf(digit)).performClick();
		}
		assertTrue(Screens.idleUntil(() -> file.findViewById(R.id.file_success).getVisibility() == View.VISIBLE));
	}

	@Test
	public void wrongOldPinChangesNothing() throws Exception {
		String code = stored("encryptDeviceCode");
		String key = stored("encryptUserPrivateKey");
		type("111111");
		assertEquals("", ShadowToast.getTextOfLatestToast());
		type("654321");
		type("654321");
		// The screen stays open, and both stored values must be the same strings read before
		// typing.
		assertFalse(screen.isFinishing());
		assertEquals(code, stored("encryptDeviceCode"));
		assertEquals(key, stored("encryptUserPrivateKey"));
	}
}
