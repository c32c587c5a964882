/*
 * Drives the authentication screen under Robolectric. It reads the six digit boxes, decodes the QR
 * image with ZXing, and checks that both agree before and after a refresh click. It also counts
 * live threads that have a frame from a nested class of MainAuthentication. The count is taken
 * before setup, while the screen is up, and after destroy, so the test checks that the screen
 * starts exactly one such thread and that the thread ends once the screen is destroyed.
 */
package com.tellerio.yizhengtong.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tellerio.yizhengtong.R;
import com.tellerio.yizhengtong.Screens;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** My authentication code, its QR image and refresh. */
@RunWith(RobolectricTestRunner.class)
public class MainAuthenticationTest {

	@Test
	public void showsSixDigitsAndTheirQrAndRefreshChangesBoth() throws Exception {
		// The baseline is taken before the screen exists, so threads left by earlier tests do not
		// skew the later counts.
		long threads = refreshThreads();
		ActivityController<MainAuthentication> screen = Robolectric.buildActivity(MainAuthentication.class).setup();
		MainAuthentication page = screen.get();
		String code = digits(page);
		assertTrue(code.matches("\\d{6}"));
		// The QR must encode exactly the digits on screen, not just some readable content.
		assertEquals(code, qr(page));
		page.findViewById(R.id.key_refresh).performClick();
		// A refresh must replace the code and the QR together.
		assertNotEquals(code, digits(page));
		assertEquals(digits(page), qr(page));
		// Leaving the screen ends its one-minute refresh thread.
		assertEquals(threads + 1, refreshThreads());
		screen.destroy();
		// This waits with Screens.idleUntil rather than checking once, since the thread's end may
		// lag behind the destroy call.
		assertTrue(Screens.idleUntil(() -> refreshThreads() == threads));
	}

	private static long refreshThreads() {
		// A thread counts if any frame's class name starts with the outer class name plus $. That
		// is how nested and anonymous classes are named, so the worker is found without holding a
		// reference to it.
		return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
				.anyMatch(frame -> frame.getClassName().startsWith(MainAuthentication.class.getName() + "$"))).count();
	}

	private static String digits(MainAuthentication page) {
		// The six TextViews are joined left to right, so boxes showing 1, 2, 3, 4, 5 and 6 give
		// "123456".
		StringBuilder code = new StringBuilder();
		for (int id : new int[] { R.id.refresh_one, R.id.refresh_two, R.id.refresh_three, R.id.refresh_four,
				R.id.refresh_five, R.id.refresh_six }) {
			code.append(((TextView) page.findViewById(id)).getText());
		}
		return code.toString();
	}

	private static String qr(MainAuthentication page) throws Exception {
		// The ImageView's drawable must be a BitmapDrawable. Its ARGB pixels go to ZXing to
		// binarize and decode, and decode throws if no QR is found, which fails the test.
		Bitmap image = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.user_sign_pic)).getDrawable()).getBitmap();
		int w = image.getWidth(), h = image.getHeight();
		int[] pixels = new int[w * h];
		image.getPixels(pixels, 0, w, 0, 0, w, h);
		return new QRCodeReader()
				.decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
	}
}
