/*
 * Robolectric test of the task wall's download bridge: calls to the page's JavaScript interface
 * start a download, runDownload completes it, and the fragment reports each state back to the page
 * through download_result or TMloading. A finished download is reported to the backend and opened
 * with a FileProvider content URI, and an install broadcast for the package is passed on to the
 * page.
 */
package com.fenrania.tjapp.down;

import static com.fenrania.tjapp.model.home.HomeWebFragmentTest.js;
import static com.fenrania.tjapp.model.home.HomeWebFragmentTest.openTaskWall;
import static com.fenrania.tjapp.model.home.HomeWebFragmentTest.runDownload;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.fenrania.tjapp.model.home.HomeActivity;
import com.fenrania.tjapp.model.home.HomeWebFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

import testing.AppTest;

public class DownloadManagerTest extends AppTest {
    private static final String GAME = "com.standin.game.chengyu";

    @Test
    public void taskWallDownloadInstallsThroughFileProviderAndReportsFailure() throws Exception {
        HomeActivity home = startHome();
        HomeWebFragment wall = openTaskWall(home);
        ShadowWebView web = shadowOf(wall.getWeb());

        // Before any download, the page's isInstall query returns false for the package that has
        // not been installed.
        assertEquals(false, js(wall, "isInstall", GAME));
        js(wall, "startDownloadTask", "{\"downloadUrl\":\"" + backend.baseUrl() + "download/tjapp-1.0.1.apk\"}", "");
        // The start callback is posted to the main looper, so it runs only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:download_result(\"start\")", web.getLastEvaluatedJavascript());
        runDownload();
        assertEquals(100, js(wall, "getDownloadProgress"));
        assertEquals("javascript:download_result(\"success\")", web.getLastEvaluatedJavascript());
        Map<String, String> report = backend.reports("appData/userDownLoad").get(0);
        // The download report carries the wall type and the package name of the game.
        assertEquals("yw " + GAME, report.get("type") + " " + report.get("pagName"));

        // The APK opens through an ACTION_VIEW intent that uses a content URI, together with a
        // read grant the installer needs to open the file.
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " application/vnd.android.package-archive", install.getAction() + " " + install.getType());
        assertEquals("content://com.fenrania.tjapp.fileprovider/external_files/Download/tjapp-1.0.1.apk", install.getData().toString());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // A package-added broadcast for the game is forwarded to the page as the installed state.
        home.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + GAME)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:download_result(\"installed\")", web.getLastEvaluatedJavascript());

        // A file the server doesn't have: the page gets the error state.
        js(wall, "TMdownload", backend.baseUrl() + "download/missing.apk");
        runDownload();
        String file = home.getExternalFilesDir("Download") + "/missing.apk";
        // The failed download is reported to the page with state 3 and progress 0, along with the
        // path where the file would have been saved.
        assertEquals("javascript:TMloading('" + file + "',3,0)", web.getLastLoadedUrl());
    }
}
