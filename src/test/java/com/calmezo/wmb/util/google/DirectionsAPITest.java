/*
 * Runs DirectionsAPI.getDirectionsThruWaypoints for a transit trip against the test server that
 * TestSupport starts, and checks the tree of routes, legs, steps and transit details it builds.
 * The result arrives only through the listener, so the test collects it in a list and waits until
 * an entry appears before asserting.
 */
package com.calmezo.wmb.util.google;

import static org.junit.Assert.assertEquals;

import com.calmezo.wmb.TestSupport;
import com.calmezo.wmb.util.local.LegAbstract;
import com.calmezo.wmb.util.local.ParserAbstract.IDirectionsListener;
import com.calmezo.wmb.util.local.ParserAbstract.Mode;
import com.calmezo.wmb.util.local.RouteAbstract;
import com.calmezo.wmb.util.local.StepAbstract;
import com.calmezo.wmb.util.local.TransitDetailsAbstract;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DirectionsAPITest {

    /** An OK transit answer: the route's leg, its steps, the bus's details and its decoded line. */
    @Test
    public void transitAnswerIsParsed() throws Exception {
        TestSupport.startServer();
        // Gets one entry from the listener: the route list on success, or null when no directions
        // came back, which makes the size check below throw instead of passing.
        List<List<RouteAbstract>> answer = new ArrayList<>();
        new DirectionsAPI().getDirectionsThruWaypoints(new ArrayList<LatLng>(), Mode.TRANSIT,
                "Woodward at Jefferson", "42.3576,-83.0653", System.currentTimeMillis(), new IDirectionsListener() {
                    public void onDirectionsAvailable(List<RouteAbstract> list, Mode mode) {
                        answer.add(list);
                    }

                    public void onDirectionsNotAvailable() {
                        answer.add(null);
                    }
                });
        // Polls until one of the listener's methods has added an entry.
        TestSupport.waitFor(() -> !answer.isEmpty());
        // Four routes come back; only the first is checked in depth.
        assertEquals(4, answer.get(0).size());
        LegAbstract leg = answer.get(0).get(0).getLegs().get(0);
        assertEquals("2.2 mi", leg.getDistance());
        // The start point comes from the server's answer, not from the origin text passed in; the
        // end matches the coordinates sent as the destination.
        assertEquals(new LatLng(42.32916, -83.04443), leg.getStartLocation().getLocation());
        assertEquals(new LatLng(42.3576, -83.0653), leg.getEndLocation().getLocation());
        List<StepAbstract> steps = leg.getSteps();
        assertEquals("WALKING TRANSIT WALKING", steps.get(0).getTravelmode() + " "
                + steps.get(1).getTravelmode() + " " + steps.get(2).getTravelmode());
        // Walking steps have no transit details; only the bus step at index 1 has them.
        assertEquals(null, steps.get(0).getTransitDetails());
        TransitDetailsAbstract bus = steps.get(1).getTransitDetails();
        assertEquals("BUS Bus 4 #004445", bus.getVehicleType() + " " + bus.getVehicleName() + " "
                + bus.getVehicleNumber() + " " + bus.getColor());
        // The bus's line passes the route's stops, Jefferson to Warren
        assertEquals(Arrays.asList(new LatLng(42.32916, -83.04443), new LatLng(42.33153, -83.04640),
                new LatLng(42.33660, -83.05020), new LatLng(42.34460, -83.05580),
                new LatLng(42.35110, -83.06080), new LatLng(42.35760, -83.06530)), steps.get(1).getGeoPoints());
    }
}
