/*
 * Hosts the app's tabbed home screen, which swaps fragments inside one container, and runs the
 * startup identification and login flow. initData checks the phone-state permission and then calls
 * initDataForHome. That method either obtains a device identifier (an OAID from OaidHelper or,
 * below Android Q, a device id) and logs in with loginAppFirst, or restores SDK state for a user
 * who has already registered. PrefUtil acts as the shared state: login results, identifiers and
 * popup counters written there are read back by onResume, the popup checks and the URL builders.
 * Signed web pages open in a game overlay fragment tracked by typeShow, and the back key closes
 * that overlay before anything else.
 */
package com.fenrania.tjapp.model.home;

import app.popup.BindFriendPopup;
import app.popup.LoginPopup;
import app.popup.NewTaskPopup;
import app.popup.RecommendPopup;
import app.popup.TimedTaskWindow;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.component.dly.xzzq_ywsdk.YwSDK;
import com.component.dly.xzzq_ywsdk.YwSDK_WebActivity;
import com.fenrania.tjapp.MyApplication;
import com.fenrania.tjapp.R;
import com.fenrania.tjapp.network.RetrofitService;
import com.fenrania.tjapp.network.request.UserApi;
import com.fenrania.tjapp.wxapi.WXUtil;
import com.toomee.mengplus.manager.TooMeeManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import base.BaseActivity;

import app.support.DeviceUtil;
import app.support.OaidHelper;
import app.support.PrefUtil;
import app.support.UserApiClient;
import app.support.AppUpdater;
import app.support.EventLogger;

import okhttp3.ResponseBody;

import util.Md5Util;
import app.util.ToastUtil;
import util.SdkInitializer;

import config.AppConfig;
import mine.MeFragment;
import alipay.AlipayLogin;

