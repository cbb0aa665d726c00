/*
 * Checks DbImpl's reads and writes against an app database that seed() refills before every test.
 * It holds three routes and five route-stop rows, and stop DDOT_1120 is listed under both route 4
 * and route 9. The route and stop helpers build the model objects each test passes in, and ids
 * flattens returned stops into one string so a whole result is compared at once. The favourite
 * tests show that favourites live apart from the route data: deleting routes or stops hides them
 * from the lists, but the check methods still find them. The batch test shows that a batch with
 * one incomplete row stores none of its rows.
 */
package com.calmezo.wmb.model.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calmezo.wmb.model.FareData;
import com.calmezo.wmb.model.FavoriteTrip;
import com.calmezo.wmb.model.MoreInformation;
import com.calmezo.wmb.model.Route;
import com.calmezo.wmb.model.RouteDirection;
import com.calmezo.wmb.model.RouteStop;
import com.calmezo.wmb.model.Settings;
import com.calmezo.wmb.model.Version;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DbImpl's queries on a few rows of the seed network (res/raw), fresh database each test. */
@RunWith(RobolectricTestRunner.class)
public class DbImplTest {
    /**
     * Rebuilt by seed() before each test, so writes made in one test never reach another.
     */
    private DbImpl db;

    @Before
    public void seed() {
        db = new DbImpl(RuntimeEnvironment.getApplication());
        // Counts asserted later rest on these rows: batchIsAllOrNothing expects exactly 3 routes
        // and 5 route stops after its refused batches, so adding a seed row means changing those
        // numbers too.
        db.createRouteBatch(Arrays.asList(route("4", "WOODWARD"), route("9", "JEFFERSON"), route("37", "MICHIGAN")));
        // DDOT_1120 appears twice, once per route, and DDOT_1121 shares its name but not its id;
        // getAllUniqueRouteStops must fold these five rows into four stop ids, and route 9
        // eastbound must give only DDOT_616 and DDOT_1120.
        db.createRouteStopBatch(Arrays.asList(
                stop("DDOT_1120", "WOODWARD AT JEFFERSON", "4", "northbound"),
                stop("DDOT_1122", "WOODWARD AT CAMPUS MARTIUS", "4", "northbound"),
                stop("DDOT_1120", "WOODWARD AT JEFFERSON", "9", "eastbound"),
                stop("DDOT_616", "JEFFERSON AT RIVARD", "9", "eastbound"),
                stop("DDOT_1121", "WOODWARD AT JEFFERSON", "9", "westbound")));
    }

    /**
     * Sets rt and rtnum to the same value, which is why routeFavourites can expect "9" from both
     * getters.
     */
    private static Route route(String rt, String name) {
        Route r = new Route();
        r.setRt(rt);
        r.setRtnum(rt);
        r.setRtnm(name);
        return r;
    }

    private static RouteStop stop(String id, String name, String rt, String dir) {
        RouteStop s = new RouteStop();
        s.setStpid(id);
        s.setStpnm(name);
        // Every stop gets the same coordinates, so stopQueries can check the longitude of each
        // unique stop against one fixed value.
        s.setLat("42.33");
        s.setLon("-83.04");
        s.setRt(rt);
        // dir may be null; batchIsAllOrNothing passes a null direction to make a row the batch
        // cannot store.
        s.setDir(dir);
        return s;
    }

    /** "stpid/rt/dir" of each stop, sorted when the query has no order. */
    private static String ids(List<RouteStop> stops, boolean sort) {
        List<String> out = new ArrayList<>();
        for (RouteStop s : stops) {
            out.add(s.getStpid() + "/" + s.getRt() + "/" + s.getDir());
        }
        // Plain string order, not numeric: "DDOT_1120/..." sorts before "DDOT_616/..." because '1'
        // is less than '6', which is why the sorted expectations put DDOT_616 last.
        if (sort) {
            Collections.sort(out);
        }
        return String.join(", ", out);
    }

