/*
 * Sends the app's user-related requests to the server through UserApi and applies the replies to
 * PrefUtil keys and to whichever activity was passed in. Each request is a HashMap of parameters,
 * most of them carrying the userId read from PrefUtil (0 when absent), and is enqueued
 * asynchronously; the outer try/catch covers only building and enqueuing, while each callback
 * handles its own errors. Successful logins write the id, payUuid, code (as invCode) and isLogin,
 * and later requests read that id back as userId. The binding calls and refreshBinding keep the
 * alipay and wechart id, nickname and avatar keys in step with the server, and the cash-out calls
 * refresh MoneyActivity's bill list after any reply.
 */
package app.support;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.fenrania.tjapp.MyApplication;
import com.fenrania.tjapp.model.home.HomeActivity;
import com.fenrania.tjapp.model.me.LoginActivity;
import com.fenrania.tjapp.model.money.MoneyActivity;
import com.fenrania.tjapp.network.RetrofitService;
import com.fenrania.tjapp.network.request.RspModel;
import com.fenrania.tjapp.network.request.UserApi;

import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.google.gson.internal.LinkedTreeMap;
import app.popup.RecommendPopup;
import okhttp3.ResponseBody;
import app.auth.AuthInfo;
import app.util.ToastUtil;

public class UserApiClient {

    public static final String TAG = "l";

    public static String getTag() {
        return TAG;
    }

    public static void onHomeReady(HomeActivity activity) {
    }


    /**
     * Fire-and-forget report with pagName, type and the stored userId; network failures are
     * ignored.
     */
    public static void reportAppOpen(String pagName, String type) {
        try {
            UserApi userApi = RetrofitService.getInstance().create(UserApi.class);
            HashMap<String, Object> pamat = new HashMap<>();
            // 0 is sent when no userId is stored, for example before any login.
            Integer userId = PrefUtil.getInt("userId", 0);
            pamat.put("pagName", pagName);
            pamat.put("type", type);
            pamat.put("userId", userId);
            userApi.userOpenApp(pamat).enqueue(new Callback<RspModel>() {
                @Override
                public void onFailure(Call<RspModel> call, Throwable t) {

                }

                @Override
                public void onResponse(Call<RspModel> call, Response<RspModel> response) {
                    // The reply content is not checked; any HTTP reply just logs this line.
                    Log.i(getTag(), "open: ");
                }
            });
        } catch (Exception e) {
            Log.i(TAG, "userOpenApp: error");
        }
    }

    /**
     * Same request shape as reportAppOpen, sent through userDownLoad.
     */
    public static void reportDownload(String pagName, String type) {
        try {
            UserApi userApi = RetrofitService.getInstance().create(UserApi.class);
            HashMap<String, Object> pamat = new HashMap<>();
            Integer userId = PrefUtil.getInt("userId", 0);
            pamat.put("pagName", pagName);
            pamat.put("type", type);
            pamat.put("userId", userId);
            userApi.userDownLoad(pamat).enqueue(new Callback<RspModel>() {
                @Override
                public void onFailure(Call<RspModel> call, Throwable t) {

                }

                @Override
                public void onResponse(Call<RspModel> call, Response<RspModel> response) {
                    Log.i(getTag(), "download: ");
                }
            });
        } catch (Exception e) {
            Log.i(TAG, "userDownLoad: error");
        }
    }


