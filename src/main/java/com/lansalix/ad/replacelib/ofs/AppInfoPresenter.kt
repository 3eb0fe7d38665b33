package com.lansalix.ad.replacelib.ofs

/**
 * Presenter of the app-info (download confirmation) page.
 */
class AppInfoPresenter : ActivityPresenter<ActivityView>()
