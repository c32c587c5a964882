/*
 * Checks MainActivity's grid of six services and its buttons by the class of the activity each
 * click starts, taken from Robolectric's record of started intents. The logout test activates an
 * account through Screens, picks one of the two choices in the logout dialog, and then reads what
 * SPUtils still holds under user_msg. A single space is the value the test expects where an entry
 * has been cleared.
 */
package com.tellerio.yizhengtong.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.tellerio.yizhengtong.R;
import com.tellerio.yizhengtong.Screens;
import com.tellerio.yizhengtong.login.Login;
import com.tellerio.yizhengtong.setting.BindSSCard;
import com.tellerio.yizhengtong.setting.Setting;
import com.tellerio.yizhengtong.user.CardBag;
import com.tellerio.yizhengtong.user.SystemAbout;
import com.tellerio.yizhengtong.user.SystemAboutFeedback;
import com.tellerio.yizhengtong.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The home screen, its entries and logout. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void servicesAndButtonsOpenTheirScreens() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = main.findViewById(R.id.server_gv);
		assertEquals(6, grid.getAdapter().getCount());
		// A cell made for the last service and handed back for the first shows the first.
		TextView cell = grid.getAdapter().getView(0, grid.getAdapter().getView(5, null, grid), grid)
				.findViewById(R.id.server_title);
		assertEquals("社保权益单", cell.getText().toString());
		// Position 0 goes straight to BindSSCard, while positions 1 to 5 go to AppletIntroduce
		// with the appstate in states, e.g. position 2 gives "2".
		grid.performItemClick(null, 0, 0);
		assertEquals(BindSSCard.class.getName(), started(main).getComponent().getClassName());
		String[] states = { "6", "2", "5", "3", "7" };
		for (int i = 1; i <= 5; i++) {
			grid.performItemClick(null, i, i);
			Intent intent = started(main);
			assertEquals(AppletIntroduce.class.getName(), intent.getComponent().getClassName());
			assertEquals(states[i - 1], intent.getStringExtra("appstate"));
		}
		int[] buttons = { R.id.contacts_btn, R.id.card_bag_btn, R.id.setting_btn, R.id.about_btn, R.id.feedback_btn,
				R.id.add_server_btn };
		Class<?>[] screens = { Contacts.class, CardBag.class, Setting.class, SystemAbout.class,
				SystemAboutFeedback.class, AddNewServer.class };
		// buttons and screens are paired by index.
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), started(main).getComponent().getClassName());
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void logoutSaveForgetsPasswordAndClearForgetsBoth() throws Exception {
		Screens.phone();
		Context app = RuntimeEnvironment.getApplication();
		String mobile = Screens.newMobile();
		Screens.activated(mobile, "pass1234", "123456");
		// Save keeps the account and blanks the password.
		logout(R.id.save_info);
		assertEquals(mobile, SPUtils.getValue(app, "user_msg", "loginAccount"));
		assertEquals(" ", SPUtils.getValue(app, "user_msg", "loginPassword"));

		// A second account is activated so this logout starts from a fresh login.
		Screens.activated(Screens.newMobile(), "pass1234", "123456");
		logout(R.id.clear_info);
		assertEquals(" ", SPUtils.getValue(app, "user_msg", "loginAccount"));
		assertEquals(" ", SPUtils.getValue(app, "user_msg", "loginPassword"));
	}

	private static void logout(int choice) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.logout_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Runs queued main-looper work so the dialog is laid out before the button tops are
		// compared.
		shadowOf(Looper.getMainLooper()).idle();
		// Both buttons stand level, the one whose text wraps not pushed down its row and cut off.
		assertEquals(dialog.findViewById(R.id.save_info).getTop(), dialog.findViewById(R.id.clear_info).getTop());
		dialog.findViewById(choice).performClick();
		// Either choice closes the dialog, opens Login and finishes main.
		assertFalse(dialog.isShowing());
		Screens.next(main, Login.class);
		assertTrue(main.isFinishing());
	}

	private static Intent started(MainActivity main) {
		// getNextStartedActivity takes the intent off the queue, so each call sees the next one.
		return shadowOf(main).getNextStartedActivity();
	}
}
