/*
 * start wraps run so that the backend on port 18080 is stopped even when run throws. run finds the
 * launch activity from the manifest and answers its permission request, if one was made. It then
 * idles and reports the screen by walking the view tree and drawing the tree into a bitmap.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import stubs.server.BackendStandIn;

/**
 * The app's start, with Robolectric as the phone: `mvn -q test -Dtest=AppStart` (see README).
 * Starts the backend stand-in on the app's base URL, launches the manifest's MAIN activity,
 * answers the permission request as a user who allows it,
 * lets the start-up requests run, prints the texts on screen and saves target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendStandIn backend = BackendStandIn.start(18080);
        // The finally block stops the backend whether run returns or throws.
        try {
            run();
        } finally {
            backend.stop();
        }
    }

    private void run() throws Exception {
        Intent main = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class name is read from the launch intent and loaded by reflection, so no screen
        // class is written in the test. asSubclass throws ClassCastException if that class is not
        // an Activity.
        Class<? extends Activity> launcher = Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
        // Null means the screen asked for no permissions, and then the result callback is skipped.
        String[] asked = shadowOf(activity).getLastRequestedPermission() == null ? null
                : shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        if (asked != null) {
            // Granting in the shadow first makes later permission checks agree with the result
            // handed to the screen.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
            // Every asked permission is reported granted, in the same order, under the request
            // code the screen used.
            int[] granted = new int[asked.length];
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked, granted);
        }
        // Forty rounds of idling with 100 ms real sleeps give about 4 seconds for background
        // requests to post back to the main thread.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("=== " + activity.getClass().getSimpleName() + " shows:");
        printTexts(root);
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Measuring and laying out the decor view at exactly 1080 by 1920 fixes the drawn size to
        // match the bitmap. The NATIVE graphics mode on the class makes the draw fill in real
        // pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist for the stream to open, and try-with-resources
        // closes the stream after writing.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: target/start-screen.png");
    }

    /**
     * Walks the tree depth first. A view that is not VISIBLE is skipped together with all its
     * children, and only non-empty TextView texts are printed. Buttons and edit texts extend
     * TextView, so their texts are printed too.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
