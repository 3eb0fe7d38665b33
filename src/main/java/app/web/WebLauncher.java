package app.web;

import android.content.Context;
import android.content.Intent;

/**
 * Opens a page in the app's own web screen (WebActivity).
 */
public class WebLauncher {

    /**
     * url is passed in the "url" extra that WebActivity.initData loads.
     */
    public static void open(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(WebActivity.EXTRA_URL, url);
        context.startActivity(intent);
    }
}
