/*
 * Retrofit interface whose five methods each send a caller-built map as URL query parameters and
 * return an unexecuted Call of RspModel.
 */
package com.fenrania.tjapp.network.request;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface AppApi {
    @GET("appData/queryAlipayAuthInfo")
    Call<RspModel> queryAuthInfo(@QueryMap Map<String, Object> params);

    @GET("adnotice/callback")
    Call<RspModel> adCallBack(@QueryMap Map<String, Object> params);

    @POST("appData/checkAppData")
    Call<RspModel> checkAppData(@QueryMap Map<String, Object> params);

    @POST("appData/reflushReceived")
    Call<RspModel> reflushReceived(@QueryMap Map<String, Object> params);

    @POST("app/queryController")
    Call<RspModel> queryController(@QueryMap Map<String, Object> params);
}
