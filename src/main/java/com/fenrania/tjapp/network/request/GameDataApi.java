/*
 * Retrofit interface for game listing calls: relative paths resolve against the Retrofit base URL
 * and return RspModel, except the task-data call, which returns the raw body for the caller to
 * parse itself.
 */
package com.fenrania.tjapp.network.request;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import okhttp3.ResponseBody;

public interface GameDataApi {
    @POST("appData/queryGameList")
    Call<RspModel> queryGameList(@QueryMap Map<String, Object> params);

    @POST("appData/queryGameForMe")
    Call<RspModel> queryGameForMe(@QueryMap Map<String, Object> params);

    /**
     * These three calls take no parameters, so they send no query parameters at all.
     */
    @POST("appData/queryGameType")
    Call<RspModel> queryGameType();

    @POST("appData/queryGameTag")
    Call<RspModel> queryGameTag();

    @POST("appData/queryGameTypeAndTag")
    Call<RspModel> queryGameTypeAndTag();

    // Absolute URL: this request goes to a third-party host instead of the base URL
    @GET("http://api.juxiangwan.com/home/interface/my_play")
    Call<ResponseBody> getTaskData(@QueryMap Map<String, Object> params);
}
