/*
 * Checks the plain web screen used for the privacy page. It is started from a host through its
 * launch method and must show its title and load the given URL with mixed content blocked. Its
 * download button finishes it and asks an open landing page to start downloading, and its enabled
 * back icon also finishes it.
 */
package com.lansalix.ad.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.lansalix.ad.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import testing.SdkTest;

public class SpeechWebViewActivityTest extends SdkTest {

    /**
     * launch only records an intent on the host, so that intent is used to create the screen under
     * test.
     */
    static SpeechWebViewActivity open(String url) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SpeechWebViewActivity.Companion.launch(host, url, false);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(SpeechWebViewActivity.class, intent).setup().get();
    }

    @Test
    public void privacyPageDownloadButtonAndBack() {
        String url = adServer.baseUrl() + "page/privacy-101.html";
        SpeechWebViewActivity page = open(url);
        assertEquals("隐私政策", ((TextView) page.findViewById(R.id.status_bar_title)).getText().toString());
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((WebView) page.findViewById(R.id.web_view)).getSettings().getMixedContentMode());

        // The landing page must exist before the click, so the download request has a page to
        // reach.
        SpeechWebLocationActivity landing = SpeechWebLocationActivityTest.open();
        page.findViewById(R.id.tv_progress).performClick();
        assertTrue(page.isFinishing());
        assertEquals("javascript:androidStartDownLoad()", SpeechWebLocationActivityTest.web(landing).getLastEvaluatedJavascript());

        // Reopened because the first screen is already finishing.
        page = open(url);
        assertTrue(page.findViewById(R.id.icon_back).isEnabled());
        page.findViewById(R.id.icon_back).performClick();
        assertTrue(page.isFinishing());
    }
}
