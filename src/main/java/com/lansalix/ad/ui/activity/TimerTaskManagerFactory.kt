/*
 * Each invoke returns a new TimerTaskManager, so callers never share one.
 */
package com.lansalix.ad.ui.activity

import com.lansalix.ad.utils.TimerTaskManager

object TimerTaskManagerFactory : Function0<TimerTaskManager> {
    override fun invoke(): TimerTaskManager = TimerTaskManager()
}
