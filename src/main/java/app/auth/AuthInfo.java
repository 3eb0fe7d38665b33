package app.auth;

import java.util.Map;

/**
 * The answer of an Alipay authorisation (AuthTask.authV2): resultStatus ("9000" = authorised) and
 * the result string "success=true&result_code=200&auth_code=...&user_id=...", whose auth_code is
 * what the server needs.
 */
public class AuthInfo {
    private String resultStatus;
    private String authCode;

    /**
     * A null result leaves authCode null, and so does a result with no auth_code pair. If
     * auth_code appears twice, the last one wins.
     */
    public AuthInfo(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (result == null) {
            return;
        }
        for (String pair : result.split("&")) {
            if (pair.startsWith("auth_code=")) {
                authCode = pair.substring("auth_code=".length());
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    /**
     * Returns only the auth_code value, not the whole result string.
     */
    public String getAuthData() {
        return authCode;
    }
}
