/*
 * Drives the red-packet web screen with a page from the test server. It checks the loaded URL and
 * the mixed-content setting, and that refresh asks the page to refresh itself through script
 * instead of reloading. The script bridge named android must report the source page, URL and page
 * id, hide the refresh icon, and start the download service. Closing only works once a countdown
 * has run.
 */
package com.lansalix.ad.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lansalix.ad.R;
import com.lansalix.ad.utils.download.Speech_MyDownloadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import testing.SdkTest;

public class SpeechWebActivityTest extends SdkTest {

    @Test
    public void redPacketPageRefreshBridgeAndCloseAfterCountdown() {
        String url = adServer.baseUrl() + "page/more-201.html";
        // BaseAdInfo with fromPage 6 and no delay is reused from the direct screen's test, which
        // also fixes page id 71.
        Intent intent = new Intent(app, SpeechWebActivity.class).putExtra("url", url).putExtra("extra_url", url)
                .putExtra("showNavLayout", true).putExtra("baseAdInfo", SpeechWebActivityDirectTest.info(6, 0));
        SpeechWebActivity page = Robolectric.buildActivity(SpeechWebActivity.class, intent).setup().get();
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.web_view));
        assertEquals(url, web.getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((WebView) page.findViewById(R.id.web_view)).getSettings().getMixedContentMode());

        page.findViewById(R.id.iv_refresh).performClick();
        // The refresh script runs through the main looper, so the looper is idled before the last
        // evaluated script is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:refresh()", web.getLastEvaluatedJavascript());

        SpeechWebActivity.JsBridge js = (SpeechWebActivity.JsBridge) web.getJavascriptInterface("android");
        assertEquals(2, js.getSourcePage());
        assertEquals(url, js.getRedirectUrl());
        assertEquals("71", js.getPageId());
        // The string 0 hides the refresh icon completely: GONE, not INVISIBLE.
        js.setRefreshIconVisible("0");
        assertEquals(View.GONE, page.findViewById(R.id.iv_refresh).getVisibility());
        js.startDownloadTask("Demo", "com.standin.demo", adServer.baseUrl() + "download/com.standin.demo.apk", "7");
        assertEquals(Speech_MyDownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // closing is allowed only after the 3 s countdown
        js.closeCurrentUI();
        // While the countdown runs, back is consumed (returns true) but the screen does not
        // finish.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(page.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After the looper has run 3 seconds of delayed work, the same bridge call finishes the
        // screen.
        js.closeCurrentUI();
        assertTrue(page.isFinishing());
    }
}
