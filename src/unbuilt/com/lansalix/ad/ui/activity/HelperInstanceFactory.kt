/*
 * Each invoke returns a new HelperInstance rather than a shared one.
 */
package com.lansalix.ad.ui.activity

import com.lansalix.ad.replacelib.ofs.HelperInstance

/** 助手相关实例工厂 */
object HelperInstanceFactory : Function0<HelperInstance> {
    override fun invoke(): HelperInstance = HelperInstance()
}
