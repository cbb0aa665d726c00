/*
 * Drives the route map and the trip planner under Robolectric against the stub transit server,
 * with taps, long presses and button clicks, and checks the markers, polylines, list rows and
 * dialogs that result. Each test first seeds the database through MainActivity. It then builds the
 * screen under test from the intent that would start it. map() blocks until the fragment hands
 * over its GoogleMap, and TestSupport.waitFor pumps the main looper while background fetches
 * finish. Screen text is read through TestSupport.dump, whose lines take the form "Class id:
 * text", so the string assertions below match that layout.
 */
package com.calmezo.wmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.calmezo.wmb.model.FavoriteTrip;
import com.calmezo.wmb.model.Prediction;
import com.calmezo.wmb.model.db.DbImpl;
import com.calmezo.wmb.util.parser.PredictionParser;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The route map (stop, buses, walk to the stop) and the trip planner, driven as a user would. */
@RunWith(RobolectricTestRunner.class)
public class MapAndTripTest {

    /**
     * Every activity here fetches from the stub server, so the server must be up first.
     * startServer returns at once when something already answers on port 80, so later test classes
     * reuse the running process.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    /** The first run's load of res/raw into the database, as MainActivity does it. */
    private static MainActivity seed() throws Exception {
        // setup() takes MainActivity through create, start and resume. The wait then ends once the
        // latest dialog, the one shown during the first load, is no longer showing.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return main;
    }

