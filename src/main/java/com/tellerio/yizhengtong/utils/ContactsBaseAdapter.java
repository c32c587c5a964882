/*
 * Binds a list of ContactsInfo to rows of R.layout.contacts_item for a ListView, showing each
 * contact's name and its email as the account; refresh swaps in a new list.
 */
package com.tellerio.yizhengtong.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tellerio.yizhengtong.R;

import java.util.List;

/**
 * Contact rows: the name over the account.
 */
public class ContactsBaseAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference; refresh replaces it, and getCount, getItem and getView all read whichever
	 * list is current.
	 */
	private List<ContactsInfo> list;

	public ContactsBaseAdapter(Context context, List<ContactsInfo> list) {
		this.context = context;
		this.list = list;
	}

	public void refresh(List<ContactsInfo> list) {
		this.list = list;
		// Makes the attached list view call getCount and getView again for the new list.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it follows the row, not the contact, and changes when
		// the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when there is no recycled row; a recycled row already has both text
			// views, which are overwritten below.
			convertView = LayoutInflater.from(context).inflate(R.layout.contacts_item, parent, false);
		}
		ContactsInfo info = list.get(position);
		((TextView) convertView.findViewById(R.id.contacts_item_name)).setText(info.getName());
		((TextView) convertView.findViewById(R.id.contacts_item_account)).setText(info.getEmail());
		return convertView;
	}
}
