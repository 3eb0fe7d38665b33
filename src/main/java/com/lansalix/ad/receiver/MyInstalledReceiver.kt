package com.lansalix.ad.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.lansalix.ad.bean.eventbus.Speech_EventBusEntity
import org.greenrobot.eventbus.EventBus

/**
 * Registered by the screens for PACKAGE_ADDED: posts "package_added" with "add_package" =
 * "package:<name>" on EventBus.
 */
class MyInstalledReceiver : BroadcastReceiver() {

    companion object {
        /**
         * Lazy, so the shared receiver is only created when first asked for.
         */
        private val shared by lazy { MyInstalledReceiver() }

        /** The shared receiver. */
        fun getInstance(): MyInstalledReceiver = shared

        /** A receiver of its own. */
        fun create(): MyInstalledReceiver = MyInstalledReceiver()
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent or any other action is ignored.
        if (intent?.action == Intent.ACTION_PACKAGE_ADDED) {
            val bundle = Bundle()
            // dataString keeps the "package:" prefix; AdInstallManager.reportInstallSuccess strips
            // it.
            bundle.putString("add_package", intent.dataString)
            EventBus.getDefault().post(Speech_EventBusEntity("package_added", bundle))
        }
    }
}
