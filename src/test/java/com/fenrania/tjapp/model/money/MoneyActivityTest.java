/*
 * Withdraws a credited balance from the money screen to WeChat and then to Alipay, checking the
 * balance label, toasts, the backend's balance and the withdrawal rows. WeChat is bound by feeding
 * a reply into WXEntryActivity and passing the intent it starts back to the money screen with
 * newIntent. Alipay binding goes through the AuthTask hook. A failed withdrawal is made directly
 * through UserApiClient, so that its row can be retried from the list.
 */
package com.fenrania.tjapp.model.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.AuthTask;
import com.fenrania.tjapp.R;
import com.fenrania.tjapp.model.home.HomeActivity;
import com.fenrania.tjapp.wxapi.WXEntryActivity;
import com.fenrania.tjapp.wxapi.WXUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.support.PrefUtil;
import app.support.UserApiClient;
import testing.AppTest;
import testing.WeChat;

public class MoneyActivityTest extends AppTest {

    /**
     * The Alipay answer is a static hook, so it is cleared after the test.
     */
    @After
    public void cancelAuthorization() {
        AuthTask.setAuthorization(null);
    }

    /** The home tab's withdraw button opens the money screen. */
    static ActivityController<MoneyActivity> openMoney(HomeActivity home) throws InterruptedException {
        home.findViewById(R.id.area1).performClick();
        // The controller is kept so that newIntent can later deliver the WeChat binding to this
        // same screen.
        ActivityController<MoneyActivity> c =
                Robolectric.buildActivity(MoneyActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        settle();
        return c;
    }

    static String text(View from, int id) {
        return ((TextView) from.findViewById(id)).getText().toString();
    }

    /** Row of the withdrawal history as the list draws it. */
    static View row(Activity money, int position) {
        ListView list = money.findViewById(R.id.app_list);
        // Passing a null convertView makes the adapter build a fresh row on each call, so the row
        // reflects the adapter's current data.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void withdrawsToAlipayAndWechatAndRetriesAFailedRow() throws Exception {
        HomeActivity home = startHome();
        int userId = PrefUtil.getInt("userId", 0);
        // Credits 1234 hundredths, which the screen shows as "12.34".
        backend.credit(userId, 1234, "试玩奖励");
        ActivityController<MoneyActivity> controller = openMoney(home);
        MoneyActivity money = controller.get();
        assertEquals("12.34", text(money.getWindow().getDecorView(), R.id.currentMoney));

        // WeChat not bound yet: the tap asks WeChat for a binding code, which comes back through WXEntryActivity.
        WeChat.install();
        money.findViewById(R.id.click_btn_wechart).performClick();
        // STATE_BIND marks the reply as a binding, not a login; WXEntryActivity then starts an
        // activity, and that intent is handed to the open money screen through newIntent.
        Robolectric.buildActivity(WXEntryActivity.class, WeChat.authReply(WXUtil.STATE_BIND, "wxcode1")).create();
        controller.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        settle();
        assertEquals(View.VISIBLE, money.findViewById(R.id.nickNameWechart).getVisibility());

        money.findViewById(R.id.click_btn_wechart).performClick();
        settle();
        assertEquals("提现成功", ShadowToast.getTextOfLatestToast());
        // The whole balance is withdrawn, 1234 down to 0, and the newest row, at position 0, shows
        // ¥12.34.
        assertEquals(0, backend.currentMoney(userId));
        assertEquals("¥12.34", text(row(money, 0), R.id.money));
        assertTrue(text(row(money, 0), R.id.remark).startsWith("提现至微信 微信用户"));
        money.findViewById(R.id.back_iv).performClick();
        // Leaving the screen sets result code 11.
        assertEquals(11, shadowOf(money).getResultCode());

        backend.credit(userId, 500, "试玩奖励");
        money = openMoney(home).get();
        assertEquals("5.00", text(money.getWindow().getDecorView(), R.id.currentMoney));
        // A withdrawal to an unbound Alipay account fails and stays in the list to be retried.
        UserApiClient.cashOut(500, "alipay", money);
        settle();
        assertEquals("提现失败,请先绑定支付宝", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, row(money, 0).findViewById(R.id.fail).getVisibility());

        // The authorisation answer is set before the click, so the Alipay binding succeeds and the
        // button switches to its withdraw label.
        AuthTask.setAuthorization("success=true&result_code=200&auth_code=abc&user_id=1");
        money.findViewById(R.id.click_btn).performClick();
        settle();
        assertEquals("立即提现", text(money.getWindow().getDecorView(), R.id.btn_text));
        // Retrying the failed row succeeds in place: its fail marker hides, it shows ¥5.00, and
        // the list still has only the WeChat row and this one.
        row(money, 0).findViewById(R.id.fail).performClick();
        settle();
        assertEquals("提现成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, row(money, 0).findViewById(R.id.fail).getVisibility());
        assertEquals("¥5.00", text(row(money, 0), R.id.money));
        assertEquals(2, ((ListView) money.findViewById(R.id.app_list)).getAdapter().getCount());
    }
}
