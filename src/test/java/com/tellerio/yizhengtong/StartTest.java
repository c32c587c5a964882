/*
 * Tests the launcher screen's two paths. On first start it finishes at once and opens the guide,
 * whose start button opens login and finishes the guide. Once the first-start flag in its
 * preferences is false, it opens the main screen only after 1.5 s of looper time.
 */
package com.tellerio.yizhengtong;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.tellerio.yizhengtong.login.Login;
import com.tellerio.yizhengtong.main.GuideActivity;
import com.tellerio.yizhengtong.main.MainActivity;
import com.tellerio.yizhengtong.main.MainGuideActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartOpensGuideWhoseButtonOpensLogin() {
		MainGuideActivity splash = Robolectric.buildActivity(MainGuideActivity.class).setup().get();
		assertTrue(splash.isFinishing());
		GuideActivity guide = Screens.next(splash, GuideActivity.class);
		guide.findViewById(R.id.guide_start_btn).performClick();
		Screens.next(guide, Login.class);
		assertTrue(guide.isFinishing());
	}

	@Test
	public void laterStartOpensMainAfterOneAndAHalfSeconds() {
		// Records an earlier start by writing false to the flag the launcher reads.
		RuntimeEnvironment.getApplication().getSharedPreferences(MainGuideActivity.PREFS_NAME, Context.MODE_PRIVATE)
				.edit().putBoolean(MainGuideActivity.FIRST_START, false).commit();
		MainGuideActivity splash = Robolectric.buildActivity(MainGuideActivity.class).setup().get();
		// At 1400 ms of the 1500 ms delay nothing has started yet; the next 100 ms reach the
		// delay, and the main screen must be started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Screens.next(splash, MainActivity.class);
		assertTrue(splash.isFinishing());
	}
}