    private static GoogleMap map(Activity activity, int id) throws Exception {
        // A one-element array lets the callback store the map, because a local captured by a
        // lambda must be effectively final. getMapAsync delivers on the main thread, which waitFor
        // idles until the slot is filled.
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) activity.getFragmentManager().findFragmentById(id)).getMapAsync(m -> map[0] = m);
        TestSupport.waitFor(() -> map[0] != null);
        return map[0];
    }

    private static void touch(View view, Point p, int action) {
        // Down time and event time are both now, so each call is a gesture step of its own. The
        // point is in the map view's own pixels, as the projection gives them.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, p.x, p.y, 0));
    }

    private static String alertText() {
        // The latest alert's custom view is cast to TextView, so this only reads alerts whose
        // whole content view is a single TextView.
        return ((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString();
    }

    /** The map of Woodward at Mack on route 4, opened as PredictionActivity opens it. */
    private static ActivityController<RouteMapActivity> routeMap(ArrayList<Prediction> predictions) {
        // The empty vIds extra passes no vehicle ids. Only the predictions list tells the map
        // which buses to draw.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RouteMapActivity.class)
                .putExtra("vIds", "").putExtra("selectedRtNum", "4").putExtra("selectedRt", "4")
                .putExtra("selectedStop", "DDOT_1126").putExtra("selectedDir", "Northbound")
                .putParcelableArrayListExtra("predictionList", predictions);
        // setup() returns with the activity resumed, so onCreate has already read these extras.
        // Each test pauses it through the returned controller.
        return Robolectric.buildActivity(RouteMapActivity.class, intent).setup();
    }

    @Test
    public void routeMapShowsStopBusesAndWalkToStop() throws Exception {
        seed();
        // PredictionActivity passes the stop's predictions it fetched
        ArrayList<Prediction> predictions = new ArrayList<>(new PredictionParser().parsePredictions("DDOT_1126", true));
        ActivityController<RouteMapActivity> c = routeMap(predictions);
        RouteMapActivity activity = c.get();
        GoogleMap map = map(activity, R.id.map);
        // The stop marker must come first in getMarkers. The bus loops below rely on that order by
        // skipping index 0.
        Marker stop = map.getMarkers().get(0);
        assertEquals("Bus Stop", stop.getTitle());
        assertEquals("WOODWARD AT MACK", stop.getSnippet());
        assertEquals(new LatLng(42.3446, -83.0558), stop.getPosition());

        // Tap the stop, then its info window: walking directions from here to the stop
        View mapView = activity.getFragmentManager().findFragmentById(R.id.map).getView();
        // Projecting the marker's position gives the pixel to tap. A down then an up at that pixel
        // selects the marker, and clicking the map view's first child then acts on its info
        // window.
        Point at = map.getProjection().toScreenLocation(stop.getPosition());
        touch(mapView, at, MotionEvent.ACTION_DOWN);
        touch(mapView, at, MotionEvent.ACTION_UP);
        ((ViewGroup) mapView).getChildAt(0).performClick();
        // The walking directions arrive asynchronously, so the screen is read only once the stop's
        // direction list is visible.
        TestSupport.waitFor(() -> activity.findViewById(R.id.dirlistForStop).getVisibility() == View.VISIBLE);
        String screen = TestSupport.dump(activity);
        assertTrue(screen, screen.contains("text2: Route - 4 (N)"));
        // This label puts three spaces between the distance and the time.
        assertTrue(screen, screen.contains("distancetextForStop: Distance : 1.0 mi   Time: 22 mins"));
        assertTrue(screen, screen.contains("title: Walking\nTextView subtitle: ( 22 mins )\n"
                + "TextView description: Walk To Woodward At Mack"));

        // The buses of the stop's predictions, refreshed from the server
        TestSupport.waitFor(() -> map.getMarkers().size() > 1);
        // Every marker after the stop is a bus, titled Departed, under one minute, or a whole
        // number of minutes, and always on route 4.
        for (Marker bus : map.getMarkers().subList(1, map.getMarkers().size())) {
            assertTrue(bus.getTitle(), bus.getTitle().matches("Bus \\[(Departed|Est Arrival (< 1 min|\\d+ mins))]"));
            assertEquals("Route 4", bus.getSnippet());
        }
        c.pause();
    }

    /** A refresh labels every bus of the stop from its new ETA, buses the first load lacked too. */
    @Test
    public void routeMapBusMarkerRules() throws Exception {
        seed();
        List<Prediction> fetched = new PredictionParser().parsePredictions("DDOT_1126", true);
        // The first load knew of one bus only, an hour away
        ArrayList<Prediction> given = new ArrayList<>(fetched.subList(1, 2));
        // An ETA of now plus 3600000 ms (one hour) would read about 60 mins. The title pattern
        // below allows at most 45, so the test only passes if the refresh replaced this label.
        given.get(0).setEta(Long.toString(System.currentTimeMillis() + 3600000));
        ActivityController<RouteMapActivity> c = routeMap(given);
        GoogleMap map = map(c.get(), R.id.map);
        // More than two markers means the stop plus at least two buses. Since only one bus was
        // given, at least one came from the refresh alone.
        TestSupport.waitFor(() -> map.getMarkers().size() > 2);
        boolean departed = false;
        for (Marker bus : map.getMarkers().subList(1, map.getMarkers().size())) {
            boolean gone = bus.getTitle().equals("Bus [Departed]");
            departed |= gone;
            // A departed bus must carry the gray icon, and every other bus the normal one.
            assertEquals(gone ? R.drawable.ic_bus_location_gray : R.drawable.ic_bus_location, bus.getIcon().getResourceId());
            // The minutes alternatives cover 1 to 9, 10 to 39 and 40 to 45, so any value from 1 to
            // 45 is accepted.
            assertTrue(bus.getTitle(), gone || bus.getTitle().matches("Bus \\[Est Arrival (< 1 min|([1-9]|[1-3]\\d|4[0-5]) mins)]"));
        }
        // At least one refreshed bus must be departed, so both icon cases are exercised.
        assertTrue(departed);
        c.pause();
    }

    /**
     * The planner is reached through the main screen's button. The intent that tap recorded is the
     * one used to build it, so it gets the same extras.
     */
    private static PlanYourTripActivity openTripPlanner() throws Exception {
        MainActivity main = seed();
        main.findViewById(R.id.ImageButtonPlanMyTrip).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(PlanYourTripActivity.class, intent).setup().get();
    }

    @Test
    public void tripPlannerFindsListsSavesAndSharesATrip() throws Exception {
        PlanYourTripActivity activity = openTripPlanner();
        GoogleMap map = map(activity, R.id.mapview);
        EditText start = activity.findViewById(R.id.startaddress);
        EditText end = activity.findViewById(R.id.endaddress);
        start.setText("Woodward at Jefferson");
        // A long press on the map near Woodward at Warren sets the focused end address
        View mapView = activity.getFragmentManager().findFragmentById(R.id.mapview).getView();
        // A down with no up, then two seconds of idled main looper time, reads as a long press.
        // The up at (0, 0) only ends the gesture.
        touch(mapView, map.getProjection().toScreenLocation(new LatLng(42.3576, -83.0653)), MotionEvent.ACTION_DOWN);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        touch(mapView, new Point(0, 0), MotionEvent.ACTION_UP);
        // The end box receives "lat,lon" text. The pattern allows 42.356… to 42.357… and -83.064…
        // to -83.065…, since the pixel round trip shifts the coordinates slightly.
        assertTrue(end.getText().toString(), end.getText().toString().matches("42\\.35[67]\\d*,-83\\.06[45]\\d*"));

        // Leave tomorrow, twelve hours from this hour
        Calendar leave = Calendar.getInstance();
        leave.add(Calendar.DAY_OF_MONTH, 1);
        // The day is added first, then the hour is replaced by (hour + 12) mod 24, so the date
        // stays tomorrow. At 15:40 today this gives 03:00 tomorrow, not hour 27.
        leave.set(Calendar.HOUR_OF_DAY, (leave.get(Calendar.HOUR_OF_DAY) + 12) % 24);
        leave.set(Calendar.MINUTE, 0);
        leave.set(Calendar.SECOND, 0);
        // The date-time button shows a time picker and a date picker. Each is set and confirmed
        // with its positive button, and any other shown dialog, such as the seed's, is skipped by
        // continue.
        activity.findViewById(R.id.getdatetime).performClick();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof TimePickerDialog) {
                ((TimePickerDialog) d).updateTime(leave.get(Calendar.HOUR_OF_DAY), 0);
            } else if (d instanceof DatePickerDialog) {
                ((DatePickerDialog) d).updateDate(leave.get(Calendar.YEAR), leave.get(Calendar.MONTH),
                        leave.get(Calendar.DAY_OF_MONTH));
            } else {
                continue;
            }
            ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Idling runs the pickers' callbacks, so the activity holds the chosen date and time
        // before routing starts.
        ShadowLooper.idleMainLooper();

        // Routing fetches from the server. bottomView becomes visible once routes have arrived.
        activity.findViewById(R.id.getroute).performClick();
        TestSupport.waitFor(() -> activity.findViewById(R.id.bottomView).getVisibility() == View.VISIBLE);
        // The server offers the next four buses as routes A to D; B is chosen and drawn
        assertEquals(R.drawable.ic_d, shadowOf(((ImageButton) activity.findViewById(3)).getDrawable()).getCreatedFromResId());
        // The route buttons carry ids 0 to 3 for A to D. Clicking id 1 picks B, whose icon
        // switches to its selected form while A keeps its plain one.
        activity.findViewById(1).performClick();
        assertEquals(R.drawable.ic_b_selected, shadowOf(((ImageButton) activity.findViewById(1)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_a, shadowOf(((ImageButton) activity.findViewById(0)).getDrawable()).getCreatedFromResId());
        // These counts are what route B draws from the stub server's answer.
        assertEquals(3, map.getPolylines().size());
        assertEquals(2, map.getMarkers().size());
        activity.findViewById(R.id.listroutebutton).performClick();
        // A condition that is already true still idles the main looper once, which runs the posted
        // list update.
        TestSupport.waitFor(() -> true);
        ListView list = activity.findViewById(R.id.dirlist);
        assertEquals(1 + 3, list.getAdapter().getCount());
        String screen = TestSupport.dump(activity);
        // This label puts six spaces between the distance and the time, with one digit on each
        // side of the decimal point.
        assertTrue(screen, screen.matches("(?s).*distancetext: Distance: \\d\\.\\d mi {6}Time: \\d+ mins\n.*"));
        assertTrue(screen, screen.contains("title: Walking\nTextView subtitle: ( 1 min )\n"
                + "TextView description: Walk To Woodward At Jefferson\nTextView title: Bus : 4\n"));
        // Route B's bus leaves within half an hour after the chosen time (the server's clock is Detroit's)
        Matcher m = Pattern.compile("Leaving at (\\d+:\\d\\d[ap]m)").matcher(screen);
        assertTrue(screen, m.find());
        // A shown time such as 9:05pm is uppercased to 9:05PM, so the US "h:mma" pattern can parse
        // it.
        LocalTime shown = LocalTime.parse(m.group(1).toUpperCase(),
                DateTimeFormatter.ofPattern("h:mma", Locale.US));
        // The chosen instant is read as Detroit local time, because the server's times are in that
        // zone and the test JVM's default zone may differ.
        LocalTime chosen = leave.toInstant().atZone(ZoneId.of("America/Detroit")).toLocalTime();
        // floorMod by 1440 wraps the signed gap onto one day. Chosen 23:50 and shown 00:10 give
        // -1420 minutes, which becomes 20.
        long wait = Math.floorMod(Duration.between(chosen, shown).toMinutes(), 24 * 60);
        // The shown bus must leave no later than 30 minutes after the chosen time.
        assertTrue(chosen + " -> " + shown, wait <= 30);

        // Save as a favourite under a name, then unsave it
        DbImpl db = new DbImpl(activity);
        // The save button asks for a name in an alert whose view is the EditText. Confirming it
        // stores the trip with both addresses.
        activity.findViewById(R.id.saveroutebutton).performClick();
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(name).getView()).setText("Work");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the save complete before the database is read.
        ShadowLooper.idleMainLooper();
        List<FavoriteTrip> trips = db.getAllFavTrips();
        assertEquals(1, trips.size());
        assertEquals("Work", trips.get(0).getTripName());
        assertEquals("Woodward at Jefferson", trips.get(0).getStartAddress());
        assertEquals(end.getText().toString(), trips.get(0).getEndAddress());
        assertTrue(db.checkTripFav("Woodward at Jefferson", end.getText().toString()));
        // A second press on the same button deletes the saved trip instead of storing a duplicate.
        activity.findViewById(R.id.saveroutebutton).performClick();
        assertEquals(0, db.getAllFavTrips().size());

        // Sharing starts ShareActivity with type "trip". The intent is only recorded by
        // Robolectric, not launched.
        activity.findViewById(R.id.shareroutebutton).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("trip", share.getStringExtra("type"));

        // Back, and the same trip again: route A is chosen, and its steps are the ones listed
        activity.findViewById(R.id.backbutton).performClick();
        // The same addresses and time are routed again after going back, so the planner must reset
        // to route A.
        activity.findViewById(R.id.getroute).performClick();
        TestSupport.waitFor(() -> activity.findViewById(R.id.bottomView).getVisibility() == View.VISIBLE);
        // The list, still open from before, closes at the first tap and opens at the second
        activity.findViewById(R.id.listroutebutton).performClick();
        activity.findViewById(R.id.listroutebutton).performClick();
        TestSupport.waitFor(() -> true);
        String listed = TestSupport.dump(activity);
        // Clicking route A must leave the screen exactly as listed, which proves the open list
        // already showed A's steps.
        activity.findViewById(0).performClick();
        TestSupport.waitFor(() -> true);
        assertEquals(TestSupport.dump(activity), listed);
    }

    @Test
    public void tripPlannerAlertsOnMissingAddressAndNoRoute() throws Exception {
        PlanYourTripActivity activity = openTripPlanner();
        // The map is awaited so the planner's map is ready before routing, though the returned map
        // is not used.
        map(activity, R.id.mapview);
        ((EditText) activity.findViewById(R.id.startaddress)).setText("Michigan at 20th");
        activity.findViewById(R.id.getroute).performClick();
        // Only the start address is set, so the route button answers with this alert.
        assertEquals("Please Check Your Start & End Address", alertText());
        // Dismissing it makes sure the next latest alert is a new one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // No route serves both ends: the server answers ZERO_RESULTS
        ((EditText) activity.findViewById(R.id.endaddress)).setText("Jefferson at Chene");
        activity.findViewById(R.id.getroute).performClick();
        // While the request runs, the latest dialog is a progress dialog. The wait ends once a
        // newer alert of another kind has been shown.
        TestSupport.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals("No Routes Found. Please Check Your Start & End Address", alertText());
        // With no route found, the results bar stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.bottomView).getVisibility());
        // Every progress dialog shown during the search must be closed by now.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertTrue(!(d instanceof ProgressDialog) || !d.isShowing());
        }
    }
}
