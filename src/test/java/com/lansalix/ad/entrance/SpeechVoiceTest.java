package com.lansalix.ad.entrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lansalix.ad.R;
import com.lansalix.ad.bean.response.SingleAdDetailBean;
import com.lansalix.ad.ui.activity.SpeechVoiceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SpeechVoiceTest {

    @Test
    public void initThenReadingScreenOpensWithAnAd() {
        Application app = RuntimeEnvironment.getApplication();
        SpeechVoice.Companion.init(app, 1, "secret");

        SingleAdDetailBean detail = new SingleAdDetailBean();
        detail.setAdName("Demo");
        SingleAdDetailBean ad = new SingleAdDetailBean();
        ad.setData(detail);
        Intent intent = new Intent(app, SpeechVoiceActivity.class).putExtra("data", ad).putExtra("model", 0);
        SpeechVoiceActivity activity = Robolectric.buildActivity(SpeechVoiceActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertFalse(activity.isFinishing());
        assertEquals("【Demo】", ((TextView) activity.findViewById(R.id.tv_ad_name)).getText().toString());
    }
}
