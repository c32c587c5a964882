/*
 * Tests the QR scanner and the PIN-confirmed screens it dispatches to, against the service stub.
 * Each test starts from an activated phone whose device PIN is PIN. frame feeds the scanner a
 * synthetic camera preview holding a QR code, and opened checks which screen the decoded text
 * started. open and state create and query scan sessions at the service. pin types on the popup
 * pad whose keys are tagged with their digit, while keys drives ShowResult's own keyboard. Results
 * are checked both on each screen's success or failure views and on the session state the service
 * reports.
 */
package com.tellerio.yizhengtong.codescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tellerio.yizhengtong.R;
import com.tellerio.yizhengtong.Screens;
import com.tellerio.yizhengtong.main.DrugOrders;
import com.tellerio.yizhengtong.main.FileEncrypted;
import com.tellerio.yizhengtong.main.MainActivity;
import com.tellerio.yizhengtong.main.SafeLogin;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.Service;

/** Scanning a QR code and confirming what it names with the device PIN. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
	private static final String PIN = "246810";

	@Before
	public void activatedPhone() throws Exception {
		Screens.phone();
		Screens.activated(Screens.newMobile(), "pass1234", PIN);
	}

	@Test
	public void qrTextOpensItsScreenAndFrameWithoutCodeKeepsScanning() throws Exception {
		MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class).setup().get();
		// Idling lets layout run, so the preview has a height before frames arrive.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(capture.findViewById(R.id.preview_view).getHeight() > 0);
		// A white frame holds no code: the scanner keeps running and starts nothing.
		frame(capture, null);
		assertFalse(capture.isFinishing());
		assertNull(shadowOf(capture).getNextStartedActivity());
		frame(capture, "type=2&encryptData=K2");
		Intent file = opened(capture, FileEncrypted.class);
		assertEquals("K2", file.getStringExtra("encryptData"));
		// For type 5 the remaining pairs, without type and encryptData, go into "data", here
		// orderId=7.
		Intent drug = opened(scan("type=5&orderId=7&encryptData=K5"), DrugOrders.class);
		assertEquals("orderId=7", drug.getStringExtra("data"));
		assertEquals("K5", drug.getStringExtra("encryptData"));
		assertEquals("K6", opened(scan("type=6&encryptData=K6"), SafeLogin.class).getStringExtra("encryptData"));
		// Text that is not key=value pairs goes to ShowResult whole.
		assertEquals("1f2e3d", opened(scan("1f2e3d"), ShowResult.class).getStringExtra("data"));
	}

	@Test
	public void dispatchNeedsTypeAndEncryptDataInAnyOrder() throws Exception {
		// Without encryptData, or with an unlisted type such as 9, the whole text goes to
		// ShowResult.
		assertEquals("type=2&orderId=7", opened(scan("type=2&orderId=7"), ShowResult.class).getStringExtra("data"));
		assertEquals("type=9&encryptData=K", opened(scan("type=9&encryptData=K"), ShowResult.class).getStringExtra("data"));
		// Pair order does not matter; "data" keeps the other pairs in their scanned order:
		// orderId=8&shop=2.
		Intent drug = opened(scan("encryptData=K&orderId=8&type=5&shop=2"), DrugOrders.class);
		assertEquals("orderId=8&shop=2", drug.getStringExtra("data"));
		assertEquals("K", drug.getStringExtra("encryptData"));
	}

	@Test
	public void fileEncryptionConfirmedWithPin() throws Exception {
		// The session's qr is the text the scanner decodes; its encryptData names the session at
		// the service.
		JSONObject session = open("type=2");
		FileEncrypted page = Screens.next(scan(session.getString("qr")), FileEncrypted.class);
		pin(page, R.id.commit_btn, PIN);
		assertTrue(Screens.idleUntil(() -> shown(page, R.id.file_success)));
		assertEquals(page.getString(R.string.file_success_hint), text(page, R.id.file_hint));
		assertEquals("confirmed", state(session.getString("encryptData")));
	}

	@Test
	public void drugOrderShownThenSignedWithPin() throws Exception {
		// One order with two lines, each line given as its own productNum, commodityInfo,
		// unitPrice and totalPrice, so the keys repeat.
		String orderId = new JSONObject(Service.operator("addOrder?" + Service.query("placeOrderTime",
				"2024-05-01 10:00:00", "productNum", "2", "commodityInfo", "阿莫西林", "unitPrice", "12", "totalPrice", "24",
				"productNum", "1", "commodityInfo", "布洛芬", "unitPrice", "30", "totalPrice", "30")))
				.getJSONObject("content").getString("orderId");
		JSONObject session = open("type=5&orderId=" + orderId);
		DrugOrders page = Screens.next(scan(session.getString("qr")), DrugOrders.class);
		// The shown amount is the sum of the line totals: 24 + 30 = 54.
		assertTrue(Screens.idleUntil(() -> "54".equals(text(page, R.id.drug_order_list_amount))));
		assertEquals("2024-05-01 10:00:00", text(page, R.id.drug_order_list_time));
		ListView rows = page.findViewById(R.id.drug_list);
		assertEquals(2, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(1, null, rows);
		assertEquals("布洛芬", ((TextView) row.findViewById(R.id.list_drug_name)).getText().toString());
		// The second row shows 30, which is both its unit and its total price here.
		assertEquals("30", ((TextView) row.findViewById(R.id.list_drug_amount)).getText().toString());
		pin(page, R.id.signature_btn, PIN);
		assertTrue(Screens.idleUntil(() -> shown(page, R.id.drug_success)));
		assertEquals(page.getString(R.string.drug_success), text(page, R.id.drug_hint));
		assertEquals("signed", state(session.getString("encryptData")));

		// With no network, the order's request fails and closes its waiting dialog.
		try (Screens.Network network = new Screens.Network("/order/getSignData")) {
			// Network fails the proxy lookup for that path, so a new screen with the same intent
			// makes the order request and sees the failure.
			DrugOrders lost = Robolectric.buildActivity(DrugOrders.class, page.getIntent()).setup().get();
			// The private loading dialog is read before the request ends, so the test can wait for
			// it to close.
			Dialog loading = ReflectionHelpers.getField(lost, "drugLoading");
			assertTrue(Screens.idleUntil(() -> !loading.isShowing()));
		}
	}

	@Test
	public void safeLoginConfirmedWithPin() throws Exception {
		JSONObject session = open("type=6");
		SafeLogin page = Screens.next(scan(session.getString("qr")), SafeLogin.class);
		pin(page, R.id.commit_btn, PIN);
		assertTrue(Screens.idleUntil(() -> shown(page, R.id.login_success)));
		assertEquals(page.getString(R.string.safe_login_success), text(page, R.id.login_hint));
		assertEquals("confirmed", state(session.getString("encryptData")));
	}

	@Test
	public void wrongPinShowsFailureAndLeavesSessionOpen() throws Exception {
		// One type=2 session key is given to all three screens; a wrong PIN must not confirm it on
		// any of them.
		String key = open("type=2").getString("encryptData");
		DrugOrders drug = screen(DrugOrders.class, key);
		pin(drug, R.id.signature_btn, "135790");
		// DrugOrders reports a wrong PIN only by toast, with no wait, while the other two show
		// their fail views.
		assertEquals(drug.getString(R.string.pin_error), ShadowToast.getTextOfLatestToast());
		FileEncrypted file = screen(FileEncrypted.class, key);
		pin(file, R.id.commit_btn, "135790");
		assertTrue(shown(file, R.id.file_fail));
		assertEquals(file.getString(R.string.file_fail_hint_pin), text(file, R.id.file_hint));
		SafeLogin login = screen(SafeLogin.class, key);
		pin(login, R.id.commit_btn, "135790");
		assertTrue(shown(login, R.id.login_fail));
		assertEquals(login.getString(R.string.pin_error), text(login, R.id.login_hint));
		// Gives any request that might have been sent 300 ms of real time before the session must
		// still read open.
		Screens.idleFor(300);
		assertEquals("open", state(key));
	}

	@Test
	public void unknownSessionShowsFailure() throws Exception {
		// Failure here comes from the service's answer, so each check waits; FileEncrypted's hint
		// differs from its wrong-PIN hint.
		FileEncrypted file = screen(FileEncrypted.class, "00000000");
		pin(file, R.id.commit_btn, PIN);
		assertTrue(Screens.idleUntil(() -> shown(file, R.id.file_fail)));
		assertEquals(file.getString(R.string.file_fail_hint), text(file, R.id.file_hint));
		SafeLogin login = screen(SafeLogin.class, "00000000");
		pin(login, R.id.commit_btn, PIN);
		assertTrue(Screens.idleUntil(() -> shown(login, R.id.login_fail)));
		assertEquals(login.getString(R.string.safe_login_fail), text(login, R.id.login_hint));
		DrugOrders drug = screen(DrugOrders.class, "00000000");
		pin(drug, R.id.signature_btn, PIN);
		// DrugOrders shows both its fail view and its hint, and never the success view.
		assertTrue(Screens.idleUntil(() -> shown(drug, R.id.drug_fail) && shown(drug, R.id.drug_hint)));
		assertFalse(shown(drug, R.id.drug_success));
	}

	@Test
	public void showResultConfirmedWithKeypadThenOpensHome() throws Exception {
		// The session's qr text is scanned and opens ShowResult; the PIN is then typed on its
		// keypad.
		String key = open("").getString("qr");
		ShowResult page = Screens.next(scan(key), ShowResult.class);
		keys(page, PIN);
		// A match starts MainActivity, and the service may mark the session confirmed only
		// afterwards, so that is awaited separately.
		assertTrue(Screens.idleUntil(() -> shadowOf(page).peekNextStartedActivity() != null));
		Screens.next(page, MainActivity.class);
		assertTrue(Screens.idleUntil(() -> "confirmed".equals(state(key))));
	}

	@Test
	public void showResultWrongDigitsShowMismatchAndClearBoxes() throws Exception {
		String key = open("").getString("qr");
		ShowResult page = Screens.next(scan(key), ShowResult.class);
		keys(page, "111111");
		assertTrue(Screens.idleUntil(() -> "请与预设设备PIN码一致".equals(ShadowToast.getTextOfLatestToast())));
		// After a mismatch the sixth box is empty, no screen starts, and the session stays open.
		assertEquals("", text(page, R.id.code_resule_six));
		assertNull(shadowOf(page).getNextStartedActivity());
		assertEquals("open", state(key));
	}

	/** Opens a scan session at the service; its content {encryptData, qr}. */
	private static JSONObject open(String query) throws Exception {
		return new JSONObject(Service.operator("openScan?" + query)).getJSONObject("content");
	}

	/**
	 * Wraps checked exceptions, so state can be called inside the idleUntil lambdas.
	 */
	private static String state(String key) {
		try {
			return new JSONObject(Service.operator("scanState?" + Service.query("encryptData", key)))
					.getJSONObject("content").getString("state");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The scanner after a camera frame holding text as a QR code. */
	private static MipcaActivityCapture scan(String text) throws Exception {
		MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class).setup().get();
		frame(capture, text);
		return capture;
	}

	/** An NV21 preview frame: the QR code (or white, for null) as luminance, then neutral chroma. */
	private static void frame(MipcaActivityCapture capture, String text) throws Exception {
		// Uses the activity's own camera and preview size, so the frame has the size the scanner
		// decodes.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		int w = size.width, h = size.height;
		// NV21 holds w*h luminance bytes followed by w*h/2 interleaved chroma bytes; a 640x480
		// frame needs 307200 + 153600 = 460800 bytes.
		byte[] nv21 = new byte[w * h * 3 / 2];
		// 128 is neutral chroma; the luminance part is overwritten below.
		Arrays.fill(nv21, (byte) 128);
		BitMatrix code = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Dark modules become 0 and light ones 255; (byte) 255 is -1 as a signed byte but
				// is read as unsigned luminance.
				nv21[y * w + x] = code != null && code.get(x, y) ? 0 : (byte) 255;
			}
		}
		// Delivers the frame to the scanner's preview callback as the camera would.
		shadowOf(camera).invokePreviewCallback(nv21);
	}

	/**
	 * Also requires the scanner to finish once it dispatches.
	 */
	private static Intent opened(MipcaActivityCapture capture, Class<?> screen) {
		assertTrue(capture.isFinishing());
		Intent intent = shadowOf(capture).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** A confirming screen for the session key (DrugOrders also reads data, here an unknown order). */
	private static <T extends Activity> T screen(Class<T> screen, String key) {
		// Supplies the same two extras the scanner passes on: data and encryptData.
		Intent intent = new Intent().putExtra("data", "orderId=0").putExtra("encryptData", key);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Opens the PIN popup with the screen's button and types the digits on it. */
	private static void pin(Activity page, int button, String digits) {
		page.findViewById(button).performClick();
		// The latest popup in the application is the PIN pad the click opened.
		View pad = shadowOf(page.getApplication()).getLatestPopupWindow().getContentView();
		for (char digit : digits.toCharArray()) {
			// Each key is found by its tag, the digit as a one-character string.
			pad.findViewWithTag(String.valueOf(digit)).performClick();
		}
	}

	/** Types the digits on ShowResult's own keypad. */
	private static void keys(ShowResult page, String digits) {
		// getOnKeyboardActionListener is protected on KeyboardView, so it is called by reflection.
		KeyboardView.OnKeyboardActionListener keypad = ReflectionHelpers
				.callInstanceMethod(page.findViewById(R.id.keyboard_view), "getOnKeyboardActionListener");
		for (char digit : digits.toCharArray()) {
			// Passes the character itself as the key code, so '2' arrives as 50 rather than 2.
			keypad.onKey(digit, null);
		}
	}

	private static boolean shown(Activity page, int id) {
		// Only VISIBLE counts; INVISIBLE and GONE both read as hidden.
		return page.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}
}
