/*
 * Login screen with a back button and two login buttons; Alipay goes through AlipayLogin.login()
 * and WeChat through WXUtil.login, each handed this activity. The screen itself sends no request;
 * it only finishes when told to.
 */
package com.fenrania.tjapp.model.me;

import android.content.Intent;
import android.view.View;

import base.BaseActivity;

import com.fenrania.tjapp.R;
import com.fenrania.tjapp.model.home.HomeActivity;
import com.fenrania.tjapp.wxapi.WXUtil;

import alipay.AlipayLogin;

/**
 * Login with Alipay or WeChat. UserApiClient finishes it through finishWithLoginResult once the
 * server accepted the login; HomeActivity reads result 12 with "loginSuccess".
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initView() {
        findViewById(R.id.back_iv).setOnClickListener(this);
        findViewById(R.id.alipay_login).setOnClickListener(this);
        findViewById(R.id.wechat_login).setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        // The checks are separate ifs; each view id matches at most one of them.
        if (v.getId() == R.id.back_iv) {
            finish();
        }
        if (v.getId() == R.id.alipay_login) {
            // 支付宝登录
            new AlipayLogin(this).login();
        }
        if (v.getId() == R.id.wechat_login) {
            // 微信登录
            WXUtil.login(this);
        }
    }

    /**
     * Passes LOGIN_REQUEST_CODE as the result code instead of RESULT_OK, so the caller has to
     * compare the result code with it; success or failure travels only in the extra.
     */
    public void finishWithLoginResult(boolean success) {
        Intent intent = new Intent();
        intent.putExtra("loginSuccess", success);
        setResult(HomeActivity.LOGIN_REQUEST_CODE, intent);
        finish();
    }
}
