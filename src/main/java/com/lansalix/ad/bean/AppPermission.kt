package com.lansalix.ad.bean

import java.io.Serializable

/**
 * One permission the advertised app asks for, listed on the permission page.
 */
class AppPermission : Serializable {
    /**
     * Either may be null when the server leaves it out.
     */
    var name: String? = null
    var desc: String? = null
}
