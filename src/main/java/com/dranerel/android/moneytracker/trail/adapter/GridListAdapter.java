/*
 * Backs the grid with two parallel lists of resource ids. The count follows titleIds, so iconIds
 * must hold at least as many entries, and getItem returns a title's string resource id, not its
 * text.
 */
package com.dranerel.android.moneytracker.trail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranerel.android.moneytracker.trail.R;

import java.util.ArrayList;

/**
 * Grid cells of the main screen: cell i shows the title string titleIds[i] over the icon
 * iconIds[i].
 */
public class GridListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Integer> titleIds;
	private ArrayList<Integer> iconIds;

	public GridListAdapter(Context context, ArrayList<Integer> titleIds,
			ArrayList<Integer> iconIds) {
		this.context = context;
		this.titleIds = titleIds;
		this.iconIds = iconIds;
	}

	@Override
	public int getCount() {
		return titleIds.size();
	}

	@Override
	public Object getItem(int position) {
		return titleIds.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, since grid cells come from lists and not from database
		// rows.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A recycled cell is reused as it is; the icon and the title are both set below on every
		// call, so nothing carries over from the cell's previous position.
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false);
		}
		ImageView icon = (ImageView) v.findViewById(R.id.grid_item_icon);
		TextView title = (TextView) v.findViewById(R.id.grid_item_title);
		icon.setImageResource(iconIds.get(position));
		title.setText(titleIds.get(position));
		return v;
	}
}
