package com.tellerio.yizhengtong.view.listview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a row's swipe menu: an icon shown in a cell of the given width (px).
 */
public class SwipeMenuItem {

    private Context mContext;
    private int width;
    private Drawable icon;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void setIcon(int resId) {
        this.icon = mContext.getResources().getDrawable(resId);
    }

    public Drawable getIcon() {
        return icon;
    }
}
