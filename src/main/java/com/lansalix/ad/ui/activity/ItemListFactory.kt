/*
 * Each invoke returns a new, empty ArrayList<Any>, and no list is shared between calls.
 */
package com.lansalix.ad.ui.activity

/**
 * 懒加载集合
 * */
object ItemListFactory : Function0<ArrayList<Any>> {
    override fun invoke(): ArrayList<Any> = arrayListOf()
}
