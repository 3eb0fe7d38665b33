/*
 * Reports an ad event of the given type, together with the stored user id and OAID, through an
 * asynchronous call. The server reply is ignored.
 */
package app.support;

import android.util.Log;

import com.fenrania.tjapp.network.RetrofitService;
import com.fenrania.tjapp.network.request.AppApi;
import com.fenrania.tjapp.network.request.RspModel;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 事件记录
 */
public class EventLogger {
    public static void reportAdCallback(String type) {

        Integer userId = PrefUtil.getInt("userId", 0);

        // A missing id reads as the default 0, which passes this check, because only negative ids
        // stop here.
        if (userId == null || userId < 0) {
            Log.d("callback", "callBack: 未登陆");
            return;
        }
        // This uses the "oaid" key, not the "loginoaid" key that AppListUtil reads.
        String oaid = PrefUtil.getString("oaid", "");

        // With no stored OAID, or an empty one, nothing is sent.
        if (oaid == null || oaid.equals("")) {
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("oaid", oaid);
        params.put("type", type);

        RetrofitService.getInstance().create(AppApi.class).adCallBack(params).enqueue(new Callback<RspModel>() {
            @Override
            public void onResponse(Call<RspModel> call, Response<RspModel> response) {

            }

            @Override
            public void onFailure(Call<RspModel> call, Throwable t) {
                Log.d("CallBack", "onFailure: 回调失败");
            }
        });
    }
}
