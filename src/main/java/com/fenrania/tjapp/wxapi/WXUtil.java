package com.fenrania.tjapp.wxapi;

import android.content.Context;

import com.fenrania.tjapp.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Holds the app's one IWXAPI and sends the WeChat authorisation requests. The state of the
 * request tells WXEntryActivity whether the code is for a login or for binding WeChat.
 */
public class WXUtil {
    public static final String STATE_LOGIN = "wx_login";
    public static final String STATE_BIND = "wx_bind";

    public static IWXAPI api;

    /**
     * The context given to regToWx (HomeActivity).
     */
    public static Context context;

    /**
     * The activity that asked for the login; WXEntryActivity hands the code to it.
     */
    public static Context loginContext;

    /**
     * Must run before login, bindWechart or any WeChat reply, because api stays null until then.
     */
    public static void regToWx(Context ctx) {
        context = ctx;
        String appId = ctx.getString(R.string.wx_app_id);
        // Uses the application context, so the API holds no activity. true asks the SDK to check
        // WeChat's signature.
        api = WXAPIFactory.createWXAPI(ctx.getApplicationContext(), appId, true);
        api.registerApp(appId);
    }

    public static void login() {
        // Uses the context from regToWx as the login activity.
        login(context);
    }

    public static void login(Context ctx) {
        loginContext = ctx;
        sendAuth(STATE_LOGIN);
    }

    public static void bindWechart() {
        sendAuth(STATE_BIND);
    }

    private static void sendAuth(String state) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // WeChat returns the state unchanged in the reply; WXEntryActivity routes the code by it.
        req.state = state;
        api.sendReq(req);
    }
}
