/*
 * Tests the route browsing screens against the stub server and a database seeded from res/raw
 * before each test. It covers the routes list and its search, a route's directions, a direction's
 * stops with distances and favourites, a stop's predictions, the nearest stops, and the cases with
 * no bus or no network. Screens are chained with open(), which clicks a list row and builds
 * whichever activity the click asked for, so each step runs on the intent and extras the app
 * itself produced. rows() renders each adapter row to read one TextView, and search() types into
 * the search box and polls for a row count.
 */
package com.calmezo.wmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.calmezo.wmb.adapter.PredictionAdapter;
import com.calmezo.wmb.model.Prediction;
import com.calmezo.wmb.model.Route;
import com.calmezo.wmb.model.RouteDirection;
import com.calmezo.wmb.model.RouteStop;
import com.calmezo.wmb.model.Version;
import com.calmezo.wmb.model.db.DbImpl;
import com.calmezo.wmb.util.XMLParser;
import com.calmezo.wmb.util.parser.PredictionParser;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/** Routes, a route's directions and stops, a stop's predictions and the nearest stops. */
@RunWith(RobolectricTestRunner.class)
public class RoutesFlowTest {
    /**
     * A new instance for each test, created on the application context in seed().
     */
    private DbImpl db;

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    /** The seed data of res/raw, as MainActivity's first run stores it. */
    @Before
    public void seed() throws Exception {
        db = new DbImpl(RuntimeEnvironment.getApplication());
        List<Route> routes = new ArrayList<Route>();
        // Each raw file is read as comma-separated lines. Routes use columns 0 to 2 as rt, number
        // and name, and directions use columns 0 and 1.
        for (String[] d : raw(R.raw.routes)) {
            Route r = new Route();
            r.setRt(d[0]);
            r.setRtnum(d[1]);
            r.setRtnm(d[2]);
            routes.add(r);
        }
        db.createRouteBatch(routes);
        List<RouteDirection> dirs = new ArrayList<RouteDirection>();
        for (String[] d : raw(R.raw.routedir)) {
            RouteDirection rd = new RouteDirection();
            rd.setRt(d[0]);
            rd.setDir(d[1]);
            dirs.add(rd);
        }
        db.createRouteDirectionBatch(dirs);
        List<RouteStop> stops = new ArrayList<RouteStop>();
        for (String[] d : raw(R.raw.routestops)) {
            // Stops take columns 1, 2, 3, 4, 6 and 7 as id, name, lat, lon, route and direction.
            // Columns 0 and 5 are not stored.
            stops.add(stop(d[1], d[2], d[3], d[4], d[6], d[7]));
        }
        db.createRouteStopBatch(stops);
        // The version row with id 1 is what the prediction request checked later carries as
        // version=1.
        Version v = new Version();
        v.setVersionId("1");
        db.createVersion(v);
    }

    @Test
    public void routesListAndSearch() throws Exception {
        // The three seeded routes appear in the order Michigan, Woodward, Jefferson.
        RoutesActivity a = Robolectric.buildActivity(RoutesActivity.class).setup().get();
        ListView list = a.findViewById(R.id.routesMainListView);
        assertEquals("[Michigan, Woodward, Jefferson]", rows(list, R.id.label).toString());
        search(a, list, "jeff", 1);
        assertEquals("[Jefferson]", rows(list, R.id.label).toString());
        // Searching number and name together, "37 mich", leaves one row, whose number text is 37.
        search(a, list, "37 mich", 1);
        assertEquals("[37]", rows(list, R.id.stopimagetext).toString());
        // No search text at all brings every route back
        ((Filterable) list.getAdapter()).getFilter().filter(null);
        // Filtering with null must bring back all three routes. The empty search text that follows
        // must too.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
        search(a, list, "", 3);
    }

