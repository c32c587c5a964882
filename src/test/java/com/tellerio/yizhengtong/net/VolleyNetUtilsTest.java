package com.tellerio.yizhengtong.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.tellerio.yizhengtong.R;
import com.tellerio.yizhengtong.Screens;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.Service;

/** The avatar upload. */
@RunWith(RobolectricTestRunner.class)
public class VolleyNetUtilsTest {

	@Test
	public void doCommitHeadlineStoresThePhotoOnTheService() throws Exception {
		Screens.phone();
		String mobile = Screens.newMobile();
		Screens.account(mobile, "pw1234");
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		Bitmap photo = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		Dialog loading = new Dialog(screen, R.style.loading_dialog);
		Volley.newRequestQueue(screen).add(new VolleyNetUtils(screen).doCommitHeadline(mobile, photo, loading));
		// The dialog must already be showing once the request is built and queued, before any
		// response arrives.
		assertTrue(loading.isShowing());
		assertTrue(Screens.idleUntil(() -> !loading.isShowing()));
		assertEquals(screen.getString(R.string.commit_success), ShadowToast.getTextOfLatestToast());
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// The expected byte count assumes the upload compresses the bitmap as JPEG at quality 100;
		// another format or quality would change the size.
		photo.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
		JSONObject account = new JSONObject(Service.operator("account?mobile=" + mobile)).getJSONObject("content");
		assertEquals(jpeg.size(), account.getInt("photoBytes"));

		// With no network, the error closes the waiting dialogs of both uploads.
		try (Screens.Network network = new Screens.Network("/user/updateUser", "/user/cerApply")) {
			Dialog headline = new Dialog(screen, R.style.loading_dialog);
			Dialog information = new Dialog(screen, R.style.loading_dialog);
			RequestQueue queue = Volley.newRequestQueue(screen);
			queue.add(new VolleyNetUtils(screen).doCommitHeadline(mobile, photo, headline));
			// Both uploads share one queue, so their failures are handled together within the same
			// scope.
			queue.add(new VolleyNetUtils(screen).doComitInformation("zs@example.cn", "张三", "11010519491231002X", photo, information));
			assertTrue(Screens.idleUntil(() -> !headline.isShowing() && !information.isShowing()));
		}
		// This is checked after the network scope closes; the latest toast must still be the
		// failure text from the two failed uploads.
		assertEquals(screen.getString(R.string.commit_fail), ShadowToast.getTextOfLatestToast());
	}
}
