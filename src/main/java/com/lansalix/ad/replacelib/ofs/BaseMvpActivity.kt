package com.lansalix.ad.replacelib.ofs

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the SDK's screens: sets the layout, creates the presenter and attaches the view, keeps the
 * screen on ActivityStack while it lives, and holds the page's loading dialog.
 */
abstract class BaseMvpActivity<V, P : ActivityPresenter<V>> : AppCompatActivity(), ActivityView {

    lateinit var presenter: P

    var loadingDialog: LoadingDialog? = null

    abstract fun getLayoutId(): Int

    abstract fun createPresenter(): P

    open fun getView(): V? = null

    /**
     * What the presenter receives; by default getView(), which is null unless overridden.
     */
    open fun asView(): V? = getView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityStack.activities.push(this)
        setContentView(getLayoutId())
        presenter = createPresenter()
        presenter.attachView(asView())
    }

    fun dismissLoading() {
        try {
            // Dismissing a dialog whose window is already gone can throw; the error is only
            // printed.
            loadingDialog?.dialog?.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        dismissLoading()
        // onCreate may end before createPresenter runs; the check keeps onDestroy from throwing.
        if (this::presenter.isInitialized) {
            presenter.detachView()
        }
        // Matches the push in onCreate, so the stack holds only live screens.
        ActivityStack.activities.remove(this)
        super.onDestroy()
    }
}
