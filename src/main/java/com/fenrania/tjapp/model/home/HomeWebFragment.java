/*
 * Hosts a web page in a WebView and gives it a JavaScript bridge named "android" that can start
 * APK downloads, check whether packages are installed, open or uninstall apps and read device
 * identifiers. setUrl stores the address in URL_INTENT and pageUrl, while onPageStarted keeps
 * pageUrl on the page now loading. Every bridge method first checks isOwnPage against URL_INTENT.
 * Download events go back to the page as TMloading calls through callJs or as download_result
 * calls through invokeJSMethod, both posted to the WebView's thread.
 */
package com.fenrania.tjapp.model.home;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.component.dly.xzzq_ywsdk.YwSDK_DownloadInfo;
import com.fenrania.tjapp.R;
import com.fenrania.tjapp.down.DownloadManager;

import base.BaseFragment;

import app.support.AppUninstaller;
import app.support.DeviceUtil;
import app.support.EventLogger;
import app.support.PrefUtil;
import app.support.UserApiClient;

import com.google.gson.Gson;
import y5.AppLauncher;

public class HomeWebFragment extends BaseFragment {
    /**
     * Set in initView and nulled by cleanReload; callJs, invokeJSMethod and setUrl skip the view
     * while it is null.
     */
    private CustomWebView mWebView;

    /**
     * Last package that TMisInstallApp or isInstall found not installed; both download success
     * callbacks send this value to UserApiClient.reportDownload.
     */
    private String packageName;

    /**
     * Status codes sent as the second argument of TMloading: 1 while downloading, 2 on success, 3
     * on failure.
     */
    public static final int ON_DOWNLOAD = 1;

    public static final int DOWNLOAD_SUCCESS = 2;

    public static final int DOWNLOAD_ERROR = 3;

    /**
     * Latest percentage from a startDownloadTask download, which the page polls through
     * getDownloadProgress; it starts at 0 and changes only in that task's onProgress.
     */
    private int process = 0;

    /** The page on show: the URL this fragment loads, then each page the WebView starts. */
    private volatile String pageUrl;

    public interface WebViewJavaScriptFunction {

    }

    /**
     * Holds the placeholder "url_intent" until setUrl replaces it; initWebView loads it only once
     * it differs, and isOwnPage compares each page with it.
     */
    public String URL_INTENT = "url_intent";
    public Boolean IS_NEED_CLAER = false;

    /**
     * Prepended by invokeJSMethod to every script it builds.
     */
    private String PREFIX = "javascript:";

    @Override
    public int getLayoutId() {
        return R.layout.ac_web_layout;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        // Settings and clients must be applied after the view is found, because both helpers
        // dereference mWebView.
        mWebView = view.findViewById(R.id.web_view);
        initWebSetting();
        initWebView();
    }

    @Override
    public void initData() {

    }

