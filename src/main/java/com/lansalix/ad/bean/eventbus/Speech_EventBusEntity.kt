package com.lansalix.ad.bean.eventbus

import android.os.Bundle

/**
 * An SDK event on EventBus: msg names it, data carries its values.
 */
class Speech_EventBusEntity(var msg: String, var data: Bundle)