    /**
     * context must be an Activity for the popup, and a HomeActivity for the confirm action, since
     * both are cast without checks.
     */
    public static void loadRecommendApps(Context context) {
        try {
            UserApi userApi = RetrofitService.getInstance().create(UserApi.class);
            HashMap<String, Object> pamat = new HashMap<>();
            Integer userId = PrefUtil.getInt("userId", 0);
            pamat.put("userId", userId);

            userApi.userRecommendApp(pamat).enqueue(new Callback<RspModel>() {
                @Override
                public void onFailure(Call<RspModel> call, Throwable t) {

                }

                @Override
                public void onResponse(Call<RspModel> call, Response<RspModel> response) {
                    RspModel rspModel = response.body();
                    // The popup is built before the reply is checked; only an ok reply fills it
                    // with data.
                    RecommendPopup recommendPopup = new RecommendPopup((Activity) context);
                    if (rspModel != null && rspModel.isOk()) {
                        System.out.println(rspModel);
                        LinkedTreeMap dataMap = (LinkedTreeMap) rspModel.getData();
                        // dataMap is the Gson-decoded data object; its platform and game id keys
                        // are read again when the user confirms.
                        recommendPopup.setRecommendData(dataMap);
                    }
                    // no game to recommend: no popup
                    if (recommendPopup.getRecommendData() == null) return;
                    recommendPopup.setListener(new RecommendPopup.ConfirmDialogListener() {
                        @Override
                        public void onConfirm() {
                            // platform picks both the id key and the HomeActivity loader: jxw
                            // reads jxwGameId, yw reads ywGameId, and any other value makes
                            // confirm do nothing.
                            LinkedTreeMap datas = recommendPopup.getRecommendData();
                            String platform = datas.get("platform").toString();
                            if (platform.equals("jxw")) {
                                ((HomeActivity) context).getJxwGameH5Url(recommendPopup.getRecommendData().get("jxwGameId").toString());
                            } else if (platform.equals("yw")) {
                                ((HomeActivity) context).getYwGameH5Url(recommendPopup.getRecommendData().get("ywGameId").toString());
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    recommendPopup.show((Activity) context);

                }
            });
        } catch (Exception e) {
            Log.i(TAG, "userOpenApp: error");
        }
    }


    /**
     * Third-party login with an alipay auth result; the value stored under oaid (empty if absent)
     * is sent as uuid. With notifyCaller false the session is stored but no activity is told.
     */
    public static void loginWithAlipay(AuthInfo authInfo, Context context, boolean notifyCaller) {
        try {
            UserApi userApi = RetrofitService.getInstance().create(UserApi.class);
            HashMap<String, Object> pamat = new HashMap<>();
            Integer userId = PrefUtil.getInt("userId", 0);
            String oaid = PrefUtil.getString("oaid", "");
            pamat.put("userId", userId);
            pamat.put("type", "alipay");
            pamat.put("authData", authInfo.getAuthData());
            pamat.put("uuid", oaid);

            userApi.thrLogin(pamat).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A network failure gets the same generic toast as an unreadable reply.
                    ToastUtil.show("登录失败,请稍后再试");
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // The reply is read as raw text and parsed with org.json instead of as
                        // RspModel; a null body, invalid JSON or a missing key throws into the
                        // catch below, which shows the generic failure toast.
                        String body = response.body().string();
                        JSONObject reply = new JSONObject(body);
                        // status 1 means success; for any other value the server's msg is shown.
                        if (reply.getInt("status") != 1) {
                            String msg = reply.getString("msg");
                            ToastUtil.show(msg != null ? msg : "登录失败,请稍后再试");
                        } else {
                            // Keys are written one at a time, so if a later getString or getInt
                            // throws, the keys written before it stay stored.
                            JSONObject data = reply.getJSONObject("data");
                            String payUuid = data.getString("payUuid");
                            Integer id = data.getInt("id");
                            // The id is also kept in MyApplication.mediaUserId, which
                            // refreshBinding falls back to when the stored userId is not positive.
                            MyApplication.mediaUserId = id;
                            // userInfo holds the whole data object as JSON text, not only the
                            // fields extracted here.
                            PrefUtil.putString("userInfo", reply.getString("data"));
                            PrefUtil.putString("payUuid", payUuid);
                            PrefUtil.putString("invCode", data.getString("code"));
                            PrefUtil.putInt("userId", id);
                            PrefUtil.putBoolean("isLogin", true);
                            if (!notifyCaller) {
                                return;
                            }
                            // Only LoginActivity and HomeActivity are notified; any other context
                            // gets no callback.
                            if (context != null) {
                                if (context instanceof LoginActivity) {
                                    ((LoginActivity) context).finishWithLoginResult(true);
                                } else if (context instanceof HomeActivity) {
                                    ((HomeActivity) context).loginReflush();

                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.show("登录失败,请稍后再试");
                    }
                }
            });

        } catch (Exception e) {
            Log.i(TAG, "userOpenApp: error");
        }
    }


    /**
     * Same request as loginWithAlipay with type wechart and the code as authData, but its reply
     * handling differs: a network failure shows a toast, while an exception in the reply handling
     * is only printed.
     */
    public static void loginWithWechat(String code, Context context, boolean notifyCaller) {
        try {
            UserApi userApi = RetrofitService.getInstance().create(UserApi.class);
            HashMap<String, Object> pamat = new HashMap<>();
            Integer userId = PrefUtil.getInt("userId", 0);
            String oaid = PrefUtil.getString("oaid", "");
            pamat.put("userId", userId);
            pamat.put("type", "wechart");
            pamat.put("authData", code);
            pamat.put("uuid", oaid);
            userApi.thrLogin(pamat).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    ToastUtil.show("登录失败,请稍后再试");
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        String body = response.body().string();
                        JSONObject reply = new JSONObject(body);
                        // msg starts as the success text and the toast at the end shows it only
                        // when no return was taken. Example: a success with a MoneyActivity
                        // context shows the success toast; a success with a LoginActivity or
                        // HomeActivity context, a null context or notifyCaller false shows
                        // nothing.
                        String msg = "登录成功";
                        if (reply.getInt("status") != 1) {
                            msg = reply.getString("msg");
                            msg = msg != null ? msg : "登录失败,请稍后再试";

                        } else {
                            JSONObject data = reply.getJSONObject("data");
                            String payUuid = data.getString("payUuid");
                            Integer id = data.getInt("id");
                            MyApplication.mediaUserId = id;
                            PrefUtil.putString("userInfo", reply.getString("data"));
                            PrefUtil.putString("payUuid", payUuid);
                            PrefUtil.putString("invCode", data.getString("code"));
                            PrefUtil.putInt("userId", id);
                            PrefUtil.putBoolean("isLogin", true);
                            if (!notifyCaller) {
                                return;
                            }
                            if (context == null) {
                                return;
                            }
                            if (context instanceof LoginActivity) {
                                ((LoginActivity) context).finishWithLoginResult(true);
                                return;
                            } else if (context instanceof HomeActivity) {
                                ((HomeActivity) context).loginReflush();
                                return;

                            }
                        }
                        ToastUtil.show(msg);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            Log.i(TAG, "userOpenApp: error");
        }
    }





    /**
     * Records a login by uuid and channelId, where the channel defaults to "2" when none is
     * stored. Unlike the other calls it has no try/catch, so an exception while creating or
     * enqueuing the call reaches the caller; both callbacks are empty, so the reply is ignored.
     */
    public static void recordLogin(String oaid) {
        String channel = PrefUtil.getString("channel", "2");
        UserApi userApi = RetrofitService.getInstance().create(UserApi.class);
        HashMap<String, Object> pamat = new HashMap<>();
        pamat.put("uuid", oaid);
        pamat.put("channelId", channel);
        userApi.loginRecord(pamat).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

            }
        });

    }

