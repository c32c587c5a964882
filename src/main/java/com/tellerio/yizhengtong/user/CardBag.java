/*
 * Screen that shows the card bag layout under a title bar whose back button closes the activity
 * and whose right button is hidden.
 */
package com.tellerio.yizhengtong.user;

import android.os.Bundle;

import com.tellerio.yizhengtong.R;
import com.tellerio.yizhengtong.main.BaseActivity;
import com.tellerio.yizhengtong.view.TitleBarView;

public class CardBag extends BaseActivity {

	private TitleBarView titleBarView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_bag_layout);
		// The layout must contain a TitleBarView with id titleBar, or findViewById returns null
		// and the next call throws.
		titleBarView = (TitleBarView) findViewById(R.id.titleBar);
		titleBarView.setTitle(R.string.my_card_bage);
		titleBarView.setLeftVisible(true);
		titleBarView.setRightVisible(false);
		titleBarView.setClickCallback(new TitleBarView.ClickCallback() {
			@Override
			public void onBackClick() {
				finish();
			}
			@Override
			public void onRightClick() {
			}
		});
	}

}
