package com.lansalix.ad.replacelib.ofs

/**
 * Answer of an AppUtils request, on the main thread: the parsed bean, or the error text and code.
 */
interface DataCallback {
    fun getDataSuccess(data: Any?)

    /**
     * code is the numeric error of the failure; error may be null.
     */
    fun getDataFail(error: String?, code: Int)
}
