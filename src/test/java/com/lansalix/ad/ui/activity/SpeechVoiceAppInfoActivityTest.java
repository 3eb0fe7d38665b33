/*
 * Covers the app download confirmation screen, fed with the ad that
 * SpeechWebLocationActivityTest.loadAd(2) leaves in the data extra of the intent it starts. The
 * first test walks the page: app details, the privacy and permission links, the close button held
 * back for 3 s, and a tap on the download bar starting Speech_MyDownloadService. It then posts
 * progress, finish and package-added events on EventBus, which update the label and report the
 * install. At the end it checks the voice/report event names in order. The second test switches
 * the app info show type to h5, so the download tap is handed to an open landing page as
 * JavaScript.
 */
package com.lansalix.ad.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lansalix.ad.R;
import com.lansalix.ad.bean.eventbus.Speech_EventBusEntity;
import com.lansalix.ad.bean.response.SingleAdDetailBean;
import com.lansalix.ad.utils.download.Speech_MyDownloadService;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import testing.SdkTest;

public class SpeechVoiceAppInfoActivityTest extends SdkTest {

    /** The ad the stand-in serves, as loadRewardVoiceAd hands it to the reading screen. */
    static Serializable loadAd() throws InterruptedException {
        return SpeechWebLocationActivityTest.loadAd(2).getSerializableExtra("data");
    }

    /**
     * Event names in the order voice/report received them, so a test can compare the whole
     * sequence.
     */
    List<String> events() {
        List<String> names = new ArrayList<>();
        for (Map<String, String> r : adServer.reports("voice/report")) names.add(r.get("eventName"));
        return names;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void downloadConfirmationPage() throws Exception {
        Intent intent = new Intent(app, SpeechVoiceAppInfoActivity.class).putExtra("data", loadAd());
        ShadowChoreographer.setPaused(true); // frames follow the clock: the hand animation repeats until tapped
        SpeechVoiceAppInfoActivity page = Robolectric.buildActivity(SpeechVoiceAppInfoActivity.class, intent).setup().get();
        settle();
        assertEquals("星河阅读", text(page, R.id.tv_app_name));
        assertEquals("版本号:V2.3.0", text(page, R.id.tv_app_version));
        assertEquals("开发者:星河示例科技", text(page, R.id.tv_app_developer));
        assertEquals("立即下载", text(page, R.id.tv_progress));
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_hand_anim).getVisibility());
        assertEquals(List.of("downloadconfirm_page_view"), events());

        page.findViewById(R.id.tv_app_privacy).performClick();
        Intent privacy = shadowOf(app).getNextStartedActivity();
        assertEquals(SpeechWebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals(adServer.baseUrl() + "page/privacy-101.html", privacy.getStringExtra("url"));
        page.findViewById(R.id.tv_app_permission).performClick();
        assertEquals(SpeechVoiceAppPermissionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // close: only after the 3 s countdown
        assertEquals(View.INVISIBLE, page.findViewById(R.id.iv_close).getVisibility());
        // A tap before the countdown ends leaves the screen open.
        page.findViewById(R.id.iv_close).performClick();
        assertFalse(page.isFinishing());

        page.findViewById(R.id.pr_download).performClick();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(Speech_MyDownloadService.class.getName(), service.getComponent().getClassName());
        // Starting the download sets the label to 0% before any progress event has come.
        assertEquals("0%", text(page, R.id.tv_progress));
        Bundle progress = new Bundle();
        progress.putInt("progress", 40);
        progress.putString("filename", "星河阅读");
        // Progress reaches the page only through EventBus. The post is handled before the next
        // line runs, with no idling needed.
        EventBus.getDefault().post(new Speech_EventBusEntity("upload_progress", progress));
        assertEquals("40%", text(page, R.id.tv_progress));
        assertEquals(40, ((ProgressBar) page.findViewById(R.id.pr_download)).getProgress());
        // download_finish switches the label to the install prompt. The progress bundle is reused
        // here.
        EventBus.getDefault().post(new Speech_EventBusEntity("download_finish", progress));
        assertEquals("安装", text(page, R.id.tv_progress));

        Bundle added = new Bundle();
        added.putString("add_package", "package:com.standin.ad.reader"); // as MyInstalledReceiver posts it
        // The package-added event is what sends voice/installSuccess, with the package string
        // passed through unchanged.
        EventBus.getDefault().post(new Speech_EventBusEntity("package_added", added));
        settle();
        assertEquals("package:com.standin.ad.reader", adServer.reports("voice/installSuccess").get(0).get("packageName"));

        // Three seconds on the main looper's clock end the close countdown, so the close button
        // shows and a tap finishes the page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_close).getVisibility());
        page.findViewById(R.id.iv_close).performClick();
        assertTrue(page.isFinishing());
        settle();
        // Each tap on the page adds its own report, in the order it was made.
        assertEquals(List.of("downloadconfirm_page_view", "appprivacy_click", "appauth_click", "confirm_download_click",
                "confirm_quit_click"), events());
    }

    @Test
    public void webShowTypeHandsTheDownloadBackToThePage() throws Exception {
        SingleAdDetailBean ad = (SingleAdDetailBean) loadAd();
        // With show type h5 the download is not started from this page.
        ad.getData().getAdvertAppInfo().setAdAppInfoShowType("h5");
        ShadowChoreographer.setPaused(true);
        Intent intent = new Intent(app, SpeechVoiceAppInfoActivity.class).putExtra("data", ad);
        SpeechVoiceAppInfoActivity page = Robolectric.buildActivity(SpeechVoiceAppInfoActivity.class, intent).setup().get();
        // A landing page must already be open to receive the call, and web(landing) gives its
        // WebView's shadow to read the evaluated script.
        SpeechWebLocationActivity landing = SpeechWebLocationActivityTest.open();
        page.findViewById(R.id.pr_download).performClick();
        assertTrue(page.isFinishing());
        assertEquals("javascript:androidStartDownLoad()", SpeechWebLocationActivityTest.web(landing).getLastEvaluatedJavascript());
    }
}
