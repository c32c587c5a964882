/*
 * Shows a screen of extra services as two grids, top and lower, each filled by an
 * AddGridViewAdapter built from its own three BaseData arrays. The title bar shows only its back
 * button, which simply closes the screen.
 */
package com.tellerio.yizhengtong.main;

import android.os.Bundle;
import android.widget.GridView;

import com.tellerio.yizhengtong.R;
import com.tellerio.yizhengtong.data.BaseData;
import com.tellerio.yizhengtong.utils.AddGridViewAdapter;
import com.tellerio.yizhengtong.view.TitleBarView;

public class AddNewServer extends BaseActivity {
	private GridView gv_top,gv_down;
	private TitleBarView titleBarView;
	private AddGridViewAdapter mAdapter_top;
	private AddGridViewAdapter mAdapter_down;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_new_server_main);
		initView();
	}
	
	private void initView(){
		// The top and lower grids read separate BaseData arrays, so each section's items are
		// changed in BaseData rather than here.
		mAdapter_top = new AddGridViewAdapter(this, BaseData.addAppIcon_top,BaseData.subTitle_top,BaseData.sub_top);
		mAdapter_down = new AddGridViewAdapter(this, BaseData.addAppIcon_dowm,BaseData.subTitle_down,BaseData.sub_dowm);
		gv_top = (GridView)findViewById(R.id.more_app_top);
		gv_down = (GridView)findViewById(R.id.more_app_dowm);
		gv_top.setAdapter(mAdapter_top);
		gv_down.setAdapter(mAdapter_down);
		
		titleBarView = (TitleBarView)findViewById(R.id.titleBar);
		titleBarView.setTitle(R.string.add_new_server);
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
