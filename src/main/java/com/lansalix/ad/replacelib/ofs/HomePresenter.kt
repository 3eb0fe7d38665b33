package com.lansalix.ad.replacelib.ofs

import com.lansalix.ad.bean.response.HomeRedPackageBean

/**
 * Presenter of the more-ads page: loads a page of ads and hands it to the view.
 */
class HomePresenter(view: HomeView) : ActivityPresenter<HomeView>() {

    private val model = HomeModel()

    init {
        // The view is attached once, at construction.
        attachView(view)
    }

    fun loadRedPackage(pageNo: Int, pageSize: Int, sourceLogId: String) {
        model.loadRedPackage(pageNo, pageSize, sourceLogId, object : PageCallback {
            override fun onSuccess(data: HomeRedPackageBean?) {
                // Answers that arrive with no view attached are dropped.
                view?.onSuccess(data)
            }

            override fun onError(code: Int) {
                view?.onError(code)
            }
        })
    }
}
