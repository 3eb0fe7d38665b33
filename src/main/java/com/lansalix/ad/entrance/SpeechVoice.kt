/*
 * Holds the SDK's process-wide state in one companion object and runs the reward voice-ad flow
 * against a remote API. init stores the application, app id and secret and installs the OkHttp
 * client. loadRewardVoiceAd records the caller's user fields, shows a loading dialog and logs in.
 * A successful login saves the token and related values in shared preferences, fetches ad detail
 * and opens an activity chosen by mOpenPageFlag. The mLoginBack flag stops a new login while one
 * is answering, and login or detail failures close the dialog and report ERROR_LOGIN.
 * checkAdSpeechStatus is a separate query that reports to its own listener.
 */
package com.lansalix.ad.entrance

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Handler
import android.text.TextUtils
import androidx.core.content.ContextCompat
import com.bun.miitmdid.core.MdidSdkHelper
import com.liulishuo.filedownloader.FileDownloader
import com.lansalix.ad.bean.request.CheckStatusInfo
import com.lansalix.ad.bean.request.LoginInfo
import com.lansalix.ad.bean.response.LoginResult
import com.lansalix.ad.bean.response.SingleAdDetailBean
import com.lansalix.ad.bean.response.UploadSpeechResult
import com.lansalix.ad.replacelib.ofs.ApiConfig
import com.lansalix.ad.replacelib.ofs.AppUtils
import com.lansalix.ad.replacelib.ofs.DataCallback
import com.lansalix.ad.replacelib.ofs.DeviceInfo
import com.lansalix.ad.replacelib.ofs.GsonUtils
import com.lansalix.ad.replacelib.ofs.LoadingDialog
import com.lansalix.ad.replacelib.ofs.OaidInitTask
import com.lansalix.ad.replacelib.ofs.OaidListener
import com.lansalix.ad.replacelib.ofs.SdkConfig
import com.lansalix.ad.replacelib.ofs.SdkFlags
import com.lansalix.ad.ui.activity.SpeechVoiceActivity
import com.lansalix.ad.ui.activity.SpeechWebLocationActivity
import okhttp3.OkHttpClient
import http.HttpManager
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import java.util.UUID
import java.util.concurrent.TimeUnit