    /** RouteStopsActivity's list, and the nearest-stops screen's one entry per stop. */
    @Test
    public void stopQueries() {
        // Not sorted, so this also fixes the query's order: DDOT_616 comes first although seed()
        // inserted DDOT_1120 first; the westbound row and the route 4 rows are left out.
        assertEquals("DDOT_616/9/eastbound, DDOT_1120/9/eastbound",
                ids(db.getStopsByRouteAndDirection("9", "eastbound"), false));
        List<RouteStop> unique = db.getAllUniqueRouteStops();
        // The unique stops come back with a null route and a null direction, so code reading them
        // must not rely on rt or dir; each of the four ids appears once.
        assertEquals("DDOT_1120/null/null, DDOT_1121/null/null, DDOT_1122/null/null, DDOT_616/null/null",
                ids(unique, true));
        for (RouteStop s : unique) {
            assertEquals("-83.04", s.getLon());
            // Checks both ways that each id keeps its own name: DDOT_616 has the Rivard name and
            // no other id has it.
            assertEquals(s.getStpid().equals("DDOT_616"), s.getStpnm().equals("JEFFERSON AT RIVARD"));
        }
    }

    /** The star on a route's stops screen and the favourites screen's route rows. */
    @Test
    public void routeFavourites() {
        db.makeRouteFav("9");
        assertTrue(db.checkRouteFav("9"));
        assertFalse(db.checkRouteFav("4"));
        // The name JEFFERSON must come from the seeded route, since makeRouteFav was given only
        // the id.
        List<Route> favs = db.getAllFavRoutes();
        assertEquals(1, favs.size());
        assertEquals("9", favs.get(0).getRt());
        assertEquals("9", favs.get(0).getRtnum());
        assertEquals("JEFFERSON", favs.get(0).getRtnm());
        // a favourite whose route is gone is kept but not listed until the routes come back
        db.deleteRouteData();
        assertEquals(0, db.getAllRoutes().size());
        assertEquals(0, db.getAllFavRoutes().size());
        assertTrue(db.checkRouteFav("9"));
        db.makeRouteUnFav("9");
        assertFalse(db.checkRouteFav("9"));
    }

    /** The star on predictions: saved from a route (rt) or from the nearest-stops screen ("no"). */
    @Test
    public void stopFavourites() {
        // Saved with no direction, yet getAllFavStops lists it as eastbound, the direction of the
        // seeded route 9 row for DDOT_616.
        db.makeStopFav(stop("DDOT_616", "JEFFERSON AT RIVARD", "9", null));
        db.makeStopFav(stop("DDOT_1120", "WOODWARD AT JEFFERSON", "no", "no"));
        assertTrue(db.checkStopFav("DDOT_1120"));
        assertFalse(db.checkStopFav("DDOT_1122"));
        List<RouteStop> favs = db.getAllFavStops();
        // the "no" stop once, with a blank route, though two routes serve it
        assertEquals("DDOT_1120/ / , DDOT_616/9/eastbound", ids(favs, true));
        for (RouteStop s : favs) {
            assertEquals(s.getStpid().equals("DDOT_616"), s.getStpnm().equals("JEFFERSON AT RIVARD"));
        }
        db.makeStopUnFav("DDOT_1120");
        assertFalse(db.checkStopFav("DDOT_1120"));
        assertEquals("DDOT_616/9/eastbound", ids(db.getAllFavStops(), false));
        // Deleting the route stops empties the favourite list too, while checkStopFav below still
        // finds DDOT_616, so the favourite itself survives.
        db.deleteRouteStopData();
        assertEquals(0, db.getAllRouteStops().size());
        assertEquals(0, db.getAllFavStops().size());
        assertTrue(db.checkStopFav("DDOT_616"));
    }

