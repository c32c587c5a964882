/*
 * Runs two Robolectric tests of bundled library screens. The SM2 self-test activity must copy its
 * asset certificate to files storage, log a result for each step, and round-trip text through its
 * own Sm2Utils. The auto layout test page must size a view in proportion to the real screen width
 * on two screen configurations.
 */
package com.tellerio.yizhengtong;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.layouttest.fragment.zhy.autolayout.TestAutoLayoutActivity;
import com.solraLin.androidsm2.Sm2Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The SM2 self-test screen and the auto layout page of the bundled libraries. */
@RunWith(RobolectricTestRunner.class)
public class BundledLibrariesTest {

	@Test
	public void sm2SelfTestPassesOnTheAssetCertificate() throws Exception {
		com.solraLin.androidsm2.Test screen = Robolectric.buildActivity(com.solraLin.androidsm2.Test.class).setup().get();
		byte[] pfx = screen.getAssets().open("sm2soft.pfx").readAllBytes();
		// The copy in the files directory must be byte-identical to the asset.
		assertArrayEquals(pfx, Files.readAllBytes(new File(screen.getFilesDir(), "sm2soft.pfx").toPath()));
		// Loads the same PKCS12 file independently with BouncyCastle to learn the certificate's
		// encoded length, which the read-certificate log line must report.
		KeyStore store = KeyStore.getInstance("PKCS12", new BouncyCastleProvider());
		store.load(new ByteArrayInputStream(pfx), "123456".toCharArray());
		int certLength = store.getCertificate(store.aliases().nextElement()).getEncoded().length;

		List<String> logs = new ArrayList<>();
		// Gathers the messages logged under Sm2Utils.TAG; each expected line only has to appear
		// somewhere, in any order.
		ShadowLog.getLogsForTag(Sm2Utils.TAG).forEach(item -> logs.add(item.msg));
		for (String line : List.of("连接证书-->0", "签名-->0", "读取证书-->" + certLength, "验签-->0", "加密-->0", "解密-->0", "获取私钥--->0")) {
			assertTrue(line + " in " + logs, logs.contains(line));
		}
		// Takes the activity's own private Sm2Utils, so the round trips use the key it loaded.
		Sm2Utils sm2 = ReflectionHelpers.getField(screen, "sm2Utils");
		assertEquals("hahhahah", new String(sm2.decrypt(sm2.encrypt(sm2.readCertData(1), "hahhahah"))));
		// Every byte of non-ASCII text is signed and encrypted, not one per character.
		assertEquals("签名测试一", new String(sm2.decrypt(sm2.encrypt(sm2.readCertData(1), "签名测试一"))));
		// verify must return 1 when the text differs from the text that was signed.
		assertEquals(1, sm2.verify("签名改过了", sm2.sign("签名测试一"), sm2.readCertData(1)));
	}

	@Test
	public void autoLayoutScalesPxSizesToTheScreen() {
		assertScaled();
		// At 400dp wide and xhdpi (2x) the screen is 800 px wide, so auto_half must measure 400
		// px.
		RuntimeEnvironment.setQualifiers("w400dp-h700dp-xhdpi");
		assertScaled();
	}

	/** auto_half, 360 px on the 720 px design, fills half the screen. */
	private static void assertScaled() {
		TestAutoLayoutActivity page = Robolectric.buildActivity(TestAutoLayoutActivity.class).setup().get();
		// Layout runs only once the main looper idles; before that the view width would still be
		// 0.
		shadowOf(Looper.getMainLooper()).idle();
		int width = page.getResources().getDisplayMetrics().widthPixels;
		// Integer halving of the real pixel width, so an odd width rounds down.
		assertEquals(width / 2, page.findViewById(com.example.layouttest.R.id.auto_half).getWidth());
	}
}
