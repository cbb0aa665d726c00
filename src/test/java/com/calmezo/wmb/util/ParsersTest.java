package com.calmezo.wmb.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calmezo.wmb.TestSupport;
import com.calmezo.wmb.model.Prediction;
import com.calmezo.wmb.model.RgrtaAlert;
import com.calmezo.wmb.util.parser.AlertParser;
import com.calmezo.wmb.util.parser.FareDataParser;
import com.calmezo.wmb.util.parser.PredictionParser;
import com.calmezo.wmb.util.parser.TimeParser;
import com.calmezo.wmb.util.parser.VehicleLocationParser;
import com.calmezo.wmb.util.parser.VersionParser;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The parsers on the replacement server's answers (stubs/server/data) and on failed fetches. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    @BeforeClass
    public static void server() throws Exception {
        // Runs once for the class; every parser below fetches from this server.
        TestSupport.startServer();
    }

    /** What PredictionActivity (short list) and RouteMapActivity (full list) read for a stop. */
    @Test
    public void predictionsForAStopShortAndFullList() {
        PredictionParser parser = new PredictionParser();
        // The flag picks the list: false gives the short list, true the full one.
        List<Prediction> coming = parser.parsePredictions("DDOT_1120", false);
        List<Prediction> full = parser.parsePredictions("DDOT_1120", true);
        assertTrue(coming.size() > 0);
        boolean route9 = false;
        for (Prediction p : coming) {
            assertEquals("DDOT_1120", p.getStopId());
            // In these answers a route's short name is its id.
            assertEquals(p.getRouteId(), p.getRouteShortName());
            assertTrue(p.getRouteId().equals("4") || p.getRouteId().equals("9"));
            route9 |= p.getRouteId().equals("9");
            // In the short list no bus is due before the answer's own time.
            assertTrue(Long.parseLong(p.getEta()) >= Long.parseLong(p.getTimestamp()));
            assertTrue(p.getVehicleId().length() > 0);
            // Within 0.1 degree of central Detroit.
            assertEquals(42.3, Double.parseDouble(p.getLastLat()), 0.1);
            assertEquals(-83.0, Double.parseDouble(p.getLastLon()), 0.1);
        }
        assertTrue("both routes that serve the stop", route9);
        // minutesBefore=15 brings buses already gone by
        long now = Long.parseLong(full.get(0).getTimestamp());
        // The full list's first bus is already past the answer's time.
        assertTrue(Long.parseLong(full.get(0).getEta()) < now);
        assertTrue(full.size() > coming.size());
        // The stop-only form asks for the same stop
        List<Prediction> stop = parser.parsePredictions("DDOT_1120");
        assertTrue(stop.size() > 0);
        assertEquals("DDOT_1120", stop.get(0).getStopId());
    }

    /** A stop id the request can't be built from, and an answer that isn't XML (404 text). */
    @Test
    public void predictionsOnFailedFetchAreEmpty() {
        PredictionParser parser = new PredictionParser();
        // Both failures give an empty list, not null or an exception. A space can't go in the
        // request, and "?" brings back non-XML text.
        assertEquals(0, parser.parsePredictions("DDOT 1120", false).size());
        assertEquals(0, parser.parsePredictions("DDOT_1120?", true).size());
    }

    /** ServiceAlertsActivity's list: only the alerts in force, each field from its own tag. */
    @Test
    public void alertsAndVersion() {
        // Null arguments still return every alert in force, in the server's order.
        List<RgrtaAlert> alerts = new AlertParser().parseAlerts(null, null);
        assertEquals(2, alerts.size());
        assertEquals("Woodward detour at Grand Circus Park", alerts.get(0).getTitle());
        assertTrue(alerts.get(0).getDetail().startsWith("Because of road work on Woodward"));
        assertEquals("Jefferson at Rivard stop moved", alerts.get(1).getTitle());
        // MainActivity's daily check compares this with the stored version
        assertEquals("2", new VersionParser().parseVersion());
    }

    /** The feeds no screen reads yet: fares, server time and vehicle positions. */
    @Test
    public void faresTimeAndVehicles() {
        FareDataParser fares = new FareDataParser();
        assertEquals("2.00", fares.parseFares());
        assertEquals("24.8", fares.parseMpgAvg());
        assertEquals("3.45", fares.parseFuelAvg());
        assertEquals("0.67", fares.parseReimbursement());
        // The shape is eight date digits, a space, then HH:mm:ss.
        assertTrue(new TimeParser().parseTime().matches("\\d{8} \\d\\d:\\d\\d:\\d\\d"));
        VehicleLocationParser vehicles = new VehicleLocationParser();
        // An empty route id still yields vehicles. An unknown id yields an empty list, not null.
        assertTrue(vehicles.parseLocations("").size() > 0);
        assertEquals(0, vehicles.parseLocations("nosuchbus").size());
    }
}
