/*
 * Adapts an array of direction strings into list rows, each showing the same route label in a
 * white, centered badge beside the direction text. Rows are inflated from the direction layout
 * only when the list offers no recycled view.
 */
package com.calmezo.wmb.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calmezo.wmb.R;

public class RouteDirectionAdapter extends ArrayAdapter<String> {
	private final String[] values;
	/**
	 * Set once in the constructor and written into the badge of every row.
	 */
	private String route = "";
	private LayoutInflater inflater = null;

	public RouteDirectionAdapter(Context context, String route, String[] values) {
		super(context, R.layout.icontitle_title_arrow_list_row, values);
		this.values = values;
		this.route = route;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View viewRow = convertView;
		if (convertView == null) {
			// A recycled row keeps its old children, so every visible field is rewritten below
			// rather than only on inflate.
			viewRow = inflater.inflate(R.layout.icontitle_title_arrow_list_row_direction, null);
		}

		TextView textView = (TextView) viewRow.findViewById(R.id.label);
		TextView tvStopImage = (TextView) viewRow.findViewById(R.id.stopimagetext);
		tvStopImage.setTextColor(Color.WHITE);
		tvStopImage.setGravity(Gravity.CENTER);
		tvStopImage.setText(route);

		// The trimmed copy serves only the prefix checks below; the label shows the value
		// untrimmed.
		String s = values[position].trim();

		textView.setText(values[position]);
		textView.setTypeface(Typeface.DEFAULT);

		if (s.startsWith("East") || s.startsWith("West") || s.startsWith("North") || s.startsWith("South")) {

		} else if (s.startsWith("In") || s.startsWith("Out")) {

		}

		return viewRow;
	}
}
