/*
 * Drives the more-ads list screen under Robolectric after SpeechWebLocationActivityTest.loadAd(2)
 * has loaded an ad. open() starts SpeechMoreAdActivity with log_id, ad_id and show_exit extras,
 * then waits with settle() so the first list page has arrived. The tests check the page-view
 * report, paging with the replace button, a tap on a list item opening SpeechWebActivity, and the
 * give-up button finishing the screen. They also check that a one-page reply hides the replace
 * button, and that a request nobody answers still closes the loading dialog.
 */
package com.lansalix.ad.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lansalix.ad.R;
import com.lansalix.ad.bean.request.BaseAdInfo;
import com.lansalix.ad.bean.response.HomeRedPackageBean;
import com.lansalix.ad.replacelib.ofs.ApiConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import testing.SdkTest;

public class SpeechMoreAdActivityTest extends SdkTest {

    /**
     * Every test starts here. The settle() after setup() lets the first voice/moreAd reply land,
     * and the six-item assertion relies on it.
     */
    SpeechMoreAdActivity open() throws InterruptedException {
        SpeechWebLocationActivityTest.loadAd(2);
        Intent intent = new Intent(app, SpeechMoreAdActivity.class).putExtra("log_id", "1").putExtra("ad_id", "101")
                .putExtra("show_exit", true);
        SpeechMoreAdActivity page = Robolectric.buildActivity(SpeechMoreAdActivity.class, intent).setup().get();
        settle();
        return page;
    }

    @Test
    public void moreAdsListReplaceItemAndGiveUp() throws Exception {
        SpeechMoreAdActivity page = open();
        assertEquals("moread_page_view", adServer.reports("voice/report").get(0).get("eventName"));
        RecyclerView list = page.findViewById(R.id.home_rv);
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.home_replace_package_iv).getVisibility());

        // The initial load asks for page 1. The three taps then ask for pages 2 and 3 and wrap
        // back to 1, which gives the recorded pageNo sequence 1, 2, 3, 1.
        for (int i = 0; i < 3; i++) {
            page.findViewById(R.id.home_replace_package_iv).performClick();
            settle();
            // After the second tap page 3 is shown, and it holds a single item.
            if (i == 1) assertEquals(1, list.getAdapter().getItemCount());
        }
        List<String> pages = new ArrayList<>();
        for (Map<String, String> r : adServer.reports("voice/moreAd")) pages.add(r.get("pageNo"));
        assertEquals(List.of("1", "2", "3", "1"), pages);
        assertEquals(6, list.getAdapter().getItemCount());

        // Measuring and laying out at 1080x1920 gives the list its child views, so getChildAt(0)
        // has an item to click.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SpeechWebActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(adServer.baseUrl() + "page/more-201.html", opened.getStringExtra("url"));
        assertEquals(2, ((BaseAdInfo) opened.getSerializableExtra("baseAdInfo")).getFromPage());

        page.findViewById(R.id.home_guide_give_up_iv).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void onePageHidesReplace() throws Exception {
        SpeechMoreAdActivity page = open();
        HomeRedPackageBean one = new HomeRedPackageBean();
        one.setData(new HomeRedPackageBean.PageData());
        one.getData().setTotal(6);
        // A reply whose total of 6 fits on one page hides the replace button and leaves 2 as the
        // next page to ask for.
        page.onSuccess(one);
        assertEquals(View.INVISIBLE, page.findViewById(R.id.home_replace_package_iv).getVisibility());
        assertEquals(2, page.getPageNo());
    }

    @Test
    public void aFailedLoadClosesTheLoadingDialog() throws Exception {
        SpeechMoreAdActivity page = open();
        // Pointing ApiConfig at a port where nothing listens makes the next request fail. The
        // dialog must be showing right after the click, and gone once settle() has let the failure
        // arrive.
        ApiConfig.setBASE_URL("http://127.0.0.1:1/"); // nothing answers there
        page.findViewById(R.id.home_replace_package_iv).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