    /**
     * Reloads the account's alipay and wechart bindings into PrefUtil, then refreshes the given
     * activity.
     */
    public static void refreshBinding(Context context) {
        try {
            UserApi userApi = RetrofitService.getInstance().create(UserApi.class);
            HashMap<String, Object> pamat = new HashMap<>();
            Integer userId = PrefUtil.getInt("userId", 0);
            // Falls back to MyApplication.mediaUserId when the stored userId is 0 or negative; for
            // example, a stored 0 with mediaUserId 57 sends 57.
            pamat.put("userId", userId > 0 ? userId : MyApplication.mediaUserId);

            userApi.getThrBinding(pamat).enqueue(new Callback<RspModel>() {
                @Override
                public void onFailure(Call<RspModel> call, Throwable t) {

                }

                @Override
                public void onResponse(Call<RspModel> call, Response<RspModel> response) {
                    try {
                        // This path reads Gson's LinkedTreeMap, while the bind calls parse raw
                        // JSON with org.json, yet both write the same six keys.
                        RspModel resp = response.body();
                        if (resp != null && resp.isOk()) {
                            LinkedTreeMap data = (LinkedTreeMap) resp.getData();
                            // A binding counts as present only when alipayId exists and its text
                            // is not "null"; otherwise all three alipay keys are set to null. When
                            // it is present, nickname and avatar must be non-null, or toString
                            // throws and the catch skips everything after it, including the
                            // activity refresh.
                            if (data != null && data.get("alipayId")!=null&&!data.get("alipayId").toString().equals("null")) {
                                PrefUtil.putString("alipayId", data.get("alipayId").toString());
                                PrefUtil.putString("alipayNickName", data.get("alipayNickName").toString());
                                PrefUtil.putString("alipayAvatar", data.get("alipayAvatar").toString());
                            } else {
                                PrefUtil.putString("alipayId", null);
                                PrefUtil.putString("alipayNickName", null);
                                PrefUtil.putString("alipayAvatar", null);
                            }
                            // Same rule for the wechart keys, checked independently of the alipay
                            // ones.
                            if (data != null && data.get("wechartId")!=null&&!data.get("wechartId").toString().equals("null")) {
                                PrefUtil.putString("wechartId", data.get("wechartId").toString());
                                PrefUtil.putString("wechartNickName", data.get("wechartNickName").toString());
                                PrefUtil.putString("wechartAvatar", data.get("wechartAvatar").toString());
                            } else {
                                PrefUtil.putString("wechartId", null);
                                PrefUtil.putString("wechartNickName", null);
                                PrefUtil.putString("wechartAvatar", null);
                            }

                        }
                        // Runs even when the reply is null or not ok, but not after a network
                        // failure, because onFailure does nothing.
                        if(context instanceof HomeActivity){
                            ((HomeActivity) context).openLoginWindow();
                        }
                        if(context instanceof MoneyActivity){
                            ((MoneyActivity) context).refreshBillList();
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });


        } catch (Exception e) {
            Log.i(TAG, "userOpenApp: error");
        }
    }


    /**
     * Binds an alipay account to the stored user; the reply's data carries both bindings and
     * overwrites all six binding keys.
     */
    public static void bindAlipay(AuthInfo  authInfo, Context context) {
        try {
            UserApi userApi = RetrofitService.getInstance().create(UserApi.class);
            HashMap<String, Object> pamat = new HashMap<>();
            Integer userId = PrefUtil.getInt("userId", 0);
            String oaid = PrefUtil.getString("oaid", "");
            pamat.put("userId", userId);
            pamat.put("type", "alipay");
            pamat.put("authData", authInfo.getAuthData());
            pamat.put("uuid", oaid);
            userApi.thrBinding(pamat).enqueue(new Callback<ResponseBody>() {
                // A network failure is silent: no toast and no refresh.
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        String body = response.body().string();
                        JSONObject reply = new JSONObject(body);
                        // A non-1 status shows the server's msg; if msg is missing, getString
                        // throws and the exception is only printed.
                        if (reply.getInt("status") != 1) {
                            String msg = reply.getString("msg");
                            ToastUtil.show(msg);
                        } else {
                            JSONObject data = reply.getJSONObject("data");
                            // isNull is true for a missing key or a JSON null, and then the three
                            // alipay keys are cleared. When alipayId is present, a missing
                            // nickname or avatar makes get throw, which skips the rest.
                            if (data != null && !data.isNull("alipayId")) {
                                PrefUtil.putString("alipayId", data.get("alipayId").toString());
                                PrefUtil.putString("alipayNickName", data.get("alipayNickName").toString());
                                PrefUtil.putString("alipayAvatar", data.get("alipayAvatar").toString());
                            } else {
                                PrefUtil.putString("alipayId", null);
                                PrefUtil.putString("alipayNickName", null);
                                PrefUtil.putString("alipayAvatar", null);
                            }

                            if (data != null && !data.isNull("wechartId")) {
                                PrefUtil.putString("wechartId", data.get("wechartId").toString());
                                PrefUtil.putString("wechartNickName", data.get("wechartNickName").toString());
                                PrefUtil.putString("wechartAvatar", data.get("wechartAvatar").toString());
                            } else {
                                PrefUtil.putString("wechartId", null);
                                PrefUtil.putString("wechartNickName", null);
                                PrefUtil.putString("wechartAvatar", null);
                            }
                            // Only MoneyActivity is refreshed, via refreshCashOut; network
                            // failures and error statuses leave it as it is.
                            if (context != null) {
                                if (context instanceof MoneyActivity) {
                                    ((MoneyActivity) context).refreshCashOut();
                                    return;
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            Log.i(TAG, "userOpenApp: error");
        }
    }

    /**
     * Requests a withdrawal of money of the given type for the stored userId.
     */
    public static void cashOut(Integer money, String type, Context context) {
        try {
            UserApi userApi = RetrofitService.getInstance().create(UserApi.class);
            HashMap<String, Object> pamat = new HashMap<>();
            Integer userId = PrefUtil.getInt("userId", 0);
            pamat.put("userId", userId);
            pamat.put("type", type);
            pamat.put("money", money);
            userApi.cashOut(pamat).enqueue(new Callback<RspModel>() {
                @Override
                public void onFailure(Call<RspModel> call, Throwable t) {

                }

                @Override
                public void onResponse(Call<RspModel> call, Response<RspModel> response) {
                    try {
                        RspModel resp = response.body();
                        // Both outcomes refresh MoneyActivity's bill list, so the list follows the
                        // server either way; a null body shows the server-error text instead of a
                        // message. onFailure does nothing, so a lost request neither shows a toast
                        // nor refreshes.
                        if (resp != null && resp.isOk()) {
                            ToastUtil.show("提现成功");
                            if (context instanceof MoneyActivity) {
                                ((MoneyActivity) context).refreshBillList();
                            }
                        } else {
                            ToastUtil.show(resp != null ? resp.getMsg() : "服务器异常!!!");
                            if (context instanceof MoneyActivity) {
                                ((MoneyActivity) context).refreshBillList();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            Log.i(TAG, "userOpenApp: error");
        }
    }

    /**
     * Same as bindAlipay, with type wechart and the code as authData; the reply handling is
     * identical.
     */
    public static void bindWechat(String code, Context context) {
        try {
            UserApi userApi = RetrofitService.getInstance().create(UserApi.class);
            HashMap<String, Object> pamat = new HashMap<>();
            Integer userId = PrefUtil.getInt("userId", 0);
            String oaid = PrefUtil.getString("oaid", "");
            pamat.put("userId", userId);
            pamat.put("type", "wechart");
            pamat.put("authData", code);
            pamat.put("uuid", oaid);
            userApi.thrBinding(pamat).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        String body = response.body().string();
                        JSONObject reply = new JSONObject(body);
                        if (reply.getInt("status") != 1) {
                            String msg = reply.getString("msg");
                            ToastUtil.show(msg);
                        } else {
                            JSONObject data = reply.getJSONObject("data");
                            if (data != null && !data.isNull("alipayId")) {
                                PrefUtil.putString("alipayId", data.get("alipayId").toString());
                                PrefUtil.putString("alipayNickName", data.get("alipayNickName").toString());
                                PrefUtil.putString("alipayAvatar", data.get("alipayAvatar").toString());
                            } else {
                                PrefUtil.putString("alipayId", null);
                                PrefUtil.putString("alipayNickName", null);
                                PrefUtil.putString("alipayAvatar", null);
                            }

                            if (data != null && !data.isNull("wechartId")) {
                                PrefUtil.putString("wechartId", data.get("wechartId").toString());
                                PrefUtil.putString("wechartNickName", data.get("wechartNickName").toString());
                                PrefUtil.putString("wechartAvatar", data.get("wechartAvatar").toString());
                            } else {
                                PrefUtil.putString("wechartId", null);
                                PrefUtil.putString("wechartNickName", null);
                                PrefUtil.putString("wechartAvatar", null);
                            }
                            if (context != null) {
                                if (context instanceof MoneyActivity) {
                                    ((MoneyActivity) context).refreshCashOut();
                                    return;
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            Log.i(TAG, "userOpenApp: error");
        }
    }

    /**
     * Re-submits an existing withdrawal by withdrawalId through reflushCashOut, and the reply is
     * handled exactly like cashOut's.
     */
    public static void retryCashOut(String withdrawalId, Context context) {
        try {
            UserApi userApi = RetrofitService.getInstance().create(UserApi.class);
            HashMap<String, Object> pamat = new HashMap<>();
            Integer userId = PrefUtil.getInt("userId", 0);
            pamat.put("userId", userId);
            pamat.put("withdrawalId", withdrawalId);
            userApi.reflushCashOut(pamat).enqueue(new Callback<RspModel>() {
                @Override
                public void onFailure(Call<RspModel> call, Throwable t) {

                }

                @Override
                public void onResponse(Call<RspModel> call, Response<RspModel> response) {
                    try {
                        RspModel resp = response.body();
                        if (resp != null && resp.isOk()) {
                            ToastUtil.show("提现成功");
                            if (context instanceof MoneyActivity) {
                                ((MoneyActivity) context).refreshBillList();
                            }
                        } else {
                            ToastUtil.show(resp != null ? resp.getMsg() : "服务器异常!!!");
                            if (context instanceof MoneyActivity) {
                                ((MoneyActivity) context).refreshBillList();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            Log.i(TAG, "userOpenApp: error");
        }
    }

}
