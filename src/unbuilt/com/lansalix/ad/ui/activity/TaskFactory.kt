/*
 * Each invoke returns a new PageTask, and no instance is cached here.
 */
package com.lansalix.ad.ui.activity

import com.lansalix.ad.replacelib.ofs.PageTask

/** 任务实例工厂 */
object TaskFactory : Function0<PageTask> {
    override fun invoke(): PageTask = PageTask()
}
