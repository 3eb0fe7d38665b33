/*
 * A single shared instance starts an APK download per call, written to the app's external
 * Downloads folder under the given or URL-derived name. Before the download starts, an
 * InstallReceiver is registered for package-added broadcasts; on completion the receiver learns
 * the archive's package name and is armed, the callback gets the path and the installer opens.
 * onInstalled fires only for a matching added package after completion. On a download error the
 * receiver is unregistered and onDownLoadFail receives the path, not a message.
 */
package com.fenrania.tjapp.down;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

/**
 * Downloads an APK with FileDownloader into the app's own storage, reports progress, success and
 * failure, opens the system installer through the FileProvider and reports onInstalled when the
 * downloaded package has been added.
 */
public class DownloadManager {
    /**
     * Must match the authority of the app's declared FileProvider, or getUriForFile throws
     * IllegalArgumentException.
     */
    public static final String AUTHORITY = "com.fenrania.tjapp.fileprovider";

    private static DownloadManager instance;

    public interface DownloadCallback {
        void onDownLoadSuccess(String path);

        void onDownLoadFail(String info);

        void onProgress(String path, int percent);

        void onInstalled();
    }

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * fileName may be "": the name then comes from the URL.
     */
    public void download(Context context, String url, String fileName, final DownloadCallback callback) {
        final Context appContext = context.getApplicationContext();
        // App-specific storage that needs no storage permission and is removed with the app; it
        // can be null when the storage is unavailable.
        File dir = appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        String name = fileName;
        if (name == null || name.equals("")) {
            name = Uri.parse(url).getLastPathSegment();
        }
        final String path = new File(dir, name).getAbsolutePath();

        // 安装完成监听，下载时注册
        final InstallReceiver receiver = new InstallReceiver(appContext, callback);
        // ACTION_PACKAGE_ADDED carries the package as a package: URI, so the filter needs the
        // "package" scheme to match at all.
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        appContext.registerReceiver(receiver, filter);

        FileDownloader.getImpl().create(url)
                .setPath(path)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // totalBytes is 0 or negative while the size is unknown; the 100L makes
                        // the product a long so large files do not overflow int. Example:
                        // 30,000,000 of 60,000,000 bytes gives 50, where the int product would
                        // have overflowed.
                        if (totalBytes > 0) {
                            callback.onProgress(path, (int) (soFarBytes * 100L / totalBytes));
                        }
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        // getPackageArchiveInfo reads the package name from the APK on disk and
                        // yields null for a file it cannot parse.
                        PackageInfo info = appContext.getPackageManager().getPackageArchiveInfo(path, 0);
                        receiver.packageName = info != null ? info.packageName : null;
                        // Set before install() opens the installer, so a package-added broadcast
                        // that arrives afterwards is not ignored.
                        receiver.downloaded = true;
                        callback.onDownLoadSuccess(path);
                        install(appContext, path);
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        // Unregistered here so a failed download leaves no receiver behind; the
                        // path, not an error text, goes to onDownLoadFail.
                        appContext.unregisterReceiver(receiver);
                        callback.onDownLoadFail(path);
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                    }
                })
                .start();
    }

    // 调起系统安装
    public void install(Context context, String path) {
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because context may be the application context, which cannot start an
        // activity without it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, AUTHORITY, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Waits for the downloaded package to be added; a file whose package name cannot be read is
     * matched by the first package added after the download.
     */
    private static class InstallReceiver extends BroadcastReceiver {
        private final Context appContext;
        private final DownloadCallback callback;
        String packageName;
        boolean downloaded;

        InstallReceiver(Context appContext, DownloadCallback callback) {
            this.appContext = appContext;
            this.callback = callback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before completed() sets downloaded, such as other apps being
            // installed, are ignored.
            if (!downloaded || intent.getData() == null) {
                return;
            }
            // Example: package:com.example.app gives com.example.app.
            String added = intent.getData().getSchemeSpecificPart();
            if (packageName == null || packageName.equals(added)) {
                // Unregistered on the first match so onInstalled fires once per download.
                appContext.unregisterReceiver(this);
                callback.onInstalled();
            }
        }
    }
}
