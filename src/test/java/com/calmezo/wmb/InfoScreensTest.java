/*
 * Drives the app's information screens under Robolectric. Each test seeds the app database through
 * DbImpl, starts one activity or the push intent service, and acts on its views. It then checks
 * either the text shown, read through TestSupport.dump, or the intent the screen starts next,
 * taken from the shadow activity's queue of started activities. The test server is started once
 * before any test, so screens that load remote alerts or information can reach it. The push tests
 * store an alert setting first and then count the notifications posted.
 */
package com.calmezo.wmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calmezo.wmb.model.FavoriteTrip;
import com.calmezo.wmb.model.Route;
import com.calmezo.wmb.model.RouteStop;
import com.calmezo.wmb.model.Settings;
import com.calmezo.wmb.model.Version;
import com.calmezo.wmb.model.db.DbImpl;
import com.calmezo.wmb.util.Utility;
import com.google.android.gcm.GCMBaseIntentService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

/**
 * The favourites screen, sharing, feedback, more information, service alerts, settings and push
 * messages, each run from the screen that starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    @BeforeClass
    public static void server() throws Exception {
        // @BeforeClass runs once, before every test of the class, so each screen that fetches data
        // here finds the server already running.
        TestSupport.startServer();
    }

    private static DbImpl db() {
        // Each call opens a new DbImpl on the Robolectric application; the tests rely on separate
        // instances sharing the same stored rows, as when seed() writes rows that a started
        // activity then reads.
        return new DbImpl(RuntimeEnvironment.getApplication());
    }

    /**
     * Every stop gets the same coordinates, so calls differ only in id, name, route and direction;
     * a route and direction of "no" marks a stop saved without a route.
     */
    private static RouteStop stop(String id, String name, String rt, String dir) {
        RouteStop s = new RouteStop();
        s.setStpid(id);
        s.setStpnm(name);
        s.setLat("42.32916");
        s.setLon("-83.04443");
        s.setRt(rt);
        s.setDir(dir);
        return s;
    }

    /** Route 4 and two of its seed stops, as the first run loads them from res/raw. */
    private static DbImpl seed() {
        DbImpl db = db();
        Route r = new Route();
        r.setRt("4");
        r.setRtnum("4");
        r.setRtnm("WOODWARD");
        db.createRouteBatch(Arrays.asList(r));
        db.createRouteStopBatch(Arrays.asList(
                stop("DDOT_1120", "WOODWARD AT JEFFERSON", "4", "northbound"),
                stop("DDOT_616", "JEFFERSON AT RIVARD", "9", "eastbound")));
        return db;
    }

    /**
     * Linear search by stop id, not by position, because the test does not fix the order the
     * screen lists stops in; the id must be present, or the loop runs past the adapter's last
     * item.
     */
    private static int find(ListView list, String stpid) {
        int i = 0;
        while (!((RouteStop) list.getAdapter().getItem(i)).getStpid().equals(stpid)) {
            i++;
        }
        return i;
    }

    /**
     * Clicks the row through the ListView shadow and returns the activity the click started, or
     * null when it started none, which the empty-favourites test checks for.
     */
    private static Intent tap(Activity a, int listId, int pos) {
        ListView list = a.findViewById(listId);
        shadowOf(list).performItemClick(pos);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void favoritesOpenEachKindOfRow() throws Exception {
        DbImpl db = seed();
        // Favourites one route, a routed stop, a stop stored with route "no", and one trip, so
        // every kind of row is on screen at once.
        db.makeRouteFav("4");
        db.makeStopFav(stop("DDOT_1120", "WOODWARD AT JEFFERSON", "4", "northbound"));
        db.makeStopFav(stop("DDOT_616", "JEFFERSON AT RIVARD", "no", "no"));
        FavoriteTrip trip = new FavoriteTrip();
        trip.setTripName("To work");
        trip.setStartAddress("1 Woodward Ave, Detroit, MI, USA");
        trip.setStartLat("42.3290");
        trip.setStartLon("-83.0444");
        trip.setEndAddress("Rivard St, Detroit, MI, USA");
        // makeTripFav returns the new row id, and the trip row must pass that same id on as its
        // "tripId" extra.
        long tripId = db.makeTripFav(trip);

        Activity a = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        // Idling the main looper lets posted list loading finish before the views are dumped.
        shadowOf(Looper.getMainLooper()).idle();
        String shown = TestSupport.dump(a);
        // The shown names are title-cased, e.g. stored "JEFFERSON AT RIVARD" appears as "Jefferson
        // At Rivard" and "To work" as "To Work".
        assertTrue(shown, shown.contains("Woodward") && shown.contains("Jefferson At Rivard")
                && shown.contains("To Work"));

        Intent route = tap(a, R.id.favRoutesListView, 0);
        assertEquals(RouteDirectionActivity.class.getName(), route.getComponent().getClassName());
        assertEquals("4", route.getStringExtra("rt"));
        assertEquals("WOODWARD", route.getStringExtra("rtName"));
        assertEquals("4", route.getStringExtra("rtNum"));

        // The routed stop opens predictions filtered by its route, and its stored "northbound"
        // reaches the intent as "Northbound".
        Intent stop = tap(a, R.id.favStopsListView, find(a.findViewById(R.id.favStopsListView), "DDOT_1120"));
        assertEquals(PredictionActivity.class.getName(), stop.getComponent().getClassName());
        assertEquals("DDOT_1120", stop.getStringExtra("stopId"));
        assertEquals("4", stop.getStringExtra("route"));
        assertEquals("Northbound", stop.getStringExtra("stopDir"));
        assertEquals("yes", stop.getStringExtra("filterStopsByRoute"));

        // A stop stored with route "no" keeps "no" as its route and is opened with nearestStop
        // "yes" instead.
        Intent near = tap(a, R.id.favStopsListView, find(a.findViewById(R.id.favStopsListView), "DDOT_616"));
        assertEquals("DDOT_616", near.getStringExtra("stopId"));
        assertEquals("no", near.getStringExtra("route"));
        assertEquals("yes", near.getStringExtra("nearestStop"));

        Intent planned = tap(a, R.id.favTripsListView, 0);
        assertEquals(PlanYourTripActivity.class.getName(), planned.getComponent().getClassName());
        assertEquals(tripId, planned.getLongExtra("tripId", -1));
        // Starting the trip screen with the row's own intent shows that the trip id is resolved
        // back to the stored start and end addresses.
        String plan = TestSupport.dump(Robolectric.buildActivity(PlanYourTripActivity.class, planned).setup().get());
        assertTrue(plan, plan.contains("startaddress: 1 Woodward Ave") && plan.contains("endaddress: Rivard St"));

        // Each row's share button hands its item to ShareActivity
        String[] types = {"route", "stop", "trip"};
        int[] lists = {R.id.favRoutesListView, R.id.favStopsListView, R.id.favTripsListView};
        // Index i pairs a list with the share type it must send; getChildAt(0) needs each list to
        // hold at least one row, which the favourites above provide.
        for (int i = 0; i < 3; i++) {
            ListView list = a.findViewById(lists[i]);
            list.getChildAt(0).findViewById(R.id.shareImage).performClick();
            Intent share = shadowOf(a).getNextStartedActivity();
            assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
            assertEquals(types[i], share.getStringExtra("type"));
        }
    }

    @Test
    public void emptyFavoriteKindsShowPlaceholderAndReloadOnResume() throws Exception {
        DbImpl db = seed();
        // Kept as a controller so the same activity can later be paused and resumed.
        ActivityController<FavoritesActivity> c = Robolectric.buildActivity(FavoritesActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        String shown = TestSupport.dump(c.get());
        assertTrue(shown, shown.contains("No Favorite Routes Found") && shown.contains("No Favorite Stops Found")
                && shown.contains("No Favorite Trips Found"));
        // With every list empty, tapping position 0 starts nothing, so the placeholder rows cannot
        // be opened.
        for (int id : new int[] {R.id.favRoutesListView, R.id.favStopsListView, R.id.favTripsListView}) {
            assertNull(tap(c.get(), id, 0));
        }

        db.makeRouteFav("4");
        // The route is favourited after the first load; only a reload on resume makes "Woodward"
        // replace the placeholder.
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        shown = TestSupport.dump(c.get());
        assertTrue(shown, shown.contains("label: Woodward") && !shown.contains("No Favorite Routes Found"));
    }

    @Test
    public void shareByEmail() throws Exception {
        // As a favourite stop's share button starts it
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("name", "WOODWARD AT JEFFERSON").putExtra("number", "DDOT_1120").putExtra("type", "stop");
        // Email is one of the share options shown; the tap below picks the list's first row.
        Activity share = Robolectric.buildActivity(ShareActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestSupport.dump(share).contains("label: Email"));

        Intent feedback = tap(share, R.id.rdMainListView, 0);
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        // The "sharing" extra marks this as a share rather than plain feedback.
        assertEquals("yes", feedback.getStringExtra("sharing"));
        Activity f = Robolectric.buildActivity(FeedbackActivity.class, feedback).setup().get();
        String comment = ((EditText) f.findViewById(R.id.commentText)).getText().toString();
        // The comment is prefilled from the type, number and name extras, e.g. "Stop(DDOT_1120)
        // (WOODWARD AT JEFFERSON)", and the name field is hidden while sharing.
        assertTrue(comment, comment.contains("Stop(DDOT_1120) (WOODWARD AT JEFFERSON)"));
        assertEquals(View.GONE, f.findViewById(R.id.nameText).getVisibility());

        f.findViewById(R.id.sendEmailBtn).performClick();
        Intent mail = shadowOf(f).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // A shared mail carries no recipient, unlike the feedback path below, and its body begins
        // with the prefilled comment.
        assertEquals("mailto:", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith(comment));
    }

    @Test
    public void feedbackEmail() throws Exception {
        // As More Information's feedback button starts it: no extras
        Activity f = Robolectric.buildActivity(FeedbackActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class)).setup().get();
        ((EditText) f.findViewById(R.id.nameText)).setText("Ann");
        ((EditText) f.findViewById(R.id.commentText)).setText("Bus 4 was early");
        // Both typed fields go into the body as labelled lines, "Name: Ann" and "Comments: Bus 4
        // was early".
        f.findViewById(R.id.sendEmailBtn).performClick();
        Intent mail = shadowOf(f).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Plain feedback goes to a fixed recipient and carries the app's feedback subject.
        assertEquals("mailto:info@transit.example", mail.getDataString());
        assertEquals("Feedback from Transit Bus App", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Name: Ann") && text.contains("Comments: Bus 4 was early"));
    }

    @Test
    public void feedbackWithEmptyCommentAlertsInsteadOfSending() throws Exception {
        // Started with no extras and nothing typed, so the comment is empty.
        Activity f = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        f.findViewById(R.id.sendEmailBtn).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // An empty comment opens an alert and starts no mail intent.
        assertTrue(alert.isShowing());
        assertNull(shadowOf(f).getNextStartedActivity());
    }

    @Test
    public void moreInformationFetchedStoredAndShown() throws Exception {
        Activity a = Robolectric.buildActivity(MoreInformationActivity.class).setup().get();
        WebView web = a.findViewById(R.id.webView1);
        // The content arrives asynchronously, so the test waits until the WebView has been given
        // data.
        TestSupport.waitFor(() -> shadowOf(web).getLastLoadData() != null);
        String shown = shadowOf(web).getLastLoadData().data;
        assertTrue(shown, shown.contains("Detroit Department of Transportation"));
        // The text shown is also what was stored in the database, which the offline start below
        // relies on.
        assertEquals(shown, db().getMoreInformation().getInformation());
        // Offline, the stored copy is shown
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        WebView offline = Robolectric.buildActivity(MoreInformationActivity.class).setup().get().findViewById(R.id.webView1);
        TestSupport.waitFor(() -> shadowOf(offline).getLastLoadData() != null);
        assertEquals(shown, shadowOf(offline).getLastLoadData().data);

        // The fourth social-media image opens the feedback screen.
        a.findViewById(R.id.socialMediaImage4).performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serviceAlertsListedAndDetailsShown() throws Exception {
        Version v = new Version();
        // A version id unique to this run lets the final record check match this run's alerts
        // request alone.
        v.setVersionId("alerts" + System.nanoTime());
        db().createVersion(v);
        Activity a = Robolectric.buildActivity(ServiceAlertsActivity.class).setup().get();
        ListView list = a.findViewById(R.id.list);
        // The adapter is set only once the alerts have arrived, so its presence marks the end of
        // loading.
        TestSupport.waitFor(() -> list.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        String shown = TestSupport.dump(a);
        assertTrue(shown, shown.contains("Woodward detour at Grand Circus Park")
                && shown.contains("Jefferson at Rivard stop moved"));

        // The first row is the detour alert; its title and detail travel to the details screen as
        // extras.
        Intent details = tap(a, R.id.list, 0);
        assertEquals(ServiceDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Woodward detour at Grand Circus Park", details.getStringExtra("serviceAlertTitle"));
        Activity d = Robolectric.buildActivity(ServiceDetailsActivity.class, details).setup().get();
        assertEquals("Woodward detour at Grand Circus Park", ((TextView) d.findViewById(R.id.title)).getText().toString());
        String detail = shadowOf((WebView) d.findViewById(R.id.webView1)).getLastLoadData().data;
        assertTrue(detail, detail.startsWith("Because of road work on Woodward"));
        // The "No alerts" row carries no detail
        details.putExtra("serviceAlertTitle", "No alerts").putExtra("serviceAlertDetail", (String) null);
        d = Robolectric.buildActivity(ServiceDetailsActivity.class, details).setup().get();
        assertEquals("No Details Found", shadowOf((WebView) d.findViewById(R.id.webView1)).getLastLoadData().data);

        // The fetched records must show a system-level bulletins request carrying the version
        // stored above.
        String records = Utility.getDataFromServer("http://analytics.example/busapp/records");
        assertTrue(records, records.contains("requestFor=getservicebulletins&requestLevel=system")
                && records.contains("version=" + v.getVersionId()));
    }

    @Test
    public void settingsPushSwitchStored() throws Exception {
        // Fresh settings default to alerts on, so the box starts checked.
        db().createSettings();
        Activity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CheckBox alerts = a.findViewById(R.id.alerts);
        assertTrue(alerts.isChecked());
        // A click stores the new value at once, with no separate save step.
        alerts.performClick();
        assertEquals("no", db().getSettings().getAlertSetting());
        // A stored "no" shows the box off; turning it on stores "yes"
        alerts = Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.alerts);
        assertTrue(!alerts.isChecked());
        alerts.performClick();
        assertEquals("yes", db().getSettings().getAlertSetting());
    }

    /**
     * Stores the given alert setting, delivers one receive intent to GCMIntentService, and returns
     * every notification posted so far.
     */
    private static List<Notification> push(String alertSetting) {
        DbImpl db = db();
        db.createSettings();
        Settings s = new Settings();
        s.setAlertSetting(alertSetting);
        db.updateSettings(s);
        // Only the text before the '#' separator becomes the notification text, as the assertion
        // in the test below checks.
        Intent msg = new Intent(GCMBaseIntentService.ACTION_RECEIVE).putExtra("message", "Route 4 detour##########42");
        // create().handleIntent() runs the service's handling synchronously on the test thread, so
        // notifications are posted before the method returns.
        Robolectric.buildIntentService(GCMIntentService.class, msg).create().handleIntent();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    @Test
    public void pushMessagePostsNotificationWhenAlertsOn() throws Exception {
        List<Notification> posted = push("yes");
        // Exactly one notification, with the app name as title and the message as text.
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(R.string.app_name), shadowOf(n).getContentTitle().toString());
        assertEquals("Route 4 detour", shadowOf(n).getContentText().toString());
        // Tapping the notification opens the main screen.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void pushMessageDroppedWhenAlertsOff() throws Exception {
        // With alerts stored as "no", the message is dropped and nothing is posted.
        assertEquals(0, push("no").size());
    }
}
