/*
 * Serialises and parses through a single shared Gson; toJson and gsonToString give the same
 * output.
 */
package com.lansalix.ad.replacelib.ofs

import com.google.gson.Gson

/**
 * The SDK's Gson.
 */
object GsonUtils {
    private val gson = Gson()

    fun toJson(obj: Any?): String = gson.toJson(obj)

    fun gsonToString(obj: Any?): String = gson.toJson(obj)

    fun <T> fromJson(json: String, clazz: Class<T>): T = gson.fromJson(json, clazz)
}
