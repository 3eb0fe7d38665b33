// Stand-in for the TooMee SDK (com.toomee.mengplus, a vendor AAR that no registry serves): TooMeeManager keeps the
// values init is given and start opens the given page in the app's web screen.
package com.toomee.mengplus.manager;

import android.content.Context;

import app.web.WebLauncher;

public class TooMeeManager {
    public static String mid;
    public static String resourceId;
    public static String token;
    public static Object extra;

    public static void init(Context context, String mid, String resourceId, String token, Object extra) {
        TooMeeManager.mid = mid;
        TooMeeManager.resourceId = resourceId;
        TooMeeManager.token = token;
        TooMeeManager.extra = extra;
    }

    public static void start(Context context, String url) {
        WebLauncher.open(context, url);
    }
}
