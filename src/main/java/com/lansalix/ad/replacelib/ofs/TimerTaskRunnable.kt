package com.lansalix.ad.replacelib.ofs

import com.lansalix.ad.utils.TimerTaskManager

/**
 * One timer tick: runs the manager's task on the main thread (it updates views), unless the timer
 * was cancelled in the meantime.
 */
class TimerTaskRunnable(private val manager: TimerTaskManager) : Runnable {

    override fun run() {
        // Captured now, so a tick whose future was replaced or cancelled before the post runs is
        // skipped.
        val future = manager.future
        HandlerHolder.handler.post {
            if (future != null && !future.isCancelled && future === manager.future) {
                manager.task?.run()
            }
        }
    }
}