class SpeechVoice {
    companion object {

        /**
         * Set by loadRewardVoiceAd and called with ERROR_LOGIN when login or the detail request
         * fails; it may be null, so every call goes through a safe call.
         */
        var mVoiceResultListener: IVoiceResultListener? = null

        /**
         * Replaced on each checkAdSpeechStatus call; whichever listener is stored when a response
         * arrives is the one notified.
         */
        var mVoiceCheckStatusListener: IVoiceCheckStatusListener? = null

        /**
         * Zero counts as not configured: checkParams rejects a login while it is 0.
         */
        internal var mAppId = 0
        private var mAppSecret = ""
        private var mUserAge = 0
        private var mSex = 0

        private var mImei = ""

        /**
         * Throws IllegalAccessException if read before init has stored the application;
         * downloadPath, login and readOrCreateUuid all read it.
         */
        val application: Application
            get() = mApplication ?: throw IllegalAccessException("mApplication 初始化失败")

        val activity: Activity?
            get() = mActivity

        /**
         * Sent as-is in the check-status and login requests; it stays empty until refreshOaid sets
         * it.
         */
        var mOaid = ""

        // 登录返回，才能再次登录
        private var mLoginBack = true

        /**
         * Set only when a detail response opens SpeechVoiceActivity (mOpenPageFlag 2).
         */
        internal var mCurrentAdDetailBean: SingleAdDetailBean? = null

        val downloadPath: String
            get() {
                // Prefers the app-specific Downloads directory, used only if getExternalFilesDir
                // returns one that exists; otherwise a fixed path under shared external storage is
                // used, so the result is never empty.
                var path: String? = null
                application.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                    ?.let {
                        if (it.exists()) {
                            path = it.absolutePath
                        }
                    }
                if (TextUtils.isEmpty(path)) {
                    path =
                        Environment.getExternalStorageDirectory().absolutePath + "/Android/data/ywsdk"
                }
                // Safe to force here because one of the two branches above has assigned path.
                return path!!
            }
        private var mAppBuilder = StringBuffer()

        private var mActivity: Activity? = null
        /**
         * JvmField exposes the field directly to Java; UserAgentInterceptor also reads it to get
         * the default User-Agent.
         */
        @JvmField
        internal var mApplication: Application? = null

        /**
         * 广告平台
         */
        internal var mVoicePlatForm = 1


        internal var mMediaUserId = ""
        var mSpeechReward = ""
        var mCallBackType = 1

        /**
         * When false, showLoading returns at once, so later loadRewardVoiceAd calls show no
         * dialog.
         */
        private var mNeedShowDialog = true
        /**
         * Chooses what a successful login does: 2 fetches detail and opens SpeechVoiceActivity, 3
         * fetches detail and opens SpeechWebLocationActivity, any other value only closes the
         * loading dialog.
         */
        var mOpenPageFlag = 2

        private var mLoadingDialog: LoadingDialog? = null

        internal var showSpeechVoiceDialog: Boolean = false

        /**
         * Passed to voiceError when either the login or the detail request fails.
         */
        const val ERROR_LOGIN = 1001
        const val ERROR_VOICE = 4001


        fun setDebugMode(debug: Boolean) {
            SdkConfig.debugMode = debug
        }

        fun setShowToast(show: Boolean) {
            SdkConfig.showToast = show
        }

        /**
         * 初始化sdk
         */
        fun init(
            application: Application,
            appId: Int,
            appSecret: String
        ) {
            // Must run before any other call, since application throws until mApplication is set
            // here.
            mApplication = application
            mAppId = appId
            mAppSecret = appSecret

            FileDownloader.setup(application)
            // 初始化网络请求
            initOkHttpSetting()

            // Resets the stored has_upload_package value to an empty string on every init.
            AppUtils.putSp("has_upload_package", "")
        }

        /**
         * 设置当前广告平台
         */
        fun setVoicePlatform(voicePlatform: Int) {
            mVoicePlatForm = voicePlatform
        }

        fun refreshImei(imei: String) {
            mImei = imei
        }

        fun refreshOaid(oaid: String) {
            mOaid = oaid
        }

        /**
         * 主动刷新appSecret
         */
        fun refreshAppSecret(appSecret: String) {
            mAppSecret = appSecret
        }

        /**
         * 主动刷新appId
         */
        fun refreshAppId(appId: Int) {
            mAppId = appId
        }

        /**
         * 核对当前用户是否能领取语音广告奖励
         */
        fun checkAdSpeechStatus(
            activity: Activity,
            mediaUserId: String,
            reward: String,
            userAge: Int,
            sex: Int,
            listener: IVoiceCheckStatusListener
        ) {
            // Overwrites the same shared user fields that loadRewardVoiceAd sets.
            mMediaUserId = mediaUserId
            mSpeechReward = reward
            mUserAge = userAge
            mSex = sex

            mVoiceCheckStatusListener = listener
            // Unlike login, this request leaves mLoginBack and the loading dialog alone, so it can
            // run while a login is pending.
            val url =
                ApiConfig.checkStatusUrl
            val imei = DeviceInfo.getImei(activity)

            val request = CheckStatusInfo(mAppId, mOaid, imei, mAppSecret, mediaUserId, mUserAge, mSpeechReward, mSex)
            AppUtils.request(
                url,
                GsonUtils.toJson(request),
                object : DataCallback {
                    override fun getDataSuccess(data: Any?) {
                        // Success is reported only when the body parsed as UploadSpeechResult and
                        // data.adIsExist is true; a null body, another type or a false or null
                        // flag all fall through to checkStatusFail.
                        val result = data as? UploadSpeechResult
                        if (result != null) {
                            if (result.data?.adIsExist == true) {
                                mVoiceCheckStatusListener?.checkStatusSuccess()
                                return
                            }
                        }
                        mVoiceCheckStatusListener?.checkStatusFail()
                    }

                    override fun getDataFail(error: String?, code: Int) {
                        mVoiceCheckStatusListener?.checkStatusFail()
                        if (SdkConfig.showToast) {
                            error?.let {
                                AppUtils.showError(it)
                            }
                        }
                    }
                },
                UploadSpeechResult::class.java
            )
        }

        /**
         * 领取语音广告奖励
         */
        @JvmOverloads
        fun loadRewardVoiceAd(
            activity: Activity,
            mediaUserId: String,
            rewardStr: String,
            userAge: Int,
            sex: Int,
            voiceResultListener: IVoiceResultListener? = null
        ) {

            // Stored before showLoading, which needs it as the dialog's host.
            mActivity = activity
            showLoading()
            mVoiceResultListener = voiceResultListener
            mMediaUserId = mediaUserId
            mSpeechReward = rewardStr
            mUserAge = userAge
            mSex = sex

            // If a previous login has not answered yet, login returns without a request. The
            // loading dialog shown above then stays open until that login answers.
            login(activity)
        }

        /**
         * 校验必填参数
         */
        private fun checkParams(): Boolean {

            // Credentials are checked before user fields, so when both are wrong only the
            // appid/appSecret error is shown; true is returned only when all four fields are set.
            var error = ""

            when {
                TextUtils.isEmpty(mAppSecret) || mAppId == 0 -> {
                    error = "appid或者appSecret输入有误"
                }
                TextUtils.isEmpty(mMediaUserId) || TextUtils.isEmpty(mSpeechReward) -> {
                    error = "用户id和用户奖励不能为空"
                }
                else -> {
                    return true
                }
            }

            AppUtils.showError(error)
            return false
        }

        /**
         * 是否显示加载弹窗
         */
        fun setNeedShowDialogStart(needShowDialog: Boolean) {
            mNeedShowDialog = needShowDialog
        }


        /**
         * 初始化网络请求配置
         */
        private fun initOkHttpSetting() {
            // 设置OKHttp请求超时时间
            val okhttpBuilder = OkHttpClient.Builder()
                .connectTimeout(20 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(20 * 1000, TimeUnit.MILLISECONDS)
                .writeTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                .addInterceptor(UserAgentInterceptor.instance)
            // Replaces the client HttpManager uses: 20 s connect and read, 30 s write, and every
            // request passes through UserAgentInterceptor.
            HttpManager.setOkHttpClient(okhttpBuilder.build())
        }

        /**
         * 登录
         */
        private fun login(activity: Activity) {
            // False means a login is still waiting for its answer, so a second call does nothing.
            if (!mLoginBack) {
                return
            }

            // The dialog shown by loadRewardVoiceAd is closed here, as no request will follow.
            if (!checkParams()) {
                dismissLoading()
                return
            }

            val requestUrl =
                ApiConfig.loginUrl

            // The three permission checks become 0/1 flags in the request; the IMEI is read only
            // when READ_PHONE_STATE is granted, otherwise an empty string is sent.
            val isRecord = ContextCompat.checkSelfPermission(
                application,
                Manifest.permission.RECORD_AUDIO
            ) == PackageManager.PERMISSION_GRANTED
            val isPhoneState = ContextCompat.checkSelfPermission(
                application,
                Manifest.permission.READ_PHONE_STATE
            ) == PackageManager.PERMISSION_GRANTED
            val isStorage = ContextCompat.checkSelfPermission(
                application,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED

            val imei = if (isPhoneState) DeviceInfo.getImei(activity = activity) else ""

            val requestJson = GsonUtils.toJson(
                LoginInfo(
                    imei = imei,
                    oaid = mOaid,
                    appId = mAppId,
                    appSecret = mAppSecret,
                    mediaUserId = mMediaUserId,
                    userAge = mUserAge,
                    sex = mSex,
                    speechReward = mSpeechReward,
                    androidReadWriteState = if (isStorage) 1 else 0,
                    androidPhoneState = if (isPhoneState) 1 else 0,
                    androidRecord = if (isRecord) 1 else 0,
                    androidDid = readOrCreateUuid().toString(),
                    androidAnid = DeviceInfo.getDeviceId(activity = activity)
                )
            )

            // Cleared just before sending and set back to true in both callbacks.
            mLoginBack = false
            AppUtils.request(
                requestUrl,
                requestJson,
                object : DataCallback {
                    override fun getDataSuccess(data: Any?) {
                        // Reset before getDetailData starts, and reset again when the detail
                        // request answers.
                        mLoginBack = true
                        if (data is LoginResult) {
                            // The token stored here is what checkLogin reads.
                            AppUtils.putSp("speech_token", data.data?.token)
                            AppUtils.putSp("speech_is_new_user", data.data?.isNewUser)
                            AppUtils.putSp("speech_track_id", data.data?.trackId)

                            AppUtils.putSp("channel_app_name", data.data?.resourceName)
                            AppUtils.putSp("channel_app_logo", data.data?.resourceLogo)

                            // With the default flag of 2, detail is fetched and
                            // SpeechVoiceActivity opens; for 2 and 3 the dialog is not dismissed
                            // in this callback.
                            when (mOpenPageFlag) {
                                2 -> {
                                    getDetailData()
                                }
                                3 -> {
                                    getDetailData()
                                }
                                else -> dismissLoading()
                            }
                        }
                    }

                    override fun getDataFail(error: String?, code: Int) {
                        dismissLoading()
                        // Sent with an empty message; only the code tells the listener what
                        // failed.
                        mVoiceResultListener?.voiceError(ERROR_LOGIN, "")
                        mLoginBack = true
                        if (SdkConfig.showToast) {
                            error?.let {
                                AppUtils.showError(it)
                            }
                        }
                    }
                },
                LoginResult::class.java
            )
        }

        /**
         * Returns an id kept in files: without WRITE_EXTERNAL_STORAGE one hidden file in the app's
         * Documents directory, with it three copies under the storage root, Android and DCIM. Any
         * exception is printed and whatever the builder holds is returned, possibly empty.
         */
        private fun readOrCreateUuid(): StringBuilder {
            val sb = StringBuilder()
            // 首先检测是否有sd卡读写权限
            if (ContextCompat.checkSelfPermission(
                    application,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                try {
                    val fileSave =
                        File(application.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), ".xz.txt")
                    // The first call writes a new random UUID; later calls read it back, so the id
                    // stays the same.
                    if (!fileSave.exists()) {

                        // 说明都没有创建过，所以创建后再写
                        val uuid = UUID.randomUUID().toString()
                        writeText(fileSave, uuid)
                        sb.append(uuid)

                    } else if (fileSave.exists()) {

                        //说明fileSave有存，读出来就是了
                        readAll(fileSave, sb)
                    }
                } catch (throwable: Throwable) {
                    throwable.printStackTrace()
                }
            } else {
                try {
                    val fileSaveA =
                        File(Environment.getExternalStorageDirectory().absolutePath, ".xz.txt")
                    val fileSaveB = File(
                        Environment.getExternalStorageDirectory().absolutePath + File.separator + "Android",
                        ".xz.txt"
                    )
                    val fileSaveC = File(
                        Environment.getExternalStorageDirectory().absolutePath + File.separator + "DCIM",
                        ".xz.txt"
                    )
                    // Example: if only the DCIM copy exists, A is missing and B is checked then
                    // skipped, so C is read; missing copies are not rewritten.
                    if (!fileSaveA.exists() && !fileSaveB.exists() && !fileSaveC.exists()) {

                        //说明三个路径都没存过uuid，那就生成一个，写到3个固定的地方
                        val uuid = UUID.randomUUID().toString()
                        writeText(fileSaveA, uuid)
                        writeText(fileSaveB, uuid)
                        writeText(fileSaveC, uuid)
                        sb.append(uuid)
                    } else if (!fileSaveA.exists()) {

                        //说明fileSaveA没有存，那么A-B和A-C总有一个会有，读出来就是了
                        if (fileSaveB.exists()) {
                            readAll(fileSaveB, sb)
                        } else if (fileSaveC.exists()) {
                            readAll(fileSaveC, sb)
                        }
                    } else {

                        //说明fileSaveA有存，读出来就是了
                        readAll(fileSaveA, sb)
                    }
                } catch (throwable: Throwable) {
                    throwable.printStackTrace()
                }
            }
            return sb
        }

        /**
         * FileWriter opens in overwrite mode, so the file ends up holding only text.
         */
        @Throws(IOException::class)
        private fun writeText(file: File, text: String) {
            // use closes the writer also when append or flush throws.
            FileWriter(file).use { fileWriter ->
                fileWriter.append(text)
                fileWriter.flush()
            }
        }

        @Throws(IOException::class)
        private fun readAll(file: File, sb: StringBuilder) {
            // Lines are joined with no separator, so a one-line UUID file yields exactly the UUID.
            val reader = BufferedReader(FileReader(file))
            reader.forEachLine {
                sb.append(it)
            }
            reader.close()
        }

        /**
         * 获取广告详情数据
         */
        private fun getDetailData() {
            // Posts an empty body; the response is parsed as SingleAdDetailBean.
            val requestUrl = ApiConfig.detailUrl
            AppUtils.request(requestUrl, "", object : DataCallback {
                override fun getDataSuccess(data: Any?) {
                    mLoginBack = true
                    // With no host activity nothing can be started, so the response is ignored.
                    if (mActivity == null) {
                        return
                    }
                    // The loading dialog is not dismissed anywhere in this success path.
                    when (mOpenPageFlag) {
                        2 -> {
                            data?.let {
                                // Kept in mCurrentAdDetailBean and passed to the activity with 0
                                // as the third argument.
                                mCurrentAdDetailBean = it as SingleAdDetailBean
                                SpeechVoiceActivity.start(activity!!, mCurrentAdDetailBean!!, 0)
                            }
                        }
                        3 -> {
                            data?.let {
                                SpeechWebLocationActivity.start(
                                    activity!!,
                                    "https://voiceh5.speechad.example/",
                                    "",
                                    "",
                                    true,
                                    it as SingleAdDetailBean, null, showRootLayout = true
                                )
                            }
                        }
                    }
                }

                // Like login failure, this closes the loading dialog and reports ERROR_LOGIN.
                override fun getDataFail(error: String?, code: Int) {
                    mLoginBack = true
                    dismissLoading()
                    mVoiceResultListener?.voiceError(ERROR_LOGIN, "")
                    if (SdkConfig.showToast) {
                        error?.let {
                            AppUtils.showError(it)
                        }
                    }
                }
            }, SingleAdDetailBean::class.java)
        }


        /**
         * 关闭加载dialog
         */
        fun dismissLoading() {
            // The dialog is dismissed but the reference kept; an exception from dismiss is printed
            // and ignored.
            if (mLoadingDialog != null) {
                try {
                    mLoadingDialog?.dialog?.dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * 展示一个正在加载的dialog
         */

        private fun showLoading() {
            if (!mNeedShowDialog) {
                return
            }
            AppUtils.log("显示")
            // Needs a live host activity; with none, or a destroyed one, no dialog is created.
            val hostActivity: Activity = mActivity ?: return
            if (hostActivity.isDestroyed) return
            // Any previous dialog is closed before the reference is replaced, so at most one stays
            // open.
            dismissLoading()
            mLoadingDialog = LoadingDialog(hostActivity, "努力加载中")
            mLoadingDialog?.let {
                it.dialog?.show()
            }
        }

        /**
         * 判断用户是否已登录
         */
        fun checkLogin(): Boolean {
            // True when a login has saved a non-empty token; the default empty string means none
            // has. The cast throws if a non-String value is stored under the key.
            val token = AppUtils.getSp("speech_token", "")
            return !TextUtils.isEmpty(token as String)
        }

        /**
         * Requires init to have run. A Throwable from InitSdk is only logged; if SdkFlags.oaid
         * reports support, OaidInitTask is posted to run after 2 seconds on the calling thread's
         * Looper.
         */
        private fun initOaid() {
            val application = mApplication!!
            try {
                MdidSdkHelper.InitSdk(application, true, OaidListener)
            } catch (throwable: Throwable) {
                AppUtils.log("未检测到您集成OAID SDK包")
            }

            if (SdkFlags.oaid.isSupported) {
                Handler().postDelayed(OaidInitTask(application), 2000L)
            }
        }
    }

}
