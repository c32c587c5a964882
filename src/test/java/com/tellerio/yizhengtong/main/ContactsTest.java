/*
 * Exercises Contacts against the stub service. open makes an owner account with a given number of
 * contacts, saves it as loginAccount and starts the screen. names reads the list through its
 * adapter and served reads the service's copy, so each change is checked on both sides. pull and
 * swipe send MotionEvents straight to the ListView to trigger pull-to-refresh and the row swipe
 * menu, while popup, add and rename drive the add popup and the modify dialog. The fields owner,
 * screen and list are set by open and used by every helper.
 */
package com.tellerio.yizhengtong.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tellerio.yizhengtong.R;
import com.tellerio.yizhengtong.Screens;
import com.tellerio.yizhengtong.utils.ContactsInfo;
import com.tellerio.yizhengtong.utils.SPUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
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

/** Contacts, its pages, the add popup and the swipe menu, against the service. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
	/**
	 * The account whose contacts are listed, kept when open is given -1.
	 */
	private String owner;
	private Contacts screen;
	/**
	 * Position 0 of this list holds no contact, so the helpers start at position 1.
	 */
	private ListView list;

	@Before
	public void setUp() throws Exception {
		Screens.phone();
	}

	@Test
	public void pagesAddModifyAndDelete() throws Exception {
		open(16);
		// With 16 contacts the first load shows 15, leaving one contact for the next pull.
		assertTrue(Screens.idleUntil(() -> names().size() == 15));
		// A pull with no network closes the waiting dialog and stops; the next pull asks again.
		Dialog waiting = ReflectionHelpers.getField(screen, "waittingDialog");
		try (Screens.Network network = new Screens.Network("/user/getContact")) {
			pull();
			assertTrue(Screens.idleUntil(() -> !waiting.isShowing()));
		}
		// The failed pull leaves the refresh header hidden again.
		assertEquals(View.GONE, list.findViewWithTag("pull_refresh_header").getVisibility());
		pull();
		assertTrue(Screens.idleUntil(() -> names().size() == 16));

		// The new contact goes last, at index 16, both on screen and at the service.
		add(popup(), newAccount(), "张三");
		assertTrue(Screens.idleUntil(() -> names().size() == 17));
		assertEquals("张三", names().get(16));
		assertEquals("张三", served().get(16));

		// Renames the first row, index 0 on both sides.
		rename("李四");
		assertTrue(Screens.idleUntil(() -> names().get(0).equals("李四")));
		assertEquals("李四", served().get(0));

		// With /user/delContact failing, the row stays and a failure toast shows; the second try
		// removes it.
		try (Screens.Network network = new Screens.Network("/user/delContact")) {
			swipe().findViewWithTag("swipe_menu_item_1").performClick();
			assertTrue(Screens.idleUntil(() -> !waiting.isShowing()));
		}
		assertEquals("删除失败！", ShadowToast.getTextOfLatestToast());
		swipe().findViewWithTag("swipe_menu_item_1").performClick();
		assertTrue(Screens.idleUntil(() -> names().size() == 16));
		// After the delete, screen and service hold the same 16 names in the same order.
		assertEquals(names(), served());
	}

	@Test
	public void pullsPastTheLastPageFetchNothing() throws Exception {
		open(1);
		assertTrue(Screens.idleUntil(() -> names().size() == 1));
		// Two pulls run in a row to show that the second one also fetches nothing.
		for (int i = 0; i < 2; i++) {
			ShadowToast.reset();
			pull();
			// Idles for a fixed span, since a pull that fetches nothing changes no state to wait
			// on.
			Screens.idleFor(300);
			assertEquals("没有更多", ShadowToast.getTextOfLatestToast());
			assertEquals(View.GONE, list.findViewWithTag("pull_refresh_header").getVisibility());
			assertEquals(1, names().size());
		}
	}

	@Test
	public void nameWithPlusInItsBase64SurvivesTheUrl() throws Exception {
		// Guards the premise of the test: the Base64 of this name contains '+', which a URL query
		// can read as a space unless it is encoded.
		assertTrue(Base64.getEncoder().encodeToString("朋友".getBytes(StandardCharsets.UTF_8)).contains("+"));
		open(0);
		add(popup(), newAccount(), "朋友");
		assertTrue(Screens.idleUntil(() -> names().equals(List.of("朋友"))));
		assertEquals(List.of("朋友"), served());
		// open(-1) keeps owner and rebuilds the screen, so the name is read again from the
		// service.
		open(-1);
		assertTrue(Screens.idleUntil(() -> names().equals(List.of("朋友"))));
	}

	@Test
	public void emptyOrUnknownInputsShowTheirMessages() throws Exception {
		open(1);
		assertTrue(Screens.idleUntil(() -> names().size() == 1));
		View pop = popup();
		// Searching with an empty key is refused with a toast before any request.
		pop.findViewById(R.id.search_button).performClick();
		assertEquals("请输入搜索信息！", ShadowToast.getTextOfLatestToast());
		((EditText) pop.findViewById(R.id.seach_key)).setText(Screens.newMobile());
		pop.findViewById(R.id.search_button).performClick();
		assertTrue(Screens.idleUntil(() -> "搜索不到此联系人！".equals(ShadowToast.getTextOfLatestToast())));
		// The search passes with a real account, but the empty remark is refused.
		add(pop, newAccount(), "");
		assertEquals("请输入备注名字！", ShadowToast.getTextOfLatestToast());

		// An empty name in the modify dialog gets its own toast.
		rename("");
		assertEquals("请输入备注！", ShadowToast.getTextOfLatestToast());
	}

	/** Logs in a new account holding that many contacts (-1: the same account) and opens Contacts. */
	private void open(int contacts) throws Exception {
		// A negative count skips account creation and reuses owner.
		if (contacts >= 0) {
			owner = newAccount();
			for (int i = 0; i < contacts; i++) {
				// Contact names are "友" plus the index, e.g. 友0, sent as Base64 of their UTF-8
				// bytes.
				Screens.call("user/addContact?" + Service.query("username", owner, "account", newAccount(),
						"name", Base64.getEncoder().encodeToString(("友" + i).getBytes(StandardCharsets.UTF_8))));
			}
			// The owner is saved before the screen is built, as the account it lists.
			SPUtils.setValue(RuntimeEnvironment.getApplication(), "user_msg", "loginAccount", owner);
		}
		screen = Robolectric.buildActivity(Contacts.class).setup().get();
		list = screen.findViewById(R.id.contacts_lists);
	}

	private static String newAccount() throws Exception {
		String mobile = Screens.newMobile();
		Screens.account(mobile, "pw1234");
		return mobile;
	}

	private View popup() {
		screen.findViewById(R.id.titleBar).findViewById(R.id.right_btn).performClick();
		return shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Searches the account in the add popup, sees it valid, and adds it under the remark. */
	private void add(View pop, String account, String remark) throws Exception {
		((EditText) pop.findViewById(R.id.seach_key)).setText(account);
		pop.findViewById(R.id.search_button).performClick();
		// Waits for the search reply to mark the account valid before the remark is entered.
		assertTrue(Screens.idleUntil(() -> ((TextView) pop.findViewById(R.id.istrue)).getText().toString().equals("有效")));
		((EditText) pop.findViewById(R.id.remark_name)).setText(remark);
		pop.findViewById(R.id.add_contacts).performClick();
	}

	/** Opens the first row's modify dialog through its swipe menu and confirms the name. */
	private void rename(String name) {
		swipe().findViewWithTag("swipe_menu_item_0").performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.remark_name)).setText(name);
		dialog.findViewById(R.id.add_contacts).performClick();
	}

	private List<String> names() {
		List<String> names = new ArrayList<>();
		// Skips position 0 and stops before the adapter count.
		for (int p = 1; p < list.getAdapter().getCount(); p++) {
			names.add(((ContactsInfo) list.getItemAtPosition(p)).getName());
		}
		return names;
	}

	private List<String> served() throws Exception {
		// One page of 99 lines holds every contact these tests create, 17 at most.
		JSONArray datas = Screens.call("user/getContact?" + Service.query("username", owner, "page", "1", "lines", "99"))
				.getJSONObject("content").getJSONArray("datas");
		List<String> names = new ArrayList<>();
		for (int i = 0; i < datas.length(); i++) {
			names.add(datas.getJSONObject(i).getString("name"));
		}
		return names;
	}

	private void pull() {
		// A 195-pixel downward drag from near the top of the list, which pulls down the refresh
		// header.
		touch(MotionEvent.ACTION_DOWN, 100, 5);
		touch(MotionEvent.ACTION_MOVE, 100, 200);
		touch(MotionEvent.ACTION_UP, 100, 200);
	}

	/** Swipes the first row left; its modify and delete items show. */
	private View swipe() {
		// The child index is the adapter position minus the first visible position, so this is the
		// row at position 1.
		View row = list.getChildAt(1 - list.getFirstVisiblePosition());
		float y = row.getTop() + row.getHeight() / 2f;
		// Drags from x 300 to x 20 across the middle of the row, a 280-pixel left swipe.
		touch(MotionEvent.ACTION_DOWN, 300, y);
		touch(MotionEvent.ACTION_MOVE, 20, y);
		touch(MotionEvent.ACTION_UP, 20, y);
		// The right edge of item 1, less the row's scroll, meets the row's width, which means the
		// menu is fully open.
		assertEquals(row.getWidth(), row.findViewWithTag("swipe_menu_item_1").getRight() - row.getScrollX());
		return row;
	}

	private void touch(int action, float x, float y) {
		// Down time, event time and meta state are all 0, and recycle hands the event back to the
		// pool after dispatch.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		list.dispatchTouchEvent(event);
		event.recycle();
	}
}
