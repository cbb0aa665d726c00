/*
 * Lists every route from the local database in a filterable list. Tapping a route opens
 * RouteDirectionActivity with the route's id, name, number and a combined display name. The search
 * field filters the adapter on every keystroke, and its right-hand clear icon empties it. Resuming
 * the screen also clears it, which restores the full list. The header gets a custom bold font and
 * a transparent background.
 */
package com.calmezo.wmb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmezo.wmb.adapter.RouteAdapter;
import com.calmezo.wmb.model.Route;
import com.calmezo.wmb.model.db.DbImpl;

import java.util.List;

public class RoutesActivity extends Activity {
	ListView listView;
	EditText myFilter;
	RouteAdapter adapter;
	private DbImpl datasource;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.routes);

        prepareLayoutForBackgroundImage();


		datasource = new DbImpl(this);
		List<Route> values = datasource.getAllRoutes();

		listView = (ListView) findViewById(R.id.routesMainListView);
		// The adapter also receives the list view and a false flag.
		adapter = new RouteAdapter(this, values, listView, false);
		listView.setAdapter(adapter);
		myFilter = (EditText) findViewById(R.id.inputSearch);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// hide the soft keyboard before opening the route's directions
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden through the filter field's window token so it does not
				// stay open over the next screen.
				imm.hideSoftInputFromWindow(myFilter.getWindowToken(), 0);

				Route obj = (Route) listView.getItemAtPosition(position);
				Intent myIntent = new Intent().setClass(RoutesActivity.this,
						RouteDirectionActivity.class);
				myIntent.putExtra("rt", obj.getRt());
				myIntent.putExtra("rtName", obj.getRtnm());
				myIntent.putExtra("rtNum", obj.getRtnum());
				// Joins id and name, e.g. "10" and "Main St" give "10 - Main St".
				myIntent.putExtra("rtDisplayName", obj.getRt() + " - " + obj.getRtnm());
				// Request code 500 is not checked; onActivityResult only plays the return
				// animation.
				startActivityForResult(myIntent, 500);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		});

		listView.setTextFilterEnabled(true);

		final Drawable clearIcon = getResources().getDrawable(R.drawable.delete);
		final Drawable searchIcon = getResources().getDrawable(R.drawable.search);
		myFilter.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear icon sits in the right slot only while the field holds text; the
				// search icon goes on the left after the first edit.
				myFilter.setCompoundDrawables(searchIcon, null,
						myFilter.getText().toString().equals("") ? null : clearIcon,
						null);

				adapter.getFilter().filter(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Bounds must be set for setCompoundDrawables to size the icons; until the first edit the
		// field shows only the clear icon.
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
		searchIcon.setBounds(0, 0, searchIcon.getIntrinsicWidth(), searchIcon.getIntrinsicHeight());
		myFilter.setCompoundDrawables(null, null, clearIcon, null);
		myFilter.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (myFilter.getCompoundDrawables()[2] == null) {
					return false;
				}
				if (event.getAction() != MotionEvent.ACTION_UP) {
					return false;
				}
				// An ACTION_UP to the right of width minus right padding minus icon width counts
				// as a tap on the clear icon. Clearing then resets the filter through the watcher,
				// and returning false leaves normal focus handling to the field.
				if (event.getX() > myFilter.getWidth()
						- myFilter.getPaddingRight() - clearIcon.getIntrinsicWidth()) {
					myFilter.setText("");
				}
				return false;
			}
		});

		TextView textView2 = (TextView) findViewById(R.id.text2);
		Typeface font = Typeface
				.createFromAsset(getAssets(), "fonts/GOTHICI.TTF");
		textView2.setTypeface(font, Typeface.BOLD);
		textView2.setText(Html
				.fromHtml("<big>R</big>outes"));

	}

    private void prepareLayoutForBackgroundImage(){
        RelativeLayout route_header = (RelativeLayout) findViewById(R.id.routesList);
        // Makes the header layout's background fully transparent.
        Drawable d = new ColorDrawable(Color.TRANSPARENT);
        route_header.setBackgroundDrawable(d);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resets any leftover filter through the text watcher, so the full route list is shown
		// again on return.
		myFilter.setText("");
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
