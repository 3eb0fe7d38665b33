/*
 * Serves as the WeChat SDK's callback activity: onCreate and onNewIntent hand the delivering
 * intent to WXUtil's shared IWXAPI, which dispatches to onReq or onResp. Only a SendAuth response
 * with ERR_OK is acted on, split by the state string WXUtil attached. The activity finishes after
 * each request or response it handles.
 */
package com.fenrania.tjapp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenrania.tjapp.model.money.MoneyActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import app.support.UserApiClient;

/**
 * Receives WeChat's reply to the SendAuth requests sent by WXUtil: a login code goes to
 * UserApiClient.loginWithWechat with the activity that asked, a binding code goes to
 * MoneyActivity (singleTop) as the "bindCode" extra.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on WXUtil.regToWx having run in this process, since api is only assigned there.
        WXUtil.api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() matching the newest delivery when this instance is reused.
        setIntent(intent);
        WXUtil.api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            if (WXUtil.STATE_BIND.equals(authResp.state)) {
                Intent intent = new Intent(this, MoneyActivity.class);
                intent.putExtra("bindCode", authResp.code);
                // With CLEAR_TOP and SINGLE_TOP, an existing MoneyActivity in the task is reused
                // and gets the code in onNewIntent; screens above it are closed.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } else if (WXUtil.STATE_LOGIN.equals(authResp.state)) {
                // loginContext is whatever WXUtil.login stored last. A cancelled or failed
                // authorisation never reaches either branch.
                UserApiClient.loginWithWechat(authResp.code, WXUtil.loginContext, true);
            }
        }
        finish();
    }
}
