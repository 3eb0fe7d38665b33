/*
 * Drives the home screen's task-wall web page under Robolectric and calls the WebView's "android"
 * JavaScript interface by reflection, the way the page's script would. openTaskWall finds the
 * fragment after a bottom-bar click. install registers a launchable package in the shadow package
 * manager. runDownload pushes the downloader's service through its start so that a requested file
 * actually arrives. The one test checks the loaded URL and the device identifiers, then takes a
 * package from not installed through download, install, launch and uninstall, asserting what the
 * backend receives and what the page is told. The steps depend on order, and the foreign-page case
 * has to come last.
 */
package com.fenrania.tjapp.model.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;

import androidx.fragment.app.Fragment;

import com.fenrania.tjapp.R;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import testing.AppTest;

public class HomeWebFragmentTest extends AppTest {
    /**
     * No package with this name exists in the shadow package manager until install(GAME) runs, so
     * the first install check answers 0.
     */
    private static final String GAME = "com.standin.game.xiaoxiao";

    /** The task-wall tab, opened from the bottom bar. */
    public static HomeWebFragment openTaskWall(HomeActivity home) throws InterruptedException {
        home.findViewById(R.id.action_type).performClick();
        // The loop returns the first HomeWebFragment the manager holds once pending work has
        // settled, and fails with an AssertionError if the click added none.
        settle();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeWebFragment) return (HomeWebFragment) f;
        }
        throw new AssertionError("no task wall");
    }

    /** Installs an app with a launcher activity; returns that activity. */
    static ComponentName install(String pkg) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        pm.installPackage(info);
        // The activity name is only required to exist and to carry a MAIN/LAUNCHER filter, so that
        // a launch lookup for the package resolves to it; the wake and launch assertions compare
        // against this component.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        return main;
    }

    /** Calls a method of the page's "android" interface, as the page's script does. */
    public static Object js(HomeWebFragment wall, String name, Object... args) throws Exception {
        // This is the object the fragment registered under the name "android"; the shadow keeps
        // it, so the test reaches it without a running page script.
        Object bridge = shadowOf(wall.getWeb()).getJavascriptInterface("android");
        // getMethods lists public methods only, and the first one whose name matches wins, so
        // overloads are not told apart; args must fit that method's parameters or invoke throws.
        // setAccessible is needed because invoking a public method through reflection fails when
        // the declaring class itself is not public.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(bridge, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Runs FileDownloader's service (under Robolectric it is started, not run) and waits for the download.
     */
    public static void runDownload() throws Exception {
        Intent si = null;
        // Tries up to ten settles and stops early once a started service intent shows up, or once
        // the downloader is already connected, in which case there is nothing to start by hand.
        for (int i = 0; i < 10 && si == null && !FileDownloader.getImpl().isServiceConnected(); i++) {
            settle();
            si = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        if (si != null) {
            // Robolectric only records the start, so the service is built from the captured intent
            // and given one start command here.
            Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, si).create().startCommand(0, 1);
        }
        // Twenty rounds of 100 ms of main-looper time plus 50 ms of real sleep, about 1 s of wall
        // time in all. The transfer runs off the main thread and needs real time, and the idling
        // delivers its callbacks.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /**
     * Collects each report's "type" in report order, with null for a report that lacks one, so
     * that an event sequence can be compared as one list.
     */
    static List<String> types(List<Map<String, String>> reports) {
        List<String> types = new ArrayList<>();
        for (Map<String, String> r : reports) types.add(r.get("type"));
        return types;
    }

    @Test
    public void taskWallPageAndItsAndroidInterface() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // Two slots are set so that getImeiAll can be checked as the comma-joined pair, with slot
        // 0 first.
        phone.setImei("860000000000001");
        phone.setImei(1, "860000000000002");
        HomeActivity home = startHome();
        SharedPreferences prefs = home.getSharedPreferences("tjapp", 0);
        // The expected oaid and userId are read back from the "tjapp" preferences after startHome
        // rather than fixed; userId falls back to 0 when it is absent.
        String oaid = prefs.getString("oaid", "");
        String userId = String.valueOf(prefs.getInt("userId", 0));
        HomeWebFragment wall = openTaskWall(home);
        ShadowWebView web = shadowOf(wall.getWeb());
        // endsWith pins both the last two query parameters and their order; the oaid is compared
        // in its Uri.encode form.
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().endsWith("&mediaUserId=" + userId + "&oaid=" + Uri.encode(oaid)));

        assertEquals(oaid, js(wall, "getOaid"));
        assertEquals("860000000000001", js(wall, "getImei"));
        assertEquals("860000000000001,860000000000002", js(wall, "getImeiAll"));

        // Not installed: the install check remembers the package, and the download reports it.
        assertEquals(0, js(wall, "TMisInstallApp", GAME));
        // The APK comes from the test backend, and the file is expected under the app's external
        // "Download" directory with the same name.
        js(wall, "TMdownload", backend.baseUrl() + "download/tjapp-1.0.1.apk");
        runDownload();
        String file = app.getExternalFilesDir("Download") + "/tjapp-1.0.1.apk";
        // The page learns of progress through a javascript: URL, and the final call must carry the
        // file path followed by 2 and 100.
        assertEquals("javascript:TMloading('" + file + "',2,100)", web.getLastLoadedUrl());
        // Taking this intent out of the queue is what lets the later getNextStartedActivity calls
        // see the launches instead of the installer.
        shadowOf(home).getNextStartedActivity(); // the installer (DownloadManagerTest)
        Map<String, String> download = backend.reports("appData/userDownLoad").get(0);
        // The APK is named tjapp-1.0.1 while the reported pagName is GAME, so the package comes
        // from the earlier TMisInstallApp call and not from the URL; that check must run first.
        assertEquals(GAME + " jxw " + userId, download.get("pagName") + " " + download.get("type") + " " + download.get("userId"));

        // Installed (with a launcher activity): checks say so, waking and launching start it and report the open.
        ComponentName main = install(GAME);
        // js returns Object, so assertEquals compares boxed values: TMisInstallApp must return an
        // Integer 1 and isInstall a Boolean true.
        assertEquals(1, js(wall, "TMisInstallApp", GAME));
        assertEquals(true, js(wall, "isInstall", GAME));
        js(wall, "TMwakeApp", GAME);
        // Each start is consumed as it is checked; without this, the launch assertion below would
        // read the wake intent.
        assertEquals(main, shadowOf(home).getNextStartedActivity().getComponent());
        assertEquals(true, js(wall, "launchAppByPackageName", GAME));
        assertEquals(main, shadowOf(home).getNextStartedActivity().getComponent());
        assertEquals(false, js(wall, "launchAppByPackageName", "com.standin.not.installed")); // no open reported
        // Lets the open reports reach the backend before they are read.
        settle();
        List<Map<String, String>> opens = backend.reports("appData/userOpenApp");
        // Exactly two opens arrive for the two successful starts; the refused launch adds none.
        assertEquals(2, opens.size());
        // The two reports are sent at once, so they may arrive in either order.
        assertEquals(Set.of("jxw", "yw"), Set.of(opens.get(0).get("type"), opens.get(1).get("type")));
        assertEquals(GAME + " " + GAME, opens.get(0).get("pagName") + " " + opens.get(1).get("pagName"));
        List<Map<String, String>> events = backend.reports("adnotice/callback");
        // Unlike the open reports, the events are compared as an ordered list.
        assertEquals(List.of("user_download", "user_defined", "highvalue_customer", "highvalue_customer"), types(events));
        // Only the first event's identity is checked, against the values the app stored in
        // preferences.
        assertEquals(userId + " " + oaid, events.get(0).get("userId") + " " + events.get(0).get("oaid"));

        js(wall, "uninstallApplication", GAME);
        Intent delete = shadowOf(home).getNextStartedActivity();
        // A Uri prints as its scheme plus the package name, so the joined string reads like
        // "android.intent.action.DELETE package:" followed by GAME.
        assertEquals(Intent.ACTION_DELETE + " package:" + GAME, delete.getAction() + " " + delete.getData());

        // The answer arrives through evaluateJavascript, not loadUrl; idling the main looper runs
        // whatever the call queued before the answer is read.
        js(wall, "installApp", "{\"downloadUrl\":\"\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:download_result(\"installed\")", web.getLastEvaluatedJavascript());
        // The backend has no missing.apk, so this download fails, and after runDownload the page
        // is told "fail".
        js(wall, "startDownloadTask", "{\"downloadUrl\":\"" + backend.baseUrl() + "download/missing.apk\"}", "");
        runDownload();
        assertEquals("javascript:download_result(\"fail\")", web.getLastEvaluatedJavascript()); // a failed download

        // A page of another site, opened in the same WebView, gets no answers.
        web.performSuccessfulPageLoadClientCallbacks();
        wall.getWeb().loadUrl("https://share.example/");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, js(wall, "getOaid"));
        js(wall, "uninstallApplication", GAME);
        // getNextStartedActivity returns null when nothing was started, which shows the uninstall
        // request from the other site was dropped.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }
}
