/*
 * Robolectric tests of the popups the home screen stacks up at start, driven by the stored prefs
 * and the test backend inherited from AppTest. Helpers find the shown popups through the window
 * manager's view roots and filter them by the activity they belong to. Each test starts the home
 * screen, taps popup buttons, calls settle to let requests and UI work finish, and then checks the
 * prefs, toasts, backend reports and which popups remain. Because the prefs persist across starts
 * within a test, a second startHome shows the popups meant for a returning user.
 */
package app.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.AuthTask;
import com.fenrania.tjapp.R;
import com.fenrania.tjapp.model.home.HomeActivity;
import com.fenrania.tjapp.model.home.HomeWebFragment;
import com.fenrania.tjapp.model.money.MoneyActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.support.PrefUtil;
import testing.AppTest;

public class PopupsTest extends AppTest {

    /** The phone's clock shows today's date (the app stamps checkTaskWindowDate with java.util.Date). */
    @Before
    public void clockShowsToday() {
        // DateUtils.isToday reads the shadowed SystemClock, while the app stamps dates with new
        // Date(); aligning the two keeps the one-task-popup-a-day check consistent.
        SystemClock.setCurrentTimeMillis(new Date().getTime());
    }

    /** The popups on show over this activity (the window manager's popup windows). */
    private static List<PopupWindow> popups(Activity activity) throws Exception {
        // WindowManagerGlobal is hidden platform API, so its singleton is fetched by reflection;
        // its mViews list holds every window root added in this test, across all activities.
        Object global = ReflectionHelpers.callStaticMethod(Class.forName("android.view.WindowManagerGlobal"), "getInstance");
        List<PopupWindow> shown = new ArrayList<>();
        for (View root : ReflectionHelpers.<List<View>>getField(global, "mViews")) {
            // A PopupWindow shows its content inside an inner PopupDecorView, and this$0 is that
            // inner class's reference to the enclosing PopupWindow.
            if (root.getClass().getName().endsWith("PopupWindow$PopupDecorView")) {
                PopupWindow popup = ReflectionHelpers.getField(root, "this$0");
                // Popups from earlier startHome calls stay in the global list, so only those whose
                // content was inflated with this activity are kept.
                if (popup.getContentView().getContext() == activity) {
                    shown.add(popup);
                }
            }
        }
        return shown;
    }

    /**
     * Used as a set of popup classes, so tests can compare exactly which kinds are on show
     * regardless of their order.
     */
    private static Set<Class<?>> kinds(Activity activity) throws Exception {
        Set<Class<?>> kinds = new HashSet<>();
        for (PopupWindow p : popups(activity)) {
            kinds.add(p.getClass());
        }
        return kinds;
    }

    private static <T extends PopupWindow> T popup(Activity activity, Class<T> kind) throws Exception {
        for (PopupWindow p : popups(activity)) {
            if (kind.isInstance(p)) {
                return kind.cast(p);
            }
        }
        // The failure message lists the kinds that are on show, so a wrong popup order is visible
        // straight from the assertion.
        throw new AssertionError("no " + kind.getSimpleName() + " on show, only " + kinds(activity));
    }

    /**
     * Clicks the view with this id inside the popup, then settles so any request the click starts
     * is answered before the next check.
     */
    private static void tap(PopupWindow popup, int id) throws Exception {
        popup.getContentView().findViewById(id).performClick();
        settle();
    }

    /** First start: login popup (cancel), invite popup, new-task popup; the next start: recommend popup. */
    @Test
    public void popupsInTheirOrder() throws Exception {
        HomeActivity activity = startHome();
        // Cancelling the login popup stores homeCheckDept 1, which releases the popups that follow
        // it.
        tap(popup(activity, LoginPopup.class), R.id.exit_tv);
        assertEquals(1, PrefUtil.getInt("homeCheckDept", 0));

        BindFriendPopup bind = popup(activity, BindFriendPopup.class);
        // The user's own invite code is refused, so the popup stays open.
        bind.friendCodeInput.setText(PrefUtil.getString("invCode", ""));
        tap(bind, R.id.bind_friend);
        assertTrue(bind.isShowing());
        // A code belonging to a second registered phone is accepted, and the popup closes after
        // the success toast.
        bind.friendCodeInput.setText(otherPhone("friend-phone").getString("code"));
        tap(bind, R.id.bind_friend);
        assertEquals("绑定好友成功!!!", ShadowToast.getTextOfLatestToast());
        assertFalse(bind.isShowing());

        NewTaskPopup task = popup(activity, NewTaskPopup.class);
        // The two games in each area come from the backend's game list.
        assertEquals(2, task.area1.getChildCount());
        assertEquals(2, task.area3.getChildCount());
        task.closeButton.performClick(); // the first close shows the guide on the popup, the next one closes it
        assertEquals(View.VISIBLE, task.guideLayout.getVisibility());
        assertTrue(task.isShowing());
        task.closeButton.performClick();
        assertFalse(task.isShowing());

        // The second start reuses the stored prefs, so the invite and task popups are skipped and
        // the recommend popup shows instead.
        HomeActivity next = startHome();
        RecommendPopup recommend = popup(next, RecommendPopup.class);
        assertEquals("消消乐园", recommend.gameName.getText().toString());
        tap(recommend, R.id.agree_btn);
        HomeWebFragment game = (HomeWebFragment) next.getSupportFragmentManager().findFragmentByTag("typeWebFragment");
        String page = Shadows.shadowOf(game.getWeb()).getLastLoadedUrl();
        assertTrue(page, page.startsWith("https://m.juxiangwan.com/game/50101?"));
    }

