/*
 * Drives ChangePassword with a login password seeded in user_msg. A correct old password plus a
 * matching new one must be saved and must close the screen. Empty, wrong old, too short or
 * mismatched input must leave the stored value alone and keep the screen open. Each case fills the
 * three PassWordEditText fields and clicks commit, and the refusals run in sequence on one screen,
 * each checked through the latest toast text.
 */
package com.tellerio.yizhengtong.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tellerio.yizhengtong.R;
import com.tellerio.yizhengtong.utils.SPUtils;
import com.tellerio.yizhengtong.view.PassWordEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Change the stored password. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ChangePassword screen;

	@Before
	public void loggedIn() {
		// The password is seeded before setup so the screen has a value to compare the old
		// password against.
		SPUtils.setValue(app, "user_msg", "loginPassword", "old1234");
		screen = Robolectric.buildActivity(ChangePassword.class).setup().get();
	}

	private void commit(String old, String password, String again) {
		((PassWordEditText) screen.findViewById(R.id.old_password)).setText(old);
		((PassWordEditText) screen.findViewById(R.id.new_password)).setText(password);
		((PassWordEditText) screen.findViewById(R.id.new_password_true)).setText(again);
		screen.findViewById(R.id.change_password_commit).performClick();
	}

	@Test
	public void rightOldPasswordAndNewTwiceStoresIt() {
		commit("old1234", "new12345", "new12345");
		assertEquals("new12345", SPUtils.getValue(app, "user_msg", "loginPassword"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void refusesEmptyWrongOldShortAndDifferentNew() {
		commit("", "", "");
		assertEquals("", ShadowToast.getTextOfLatestToast());
		commit("wrong1", "new12345", "new12345");
		assertEquals("您的原始密码与预设密码不匹配", ShadowToast.getTextOfLatestToast());
		// Five characters is refused as too simple, while the eight-character new12345 is accepted
		// in the other test.
		commit("old1234", "abc12", "abc12");
		assertEquals("新密码过于简单，请重新设置", ShadowToast.getTextOfLatestToast());
		commit("old1234", "new12345", "new54321");
		assertEquals("", ShadowToast.getTextOfLatestToast());
		// After all four refusals the original password is still stored.
		assertEquals("old1234", SPUtils.getValue(app, "user_msg", "loginPassword"));
		assertFalse(screen.isFinishing());
	}
}
