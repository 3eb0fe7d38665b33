/*
 * Tests the Me tab of the home screen. The my-task entry opens the web screen on a task page whose
 * resource_id query is the stored payUuid. Logging out from settings returns a result that home
 * handles by leaving only three stored values and showing the logged-out state.
 */
package mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.fenrania.tjapp.R;
import com.fenrania.tjapp.model.home.HomeActivity;
import com.fenrania.tjapp.model.me.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import app.web.WebActivity;
import testing.AppTest;

public class MeFragmentTest extends AppTest {

    /**
     * Reads the nick name text on the Me tab, which is how the login state is checked.
     */
    private static String nickName(HomeActivity home) {
        return ((TextView) home.findViewById(R.id.nickName)).getText().toString();
    }

    @Test
    public void myTasksOpensTheTaskPageInTheWebScreen() throws Exception {
        HomeActivity home = startHome();
        home.findViewById(R.id.action_me).performClick();
        // settle lets the tab's start-up work finish before its views are clicked.
        settle();
        home.findViewById(R.id.my_task).performClick();
        // The started intent is turned into the web screen, so the URL it actually loads can be
        // parsed.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        Uri page = Uri.parse(shadowOf(web.webView).getLastLoadedUrl());
        assertEquals("m.juxiangwan.com", page.getHost());
        assertEquals("/my", page.getPath());
        // resource_id must equal the payUuid in the tjapp preferences, whatever value is stored
        // there.
        assertEquals(home.getSharedPreferences("tjapp", 0).getString("payUuid", null), page.getQueryParameter("resource_id"));
    }

    /** Logout clears every stored value but loginoaid (the JXW config is seeded again) and shows the logged-out Me tab. */
    @Test
    public void logoutInSettingsReturnsToALoggedOutHome() throws Exception {
        HomeActivity home = startHome();
        SharedPreferences prefs = home.getSharedPreferences("tjapp", 0);
        String loginoaid = prefs.getString("loginoaid", null);
        // Writing isLogin and alipayId directly puts the app in its logged-in state without going
        // through the login screen.
        prefs.edit().putBoolean("isLogin", true).putString("alipayId", "2088x").commit(); // logged in (LoginActivityTest)
        home.findViewById(R.id.action_me).performClick();
        settle();
        assertEquals("已登录", nickName(home));

        home.findViewById(R.id.settings).performClick();
        // Settings is started for a result. The request intent is kept so the result can be fed
        // back to home below.
        Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        settings.findViewById(R.id.logout_btn).performClick();
        assertTrue(settings.isFinishing());
        // Robolectric does not deliver this result on its own, so the code and intent that
        // settings set are handed to home by hand.
        shadowOf(home).receiveResult(started, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        Map<String, ?> left = prefs.getAll();
        // Each expected key is removed as it is checked, so the final compare with an empty map
        // proves that no other key survived.
        assertEquals(loginoaid, left.remove("loginoaid"));
        assertTrue(left.remove("jxwMid") != null && left.remove("jxwToken") != null);
        assertEquals("{}", left.toString());
        settle();
        assertEquals("未登录", nickName(home));
        assertEquals(View.VISIBLE, home.findViewById(R.id.login_btn).getVisibility());
    }
}
