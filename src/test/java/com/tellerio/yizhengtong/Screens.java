package com.tellerio.yizhengtong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.tellerio.yizhengtong.utils.AESUtil;
import com.tellerio.yizhengtong.utils.SPUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.Service;

/**
 * Test helpers: the phone and the service, running the main looper while the app's threads and
 * the service answer, and following the screens the app opens.
 */
public final class Screens {
	public static final String IMEI = "860000000000001";
	private static final Random RANDOM = new Random();

	private Screens() {
	}

	/** Starts the service stand-in and makes this device a phone whose IMEI the app may read. */
	public static void phone() throws Exception {
		Service.start();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
		shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		shadowOf(telephony).setDeviceId(IMEI);
	}

	/** A mobile number no other test uses: the service keeps its accounts for the whole run. */
	public static String newMobile() {
		return "139" + (10000000 + RANDOM.nextInt(90000000));
	}

	/** A GET on the service, as the app calls it. */
	public static JSONObject call(String pathAndQuery) throws Exception {
		try (InputStream in = new URL("https://api.service.example/" + pathAndQuery).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** The last SMS the service sent to this mobile. */
	public static String sms(String mobile) throws Exception {
		return new JSONObject(Service.operator("sms?mobile=" + mobile)).getJSONObject("content").getString("sms");
	}

	/** A confirmed account on the service, registered as Register and VerifyCode do it. */
	public static void account(String mobile, String password) throws Exception {
		String id = call("user/register?" + Service.query("mobile", mobile, "password", password))
				.getJSONObject("content").getString("id");
		call("user/register?" + Service.query("mobile", mobile, "password", password, "verCode", sms(mobile), "id", id));
	}

	/**
	 * A confirmed account logged in on this phone and activated with the device PIN, stored as
	 * Login and SetDeviceKey store them.
	 */
	public static void activated(String mobile, String password, String pin) throws Exception {
		account(mobile, password);
		Application app = RuntimeEnvironment.getApplication();
		SPUtils.setValue(app, "user_msg", "loginAccount", mobile);
		SPUtils.setValue(app, "user_msg", "loginPassword", password);
		SPUtils.setValue(app, "user_msg", mobile + "encryptDeviceCode", AESUtil.digest(pin));
		SPUtils.setValue(app, "user_msg", mobile + "encryptUserPrivateKey", AESUtil.encrypt(pin, "private key"));
	}

	/**
	 * While open, the addresses of the requests made on this JVM, and a lost connection for those
	 * to the given paths.
	 */
	public static final class Network extends ProxySelector implements AutoCloseable {
		private final ProxySelector before = ProxySelector.getDefault();
		private final List<String> down;
		public final List<URI> requests = new CopyOnWriteArrayList<>();

		public Network(String... down) {
			this.down = Arrays.asList(down);
			ProxySelector.setDefault(this);
		}

		@Override
		public List<Proxy> select(URI uri) {
			requests.add(uri);
			if (down.contains(uri.getPath())) {
				throw new IllegalArgumentException("no network");
			}
			return before.select(uri);
		}

		@Override
		public void connectFailed(URI uri, SocketAddress address, IOException e) {
		}

		@Override
		public void close() {
			ProxySelector.setDefault(before);
		}
	}

	/** Runs the main looper for ms milliseconds of real time. */
	public static void idleFor(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Runs the main looper until the condition holds, for at most 15 s; whether it held. */
	public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/** The screen `from` started next, checked to be of class `expected`, created and resumed. */
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}
}
