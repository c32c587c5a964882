/*
 * Tests the ID card and social security forms against the service stub. commit fills a form by its
 * id array and returns the latest toast, so each check is read from the message it shows. The ID
 * card path takes a fake camera photo, submits, and checks both the progress screen and what the
 * service filed. The social security path follows the web page the form opens and drives its
 * JavaScript bridge for success and failure. The last test walks the validation checks in order.
 */
package com.tellerio.yizhengtong.authe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.tellerio.yizhengtong.R;
import com.tellerio.yizhengtong.Screens;
import com.tellerio.yizhengtong.net.JSObject;
import com.tellerio.yizhengtong.setting.SSCardDetail;
import com.tellerio.yizhengtong.utils.SPUtils;
import com.tellerio.yizhengtong.view.EditTextWithClearBtn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.Service;

/** The ID card form with its photo, and the social security form and page. */
@RunWith(RobolectricTestRunner.class)
public class AutheFormsTest {
	/**
	 * ID and BAD_ID differ only in the last character, so BAD_ID fails only the ID number format
	 * check.
	 */
	private static final String ID = "110101199003071233", BAD_ID = "110101199003071234", MAIL = "zs@example.com";
	/**
	 * The button id comes first, then the field ids in the order commit fills the values.
	 */
	private static final int[] ID_FORM = { R.id.idcard_commit_btn, R.id.idcard_name_ed, R.id.idcard_email_ed,
			R.id.idcard_number_ed };
	private static final int[] SS_FORM = { R.id.ss_commit_btn, R.id.ss_name_ed, R.id.ss_email_ed, R.id.ss_idcard_ed };

	@Test
	public void idCardWithPhotoIsAppliedAndProgressShowsTheSubmitTime() throws Exception {
		String mobile = loggedIn();
		ChoiceAuthe choice = Robolectric.buildActivity(ChoiceAuthe.class).setup().get();
		choice.findViewById(R.id.id_authe).performClick();
		IdCardAuthe form = Screens.next(choice, IdCardAuthe.class);
		takePhoto(form);
		// Read before submitting; if the clock moves on during submission the screen shows a later
		// value, so either reading is accepted.
		String before = AutheProgress.getCurrentTime();
		commit(form, ID_FORM, "张三", MAIL, ID);
		assertTrue(Screens.idleUntil(form::isFinishing));
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
		AutheProgress progress = Screens.next(form, AutheProgress.class);
		String shown = ((TextView) progress.findViewById(R.id.authe_start_time)).getText().toString();
		assertTrue(shown, shown.equals(before) || shown.equals(AutheProgress.getCurrentTime()));
		assertEquals(View.GONE, progress.findViewById(R.id.return_authe_success).getVisibility());
		JSONObject filed = new JSONObject(Service.operator("application?mobile=" + mobile)).getJSONObject("content");
		// One assert over the concatenation: a curProgress of 1, then the name, then the card ID.
		assertEquals("1张三" + ID, filed.getString("curProgress") + filed.getString("name") + filed.getString("cardId"));
		// A positive byte count shows the photo from takePhoto reached the service.
		assertTrue(filed.getInt("photoBytes") > 0);
	}

	@Test
	public void socialSecurityPageSuccessShowsTheApplicationInReview() throws Exception {
		String mobile = loggedIn();
		// The form reads the user id from preferences, so the service's account id is stored there
		// and must reappear as userId in the page URL.
		String id = new JSONObject(Service.operator("account?mobile=" + mobile)).getJSONObject("content").getString("id");
		SPUtils.setValue(RuntimeEnvironment.getApplication(), "user_msg", "id", id);
		SSauthentication form = Robolectric.buildActivity(SSauthentication.class).setup().get();
		commit(form, SS_FORM, "张三", MAIL, ID);
		assertTrue(Screens.idleUntil(() -> shadowOf(form).peekNextStartedActivity() != null));
		WebView web = Screens.next(form, SSCardDetail.class).findViewById(R.id.sscard_detail_top);
		// Service.query builds the expected query with the same encoding and parameter order the
		// form uses.
		assertEquals("https://api.example/ss/page?" + Service.query("name", "张三", "idCard", ID, "email", MAIL, "userId", id),
				shadowOf(web).getLastLoadedUrl());
		((JSObject) shadowOf(web).getJavascriptInterface("Android")).isSuccess("0");
		// isSuccess("0") is the page's success signal; it must toast and then open the progress
		// screen.
		assertEquals("绑定成功！", ShadowToast.getTextOfLatestToast());
		Activity page = (Activity) web.getContext();
		assertTrue(Screens.idleUntil(() -> shadowOf(page).peekNextStartedActivity() != null));
		// After success the progress screen is opened with a curProgress of 1.
		assertEquals("1", Screens.next(page, AutheProgress.class).getIntent().getStringExtra("curProgress"));
	}

