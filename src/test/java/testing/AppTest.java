package testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.fenrania.tjapp.model.home.HomeActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import stubs.server.BackendStandIn;

/** Base of the app's tests: the backend stand-in on the app's base URL, the phone permission granted. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected BackendStandIn backend;

    @Before
    public void startBackend() throws Exception {
        // The port is fixed because the app's requests go to its base URL. stopBackend must run so
        // the next test can bind the same port again.
        backend = BackendStandIn.start(18080);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // FileProvider keeps the file roots of the first test in this JVM in a static cache.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field. Emptying it makes FileProvider read its roots again
        // for this test's application.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Another phone with the app logs in: its user (login_app's data, with id and invite code). */
    protected JSONObject otherPhone(String uuid) throws Exception {
        // Returns only the reply's "data" object. getJSONObject throws JSONException when the
        // reply has none.
        try (InputStream in = new URL(backend.baseUrl() + "app/login_app?uuid=" + uuid).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
        }
    }

    /** Lets requests complete and their replies run on the main thread. */
    protected static void settle() throws InterruptedException {
        // 20 rounds of 50 ms give replies about 1 s to arrive. Any that come later are not run
        // here.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Starts the launcher screen as the phone does and lets the start-up requests finish. */
    protected static HomeActivity startHome() throws InterruptedException {
        // setup() takes the activity through create, start and resume, as a launch does.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        return activity;
    }
}
