/*
 * Grid adapter that shows an icon resource and a title for each position, sized by the icon array.
 * Titles are read at the same index, so the title array must be at least as long. Each item view
 * is inflated once, and its child views are cached in a ViewHolder on the view tag.
 */
package com.tellerio.yizhengtong.utils;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellerio.yizhengtong.R;

public class ChoiceGridViewAdapter extends BaseAdapter {
    private String[] serverTitle;
    private Context context;
    private int[] list;

    public ChoiceGridViewAdapter(Context context, int[] list, String[] title) {
        this.context = context;
        this.list = list;
        this.serverTitle = title;
    }

    @Override
    public int getCount() {
        return list.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed drawable id at the position, not the title.
        return list[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewHolder handle;// 定义ViewHolder对象
        // Icon and title are bound on every call, so a recycled convertView shows this position.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.choice_server_gv_item, null);
            handle = new ViewHolder();
            handle.iconIV = (ImageView) convertView
                    .findViewById(R.id.server_gv_item_icon);
            // The new-message icon is found but not bound in getView, so it shows as the layout
            // defines it.
            handle.msgIv = (ImageView) convertView
                    .findViewById(R.id.new_msg_icon);
            handle.title = (TextView)convertView
                    .findViewById(R.id.server_title);
            convertView.setTag(handle);
        } else {
            handle = (ViewHolder) convertView.getTag();
        }
        handle.iconIV.setBackgroundResource(list[position]);
        handle.title.setText(serverTitle[position]);
        // These logs run on every bind, so each visible cell logs again as the grid scrolls.
        Log.d("yizhengtong", "postion--->" + position);
        Log.d("yizhengtong", "length--->" + serverTitle.length);
        return convertView;
    }

    static class ViewHolder {
        public ImageView iconIV;
        public ImageView msgIv;
        public TextView title;
    }
}
