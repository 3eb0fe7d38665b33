package com.lansalix.ad.replacelib.ofs

/**
 * A download asked for by a screen. type/taskType, downloadMode/downloadType and
 * appPackageName/packageName are two names of one value each.
 */
class DownloadTaskInfo {
    var status: Int = 0
    var type: Int = 0
    var downloadMode: Int = 0
    var appName: String = ""
    var appPackageName: String = ""
    var downloadUrl: String = ""
    var logId: Int = 0
    var titleId: Int = 0
    var sloganId: Int = 0
    var pageId: Int = 0
    var adId: Int = 0
    var iconUrl: String? = null

    /**
     * Alias: both names change one field, e.g. taskType = 2 makes type 2.
     */
    var taskType: Int
        get() = type
        set(value) {
            type = value
        }

    var downloadType: Int
        get() = downloadMode
        set(value) {
            downloadMode = value
        }

    var packageName: String
        get() = appPackageName
        set(value) {
            appPackageName = value
        }
}
