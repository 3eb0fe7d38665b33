/*
 * Shows pages of ad packages in a two-column staggered grid. onCreate reports a page view, sets up
 * the views and calls loadPackages, which asks the presenter for page pageNo and shows a loading
 * dialog. The presenter answers through onSuccess or onError, and both dismiss the dialog.
 * onSuccess swaps the grid contents for the new page and advances pageNo, wrapping back to 1 after
 * the last page. The back key is swallowed, so this screen stays open until something else
 * finishes it.
 */
package com.lansalix.ad.ui.activity

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.lansalix.ad.R
import com.lansalix.ad.bean.request.ReportInfo
import com.lansalix.ad.bean.response.HomeRedPackageBean
import com.lansalix.ad.entrance.SpeechVoice
import com.lansalix.ad.replacelib.ofs.ApiCallback
import com.lansalix.ad.replacelib.ofs.ApiConfig
import com.lansalix.ad.replacelib.ofs.AppUtils
import com.lansalix.ad.replacelib.ofs.BaseMvpActivity
import com.lansalix.ad.replacelib.ofs.GiveUpClickListener
import com.lansalix.ad.replacelib.ofs.GsonUtils
import com.lansalix.ad.replacelib.ofs.HomeModel
import com.lansalix.ad.replacelib.ofs.HomePresenter
import com.lansalix.ad.replacelib.ofs.HomeView
import com.lansalix.ad.replacelib.ofs.ItemClickListener
import com.lansalix.ad.replacelib.ofs.LoadingDialog
import com.lansalix.ad.replacelib.ofs.PackageAdapter
import com.lansalix.ad.replacelib.ofs.PackageClickListener
import com.lansalix.ad.replacelib.ofs.PageCallback
import com.lansalix.ad.replacelib.ofs.SpaceItemDecoration

import com.google.gson.JsonObject

import java.util.HashMap

import kotlin.math.ceil

/**
 * 更多广告页
 */
class SpeechMoreAdActivity : BaseMvpActivity<HomeView, HomePresenter>(), HomeView, PageCallback {

