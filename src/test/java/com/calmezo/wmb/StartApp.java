package com.calmezo.wmb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The app's start on its host, Robolectric: the launcher activity, then each activity it starts,
 * each screen printed and saved as target/&lt;Activity&gt;.png. Run by name (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(activity);
        // Follows each started activity in turn until none is started within the wait of
        // nextStarted.
        while (true) {
            Intent next = nextStarted();
            if (next == null) {
                break;
            }
            // An intent with no component is the system's own, so it is printed and not built.
            if (next.getComponent() == null) {
                // The system's own screens, such as the permission request, are not the app's
                System.out.println("== system: " + next.getAction() + " ==");
                continue;
            }
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
            // The main screen loads its data behind a progress dialog
            TestSupport.waitFor(() -> {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog == null || !dialog.isShowing();
            });
            show(activity);
        }
    }

    private static Intent nextStarted() throws Exception {
        // The splash starts MainActivity from a timer after its delay
        for (int i = 0; i < 40; i++) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            TestSupport.waitFor(() -> true);
            Thread.sleep(50);
        }
        return null;
    }

    private static void show(Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println("== " + name + " ==");
        System.out.print(TestSupport.dump(activity));
        View root = activity.getWindow().getDecorView();
        // The bitmap has the decor view's size. It is drawn with native graphics because of the
        // class's GraphicsMode.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/" + name + ".png");
    }
}
