package com.calmezo.wmb.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.calmezo.wmb.TestSupport;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Utility's rules, and the date parsing the trip planner's departure time rests on. */
@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    @Test
    public void validateAndCamelCase() {
        assertFalse(Utility.validate(null));
        assertFalse(Utility.validate(""));
        // Only null and "" fail; a blank string passes.
        assertTrue(Utility.validate(" "));
        // titles, stop names and directions as the screens show them
        assertEquals("Woodward At Jefferson", Utility.camelCaseString("WOODWARD AT JEFFERSON"));
        assertEquals("Northbound", Utility.camelCaseString("northbound"));
        // Each word, split at spaces, hyphens and slashes, gets a capital first letter and
        // lower-case rest. Separators, including the trailing space, are kept.
        assertEquals("Ne 45th-St/Ave ", Utility.camelCaseString("NE 45TH-st/AVE "));
        // Null gives a single space, not null; "" stays "".
        assertEquals(" ", Utility.camelCaseString(null));
        assertEquals("", Utility.camelCaseString(""));
    }

    /** Haversine in metres: RouteStopAdapter's distances and the trip planner's map. */
    @Test
    public void distance() {
        assertEquals(0f, Utility.distFrom(42.3314f, -83.0458f, 42.3314f, -83.0458f), 0.01f);
        // One degree of latitude is about 111 170 m. The 200 m margin allows for float rounding.
        assertEquals(111170f, Utility.distFrom(42f, -83f, 43f, -83f), 200f);
        // a degree of longitude shrinks with the cosine of the latitude
        assertEquals(111170f * Math.cos(Math.toRadians(42.3314)),
                Utility.distFrom(42.3314f, -83f, 42.3314f, -84f), 200f);
    }

    /** MoreInformationActivity and DirectionsAPI: the body, or null when no one answers. */
    @Test
    public void dataFromServer() throws Exception {
        TestSupport.startServer();
        assertTrue(Utility.getDataFromServer("http://transit.example/busapp/clientRequest?process=12")
                .contains("Detroit Department of Transportation"));
        // Nothing answers on port 9, so the call returns null instead of throwing.
        assertNull(Utility.getDataFromServer("http://transit.example:9/busapp/clientRequest?process=12"));
    }

    /** The trip planner's network check: offline it shows the error and says no. */
    @Test
    public void checkInternet() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(Utility.checkInternet(activity));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, checkInternet must both return false and show the dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(Utility.checkInternet(activity));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    /** The trip planner's "3/7/2024 09:05"; a time alone does not parse, and the caller uses now. */
    @Test
    public void tripDate() {
        // Single-digit month and day still parse under the MM/dd pattern.
        Date date = DateTimeHandler.getDateFromString("3/7/2024 09:05", "MM/dd/yyyy HH:mm");
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        assertEquals(2024, c.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, c.get(Calendar.MONTH));
        assertEquals(7, c.get(Calendar.DAY_OF_MONTH));
        assertEquals(9, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, c.get(Calendar.MINUTE));
        // A string that doesn't fit the pattern gives null, not an exception.
        assertNull(DateTimeHandler.getDateFromString("09:05", "MM/dd/yyyy HH:mm"));
    }
}
