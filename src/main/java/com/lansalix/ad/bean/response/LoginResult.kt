/*
 * Gson parses the login reply into this envelope. Because data is typed nullable, a reply without
 * data leaves it null instead of a LoginData.
 */
package com.lansalix.ad.bean.response

import java.io.Serializable

/**
 * Answer of ApiConfig.loginUrl.
 */
class LoginResult : BaseResponse<LoginResult.LoginData?>() {
    class LoginData : Serializable {
        var token: String? = null
        var isNewUser: Int = 0
        var trackId: String? = null
        var resourceName: String? = null
        var resourceLogo: String? = null
    }
}
