package com.fenrania.tjapp;

import android.app.Application;
import android.content.Context;

import com.liulishuo.filedownloader.FileDownloader;

import net.jalvovia.FileSizeTier;

import app.support.PrefUtil;
import config.AppConfig;

public class MyApplication extends Application {

    /**
     * The application context behind PrefUtil and ToastUtil; null until onCreate runs.
     */
    private static Context context;

    /**
     * The id of the logged-in user (the media user id); 0 until a login or the stored "userId"
     * sets it.
     */
    public static Integer mediaUserId = 0;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // Seeded on every start, so the stored JXW values match AppConfig.
        initJxwConfig();
        // FileDownloader is set up here, before any DownloadManager.download call.
        FileDownloader.setupOnApplicationOnCreate(this)
                .connectionCountAdapter(new FileSizeTier())
                .commit();
    }

    /**
     * Seeds the JXW media id and token into the prefs; called again after the prefs are cleared.
     */
    public static void initJxwConfig() {
        PrefUtil.putString("jxwMid", AppConfig.jxwMid);
        PrefUtil.putString("jxwToken", AppConfig.jxwToken);
    }
}
