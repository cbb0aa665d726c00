/*
 * Runs the home screen. It wires the menu and footer buttons to other screens. On every resume it
 * starts a background task that seeds the local database from bundled CSV resources when no routes
 * are stored, creates default settings and fare values, and registers for push messages. Once per
 * calendar day while online, the task compares a server version id with the stored one; when they
 * differ, parseData fills the three list fields and insertDataFromServer swaps them into the
 * database before the new id is stored. Alongside, it requests location and publishes fixes
 * through GlobalState and the event bus until onPause removes the updates.
 */
package com.calmezo.wmb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calmezo.wmb.events.LocationChangedEvent;
import com.calmezo.wmb.model.FareData;
import com.calmezo.wmb.model.Route;
import com.calmezo.wmb.model.RouteDirection;
import com.calmezo.wmb.model.RouteStop;
import com.calmezo.wmb.model.Settings;
import com.calmezo.wmb.model.Version;
import com.calmezo.wmb.model.db.DbImpl;
import com.calmezo.wmb.util.AppStatus;
import com.calmezo.wmb.util.DateTimeHandler;
import com.calmezo.wmb.util.PermissionUtils;
import com.calmezo.wmb.util.SubmitToAnalyticsServer;
import com.calmezo.wmb.util.parser.VersionParser;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Extends LocationUpdateActivity to use enableLocation, and is itself the LocationListener passed
 * to LocationManager, so the same instance must be removed in onPause.
 */
public class MainActivity extends LocationUpdateActivity implements LocationListener {
    static final String KEY_TITLE = "title", KEY_SUBTITLE = "subtitle", KEY_THUMB_URL = "thumb_url";
    private static final String TAG = "MainActivity";

    /**
     * Created in onCreate and used by ProgressTask's background thread for every read and write.
     */
    private DbImpl datasource;
    /**
     * Application object cast to GlobalState, fetched lazily in doInBackground; it holds the date
     * of the last version check.
     */
    GlobalState gs;
    /**
     * Stored and server version ids compared in doInBackground; a mismatch triggers the full data
     * refresh.
     */
    private String oldVersionId = null, newVersionId = null;
    /**
     * Filled by parseData and written by insertDataFromServer; the three lists must come from the
     * same parse so routes, directions and stops match.
     */
    private List<Route> rList = null;
    private List<RouteDirection> dList = null;
    private List<RouteStop> sList = null;
    private ProgressTask pt;
    /**
     * Push registration id; empty means the device is not registered yet, and
     * sendRegistrationToServer reads this field rather than taking a parameter.
     */
    private String regId = "";

