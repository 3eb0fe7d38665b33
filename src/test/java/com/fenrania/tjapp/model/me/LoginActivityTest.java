/*
 * Logs in from the Me tab by Alipay and by WeChat, and checks that the login screen finishes with
 * a result that the home screen turns into the logged-in label. openLogin and returnToHome bracket
 * each test. The first builds LoginActivity from the intent home started for a result. The second
 * hands that activity's result code and intent back to home by hand, because Robolectric does not
 * pass results between activities it built separately.
 */
package com.fenrania.tjapp.model.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alipay.sdk.app.AuthTask;
import com.fenrania.tjapp.R;
import com.fenrania.tjapp.model.home.HomeActivity;
import com.fenrania.tjapp.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import testing.AppTest;
import testing.WeChat;

public class LoginActivityTest extends AppTest {

    /**
     * AuthTask.setAuthorization is a static hook shared by every test; clearing it after each one
     * keeps one test's Alipay answer out of the next.
     */
    @After
    public void cancelAuthorization() {
        AuthTask.setAuthorization(null);
    }

    /** Me tab (logged out) -> login screen. */
    private static LoginActivity openLogin(HomeActivity home) throws Exception {
        home.findViewById(R.id.action_me).performClick();
        settle();
        // Confirms the session starts logged out before the login button is pressed.
        assertEquals("未登录", ((TextView) home.findViewById(R.id.nickName)).getText().toString());
        home.findViewById(R.id.login_btn).performClick();
        // peek leaves the intent queued, so returnToHome can still take it with
        // getNextStartedActivityForResult and match its request code.
        IntentForResult started = shadowOf(home).peekNextStartedActivityForResult();
        return Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
    }

    /** The login screen's answer goes back to the home screen, which shows the user logged in. */
    private static void returnToHome(HomeActivity home, LoginActivity login) throws Exception {
        assertTrue(login.isFinishing());
        // The login screen's result code is the same value as HomeActivity.LOGIN_REQUEST_CODE.
        assertEquals(HomeActivity.LOGIN_REQUEST_CODE, shadowOf(login).getResultCode());
        // receiveResult needs the original request intent to find the request code, and then
        // delivers the login screen's code and data to home.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent,
                shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        settle();
        assertEquals("已登录", ((TextView) home.findViewById(R.id.nickName)).getText().toString());
    }

    @Test
    public void logsInWithAlipay() throws Exception {
        HomeActivity home = startHome();
        LoginActivity login = openLogin(home);
        // Fixes what AuthTask returns to the Alipay call: a success string with an auth code, so
        // no Alipay app is needed.
        AuthTask.setAuthorization("success=true&result_code=200&auth_code=abc&user_id=1");
        login.findViewById(R.id.alipay_login).performClick();
        settle();
        returnToHome(home, login);
        // A successful login sends a "register" event, which is the first one the ad callback
        // endpoint receives.
        assertEquals("register", backend.reports("adnotice/callback").get(0).get("type"));
    }

    @Test
    public void logsInWithWechatThroughItsReply() throws Exception {
        HomeActivity home = startHome();
        WeChat.install();
        LoginActivity login = openLogin(home);
        login.findViewById(R.id.wechat_login).performClick();
        // The WeChat request is read from the application's started activities, not from the login
        // screen's.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());

        // WeChat answers the authorisation request with a code, echoing the request's state.
        Intent reply = WeChat.authReply(request.getStringExtra("_wxapi_sendauth_req_state"), "wx-code-1");
        // Building WXEntryActivity with the reply makes it handle the code; it finishes at once,
        // and the settle lets the login that follows complete before the result is checked.
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, reply).create().get();
        assertTrue(entry.isFinishing());
        settle();
        returnToHome(home, login);
    }
}
