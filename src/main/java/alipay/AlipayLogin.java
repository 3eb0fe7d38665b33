/*
 * Runs one Alipay authorisation per call in three steps: a server request for the signed auth
 * string, then the blocking authV2 call on a new thread, then a hop back to the UI thread where
 * the result picks a login or a binding. The boolean login is carried unchanged through
 * queryAuthInfo and auth, so start and login differ only in that flag. A server answer that is not
 * ok, or an authorisation with any status other than AUTH_SUCCESS, ends the flow with no message;
 * only a network failure shows a toast.
 */
package alipay;

import android.app.Activity;

import com.alipay.sdk.app.AuthTask;
import com.fenrania.tjapp.network.RetrofitService;
import com.fenrania.tjapp.network.request.AppApi;
import com.fenrania.tjapp.network.request.RspModel;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.auth.AuthInfo;
import app.support.PrefUtil;
import app.support.UserApiClient;
import app.util.ToastUtil;

/**
 * Alipay authorisation: the signed auth string comes from the server (queryAuthInfo), AuthTask
 * runs off the main thread, and an authorised answer goes to UserApiClient on the main thread:
 * start() binds the Alipay account, login() logs in with it.
 */
public class AlipayLogin {
    /**
     * Compared with the resultStatus that AuthInfo reads from the authV2 map; any other status
     * ends the flow without a message.
     */
    private static final String AUTH_SUCCESS = "9000";

    public Activity activity;

    public AlipayLogin(Activity activity) {
        this.activity = activity;
    }

    // 绑定支付宝
    public void start() {
        queryAuthInfo(false);
    }

    // 支付宝登录
    public void login() {
        queryAuthInfo(true);
    }

    /**
     * The stored userId goes out as 0 when none is stored; the data of an ok response is turned
     * into text with toString() and used unchanged as the auth string.
     */
    public final void queryAuthInfo(final boolean login) {
        AppApi appApi = RetrofitService.getInstance().create(AppApi.class);
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", PrefUtil.getInt("userId", 0));
        appApi.queryAuthInfo(params).enqueue(new Callback<RspModel>() {
            @Override
            public void onFailure(Call<RspModel> call, Throwable t) {
                ToastUtil.show("服务器异常!!!");
            }

            @Override
            public void onResponse(Call<RspModel> call, Response<RspModel> response) {
                RspModel rspModel = response.body();
                if (rspModel != null && rspModel.isOk() && rspModel.getData() != null) {
                    auth(rspModel.getData().toString(), login);
                }
            }
        });
    }

    /**
     * authV2 blocks until the user leaves the Alipay screen, so it runs on its own thread; the
     * result is handed back through runOnUiThread before UserApiClient gets the activity.
     */
    public final void auth(final String authInfo, final boolean login) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AuthTask authTask = new AuthTask(activity);
                Map<String, String> result = authTask.authV2(authInfo, true);
                final AuthInfo info = new AuthInfo(result);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (AUTH_SUCCESS.equals(info.getResultStatus())) {
                            if (login) {
                                UserApiClient.loginWithAlipay(info, activity, true);
                            } else {
                                UserApiClient.bindAlipay(info, activity);
                            }
                        }
                    }
                });
            }
        }).start();
    }
}
