/*
 * Retrofit interface for account, login, binding, wallet and activity-reporting calls, each
 * sending a parameter map as URL query parameters on a POST. Calls declared with ResponseBody hand
 * back the raw response for callers to parse, while the rest are converted to RspModel. Nothing
 * here executes a request; callers must enqueue or execute the returned Call themselves.
 */
package com.fenrania.tjapp.network.request;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import okhttp3.ResponseBody;

public interface UserApi {
    @POST("app/sendVerification")
    Call<RspModel> sendVerification(@QueryMap Map<String,Object> params);

    /**
     * The login-style calls return ResponseBody rather than RspModel, so callers must handle that response
     * type separately.
     */
    @POST("app/loginForPhone")
    Call<ResponseBody> loginForPhone(@QueryMap Map<String,Object> params);

    @POST("app/login")
    Call<ResponseBody> login(@QueryMap Map<String,Object> params);

    @POST("app/login_record")
    Call<ResponseBody> loginRecord(@QueryMap Map<String,Object> params);

    @POST("app/login_app")
    Call<ResponseBody> loginApp(@QueryMap Map<String,Object> params);

    /**
     * Declared with HashMap rather than Map, so callers must pass a HashMap; Retrofit still
     * expands every entry into a query parameter and rejects a null key or value.
     */
    @POST("appData/thrLogin")
    Call<ResponseBody> thrLogin(@QueryMap HashMap<String,Object> params);

    @POST("appData/myMoney")
    Call<RspModel> myMoney(@QueryMap HashMap<String,Object> params);

    @POST("appData/myGameList")
    Call<RspModel> myGameList(@QueryMap HashMap<String,Object> params);

    @POST("appData/myWithdrawal")
    Call<RspModel> myWithdrawal(@QueryMap HashMap<String,Object> params);

    @POST("moneyData/reflushCashOut")
    Call<RspModel> reflushCashOut(@QueryMap HashMap<String,Object> params);

    @POST("app/bindingFriend")
    Call<RspModel> bindingFriend(@QueryMap HashMap<String,Object> params);

    @POST("app/getUserReceivedList")
    Call<RspModel> getUserReceivedList(@QueryMap HashMap<String,Object> params);

    /**
     * Binding returns a raw ResponseBody like the login calls, not RspModel.
     */
    @POST("appData/thrBinding")
    Call<ResponseBody> thrBinding(@QueryMap HashMap<String,Object> params);

    @POST("appData/friendList")
    Call<RspModel> friendList(@QueryMap HashMap<String,Object> params);

    @POST("appData/getThrBinding")
    Call<RspModel> getThrBinding(@QueryMap HashMap<String,Object> params);

    /**
     * The cash-out parameters travel in the URL query string like every other call here.
     */
    @POST("moneyData/cashOut")
    Call<RspModel> cashOut(@QueryMap HashMap<String,Object> params);

    @POST("appData/userOpinion")
    Call<RspModel> userOpinion(@QueryMap HashMap<String,Object> params);

    /**
     * From here the parameter type goes back to Map, so any Map implementation is accepted.
     */
    @POST("appData/userDownLoad")
    Call<RspModel> userDownLoad(@QueryMap Map<String,Object> params);

    @POST("appData/userRecommendApp")
    Call<RspModel> userRecommendApp(@QueryMap Map<String,Object> params);

    @POST("appData/userOpenApp")
    Call<RspModel> userOpenApp(@QueryMap Map<String,Object> params);

}
