/*
 * Supplies the sliding menu's rows from two parallel arrays, one label and one icon per position,
 * inflating drawer_list_item and reusing recycled rows.
 */
package com.sellelor.app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.app.R;

/**
 * Rows of the sliding menu: labels[i] with the icon icons[i].
 */
public class CustomSlidingMenuListAdapter extends BaseAdapter {

	private Activity activity;
	private String[] labels;
	private Integer[] icons;

	public CustomSlidingMenuListAdapter(Activity activity, String[] labels, Integer[] icons) {
		this.activity = activity;
		this.labels = labels;
		this.icons = icons;
	}

	@Override
	public int getCount() {
		// The count comes from labels alone, so icons must be at least as long, or getView throws
		// for the extra positions.
		return labels.length;
	}

	@Override
	public Object getItem(int position) {
		return labels[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// A recycled row is reused as is; both fields are set below on every call, so no old
		// content remains.
		if (row == null) {
			row = activity.getLayoutInflater().inflate(R.layout.drawer_list_item, parent, false);
		}
		((ImageView) row.findViewById(R.id.icon)).setImageResource(icons[position]);
		((TextView) row.findViewById(R.id.title)).setText(labels[position]);
		return row;
	}
}