    /** The trip planner's save/unsave star and the favourites screen's trip rows. */
    @Test
    public void tripFavourites() {
        FavoriteTrip trip = new FavoriteTrip();
        trip.setTripName("Work");
        trip.setStartAddress("Woodward At Jefferson, Detroit, MI, USA");
        trip.setEndAddress("Woodward At Warren, Detroit, MI, USA");
        trip.setStartLat("42.32916");
        trip.setStartLon("-83.04443");
        // The returned id is the new row's key; makeTripUnFav later takes it back as a string.
        long id = db.makeTripFav(trip);
        assertTrue(id > 0);
        assertTrue(db.checkTripFav(trip.getStartAddress(), trip.getEndAddress()));
        // The check matches start and end address in order, so the same trip reversed is not a
        // favourite.
        assertFalse(db.checkTripFav(trip.getEndAddress(), trip.getStartAddress()));
        FavoriteTrip saved = db.getAllFavTrips().get(0);
        assertEquals(Long.valueOf(id), saved.getId());
        assertEquals("Work", saved.getTripName());
        assertEquals("-83.04443", saved.getStartLon());
        assertEquals(trip.getEndAddress(), saved.getEndAddress());
        db.makeTripUnFav(String.valueOf(id));
        assertFalse(db.checkTripFav(trip.getStartAddress(), trip.getEndAddress()));
        assertEquals(0, db.getAllFavTrips().size());
    }

    /** MainActivity's first run and daily check, and the stored page: the newest row is read. */
    @Test
    public void newestRowWins() {
        // On an empty database, getVersion, getSettings and getFareData still return objects with
        // null fields, while getMoreInformation returns null itself, so callers must null-check
        // that one.
        assertNull(db.getVersion().getVersionId());
        assertNull(db.getSettings().getId());
        assertNull(db.getFareData().getFare());
        assertNull(db.getMoreInformation());
        // Inserts version, fare and page "1" and then "2"; each getter below must give the second,
        // e.g. the date "03/0" + "2" + "/2024" = "03/02/2024".
        for (String v : new String[] {"1", "2"}) {
            MoreInformation info = new MoreInformation();
            info.setInformation("<p>" + v + "</p>");
            info.setInformationDate("03/0" + v + "/2024");
            db.createMoreInformation(info);
            Version version = new Version();
            version.setVersionId(v);
            db.createVersion(version);
            FareData fare = new FareData();
            fare.setFare(v + ".00");
            db.createFareData(fare);
        }
        assertEquals("2", db.getVersion().getVersionId());
        assertEquals("2.00", db.getFareData().getFare());
        // MoreInformationActivity shows the stored page when the fetch fails
        assertEquals("<p>2</p>", db.getMoreInformation().getInformation());
        assertEquals("03/02/2024", db.getMoreInformation().getInformationDate());
        // createSettings takes no argument and stores alerts on ("yes") by default.
        db.createSettings();
        assertEquals("yes", db.getSettings().getAlertSetting());
        Settings off = new Settings();
        off.setAlertSetting("no");
        off.setGpsSetting("yes");
        // updateSettings replaces the stored values, so the next read gives the alert setting
        // "no".
        db.updateSettings(off);
        assertEquals("no", db.getSettings().getAlertSetting());
    }

    /** The route download replaces all or nothing: one bad row leaves the table as it was. */
    @Test
    public void batchIsAllOrNothing() {
        // The second row has no direction, so the whole batch is refused: the count stays at the
        // seed's 5, and DDOT_622, a valid row, is not stored either.
        db.createRouteStopBatch(Arrays.asList(stop("DDOT_622", "JEFFERSON AT E GRAND BLVD", "9", "eastbound"),
                stop("DDOT_623", "JEFFERSON AT VAN DYKE", "9", null)));
        assertEquals(5, db.getAllRouteStops().size());
        assertEquals(null, db.getRouteStopById("DDOT_622"));
        // A route with a null rt makes the batch fail, so route 10 is not added and the count
        // stays at 3.
        db.createRouteBatch(Arrays.asList(route("10", "GRAND RIVER"), route(null, "NONE")));
        assertEquals(3, db.getAllRoutes().size());
        RouteDirection north = new RouteDirection();
        north.setRt("4");
        north.setDir("northbound");
        // No direction is set, which makes this row one the batch cannot store.
        RouteDirection bad = new RouteDirection();
        bad.setRt("4");
        db.createRouteDirectionBatch(Arrays.asList(north, bad));
        // Zero, not one: the valid northbound row was dropped along with the bad one; sent alone
        // below, it is stored.
        assertEquals(0, db.getDirectionsByRoute("4").size());
        db.createRouteDirectionBatch(Arrays.asList(north));
        assertEquals(1, db.getDirectionsByRoute("4").size());
        db.deleteRouteDirection();
        assertEquals(0, db.getAllRouteDirections().size());
    }
}
