/*
 * Shows the stops of one route, optionally narrowed to one direction, read from the local database
 * and sorted by stop id into a filterable list. The route comes from the launching intent's
 * extras. Tapping a stop opens PredictionActivity with that stop's details. A star button keeps
 * the route's favourite flag in step between the icon and the database. The search field filters
 * the adapter on each keystroke, and its right-hand clear icon empties it. onResume also empties
 * it, and onResume and onPause set or clear the app-wide active flag in GlobalState.
 */
package com.calmezo.wmb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmezo.wmb.adapter.RouteStopAdapter;
import com.calmezo.wmb.model.RouteStop;
import com.calmezo.wmb.model.db.DbImpl;
import com.calmezo.wmb.util.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class RouteStopsActivity extends Activity {
    public ListView listView;
    RouteStopAdapter adapter;
    EditText myFilter;
    /**
     * These defaults hold only when the intent has no extras; a missing key makes getString return
     * null, and a null selectedDir picks the route-only query below.
     */
    String selectedRt = "";
    String selectedDir = "";
    String selectedName = "";
    String selectedNum = "";
    /**
     * Loaded from the database in onCreate and then flipped by the star's touch listener, so it
     * always matches the icon currently shown.
     */
    Boolean isRouteFav = false;
    Boolean hasAtleastOneAlert = false;
    private DbImpl datasource;
    Button favImageButton;
    private ProgressTask pt;


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);


        // Android requires window features to be requested before setContentView adds content, so
        // this order must stay.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);

        setContentView(R.layout.routestops);

        prepareLayoutForBackgroundImage();

        final GlobalState gs = (GlobalState) getApplication();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            selectedRt = extras.getString("rt");
            selectedDir = extras.getString("dir");
            selectedName = extras.getString("rtName");
            selectedNum = extras.getString("rtNum");
        }
        datasource = new DbImpl(this);
        System.out.println("selectedRT " + selectedRt  + " : " + selectedDir);

        List<RouteStop> values = null;
        // With a direction the query gets it lowercased (e.g. "Northbound" becomes "northbound");
        // without one, every stop of the route is returned.
        if (selectedDir != null){
            values = datasource.getStopsByRouteAndDirection(selectedRt, selectedDir.toLowerCase());
        }else{
            values = datasource.getStopsByRoute(selectedRt);
        }
        isRouteFav = datasource.checkRouteFav(selectedRt);

        RouteStop[] sortedStops = values.toArray(new RouteStop[values.size()]);
        // Stop ids are compared as strings, so the order is lexicographic: "100" sorts before
        // "99".
        Arrays.sort(sortedStops,
                new Comparator<RouteStop>() {
                    public int compare(RouteStop o1, RouteStop o2) {
                        String p1 = o1.getStpid();
                        String p2 = o2.getStpid();
                        return p1.compareTo(p2);

                    }
                });

        // The adapter receives both the unsorted query result and this sorted, growable copy.
        final List<RouteStop> sortedStopList = new ArrayList<RouteStop>(Arrays.asList(sortedStops));


        // Shows a "Loading..." dialog that onPostExecute dismisses once doInBackground has
        // returned.
        pt = new ProgressTask(this);
        pt.execute();


        String routeDirectionLabel = "";
        if (selectedDir != null){
            routeDirectionLabel = " (" + selectedDir.substring(0,1) + ") ";
        }

        final ImageButton favButton = (ImageButton)findViewById(R.id.favstar);
        // A transparent background leaves only the star image visible.
        Drawable d = new ColorDrawable(Color.TRANSPARENT);
        favButton.setBackgroundDrawable(d);

        if (isRouteFav){
            favButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite));

        }else{
            favButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_unfavorite));
        }
               // Each tap (on ACTION_UP) toggles the favourite state in both the icon and the
               // database. Returning false lets the button go on handling the event.
               favButton.setOnTouchListener(new View.OnTouchListener() {
               @Override
               public boolean onTouch(View arg0, MotionEvent arg1) {
                   System.out.println("on touch listener");
                   // Ignoring everything but ACTION_UP makes one tap toggle once, not once on
                   // press and again on release.
                   if (arg1.getAction() != MotionEvent.ACTION_UP) {
                       return false;
                   }
                   if (isRouteFav){
                       favButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_unfavorite));
                       datasource.makeRouteUnFav(selectedRt);
                       isRouteFav = false;
                   }else{
                       favButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite));
                       datasource.makeRouteFav(selectedRt);
                       isRouteFav = true;
                   }
                   System.out.println("YYYYYYYYYYYYYYYYYYYYYYYYYYYYY");
                   return false;
               }

           });



        listView = (ListView) findViewById(R.id.rdMainListView);
        // The adapter is given the device location last stored in GlobalState.
        adapter = new RouteStopAdapter(this, values, sortedStopList, gs.getLat(),  gs.getLon());
        listView.setAdapter(adapter);
        myFilter = (EditText) findViewById(R.id.inputSearch);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // hide the soft keyboard before opening the stop's predictions
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(myFilter.getWindowToken(), 0);


                // The item is taken from the list at the tapped position, so it is the right stop
                // even while a filter has shortened the list.
                RouteStop o = (RouteStop) listView.getItemAtPosition(position);
                Intent myIntent = new Intent().setClass(RouteStopsActivity.this, PredictionActivity.class);
                myIntent.putExtra("stopId", o.getStpid());
                myIntent.putExtra("stopName", o.getStpnm());
                myIntent.putExtra("routeNum", selectedNum);
                myIntent.putExtra("route", o.getRt());
                // Passes selectedDir as received, which may be null when the intent carried no
                // direction.
                myIntent.putExtra("stopDir", selectedDir);
                myIntent.putExtra("nearestStop", "no");
                myIntent.putExtra("filterStopsByRoute", "yes");
                System.out.println("o.getRt ---------------" + o.getRt());
                // onActivityResult ignores the request code and result and only plays the reverse
                // slide.
                startActivityForResult(myIntent, 500);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        listView.setTextFilterEnabled(true);

        final Drawable clearIcon = getResources().getDrawable(R.drawable.delete);
        final Drawable searchIcon = getResources().getDrawable(R.drawable.search);
        myFilter.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Slots are left, top, right, bottom: the search icon goes on the left, and the
                // clear icon appears on the right only while the field holds text.
                myFilter.setCompoundDrawables(searchIcon, null, myFilter.getText().toString().equals("") ? null : clearIcon, null);

                adapter.getFilter().filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)   {

            }
        });

        // setCompoundDrawables draws nothing sensible without bounds, so both icons get their
        // intrinsic size here. Until the first edit the field shows the clear icon even when
        // empty.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        searchIcon.setBounds(0, 0, searchIcon.getIntrinsicWidth(), searchIcon.getIntrinsicHeight());
        myFilter.setCompoundDrawables(null, null, clearIcon, null);
        myFilter.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Index 2 is the right-hand drawable; when no clear icon is shown, taps are left
                // to the field.
                if (myFilter.getCompoundDrawables()[2] == null)
                {
                    return false;
                }
                if (event.getAction() != MotionEvent.ACTION_UP)
                {
                    return false;
                }
                // Hit test on the clear icon: with width 400, right padding 10 and a 48-pixel
                // icon, an ACTION_UP at x greater than 342 clears the text.
                if (event.getX() > myFilter.getWidth()
                        - myFilter.getPaddingRight() - clearIcon.getIntrinsicWidth())
                {
                    // Clearing the text fires onTextChanged, which hides the clear icon and resets
                    // the adapter filter to empty. Returning false below still lets the field take
                    // focus and place the cursor.
                    myFilter.setText("");
                }
                return false;
            }
        });


        TextView textView2 = (TextView) findViewById(R.id.text2);
        // Renders the first letter larger than the rest of the heading.
        textView2.setText(Html.fromHtml("<big>S</big>tops"));


        TextView textView3 = (TextView) findViewById(R.id.text3);
        textView3.setText(Utility.camelCaseString(selectedNum));

        TextView top_title = (TextView) findViewById(R.id.text4);
        top_title.setText(Utility.camelCaseString(selectedName));





    }

    private void prepareLayoutForBackgroundImage(){
        RelativeLayout routeList = (RelativeLayout) findViewById(R.id.routesStopMainLayout);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent
            data) {

        // Plays the reverse of the forward slide when the user comes back from the predictions
        // screen.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Any filter left from before is cleared through the text watcher, so the full stop list
        // shows again.
        myFilter.setText("");
        final GlobalState gs = (GlobalState) getApplication();
        if (gs != null) {
            // The flag is true only while this screen is in the foreground; onPause sets it back
            // to false.
            gs.setMainActivityActive(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        final GlobalState gs = (GlobalState) getApplication();
        if (gs != null) {
            gs.setMainActivityActive(false);
        }
    }

    private class ProgressTask extends AsyncTask<String, Void, Boolean> {
        public ProgressDialog dialog;

        public ProgressTask(Activity activity) {
            this.dialog = new ProgressDialog(activity);
            this.dialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute already runs on the UI thread, so runOnUiThread runs this block at
            // once.
            runOnUiThread(new Runnable() {
                public void run() {
                    dialog.setMessage("Loading...");
                    dialog.show();
                }
            });

        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // dismiss is only tried while the dialog is showing, and any exception from it is
            // swallowed so the task can still finish.
            if (this.dialog.isShowing()) {
                try{
                    this.dialog.dismiss();
                }catch(Exception ex){

                }
            }


        }

        @Override
        protected Boolean doInBackground(final String... args) {
            // Returns true at once, so the dialog closes as soon as onPostExecute runs.
            try {
                return true;
            } catch (Exception e) {
                Log.e("tag", "error", e);
                return false;
            }

        }
    }
}
