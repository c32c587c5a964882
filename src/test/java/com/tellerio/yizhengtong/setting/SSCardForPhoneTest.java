/*
 * Checks the verification-code button of SSCardForPhone. A valid mobile makes the button
 * unclickable and starts a countdown label at 30s. An empty or badly formed number leaves it
 * clickable and shows a toast. The helper ask types the number into the clear-button field,
 * clicks, and returns the button for the checks.
 */
package com.tellerio.yizhengtong.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.tellerio.yizhengtong.R;
import com.tellerio.yizhengtong.Screens;
import com.tellerio.yizhengtong.view.EditTextWithClearBtn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Bind the social security card by phone. */
@RunWith(RobolectricTestRunner.class)
public class SSCardForPhoneTest {

	private static Button ask(SSCardForPhone screen, String phone) {
		((EditTextWithClearBtn) screen.findViewById(R.id.bind_phone_number)).setText(phone);
		Button button = screen.findViewById(R.id.get_verify_btn);
		button.performClick();
		return button;
	}

	@Test
	public void validPhoneStartsThirtySecondCountdown() throws Exception {
		// The screen is reached through BindSSCard's phone button, so it receives the intent
		// BindSSCard actually started.
		BindSSCard bind = Robolectric.buildActivity(BindSSCard.class).setup().get();
		bind.findViewById(R.id.bind_check_phone_btn).performClick();
		Button button = ask(Screens.next(bind, SSCardForPhone.class), "13912345678");
		assertFalse(button.isClickable());
		assertTrue(Screens.idleUntil(() -> "30s".contentEquals(button.getText())));
		// Seeing 30s and then 29s shows the label counts down rather than just being set once.
		assertTrue(Screens.idleUntil(() -> "29s".contentEquals(button.getText())));
	}

	@Test
	public void emptyOrBadPhoneShowsItsMessage() {
		SSCardForPhone screen = Robolectric.buildActivity(SSCardForPhone.class).setup().get();
		ask(screen, "");
		assertEquals("请输入手机号！", ShadowToast.getTextOfLatestToast());
		// A number starting with 2 fails the mobile rule, and the button must stay clickable.
		assertTrue(ask(screen, "23912345678").isClickable());
		assertEquals("您的手机号输入有误！", ShadowToast.getTextOfLatestToast());
	}
}
