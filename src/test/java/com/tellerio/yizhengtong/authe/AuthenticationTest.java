/*
 * Checks that each button on the authentication centre and on the ID choice screen opens the
 * expected screen, and reads that screen's title bar to confirm its title.
 */
package com.tellerio.yizhengtong.authe;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.tellerio.yizhengtong.R;
import com.tellerio.yizhengtong.Screens;
import com.tellerio.yizhengtong.setting.EDCardNFC;
import com.tellerio.yizhengtong.view.TitleBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The authentication centre and the choice of ID card, E-ID and CTID. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationTest {

	@Test
	public void centreOpensChoiceSocialSecurityAndEducationCard() {
		Authentication centre = Robolectric.buildActivity(Authentication.class).setup().get();
		assertEquals("身份认证", open(centre, R.id.authentic_id_register, ChoiceAuthe.class));
		assertEquals("社保卡认证", open(centre, R.id.sdcard_authe, SSauthentication.class));
		assertEquals("教育卡认证", open(centre, R.id.edcard_authe, EDCardNFC.class));
	}

	@Test
	public void choiceOpensIdCardEIdAndCtidWithTheirTitles() {
		ChoiceAuthe choice = Robolectric.buildActivity(ChoiceAuthe.class).setup().get();
		assertEquals("身份证认证", open(choice, R.id.id_authe, IdCardAuthe.class));
		assertEquals("E-ID认证", open(choice, R.id.eid_authe, EIdCardAuthe.class));
		assertEquals("CTID认证", open(choice, R.id.ctid_authe, CTIDCardAuth.class));
	}

	/**
	 * Clicks the button, requires the next started screen to be of the given class, and returns
	 * its title text. SSauthentication keeps its title bar under a different id, so the id is
	 * switched for it. A screen of the wrong class fails inside Screens.next before any title is
	 * read.
	 */
	private static String open(Activity from, int button, Class<? extends Activity> screen) {
		from.findViewById(button).performClick();
		Activity next = Screens.next(from, screen);
		int bar = next instanceof SSauthentication ? R.id.ss_titlebar : R.id.titleBar;
		return ((TitleBarView) next.findViewById(bar)).getTitleView().getText().toString();
	}
}