	@Test
	public void socialSecurityMissingFieldAnsweredByTheServiceAndFailedPage() throws Exception {
		Screens.phone();
		SPUtils.setValue(RuntimeEnvironment.getApplication(), "user_msg", "id", "");
		SSauthentication form = Robolectric.buildActivity(SSauthentication.class).setup().get();
		// The local checks pass here, so no toast appears at once; the missing-information toast
		// arrives only after the service answers.
		assertNull(commit(form, SS_FORM, "张三", MAIL, ID));
		assertTrue(Screens.idleUntil(() -> "请填写完整信息！".equals(ShadowToast.getTextOfLatestToast())));
		// Opens the page directly on a blank page just to reach its bridge.
		SSCardDetail page = Robolectric.buildActivity(SSCardDetail.class, new Intent().putExtra("url", "about:blank"))
				.setup().get();
		WebView web = page.findViewById(R.id.sscard_detail_top);
		((JSObject) shadowOf(web).getJavascriptInterface("Android")).isSuccess("-1");
		// isSuccess("-1") must toast the failure and close the page.
		assertEquals("绑定失败！", ShadowToast.getTextOfLatestToast());
		assertTrue(page.isFinishing());
	}

	@Test
	public void checksRunInOrderFieldsEmailIdPhotoNetwork() {
		IdCardAuthe id = Robolectric.buildActivity(IdCardAuthe.class).setup().get();
		SSauthentication ss = Robolectric.buildActivity(SSauthentication.class).setup().get();
		// Each step fixes one more field, so the toast names the first check still failing: empty
		// fields, then email, then ID number.
		for (Activity form : new Activity[] { id, ss }) {
			int[] f = form == id ? ID_FORM : SS_FORM;
			assertEquals("请填写完整信息！", commit(form, f, "", "bad", BAD_ID));
			assertEquals("邮箱格式不正确！", commit(form, f, "张三", "bad", BAD_ID));
			assertEquals("身份证号码格式不正确！", commit(form, f, "张三", MAIL, BAD_ID));
		}
		// Only the ID card form checks for a photo, and only after the three field checks pass.
		assertEquals("请拍摄身份证照片！", commit(id, ID_FORM, "张三", MAIL, ID));
		takePhoto(id);
		// With no active network, the network check is the last one reached on both forms.
		shadowOf(id.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertEquals("请检查您的网络设置！", commit(id, ID_FORM, "张三", MAIL, ID));
		assertEquals("请检查您的网络设置！", commit(ss, SS_FORM, "张三", MAIL, ID));
	}

	/**
	 * Registers a confirmed service account and stores its mobile as the logged-in account,
	 * without PIN activation.
	 */
	private static String loggedIn() throws Exception {
		Screens.phone();
		String mobile = Screens.newMobile();
		Screens.account(mobile, "abc123");
		SPUtils.setValue(RuntimeEnvironment.getApplication(), "user_msg", "loginAccount", mobile);
		return mobile;
	}

	/**
	 * values[i] goes to the field ids[i + 1], and ids[0] is the button. The returned toast may be
	 * left from an earlier step, or null if none was shown.
	 */
	private static String commit(Activity form, int[] ids, String... values) {
		for (int i = 0; i < values.length; i++) {
			((EditTextWithClearBtn) form.findViewById(ids[i + 1])).setText(values[i]);
		}
		form.findViewById(ids[0]).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Answers the camera request with a 64x40 bitmap in the "data" extra, the shape of a capture
	 * result's thumbnail.
	 */
	private static void takePhoto(Activity form) {
		form.findViewById(R.id.idcard_photo_btn).performClick();
		Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap photo = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
	}
}
