package com.lansalix.ad.bean

import java.io.Serializable

/**
 * Title-bar and close behaviour of the H5 page, set by the page's webConfig(json).
 */
class WebConfigBean : Serializable {
    /** 0 = closing finishes every SDK screen, otherwise only this page */
    var closeType: Int = 0
    var defaultTitle: String? = null
    var showToolBar: Boolean = false
    var title: String? = null
    var showTitleText: Boolean = false
    var showTitle: Boolean = false
    var showBackView: Boolean = false
    var titleColor: String? = null
    var background: String? = null
    var showRefreshView: Boolean = false
    var backColor: String? = null
    var countDown: Int = 0
    var showCountDown: Boolean = false
    /**
     * Non-null by default, so the pop-up config can be read without a check.
     */
    var againRead: AgainReadConfigBean = AgainReadConfigBean()
}
