package com.fenrania.tjapp.model.home;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.fenrania.tjapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mine.MeFragment;
import stubs.server.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start(18080);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** The tab's fragment on show (Glide's own fragments aside). */
    private static Fragment shown(HomeActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden() && f.getId() == R.id.fragment_fl) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void startsAndSwitchesTabs() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        assertTrue(shown(activity) instanceof HomeFragment);
        assertTrue(backend.userId(activity.getSharedPreferences("tjapp", 0).getString("loginoaid", "")) > 0);

        activity.findViewById(R.id.action_type).performClick();
        settle();
        assertTrue(shown(activity) instanceof HomeWebFragment);
        assertTrue(activity.findViewById(R.id.action_type).isSelected());

        activity.findViewById(R.id.action_me).performClick();
        settle();
        assertTrue(shown(activity) instanceof MeFragment);

        activity.findViewById(R.id.action_home).performClick();
        settle();
        assertTrue(shown(activity) instanceof HomeFragment);
    }
}
