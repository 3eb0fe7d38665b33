/*
 * Compares the installed versionName with the androidVersion returned by the server and, when they
 * differ, may show an update prompt whose Update button downloads from androidUpdateUrl. The check
 * runs asynchronously and uses the first two version numbers to decide whether the update is
 * forced. A forced prompt has no Cancel button, and after Update is tapped a wait dialog without
 * buttons follows it. When a forced download fails, downloadApk opens the prompt again. Both
 * dialogs consume back presses and ignore touches outside them.
 */
package app.support;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;

import com.fenrania.tjapp.down.DownloadManager;
import com.fenrania.tjapp.network.RetrofitService;
import com.fenrania.tjapp.network.request.AppApi;
import com.fenrania.tjapp.network.request.RspModel;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import app.util.ToastUtil;

import com.google.gson.internal.LinkedTreeMap;

public class AppUpdater {

    public static void checkUpdate(Context context) {
        checkUpdateWithFlag(context, true);
    }

    /**
     * Nothing is shown, not even a toast, when the two version strings are equal.
     */
    public static void checkUpdateWithFlag(Context context, Boolean showOptional) {
        String version = null;
        try {
            // If the lookup throws, the trace is printed and version stays null.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // An unreassigned copy, so the anonymous callback may capture it.
        String finalVersion = version;
        Call<RspModel> call = RetrofitService.getInstance().create(AppApi.class).queryController(new HashMap<>());

        call.enqueue(new Callback<RspModel>() {
            @Override
            public void onFailure(Call<RspModel> call, Throwable t) {

                ToastUtil.show("服务器异常!!!");

            }

            @Override
            public void onResponse(Call<RspModel> call, Response<RspModel> response) {
                RspModel resp = response.body();
                if (resp != null && resp.isOk()) {
                    // Gson decodes an untyped JSON object as a LinkedTreeMap, hence the cast.
                    LinkedTreeMap dataMap = (LinkedTreeMap) resp.getData();
                    String onlineVersion = dataMap.get("androidVersion").toString();
                    // Any textual difference, higher or lower, goes on to the numeric check.
                    if (!onlineVersion.equals(finalVersion)) {
                        String url = dataMap.get("androidUpdateUrl").toString();
                        // Worked example: online 2.3.0 against installed 2.2.9 has equal majors
                        // and 3 > 2, so the update is forced; online 2.2.10 against 2.2.9 has
                        // equal majors and minors, so it is not forced and is shown only when
                        // showOptional is true.
                        String[] online = onlineVersion.split("\\.");
                        String[] installed = finalVersion.split("\\.");
                        /*版本映射 主版本号或次版本号升高时强制更新, 否则仅在 showOptional 为真时提示更新
                         * main.min.debug
                         * */
                        Boolean forceUpdate = Integer.parseInt(online[0]) > Integer.parseInt(installed[0]) || Integer.parseInt(online[0]) == Integer.parseInt(installed[0]) && Integer.parseInt(online[1]) > Integer.parseInt(installed[1]);

                        /*是否更新判断*/
                        if (forceUpdate || showOptional) {
                            showUpdateDialog(context, forceUpdate, url);
                        }

                    }

                } else {
                    ToastUtil.show("获取版本失败!!!");
                }
            }
        });

    }

    /**
     * forceUpdate only decides whether a failed download reopens the prompt; a successful download
     * just shows a toast.
     */
    public static void  downloadApk(Context context, String url, Boolean forceUpdate){

        DownloadManager.getInstance().download(context,url,"",new DownloadManager.DownloadCallback() {
            @Override
            public void onDownLoadSuccess(String file) {
                ToastUtil.show("下载成功");
            }

            @Override
            public void onDownLoadFail(String errorInfo) {
                ToastUtil.show("下载失败");
                // a forced update leaves the user on the wait dialog: offer the update again
                if (forceUpdate) showUpdateDialog(context, true, url);
            }

            @Override
            public void onProgress(String p, int progress) {

            }

            @Override
            public void onInstalled() {

            }
        });
    }


    /**
     * AlertDialog buttons dismiss their dialog on click, so tapping Update closes this prompt and,
     * when forced, the wait dialog takes its place.
     */
    public static void showUpdateDialog(Context context, Boolean forceUpdate, String url) {
        /*屏蔽返回键*/
        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes back events with repeat count zero so back cannot close the dialog;
                // repeated events return false and get default handling.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
                    return true;
                }
                return false;
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("有新版本,请更新!")
                .setOnKeyListener(keyListener);

        if (!forceUpdate) {
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                downloadApk(context, url, forceUpdate);     //跳转下载
                if (forceUpdate) {
                    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
                                return true;
                            }
                            return false;
                        }
                    };

                    // With no buttons and back blocked, the user cannot close this dialog with a
                    // button or a single back press.
                    AlertDialog dialog2 = new AlertDialog.Builder(context)
                            .setTitle("提示")
                            .setMessage("请等待下载完成安装!")
                            .setOnKeyListener(keyListener)
                            .show();
                    dialog2.setCanceledOnTouchOutside(false);
                }
            }
        });
        AlertDialog dialog = builder.show();
        // Outside touches would otherwise cancel the prompt, including a forced one.
        dialog.setCanceledOnTouchOutside(false);
    }



}
