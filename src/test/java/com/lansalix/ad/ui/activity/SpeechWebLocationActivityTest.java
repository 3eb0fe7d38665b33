/*
 * Exercises the landing web screen and supplies helpers that the other screen and download tests
 * reuse. The helpers build an ad bean, open the screen as the reading screen does, reach its web
 * view shadow and script bridge, and load an ad through SpeechVoice. The tests cover opening by
 * flag, a start-time web config, title-bar actions driven by the page's config JSON, and bridge
 * calls that read ad data, report rewards, check files and packages, and start installs and
 * downloads. EventBus events and a package-added broadcast become script calls on the page, so
 * each of those checks reads the web view's last evaluated script.
 */
package com.lansalix.ad.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.lansalix.ad.R;
import com.lansalix.ad.bean.WebConfigBean;
import com.lansalix.ad.bean.eventbus.Speech_EventBusEntity;
import com.lansalix.ad.bean.response.SingleAdDetailBean;
import com.lansalix.ad.entrance.IVoiceResultListener;
import com.lansalix.ad.entrance.SpeechVoice;
import com.lansalix.ad.replacelib.ofs.AppUtils;
import com.lansalix.ad.utils.download.Speech_MyDownloadService;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import testing.SdkTest;

public class SpeechWebLocationActivityTest extends SdkTest {
    /**
     * Download URL shared by the ad bean built here and by the download request in
     * androidBridgeAndEvents.
     */
    static final String APK = "http://127.0.0.1:18081/download/com.standin.demo.apk";

    /**
     * Builds the wrapper that the screens take; the outer bean only holds the detail bean as its
     * data. showType sets how the app info is shown. The ids are fixed strings, so logId 7 matches
     * the reports and the reward callback checked below.
     */
    public static SingleAdDetailBean ad(String showType) {
        SingleAdDetailBean d = new SingleAdDetailBean();
        d.setLogId("7"); d.setAdId("3"); d.setPageId("1"); d.setTitleId("2"); d.setSloganId("4");
        d.setAdName("Demo"); d.setPackageName("com.standin.demo");
        d.setDownloadUrl(APK);
        d.getAdvertAppInfo().setAdAppInfoShowType(showType);
        d.getAdvertAppInfo().setPrivacyAgreement("http://127.0.0.1:18081/privacy");
        SingleAdDetailBean r = new SingleAdDetailBean();
        r.setData(d);
        return r;
    }

    /** The landing page as the reading screen opens it (SpeechVoiceActivity.openWebPage). */
    public static SpeechWebLocationActivity open() {
        // The extras are the values the screen reads. showRootLayout false leaves the root layout
        // invisible until a show_web_ui event arrives.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SpeechWebLocationActivity.class)
                .putExtra("url", "https://voicefront.example?sdk=1&versionCode=28#").putExtra("logId", "7")
                .putExtra("logoUrl", "").putExtra("transparent", false).putExtra("data", ad("h5"))
                .putExtra("overPageData", "{\"over\":1}").putExtra("showRootLayout", false);
        return Robolectric.buildActivity(SpeechWebLocationActivity.class, i).setup().get();
    }

    /**
     * Looks up the web view on each call, so it works for any screen instance passed in.
     */
    public static ShadowWebView web(SpeechWebLocationActivity a) {
        return shadowOf((WebView) a.findViewById(R.id.web_view));
    }

    /**
     * The bridge is whatever object the screen registered under the name android, cast to that
     * screen's JsBridge.
     */
    public static SpeechWebLocationActivity.JsBridge bridge(SpeechWebLocationActivity a) {
        return (SpeechWebLocationActivity.JsBridge) web(a).getJavascriptInterface("android");
    }

    /**
     * Advances the main looper's clock by ms, running posted and delayed work that falls due
     * within that time.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Takes the next activity started from the application context and returns its class name. It
     * throws a NullPointerException if none was started.
     */
    String nextStarted() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    /** loadRewardVoiceAd as a host calls it; waits for the screen it opens (the first request of a run is slow). */
    public static Intent loadAd(int flag) throws InterruptedException {
        // A bare host activity is needed, because loadRewardVoiceAd starts its screen from the
        // caller it is given.
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // The open-page flag must be set before loading, because it chooses which screen the
        // loaded ad opens.
        SpeechVoice.Companion.setMOpenPageFlag(flag);
        SpeechVoice.Companion.loadRewardVoiceAd(host, "user1", "1元", 20, 1, null);
        Intent started = null;
        // Polls up to 200 times, 50 ms apart, which is about 10 seconds. Each round idles the main
        // looper so the network callback can start the screen. The method returns null if nothing
        // started.
        for (int i = 0; i < 200 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            started = shadowOf(host).getNextStartedActivity();
        }
        return started;
    }

