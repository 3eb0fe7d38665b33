package app.support;

import android.app.Activity;
import android.content.Intent;

public class ShareUtils {

    /**
     * Opens the system share sheet for a plain text; title is the sheet's title.
     */
    public static void share(Activity activity, String text, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // createChooser shows the sheet even when the user has a default app for text.
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
