package y5;

import android.content.Context;
import android.content.Intent;

/**
 * Starts an installed app by its package name.
 */
public class AppLauncher {

    /**
     * Starts the app's launcher activity with the given extra Intent flags. Throws when the package
     * has no launch intent (not installed or not visible to this app).
     */
    public static void launchApp(Context context, String packageName, int flags) {
        // This returns null for a package without a launch entry, and the next line then throws
        // NullPointerException.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // addFlags ORs these flags into the flags the launch intent already has.
        intent.addFlags(flags);
        context.startActivity(intent);
    }
}
