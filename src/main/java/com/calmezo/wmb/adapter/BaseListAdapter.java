/*
 * Adapts a list of string maps to ListView rows, each showing the map's title with an icon to its
 * left. Rows are reused through convertView, so getView sets both the text and the drawable every
 * time.
 */
package com.calmezo.wmb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmezo.wmb.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Simple list of rows, each a map with a "title" and a "thumb_url" that holds the icon's drawable
 * id as decimal text.
 */
public class BaseListAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<HashMap<String, String>> data;

	public BaseListAdapter(Context context, ArrayList<HashMap<String, String>> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids stay stable only while the list is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.icon_title_list_row, parent, false);
		}
		HashMap<String, String> row = data.get(position);
		TextView label = (TextView) rowView.findViewById(R.id.label);
		label.setText(row.get("title"));
		// thumb_url must parse as an integer resource id, or NumberFormatException is thrown;
		// passing 0 for the other three sides clears drawables left on a reused row.
		label.setCompoundDrawablesWithIntrinsicBounds(Integer.parseInt(row.get("thumb_url")), 0, 0, 0);
		return rowView;
	}

}