    /**
     * The total item count last reported by the server, which sets the page count in onSuccess.
     */
    private var totalCount: Int = 0
    /**
     * A running sum of the items received across all successful loads; it only grows in the code
     * here.
     */
    private var loadedCount: Int = 0
    /**
     * Created on the first findCachedView call; it maps view ids to the views found for them.
     */
    private var viewCache: HashMap<Int, View?>? = null
    var sourceLogId: String = ""
    var adId: String = ""
    var pageSize: Int = 6
    /**
     * The 1-based page that the next loadPackages call requests; onSuccess moves it forward.
     */
    var pageNo: Int = 1
    /**
     * The list the adapter reads; onSuccess clears and refills this same list rather than
     * reassigning it.
     */
    private val dataList: MutableList<HomeRedPackageBean.DataBean> by lazy { mutableListOf() }
    private val adapter: PackageAdapter by lazy {
        PackageAdapter(this, dataList)
    }
    override fun onSuccess(data: HomeRedPackageBean?) {
        dismissLoading()
        data?.let {
            totalCount = it.data.total
            // Example: total 14 with pageSize 6 gives ceil(2.33) = 3 pages; after page 3 loads,
            // pageNo becomes 4, which exceeds 3, so it resets to 1.
            val totalPages = ceil(totalCount.toDouble() / pageSize)
            // With one page or none, the replace button is hidden and pageNo stays put, so a
            // reload fetches the same page.
            if (totalPages <= 1) {
                findCachedView<ImageView>(R.id.home_replace_package_iv)?.visibility = View.INVISIBLE
            } else {
                findCachedView<ImageView>(R.id.home_replace_package_iv)?.visibility = View.VISIBLE
                pageNo++
                if (pageNo > totalPages) {
                    pageNo = 1
                }
            }
            loadedCount += it.data.list.size
            // An empty page leaves the previous items on screen.
            if (it.data.list.isNotEmpty()) {
                dataList.clear()
                dataList.addAll(it.data.list)
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * A failure only closes the loading dialog; pageNo is unchanged, so the next load retries the
     * same page.
     */
    override fun onError(code: Int) {
        dismissLoading()
    }

    override fun createPresenter(): HomePresenter {
        return HomePresenter(this)
    }

    fun <T : View> findCachedView(viewId: Int): T? {
        if (viewCache == null) {
            viewCache = HashMap<Int, View?>()
        }

        var view = viewCache!![viewId]
        // A null lookup is stored too, but since a stored null reads the same as a miss, the id is
        // looked up again next time.
        if (view == null) {
            view = findViewById<T>(viewId)
            viewCache!![viewId] = view
        }

        // This cast is unchecked, so T must match the view type at viewId.
        return view as T?
    }

    override fun getView(): HomeView = this

    override fun getLayoutId(): Int {
        return R.layout.xzvoice_activity_more_ad
    }

    /**
     * 设置状态栏颜色
     */
    private fun translucentStatusBars() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            //清除透明状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // This flag is needed for statusBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            //设置状态栏颜色
            window.statusBarColor = Color.parseColor("#b3000000")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            translucentStatusBars()
        }
        // Portrait is locked on every version except API 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        sourceLogId = intent.getStringExtra("log_id") ?: ""
        adId = intent.getStringExtra("ad_id") ?: ""
        // Builds a JSON string of the form {"adId":"..."} that is attached to the page-view
        // report.
        val privateParams = JsonObject().apply {
            addProperty("adId", adId)
        }.toString()

        // The report is sent only when a current ad is loaded, and it carries that ad's id and
        // slogan id, not the intent's ad_id.
        SpeechVoice.mCurrentAdDetailBean?.data?.let {
            val trackId = AppUtils.getSpValue("speech_track_id", "") as String
            val reportInfo = ReportInfo(
                trackId, "moread_page_view", "1", "3.0.0.0", it.adId,
                it.sloganId, (System.currentTimeMillis() / 1000).toString(), privateParams
            )
            AppUtils.postJson(ApiConfig.REPORT_URL, GsonUtils.toJson(reportInfo), ApiCallback())
        }
        val showExit = intent.getBooleanExtra("show_exit", false)
        if (showExit) {
            findCachedView<ImageView>(R.id.home_guide_give_up_iv)?.visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps the button's space in the layout.
            findCachedView<ImageView>(R.id.home_guide_give_up_iv)?.visibility = View.INVISIBLE
        }
        val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        findCachedView<RecyclerView>(R.id.home_rv)?.isNestedScrollingEnabled = false
        findCachedView<RecyclerView>(R.id.home_rv)?.layoutManager = layoutManager
        findCachedView<RecyclerView>(R.id.home_rv)?.itemAnimator = null
        findCachedView<RecyclerView>(R.id.home_rv)?.addItemDecoration(SpaceItemDecoration(this, AppUtils.dp2px(8f)))
        // The adapter is attached before loadPackages, so results that arrive in onSuccess can be
        // drawn.
        findCachedView<RecyclerView>(R.id.home_rv)?.adapter = adapter
        loadPackages()
        findCachedView<ImageView>(R.id.home_replace_package_iv)?.let {
            it.setOnClickListener(
                PackageClickListener(
                    it,
                    800L,
                    this
                )
            )
        }
        findCachedView<ImageView>(R.id.home_guide_give_up_iv)?.let {
            it.setOnClickListener(
                GiveUpClickListener(
                    it,
                    800L
                )
            )
        }
        adapter.listener = ItemClickListener(this)
    }

    fun loadPackages() {
        // The request goes out first; the dialog is created once, reused on later loads, and not
        // shown while the activity is finishing.
        presenter.loadRedPackage(pageNo, pageSize, sourceLogId)
        if (!isFinishing) {
            loadingDialog ?: apply {
                loadingDialog = LoadingDialog(this, this.resources.getString(R.string.loading))
            }
            loadingDialog?.dialog?.show()
        }
    }

    /**
     * 点击返回键无效
     *
     * @param keyCode 键码
     * @param event   事件
     * @return 布尔
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        // Every other key keeps the default handling.
        return super.onKeyDown(keyCode, event)
    }
}
