package com.lansalix.ad.bean

import java.io.Serializable

/**
 * The "read again" pop-up of the H5 page.
 */
class AgainReadConfigBean : Serializable {
    var showPop: Boolean = false
    /**
     * AgainReadDialog shows an empty string for any text left null.
     */
    var title: String? = null
    var content: String? = null
    var confirmText: String? = null
    var cancelText: String? = null
}
