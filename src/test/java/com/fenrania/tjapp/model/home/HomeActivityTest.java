package com.fenrania.tjapp.model.home;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.fenrania.tjapp.R;

import org.junit.Test;

import mine.MeFragment;
import testing.AppTest;

public class HomeActivityTest extends AppTest {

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
        HomeActivity activity = startHome();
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
