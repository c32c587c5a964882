/*
 * Smoke-tests the user pages: the About version label, feedback validation, and the titles of the
 * card bag and more-services pages. It also checks the sizes of the two grids on AddNewServer. The
 * feedback helper fills the text and contact fields and clicks submit; a valid contact finishes
 * the screen, while an empty or malformed one shows a toast and keeps it open. A recycling check
 * passes the view built for the last top cell back as convertView for position 0.
 */
package com.tellerio.yizhengtong.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.tellerio.yizhengtong.R;
import com.tellerio.yizhengtong.main.AddNewServer;
import com.tellerio.yizhengtong.view.TitleBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** About, feedback, card bag and more services. */
@RunWith(RobolectricTestRunner.class)
public class UserPagesTest {

	private static String title(Activity screen) {
		// Titles are read from the custom TitleBarView's title TextView.
		return ((TitleBarView) screen.findViewById(R.id.titleBar)).getTitleView().getText().toString();
	}

	private static void send(SystemAboutFeedback screen, String text, String contact) {
		((EditText) screen.findViewById(R.id.opinion_text)).setText(text);
		((EditText) screen.findViewById(R.id.opinion_email)).setText(contact);
		screen.findViewById(R.id.opinion_submit).performClick();
	}

	private static int count(Activity screen, int grid) {
		return ((GridView) screen.findViewById(grid)).getAdapter().getCount();
	}

	@Test
	public void aboutFeedbackCardBagAndMoreServices() {
		SystemAbout about = Robolectric.buildActivity(SystemAbout.class).setup().get();
		assertEquals("V1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
		SystemAboutFeedback feedback = Robolectric.buildActivity(SystemAboutFeedback.class).setup().get();
		// A mobile number is accepted as the contact.
		send(feedback, "扫码很快", "13912345678");
		assertTrue(feedback.isFinishing());
		assertEquals("我的卡包", title(Robolectric.buildActivity(CardBag.class).setup().get()));
		AddNewServer more = Robolectric.buildActivity(AddNewServer.class).setup().get();
		assertEquals("更多服务", title(more));
		// The top grid holds six services and the lower grid three.
		assertEquals(6, count(more, R.id.more_app_top));
		assertEquals(3, count(more, R.id.more_app_dowm));
		// A recycled cell shows its new position: the grey last cell reused for the first.
		GridView top = more.findViewById(R.id.more_app_top);
		// The inner getView(5) builds the last cell, and that view is handed back as convertView
		// when asking for position 0.
		View cell = top.getAdapter().getView(0, top.getAdapter().getView(5, null, top), top);
		TextView cellTitle = cell.findViewById(R.id.add_server_main_gv_title);
		assertEquals("社保权益单", cellTitle.getText().toString());
		// Black text shows that the reused cell's colour was reset for position 0, not carried
		// over.
		assertEquals(Color.BLACK, cellTitle.getCurrentTextColor());
	}

	@Test
	public void feedbackTakesAnEmailAndRefusesEmptyOrBadContact() {
		SystemAboutFeedback screen = Robolectric.buildActivity(SystemAboutFeedback.class).setup().get();
		send(screen, "扫码很快", "");
		assertEquals("请填写反馈信息和正确的联系方式方便我们更好的为您服务", ShadowToast.getTextOfLatestToast());
		// The domain has no dot, so this contact is refused.
		send(screen, "扫码很快", "me@example");
		assertEquals("请填写正确的联系方式方便我们更好的为您服务", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		send(screen, "扫码很快", "me@example.com");
		assertTrue(screen.isFinishing());
	}
}
