/*
 * Fakes the WeChat app for tests using the OpenSDK. install registers a com.tencent.mm package
 * with Robolectric's package manager, signed with the signature read from the SDK itself.
 * authReply builds the Intent that WXEntryActivity receives: a SendAuth response bundle plus the
 * message extras.
 */
package testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.fenrania.tjapp.R;
import com.fenrania.tjapp.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The WeChat app as the OpenSDK sees it: installed with the signature it checks, and its reply to SendAuth. */
public final class WeChat {

    private WeChat() {
    }

    public static void install() throws Exception {
        // The SDK's constant is private, so it is read by reflection; using the SDK's own value
        // keeps the fake signature equal to the one it holds.
        Field sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        sig.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature((String) sig.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    /** WeChat's answer to an authorisation request with this state: a code, sent to WXEntryActivity. */
    public static Intent authReply(String state, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        // The state should be the one the app put in its SendAuth request, which the reply echoes.
        resp.state = state;
        resp.code = code;
        Bundle b = new Bundle();
        resp.toBundle(b);
        // The content, the sdkVersion value and the package name go into both the extras and the
        // checksum call below, so a change to one must be made to both.
        String content = "weixin://sendresp?appid=" + RuntimeEnvironment.getApplication().getString(R.string.wx_app_id);
        return new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(b)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 0x28000000)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0x28000000, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", 1);
    }
}
