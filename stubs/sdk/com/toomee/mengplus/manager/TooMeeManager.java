// Stand-in for the TooMee SDK (com.toomee.mengplus, a vendor AAR that no registry serves): TooMeeManager keeps the
// resource id init is given and start opens the given page in the app's web screen.
package com.toomee.mengplus.manager;

import android.content.Context;

import app.web.WebLauncher;

public class TooMeeManager {
    public static String resourceId;

    public static void init(Context context, String mid, String resourceId, String token, Object extra) {
        TooMeeManager.resourceId = resourceId;
    }

    public static void start(Context context, String url) {
        WebLauncher.open(context, url);
    }
}