    @Test
    public void routeDirections() throws Exception {
        Activity a = Robolectric.buildActivity(RoutesActivity.class).setup().get();
        // Row 1 is route 4, Woodward. Its directions screen is titled with the number, then the
        // name.
        a = open(a, R.id.routesMainListView, 1);
        assertEquals("4 - Woodward", ((TextView) a.findViewById(R.id.title)).getText().toString());
        ListView list = a.findViewById(R.id.rdMainListView);
        assertEquals("[Northbound, Southbound]", rows(list, R.id.label).toString());
        assertEquals("[4, 4]", rows(list, R.id.stopimagetext).toString());
        // Clicking the second direction, Southbound, starts RouteStopsActivity with route,
        // direction, number and name as string extras.
        shadowOf(list).performItemClick(1);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(RouteStopsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("4/Southbound/4/Woodward", next.getStringExtra("rt") + "/" + next.getStringExtra("dir")
                + "/" + next.getStringExtra("rtNum") + "/" + next.getStringExtra("rtName"));
    }

    @Test
    public void routeStopsDistancesSearchAndFavourite() throws Exception {
        Activity a = routeStops();
        ListView list = a.findViewById(R.id.rdMainListView);
        // Route 4 Northbound has six seeded stops.
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("Woodward At Jefferson", rows(list, R.id.title).get(3));
        // Distances are listed in row order, in miles to one decimal place.
        assertEquals("[(0.0 mi), (1.6 mi), (0.4 mi), (0.2 mi), (1.0 mi), (2.1 mi)]",
                rows(list, R.id.title2).toString());
        search(a, list, "jefferson", 1);
        // The image row's text is the stop number followed by a no-break space (U+00A0).
        assertEquals("[1120\u00a0]", rows(list, R.id.list_image).toString());
        View star = a.findViewById(R.id.favstar);
        // tap() sends a down and an up at x = 1. The first tap makes route 4 a favourite, and the
        // second removes it from the table.
        tap(star);
        assertTrue(db.checkRouteFav("4"));
        assertEquals("4", db.getAllFavRoutes().get(0).getRt());
        tap(star);
        assertFalse(db.checkRouteFav("4"));
        assertEquals(0, db.getAllFavRoutes().size());
    }

    @Test
    public void predictionsForARouteStop() throws Exception {
        // The server's request log is read before the screen opens. Comparing counts later shows a
        // new request was made.
        String records = records();
        Activity a = routeStops();
        search(a, a.findViewById(R.id.rdMainListView), "jefferson", 1);
        // Row 0 of the filtered list is stop DDOT_1120. Its predictions are read after the loading
        // dialog closes.
        a = loaded(open(a, R.id.rdMainListView, 0));
        List<String> rows = rows(a.findViewById(R.id.rsMainListView), R.id.title);
        assertFalse(rows.isEmpty());
        for (String row : rows) {
            // Every prediction row, trailing space included, must name route 4 alone.
            assertEquals("Route - 4 ", row);
        }
        tap(a.findViewById(R.id.favstar));
        assertTrue(db.checkStopFav("DDOT_1120"));
        tap(a.findViewById(R.id.favstar));
        assertFalse(db.checkStopFav("DDOT_1120"));
        // The request the stop screen must send: stop level for DDOT_1120, the location as lat and
        // lon, and version 1 from the seed.
        String sent = "requestFor=getpredictions&requestLevel=stop&requestLevelId=DDOT_1120"
                + "&lat=42.3314&lon=-83.0458&version=1";
        // The counts are compared rather than using contains, because the log may already hold
        // this request from earlier tests.
        assertTrue(count(records(), sent) > count(records, sent));
    }

    @Test
    public void nearestStopsSearchAndPredictions() throws Exception {
        // After its loading dialog closes, the screen lists six nearest stops in this order.
        Activity a = loaded(Robolectric.buildActivity(NearestStopLocatorActivity.class).setup().get());
        ListView list = a.findViewById(R.id.rsMainListView);
        String nearest = "[1122, 1123, 1120, 1121, 612, 613]";
        assertEquals(nearest, rows(list, R.id.list_image).toString());
        // Searching "michigan" gives ten rows, more than the six listed at first.
        search(a, list, "michigan", 10);
        // The clear icon at the search box's right end
        EditText box = a.findViewById(R.id.inputSearch);
        // A touch 2 pixels inside the box's right edge lands on the clear icon. That empties the
        // search and brings back the six nearest stops.
        touch(box, box.getWidth() - 2);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 6);
        assertEquals(nearest, rows(list, R.id.list_image).toString());
        search(a, list, "1120", 1);
        a = loaded(open(a, R.id.rsMainListView, 0));
        List<String> rows = rows(a.findViewById(R.id.rsMainListView), R.id.title);
        // Stop 1120 is served by both route 4 and route 9.
        assertTrue(rows.contains("Route - 4 ") && rows.contains("Route - 9 "));
        tap(a.findViewById(R.id.favstar));
        assertEquals("DDOT_1120", db.getAllFavStops().get(0).getStpid());
    }

