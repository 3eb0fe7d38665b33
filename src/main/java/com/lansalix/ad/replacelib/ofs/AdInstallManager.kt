package com.lansalix.ad.replacelib.ofs

import com.lansalix.ad.bean.AdInstallBean
import com.lansalix.ad.bean.request.AppDownloadSuccessInfo

/**
 * Install bookkeeping of the advertised apps: remembers which ad (logId) each downloaded package
 * came from and reports installs to the ad server.
 */
object AdInstallManager {

    /** package name -> logId of the ad it was downloaded for */
    val installRecords = HashMap<String, Int>()

    /** A download finished: remember its package for the install that follows. */
    fun addInstallRecord(bean: AdInstallBean) {
        // An empty package name could never match an install, so it is not recorded.
        if (bean.packageName.isNotEmpty()) {
            // A second download of the same package overwrites the earlier logId.
            installRecords[bean.packageName] = bean.logId
        }
    }

    fun notifyInstall(bean: AdInstallBean) = addInstallRecord(bean)

    /** The installer was started for an ad's app. */
    fun reportInstall(bean: AdInstallBean) {
        addInstallRecord(bean)
        // Fire-and-forget: the outcome is only logged.
        AppUtils.postJson(ApiConfig.installUrl, GsonUtils.toJson(bean), ApiCallback())
    }

    /** An ad's app was installed (PACKAGE_ADDED). */
    fun reportInstallSuccess(info: AppDownloadSuccessInfo) {
        // The record is keyed by the bare name. The report is sent even when no record matched.
        info.packageName?.removePrefix("package:")?.let { installRecords.remove(it) }
        AppUtils.postJson(ApiConfig.installSuccessUrl, GsonUtils.toJson(info), ApiCallback())
    }

    fun reportDownloadSuccess(info: AppDownloadSuccessInfo) = reportInstallSuccess(info)

    fun reportSuccess(info: AppDownloadSuccessInfo) = reportInstallSuccess(info)
}
