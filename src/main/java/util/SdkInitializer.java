package util;

import android.content.Context;

import com.component.dly.xzzq_ywsdk.YwSDK;

import config.AppConfig;

/**
 * Initialises the third-party SDKs at start-up.
 */
public class SdkInitializer {

    /**
     * AppConfig.appId and appSecret must already hold their values here; the values at call time
     * are passed on.
     */
    public static void init(Context context) {
        // YW task wall: the app's id and secret; the oaid and media user id follow after login.
        YwSDK.Companion.init(context, AppConfig.appId, AppConfig.appSecret);
    }
}
