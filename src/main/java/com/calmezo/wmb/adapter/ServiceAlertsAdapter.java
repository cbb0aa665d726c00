/*
 * Renders service alerts as list rows with a title and an icon. An alert titled exactly "No
 * alerts" becomes a centered, padded placeholder with no icon set, while any other alert gets a
 * fixed icon. If the list is empty, the row instead shows a full-width no-arrivals message. The
 * row background is set last by position parity, alternating two selectors.
 */
package com.calmezo.wmb.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmezo.wmb.R;
import com.calmezo.wmb.model.RgrtaAlert;

import java.util.List;

public class ServiceAlertsAdapter extends ArrayAdapter<RgrtaAlert> {
	private final List<RgrtaAlert> rgrtaAlerts;
	private LayoutInflater inflater = null;

	public ServiceAlertsAdapter(Context context, List<RgrtaAlert> rgrtaAlerts) {
		super(context, R.layout.icontitle_title_arrow_list_row, rgrtaAlerts);
		this.rgrtaAlerts = rgrtaAlerts;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		System.out.println("--------------------------------------------------------");

		View viewRow = convertView;

		if (convertView == null) {
			viewRow = inflater.inflate(R.layout.icon_title_arrow_list_row_alerts, null);
			viewRow.setBackgroundResource(R.drawable.list_selector_1);
		}

		TextView title = (TextView) viewRow.findViewById(R.id.title);
		ImageView imageView = (ImageView) viewRow.findViewById(R.id.list_image);

		System.out.println(rgrtaAlerts.size());

		// Only a non-empty list is indexed by position; otherwise the no-arrivals branch runs.
		if (rgrtaAlerts.size() > 0) {
			RgrtaAlert rgrtaAlert = rgrtaAlerts.get(position);

			title.setText(rgrtaAlert.getTitle());
			title.setTypeface(Typeface.DEFAULT);

			// The comparison is exact and case-sensitive, and a null title throws here.
			if (rgrtaAlert.getTitle().equals("No alerts")) {
				title.setText(Html.fromHtml(" No Alerts Found "));
				title.setGravity(Gravity.CENTER);
				title.setPadding(60, 60, 60, 60);
				title.setBackgroundResource(android.R.color.transparent);
			} else {
				imageView.setImageResource(R.drawable.noupdatestransparent);
			}

		} else {
			System.out.println("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
			// Stretches the title to fill the row so the centered message sits in the middle of
			// the padded child layout.
			title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			title.setText(Html.fromHtml(" No Arrivals Found In The Next 30 Mins <br>"));
			title.setGravity(Gravity.CENTER);
			title.setPadding(0, 0, 0, 0);
			title.setBackgroundResource(android.R.color.transparent);
			LinearLayout rdChildLayout1 = (LinearLayout) viewRow.findViewById(R.id.rdChildLayout1);
			rdChildLayout1.setPadding(0, 50, 0, 50);
		}

		if (position == 0) {
			viewRow.setBackgroundResource(R.drawable.list_selector_top_corner);
		} else {
			viewRow.setBackgroundResource(R.drawable.list_selector_bottom_corner);
		}

		// Alternate row backgrounds
		if (position % 2 == 0) {
			viewRow.setBackgroundResource(R.drawable.list_selector_1);
		} else {
			viewRow.setBackgroundResource(R.drawable.list_selector_2);
		}

		return viewRow;
	}
}
