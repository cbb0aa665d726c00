/*
 * Tests app start-up under Robolectric: the splash hand-off, the first-run load of bundled routes,
 * stops and defaults while offline, and the once-a-day version check that downloads newer data
 * online. They also cover the push registration report, location updates and the main and footer
 * buttons. A test either cuts the network through the connectivity shadow or leaves it on to reach
 * the server started once before the class. startMain waits for the loading dialog to close, so
 * the database is filled before any check. The location test registers the test object on the
 * default EventBus to collect posted positions.
 */
package com.calmezo.wmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import com.calmezo.wmb.events.LocationChangedEvent;
import com.calmezo.wmb.model.FareData;
import com.calmezo.wmb.model.Route;
import com.calmezo.wmb.model.RouteDirection;
import com.calmezo.wmb.model.RouteStop;
import com.calmezo.wmb.model.Settings;
import com.calmezo.wmb.model.Version;
import com.calmezo.wmb.model.db.DbImpl;
import com.calmezo.wmb.util.DateTimeHandler;
import com.google.android.gcm.GCMRegistrar;

import de.greenrobot.event.EventBus;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The splash, the main screen's first-run load, daily download, push registration, location and buttons. */
@RunWith(RobolectricTestRunner.class)
public class MainFlowTest {
    /**
     * JUnit builds a new test object for each test, so the list starts empty each time; only the
     * location test registers the object to fill it.
     */
    private final List<LocationChangedEvent> events = new ArrayList<>();

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    /** Called by the EventBus for each posted position. */
    public void onEvent(LocationChangedEvent event) {
        // Kept in arrival order, so index 0 is the first position posted after registering.
        events.add(event);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the main screen and waits until its ProgressTask has finished. */
    private static MainActivity startMain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The loading dialog closes when the load task ends, so waiting on it makes the stored
        // data ready for the assertions.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return main;
    }

    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app behave as offline, so the server steps are skipped.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private static List<String> stopIds(DbImpl db) {
        List<String> ids = new ArrayList<>();
        for (RouteStop stop : db.getAllRouteStops()) {
            ids.add(stop.getStpid());
        }
        return ids;
    }

    private static Location at(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        // Stamped with the current time, as a real GPS fix would be.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private static void simulate(Location location) throws Exception {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(location);
        TestSupport.waitFor(() -> true);
    }

