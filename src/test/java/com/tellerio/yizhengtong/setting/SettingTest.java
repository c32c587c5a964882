package com.tellerio.yizhengtong.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.tellerio.yizhengtong.R;
import com.tellerio.yizhengtong.Screens;
import com.tellerio.yizhengtong.utils.SPUtils;
import com.tellerio.yizhengtong.view.UpdateVersionDialog;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.Service;

/** Settings and the update check. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final String mobile = Screens.newMobile();

	@Before
	public void loggedIn() throws Exception {
		Screens.phone();
		SPUtils.setValue(app, "user_msg", "loginAccount", mobile);
	}

	private static Setting setting() {
		return Robolectric.buildActivity(Setting.class).setup().get();
	}

	private static boolean updateOn(Setting s) {
		// The switch state is read from the view's mSwitchOn field by reflection.
		return ReflectionHelpers.getField(s.findViewById(R.id.update_switch_btn), "mSwitchOn");
	}

	@Test
	public void opensPasswordAndPinScreensAndKeepsUpdateSwitchPerAccount() {
		Setting s = setting();
		s.findViewById(R.id.change_password_btn).performClick();
		Screens.next(s, ChangePassword.class);
		s.findViewById(R.id.change_device_code_btn).performClick();
		Screens.next(s, ChangeDeviceCode.class);
		assertTrue(updateOn(s));
		// The switch starts on; after one click the stored flag is true and a rebuilt Setting
		// shows it off, so a true flag means off.
		s.findViewById(R.id.update_switch_btn).performClick();
		assertTrue(SPUtils.getBooleanValue(app, "user_msg", mobile + "updateVersionState"));
		assertFalse(updateOn(setting()));
		// A different account has no flag yet and sees the switch on again.
		SPUtils.setValue(app, "user_msg", "loginAccount", Screens.newMobile());
		assertTrue(updateOn(setting()));
	}

	@Test
	public void gestureSwitchToastsAndLockLabelShowsSetLock() {
		Setting s = setting();
		assertEquals("未设置", ((TextView) s.findViewById(R.id.gusturelock_state)).getText().toString());
		s.findViewById(R.id.gusturelock_switch_btn).performClick();
		assertEquals("暂未开发此功能", ShadowToast.getTextOfLatestToast());
		// commit() writes synchronously, so the Setting built next already sees the key.
		app.getSharedPreferences("lock", 0).edit().putString("lock_key", "1234").commit();
		assertEquals("已设置", ((TextView) setting().findViewById(R.id.gusturelock_state)).getText().toString());
	}

	@Test
	public void newerReleaseShowsVersionsDownloadsAndStartsInstall() throws Exception {
		byte[] apk = "release 2.0".getBytes();
		// The published release is version code 2, name 2.0, with the given bytes as the APK; the
		// dialog later shows 1.0 as current.
		Service.operator("publish?" + Service.query("versionCode", "2", "versionName", "2.0"), apk);
		Setting s = setting();
		// The switch is clicked once before checking, which by the first test stores the flag as
		// true.
		s.findViewById(R.id.update_switch_btn).performClick();
		s.findViewById(R.id.check_update_version).performClick();
		assertTrue(Screens.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateVersionDialog));
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("2.0", ((TextView) d.findViewById(R.id.update_new_version)).getText().toString());
		assertEquals("1.0", ((TextView) d.findViewById(R.id.update_current_version)).getText().toString());
		d.findViewById(R.id.todown).performClick();
		// This waits until the download finishes and an activity start is recorded, then takes
		// that intent.
		assertTrue(Screens.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File file = new File(install.getData().getPath());
		// The file must sit directly in the app's files directory and hold exactly the published
		// bytes.
		assertEquals(app.getFilesDir(), file.getParentFile());
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void noNewerReleaseSaysLatest() throws Exception {
		// Version 1 named 1.0 matches the current version the dialog showed, so a toast is
		// expected rather than the dialog.
		Service.operator("publish?" + Service.query("versionCode", "1", "versionName", "1.0"), new byte[] {1});
		setting().findViewById(R.id.check_update_version).performClick();
		assertTrue(Screens.idleUntil(() -> "当前已是最新版本！".equals(ShadowToast.getTextOfLatestToast())));
	}
}
