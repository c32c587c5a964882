/*
 * Opens AppletIntroduce once for each appstate from 2 to 7, checking the title, introduction and
 * steps it shows and where its use button leads. Both tables are indexed by state minus 2, so
 * state 2 reads row 0 and state 7 reads row 5. A null in opens stands for a hidden button that
 * starts nothing.
 */
package com.tellerio.yizhengtong.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tellerio.yizhengtong.R;
import com.tellerio.yizhengtong.codescan.MipcaActivityCapture;
import com.tellerio.yizhengtong.view.TitleBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each service's introduction and its "use" button. */
@RunWith(RobolectricTestRunner.class)
public class AppletIntroduceTest {

	@Test
	public void eachServiceShowsItsTextsAndUseOpensItsScreen() {
		int[][] texts = {
				{ R.string.encryption_decryption_file_title, R.string.function_introduce_encryption_decryption_file,
						R.string.use_steps_encryption_decryption_file },
				{ R.string.punch_card_title, R.string.function_introduce_punch_card, R.string.use_steps_punch_card },
				{ R.string.meeting_entrance, R.string.function_introduce_meeting_entrance,
						R.string.use_steps_meeting_entrance },
				{ R.string.medical_treatment_title, R.string.function_introduce_medical_treatment,
						R.string.use_steps_medical_treatment },
				{ R.string.safe_login, R.string.function_introduce_safe_login, R.string.use_steps_safe_login },
				{ R.string.post_office, R.string.function_introduce_post, R.string.use_steps_post } };
		Class<?>[] opens = { MipcaActivityCapture.class, MainAuthentication.class, MainAuthentication.class,
				MipcaActivityCapture.class, MipcaActivityCapture.class, null };
		for (int state = 2; state <= 7; state++) {
			// appstate is passed as a String extra, e.g. "4", not as an int.
			Intent intent = new Intent().putExtra("appstate", String.valueOf(state));
			AppletIntroduce page = Robolectric.buildActivity(AppletIntroduce.class, intent).setup().get();
			int[] expected = texts[state - 2];
			assertEquals(page.getString(expected[0]),
					((TitleBarView) page.findViewById(R.id.titleBar)).getTitleView().getText().toString());
			assertEquals(page.getString(expected[1]), text(page, R.id.function_introduce_text));
			assertEquals(page.getString(expected[2]), text(page, R.id.use_steps_text));
			View use = page.findViewById(R.id.user_btn);
			// Only state 7 has no target.
			if (opens[state - 2] == null) {
				assertEquals(View.GONE, use.getVisibility());
				assertNull(shadowOf(page).getNextStartedActivity());
			} else {
				// Under Robolectric the click only records the intent, and the test compares the
				// class name of its component.
				use.performClick();
				assertEquals(opens[state - 2].getName(),
						shadowOf(page).getNextStartedActivity().getComponent().getClassName());
			}
		}
	}

	private static String text(AppletIntroduce page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}
}
