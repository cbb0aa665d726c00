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
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.calmezo.wmb.R;
import com.calmezo.wmb.model.Prediction;
import com.calmezo.wmb.util.Utility;

import java.util.List;

/**
 * This class overrides the ArrayAdapter to show our prediction item list.
 */
public class PredictionAdapter extends ArrayAdapter<Prediction> {

	/**
	 * Shows bus arrival predictions as minutes until arrival, or a single message row when no ETA
	 * is set.
	 */
	private final Context context;

	private LayoutInflater inflater = null;

	/**
	 * List containing the predictions shown.
	 */
	private final List<Prediction> predictionList;
	
	private int maxHeight;

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            Context
	 * @param predictionList
	 *            List of predictions.
	 */
	public PredictionAdapter(final Context context, final List<Prediction> predictionList, ListView listView, int maxHeight) {
		super(context, R.layout.icontitle_title_arrow_list_row, predictionList);
		this.context = context;
		this.maxHeight = maxHeight;
		this.predictionList = predictionList;
		System.out.println("predictionList size:" + predictionList.size());
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}
	
	/**
	 * <p>
	 * Methods that returns view containing the row to be inflated. This method
	 * fills in elements of the row with appropriate text and images.
	 * </p>
	 * 
	 * @param position
	 *            Current position of the row.
	 * @param convertView
	 *            Used to convert the view
	 * @param parent
	 *            Parent View Group
	 * @return view Returns the whole view containing the items from the array
	 *         list, inflates the view containing the row to be filled.
	 */
	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {

		View vi = convertView;

		if (convertView == null) {
			// The inflater is static, so it is shared by every instance of this adapter.
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(R.layout.icon_title_subtitle_subtitle_list_row, null);
		}
		final TextView routeStopTitle = (TextView) vi.findViewById(R.id.title);
		final TextView subtitle = (TextView) vi.findViewById(R.id.title2);
		final TextView subtitle2 = (TextView) vi.findViewById(R.id.title3);
		routeStopTitle.setTypeface(Typeface.DEFAULT);
		final ImageView icon = (ImageView) vi.findViewById(R.id.list_image);
		final Prediction currPrediction = predictionList.get(position);

		final String direction = currPrediction.getRouteDir();

		StringBuilder dirDest = new StringBuilder();
		
		if (currPrediction.getEta() != null && currPrediction.getEta().length() > 0) {

			 System.out.println("nowTime :: " + currPrediction.getTimestamp());
			 System.out.println("ETA :: " + currPrediction.getEta());
			 // Divide by 1000 to get seconds from milliseconds			 
			 Long seconds = (Long.parseLong(currPrediction.getEta()) - Long.parseLong(currPrediction.getTimestamp()))/1000;
			
			 Long minutes = seconds/(60);

			 if(seconds < 0) {
				 subtitle2.setText("Depart");
				 subtitle.setText("Est Arrival ");
			 } else {
				 subtitle.setText("Est Arrival ");
				 
				 // A whole minute or more shows minutes, e.g. 90 seconds gives "1 min".
				 if(seconds/60 >= 1) {
					 subtitle2.setText(minutes + " min");
				 } else {
					subtitle2.setText("< 1 min"); 
				 }
			 }
			 // Weight 3 with zero width lets the title take a share of the row's spare width.
			 LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT,3);
			 routeStopTitle.setLayoutParams(lp);
		     // dirDest is never appended to, so the title ends in a trailing space.
		     routeStopTitle.setText("Route - " + currPrediction.getRouteShortName() + " " + dirDest.toString());
		     
		     routeStopTitle.setGravity(Gravity.LEFT | Gravity.CENTER);
		
		     LinearLayout rl = (LinearLayout)vi.findViewById(R.id.rsChildLayout1);
		     rl.setPadding(0, 0, 0, 0);
		} else {
			
			subtitle2.setText("");
			subtitle.setText("");
			LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			routeStopTitle.setLayoutParams(lp);

		     routeStopTitle.setText (Html.fromHtml("Currently no bus is predicted in 45 mins."));
		     routeStopTitle.setGravity(Gravity.CENTER);
		     routeStopTitle.setPadding(0, 0, 20, 0);
		     // Only the no-ETA branch clears the icon; a reused row gets the green pin back only
		     // through the validate check below.
		     icon.setBackgroundResource(android.R.color.transparent);
		     LinearLayout rl = (LinearLayout)vi.findViewById(R.id.rsChildLayout1);
		     rl.setPadding(0, 50, 0, 50);
		}

		ListView listView = (ListView)parent;
		
		if(listView.getChildAt(0) != null) {
			// The list height is estimated from the first child's height times the item count, and
			// no branch acts on it yet.
			int height = (int) Math.max(0.0, this.getCount()  * listView.getChildAt(0).getHeight());
			
			if(height > this.maxHeight) {
			} else {
			}
		}
		if (Utility.validate(currPrediction.getEta())) {
			setDirectionIcon(icon, direction);
		}
        return vi;
	}
	
	private void setDirectionIcon (final ImageView icon, final String direction) {
		icon.setBackgroundResource(R.drawable.pingreen);
	}
}
