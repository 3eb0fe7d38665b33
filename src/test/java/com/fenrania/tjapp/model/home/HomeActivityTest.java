/*
 * Robolectric tests of HomeActivity: tab switching, the first start and a returning start, logout,
 * login errors, screens opened from taps, forced updates and the signed game URLs. The tests share
 * the test backend and the stored prefs, so a second startHome within a test behaves as a
 * returning user on the same phone. Game pages are checked through the URL that the shown
 * HomeWebFragment's WebView loaded last, and task wall calls are made through the WebView's
 * "android" JavaScript interface.
 */
package com.fenrania.tjapp.model.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.fenrania.tjapp.R;
import com.fenrania.tjapp.model.me.SettingsActivity;
import com.fenrania.tjapp.model.money.InviteActivity;
import com.fenrania.tjapp.model.money.MoneyActivity;
import com.fenrania.tjapp.model.novice.NoviceActivity;
import com.fenrania.tjapp.widget.GameItemWide;
import com.fenrania.tjapp.wxapi.WXUtil;
import com.toomee.mengplus.manager.TooMeeManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;

import app.support.PrefUtil;
import config.AppConfig;
import mine.MeFragment;
import testing.AppTest;

public class HomeActivityTest extends AppTest {

    /** The tab's fragment on show (Glide's own fragments aside). */
    private static Fragment shown(HomeActivity activity) {
        // Only fragments in the fragment_fl container count as tabs; Glide attaches its own
        // fragments that are not in that container.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden() && f.getId() == R.id.fragment_fl) {
                return f;
            }
        }
        // Returns null when no tab fragment is visible.
        return null;
    }

    private static String text(HomeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the game at this place of the home grid and returns the page the game overlay loads. */
    private static String openGame(HomeActivity activity, int row, int index) throws Exception {
        ((ViewGroup) activity.findViewById(row)).getChildAt(index).performClick();
        // Settling lets the game overlay load its page before its URL is read.
        settle();
        return shadowOf(((HomeWebFragment) shown(activity)).getWeb()).getLastLoadedUrl();
    }

    private static void pressBack(HomeActivity activity) throws Exception {
        // Only the ACTION_DOWN back event is sent; the assertions below depend only on that
        // key-down event.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
    }

    @Test
    public void startsAndSwitchesTabs() throws Exception {
        HomeActivity activity = startHome();
        assertTrue(shown(activity) instanceof HomeFragment);
        // Login registers the phone's OAID with the backend, which then knows it as a user id
        // above 0.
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

    /** Start: permission, OAID and loginApp on a new phone; then the same phone again as a returning user. */
    @Test
    public void firstStartThenReturningUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Denying READ_PHONE_STATE first makes the start request it, so the request code and the
        // grant path can both be checked.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        HomeActivity first = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        ShadowActivity.PermissionsRequest asked = shadowOf(first).getLastRequestedPermission();
        assertEquals(1024, asked.requestCode);
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // Robolectric does not deliver the permission result by itself, so the callback is invoked
        // directly with a grant.
        first.onRequestPermissionsResult(1024, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        settle();

        String oaid = PrefUtil.getString("oaid", "");
        int userId = PrefUtil.getInt("userId", 0);
        assertEquals(oaid, PrefUtil.getString("loginoaid", ""));
        assertTrue(userId > 0);
        assertEquals(backend.userId(oaid), userId);
        assertSame(first, WXUtil.context);
        // No dialog appears at this start because the backend offers only the optional 1.0.1
        // update.
        assertNull(ShadowDialog.getLatestDialog()); // 1.0.1 is an optional update: the start doesn't ask
        for (int row : new int[] {R.id.area3, R.id.area5, R.id.area7, R.id.area8}) {
            assertEquals(2, ((ViewGroup) first.findViewById(row)).getChildCount());
        }

        // On the task wall (YW page for this user and OAID) the user opens a game, then the wall credits income.
        first.findViewById(R.id.action_type).performClick();
        settle();
        HomeWebFragment wall = (HomeWebFragment) shown(first);
        // The wall URL ends with this user's id and OAID, so any income from the wall is credited
        // to this user.
        assertTrue(wall.URL_INTENT.endsWith("mediaUserId=" + userId + "&oaid=" + oaid));
        Object js = shadowOf(wall.getWeb()).getJavascriptInterface("android");
        Method wake = js.getClass().getMethod("TMwakeApp", String.class);
        // The interface object's class may not be public, so the method is made accessible before
        // it is invoked.
        wake.setAccessible(true);
        HomeWebFragmentTest.install("com.standin.game.cards");
        wake.invoke(js, "com.standin.game.cards");
        settle();
        // 1234 cents, which the next start shows as 12.34 in the balance fields and in the ticker.
        backend.credit(userId, 1234, "任务奖励");
        // Raising the server version to 1.1.0 turns the next start's update into a forced one.
        backend.setAndroidVersion("1.1.0");

        HomeActivity again = startHome();
        assertEquals(oaid, backend.reports("app/login_record").get(0).get("uuid"));
        assertEquals(userId, backend.userId(oaid));
        assertEquals("12.34", text(again, R.id.totalMoney));
        assertEquals("12.34", text(again, R.id.currentMoney));
        // The ticker text is split across two TextViews, so they are joined before searching for
        // the amount.
        String ticker = ((TextView) ((ViewGroup) again.findViewById(R.id.money_notice)).getChildAt(0)).getText().toString()
                + ((TextView) ((ViewGroup) again.findViewById(R.id.money_notice)).getChildAt(1)).getText();
        assertTrue(ticker, ticker.contains("刚刚赚取了12.34元"));
        GameItemWide mine = (GameItemWide) ((ViewGroup) again.findViewById(R.id.area6)).getChildAt(0);
        // Game 106 is the one woken on the wall, and it heads the own-games area.
        assertEquals("106", mine.getApp().getGameId());
        assertEquals(PrefUtil.getString("payUuid", ""), TooMeeManager.resourceId);
        assertSame(again, WXUtil.context);
        Dialog update = ShadowDialog.getLatestDialog(); // 1.1.0 is a forced update: the start asks
        assertTrue(update != null && update.isShowing());
    }

    /** Logout: the app logs in again once, later resumes record no more logins, and the game played since heads the own games. */
    @Test
    public void logoutLogsInOnceAndListsTheGamePlayed() throws Exception {
        // The controller is kept so that the activity can be paused and resumed later in the test.
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        settle();
        HomeActivity home = c.get();
        HomeWebFragmentTest.install("com.standin.game.cards");
        HomeWebFragmentTest.js(HomeWebFragmentTest.openTaskWall(home), "TMwakeApp", "com.standin.game.cards");
        home.findViewById(R.id.action_me).performClick();
        settle();
        home.findViewById(R.id.settings).performClick();
        Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        settings.findViewById(R.id.logout_btn).performClick();
        // The settings result is handed back manually, because the settings screen runs on its own
        // controller.
        shadowOf(home).receiveResult(started, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        settle();
        int logins = backend.reports("app/login_record").size();
        // Two pause/resume cycles after the re-login must not record any further logins.
        c.pause().resume().pause().resume();
        settle();
        assertEquals(logins, backend.reports("app/login_record").size());
        assertEquals("106", ((GameItemWide) ((ViewGroup) home.findViewById(R.id.area6)).getChildAt(0)).getApp().getGameId());
    }

    /** The login answers an HTTP error: the start tells of it and stays logged out. */
    @Test
    public void loginErrorIsToldAndLeavesTheUserLoggedOut() throws Exception {
        // With login answering HTTP 500, no user id is stored and it stays at its default of 0.
        backend.failAt("app/login_app", 500);
        startHome();
        assertEquals("服务器异常!!!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, PrefUtil.getInt("userId", 0));
    }

    /** The user leaves the home screen before the balance it asked for arrives. */
    @Test
    public void leavingBeforeTheBalanceArrives() throws Exception {
        startHome();
        synchronized (backend) { // the server answers only once the screen is gone
            Robolectric.buildActivity(HomeActivity.class).setup().pause().stop().destroy();
        }
        // Once the lock is released the balance reply arrives for a destroyed activity; the test
        // passes if handling it throws nothing.
        settle();
    }

    /** Home tab taps: withdraw, invite, novice. */
    @Test
    public void homeTapsOpenTheirScreens() throws Exception {
        HomeActivity activity = startHome();
        ShadowActivity screen = shadowOf(activity);
        // area1 is the withdraw entry and opens MoneyActivity.
        activity.findViewById(R.id.area1).performClick();
        assertEquals(MoneyActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.area4).performClick();
        assertEquals(InviteActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.novice).performClick();
        assertEquals(NoviceActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
    }

    /** A forced update whose download fails says so and asks again, instead of leaving the user on the wait dialog. */
    @Test
    public void failedForcedUpdateIsOfferedAgain() throws Exception {
        startHome();
        backend.setAndroidVersion("1.1.0");
        // The APK request fails with HTTP 500, so the forced update's download fails.
        backend.failAt("download/tjapp-1.0.1.apk", 500);
        startHome();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HomeWebFragmentTest.runDownload();
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        assertEquals("更新", again.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        // BigInteger(1, d) reads the digest as positive, and %032x left-pads with zeros, so a
        // digest whose first byte is 0x0f still yields 32 digits.
        return String.format("%032x", new BigInteger(1, d));
    }

    /** A game opens over the tabs and back returns; JXW: md5(mid + payUuid + token); YW: md5(secret + appId + deviceIdentity + userId + oaid + "1"). */
    @Test
    public void gamePagesCarryTheirMd5Signs() throws Exception {
        HomeActivity activity = startHome();
        PrefUtil.putString("jxwMid", "m7");
        PrefUtil.putString("jxwToken", "t9");
        AppConfig.appId = "a3";
        // AppConfig's id and secret are static fields shared by every test, which is why the
        // finally block sets them back to "".
        AppConfig.appSecret = "s5";
        try {
            String payUuid = PrefUtil.getString("payUuid", "");
            String oaid = PrefUtil.getString("oaid", "");
            int userId = PrefUtil.getInt("userId", 0);

            assertEquals("https://m.juxiangwan.com/game/50101?mid=m7&resource_id=" + payUuid
                    + "&sign=" + md5("m7" + payUuid + "t9") + "&sysver=9&oaid=" + oaid + "&hideTabbar=true",
                    openGame(activity, R.id.area3, 0));
            assertTrue(shown(activity) instanceof HomeWebFragment);
            assertTrue(activity.findViewById(R.id.action_home).isSelected());
            // Back closes the game overlay and shows the home tab without finishing the activity.
            pressBack(activity);
            assertTrue(shown(activity) instanceof HomeFragment);
            assertFalse(activity.isFinishing());

            // The second game in area3 is a YW game, whose page is addressed by a URL fragment
            // instead of a path.
            Uri yw = Uri.parse(openGame(activity, R.id.area3, 1));
            String device = yw.getQueryParameter("deviceIdentity");
            assertEquals("yuwan.xinliangxiang.com", yw.getHost());
            assertEquals("/detail/70102", yw.getFragment());
            assertEquals(String.valueOf(userId), yw.getQueryParameter("mediaUserId"));
            // deviceIdentity is read from the URL itself, because its value is produced by the
            // app.
            assertEquals(md5("s5" + "a3" + device + userId + oaid + "1"), yw.getQueryParameter("sign"));
        } finally {
            AppConfig.appId = "";
            AppConfig.appSecret = "";
        }
    }
}
