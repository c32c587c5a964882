/*
 * Drives registration from Login through Register and VerifyCode on to Authentication, against the
 * stub service through Screens and Service. Register checks its fields in a fixed order: empty
 * fields, then the phone, then the password length, each with its own toast. Only a form that
 * passes all three shows a confirm dialog holding the number. Requests are recorded so the
 * password can be checked absent from their text. VerifyCode is also started on its own, with the
 * number, pw and id extras taken from a direct register call.
 */
package com.tellerio.yizhengtong.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.tellerio.yizhengtong.R;
import com.tellerio.yizhengtong.Screens;
import com.tellerio.yizhengtong.authe.Authentication;
import com.tellerio.yizhengtong.view.EditTextWithClearBtn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Service;

/** Register, then confirm the SMS code. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Before
	public void setUp() throws Exception {
		Screens.phone();
	}

	@Test
	public void registerConfirmsNumberAndOpensVerifyCode() throws Exception {
		String mobile = Screens.newMobile();
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.register_btn).performClick();
		Register register = Screens.next(login, Register.class);
		// The verify-code button stays disabled until the agreement dialog is accepted.
		assertFalse(register.findViewById(R.id.register_verify_code).isEnabled());
		register.findViewById(R.id.zhitongyun_agreement).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.agreement_positive).performClick();
		assertTrue(register.findViewById(R.id.register_verify_code).isEnabled());

		// A valid form opens a confirm dialog showing the mobile rather than sending at once.
		fill(register, mobile, "secret1");
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(mobile, text(confirm.findViewById(R.id.content)));
		VerifyCode verify;
		try (Screens.Network network = new Screens.Network()) {
			confirm.findViewById(R.id.confirm).performClick();
			verify = after(register, VerifyCode.class);
			assertFalse(network.requests.toString(), network.requests.toString().contains("secret1"));
		}
		assertEquals(mobile, text(verify.findViewById(R.id.vertify_show_phone)));
		// Confirming leads to a six-digit SMS code for this mobile.
		assertTrue(Screens.sms(mobile).matches("\\d{6}"));
	}

	@Test
	public void registerChecksEmptyFieldThenPhoneThenPasswordLength() {
		Register register = Robolectric.buildActivity(Register.class).setup().get();
		// Ticking the agreement checkbox first lets each fill reach the field checks.
		register.findViewById(R.id.agreement_checkbox).performClick();
		// The empty password is reported before the bad phone 12345. Once the password is filled,
		// the phone check fires, and only with a valid phone does the five-character password
		// fail.
		fill(register, "12345", "");
		assertEquals("请填写完整信息后再试！", ShadowToast.getTextOfLatestToast());
		fill(register, "12345", "12345");
		assertEquals("您的手机号码输入有误！", ShadowToast.getTextOfLatestToast());
		fill(register, "13912345678", "12345");
		assertEquals("您的密码长度不够！", ShadowToast.getTextOfLatestToast());
		// None of the three faulty forms opened a dialog.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void verifyCodeRefusesWrongCodeThenOpensAuthentication() throws Exception {
		String mobile = Screens.newMobile();
		// A register call made straight to the service returns the id that the VerifyCode intent
		// needs.
		JSONObject reply = Screens.call("user/register?" + Service.query("mobile", mobile, "password", "secret1"));
		Intent intent = new Intent().putExtra("number", mobile).putExtra("pw", "secret1")
				.putExtra("id", reply.getJSONObject("content").getString("id"));
		VerifyCode verify = Robolectric.buildActivity(VerifyCode.class, intent).setup().get();
		EditTextWithClearBtn code = verify.findViewById(R.id.vertiy_code_number);
		// Picks a code sure to differ from the sent one: 111111 when the sent code is 000000,
		// otherwise 000000.
		code.setText(Screens.sms(mobile).equals("000000") ? "111111" : "000000");
		verify.findViewById(R.id.commit_verify_code).performClick();
		assertTrue(Screens.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));

		code.setText(Screens.sms(mobile));
		try (Screens.Network network = new Screens.Network()) {
			verify.findViewById(R.id.commit_verify_code).performClick();
			after(verify, Authentication.class);
			assertFalse(network.requests.toString(), network.requests.toString().contains("secret1"));
		}
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
		// The service's own account record shows the number as confirmed after the right code.
		assertTrue(new JSONObject(Service.operator("account?mobile=" + mobile)).getJSONObject("content").getBoolean("confirmed"));
	}

	/**
	 * Sets both fields and presses the verify-code button, which runs Register's checks.
	 */
	private static void fill(Register register, String phone, String password) {
		((EditTextWithClearBtn) register.findViewById(R.id.register_phone_number)).setText(phone);
		((EditTextWithClearBtn) register.findViewById(R.id.register_set_pw)).setText(password);
		register.findViewById(R.id.register_verify_code).performClick();
	}

	private static String text(Object view) {
		return ((TextView) view).getText().toString();
	}

	private static <T extends Activity> T after(Activity from, Class<T> next) throws InterruptedException {
		assertTrue(Screens.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null));
		return Screens.next(from, next);
	}
}
