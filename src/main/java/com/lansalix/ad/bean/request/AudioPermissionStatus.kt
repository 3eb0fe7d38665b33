package com.lansalix.ad.bean.request

/**
 * Whether RECORD_AUDIO is granted (1) or not (0).
 */
class AudioPermissionStatus(var status: Int = 0)
