/*
 * Robolectric tests of the money screen's two paged lists (cash-outs and received income) and its
 * withdraw button. Each test logs in through startHome, credits the backend in cents, opens
 * MoneyActivity and settles. Pulls are simulated on the SmartRefresh layouts, with idle time
 * around each request so the refresh animation can start and finish.
 */
package app.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.AuthTask;
import com.fenrania.tjapp.R;
import com.fenrania.tjapp.model.money.MoneyActivity;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.support.PrefUtil;
import app.support.UserApiClient;
import testing.AppTest;

public class WalletRulesTest extends AppTest {

    /**
     * AuthTask's stubbed authorization is static, so it is cleared after each test to keep it from
     * leaking into the next.
     */
    @After
    public void cancelAuthorization() {
        AuthTask.setAuthorization(null);
    }

    /** The money screen of the logged-in user, credited with these cents first (if any). */
    private MoneyActivity openMoney(long cents) throws InterruptedException {
        startHome();
        if (cents > 0) {
            // The credit goes to the user id that login stored in prefs, so the balance belongs to
            // the screen's user.
            backend.credit(PrefUtil.getInt("userId", 0), cents, "试玩奖励");
        }
        MoneyActivity money = Robolectric.buildActivity(MoneyActivity.class).setup().get();
        settle();
        return money;
    }

    /**
     * Counts the adapter's rows, which is every loaded row and not only those laid out on screen.
     */
    private static int rows(View fragment) {
        return ((ListView) fragment.findViewById(R.id.app_list)).getAdapter().getCount();
    }

    /** A pull (refresh or load-more) and its animation, with the request in between. */
    private static void pull(Runnable gesture) throws InterruptedException {
        // The first idle lets the gesture's animation reach the point where it fires the request,
        // settle answers that request, and the second idle lets the layout finish and return to
        // its resting state.
        gesture.run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void listsComeInPagesOfTenAndEndOnAShorterPage() throws Exception {
        MoneyActivity money = openMoney(0);
        int userId = PrefUtil.getInt("userId", 0);
        // Twelve credits of 10 to 21 cents, each followed by a cash-out that fails because Alipay
        // is unbound and is still listed as a row.
        for (int i = 0; i < 12; i++) {
            backend.credit(userId, i + 10, "试玩奖励");
            UserApiClient.cashOut(1, "alipay", money); // Alipay unbound: a failed row
        }
        settle();
        View history = money.cashOutFragment.getView();
        RefreshLayout layout = money.cashOutFragment.refreshLayout;
        pull(layout::autoRefresh);
        assertEquals(10, rows(history));
        pull(layout::autoLoadMore);
        assertEquals(12, rows(history));
        // autoLoadMore returns false once the last page has come back shorter than ten rows,
        // meaning no more data.
        assertFalse(layout.autoLoadMore());
        pull(layout::autoRefresh);
        // A refresh drops the loaded pages and reloads only the first page of ten.
        assertEquals(10, rows(history));

        money.findViewById(R.id.tagTv2).performClick();
        settle();
        View bills = money.billListFragment.getView();
        assertEquals(10, rows(bills));
        ListView list = bills.findViewById(R.id.app_list);
        // The newest credit comes first: for i = 11 the credit is 11 + 10 = 21 cents, shown as
        // +¥0.21.
        assertEquals("+¥0.21", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.money)).getText().toString());
        backend.failAt("app/getUserReceivedList", 0); // the network drops: the load-more ends, the next one loads page 2
        pull(money.billListFragment.refreshLayout::autoLoadMore);
        assertEquals(RefreshState.None, money.billListFragment.refreshLayout.getState());
        // Passing null clears the failure, so the next load-more asks for page 2 again and
        // succeeds.
        backend.failAt("app/getUserReceivedList", null);
        pull(money.billListFragment.refreshLayout::autoLoadMore);
        assertEquals(12, rows(bills));
        assertFalse(money.billListFragment.refreshLayout.autoLoadMore());
    }

    @Test
    public void noIncomeShowsTheEmptyStateWhoseLinkLeaves() throws Exception {
        MoneyActivity money = openMoney(0);
        money.findViewById(R.id.tagTv2).performClick();
        settle();
        View bills = money.billListFragment.getView();
        assertEquals(View.VISIBLE, bills.findViewById(R.id.empty_linear).getVisibility());
        assertEquals(View.GONE, bills.findViewById(R.id.hidden_li).getVisibility());
        TextView link = bills.findViewById(R.id.empText);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        assertTrue(money.isFinishing());
    }

    @Test
    public void oneWithdrawalAtATimeAndOnlyWithinTheBalance() throws Exception {
        MoneyActivity money = openMoney(300);
        int userId = PrefUtil.getInt("userId", 0);
        AuthTask.setAuthorization("success=true&result_code=200&auth_code=abc&user_id=1");
        money.findViewById(R.id.click_btn).performClick(); // binds Alipay first
        settle();
        assertEquals("立即提现", ((TextView) money.findViewById(R.id.btn_text)).getText().toString());
        // The second tap arrives while the first withdrawal is still pending, so it only shows the
        // in-progress toast.
        money.findViewById(R.id.click_btn).performClick();
        money.findViewById(R.id.click_btn).performClick();
        assertEquals("正在提现，请稍后", ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals("提现成功", ShadowToast.getTextOfLatestToast());
        // All 300 cents are withdrawn, which leaves a balance of 0 and a single cash-out row.
        assertEquals(0, backend.currentMoney(userId));
        assertEquals(1, rows(money.cashOutFragment.getView()));

        // With a balance of 0, neither the button nor a direct 100-cent cash-out adds a row.
        money.findViewById(R.id.click_btn).performClick();
        settle();
        UserApiClient.cashOut(100, "alipay", money);
        settle();
        assertEquals(1, rows(money.cashOutFragment.getView()));
    }

    /** An account id stored as the text "null" (what a bind once stored for a JSON null) is no bound account. */
    @Test
    public void nullTextIdStartsTheBinding() throws Exception {
        MoneyActivity money = openMoney(300);
        PrefUtil.putString("alipayId", "null");
        AuthTask.setAuthorization("success=true&result_code=200&auth_code=abc&user_id=1");
        money.findViewById(R.id.click_btn).performClick();
        settle();
        // The balance is still 300 because the tap ran the Alipay binding instead of a withdrawal.
        assertEquals(300, backend.currentMoney(PrefUtil.getInt("userId", 0)));
        assertTrue(PrefUtil.getString("alipayId", "").startsWith("2088"));
    }
}
