package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;

import com.lansalix.ad.entrance.SpeechVoice;
import com.lansalix.ad.replacelib.ofs.ApiConfig;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import stubs.server.AdServerStandIn;

/**
 * Base of the voice-ad SDK's tests: the ad server stand-in on 127.0.0.1:18081 (the SDK's server address), its
 * audio files known to Robolectric's MediaPlayer with their lengths, and the SDK initialised as a host does with
 * the app the stand-in's data file knows (APP_ID, APP_SECRET).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {

    /**
     * These must match an app in ad-data.json. Otherwise checkStatus and login answer 1001.
     */
    public static final int APP_ID = 1001;
    public static final String APP_SECRET = "standin-secret";

    protected AdServerStandIn adServer;
    protected Application app;

    /** The view of this dialog that shows the text (throws when none does). */
    protected static View viewWithText(Dialog d, String text) {
        // Matches are views whose text contains the label, ignoring case. When several match, the
        // first is taken; when none does, get(0) throws IndexOutOfBoundsException.
        ArrayList<View> found = new ArrayList<>();
        d.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /** Taps the view of this dialog that shows the label. */
    protected static void click(Dialog d, String label) {
        viewWithText(d, label).performClick();
        // Runs the work the click posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void startAdServer() throws Exception {
        // The port is fixed and freed again in stopAdServer, so each test binds it anew.
        adServer = AdServerStandIn.start(18081);
        // This has to be set before the SDK sends its first request.
        ApiConfig.setBASE_URL(adServer.baseUrl());
        // Robolectric's MediaPlayer only plays data sources it was told about. Each one gets its
        // length with no preparation delay: a 5-second audio is 5000 ms.
        adServer.audioDurations().forEach((url, ms) ->
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(ms, 0)));
        app = RuntimeEnvironment.getApplication();
        SpeechVoice.Companion.init(app, APP_ID, APP_SECRET);
        // The SDK keeps its settings in static fields: back to a host's defaults for each test.
        SpeechVoice.Companion.setDebugMode(true);
        SpeechVoice.Companion.setShowToast(false);
        SpeechVoice.Companion.setVoicePlatform(1);
        SpeechVoice.Companion.refreshOaid("");
        SpeechVoice.Companion.setNeedShowDialogStart(true);
        SpeechVoice.Companion.setMOpenPageFlag(2);
        // mLoginBack has no setter, so the private static field is set directly.
        Field loginBack = SpeechVoice.class.getDeclaredField("mLoginBack");
        loginBack.setAccessible(true);
        loginBack.setBoolean(null, true);
        // Screens of earlier tests stay subscribed to the default EventBus: each test gets a new one.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // With defaultInstance null, EventBus.getDefault() builds a new bus on its next call.
        bus.set(null, null);
        // FileProvider keeps the file roots of the first test in this JVM in a static cache.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void stopAdServer() throws InterruptedException {
        // This lets requests still in flight finish against a running server before it closes.
        settle();
        adServer.stop();
    }

    /** Lets requests complete (on OkHttp's threads) and their replies run on the main thread. */
    protected static void settle() throws InterruptedException {
        // 30 rounds of 50 ms, about 1.5 s. That is longer than AppTest's 1 s.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
