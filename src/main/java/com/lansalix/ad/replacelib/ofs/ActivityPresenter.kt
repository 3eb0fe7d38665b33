package com.lansalix.ad.replacelib.ofs

/**
 * Presenter of a screen; BaseMvpActivity attaches its view in onCreate and detaches it in onDestroy.
 */
open class ActivityPresenter<V> {
    var view: V? = null

    open fun attachView(view: V?) {
        this.view = view
    }

    open fun detachView() {
        // Cleared so that callbacks arriving after onDestroy find no view to update.
        view = null
    }
}