    @Test
    public void flagThreeOpensTheLandingPage() throws Exception {
        Intent started = loadAd(3);
        assertEquals(SpeechWebLocationActivity.class.getName(), started.getComponent().getClassName());
        // The screen is built from the intent that loading produced, so its URL and detail data
        // come from the server's ad reply, not from the ad bean built in this class.
        SpeechWebLocationActivity page = Robolectric.buildActivity(SpeechWebLocationActivity.class, started).setup().get();
        assertEquals("https://voiceh5.speechad.example/", web(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.findViewById(R.id.rootLayout).getVisibility());
        assertTrue(bridge(page).getDetailData().contains("\"adId\":\"101\""));
    }

    @Test
    public void aWebConfigGivenAtTheStartIsApplied() {
        WebConfigBean config = new WebConfigBean();
        config.setTitle("Landing");
        config.setShowTitle(true);
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // The config passed to start is applied during setup: its title is shown and the tool bar
        // is hidden.
        SpeechWebLocationActivity.Companion.start(host, "https://voicefront.example/", "", "7", false, ad("h5"), config, "", true);
        SpeechWebLocationActivity page = Robolectric.buildActivity(SpeechWebLocationActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("Landing", ((TextView) page.findViewById(R.id.status_bar_title)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.tool_bar).getVisibility());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((WebView) page.findViewById(R.id.web_view)).getSettings().getMixedContentMode());
    }

    @Test
    public void titleBarRefreshBackAndClose() {
        SpeechWebLocationActivity page = open();
        assertEquals("https://voicefront.example?sdk=1&versionCode=28#", web(page).getLastLoadedUrl());
        // The screen starts invisible because open passes showRootLayout false.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.rootLayout).getVisibility());

        // the reading screen asks the page to slide in
        EventBus.getDefault().post(new Speech_EventBusEntity("show_web_ui", new Bundle()));
        // Two seconds covers the slide-in, after which the root layout is visible.
        idle(2000);
        assertEquals(View.VISIBLE, page.findViewById(R.id.rootLayout).getVisibility());

        // the page sends its title-bar config
        bridge(page).webConfig("{\"closeType\":0,\"title\":\"Landing\",\"showTitle\":true,\"showBackView\":true,"
                + "\"showRefreshView\":true,\"againRead\":{\"showPop\":true,\"title\":\"Again?\",\"confirmText\":\"继续\"}}");
        idle(100);
        assertEquals("Landing", ((TextView) page.findViewById(R.id.status_bar_title)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.top_title_layout).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.fl_refresh).getVisibility());
        assertTrue(page.findViewById(R.id.icon_back).isEnabled());

        bridge(page).reloadUrl("https://voicefront.example/other");
        idle(100);
        assertEquals("https://voicefront.example/other", web(page).getLastLoadedUrl());
        // Ending the page load by hand lets the next refresh click show the loading layout again.
        // It then reloads the current URL, which is the one set by reloadUrl.
        web(page).getWebViewClient().onPageFinished((WebView) page.findViewById(R.id.web_view), "x");
        page.findViewById(R.id.fl_refresh).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.cl_loading).getVisibility());
        assertEquals("https://voicefront.example/other", web(page).getLastLoadedUrl());

        // While the page is shown, back is handed to the page's androidBack script and the screen
        // stays open.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("javascript:androidBack()", web(page).getLastEvaluatedJavascript());
        assertFalse(page.isFinishing());

        page.findViewById(R.id.icon_back).performClick();
        idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing() && viewWithText(dialog, "Again?") != null);
        // Choosing the confirm text closes the dialog but keeps the screen open.
        click(dialog, "继续");
        assertFalse(page.isFinishing());

        // A config without againRead removes the confirm dialog, so closeCurrentUI now finishes
        // the screen.
        bridge(page).webConfig("{\"closeType\":0,\"title\":\"Landing\",\"showTitle\":true,\"showBackView\":true}");
        idle(100);
        bridge(page).closeCurrentUI();
        idle(100);
        assertTrue(page.isFinishing());
    }

    @Test
    public void androidBridgeAndEvents() throws Exception {
        SpeechWebLocationActivity page = open();
        SpeechWebLocationActivity.JsBridge js = bridge(page);
        final List<Integer> rewarded = new ArrayList<>();
        // The listener records each logId passed to voiceSuccess, so the reward call can be
        // checked. The other two callbacks do nothing.
        SpeechVoice.Companion.setMVoiceResultListener(new IVoiceResultListener() {
            public void voiceSuccess(int logId) { rewarded.add(logId); }
            public void voiceError(int code, String msg) { }
            public void closeMediaVoice() { }
        });

        assertTrue(js.getDetailData().contains("\"packageName\":\"com.standin.demo\""));
        // The string logId 7 reaches the listener as the int 7.
        js.rewardSuccess("7");
        assertEquals(List.of(7), rewarded);

        assertFalse(js.checkAppDownload("Demo"));
        // checkAppDownload looks for name.apk in the SDK download folder, so creating an empty
        // Demo.apk there turns its answer true.
        File apk = new File(SpeechVoice.Companion.getDownloadPath(), "Demo.apk");
        apk.getParentFile().mkdirs();
        assertTrue(apk.createNewFile());
        assertTrue(js.checkAppDownload("Demo"));

        assertFalse(js.checkInstallApk("com.standin.other"));
        // installed registers a launcher activity for the package, and after that checkInstallApk
        // answers true.
        installed("com.standin.other");
        assertTrue(js.checkInstallApk("com.standin.other"));
        // The two-argument installApk returns false for Other, which has no apk in the download
        // folder here.
        assertFalse(js.installApk("Other", "com.standin.other"));

        // With Demo.apk present, installApk opens the installer on a content URI from the host
        // app's file provider and reports the install with logId 7. settle waits for that report
        // to reach the server.
        assertTrue(js.installApk("Demo", "com.standin.demo", "7"));
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertTrue(installer.getData().toString().startsWith("content://com.fenrania.tjapp.fileprovider/"));
        settle();
        assertEquals("7", adServer.reports("voice/install").get(0).get("logId"));

        // Each of these calls starts one activity, which is read back in order from the queue of
        // started activities.
        js.showAdAppInfo();
        assertEquals(SpeechVoiceAppInfoActivity.class.getName(), nextStarted());
        js.showPermissionActivity();
        assertEquals(SpeechVoiceAppPermissionActivity.class.getName(), nextStarted());
        js.showPrivacyActivity();
        assertEquals("http://127.0.0.1:18081/privacy", shadowOf(app).getNextStartedActivity().getStringExtra("url"));
        // showAgainRead shows the dialog straight away with the JSON's title; no webConfig call is
        // needed.
        js.showAgainRead("{\"showPop\":true,\"title\":\"Read again\"}");
        idle(100);
        assertTrue(viewWithText(ShadowDialog.getLatestDialog(), "Read again").isShown());

        js.startDownloadTask("Demo2", "com.standin.demo2", APK, "7");
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(Speech_MyDownloadService.class.getName(), service.getComponent().getClassName());

        // events from the download service and the package receiver become page calls
        Bundle progress = new Bundle();
        progress.putInt("progress", 40);
        progress.putString("filename", "Demo2");
        // A progress event with a file name becomes a download_result call. It carries the app
        // name, the package name from the matching download request, the progress as a string, and
        // finished false.
        EventBus.getDefault().post(new Speech_EventBusEntity("upload_progress", progress));
        assertEquals("javascript:download_result({\"appName\":\"Demo2\",\"appPackageName\":\"com.standin.demo2\",\"progress\":\"40\",\"finished\":false})",
                web(page).getLastEvaluatedJavascript());
        Bundle done = new Bundle();
        done.putString("filename", "Demo2");
        // A finish event for the same file reports progress 100 and finished true.
        EventBus.getDefault().post(new Speech_EventBusEntity("download_finish", done));
        assertTrue(web(page).getLastEvaluatedJavascript().contains("\"progress\":\"100\",\"finished\":true"));
        EventBus.getDefault().post(new Speech_EventBusEntity("start_download_app", new Bundle()));
        assertEquals("javascript:androidStartDownLoad()", web(page).getLastEvaluatedJavascript());

        // The package-added broadcast passes its whole package: URI string to the page. That
        // string is also appended after a comma to the has_upload_package preference and reported
        // to the install-success endpoint.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.standin.demo2")));
        idle(100);
        assertEquals("javascript:install_result(\"package:com.standin.demo2\")", web(page).getLastEvaluatedJavascript());
        assertTrue(((String) AppUtils.INSTANCE.getSp("has_upload_package", "")).endsWith(",package:com.standin.demo2"));
        settle();
        assertEquals("package:com.standin.demo2", adServer.reports("voice/installSuccess").get(0).get("packageName"));
    }

    /** An installed app with a launcher activity. */
    static void installed(String pkg) {
        // The resolve info answers a launcher query for the package, with an activity named
        // pkg.Main.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launch, ri);
    }
}
