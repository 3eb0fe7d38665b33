/*
 * Each call creates a fresh empty DataBean list and fits wherever a () -> T is expected.
 */
package com.lansalix.ad.ui.activity

import com.lansalix.ad.bean.response.HomeRedPackageBean

/**
 * 懒加载集合
 * */
object DataListFactory : Function0<MutableList<HomeRedPackageBean.DataBean>> {
    override fun invoke(): MutableList<HomeRedPackageBean.DataBean> = mutableListOf()
}
