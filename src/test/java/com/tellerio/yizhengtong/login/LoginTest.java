/*
 * Drives Login and the screens it opens under Robolectric, against the stub service reached
 * through Screens and Service. Each test makes an account, types its mobile and password into
 * Login, clicks login and waits for the next started activity. The review state is changed from
 * outside with Service.operator calls. A fresh Login, which logs in by itself with the saved
 * account, then shows each new state in AutheProgress. Every test takes a new mobile from
 * Screens.newMobile, so accounts made by other tests do not leak in.
 */
package com.tellerio.yizhengtong.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.util.AttributeSet;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solraLin.androidsm2.Sm2Utils;
import com.tellerio.yizhengtong.R;
import com.tellerio.yizhengtong.Screens;
import com.tellerio.yizhengtong.authe.AutheProgress;
import com.tellerio.yizhengtong.authe.Authentication;
import com.tellerio.yizhengtong.main.MainActivity;
import com.tellerio.yizhengtong.utils.AESUtil;
import com.tellerio.yizhengtong.utils.SPUtils;
import com.tellerio.yizhengtong.view.EditTextWithClearBtn;
import com.tellerio.yizhengtong.view.PassWordEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.Service;

/** Log in, review progress, activate the certificate, set the device PIN. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() throws Exception {
		Screens.phone();
	}

	@Test
	public void loginOpensAuthenticationThenProgressOfTheReview() throws Exception {
		String mobile = Screens.newMobile();
		Screens.account(mobile, "secret1");
		// setup() takes the activity through create, start and resume, so its views exist before
		// click fills them.
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		click(login, mobile, "secret1");
		// With no certificate application on the account yet, login leads to Authentication rather
		// than the progress screen.
		after(login, Authentication.class);

		// The application goes straight to the service instead of through the Authentication form,
		// which puts the account under review.
		Screens.call("user/cerApply?" + Service.query("mobile", mobile, "name", "张三", "email", "zs@example.cn",
				"cardId", "11010519491231002X", "cardPhoto", "AAAA"));
		AutheProgress progress = progress();
		assertEquals("您的认证资料已提交，正在审核中，请耐心等待", shown(progress, R.id.show_auth_msg));
		// Only the shape of the start time is checked, e.g. 03/07 14:05, since its value depends
		// on the clock.
		assertTrue(shown(progress, R.id.authe_start_time).matches("\\d\\d/\\d\\d \\d\\d:\\d\\d"));
		assertEquals(View.GONE, progress.findViewById(R.id.return_authe_success).getVisibility());

		// A rejection shows the operator's reason in place of the waiting text and shows the
		// button to apply again.
		Service.operator("review?" + Service.query("mobile", mobile, "action", "reject", "reason", "照片不清晰"));
		progress = progress();
		assertEquals("照片不清晰", shown(progress, R.id.show_auth_msg));
		assertEquals(View.VISIBLE, progress.findViewById(R.id.return_authe_again).getVisibility());

		// Approval hides the message and shows the button that leads on to activation.
		Service.operator("review?" + Service.query("mobile", mobile, "action", "approve"));
		progress = progress();
		assertEquals(View.GONE, progress.findViewById(R.id.show_auth_msg).getVisibility());
		assertEquals(View.VISIBLE, progress.findViewById(R.id.return_authe_success).getVisibility());
	}

	@Test
	public void loginRefusesEmptyFieldAndWrongPasswordAndLostNetwork() throws Exception {
		String mobile = Screens.newMobile();
		Screens.account(mobile, "secret1");
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// The empty password is refused before any request is made, so the toast is checked at
		// once with no idling.
		click(login, mobile, "");
		assertEquals("请填写完整内容！", ShadowToast.getTextOfLatestToast());
		// A text size given in sp keeps that size on a dense screen (20sp is 40px at xhdpi).
		RuntimeEnvironment.setQualifiers("xhdpi");
		// The same 20sp attribute set is given to both custom fields, and child 1 of each is read
		// as its inner TextView, with a tolerance of 0.5px.
		AttributeSet size = Robolectric.buildAttributeSet().addAttribute(R.attr.textSize, "20sp").build();
		for (ViewGroup field : new ViewGroup[] {new EditTextWithClearBtn(login, size), new PassWordEditText(login, size)}) {
			assertEquals(40f, ((TextView) field.getChildAt(1)).getTextSize(), 0.5f);
		}
		// The no-argument Network records the requests made inside the block, and the wrong
		// password must not appear in their text.
		try (Screens.Network network = new Screens.Network()) {
			click(login, mobile, "secret2");
			assertTrue(Screens.idleUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast())));
			assertFalse(network.requests.toString(), network.requests.toString().contains("secret2"));
		}
		// Neither the empty field nor the wrong password starts another screen.
		assertNull(shadowOf(login).getNextStartedActivity());

		// The login request, or the progress request after it, finds no network.
		Dialog loading = ReflectionHelpers.getField(login, "loading");
		for (String path : new String[] {"/user/login", "/user/getCertProgress"}) {
			// Here the request to path finds no network. The dialog must show right after the
			// click and close once the failure arrives, whether the first or the second request is
			// the one that fails.
			try (Screens.Network network = new Screens.Network(path)) {
				click(login, mobile, "secret1");
				assertTrue(loading.isShowing());
				assertTrue(path, Screens.idleUntil(() -> !loading.isShowing()));
			}
			// Both failures end in the same internet_error toast, with no next screen.
			assertEquals(login.getString(R.string.internet_error), ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(login).getNextStartedActivity());
		}
	}

	@Test
	public void activateWithSmsKeyAndDevicePinThenLoginOpensMain() throws Exception {
		String mobile = Screens.newMobile();
		Screens.account(mobile, "secret1");
		// Applying and approving through the service first means login goes straight to
		// AutheProgress with the success button shown.
		Screens.call("user/cerApply?" + Service.query("mobile", mobile, "name", "李四", "email", "ls@example.cn",
				"cardId", "110105199003071239", "cardPhoto", "AAAA"));
		Service.operator("review?" + Service.query("mobile", mobile, "action", "approve"));
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		click(login, mobile, "secret1");
		AutheProgress progress = after(login, AutheProgress.class);

		progress.findViewById(R.id.return_authe_success).performClick();
		InputPinKey input = Screens.next(progress, InputPinKey.class);
		// The key is typed only after the stored returnEncryptCode stops being a single space.
		assertTrue(Screens.idleUntil(() -> !" ".equals(SPUtils.getValue(input, "user_msg", "returnEncryptCode"))));
		EditTextWithClearBtn key = input.findViewById(R.id.activate_device_key);
		// Sixteen zeros is a wrong key, and the activate button refuses it with a toast instead of
		// moving on.
		key.setText("0000000000000000");
		input.findViewById(R.id.activate_device).performClick();
		assertEquals("请输入正确的最新获取的数字证书密钥", ShadowToast.getTextOfLatestToast());
		// The key that Screens.sms reports for this mobile is accepted and opens SetDeviceKey.
		key.setText(Screens.sms(mobile));
		input.findViewById(R.id.activate_device).performClick();

		SetDeviceKey device = Screens.next(input, SetDeviceKey.class);
		// Keys go straight to the keyboard's action listener, fetched by reflection, instead of
		// through touches on the drawn keys.
		KeyboardView.OnKeyboardActionListener keys = ReflectionHelpers.callInstanceMethod(
				device.findViewById(R.id.keyboard_view), "getOnKeyboardActionListener");
		// Six digits fill the first PIN and bring up the second PIN row.
		type(keys, "123456");
		assertTrue(Screens.idleUntil(() -> device.findViewById(R.id.second_pincode_text).getVisibility() == View.VISIBLE));
		// A second entry that differs gives a toast, and typing the first PIN again then completes
		// the setup.
		type(keys, "654321");
		assertTrue(Screens.idleUntil(() -> "请输入相同设备PIN码".equals(ShadowToast.getTextOfLatestToast())));
		type(keys, "123456");
		after(device, MainActivity.class);
		// The PIN is stored under the mobile plus encryptDeviceCode and checked with
		// AESUtil.matches. The private key is stored under the mobile plus encryptUserPrivateKey,
		// and decrypting it with the PIN must give the hex of the SM2 private key.
		String deviceCode = SPUtils.getValue(device, "user_msg", mobile + "encryptDeviceCode");
		assertTrue(AESUtil.matches("123456", deviceCode));
		assertEquals(Sm2Utils.byte2hex(new Sm2Utils().getPriKey()),
				AESUtil.decrypt("123456", SPUtils.getValue(device, "user_msg", mobile + "encryptUserPrivateKey")));

		// The account and password are saved: the next start of Login logs in by itself.
		after(Robolectric.buildActivity(Login.class).setup().get(), MainActivity.class);
	}

	/** Login started with the account saved logs in by itself. */
	private static AutheProgress progress() throws InterruptedException {
		// Each call builds a new Login, which logs in and starts AutheProgress, so the returned
		// screen shows the review state at that moment.
		return after(Robolectric.buildActivity(Login.class).setup().get(), AutheProgress.class);
	}

	/**
	 * Fills both fields and presses login; the field checks and the requests all happen inside
	 * Login.
	 */
	private static void click(Login login, String mobile, String password) {
		((EditTextWithClearBtn) login.findViewById(R.id.user_login_number)).setText(mobile);
		((PassWordEditText) login.findViewById(R.id.edit_pw)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
	}

	private static void type(KeyboardView.OnKeyboardActionListener keys, String digits) {
		for (char c : digits.toCharArray()) {
			// Each char is sent as its own key code, e.g. '1' as 49, with no extra key codes.
			keys.onKey(c, null);
		}
	}

	private static String shown(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static <T extends Activity> T after(Activity from, Class<T> next) throws InterruptedException {
		// peekNextStartedActivity leaves the intent queued, so Screens.next can still take it once
		// one has appeared.
		assertTrue(Screens.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null));
		return Screens.next(from, next);
	}
}
