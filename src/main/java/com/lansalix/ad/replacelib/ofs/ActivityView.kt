package com.lansalix.ad.replacelib.ofs

/**
 * The view side of the SDK's screens; every BaseMvpActivity is one.
 */
interface ActivityView
