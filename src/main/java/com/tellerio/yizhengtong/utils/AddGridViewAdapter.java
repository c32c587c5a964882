/*
 * Grid adapter that pairs each icon resource id with the title and subtitle at the same index. The
 * item count comes from the icon array, so the title and subtitle arrays must be at least as long
 * or getView throws ArrayIndexOutOfBoundsException. Each item view is inflated once, and its
 * children are cached in a ViewHolder on the view tag and rebound on every call. The title at
 * index serverTitle.length - 1 is drawn grey and the others black.
 */
package com.tellerio.yizhengtong.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellerio.yizhengtong.R;

public class AddGridViewAdapter extends BaseAdapter {
    private String[] serverTitle;
    private String[] serversub;
    private Context context;
    private int[] list;

    public AddGridViewAdapter(Context context, int[] list, String[] title,
                              String[] sub) {
        this.context = context;
        this.list = list;
        this.serverTitle = title;
        this.serversub = sub;
    }

    @Override
    public int getCount() {
        return list.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed icon resource id, not the title.
        return list[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewHolder handle;
        // Content is bound on every call, so a recycled convertView shows this position.
        if (convertView == null) {
            // With a null parent, the item root's layout_width and layout_height are not turned
            // into layout params by the inflater.
            convertView = inflater.inflate(
                    R.layout.add_new_server_main_item, null);
            handle = new ViewHolder();
            handle.iconIV = (ImageView)convertView
                    .findViewById(R.id.add_server_main_gv_icon);
            handle.title = (TextView)convertView
                    .findViewById(R.id.add_server_main_gv_title);
            handle.subtext = (TextView) convertView
                    .findViewById(R.id.add_server_main_gv_text);
            convertView.setTag(handle);
        } else {
            handle =  (ViewHolder) convertView.getTag();
        }
        handle.iconIV.setBackgroundResource(list[position]);
        handle.title.setText(serverTitle[position]);
        handle.subtext.setText(serversub[position]);
        Log.d("yizhengtong","postion--->" + position);
        Log.d("yizhengtong","length--->" + serverTitle.length);

        // Both branches set a colour because a recycled view keeps its last one; with 4 titles,
        // position 3 is grey and positions 0 to 2 are black.
        if (position == serverTitle.length-1){
            handle.title.setTextColor(Color.parseColor("#b6b6b6"));
        } else {
            handle.title.setTextColor(Color.BLACK);
        }
        return convertView;
    }

    /**
     * Holds the child views found once per inflated item, so recycled views skip findViewById.
     */
    static class ViewHolder {
        public ImageView iconIV;
        public TextView title;// 商户名字
        public TextView subtext;// 商户描述
        public Button btn;
    }
}