    @Test
    public void splashOpensMainScreenAfterItsDelay() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Right after setup nothing has started yet; the splash hands off only after its delay.
        assertNull(shadowOf(app()).getNextStartedActivity());
        Intent[] next = new Intent[1];
        // The intent is saved through an array, since a lambda can assign only to an element, not
        // to a local; getNextStartedActivity removes the entry, so it must be kept when read.
        TestSupport.waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // The splash finishes itself once it hands off.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstRunLoadsRoutesDirectionsStopsAndDefaults() throws Exception {
        // Offline, only the bundled data can be loaded.
        offline();
        MainActivity main = startMain();
        DbImpl db = new DbImpl(main);
        List<String> names = new ArrayList<>();
        for (Route route : db.getAllRoutes()) {
            names.add(route.getRtnum() + " " + route.getRtnm());
        }
        Collections.sort(names);
        // Sorted so the check does not depend on the database's order: three routes are loaded.
        assertEquals("[37 MICHIGAN, 4 WOODWARD, 9 JEFFERSON]", names.toString());
        List<String> dirs = new ArrayList<>();
        for (RouteDirection d : db.getDirectionsByRoute("9")) {
            dirs.add(d.getDir());
        }
        assertEquals("[eastbound, westbound]", dirs.toString());
        List<String> ids = stopIds(db);
        // 36 stops; DDOT_622 is absent because only the online download adds it, as the next test
        // shows.
        assertEquals(36, ids.size());
        assertTrue(ids.contains("DDOT_1120"));
        assertFalse(ids.contains("DDOT_622"));
        assertEquals("yes", db.getSettings().getAlertSetting());
        assertEquals("1.0", db.getFareData().getFare());
        assertEquals("25.4", db.getFareData().getMpgAvg());
        assertEquals("1", db.getVersion().getVersionId());
        // Offline, the version check waits for a later start
        assertNull(((GlobalState) app()).getVersionCheckDate());
    }

    @Test
    public void dailyVersionCheckDownloadsRoutesAndStopsOncePerDay() throws Exception {
        MainActivity main = startMain();
        DbImpl db = new DbImpl(main);
        // Online, version "2" replaces the bundled "1" and the date checked is stored as today in
        // MM/dd/yyyy.
        assertEquals("2", db.getVersion().getVersionId());
        assertEquals(DateTimeHandler.getStringFromDate(new Date(), "MM/dd/yyyy"),
                ((GlobalState) app()).getVersionCheckDate());
        List<String> ids = stopIds(db);
        // 38 stops, two more than the offline load's 36, among them DDOT_622.
        assertEquals(38, ids.size());
        assertTrue(ids.contains("DDOT_622"));
        assertEquals(3, db.getAllRoutes().size());
        assertEquals(6, db.getAllRouteDirections().size());
        assertEquals(7, db.getStopsByRouteAndDirection("9", "eastbound").size());

        // A second start on the same day does not ask the server again
        Version old = new Version();
        old.setVersionId("1");
        db.createVersion(old);
        startMain();
        assertEquals("1", db.getVersion().getVersionId());
    }

    @Test
    public void restartKeepsStoredDataSettingsAndFares() throws Exception {
        offline();
        DbImpl db = new DbImpl(startMain());
        Settings settings = db.getSettings();
        settings.setAlertSetting("no");
        db.updateSettings(settings);
        FareData fares = db.getFareData();
        fares.setFare("1.75");
        // createFareData is used here to overwrite the stored fare.
        db.createFareData(fares);
        // A second start keeps the edited setting and fare and loads no duplicate routes or stops.
        startMain();
        assertEquals("no", db.getSettings().getAlertSetting());
        assertEquals("1.75", db.getFareData().getFare());
        assertEquals(3, db.getAllRoutes().size());
        assertEquals(36, db.getAllRouteStops().size());
    }

    @Test
    public void pushRegistrationIdReachesAnalyticsServer() throws Exception {
        startMain();
        String regId = GCMRegistrar.getRegistrationId(app());
        // After start-up a registration id exists, and the app must have sent it to the server.
        assertFalse(regId.isEmpty());
        String records;
        try (InputStream in = new URL("http://analytics.example/busapp/records").openStream()) {
            records = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The record must show the broadcastMessage request with process 6, android as source, and
        // this exact id.
        assertTrue(records, records.contains("GET /busapp/broadcastMessage process=6&requestSource=android"
                + "&registrationId=" + regId));
    }

    @Test
    public void locationUpdatesMoveGlobalPosition() throws Exception {
        // Granted before setup, so location updates begin as soon as the main screen starts.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        offline();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Before any fix the position is 42.3314, the value the later checks treat as unchanged.
        assertEquals(42.3314, GlobalState.currentLocation.latitude, 1e-9);
        // Registered only around the simulated fix so exactly one event is counted; unregistering
        // in finally keeps a failure from leaving this object on the bus.
        EventBus.getDefault().register(this);
        try {
            simulate(at(42.3366, -83.0502));
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals(42.3366, GlobalState.currentLocation.latitude, 1e-9);
        assertEquals(-83.0502, GlobalState.currentLocation.longitude, 1e-9);
        assertEquals(1, events.size());
        assertEquals(42.3366, events.get(0).getLocation().getLatitude(), 1e-9);

        // A paused main screen takes no more positions, even once the update interval is over
        main.pause();
        Location later = at(42.3511, -83.0608);
        // The fix is stamped two minutes later so the update interval has passed; it is still
        // ignored because the pause stopped updates.
        later.setElapsedRealtimeNanos(TimeUnit.MINUTES.toNanos(2));
        simulate(later);
        assertEquals(42.3366, GlobalState.currentLocation.latitude, 1e-9);
    }

    @Test
    public void locationUpdatesStartOnlyOncePermissionIsGranted() throws Exception {
        offline();
        MainActivity main = startMain();
        // Without the permission, the main screen asks for fine location at start.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION};

        // After a denial the simulated fix is ignored and the position stays at 42.3314.
        main.onRequestPermissionsResult(request.requestCode, perms, new int[] {PackageManager.PERMISSION_DENIED});
        simulate(at(42.3446, -83.0558));
        assertEquals(42.3314, GlobalState.currentLocation.latitude, 1e-9);

        // The shadow is granted the permission before GRANTED is reported, so the permission state
        // agrees with the callback result.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.onRequestPermissionsResult(request.requestCode, perms, new int[] {PackageManager.PERMISSION_GRANTED});
        simulate(at(42.3511, -83.0608));
        assertEquals(42.3511, GlobalState.currentLocation.latitude, 1e-9);
    }

    @Test
    public void mainAndFooterButtonsOpenTheirScreens() throws Exception {
        offline();
        MainActivity main = startMain();
        int[] ids = {R.id.ImageButtonRoute, R.id.ImageButtonNearestStops, R.id.ImageButtonPlanMyTrip,
                R.id.ImageButtonInformation, R.id.ImageButtonFavorites, R.id.footerBGImage0,
                R.id.footerBGImage1, R.id.footerBGImage2, R.id.footerBGImage3, R.id.footerBGImage4};
        Class<?>[] screens = {RoutesActivity.class, NearestStopLocatorActivity.class,
                PlanYourTripActivity.class, MoreInformationActivity.class, FavoritesActivity.class,
                RoutesActivity.class, PlanYourTripActivity.class, MainActivity.class,
                NearestStopLocatorActivity.class, ServiceAlertsActivity.class};
        // Clears the activities started during start-up, so each read below returns the one
        // started by that click.
        shadowOf(main).clearNextStartedActivities();
        // Buttons and screens are paired by index; footer image 2 opens the main screen itself.
        for (int i = 0; i < ids.length; i++) {
            main.findViewById(ids[i]).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
    }
}
