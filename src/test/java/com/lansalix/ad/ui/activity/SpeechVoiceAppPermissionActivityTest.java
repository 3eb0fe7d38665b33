/*
 * Checks the ad's permission screen. The screen is started through its companion start method from
 * a host activity. The test confirms that the list shows one row per permission, that the download
 * button finishes the screen and asks an open landing page to start its download through script,
 * and that the back icon also finishes it.
 */
package com.lansalix.ad.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lansalix.ad.R;
import com.lansalix.ad.bean.AppPermission;
import com.lansalix.ad.bean.response.SingleAdDetailBean;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import testing.SdkTest;

public class SpeechVoiceAppPermissionActivityTest extends SdkTest {

    /**
     * Launches the screen the way the SDK does. start only records an intent on the host, so that
     * recorded intent is taken and used to build and set up the real activity.
     */
    static SpeechVoiceAppPermissionActivity open(SingleAdDetailBean ad) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SpeechVoiceAppPermissionActivity.Companion.start(host, ad, false);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(SpeechVoiceAppPermissionActivity.class, intent).setup().get();
    }

    @Test
    public void permissionListDownloadButtonAndBack() {
        SingleAdDetailBean ad = SpeechWebLocationActivityTest.ad("h5");
        List<AppPermission> permissions = new ArrayList<>();
        for (String name : new String[]{"存储", "网络"}) {
            AppPermission p = new AppPermission();
            p.setName(name);
            p.setDesc(name + "说明");
            permissions.add(p);
        }
        // Two permissions are attached, so the adapter count is 2. The second row, child 1,
        // carries the second name, and the name TextView is that row's first child.
        ad.getData().setAppPermissionList(permissions);
        SpeechVoiceAppPermissionActivity page = open(ad);
        RecyclerView list = page.findViewById(R.id.rv_permission);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("网络", ((TextView) ((ViewGroup) list.getChildAt(1)).getChildAt(0)).getText().toString());

        // A landing page must be open before the click, because the download button reaches it
        // through its script bridge. Its last evaluated script is what shows that the click was
        // passed on.
        SpeechWebLocationActivity landing = SpeechWebLocationActivityTest.open();
        page.findViewById(R.id.tv_progress).performClick();
        assertTrue(page.isFinishing());
        assertEquals("javascript:androidStartDownLoad()", SpeechWebLocationActivityTest.web(landing).getLastEvaluatedJavascript());

        // A fresh screen is needed, since the first one is already finishing.
        page = open(ad);
        page.findViewById(R.id.iv_back).performClick();
        assertTrue(page.isFinishing());
    }
}
