/*
 * Shows a Google map centred on one bus stop, draws the chosen route's pattern segments, and keeps
 * live vehicle markers up to date on a timer. It can also show walking directions to the stop.
 * onCreate reads the route, direction, stop id and prediction list from the intent, asks for the
 * map asynchronously and loads the stop from DbImpl. onResume runs ProgressTask, whose completion
 * draws the route lines and starts a Timer; each tick runs a MapTask that re-parses predictions
 * off the main thread and then replaces the vehicle markers. Tapping the stop's info window starts
 * ProgressTaskStopDirection, and DirectionsAPI reports back through onDirectionsAvailable or
 * onDirectionsNotAvailable, which fill the directions list. The tasks and callbacks share
 * predictions, routeStop, stopLatLon, visibleMarkers and the single progress dialog field.
 */
package com.calmezo.wmb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calmezo.wmb.adapter.DirectionsAdapter;
import com.calmezo.wmb.model.Pattern;
import com.calmezo.wmb.model.Prediction;
import com.calmezo.wmb.model.RouteInfo;
import com.calmezo.wmb.model.RouteStop;
import com.calmezo.wmb.model.VehicleLocation;
import com.calmezo.wmb.model.db.DbImpl;
import com.calmezo.wmb.util.Constants;
import com.calmezo.wmb.util.SubmitToAnalyticsServer;
import com.calmezo.wmb.util.Utility;
import com.calmezo.wmb.util.google.DirectionsAPI;
import com.calmezo.wmb.util.local.LegAbstract;
import com.calmezo.wmb.util.local.ParserAbstract.IDirectionsListener;
import com.calmezo.wmb.util.local.ParserAbstract.Mode;
import com.calmezo.wmb.util.local.RouteAbstract;
import com.calmezo.wmb.util.local.StepAbstract;
import com.calmezo.wmb.util.parser.PredictionParser;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerDragListener;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class RouteMapActivity extends Activity
        implements OnMarkerClickListener,
        OnInfoWindowClickListener, OnMarkerDragListener, IDirectionsListener, OnMapReadyCallback {

    private static final LatLng defaultLatLon = new LatLng(Constants.DefaultLat, Constants.DefaultLon);
    /**
     * Static, so every instance of this activity shares it. It is set from routeStop in setUpMap
     * and again in ProgressTask, and read by the first-layout camera move and by the bounce
     * animation.
     */
    private static LatLng stopLatLon;

    private Marker mPerth;
    private TextView mTopText;
    private GoogleMap mMap;

    private List<Prediction> predictions;
    private RouteStop routeStop;
    private DbImpl datasource;

    /**
     * Built by ProgressTask from the predictions passed in the intent, keyed by vehicle id as a
     * string; a later prediction with the same id replaces the earlier one.
     */
    private Map<String, Prediction> predictionsMap;
    /**
     * Vehicle id to the marker drawn for it, so MapTask can remove the previous markers before
     * redrawing. A later prediction with the same vehicle id overwrites the entry.
     */
    private HashMap<String, Marker> visibleMarkers = new HashMap<String, Marker>();

    final Handler myHandler = new Handler();
    /**
     * Non-null only from setupTimer until onPause, so null serves as the "not running" guard in
     * setupTimer.
     */
    Timer myTimer;

    /**
     * addRouteLines draws only the first inner list; while this is null no route lines are drawn.
     */
    List<List<Pattern>> patternsList;

    private ListView listView;
    /**
     * Shared by both progress tasks. Each task's constructor replaces it, so the dialog dismissed
     * later is the one from the most recently created task.
     */
    private ProgressDialog dialog;
    ProgressTaskStopDirection ptsd;

    int index = 0;

    /**
     * Copy of the routes from the latest onDirectionsAvailable call.
     */
    List<RouteAbstract> generateRouteList = null;
    /**
     * Index to route; only key 0 is ever filled and read by populateListView.
     */
    private Map<Integer, RouteAbstract> routeMap = new HashMap<>();
    /**
     * Rebuilt as a new list on every generateRouteInfo call and handed to the adapter afterwards.
     */
    private List<RouteInfo> routeInfoList = new ArrayList<RouteInfo>();

    /**
     * These start empty and stay empty when the intent has no extras. When extras exist but a key
     * is absent, getString stores null, which is why later code null-checks direction and
     * selectedRouteNumber.
     */
    private String vIds = "";
    private String selectedRouteNumber = "";
    private String titleRoute = "";
    private String selectedRoute = "";
    private String direction = "";
    private String stopId = "";

    private List<VehicleLocation> locationList = new ArrayList<VehicleLocation>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView; Android rejects window features
        // requested after content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.marker_demo);

        datasource = new DbImpl(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            vIds = extras.getString("vIds");
            selectedRouteNumber = extras.getString("selectedRtNum");
            titleRoute = extras.getString("selectedRt");
            // selectedRoute and titleRoute hold the same extra. selectedRoute drives route drawing
            // and analytics, and titleRoute drives the title.
            selectedRoute = extras.getString("selectedRt");
            direction = extras.getString("selectedDir");
            System.out.println("selectedRt ----------------- " + selectedRoute);
            stopId = extras.getString("selectedStop");

            // ProgressTask later iterates this list, so a missing "predictionList" extra makes
            // that task fail and return false.
            predictions = extras.getParcelableArrayList("predictionList");

        }

        // The map arrives later through onMapReady on the main thread. The stop must be loaded
        // here, before that callback, because setUpMap reads routeStop and stopLatLon without a
        // null check.
        if (mMap == null) {
            ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);

            if (stopId != null && stopId.length() > 0) {
                routeStop = datasource.getRouteStopById(stopId);
            }
        }

        TextView t = (TextView) findViewById(R.id.text2);
        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/GOTHICI.TTF");
        t.setTypeface(myTypeface, Typeface.BOLD);

        // Keeps only the first letter of the direction, so "Northbound" becomes " (N) ". direction
        // must be null or non-empty, because substring(0, 1) throws on an empty string.
        String dir = "";
        if (direction != null) {
            dir = " (" + direction.substring(0, 1) + ") ";
        }
        // "no" in selectedRt means no route was chosen, and the plain map title is shown.
        // titleRoute must not be null here.
        if (!titleRoute.equals("no")) {
            if (selectedRouteNumber != null) {
                // With route number "12" and direction "Northbound" this shows "Route - 12 (N) "
                // with an enlarged R.
                t.setText(Html.fromHtml(" <big>R</big>oute - " + selectedRouteNumber + dir));
            } else {
                t.setText(Html.fromHtml(" <big>M</big>ap"));
            }
        } else {
            t.setText(Html.fromHtml(" <big>M</big>ap"));
        }
        t.setGravity(Gravity.CENTER);

        listView = (ListView) findViewById(R.id.dirlistForStop);
        LayoutInflater inflater = (LayoutInflater) getSystemService(this.LAYOUT_INFLATER_SERVICE);
        // The header is added before populateListView sets an adapter, which older Android
        // versions require. It also shifts every list row position down by one.
        View header = inflater.inflate(R.layout.title_list_row, null);
        listView.addHeaderView(header);

        //for divider
        Drawable divider = new ColorDrawable(getResources().getColor(R.color.black));
        listView.setDivider(divider);
        listView.setDividerHeight(1);

        // The directions panel, the list and the child layout stay hidden until
        // onDirectionsAvailable shows them.
        LinearLayout dirView = (LinearLayout) findViewById(R.id.dirViewForStop);
        dirView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);

        LinearLayout rdView = (LinearLayout) findViewById(R.id.fbViewChildLayoutForStop);
        rdView.setVisibility(View.GONE);

        //Back button action
        ImageButton backButton = (ImageButton) findViewById(R.id.backbuttonForStop);
        backButton.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        backButton.setImageResource(R.drawable.left_arrow_thick);

        // Back only hides the directions child layout; it does not finish the activity.
        backButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                LinearLayout view = (LinearLayout) findViewById(R.id.fbViewChildLayoutForStop);
                view.setVisibility(View.GONE);
            }
        });
    }

    //Setup map
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Map setup must wait for this callback, because mMap stays null until it runs.
        mMap = googleMap;
        setUpMap();
    }

    /**
     * Makes the three child layouts transparent so the main layout's body background shows through
     * them.
     */
    private void prepareLayoutForBackgroundImage() {
        LinearLayout rdChildLayout1 = (LinearLayout) findViewById(R.id.rdChildLayout1);
        rdChildLayout1.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LinearLayout rdChildLayout2 = (LinearLayout) findViewById(R.id.rdChildLayout2);
        rdChildLayout2.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LinearLayout rdChildLayout3 = (LinearLayout) findViewById(R.id.rdChildLayout3);
        rdChildLayout3.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LinearLayout rsMainLayout = (LinearLayout) findViewById(R.id.rsMainLayout);
        rsMainLayout.setBackgroundResource(R.drawable.body_bg);
    }

    private void initializeCustomTitleBar() {
        // The orientation is locked before the reflection attempt, so it still applies if the
        // lookup below fails.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        int titleId = 0;
        try {
            // Looks up the platform's internal title container id by reflection and clears its
            // padding. A missing class or field, or a null view, throws and is only printed,
            // leaving the title bar unchanged.
            Class<?> ids = Class.forName("com.android.internal.R$id");
            Field f = ids.getField("title_container");
            titleId = (Integer) f.get(null);
            ViewGroup vg = (ViewGroup) getWindow().findViewById(titleId);
            vg.setPadding(0, 0, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only sets the slide transition; the request code, result code and data are ignored.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }


    private void setupTimer() {
        // The null check keeps at most one timer running. A delay of 0 refreshes at once, then
        // again every MAP_REFRESH_TIME milliseconds.
        if (myTimer == null) {
            myTimer = new Timer();
            myTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // A new MapTask is built on each tick because an AsyncTask instance can
                    // execute only once.
                    MapTask mapTask = new MapTask(RouteMapActivity.this);
                    mapTask.execute();

                }

            }, 0, Constants.MAP_REFRESH_TIME.intValue());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        GlobalState applicationState = (GlobalState) getApplication();
        // Runs on every resume, so after a pause it draws the route lines again and restarts the
        // timer that onPause cancelled.
        new ProgressTask(this).execute();
    }

    @Override
    protected void onPause() {
        super.onPause();

        GlobalState appState = ((GlobalState) getApplication());
        if (appState != null) {
            appState.setMainActivityActive(false);
        }

        if (myTimer != null) {
            // A cancelled Timer cannot schedule again, so the field is also nulled, letting
            // setupTimer build a fresh one on the next resume.
            myTimer.cancel();
        }
        myTimer = null;

        System.out.println("On pause in routemapactivity");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * The order matters: the stop marker is added first, then stopLatLon is parsed from the stop's
     * string coordinates. A non-numeric coordinate throws NumberFormatException.
     */
    private void setUpMap() {
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);

        addStopMarkerToMap();

        stopLatLon = new LatLng(Double.valueOf(routeStop.getLat()), Double.valueOf(routeStop.getLon()));

        mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());

        mMap.setOnMarkerClickListener(this);
        // Only the stop marker's title is exactly "Bus Stop". Vehicle markers are titled like "Bus
        // [Departed]", so tapping their windows does not start directions.
        mMap.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                if (marker.getTitle().equals("Bus Stop")) {
                    System.out.println("inside marker...................");
                    ProgressTaskStopDirection ptsd = new ProgressTaskStopDirection(RouteMapActivity.this);
                    ptsd.execute();
                }
            }
        });

        mMap.setOnMarkerDragListener(this);

        if (getFragmentManager().findFragmentById(R.id.map) != null) {
            final View mapView = getFragmentManager().findFragmentById(R.id.map).getView();
            if (mapView.getViewTreeObserver().isAlive()) {
                // Moves the camera only once, on the first layout pass, to zoom 13 over the stop.
                // The listener removes itself so later layouts do not re-centre the map.
                mapView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                    @SuppressLint("NewApi")
                    // We check which build version we are using.
                    @Override
                    public void onGlobalLayout() {
                        LatLngBounds bounds = new LatLngBounds.Builder().include(stopLatLon).build();
                        // Before Jelly Bean the removal method only exists under its older name
                        // removeGlobalOnLayoutListener.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }

                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(stopLatLon, 13));
                    }
                });
            }
        }
    }


    /**
     * Runs on the MapTask background thread and replaces the whole predictions list with a fresh
     * parse for this stop.
     */
    private void getVehicleLocations() {
        PredictionParser predictionParser = new PredictionParser();
        predictions = predictionParser.parsePredictions(stopId, true);
    }

    /**
     * Draws each Pattern in the first pattern list as its own two-point geodesic purple line, 5 px
     * wide. An empty list draws nothing.
     */
    private void addRouteLines(String selectedRt) {
        List<LatLng> points = new ArrayList<LatLng>();

        List<Pattern> pList = new ArrayList<Pattern>();
        if (patternsList == null) {
            return;
        }
        if (patternsList != null && patternsList.size() > 0) {
            pList = patternsList.get(0);
        }

        points = new ArrayList<LatLng>();

        System.out.println("pList.size() : " + pList.size());

        // One polyline per pattern segment
        for (int i = 0; i < pList.size(); i++) {
            // A zero-length array lets toArray allocate a LatLng array of the right size.
            LatLng[] pa = new LatLng[0];
            Pattern p = pList.get(i);

            points = new ArrayList<LatLng>();
            points.add(new LatLng(Double.valueOf(p.getFromLat()), Double.valueOf(p.getFromLon())));
            points.add(new LatLng(Double.valueOf(p.getToLat()), Double.valueOf(p.getToLon())));
            mMap.addPolyline(new PolylineOptions()
                    .add(points.toArray(pa))
                    .width(5)
                    .color(getResources().getColor(R.color.purple))
                    .geodesic(true));
        }
    }

    /**
     * Needs a non-null predictions list. A prediction with a null or empty ETA gets no marker and
     * no visibleMarkers entry.
     */
    private void addMarkersToMap() {
        StringBuilder sb = null;
        Date currentDate = new Date();
        StringBuilder dir = new StringBuilder();
        for (Prediction prediction : predictions) {
            sb = new StringBuilder();
            dir = new StringBuilder();
            Long eta = 0L;
            // The ETA comes from the refreshed prediction, so every vehicle with a non-empty ETA
            // gets a marker.
            if (prediction != null && prediction.getEta() != null && prediction.getEta().length() > 0) {
                System.out.println("inside if......" + prediction.getVehicleId());
                // The ETA is parsed as epoch milliseconds, because it is compared with
                // Date.getTime.
                eta = Long.valueOf(prediction.getEta());

                Long seconds = (eta - currentDate.getTime()) / 1000L;
                int pin = R.drawable.ic_bus_location;
                // An ETA 30 000 ms in the past gives -30 s, a grey pin and the title "Bus
                // [Departed]".
                if (seconds < 0) {
                    sb.append("[Departed]");
                    pin = R.drawable.ic_bus_location_gray;
                } else {
                    // Integer division: 150 s gives 2 and shows "2 mins", 90 s gives "1 mins", and
                    // anything under 60 s falls through to "< 1 min".
                    if ((seconds / 60L) >= 1) {
                        sb.append("[Est Arrival ");
                        sb.append((seconds) / 60L);
                        sb.append(" mins]");
                    } else {
                        sb.append("[Est Arrival < 1 min]");
                    }
                }

                if (prediction != null && prediction.getRouteDir() != null && prediction.getRouteDir().length() > 0) {
                    dir.append("(").append(prediction.getRouteDir().substring(0, 1)).append(")");
                }

                Marker marker = mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(Double.valueOf(prediction.getLastLat()), Double.valueOf(prediction.getLastLon())))
                        .title("Bus " + sb.toString())
                        .snippet("Route " + prediction.getRouteShortName())
                        .icon(BitmapDescriptorFactory.fromResource(pin))
                );

                // Records the marker under its vehicle id so the next MapTask refresh can remove
                // it before redrawing.
                visibleMarkers.put(prediction.getVehicleId(), marker);
                System.out.println("prediction.getVehicleId() ::: " + prediction.getVehicleId());
            }
        }
    }

    /**
     * Does nothing when no stop was loaded. The "Bus Stop" title is the exact string the info
     * window listener in setUpMap matches, so changing it stops the directions lookup.
     */
    private void addStopMarkerToMap() {
        if (routeStop != null) {
            mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(Double.valueOf(routeStop.lat), Double.valueOf(routeStop.lon)))
                    .title("Bus Stop")
                    .snippet(routeStop.getStpnm())
            );

        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
    }

    /**
     * Verifies that the map is ready (that is, play services is installed and mMap is not null).
     */
    private boolean checkReady() {
        if (mMap == null) {
            Toast.makeText(this, R.string.map_not_ready, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Called when the Clear Map button is clicked.
     */
    public void onClearMap(View view) {
        if (!checkReady()) {
            return;
        }
        // Removes every marker and line, including the stop marker and the route lines.
        mMap.clear();
    }

    /**
     * Called when the Reset Map button is clicked.
     */
    public void onResetMap(View view) {
        if (!checkReady()) {
            return;
        }
        // Clear the map because we don't want duplicates of the markers.
        mMap.clear();
        // Only vehicle markers come back; the stop marker and the route lines are not redrawn
        // here.
        addMarkersToMap();
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        if (marker.equals(mPerth)) {
            // This causes the marker at Perth to bounce into position when it is clicked.
            final Handler handler = new Handler();
            final long start = SystemClock.uptimeMillis();
            // The animation starts at a point 100 px above the stop on screen and ends at
            // stopLatLon, whatever the clicked marker's own position was.
            Projection proj = mMap.getProjection();
            Point startPoint = proj.toScreenLocation(stopLatLon);
            startPoint.offset(0, -100);
            final LatLng startLatLng = proj.fromScreenLocation(startPoint);
            final long duration = 1500;
            final Interpolator interpolator = new BounceInterpolator();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    long elapsed = SystemClock.uptimeMillis() - start;
                    // At elapsed 0, t is 0 and the marker sits at the start point. It settles once
                    // elapsed reaches the 1500 ms duration and t reaches 1.
                    float t = interpolator.getInterpolation((float) elapsed / duration);
                    double lng = t * stopLatLon.longitude + (1 - t) * startLatLng.longitude;
                    double lat = t * stopLatLon.latitude + (1 - t) * startLatLng.latitude;
                    marker.setPosition(new LatLng(lat, lng));
                    if (t < 1.0) {
                        // Post again 16ms later.
                        handler.postDelayed(this, 16);
                    }
                }
            });
        }
        // We return false to indicate that we have not consumed the event and that we wish
        // for the default behavior to occur (which is for the camera to move such that the
        // marker is centered and for the marker's info window to open, if it has one).
        return false;
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
    }

    @Override
    public void onMarkerDrag(Marker marker) {
        mTopText.setText("onMarkerDrag.  Current Position: " + marker.getPosition());
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
    }

    // Class for progress task
    private class ProgressTask extends AsyncTask<String, Void, Boolean> {

        List<Message> titles;
        private Activity activity;
        private Context context;

        /**
         * Replaces the shared dialog field, so this task's dialog becomes the one later code
         * dismisses.
         */
        public ProgressTask(Activity activity) {
            this.activity = activity;
            context = activity;
            dialog = new ProgressDialog(context);
        }

        protected void onPreExecute() {
            dialog.setMessage("Loading...");
            dialog.show();

        }


        // map route lines

        protected void onPostExecute(final Boolean success) {

            // onPostExecute already runs on the main thread, so runOnUiThread runs this at once.
            // It runs even when success is false, so the timer starts after a failed load too.
            RouteMapActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (selectedRoute != null && !selectedRoute.equals("no")) {
                        addRouteLines(selectedRoute);
                    }
                    setupTimer();
                }
            });

            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        // load predictions and the selected stop
        protected Boolean doInBackground(final String... args) {
            // Any exception, such as a null predictions list, a null vehicle id or a missing stop,
            // is logged and yields false.
            try {

                GlobalState applicationState = ((GlobalState) getApplication());

                // Analytics are sent only when a real route was chosen, that is not null and not
                // "no", with the app's current position and the database version.
                if (selectedRoute != null && !selectedRoute.equals("no")) {
                    SubmitToAnalyticsServer s = new SubmitToAnalyticsServer();
                    String version = datasource.getVersion().getVersionId();
                    s.submitForPatternRequest(selectedRoute, Double.toString(applicationState.getLat()), Double.toString(applicationState.getLon()), version);
                }

                predictionsMap = new HashMap<String, Prediction>();
                for (Prediction p : predictions) {
                    predictionsMap.put(p.getVehicleId().toString(), p);
                }


                if (stopId != null && stopId.length() > 0) {
                    // Reloads the stop in the background and recomputes stopLatLon from it; a null
                    // routeStop throws and is caught below.
                    routeStop = datasource.getRouteStopById(stopId);
                }

                stopLatLon = new LatLng(Double.valueOf(routeStop.getLat()), Double.valueOf(routeStop.getLon()));

                return true;

            } catch (Exception e) {
                Log.e("tag", "error", e);
                return false;
            }
        }
    }

    private class ProgressTaskStopDirection extends AsyncTask<String, Void, Boolean> {

        List<Message> titles;
        private Activity activity;
        private Context context;

        public ProgressTaskStopDirection(Activity activity) {
            this.activity = activity;
            context = activity;
            // Replaces the shared dialog field as ProgressTask's constructor does.
            dialog = new ProgressDialog(context);
        }

        protected void onPreExecute() {
            dialog.setMessage("Loading...");
            dialog.show();
        }

        /**
         * The dialog is not closed here. onDirectionsAvailable and onDirectionsNotAvailable each
         * dismiss it.
         */
        protected void onPostExecute(final Boolean success) {
            if (dialog.isShowing()) {
            }
        }

        // walking directions from the current location to the stop
        protected Boolean doInBackground(final String... args) {
            try {
                // No intermediate waypoints are passed; the route runs from the app's current
                // position to the stop.
                List<LatLng> waypoints = new ArrayList<LatLng>();

                GlobalState gs = (GlobalState) getApplication();

                DirectionsAPI d = new DirectionsAPI();
                // Origin and destination are sent as "lat,lon" strings, with the current time in
                // milliseconds as the time argument, and this activity receives the result as the
                // listener.
                d.getDirectionsThruWaypoints(waypoints, Mode.WALKING
                        , gs.getLat() + "," + gs.getLon()
                        , routeStop.getLat() + "," + routeStop.getLon(), new Date().getTime(), RouteMapActivity.this);

                return true;

            } catch (Exception e) {
                Log.e("tag", "error", e);
                return false;
            }
        }
    }

    private class MapTask extends AsyncTask<String, Void, Boolean> {

        /**
         * The activity argument is not kept, because the inner class reaches the activity
         * directly.
         */
        public MapTask(Activity activity) {
        }

        protected void onPreExecute() {
        }

        protected void onPostExecute(final Boolean success) {
            // Every tracked marker is removed before addMarkersToMap redraws from the refreshed
            // predictions. visibleMarkers itself is not cleared; new entries overwrite old ones by
            // vehicle id.
            RouteMapActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Set set = visibleMarkers.entrySet();
                    Iterator i = set.iterator();
                    while (i.hasNext()) {
                        Map.Entry me = (Map.Entry) i.next();
                        String vid = (String) me.getKey();
                        Marker m = (Marker) me.getValue();
                        System.out.println("key ///////////////////////////////" + vid);
                        m.remove();
                    }
                    addMarkersToMap();
                }
            });

        }

        // refresh vehicle locations
        protected Boolean doInBackground(final String... args) {
            // If parsing throws, predictions keeps its previous value and onPostExecute still
            // redraws from it.
            try {
                getVehicleLocations();
                return true;
            } catch (Exception e) {
                Log.e("tag", "error", e);
                return false;
            }
        }
    }

    @Override
    public void onDirectionsNotAvailable() {
        System.out.println("onDirectionsNotAvailable..............");
        // Clears everything on the map, including the stop marker, the route lines and the vehicle
        // markers.
        mMap.clear();
        AlertDialog.Builder builder = new AlertDialog.Builder(RouteMapActivity.this);
        TextView title = new TextView(this);
        title.setText("Alert");
        title.setPadding(10, 10, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.WHITE);
        title.setTextSize(20);
        builder.setCustomTitle(title);
        TextView textView = new TextView(this);
        textView.setText("No Routes Found. Please Check Your Start & End Address");
        textView.setPadding(10, 10, 10, 10);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(18);
        builder.setView(textView);
        AlertDialog alert = builder.create();
        // The OK button only closes the alert, and setCancelable(false) means back cannot dismiss
        // it.
        alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        alert.setCancelable(false);
        alert.show();
        if (dialog.isShowing()) {
            // Any error from closing the progress dialog is swallowed.
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onDirectionsAvailable(List<RouteAbstract> ra, Mode selectedModeOfTransport) {
        LinearLayout dirView = (LinearLayout) findViewById(R.id.dirViewForStop);
        dirView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);

        generateRouteList = new ArrayList<RouteAbstract>();
        generateRouteList.addAll(ra);

        LinearLayout bottomView = (LinearLayout) findViewById(R.id.bottomViewForStop);
        bottomView.setVisibility(View.VISIBLE);
        // Caps the count at one route: with 3 routes only index 0 is stored and shown, and
        // populateListView runs once.
        int max = generateRouteList.size();
        if (max > 1) {
            max = 1;
        }

        for (int i = 0; i < max; i++) {
            System.out.println("generateRouteList " + generateRouteList.size());
            routeMap.put(i, generateRouteList.get(i));
            populateListView();
        }

        if (dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Always shows the route stored under key 0 and builds a new adapter over the freshly built
     * routeInfoList.
     */
    private void populateListView() {
        LinearLayout rdView = (LinearLayout) findViewById(R.id.fbViewChildLayoutForStop);
        rdView.setVisibility(View.VISIBLE);

        RouteAbstract ra = routeMap.get(0);
        generateRouteInfo(ra);

        // For populating list data
        DirectionsAdapter rAdapter = new DirectionsAdapter(this, routeInfoList);
        listView.setAdapter(rAdapter);
    }

    /**
     * The distance label is overwritten for each leg, so with several legs it ends up showing the
     * last leg's distance and time.
     */
    private void generateRouteInfo(RouteAbstract ra) {
        TextView distanceText = (TextView) findViewById(R.id.distancetextForStop);
        distanceText.setVisibility(View.VISIBLE);
        routeInfoList = new ArrayList<RouteInfo>();

        for (LegAbstract leg : ra.getLegs()) {
            distanceText.setText("Distance : " + leg.getDistance() + "   " + "Time: " + leg.getDuration());
            for (StepAbstract step : leg.getSteps()) {

                System.out.println("** step html_instructions " + step.getInstructions());
                System.out.println("** step.getTravelmode() : " + step.getTravelmode());

                RouteInfo rif = new RouteInfo();
                rif.setTravelmode(step.getTravelmode());

                // For a transit step with vehicle name "Bus" and number "42", the title is "Bus :
                // 42"; if the number fails validation it is just "Bus". The description keeps the
                // raw instructions.
                if (rif.getTravelmode() != null && rif.getTravelmode().equalsIgnoreCase(Mode.TRANSIT.toString())) {
                    if (Utility.validate(step.getTransitDetails().getVehicleNumber())) {
                        rif.setTitle(step.getTransitDetails().getVehicleName() + " : " + step.getTransitDetails().getVehicleNumber());
                    } else {
                        rif.setTitle(step.getTransitDetails().getVehicleName());
                    }
                    rif.setDescription(step.getInstructions());
                    rif.setTransitType(step.getTransitDetails().getVehicleType());
                    rif.setArrivalTime(step.getTransitDetails().getArrivalTime());
                    rif.setDepartureTime(step.getTransitDetails().getDepartureTime());
                } else if (rif.getTravelmode() != null) {
                    rif.setTitle(rif.getTravelmode());
                    rif.setDescription(Html.fromHtml(step.getInstructions()).toString());
                    rif.setDuration(step.getDuration());
                }
                routeInfoList.add(rif);
            }
        }
    }

    /**
     * Demonstrates customizing the info window and/or its contents.
     */
    class CustomInfoWindowAdapter implements InfoWindowAdapter {
        /**
         * Both views are inflated once in the initializer below and reused for every marker, so
         * render must reset every field it sets.
         */
        private final View mWindow;

        private final View mContents;

        {
            mWindow = getLayoutInflater().inflate(R.layout.custom_info_window, null);
            mContents = getLayoutInflater().inflate(R.layout.custom_info_contents, null);
        }

        @Override
        public View getInfoContents(Marker marker) {
            render(marker, mContents);
            return mContents;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Because a non-null view is returned here, the map uses it as the whole window and
            // does not call getInfoContents.
            render(marker, mWindow);
            return mWindow;
        }

        private void render(Marker marker, View view) {
            String title = marker.getTitle();
            TextView titleUi = ((TextView) view.findViewById(R.id.title));
            if (title != null) {
                // The white colour span covers the full title length; a null title or snippet
                // shows as empty text.
                SpannableString titleText = new SpannableString(title);
                titleText.setSpan(new ForegroundColorSpan(Color.WHITE), 0, titleText.length(), 0);
                titleUi.setText(titleText);
            } else {
                titleUi.setText("");
            }

            String snippet = marker.getSnippet();
            TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
            if (snippet != null) {
                SpannableString snippetText = new SpannableString(snippet);
                snippetUi.setText(snippetText);
            } else {
                snippetUi.setText("");
            }
        }
    }
}
