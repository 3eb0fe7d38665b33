/*
 * Builds the settings screen: initView wires the back icon, the logout button and each settings
 * row to this activity's onClick, and initData fills in the app version and the current cache
 * size. onClick dispatches by view id to small helpers that clear the cache, check for updates,
 * open a web page, show the bind-friend popup, open the feedback screen or log out. Logging out
 * clears nothing here; it hands a result intent with a loginOut flag back to the caller and
 * finishes. The logout button's visibility is decided once, from two preferences read when the
 * view is set up.
 */
package com.fenrania.tjapp.model.me;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import base.BaseActivity;

import com.fenrania.tjapp.R;
import com.fenrania.tjapp.model.home.HomeActivity;

import app.popup.BindFriendPopup;

import app.support.AppUpdater;
import app.support.PrefUtil;

import util.CacheUtils;
import app.util.ToastUtil;

import app.web.WebLauncher;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Made INVISIBLE rather than GONE when hidden, so it keeps its space in the layout.
     */
    public Button logoutButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    public void initData() {
        String pkName = this.getPackageName();
        try {
            // The package lookup is on this app's own package name; the checked
            // NameNotFoundException is what forces the surrounding try.
            String versionName = this.getPackageManager()
                    .getPackageInfo(pkName, 0).versionName;
            // With a null versionName the label keeps whatever text the layout gives it.
            if (versionName != null) {
                TextView ver = findViewById(R.id.version);
                ver.setText(versionName + "");
            }
            // The cache size is read inside the same try, so if the package lookup throws, the
            // cache size label is left unset too.
            String cacheSize = CacheUtils.getCacheSize(this);
            TextView cacheSizeView = findViewById(R.id.cacheSize);
            cacheSizeView.setText(cacheSize);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initView() {
        findViewById(R.id.back_iv).setOnClickListener(this);
        // 退出登录
        logoutButton = findViewById(R.id.logout_btn);
        // Both flags default to false when missing, so on a fresh install the user counts as
        // logged out and the button is hidden.
        Boolean bLogin = PrefUtil.getBoolean("isLogin", false);
        Boolean nooaid = PrefUtil.getBoolean("nooaid", false);
        // Hidden when logged out, and also when nooaid is true even if logged in.
        if (!bLogin || nooaid) {
            logoutButton.setVisibility(View.INVISIBLE);
        }
        logoutButton.setOnClickListener(this);
        findViewById(R.id.bind_friend).setOnClickListener(this);
        // 页面 点击 - view
        findViewById(R.id.clear).setOnClickListener(this);
        findViewById(R.id.update).setOnClickListener(this);
        findViewById(R.id.userxy).setOnClickListener(this);
        findViewById(R.id.userys).setOnClickListener(this);
        findViewById(R.id.authority).setOnClickListener(this);
        findViewById(R.id.usersdk).setOnClickListener(this);
        findViewById(R.id.suggestions).setOnClickListener(this);
    }


    // 清理缓存
    public final void clearCache() {
        CacheUtils.clearCache(this);
        // Re-read after clearing so the label shows what remains rather than the size from before.
        String cacheSize = CacheUtils.getCacheSize(this);
        ToastUtil.showToast("");
        TextView cacheSizeView = findViewById(R.id.cacheSize);
        cacheSizeView.setText(cacheSize);
    }


    // 打开指定URL
    public final void openWebPage(String url) {
        WebLauncher.open(this, url);
    }


    // 点击事件响应
    @Override
    public void onClick(View v) {
        // Ids not listed fall to default and are ignored.
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.update:
                AppUpdater.checkUpdate(this);
                break;
            case R.id.userxy://用户协议
                openWebPage("");
                break;
            case R.id.userys://隐私
                openWebPage("");
                break;
            case R.id.authority://权限说明
                openWebPage("");
                break;
            case R.id.usersdk://第三方收集信息
                openWebPage("");
                break;
            case R.id.clear://清理缓存
                clearCache();
                break;
            case R.id.logout_btn://退出登录
                logout();
                break;
            case R.id.suggestions://意见反馈
                openOpinion();
                break;
            case R.id.bind_friend://绑定好友弹框
                showBindDialog();
                break;
            default:
                break;
        }
    }

    // 退出登录
    public void logout() {
        Intent intent = new Intent();
        intent.putExtra("loginOut", true);
        // The constant is passed as the result code, not a request code, so the caller has to test
        // resultCode against LOGINOUT_REQUEST_CODE; the extra carries true.
        setResult(HomeActivity.LOGINOUT_REQUEST_CODE, intent);
        finish();
    }

    // 绑定好友弹框
    public final void showBindDialog() {
        BindFriendPopup bindPopup = new BindFriendPopup(this);
        bindPopup.setFocusable(true);
        bindPopup.show();
    }

    // 打开意见反馈
    public final void openOpinion() {
        // Started with request code 0; this class defines no result handling for it.
        startActivityForResult(new Intent(this, OpinionActivity.class), 0);
    }


}
