/*
 * Drives the direct web result screen with a page from the test server. It checks the web view's
 * mixed-content setting, the title and tip texts built from the reward set on SpeechVoice, and
 * each value that the script bridge named android hands to the page. It then checks that download
 * progress events reach the bridge and that a download request starts the download service. Back
 * is held until a delay passes, and the result code depends on the fromPage value in BaseAdInfo.
 */
package com.lansalix.ad.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.lansalix.ad.R;
import com.lansalix.ad.bean.eventbus.Speech_EventBusEntity;
import com.lansalix.ad.bean.request.BaseAdInfo;
import com.lansalix.ad.entrance.SpeechVoice;
import com.lansalix.ad.utils.download.Speech_MyDownloadService;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import testing.SdkTest;

public class SpeechWebActivityDirectTest extends SdkTest {

    /**
     * Builds the BaseAdInfo a caller passes in. fromPage picks the screen's behaviour and result
     * code, and delaySeconds sets how long back is held. pageId is fixed at 71, so the bridge's
     * page id reads back as the string 71.
     */
    static BaseAdInfo info(int fromPage, int delaySeconds) {
        BaseAdInfo info = new BaseAdInfo();
        info.setFromPage(fromPage);
        info.setDelaySeconds(delaySeconds);
        info.setLogId(7);
        info.setPageId(71);
        return info;
    }

    /**
     * Opens the screen straight from an intent with the nav layout on. The URL points at the test
     * server's page, so later loads and refreshes can be compared with it.
     */
    SpeechWebActivityDirect open(BaseAdInfo info) {
        Intent intent = new Intent(app, SpeechWebActivityDirect.class)
                .putExtra("url", adServer.baseUrl() + "page/more-201.html").putExtra("showNavLayout", true)
                .putExtra("baseAdInfo", info);
        return Robolectric.buildActivity(SpeechWebActivityDirect.class, intent).setup().get();
    }

    @Test
    public void resultPageTipRefreshBridgeAndClose() {
        // The reward must be set before the screen is created, because the title and tip texts
        // read it during setup.
        SpeechVoice.Companion.setMSpeechReward("1元");
        SpeechWebActivityDirect page = open(info(2, 2));
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.web_view));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((WebView) page.findViewById(R.id.web_view)).getSettings().getMixedContentMode());
        assertEquals("拆语音红包领1元", ((TextView) page.findViewById(R.id.status_bar_title)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_top_tip_layout).getVisibility());
        assertEquals("恭喜获得1元", ((TextView) page.findViewById(R.id.tv_title_one)).getText().toString());

        SpeechWebActivityDirect.JsBridge js = (SpeechWebActivityDirect.JsBridge) web.getJavascriptInterface("android");
        // With fromPage 2 the bridge reports source page 1, and its page data is JSON that holds
        // the same fromPage.
        assertEquals(1, js.getSourcePage());
        assertTrue(js.getPageDatas().contains("\"fromPage\":2"));
        assertEquals("71", js.getPageId());
        assertEquals("1元", js.getRewardContent());
        assertEquals("", js.getSpeechSuccessTime());
        assertEquals(adServer.baseUrl() + "page/more-201.html", js.getRedirectUrl());
        assertFalse(js.checkApkFileExist("Demo"));
        Bundle progress = new Bundle();
        progress.putInt("progress", 40);
        // Progress reaches the bridge through EventBus, so the bridge reads back the 40 posted
        // here.
        EventBus.getDefault().post(new Speech_EventBusEntity("upload_progress", progress));
        assertEquals(40, js.getDownloadProgress());
        js.startDownloadTask("Demo", "com.standin.demo", adServer.baseUrl() + "download/com.standin.demo.apk", "7");
        assertEquals(Speech_MyDownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // back is held until the close countdown ends
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(page.isFinishing());
        // delaySeconds was 2, so idling the main looper for 2 seconds runs the countdown to its
        // end and enables the back icon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(page.findViewById(R.id.icon_back).isEnabled());

        // Refresh reloads the same URL, and the top tip stays visible afterwards.
        page.findViewById(R.id.iv_refresh).performClick();
        assertEquals(adServer.baseUrl() + "page/more-201.html", web.getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_top_tip_layout).getVisibility());
        page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The looper is idled after the second back press, so any close work queued on the main
        // thread has run before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());

        // fromPage 6 with no delay gives result code 2 and a back icon that closes at once.
        // fromPage 3 gives result code 3.
        SpeechWebActivityDirect other = open(info(6, 0));
        assertEquals(2, other.getResultCode());
        assertEquals(View.VISIBLE, other.findViewById(R.id.ll_top_tip_layout).getVisibility());
        other.findViewById(R.id.icon_back).performClick();
        assertTrue(other.isFinishing());
        assertEquals(3, open(info(3, 0)).getResultCode());
    }
}
