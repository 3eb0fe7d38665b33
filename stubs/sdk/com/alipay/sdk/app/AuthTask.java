// Stand-in for the Alipay sign-in service (AuthTask of com.alipay.sdk:alipaysdk-android). The real
// SDK needs the Alipay app or Alipay's servers (it contacts mobilegw/loggw-exsdk.alipay.com) and
// cannot authorise anyone here. This one answers resultStatus "6001" (cancelled) unless a test
// has set an authorization with setAuthorization; then it answers "9000" with that result string.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {
    private static String authorization;

    public AuthTask(Activity activity) {
    }

    /**
     * The result string later authorisations answer with, e.g.
     * "success=true&result_code=200&auth_code=abc&user_id=2088..."; null means cancelled.
     */
    public static synchronized void setAuthorization(String result) {
        authorization = result;
    }

    /**
     * authInfo and isShowLoading are ignored here. The real authV2 sends authInfo to Alipay.
     */
    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        String result;
        synchronized (AuthTask.class) {
            result = authorization;
        }
        Map<String, String> map = new HashMap<>();
        if (result == null) {
            map.put("resultStatus", "6001");
            map.put("result", "");
        } else {
            map.put("resultStatus", "9000");
            map.put("result", result);
        }
        return map;
    }
}
