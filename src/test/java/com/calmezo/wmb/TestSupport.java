package com.calmezo.wmb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.Callable;

/**
 * What the tests and the start example share: the replacement server of stubs/, waiting for the
 * app's background tasks, and a text dump of a screen.
 */
public final class TestSupport {
    /**
     * Destroyed by a shutdown hook when the JVM exits.
     */
    private static Process server;

    private TestSupport() {
    }

    /**
     * Starts stubs/server when nothing answers yet on port 80 of the servers' names (stubs/hosts),
     * and waits until it does.
     */
    public static synchronized void startServer() throws Exception {
        // A server already answering, started by an earlier class or by hand, is reused.
        if (listening()) {
            return;
        }
        File log = new File("target/server.log");
        // The java launcher runs the single source file directly, with no separate compile step.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/server/TransitServer.java")
                .redirectErrorStream(true).redirectOutput(log).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Waits up to 600 × 100 ms, which is 60 s, and stops early with an error if the process
        // dies.
        for (int i = 0; i < 600 && !listening(); i++) {
            if (!server.isAlive()) {
                throw new IllegalStateException("stubs/server stopped, see " + log);
            }
            Thread.sleep(100);
        }
    }

    private static boolean listening() {
        try (Socket socket = new Socket()) {
            // Resolves the stub host's name and allows 500 ms for the connection.
            socket.connect(new InetSocketAddress("transit-api.example", 80), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Runs the main looper until the condition holds, while background tasks go on. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Tries up to 300 times with 50 ms sleeps, at least 15 s, before failing.
        for (int i = 0; i < 300; i++) {
            // Idling runs what background tasks have posted to the main thread, such as their
            // results.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting");
    }

    /** Every shown text and button of the screen, one line each, with its id. */
    public static String dump(Activity activity) {
        StringBuilder out = new StringBuilder();
        dump(activity.getWindow().getDecorView(), activity.getResources(), out);
        return out.toString();
    }

    private static void dump(View view, Resources res, StringBuilder out) {
        // Views that are GONE or INVISIBLE are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Ids of 0 or less, such as NO_ID or route button A's 0, get no name. Other ids set in
        // code have no resource entry and show as "#id".
        String id = view.getId() > 0 ? safeName(res, view.getId()) : "";
        // Each line is "Class id: text". Empty texts are left out, and an image is listed only
        // when it is clickable.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(view.getClass().getSimpleName()).append(' ').append(id).append(": ")
                    .append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ImageView && view.isClickable()) {
            out.append(view.getClass().getSimpleName()).append(' ').append(id).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), res, out);
            }
        }
    }

    private static String safeName(Resources res, int id) {
        try {
            return res.getResourceEntryName(id);
        } catch (Resources.NotFoundException e) {
            return "#" + id;
        }
    }
}
