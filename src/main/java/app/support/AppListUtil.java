/*
 * Counts how many packages from a given list are installed on the device, then uploads that count
 * with a short device description to the server once per install. uploadAppData gathers the
 * package names from the beans, and countInstalled asks isInstalled about each one. The results go
 * into a parameter map that is sent through an asynchronous Retrofit call. State is shared through
 * MyApplication.mediaUserId and the PrefUtil keys "loginoaid" and "usePhoneDataCheck". Once a
 * reply comes back OK, that flag is set and every later call returns early.
 */
package app.support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.fenrania.tjapp.MyApplication;
import com.fenrania.tjapp.bean.AppBean;
import com.fenrania.tjapp.network.RetrofitService;
import com.fenrania.tjapp.network.request.AppApi;
import com.fenrania.tjapp.network.request.RspModel;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 记录安装列表
 */
public class AppListUtil {
    /**
     * A null or empty name counts as not installed; for example, ["a", "", "b"] with only "a"
     * present gives 1. A null array throws NullPointerException.
     */
    public static int countInstalled(Context context, String[] packageNames) {
        int count = 0;
        for (String s: packageNames) {
            if (isInstalled(context, s)) {
                ++count;
            }
        }
        return count;
    }

    public static boolean isInstalled(Context context, String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        PackageInfo packageInfo;
        try {
            // A package that is not installed throws NameNotFoundException, which becomes null and
            // then false; any other exception also returns false.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0 );
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
        }catch (Exception e){
            return false;
        }
        return packageInfo != null;
    }

    public static void uploadAppData(Context context, List<AppBean> appBeans) {
        String oaid = PrefUtil.getString("loginoaid", null);

        // Returns here only when the user id is non-positive and no OAID is stored.
        if (MyApplication.mediaUserId <= 0 && oaid == null) {
            return;
        }
        // The flag is written only after a successful upload, so once it is true the whole upload
        // is skipped for good.
        if (true == PrefUtil.getBoolean("usePhoneDataCheck", false)){
            return;
        }
        int installNum = 0;
        try {
            // A null or empty list leaves installNum at 0, and 0 is still uploaded.
            if (appBeans != null && appBeans.size() > 0) {
                String[] packageNames = new String[appBeans.size()];
                for (int i = 0; i < appBeans.size(); i++) {
                    packageNames[i] = appBeans.get(i).getPackageName();
                }
                // installNum is assigned only after the whole count finishes, so an exception from
                // any bean (such as a null element) leaves it at 0.
                installNum = countInstalled(context, packageNames);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        String androidData = "";
        try{
            // Model, SDK level, release name and base OS, joined by commas; if building the text
            // throws, the value stays "".
            androidData ="Product Model: " + Build.MODEL + ","
                    + Build.VERSION.SDK + ","
                    + Build.VERSION.RELEASE + ","
                    + Build.VERSION.BASE_OS ;
        }catch (Exception e){
        }

        String phoneData = "";
        try{
            phoneData = DeviceUtil.getBrand() + ":" + DeviceUtil.getModel();
        }catch (Exception e){
        }

        HashMap<String, Object> params = new HashMap<>();

        params.put("userId", MyApplication.mediaUserId);
        params.put("oaid", oaid);
        params.put("phoneData", phoneData);
        params.put("androidData", androidData);
        params.put("isInstallNum", installNum);
        // A stored OAID passes the earlier check, but a non-positive user id still sends nothing
        // here, so an OAID alone never uploads.
        if (MyApplication.mediaUserId <= 0) {
            return;
        }
        RetrofitService retrofitService = RetrofitService.getInstance();
        retrofitService.create(AppApi.class).checkAppData(params).enqueue(new Callback<RspModel>() {
            @Override
            public void onResponse(Call<RspModel> call, Response<RspModel> response) {
                RspModel result = response.body();
                // A non-success HTTP reply has a null body and leaves the flag unset, so the next
                // call tries again.
                if (result != null && result.isOk()) {
                    PrefUtil.put("usePhoneDataCheck", true);
                }
            }

            @Override
            public void onFailure(Call<RspModel> call, Throwable t) {
                // A failure only logs; the flag stays false and the next call retries.
                Log.d("CallBack", "onFailure: 回调失败");
            }
        });
    }

}
