package com.lansalix.ad.replacelib.ofs

/**
 * The more-ads page as its presenter sees it.
 */
interface HomeView : ActivityView, PageCallback
