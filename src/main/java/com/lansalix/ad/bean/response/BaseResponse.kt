package com.lansalix.ad.bean.response

import java.io.Serializable

/**
 * Envelope of every server answer: code, msg and the payload in data. The detail-type beans extend
 * it with themselves as T, so the parsed object is the response and its data the inner detail.
 */
open class BaseResponse<T> : Serializable {
    var code: Int = 0
    var msg: String? = null

    /**
     * null as T passes at runtime because of erasure. data stays null until Gson fills it, even
     * when T is non-null.
     */
    @Suppress("UNCHECKED_CAST")
    var data: T = null as T
}