    /**
     * Gives the one-shot last known fix in startLocationRequest, while continuous updates come
     * from LocationManager.
     */
    private FusedLocationProviderClient fusedLocationProviderClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        setContentView(R.layout.main_activity);
        // init only looks up views, so it can run before datasource exists; the database is first
        // used by ProgressTask, which starts in onResume after onCreate returns.
        init();
        datasource = new DbImpl(this);
        getSupportActionBar().hide();
    }

    /**
     * Binds the five menu buttons to their screens, then the footer; each button gets a
     * transparent background so only its image shows.
     */
    private void init() {
        TextView tv = findViewById(R.id.text1);
        tv.setText("");

        ImageButton imgButtonRoute = findViewById(R.id.ImageButtonRoute);
        imgButtonRoute.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        AlphaAnimation buttonClick = new AlphaAnimation(1F, 0F);
        buttonClick.setDuration(50);
        imgButtonRoute.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(MainActivity.this, RoutesActivity.class);
                MainActivity.this.startActivity(myIntent);
            }
        });

        // Returning false leaves the touch unconsumed, so the click listener above still fires;
        // every button below repeats this pattern.
        imgButtonRoute.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        ImageButton imageButtonNearestStops = findViewById(R.id.ImageButtonNearestStops);
        imageButtonNearestStops.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        imageButtonNearestStops.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(MainActivity.this, NearestStopLocatorActivity.class);
                MainActivity.this.startActivity(myIntent);
            }
        });

        imageButtonNearestStops.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        ImageButton imgButtonPlanMyTrip = findViewById(R.id.ImageButtonPlanMyTrip);
        imgButtonPlanMyTrip.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        imgButtonPlanMyTrip.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(MainActivity.this, PlanYourTripActivity.class);
                MainActivity.this.startActivity(myIntent);
            }
        });
        imgButtonPlanMyTrip.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        ImageButton imgButtonMoreInformation = findViewById(R.id.ImageButtonInformation);
        imgButtonMoreInformation.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        imgButtonMoreInformation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(MainActivity.this, MoreInformationActivity.class);
                MainActivity.this.startActivity(myIntent);
            }
        });
        imgButtonMoreInformation.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        ImageButton imageButtonFavorites = findViewById(R.id.ImageButtonFavorites);
        imageButtonFavorites.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        imageButtonFavorites.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(MainActivity.this, FavoritesActivity.class);
                MainActivity.this.startActivity(myIntent);
            }
        });
        imageButtonFavorites.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        footerButtons(buttonClick);
    }

    /**
     * Footer bar repeating part of the main menu; slot 2 starts MainActivity again, which runs
     * onResume and a new ProgressTask.
     */
    private void footerButtons(Animation buttonClick) {
        ImageButton imageButton = findViewById(R.id.footerBGImage0);
        imageButton.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        buttonClick.setDuration(50);
        imageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(MainActivity.this, RoutesActivity.class);
                MainActivity.this.startActivity(myIntent);
            }
        });

        imageButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        ImageButton imageButton1 = findViewById(R.id.footerBGImage1);
        imageButton1.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        imageButton1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(MainActivity.this, PlanYourTripActivity.class);
                MainActivity.this.startActivity(myIntent);
            }
        });

        imageButton1.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        ImageButton imageButton2 = findViewById(R.id.footerBGImage2);
        imageButton2.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        imageButton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(MainActivity.this, MainActivity.class);
                MainActivity.this.startActivity(myIntent);
            }
        });

        imageButton2.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        ImageButton imageButton3 = findViewById(R.id.footerBGImage3);
        imageButton3.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        imageButton3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(MainActivity.this, NearestStopLocatorActivity.class);
                MainActivity.this.startActivity(myIntent);
            }
        });

        imageButton3.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        ImageButton imageButton4 = findViewById(R.id.footerBGImage4);
        imageButton4.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        imageButton4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(MainActivity.this, ServiceAlertsActivity.class);
                MainActivity.this.startActivity(myIntent);
            }
        });

        imageButton4.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    /**
     * Seeds only when the route table exists but is empty, i.e. on first run; a null list skips
     * seeding. Version "1" is recorded afterwards so the first online check has a stored id to
     * compare.
     */
    private void dbinit() {
        // This local list shadows the rList field, which is left untouched here.
        List<Route> rList = datasource.getAllRoutes();
        if (rList != null && rList.size() <= 0) {
            loadRoutesFromFile();
            loadDirsFromFile();
            loadStopsFromFile();
            createVersion("1");
        }
    }

    /**
     * Splits each line of the raw routes resource on commas as id, number and name, then inserts
     * all routes in one batch. A line with fewer than three fields throws, the stack trace is
     * printed and nothing is inserted.
     */
    public void loadRoutesFromFile() {
        InputStream is = null;
        try {
            is = this.getResources().openRawResource(R.raw.routes);
            if (is != null) {
                InputStreamReader isReader = new InputStreamReader(is);
                BufferedReader reader = new BufferedReader(isReader);
                String line = "";
                String[] data = null;
                List<Route> routeList = new ArrayList<Route>();
                while ((line = reader.readLine()) != null) {
                    data = line.split(",");
                    Route route = new Route();
                    route.setRt(data[0]);
                    route.setRtnum(data[1]);
                    route.setRtnm(data[2]);
                    routeList.add(route);
                }

                datasource.createRouteBatch(routeList);
                is.close();
                is = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same pattern for the routedir resource: field 0 is the route id, field 1 the direction. Any
     * failure is swallowed and no directions are written.
     */
    private void loadDirsFromFile() {
        InputStream is = null;
        try {
            is = this.getResources().openRawResource(R.raw.routedir);
            if (is != null) {
                InputStreamReader isReader = new InputStreamReader(is);
                BufferedReader reader = new BufferedReader(isReader);
                String line = "";
                String[] data = null;
                List<RouteDirection> directionList = new ArrayList<RouteDirection>();
                while ((line = reader.readLine()) != null) {
                    data = line.split(",");
                    RouteDirection routeDirection = new RouteDirection();
                    routeDirection.setRt(data[0]);
                    routeDirection.setDir(data[1]);
                    directionList.add(routeDirection);
                }

                datasource.createRouteDirectionBatch(directionList);
                is.close();
                is = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Reads the routestops resource using fields 1 to 4 for stop id, name, latitude and longitude
     * and fields 6 and 7 for route and direction; fields 0 and 5 are ignored. Every line needs at
     * least eight fields, otherwise the exception is swallowed and no stops are stored.
     */
    private void loadStopsFromFile() {
        InputStream is = null;
        try {
            is = this.getResources().openRawResource(R.raw.routestops);
            String line = "";
            List<RouteStop> stopList = new ArrayList<RouteStop>();
            String[] data = null;
            if (is != null) {
                InputStreamReader isReader = new InputStreamReader(is);
                BufferedReader reader = new BufferedReader(isReader);
                while ((line = reader.readLine()) != null) {
                    data = line.split(",");
                    RouteStop stop = new RouteStop();
                    stop.setStpid(data[1]);
                    stop.setStpnm(data[2]);
                    stop.setLat(data[3]);
                    stop.setLon(data[4]);
                    stop.setRt(data[6]);
                    stop.setDir(data[7]);
                    stopList.add(stop);
                }
                is.close();
                is = null;
                // The batch is inserted only after the stream is closed, and only if every line
                // parsed.
                datasource.createRouteStopBatch(stopList);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Performs a blocking GET and returns the whole response body as a string, or null when the
     * request or read fails; it must run off the UI thread, as it does from ProgressTask.
     */
    private String getDataFromServer(String URL) {
        String data = null;

        try {
            HttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet(URL);

            HttpResponse response = client.execute(get);

            HttpEntity entity = response.getEntity();
            data = EntityUtils.toString(entity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Splits the server response on "#####" into a stop section and a route section, breaks each
     * into CRLF lines, and rebuilds sList, dList and rList from scratch. Stop lines use the same
     * columns as the routestops resource. Route lines hold id, number, name and then any number of
     * directions, so "7,12,Main,North,South" gives one route and two directions for route 7.
     */
    public void parseData() {
        String dataStr = getDataFromServer("http://transitapp.example/busapp" + "/clientRequest?process=10");
        String[] wholeArray = dataStr.split("#####");
        String[] stopLine = wholeArray[0].split("\r\n");
        String[] routeLine = wholeArray[1].split("\r\n");

        System.out.println("stopLine.length " + stopLine.length);
        System.out.println("routeLine.length " + routeLine.length);
        String[] sArray = null;
        sList = new ArrayList<RouteStop>();
        dList = new ArrayList<RouteDirection>();
        rList = new ArrayList<Route>();

        try {

            for (int i = 0; i < stopLine.length; i++) {
                System.out.println("stopLine[i] :: " + stopLine[i]);
                sArray = stopLine[i].split(",");
                RouteStop stop = new RouteStop();
                stop.setStpid(sArray[1]);
                stop.setStpnm(sArray[2]);
                stop.setLat(sArray[3]);
                stop.setLon(sArray[4]);
                stop.setRt(sArray[6]);

                // the direction column may be missing
                if (sArray.length >= 8) {
                    stop.setDir(sArray[7]);
                } else {
                    stop.setDir("");
                }

                sList.add(stop);
            }

            System.out.println("routeLine.lengthhhhh : " + routeLine.length);

            // Starts at 1, skipping the route section's first line, while the stop loop starts at
            // 0.
            for (int i = 1; i < routeLine.length; i++) {
                System.out.println("routeLine[i] : " + routeLine[i]);
                sArray = routeLine[i].split(",");

                System.out.println("sArray.length ::::::::::: " + sArray.length);
                Route route = new Route();
                route.setRt(sArray[0]);
                route.setRtnum(sArray[1]);
                route.setRtnm(sArray[2]);
                // Columns from index 3 onward are directions; a line with exactly three columns
                // adds a route with none.
                for (int y = 3; y < sArray.length; y++) {
                    RouteDirection direction = new RouteDirection();
                    direction.setRt(route.getRt());
                    direction.setDir(sArray[y]);
                    dList.add(direction);
                    System.out.println("getrt " + direction.getRt() + " dir " + direction.getDir());
                }
                rList.add(route);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A malformed line aborts the whole update, so the stored data is not replaced by
            // partial lists.
            throw new IllegalStateException("Malformed route data", e);
        }
    }

    /**
     * Replaces route data only when the parse produced at least one stop: all three tables are
     * emptied, then refilled, so an empty stop list leaves the old data in place. An exception
     * from parseData propagates before any deletion.
     */
    private void insertDataFromServer() {
        parseData();
        if (sList != null && sList.size() > 0) {
            datasource.deleteRouteData();
            datasource.deleteRouteDirection();
            datasource.deleteRouteStopData();
            datasource.createRouteBatch(rList);
            datasource.createRouteDirectionBatch(dList);
            datasource.createRouteStopBatch(sList);
        }
    }

    /**
     * Writes a version row with the given id; datasource.getVersion in doInBackground reads it
     * back as the stored id.
     */
    private void createVersion(String id) {
        Version version = new Version();
        version.setVersionId(id);
        datasource.createVersion(version);
    }

    /**
     * Creates the settings row once; a record with a null id counts as missing.
     */
    private void createDefaultsSettings() {
        Settings settings = datasource.getSettings();
        if (settings == null || settings.getId() == null)
            datasource.createSettings();
    }

    /**
     * Fills in default fare values when there is no record or its fare is null or empty, reusing
     * an existing record object. String.valueOf(1.00) gives "1.0", so the stored fare is "1.0",
     * while 25.4, 3.68 and 0.55 keep their written digits.
     */
    private void createDefaultFareData() {
        FareData fareData = datasource.getFareData();
        if (fareData == null || fareData.getFare() == null || fareData.getFare().length() <= 0) {
            if (fareData == null)
                fareData = new FareData();
            fareData.setFare(String.valueOf(1.00));
            fareData.setMpgAvg(String.valueOf(25.4));
            fareData.setFuelAvg(String.valueOf(3.68));
            fareData.setReimbursement(String.valueOf(0.55));
            datasource.createFareData(fareData);
        }
    }

    private void createFareData(FareData fareData) {
        datasource.createFareData(fareData);
    }

    /**
     * Each resume starts a fresh ProgressTask, so seeding and defaults are rechecked every time,
     * while the download is limited by the daily date check. Location requests start only from the
     * callback's call method.
     */
    @Override
    protected void onResume() {
        super.onResume();
        pt = new ProgressTask(this);
        pt.execute();
        GlobalState.setMainActivityActive(true);

        enableLocation(new com.calmezo.wmb.interfaces.Callback() {
            @Override
            public void Success(Object data) {
            }
            @Override
            public void call() {
                startLocationRequest();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        GlobalState.setMainActivityActive(false);
        // onResume asks for the updates again.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }



    /**
     * Runs the startup data work off the UI thread behind a progress dialog; the Boolean result is
     * not inspected, and the dialog is dismissed either way.
     */
    private class ProgressTask extends AsyncTask<String, Void, Boolean> {
        public ProgressDialog dialog;
        private Context context;

        public ProgressTask(Activity activity) {
            dialog = new ProgressDialog(activity);
            // Taps outside the dialog do not dismiss it, so it stays until the task finishes.
            dialog.setCanceledOnTouchOutside(false);
            context = activity;
        }

        /**
         * Shows a progress dialog while the data is being loaded.
         */
        protected void onPreExecute() {
            // onPreExecute already runs on the UI thread, so runOnUiThread executes this Runnable
            // at once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.setMessage("Loading...");
                    dialog.show();
                }
            });
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Any exception from dismiss is caught and dropped, so finishing the task never
            // crashes on a dialog whose window is gone.
            if (dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
            }
        }

        @Override
        protected Boolean doInBackground(final String... args) {
            try {
                dbinit();
                createDefaultsSettings();
                createDefaultFareData();
                registerClient();
                if (AppStatus.getInstance(context).isOnline(context)) {
                    if (gs == null)
                        gs = ((GlobalState) getApplication());
                    // Dates are compared as MM/dd/yyyy strings, so the check runs at most once per
                    // calendar day for this GlobalState; the date is stored before the download
                    // starts.
                    String currDate = DateTimeHandler.getStringFromDate(new Date(), "MM/dd/yyyy");
                    if (gs.getVersionCheckDate() == null || !gs.getVersionCheckDate().equals(currDate)) {
                        gs.setVersionCheckDate(currDate);
                        VersionParser parser = new VersionParser();
                        newVersionId = parser.parseVersion();
                        Version v = datasource.getVersion();

                        // v is the row written by createVersion; after a first-run seed its id is
                        // "1".
                        oldVersionId = v.getVersionId();
                        System.out.println("versionId ::::::: " + oldVersionId);
                        System.out.println("newVersionId ::::::: " + newVersionId);
                        // The new version is stored only once its data is in, so a failed download is
                        // tried again at the next check.
                        if (!oldVersionId.equals(newVersionId)) {
                            insertDataFromServer();
                            createVersion(newVersionId);
                        }
                    }
                }
            } catch (Exception t) {
                Log.e("tag", "error", t);
                return false;
            }
            return true;

        }

    }


    /**
     * Sends the current regId field to the analytics server; registerClient sets that field before
     * calling this.
     */
    private void sendRegistrationToServer() {
        SubmitToAnalyticsServer submitToAnalyticsServer = new SubmitToAnalyticsServer();
        submitToAnalyticsServer.submitRegistrationId(regId);
    }

    /**
     * Reads the stored push registration id. If it is empty, it requests registration and sends
     * the id only if one is already available; otherwise it sends the existing id on every call.
     * Failures are printed and ignored, so doInBackground continues to the version check.
     */
    public void registerClient() {
        try {

            GCMRegistrar.checkDevice(this);
            GCMRegistrar.checkManifest(this);
            regId = GCMRegistrar.getRegistrationId(this);
            if (regId.equals("")) {
                GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
                regId = GCMRegistrar.getRegistrationId(this);
                // Registration may finish later; GCMIntentService.onRegistered then sends the id.
                if (!regId.equals("")) {
                    sendRegistrationToServer();
                }
            } else {
                sendRegistrationToServer();
                Log.d(TAG, "Already registered");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, regId);

    }

    /**
     * Does nothing without fine location permission. With it, it takes the cached fix once, then
     * asks the GPS provider for updates at most every 60000 ms (60 s) and only after 20 m of
     * movement, delivered to this activity as LocationListener.
     */
    @SuppressLint("MissingPermission")
    private void startLocationRequest() {

        if (PermissionUtils.hasPermission(this, "android.permission.ACCESS_FINE_LOCATION")) {
            fusedLocationProviderClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    // getLastLocation yields null when no fix is cached, so nothing is published
                    // then.
                    if (location == null) {
                        return;
                    }
                    // currentLocation is a static field of GlobalState, so other screens can read
                    // this position; the event tells subscribers it changed.
                    GlobalState.currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
                    EventBus.getDefault().post(new LocationChangedEvent(location));
                }
            });

            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 20, this);
            }
        }
    }
}
