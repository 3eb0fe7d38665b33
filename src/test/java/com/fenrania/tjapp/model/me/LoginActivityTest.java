package com.fenrania.tjapp.model.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.widget.TextView;

import com.alipay.sdk.app.AuthTask;
import com.fenrania.tjapp.R;
import com.fenrania.tjapp.model.home.HomeActivity;
import com.fenrania.tjapp.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.lang.reflect.Field;

import testing.AppTest;

public class LoginActivityTest extends AppTest {

    @After
    public void cancelAuthorization() {
        AuthTask.setAuthorization(null);
    }

    /** Me tab (logged out) -> login screen. */
    private static LoginActivity openLogin(HomeActivity home) throws Exception {
        home.findViewById(R.id.action_me).performClick();
        settle();
        assertEquals("未登录", ((TextView) home.findViewById(R.id.nickName)).getText().toString());
        home.findViewById(R.id.login_btn).performClick();
        IntentForResult started = shadowOf(home).peekNextStartedActivityForResult();
        return Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
    }

    /** The login screen's answer goes back to the home screen, which shows the user logged in. */
    private static void returnToHome(HomeActivity home, LoginActivity login) throws Exception {
        assertTrue(login.isFinishing());
        assertEquals(HomeActivity.LOGIN_REQUEST_CODE, shadowOf(login).getResultCode());
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent,
                shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        settle();
        assertEquals("已登录", ((TextView) home.findViewById(R.id.nickName)).getText().toString());
    }

    @Test
    public void logsInWithAlipay() throws Exception {
        HomeActivity home = startHome();
        LoginActivity login = openLogin(home);
        AuthTask.setAuthorization("success=true&result_code=200&auth_code=abc&user_id=1");
        login.findViewById(R.id.alipay_login).performClick();
        settle();
        returnToHome(home, login);
        assertEquals("register", backend.reports("adnotice/callback").get(0).get("type"));
    }

    @Test
    public void logsInWithWechatThroughItsReply() throws Exception {
        HomeActivity home = startHome();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        Field sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        sig.setAccessible(true);
        wechat.signatures = new Signature[]{new Signature((String) sig.get(null))};
        shadowOf(home.getPackageManager()).installPackage(wechat);
        LoginActivity login = openLogin(home);
        login.findViewById(R.id.wechat_login).performClick();
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());

        // WeChat answers the authorisation request with a code, echoing the request's state.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-code-1";
        resp.state = request.getStringExtra("_wxapi_sendauth_req_state");
        Bundle b = new Bundle();
        resp.toBundle(b);
        String content = "weixin://sendresp?appid=" + home.getString(R.string.wx_app_id);
        Intent reply = new Intent(home, WXEntryActivity.class).putExtras(b)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 0x28000000)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0x28000000, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", 1);
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, reply).create().get();
        assertTrue(entry.isFinishing());
        settle();
        returnToHome(home, login);
    }
}
