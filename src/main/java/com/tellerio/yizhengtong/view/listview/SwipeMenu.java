package com.tellerio.yizhengtong.view.listview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The items a SwipeMenuCreator puts into one row's menu; the order of addMenuItem calls is the
 * index passed to OnMenuItemClickListener.onMenuItemClick. Each item carries its own context.
 */
public class SwipeMenu {

    private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

    public SwipeMenu(Context context) {
    }

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }
}