    private void initWebSetting() {
        mWebView.getSettings().setBuiltInZoomControls(false);
        WebSettings mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setGeolocationEnabled(true);
        mWebSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // LOAD_NO_CACHE makes every load fetch from the network instead of the WebView cache.
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // setMixedContentMode exists only from API 21, so older devices keep the WebView default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }

    private void initWebView() {
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Tracks each navigation as it starts, so isOwnPage judges the page now loading
                // rather than the one first requested.
                pageUrl = url;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }
        });
        // If setUrl ran before the view existed, URL_INTENT differs from the placeholder and is
        // loaded here; otherwise setUrl loads it later.
        if (!URL_INTENT.equals("url_intent")) {
            mWebView.loadUrl(URL_INTENT);
        }

        mWebView.getSettings().setJavaScriptEnabled(true);

        // Registered under the name "android", so the page calls window.android.TMdownload(url)
        // and the like; WebView runs these methods on a background thread, not the UI thread.
        mWebView.addJavascriptInterface(new WebViewJavaScriptFunction() {
            @JavascriptInterface
            public void TMdownload(String url) {
                if (!isOwnPage()) return;
                Log.i("test","收到事件TMdownload");
                EventLogger.reportAdCallback("user_download");
                // Each DownloadManager event becomes a TMloading call; at 40 percent the page
                // receives TMloading('<path>',1,40).
                DownloadManager.getInstance().download(getActivity(), url, "", new DownloadManager.DownloadCallback() {
                    @Override
                    public void onDownLoadSuccess(String downloadPath) {
                        // On success the page gets status 2 with 100, and the download is reported
                        // together with the last package recorded as missing.
                        callJs(String.format("TMloading('%s',%d,%d)", downloadPath, DOWNLOAD_SUCCESS, 100));
                        UserApiClient.reportDownload(packageName,"jxw");
                        EventLogger.reportAdCallback("user_defined");
                    }

                    @Override
                    public void onDownLoadFail(String downloadPath) {
                        callJs(String.format("TMloading('%s',%d,%d)", downloadPath, DOWNLOAD_ERROR, 0));
                    }
                    @Override
                    public void onInstalled() {

                    }

                    @Override
                    public void onProgress(String downloadPath, int downloadProgress) {
                        callJs(String.format("TMloading('%s',%d,%d)", downloadPath, ON_DOWNLOAD, downloadProgress));
                    }
                });
            }

            // Returns 1 when installed and 0 otherwise; a 0 from an own page also records the
            // package for the next download report.
            @JavascriptInterface
            public int TMisInstallApp(String packageName) {
                if (!isOwnPage()) return 0;
                Log.i("test","收到事件TMisInstallApp");
                if(checkAppInstalled(packageName)){
                    return 1;
                }else{
                    HomeWebFragment.this.packageName=packageName;
                    return 0;
                }
            }

            @JavascriptInterface
            public void TMwakeApp(String packageName) {
                if (!isOwnPage()) return;
                Log.i("test","收到事件TMwakeApp");
                // Launches with flag 0 and reports the open under the "jxw" channel.
                AppLauncher.launchApp(getActivity(), packageName, 0);
                UserApiClient.reportAppOpen(packageName,"jxw");
                EventLogger.reportAdCallback("highvalue_customer");
            }

            // Polling counterpart of startDownloadTask, whose onProgress updates only the process
            // field and never calls into the page.
            @JavascriptInterface
            public int getDownloadProgress() {
                if (!isOwnPage()) return 0;
                return process;
            }


            @JavascriptInterface
            public void startDownloadTask(String json, String downloadUrl) {
                if (!isOwnPage()) return;
                Log.i("test", "startDownloadTask action = $action , data = $data");
                // The URL downloaded is taken from the parsed json, through getDownloadUrl.
                YwSDK_DownloadInfo downloadInfo = new Gson().fromJson(json, YwSDK_DownloadInfo.class);
                EventLogger.reportAdCallback("user_download");
                DownloadManager.getInstance().download(getActivity(),downloadInfo.getDownloadUrl(), "", new DownloadManager.DownloadCallback() {
                    @Override
                    public void onDownLoadSuccess(String downloadPath) {
                        invokeJSMethod("download_result", "success");
                        UserApiClient.reportDownload(packageName,"yw");
                        EventLogger.reportAdCallback("user_defined");
                    }

                    @Override
                    public void onDownLoadFail(String downloadPath) {
                        invokeJSMethod("download_result", "fail");
                    }

                    @Override
                    public void onProgress(String downloadPath, int downloadProgress) {
                        //下载中
                        process=downloadProgress;
                    }

                    @Override
                    public void onInstalled() {
                        invokeJSMethod("download_result", "installed");
                    }
                });
                // "start" is posted once the task has been handed to DownloadManager, after any
                // callback posts that download() itself may have made.
                invokeJSMethod("download_result", "start");
            }

            // Boolean form of TMisInstallApp, with the same recording of a missing package.
            @JavascriptInterface
            public boolean isInstall(String packageName) {
                if (!isOwnPage()) return false;
                Log.i("test","收到事件TMisInstallApp");
                if(checkAppInstalled(packageName)){
                    return true;
                }else{
                    HomeWebFragment.this.packageName=packageName;
                    return false;
                }
            }

            @JavascriptInterface
            public void installApp(String json) {
                if (!isOwnPage()) return;
                YwSDK_DownloadInfo downloadInfo = new Gson().fromJson(json, YwSDK_DownloadInfo.class);
                invokeJSMethod("download_result", "installed");
            }

            @JavascriptInterface
            public Boolean launchAppByPackageName(String packageName){
                if (!isOwnPage()) return false;
                Log.i("test","收到事件TMwakeApp");
                try {
                    AppLauncher.launchApp(getActivity(), packageName, 0);
                }catch (Exception e){
                    return false;
                }

                UserApiClient.reportAppOpen(packageName,"yw");
                EventLogger.reportAdCallback("highvalue_customer");
                return true;
            }

            @JavascriptInterface
            public void uninstallApplication(String packageName){
                if (!isOwnPage()) return;
                // Hands the package to AppUninstaller with the fragment's context.
                AppUninstaller.uninstallApp(getContext(), packageName);
            }

            @JavascriptInterface
            public String getOaid(){
                if (!isOwnPage()) return null;
                // OAID as stored under the preference key "oaid"; null when none is stored or the
                // page is not its own.
                return PrefUtil.getString("oaid",null);
            }

            @JavascriptInterface
            public String getImei(){
                if (!isOwnPage()) return "";
                try {
                    return DeviceUtil.getImei(getContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "";
            }

            @JavascriptInterface
            public String getImeiAll(){
                if (!isOwnPage()) return "";
                try {
                    // Both IMEIs joined by a comma; an exception from either lookup yields "".
                    return  DeviceUtil.getImei(getContext())+","+DeviceUtil.getSecondImei(getContext());
                } catch (Exception e) {
                }
                return "";
            }

        }, "android");

        // Downloads started by navigation only reach this listener, which logs the URL.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Log.i("test", "onDownloadStart: 下载-->" + url);
            }
        });

    }


    /**
     * The "android" interface answers only a page of the origin (scheme, host and port) of the URL
     * this fragment was given to load.
     */
    private boolean isOwnPage() {
        Uri page = Uri.parse(String.valueOf(pageUrl));
        Uri own = Uri.parse(URL_INTENT);
        return pageUrl != null && TextUtils.equals(page.getScheme(), own.getScheme())
                && TextUtils.equals(page.getAuthority(), own.getAuthority());
    }

    private boolean checkAppInstalled(String pkgname) {
        // Null or empty names return false without querying PackageManager.
        if (pkgname == null || pkgname.isEmpty()) {
            return false;
        }
        PackageInfo info = null;
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, which leaves info
            // null and yields false.
            info = getActivity().getPackageManager().getPackageInfo(pkgname, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info == null ? false : true;
    }


    /**
     * Clears the cache and destroys the view; afterwards callJs and invokeJSMethod do nothing, and
     * setUrl only stores the URL.
     */
    public void cleanReload() {
        if (mWebView != null) {
            mWebView.clearCache(true);
            mWebView.destroy();
            mWebView = null;
        }
    }

    public void setUrl(String url) {
        URL_INTENT = url;
        // Setting pageUrl here lets isOwnPage pass for the first page even before onPageStarted
        // fires.
        pageUrl = url;
        if (mWebView != null) {
            mWebView.loadUrl(url);
        }
    }

    public CustomWebView getWeb() {
        return mWebView;
    }


    private void callJs(String parameter) {
        if (mWebView != null) {
            // Bridge and download callbacks may run off the UI thread, and loadUrl must run on the
            // WebView's thread, so the call is posted.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    Log.i("test","javascript:" + parameter);
                    mWebView.loadUrl("javascript:" + parameter);
                }
            });
        }
    }

    /**
     * Builds javascript:name("param"), for example javascript:download_result("success"); a null
     * parameter gives name(), and the parameter is inserted without escaping.
     */
    private void invokeJSMethod(String methodName, String parameter) {
        if (mWebView != null) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    StringBuffer sb = new StringBuffer("");
                    sb.append(PREFIX);
                    sb.append(methodName);
                    sb.append("(");
                    if (parameter != null) {
                        sb.append("\"" + parameter + "\"");
                    }
                    sb.append(")");
                    mWebView.evaluateJavascript(sb.toString(), null);
                }
            });
        }
    }

}