    /** A returning user with Alipay bound confirms the login popup; with income the task popup is the timed one. */
    @Test
    public void loginPopupLogsInWithTheBoundAccount() throws Exception {
        startHome();
        // 500 cents of income; the existence of income is what makes the later task popup the
        // timed kind.
        backend.credit(PrefUtil.getInt("userId", 0), 500, "任务奖励");
        // Stubs the Alipay auth result; the finally block resets it so later tests start without a
        // stubbed authorization.
        AuthTask.setAuthorization("success=true&result_code=200&auth_code=abc&user_id=2088");
        try {
            MoneyActivity money = Robolectric.buildActivity(MoneyActivity.class).setup().get();
            settle();
            money.findViewById(R.id.click_btn).performClick(); // unbound: binds Alipay first
            settle();
            String nickName = PrefUtil.getString("alipayNickName", "");
            assertFalse(nickName.isEmpty());

            HomeActivity again = startHome();
            LoginPopup login = popup(again, LoginPopup.class);
            assertEquals(nickName, ((TextView) login.getContentView().findViewById(R.id.nickName)).getText().toString());
            // With the agreement box unticked, tapping isBind leaves the popup open and does not
            // log in.
            login.checkBox.setChecked(false); // agreement not ticked: the popup stays for the user to tick it
            tap(login, R.id.isBind);
            assertTrue(login.isShowing());
            login.checkBox.setChecked(true);
            tap(login, R.id.isBind);
            assertTrue(PrefUtil.getBoolean("isLogin", false));
            List<Map<String, String>> events = backend.reports("adnotice/callback");
            assertEquals("register", events.get(events.size() - 1).get("type"));

            // Backing out of the invite popup brings up the next popup, which is the timed window
            // because the user has income.
            tap(popup(again, BindFriendPopup.class), R.id.back_iv);
            TimedTaskWindow timed = popup(again, TimedTaskWindow.class);
            tap(timed, R.id.exit_tv);
            assertFalse(timed.isShowing());
        } finally {
            AuthTask.setAuthorization(null);
        }
    }

    /** homeCheckDept 0 holds back all but the login popup; inviteNum 2 skips the invite; one task popup a day, then recommend. */
    @Test
    public void popupGatesFollowTheStoredState() throws Exception {
        HomeActivity first = startHome();
        // With homeCheckDept still 0, the login popup is the only one shown.
        assertEquals(Set.of(LoginPopup.class), kinds(first));

        PrefUtil.putInt("homeCheckDept", 1);
        PrefUtil.putInt("inviteNum", 2);
        // A stamp from yesterday allows today's task popup; showing it rewrites the stamp to
        // today, which the next assertion checks.
        PrefUtil.putLong("checkTaskWindowDate", new Date().getTime() - DateUtils.DAY_IN_MILLIS);
        assertEquals(Set.of(NewTaskPopup.class), kinds(startHome()));
        assertTrue(DateUtils.isToday(PrefUtil.getLong("checkTaskWindowDate", 0)));

        // The task popup has now been shown today, so the recommend popup takes its place.
        assertEquals(Set.of(RecommendPopup.class), kinds(startHome()));
        backend.failAt("appData/userRecommendApp", 500); // no game to recommend: no popup
        assertEquals(Set.of(), kinds(startHome()));
    }

    /** New-task popup: closed before its games come; a YW game opens its YW page; no games, then the guide's area tapped. */
    @Test
    public void newTaskPopupWithAndWithoutItsGames() throws Exception {
        HomeActivity home = startHome();
        NewTaskPopup closed = new NewTaskPopup(home);
        closed.show();
        closed.dismiss();
        settle();

        NewTaskPopup task = new NewTaskPopup(home);
        task.show();
        settle();
        task.area1.getChildAt(1).performClick(); // 成语大侠, a YW game
        settle();
        HomeWebFragment game = (HomeWebFragment) home.getSupportFragmentManager().findFragmentByTag("typeWebFragment");
        assertTrue(Shadows.shadowOf(game.getWeb()).getLastLoadedUrl().contains("#/detail/70102"));

        // Failing with 0 stands for a dropped connection, as opposed to an HTTP status.
        backend.failAt("appData/queryGameForMe", 0);
        NewTaskPopup failed = new NewTaskPopup(home);
        failed.show();
        settle();
        // With no games loaded, tapping the guide's rectangle2 area dismisses the popup.
        tap(failed, R.id.rectangle2);
        assertFalse(failed.isShowing());
    }

    @Test
    public void inviteCodeMustHaveEightCharacters() throws Exception {
        BindFriendPopup popup = new BindFriendPopup(startHome());
        popup.show();
        popup.friendCodeInput.setText("ABCD234");
        tap(popup, R.id.bind_friend);
        // Seven characters are rejected locally with a blank toast and no request; eight
        // characters pass the length check.
        assertEquals("", ShadowToast.getTextOfLatestToast()); // the app's own notice (blank), no server call
        assertTrue(popup.isShowing());
        popup.friendCodeInput.setText("ABCD2345");
        tap(popup, R.id.bind_friend);
        assertTrue(popup.isShowing());
    }
}