/**
 * Keeps two pieces of view state across taps: crrentType is the selected tab and typeShow records
 * whether the game overlay from clickInstall is covering it.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = HomeActivity.class.getSimpleName();

    /**
     * onActivityResult matches these against the result code it receives, together with a boolean
     * extra in the returned intent.
     */
    public static final int MONEY_REQUEST_CODE = 11;
    public static final int LOGIN_REQUEST_CODE = 12;
    public static final int LOGINOUT_REQUEST_CODE = 13;
    public static final int INVITE_REQUEST_CODE = 14;

    private FrameLayout mFragmentFL;

    /**
     * The views for action_home, action_type, action_video and action_me; tag1 also serves as the
     * view whose message queue receives the posted popup runnables.
     */
    private View tag1, tag2, tag3, tag4;



    /**
     * Tab numbers are 1 home, 2 the Yw web page, 3 the draw fragment and 4 the me page; starting
     * at 1 makes initView open the home tab.
     */
    private int crrentType = 1;
    /**
     * 1 means a tab is showing; clickInstall sets it to 2 while the game overlay is visible.
     */
    private int typeShow = 1;

    private Fragment mDrawFragment;
    private HomeFragment homeFragment;
    private MeFragment meFragment;
    private HomeWebFragment homeWebFragment;
    /**
     * Created lazily by clickInstall; cleanReload is called and the reference set to null when the
     * overlay is left, so the next game page gets a fresh fragment.
     */
    private HomeWebFragment gameWebFragment;

    private FragmentManager fragmentManager;


    /**
     * Server-assigned id from a successful login, mirrored in the "payUuid" preference and sent as
     * resource_id in the signed page URLs.
     */
    private String payUuid;
    private Boolean currentWindow = false;
    /**
     * In-memory copy of the "homeCheckDept" preference; 0 until loginReflush, the add-friend popup
     * or a cancelled login popup stores 1. It is re-read from prefs before each use because those
     * paths write only the preference.
     */
    private int homeCheckDept = 0;
    /**
     * Per-instance flags: isRemmend stops the recommendation load from running twice,
     * isOpenNewTask blocks a second task popup until one is cancelled, and isOpenInvite allows the
     * invite popup once per instance.
     */
    private Boolean isRemmend = false;
    private Boolean isOpenNewTask = false;
    private Boolean isOpenInvite = false;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == (LOGIN_REQUEST_CODE) && data.getBooleanExtra("loginSuccess", false)) {
            loginReflush();

        } else if (resultCode == (LOGINOUT_REQUEST_CODE) && data.getBooleanExtra("loginOut", false)) {

            // Logout wipes every preference but restores "loginoaid". The next initDataForHome
            // therefore finds an identifier but no payUuid, skips the OAID lookup and logs in
            // again with the same identifier.
            String oaid = PrefUtil.getString("loginoaid","");
            PrefUtil.clear();
            PrefUtil.putString("loginoaid",oaid);
            // Config is reset before initData so the repeated permission check and login run
            // against a cleared state.
            MyApplication.initJxwConfig();
            initData();
            if (meFragment!=null) {
                meFragment.refresh();
            }
        }
        else if (resultCode == (MONEY_REQUEST_CODE) && data.getBooleanExtra("cashOut", false)) {
            // A cash-out result reloads the balance on the home tab; homeFragment exists because
            // initView always opens tab 1 first.
            homeFragment.getMeMoney();
        }



    }


    /**
     * Runs after a successful login: it reports the "register" event, refreshes the me page and
     * points an existing web fragment at the page signed with the current payUuid. On the first
     * call it stores homeCheckDept = 1 and reloads the balance.
     */
    public void loginReflush() {
        EventLogger.reportAdCallback("register");
        if (meFragment!=null) {
            meFragment.refresh();
        }
        if (homeWebFragment != null && homeWebFragment.getWeb() != null) {
            String url = getJxwH5Url(payUuid);
            homeWebFragment.setUrl(url);
        }
        homeCheckDept = PrefUtil.getInt("homeCheckDept", 0);
        if (homeCheckDept==0) {
            PrefUtil.putInt("homeCheckDept",1);
            if (homeFragment!=null) {
                homeFragment.getMeMoney();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty or missing "oaid", with no "loginoaid" (the identifier used for login, which
        // logout keeps) either, means identification has not finished. Permission checking
        // restarts it, and the rest of the resume logic waits until a later resume.
        String oaid = PrefUtil.getString("oaid",PrefUtil.getString("loginoaid",null));

        if (oaid==null||oaid.equals("")) {
            checkPermission();
            return ;
        }
        // Every check below must pass before anything runs: firstLogin is set only by a successful
        // loginAppFirst, and homeCheckDept 0 means the first-run popups have not started.
        if (currentWindow) {
            return;
        }
        Boolean firstLogin =  PrefUtil.getBoolean("firstLogin",false);
        if (!firstLogin) {
            return;
        }
        homeCheckDept = PrefUtil.getInt("homeCheckDept", 0);
        if (homeCheckDept==0) {
            return;
        }
        Boolean isLogin = PrefUtil.getBoolean("isLogin", false);
        if (homeCheckDept==1) {
            Long lastTime =  PrefUtil.getLong("checkTaskWindowDate", 0);
            // Recommended apps load at most once per instance, and only when the task popup was
            // already stamped today. Every other resume that reaches this point reloads the
            // balance instead; after the first pass isRemmend is true, so this is the branch
            // taken.
            if (!isRemmend&&DateUtils.isToday(lastTime)) {
                isRemmend = true;
                checkRecommend();
            }
            else if(homeFragment != null) {
                isRemmend = true;
                homeFragment.getMeMoney();
            }

        }



    }

    /**
     * Starts the recommended-apps load; any exception thrown while starting it is only printed.
     */
    public void checkRecommend() {

        try {
            UserApiClient.loadRecommendApps(HomeActivity.this);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }



    @Override
    public int getLayoutId() {
        return R.layout.activity_home;
    }


    @Override
    public void initView() {
        mFragmentFL = findViewById(R.id.fragment_fl);


        // 底部tab 点击事件
        tag1 = findViewById(R.id.action_home);
        tag2 = findViewById(R.id.action_type);
        tag3 = findViewById(R.id.action_video);
        tag4 = findViewById(R.id.action_me);
        tag1.setOnClickListener(this);
        tag2.setOnClickListener(this);
        tag4.setOnClickListener(this);
        // fragmentManager must be set before switchFragment, which opens its transactions on it.
        if (fragmentManager == null) {
            //init fragment
            fragmentManager = getSupportFragmentManager();
        }
        switchFragment(crrentType);

        // Runs after the first fragment switch, and homeCheckDept is seeded from prefs for later
        // checks.
        SdkInitializer.init(getApplicationContext());
        homeCheckDept = PrefUtil.getInt("homeCheckDept",0);

    }

    @Override
    public void initData() {
        // Login is not called directly: checkPermission leads to initDataForHome once
        // READ_PHONE_STATE is settled.
        checkPermission();
        WXUtil.regToWx(this);

    }

    /**
     * The sign is the lowercase MD5 of mid + uuid + token concatenated. With mid "m", uuid "u" and
     * token "t" it is the MD5 of "mut". A missing oaid is formatted by String.format as the text
     * "null".
     */
    private String getJxwH5Url(String uuid) {
        String mid = PrefUtil.getString("jxwMid","");
        String token = PrefUtil.getString("jxwToken","");
        String oaid = PrefUtil.getString("oaid",null);
        String sign = Md5Util.md5(mid+uuid+token).toLowerCase(Locale.ROOT);
        return String.format("https://m.juxiangwan.com/?mid=%s&resource_id=%s&sign=%s&sysver=9&oaid=%s&hideTabbar=true",
                mid,uuid,sign,oaid);
    }

    /**
     * The Yw page is the SDK's base URL with the SDK's supplement string appended.
     */
    private String getYwH5Url() {
        return YwSDK_WebActivity.Companion.getBase_url()+YwSDK.Companion.getSupplementUrl();
    }

    /**
     * Three paths depending on what is stored: no login identifier leads to an asynchronous
     * lookup; an identifier plus payUuid restores state for a registered user; an identifier
     * without payUuid logs in again.
     */
    public void initDataForHome() {
        String oaid = PrefUtil.getString("loginoaid",null);
        if (oaid==null||oaid.equals("")) {
            try {
                OaidHelper oaidHelper = new OaidHelper(new OaidHelper.OaidListener() {
                    @Override
                    public void onIdsValid(String oaid) {
                        // With an empty OAID below Android Q, the identifier becomes the device id
                        // plus "-imei-" plus the first 8 uppercase characters of an MD5 over a
                        // fixed prefix and the current millis, so each attempt yields a new
                        // suffix. On Q and above an empty OAID does nothing.
                        if (oaid==null||oaid.equals("")) {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                String deviceid = DeviceUtil.getDeviceId(HomeActivity.this);
                                if (deviceid!=null) {
                                    String loginoaid =  deviceid + "-imei-" + Md5Util.md5WithCharset( "shuyou"+new Date().getTime(),"utf-8").substring(0,8).toUpperCase();
                                    loginAppFirst(loginoaid);
                                    // Saved after loginAppFirst is called; the login request is
                                    // asynchronous, so the value is stored before any response
                                    // arrives.
                                    PrefUtil.putString("loginoaid",loginoaid);
                                } else {
                                    // Without a device id, the user is sent to this app's system
                                    // settings page to grant the permission.
                                    Toast.makeText(HomeActivity.this,"应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.parse("package:" + getPackageName());
                                    intent.setData(uri);
                                    startActivity(intent);
                                }


                            }
                        } else {
                            // Every non-empty OAID is stored as "oaid", but only one without this
                            // zero run becomes "loginoaid" and triggers login. Otherwise loginoaid
                            // stays empty and the next call repeats the lookup.
                            PrefUtil.putString("oaid",oaid);
                            if (!oaid.contains("-0000-0000-0000-")) {
                                PrefUtil.putString("loginoaid",oaid);
                                YwSDK.Companion.refreshOaid(oaid);
                                loginAppFirst(oaid);
                            }
                        }
                    }
                });
                oaidHelper.requestOaid(this);
            }
            catch (Exception e) {
                e.printStackTrace();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    try {
                        String oaidMd5 =Md5Util.md5(DeviceUtil.getDeviceId(this)).toLowerCase(Locale.ROOT);

                        PrefUtil.putString("loginoaid",oaidMd5);
                        YwSDK.Companion.refreshOaid(oaidMd5);
                        loginAppFirst(oaidMd5);
                    } catch (Exception e2) {
                        Toast.makeText(HomeActivity.this,"应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.parse("package:" + getPackageName());
                        intent.setData(uri);
                        startActivity(intent);

                    }
                } else {
                    Toast.makeText(HomeActivity.this,"应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.parse("package:" + getPackageName());
                    intent.setData(uri);
                    startActivity(intent);
                }



            }


        } else {
            String uuid = PrefUtil.getString("payUuid",null);

            if (uuid!=null&&!uuid.equals("")) {
                payUuid = uuid;
                homeCheckDept = PrefUtil.getInt("homeCheckDept",0);
                // Bindings are refreshed only while the first-run popups have not started.
                if (homeCheckDept==0) {
                    UserApiClient.refreshBinding(this);
                }
                YwSDK.Companion.refreshOaid(oaid);
                Integer userId = PrefUtil.getInt("userId",0);
                // MyApplication.mediaUserId must be set before getYwGameH5Url, which calls
                // toString on it.
                if (userId>0) {
                    MyApplication.mediaUserId = userId ;
                    YwSDK.Companion.refreshMediaUserId(userId.toString());

                }
                UserApiClient.recordLogin(oaid);
                Long firstLoginTime = PrefUtil.getLong("firstLoginTime",0);
                Long cha = new Date().getTime()-firstLoginTime;
                // firstLoginTime is cleared once between 1 and 3 days have passed (86,400,000 to
                // 259,200,000 ms). For example, after 2 days cha is 172,800,000 and the stamp is
                // reset. A stored 0 gives cha equal to the current epoch millis, far above the
                // range, so it stays 0.
                if (cha>3600*24*1000 && cha< 3600*24*3000) {
                    PrefUtil.putLong("firstLoginTime",0);
                }


            } else {

                YwSDK.Companion.refreshOaid(oaid);
                loginAppFirst(oaid);
            }
        }
        // This runs on every path, even while the asynchronous OAID lookup is still pending. On a
        // first run mid and payUuid may still be "" here, and oaid is the loginoaid value read
        // above, which may be null.
        AppUpdater.checkUpdateWithFlag(this,false);
        String uuidjxw = PrefUtil.getString("payUuid","");
        String mid = PrefUtil.getString("jxwMid","");
        String token = PrefUtil.getString("jxwToken","");
        String sign = Md5Util.md5(mid+uuidjxw+token).toLowerCase(Locale.ROOT);
        String url = String.format("https://m.juxiangwan.com/my?mid=%s&resource_id=%s&sign=%s&sysver=9&oaid=%s&hideTabbar=true",
                mid,uuidjxw,sign,oaid);

        // 初始化Toomee
        TooMeeManager.init(this,mid, uuidjxw,token,null);
    }
    /**
     * The sign is the lowercase MD5 of secret + appId + deviceIdentity + mediaUserId + oaid +
     * platform, concatenated in that order with platform as "1". deviceIdentity stays "" if
     * reading the device id throws. mediaUserId must be non-null, or toString throws.
     */
    public void getYwGameH5Url(String game_id) {
        String mediaUserId = MyApplication.mediaUserId.toString();
        String deviceIdentity = "";
        try {
            deviceIdentity= DeviceUtil.getDeviceId(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String appid =  AppConfig.appId;
        String secret = AppConfig.appSecret;
        int platform = 1;
        String oaid = PrefUtil.getString("oaid",null);
        String sign = Md5Util.md5(secret+appid+deviceIdentity+mediaUserId+oaid+platform).toLowerCase(Locale.ROOT);
        String url = String.format("https://yuwan.xinliangxiang.com/?platform=%d&deviceIdentity=%s&appId=%s&mediaUserId=%s&sign=%s&oaid=%s&needLogin=1#/detail/%s",
                platform,deviceIdentity,appid,mediaUserId,sign,oaid,game_id);
         // The signed detail page opens in the game overlay rather than as a tab.
         clickInstall(url);
    }


    /**
     * Uses the same signing as getJxwH5Url but opens the "/my" page through TooMeeManager, which
     * is initialised immediately before start.
     */
    public void getJxwTaskH5Url() {
        String uuidjxw = PrefUtil.getString("payUuid","");

        String mid = PrefUtil.getString("jxwMid","");
        String token = PrefUtil.getString("jxwToken","");
        String oaid = PrefUtil.getString("oaid",null);
        String sign = Md5Util.md5(mid+uuidjxw+token).toLowerCase(Locale.ROOT);
        String url = String.format("https://m.juxiangwan.com/my?mid=%s&resource_id=%s&sign=%s&sysver=9&oaid=%s&hideTabbar=true",
                mid,uuidjxw,sign,oaid);

        TooMeeManager.init(this,mid, uuidjxw,token,null);
        TooMeeManager.start(this,url);
    }

    /**
     * Same sign as the other Jxw pages; the game id goes into the path and the page opens in the
     * game overlay.
     */
    public void getJxwGameH5Url(String game_id) {
        String uuidjxw = PrefUtil.getString("payUuid","");

        String mid = PrefUtil.getString("jxwMid","");
        String token = PrefUtil.getString("jxwToken","");
        String oaid = PrefUtil.getString("oaid",null);
        String sign = Md5Util.md5(mid+uuidjxw+token).toLowerCase(Locale.ROOT);
        String url = String.format("https://m.juxiangwan.com/game/%s?mid=%s&resource_id=%s&sign=%s&sysver=9&oaid=%s&hideTabbar=true",
                game_id,mid,uuidjxw,sign,oaid);
        clickInstall(url);
    }



    private static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    /**
     * Only READ_PHONE_STATE is checked. When no rationale is due, which includes the first
     * request, the permission is requested with code 1024 and onRequestPermissionsResult continues
     * the flow. When a rationale is due, only the toast is shown and no request is made.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission() {
        List<String> lackedPermission = new ArrayList<String>();
        if (!(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }

        // 权限都已经有了，直接初始化首页数据
        if (lackedPermission.size() == 0) {
            initDataForHome();
        } else {
            // 请求所缺少的权限，在onRequestPermissionsResult中再看是否获得权限，如果获得权限就初始化首页数据。
            if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                String[] requestPermissions = new String[lackedPermission.size()];
                lackedPermission.toArray(requestPermissions);
                requestPermissions(requestPermissions, 1024);
            } else {
                if (!(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
                ) {
                    Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
                } else {
                    initDataForHome();
                }
            }
        }
    }

    /**
     * An empty results array, as delivered when the request is interrupted, counts as all granted.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a denial for request 1024 stops the flow; any other request code also falls through
        // to initDataForHome.
        if (requestCode == 1024 && !hasAllPermissionsGranted(grantResults)) {
            Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
        } else {

            initDataForHome();
        }
    }


    private void checkPermission() {

        // Below Android M, permissions are granted at install time, so home data initialises
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkAndRequestPermission();
        } else {
            initDataForHome();
        }


    }


    /**
     * Posts the identifier as "uuid" with the stored channel (default "2") to loginApp; the
     * callback runs asynchronously and updates prefs and fragments.
     */
    private void loginAppFirst(String uuid) {
        String channelId =  PrefUtil.getString("channel","2");
        UserApi api = RetrofitService.getInstance().create(UserApi.class);
        HashMap param = new HashMap<String, Object>();
        param.put("uuid",uuid);
        param.put("channelId",channelId);
        api.loginApp(param).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToastUtil.showToast("服务器异常!!!");
            }
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // An HTTP error status leaves the body null: told as a server failure.
                    if (response.body() == null) {
                        ToastUtil.showToast("服务器异常!!!");
                        return;
                    }
                    String rs = response.body().string();
                    JSONObject reply = new JSONObject(rs) ;
                    // A status other than 1 is ignored silently; parse errors are only printed.
                    int status = reply.getInt("status");
                    if (status==1) {
                        JSONObject userInfo = reply.getJSONObject("data");
                        String newPayUuid = userInfo.getString("payUuid");
                        Integer mediaUserIdInteger = userInfo.getInt("id");
                        MyApplication.mediaUserId = mediaUserIdInteger;
                        // mediaUserId is stored even when it is 0, but the SDK is told about it
                        // only when it is positive.
                        if (mediaUserIdInteger>0) {
                            YwSDK.Companion.refreshMediaUserId(mediaUserIdInteger.toString());
                        }

                        PrefUtil.putString("userInfo",reply.getString("data"));
                        PrefUtil.putString("payUuid",newPayUuid);
                        payUuid = newPayUuid;
                        PrefUtil.putString("invCode",userInfo.getString("code"));
                        PrefUtil.putInt("userId",mediaUserIdInteger);
                        // firstLogin = true is what lets onResume get past its early return.
                        PrefUtil.putBoolean("firstLogin",true);

                        if (homeWebFragment != null && homeWebFragment.getWeb() != null) {
                            String H5Url = getYwH5Url();

                            homeWebFragment.setUrl(H5Url);
                        }
                        if (homeFragment != null) {
                            homeFragment.init();
                        }

                        PrefUtil.putLong("firstLoginTime",new Date().getTime());

                        // firstLoginTime is stamped here and is later cleared by initDataForHome
                        // after 1 to 3 days.
                        UserApiClient.refreshBinding(HomeActivity.this);

                    }
                } catch (IOException | JSONException e) {

                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Shows a URL over the current tab without changing crrentType, so closing the overlay returns
     * to the same tab. An existing overlay fragment is reused and given the new URL.
     */
    public void clickInstall(String url) {
        typeShow = 2;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        if (gameWebFragment==null) {
            gameWebFragment = new HomeWebFragment();
            gameWebFragment.setUrl(url);
            transaction.add(R.id.fragment_fl, gameWebFragment, "typeWebFragment");
        } else {
            gameWebFragment.setUrl(url);
        }
        transaction.show(gameWebFragment);
        transaction.commit();
    }




    /**
     * Leaving the overlay through a tab switch calls cleanReload on the game fragment and drops
     * it, so a later clickInstall builds a new one.
     */
    private void switchFragment(int fragment) {
        crrentType = fragment;

        clearSelection();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);


        if (typeShow==2) {
            typeShow = 1;
            if (gameWebFragment!=null&&gameWebFragment.getWeb()!=null) {
                gameWebFragment.cleanReload();
                gameWebFragment = null;
            }
        }



        switch (fragment) {
            case 1:
                tag1.setSelected(true);
                // 通知首页切换界面
                if (homeFragment != null) {
                    // An existing home fragment reloads its game data each time the tab is
                    // reselected.
                    homeFragment.getGameData();
                    transaction.show(homeFragment);
                } else {
                    homeFragment = new HomeFragment();
                    transaction.add(R.id.fragment_fl, homeFragment, "HomeFragment");
                }
                break;
            case 2:
                tag2.setSelected(true);
                if (homeWebFragment != null ) {
                    String H5Url = getYwH5Url();
                    // The URL is reset only when it differs from URL_INTENT, so returning to the
                    // tab keeps the loaded page and its history.
                    if (!homeWebFragment.URL_INTENT.equals(H5Url)) {
                        homeWebFragment.setUrl(H5Url);
                    }
                    transaction.show(homeWebFragment);
                } else {
                    homeWebFragment = new HomeWebFragment();
                    String H5Url = getYwH5Url();
                    homeWebFragment.setUrl(H5Url);
                    transaction.add(R.id.fragment_fl, homeWebFragment, "HomeFragment");
                }


                break;

            case 3:
                tag3.setSelected(true);
                if (mDrawFragment != null) {
                    transaction.show(mDrawFragment);
                } else {
                    transaction.add(R.id.fragment_fl, mDrawFragment, "DataAnalysisFragment");

                }

                break;
            case 4:
                tag4.setSelected(true);
                // 通知主页切换界面
                if (meFragment != null) {
                    if (typeShow==2&&gameWebFragment!=null) {
                        transaction.show(gameWebFragment);
                    } else {
                        transaction.show(meFragment);
                    }


                } else {
                    meFragment = new MeFragment();
                    transaction.add(R.id.fragment_fl, meFragment, "MeFragment");
                }
                break;
            default:
                break;
        }

        transaction.commit();
    }


    /**
     * Hides every fragment created so far, so after the caller's single show only one is visible.
     */
    private void hideFragments(FragmentTransaction transaction) {


        if (meFragment != null) {
            transaction.hide(meFragment);
        }
        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }
        if (homeWebFragment != null) {
            transaction.hide(homeWebFragment);
        }
        if (mDrawFragment != null) {
            transaction.hide(mDrawFragment);
        }

        if (gameWebFragment != null) {
            transaction.hide(gameWebFragment);
        }
    }

    private void clearSelection() {
        if (tag1 != null) {
            tag1.setSelected(false);
        }
        if (tag2 != null) {
            tag2.setSelected(false);
        }
        if (tag3 != null) {
            tag3.setSelected(false);
        }
        if (tag4 != null) {
            tag4.setSelected(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the tab already shown does nothing, and unknown view ids return without
        // switching.
        int currentFragment = 1;
        switch (v.getId()) {
            case R.id.action_home:
                if (crrentType == 1) {
                    return;
                }
                currentFragment = 1;
                break;

            case R.id.action_type:

                if (crrentType == 2) {
                    return;
                }
                currentFragment = 2;
                break;

            case R.id.action_video:
                if (crrentType == 3) {
                    return;
                }
                currentFragment = 3;
                break;

            case R.id.action_me:
                if (crrentType == 4) {
                    return;
                }
                currentFragment = 4;
                break;
            default:
                return;
        }
        switchFragment(currentFragment);

    }





    /**
     * Cancelling the recommendation popup sends the user to the launcher through a HOME intent
     * instead of finishing this activity.
     */
    public void showWindow() {
        final RecommendPopup popup = new RecommendPopup(this);
        popup.setListener(new RecommendPopup.ConfirmDialogListener(){
            @Override
            public void onCancel() {

                Intent home = new Intent(Intent.ACTION_MAIN);
                home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                home.addCategory(Intent.CATEGORY_HOME);
                startActivity(home);
            }

            @Override
            public void onConfirm() {
            }
        });
        Drawable dw=   getResources().getDrawable( R.drawable.home2 );
        popup.setBackgroundDrawable(dw);
        popup.show(this);
    }


    private void openTaskNewWindow() {
        // Posted through tag1 so the popup is built from the view's message queue rather than
        // inline; cancelling clears isOpenNewTask and allows another task popup.
        tag1.post(new Runnable() {
            @Override
            public void run() {
                final NewTaskPopup newTaskPopup = new NewTaskPopup(HomeActivity.this);
                NewTaskPopup.NewTaskListener listener = new NewTaskPopup.NewTaskListener() {
                    public void onCancel() {
                        isOpenNewTask = false;

                    }

                    public void onConfirm() {

                    }
                };
                newTaskPopup.setListener(listener);
                newTaskPopup.show();
            }


        });
    }

    /**
     * Order of checks: nothing before homeCheckDept reaches 1. Then the invite popup, at most
     * twice across runs (inviteNum 0 and 1 show it and store 1 and 2) and once per instance, with
     * no task popup on that call. Then at most one task popup per calendar day: the date is
     * stamped first, intType 1 opens the new-task popup, 2 the timed one, and any other value
     * stamps the date but shows nothing.
     */
    public void checkTaskWindow(int intType) {
        homeCheckDept = PrefUtil.getInt("homeCheckDept", 0);
        if (homeCheckDept<1) {
            return;
        }
        int inviteNum = PrefUtil.getInt("inviteNum",0);
        if (!isOpenInvite&&inviteNum<2) {
            isOpenInvite = true;
            PrefUtil.putInt("inviteNum",inviteNum+1);
            openAddFriendWindow();
            return ;
        }
        Long lastTime =  PrefUtil.getLong("checkTaskWindowDate", 0);
        if (DateUtils.isToday(lastTime)) {
            return;
        }
        PrefUtil.putLong("checkTaskWindowDate",new Date().getTime());
        if (intType == 1 && !isOpenNewTask) {
            isOpenNewTask = true;
            openTaskNewWindow();
        } else if (intType==2 && !isOpenNewTask) {
            isOpenNewTask = true;
            openTaskTimeWindow();
        }
    }


    /**
     * Showing this popup stores homeCheckDept = 1. Dismissing it reloads the balance and sets
     * isRemmend, so onResume will not load recommendations afterwards.
     */
    private void openAddFriendWindow() {
        tag1.post(new Runnable() {
            @Override
            public void run() {
                final BindFriendPopup bindfriendPopup = new BindFriendPopup(HomeActivity.this);

                bindfriendPopup.setFocusable(true);
                bindfriendPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (homeFragment!=null) {
                            isRemmend = true;
                            homeFragment.getMeMoney();
                        }

                    }
                });
                bindfriendPopup.show();
                PrefUtil.putInt("homeCheckDept",1);
            }
        });
    }
    /**
     * A stored Alipay id takes precedence over a WeChat id both in the popup's text and in which
     * login onConfirm starts. Cancelling stores homeCheckDept = 1 and reloads the balance.
     */
    public void openLoginWindow() {
        tag1.post(new Runnable() {
            @Override
            public void run() {
                final LoginPopup loginPopup = new LoginPopup(HomeActivity.this);
                String alipayId = PrefUtil.getString("alipayId",null);
                String wechartId = PrefUtil.getString("wechartId",null);
                if (alipayId!=null&&!alipayId.equals("")) {
                    loginPopup.showBoundAccount();
                } else if (wechartId!=null&&!wechartId.equals("")) {
                    loginPopup.showBoundWechat();
                }

                loginPopup.setListener(new LoginPopup.LoginListener(){
                    @Override
                    public void onCancel() {
                        PrefUtil.putInt("homeCheckDept",1);
                        if (homeFragment != null) {
                            homeFragment.getMeMoney();
                        }
                    }

                    @Override
                    public void onConfirm() {
                        if (alipayId!=null&&!alipayId.equals("")) {
                            AlipayLogin alipayLogin = new AlipayLogin(HomeActivity.this);
                            alipayLogin.login();
                        } else if (wechartId!=null&&!wechartId.equals("")) {
                            WXUtil.login();
                        }
                    }
                });
                loginPopup.show();
            }
        });

    }

    /**
     * Like openTaskNewWindow, cancelling clears isOpenNewTask so checkTaskWindow can open a task
     * popup again.
     */
    private void openTaskTimeWindow() {
        tag1.post(new Runnable() {
            @Override
            public void run() {
                final TimedTaskWindow timedTaskWindow = new TimedTaskWindow(HomeActivity.this);
                TimedTaskWindow.TimedTaskWindowListener listener = new TimedTaskWindow.TimedTaskWindowListener(){
                    @Override
                    public void onCancel() {
                        isOpenNewTask = false;
                    }

                    public void onConfirm() {
                    }
                };
                timedTaskWindow.setListener(listener);
                timedTaskWindow.show();
            }
        });
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    // 先回退网页页面，没有回退则直接回到桌面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // While a game overlay is shown, back is consumed: it closes the overlay and returns to the
        // current tab. Other keys are handled as usual.
        if (typeShow==2 && keyCode == event.KEYCODE_BACK) {
            // typeShow is reset before switchFragment so that method does not drop the game
            // fragment; the cleanReload and null assignment here then run on a valid reference.
            if (gameWebFragment!=null&&gameWebFragment.getWeb()!=null && keyCode == event.KEYCODE_BACK ) {
                typeShow = 1;
                switchFragment(crrentType);
                gameWebFragment.cleanReload();
                gameWebFragment = null;
                return true;
            }
            // If the overlay has no web view yet, only the flag is reset and the back press is
            // still consumed.
            typeShow = 1;
            return true;
        }
        // On the Yw tab, back steps through the web page history before leaving.
        if (crrentType==2) {
            if (homeWebFragment!=null) {
                WebView view = homeWebFragment.getWeb();
                if (view!=null && keyCode == event.KEYCODE_BACK && view.canGoBack()) {
                    if (view.canGoBack()) {
                        view.goBack();
                        return true;
                    }
                }
            }
        }

        // With no history left, back moves the app to the launcher through a HOME intent instead
        // of finishing the activity.
        if (keyCode == event.KEYCODE_BACK ) {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }




}