    @Test
    public void predictionRowsWithNoBusOrNoNetwork() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        List<Prediction> due = new ArrayList<Prediction>();
        // Each ETA is the timestamp plus -5, 30, 90 or 150 seconds, giving Depart, < 1 min, 1 min
        // and 2 min. A past ETA reads Depart, under 60 s reads < 1 min, and whole minutes round
        // down, so 90 s gives 1 and 150 s gives 2.
        for (long seconds : new long[] {-5, 30, 90, 150}) {
            Prediction p = new Prediction();
            p.setTimestamp("1000000");
            p.setEta(Long.toString(1000000 + seconds * 1000));
            due.add(p);
        }
        ListView times = new ListView(c);
        times.setAdapter(new PredictionAdapter(c, due, times, 0));
        assertEquals("[Depart, < 1 min, 1 min, 2 min]", rows(times, R.id.title3).toString());
        // A failed fetch gives no predictions
        assertTrue(new PredictionParser().parsePredictions("DDOT 1120", false).isEmpty());

        // A stop no bus serves, opened while offline
        db.createRouteStopBatch(Collections.singletonList(
                stop("DDOT_99", "WOODWARD AT NOWHERE", "42.34", "-83.05", "4", "northbound")));
        // With a null active network, any code that asks the ConnectivityManager sees the device
        // as offline.
        shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        Activity a = routeStops();
        search(a, a.findViewById(R.id.rdMainListView), "nowhere", 1);
        a = loaded(open(a, R.id.rdMainListView, 0));
        ListView list = a.findViewById(R.id.rsMainListView);
        // A stop that no bus serves shows a single message row instead of predictions.
        assertEquals("[Currently no bus is predicted in 45 mins.]", rows(list, R.id.title).toString());
        // Clicking that row must show exactly one more dialog and start no activity.
        int alerts = ShadowDialog.getShownDialogs().size();
        shadowOf(list).performItemClick(0);
        assertEquals(alerts + 1, ShadowDialog.getShownDialogs().size());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /**
     * String.split drops trailing empty fields, so a line that ends in commas yields fewer columns
     * than it has separators.
     */
    private static List<String[]> raw(int id) throws Exception {
        List<String[]> lines = new ArrayList<String[]>();
        BufferedReader in = new BufferedReader(new InputStreamReader(
                RuntimeEnvironment.getApplication().getResources().openRawResource(id)));
        for (String line; (line = in.readLine()) != null; ) {
            lines.add(line.split(","));
        }
        return lines;
    }

    private static RouteStop stop(String id, String name, String lat, String lon, String rt, String dir) {
        RouteStop s = new RouteStop();
        s.setStpid(id);
        s.setStpnm(name);
        s.setLat(lat);
        s.setLon(lon);
        s.setRt(rt);
        s.setDir(dir);
        return s;
    }

    /** Routes, then route 4 (the second row), then its first direction, Northbound. */
    private static Activity routeStops() throws Exception {
        Activity a = Robolectric.buildActivity(RoutesActivity.class).setup().get();
        return open(open(a, R.id.routesMainListView, 1), R.id.rdMainListView, 0);
    }

    /** Taps a row and starts the activity the tap asked for, with its extras. */
    private static Activity open(Activity from, int listId, int position) throws Exception {
        // The recorded intent's component names the target class. asSubclass rejects anything that
        // is not an Activity before it is built with that intent.
        shadowOf((ListView) from.findViewById(listId)).performItemClick(position);
        Intent next = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class);
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Waits for the screen's loading dialog to close. */
    private static Activity loaded(Activity a) throws Exception {
        // Waits while the latest dialog, the screen's loading dialog, is still showing.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return a;
    }

    private static void search(Activity a, ListView list, String text, int rows) throws Exception {
        ((EditText) a.findViewById(R.id.inputSearch)).setText(text);
        // The list filter runs on a worker thread after the text changes, so the row count is
        // polled rather than read at once.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == rows);
    }

    private static List<String> rows(ListView list, int id) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built anew through getView with no recycled view, so its text comes from
            // the adapter's current data.
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static void tap(View view) {
        touch(view, 1);
    }

    private static void touch(View view, float x) {
        // Down and up both sit at (x, 1) with event times of 0. Only x matters to the callers,
        // which aim at the left edge or at the clear icon on the right.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
    }

    private static String records() {
        // Fetches the stub server's request log as text, using the app's XMLParser.
        return new XMLParser().getXmlFromUrl("http://analytics.example/busapp/records");
    }

    private static int count(String text, String part) {
        // Pattern.quote keeps "&" and "=" literal, and limit -1 keeps trailing empty pieces, so
        // pieces minus one is the number of occurrences. For example, "a&b&" split on "&" gives
        // three pieces, so the count is two.
        return text.split(Pattern.quote(part), -1).length - 1;
    }
}
