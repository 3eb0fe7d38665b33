package com.lansalix.ad.bean

/**
 * A downloaded or installing app of an ad.
 */
class AdInstallBean(var logId: Int = 0, var packageName: String = "")
