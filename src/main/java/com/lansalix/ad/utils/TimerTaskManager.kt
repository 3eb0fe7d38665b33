/*
 * Runs a TimerTaskRunnable for this manager repeatedly on one background thread, and stops that
 * thread and clears the shared handler when the observed lifecycle is destroyed.
 */
package com.lansalix.ad.utils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.lansalix.ad.replacelib.ofs.HandlerHolder
import com.lansalix.ad.replacelib.ofs.TimerTaskRunnable

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class TimerTaskManager : LifecycleObserver {
    @JvmField
    val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    @JvmField
    var future: ScheduledFuture<*>? = null
    @JvmField
    var task: Runnable? = null

    fun cancel() {
        // Passing false lets a run already in progress finish.
        future?.cancel(false)
    }

    // Starts the 100 ms timer
    fun start() {
        schedule(100)
    }

    // Starts a fixed-rate timer after an initial delay of 100 ms
    fun schedule(period: Long = 100) {
        // Cancelling first keeps at most one repeating task scheduled.
        cancel()
        // After onDestroy the executor is shut down, so later calls do nothing.
        if (executor.isShutdown) {
            return
        }
        future = executor.scheduleAtFixedRate(TimerTaskRunnable(this), 100, period, TimeUnit.MILLISECONDS)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onDestroy() {
        cancel()
        executor.shutdown()
        // Passing null removes every pending callback and message on that handler.
        HandlerHolder.handler.removeCallbacksAndMessages(null)
    }
}
