/*
 * Runs the cash-out screen, which shows the withdrawable balance, an alipay button, a wechart
 * button and a paged list of past withdrawals drawn through BillAdapter. initView finds the views,
 * wires both buttons and the refresh callbacks, and calls UserApiClient.refreshBinding. initData
 * then loads the first withdrawal page, the balance and the stored account labels. Each button
 * either starts account binding, when no id is stored for its route, or sends the whole
 * pendingAmount through UserApiClient.cashOut and zeroes it. The withdrawing flag blocks a second
 * request from either button until refreshAccountInfo clears it; reload does that along with a new
 * balance fetch and a list refresh.
 */
package app.wallet;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.fenrania.tjapp.R;
import com.fenrania.tjapp.bean.Bean;
import com.fenrania.tjapp.bean.UserWithdrawalBean;
import com.fenrania.tjapp.network.RetrofitService;
import com.fenrania.tjapp.network.request.RspModel;
import com.fenrania.tjapp.network.request.UserApi;
import com.fenrania.tjapp.wxapi.WXUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.support.PrefUtil;
import app.support.UserApiClient;

import app.util.DataParseUtil;
import app.util.ToastUtil;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import com.google.gson.internal.LinkedTreeMap;

import base.BaseFragment;

import alipay.AlipayLogin;

public class WithdrawFragment extends BaseFragment implements View.OnClickListener {

    public ListView listView;

    /**
     * Same adapter as the income list; here its fail-area taps are routed to a retry.
     */
    public BillAdapter adapter;

    public RefreshLayout refreshLayout;

    public ArrayList<Bean> beans = new ArrayList<>();

    /**
     * 页码
     */
    public int page = 1;

    public RelativeLayout clickBtn;
    public RelativeLayout clickBtnWechart;

    /**
     * 可提现的金额
     */
    public int pendingAmount = 0;

    /**
     * 正在提现
     */
    public boolean withdrawing = false;

    /**
     * Shows pendingAmount divided by 100, with two decimals.
     */
    public TextView currentMoneyText;

    public TextView alipayBtnText;
    public TextView alipayNickText;
    public TextView wechartBtnText;
    public TextView wechartNickText;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_cashout;
    }

    @Override
    public void initData() {

        adapter = new BillAdapter(this.getLayoutInflater());
        listView.setAdapter(adapter);

        // Only withdrawal records whose route is "alipay" are retried; taps on rows with other
        // routes do nothing here.
        adapter.setListener(new BillAdapter.OnWithdrawClickListener() {
            @Override
            public void onWithdrawClick(Bean item, int position) {
                if (item instanceof UserWithdrawalBean) {
                    UserWithdrawalBean bean = (UserWithdrawalBean) item;
                    if (bean.getRoute().equals("alipay")) {
                        // The record's id tells UserApiClient which withdrawal to retry.
                        UserApiClient.retryCashOut(item.getId(), getActivity());
                    }
                }
            }
        });

        // 加载提现记录
        loadWithdrawals();
        // 获取当前金额
        getMeMoney();
        // 刷新支付宝和微信绑定信息
        refreshAccountInfo();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.click_btn) {
            String alipayId = PrefUtil.getString("alipayId", null);
            // A missing, empty or "null" id starts the binding flow instead of a withdrawal.
            if (alipayId == null || alipayId.equals("") || alipayId.equals("null")) {
                new AlipayLogin(getActivity()).start();
            } else {
                // One flag covers both routes, so an alipay request in progress also blocks the
                // wechart button, and the reverse.
                if (withdrawing) {
                    ToastUtil.show("正在提现，请稍后");
                    return;
                }
                alipayBtnText.setText("提现中");
                withdrawing = true;
                // Sends the full balance in the same hundredth units getMeMoney stores, then
                // zeroes it so the same amount is not sent twice; getMeMoney sets it again from
                // the server.
                UserApiClient.cashOut(pendingAmount, "alipay", getActivity());
                pendingAmount = 0;
            }
        }
        if (v.getId() == R.id.click_btn_wechart) {
            String wechartId = PrefUtil.getString("wechartId", null);
            // Same missing, empty or "null" test as the alipay branch, here leading to the wechart
            // binding flow.
            if (wechartId == null || wechartId.equals("") || wechartId.equals("null")) {
                WXUtil.bindWechart();
            } else {
                if (withdrawing) {
                    ToastUtil.show("正在提现，请稍后");
                    return;
                }
                // Label and flag stay in the in-progress state until refreshAccountInfo runs.
                wechartBtnText.setText("提现中");
                withdrawing = true;
                UserApiClient.cashOut(pendingAmount, "wechart", getActivity());
                pendingAmount = 0;
            }
        }
    }

    @Override
    public void initView(View view, Bundle saveInstanceState) {

        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        listView = view.findViewById(R.id.app_list);
        currentMoneyText = view.findViewById(R.id.currentMoney);

        clickBtn = view.findViewById(R.id.click_btn);
        alipayBtnText = view.findViewById(R.id.btn_text);
        alipayNickText = view.findViewById(R.id.nickName);

        wechartBtnText = view.findViewById(R.id.btn_text_wechart);
        wechartNickText = view.findViewById(R.id.nickNameWechart);
        clickBtnWechart = view.findViewById(R.id.click_btn_wechart);

        // Both buttons share this fragment's onClick, which tells them apart by view id.
        clickBtn.setOnClickListener(this);
        clickBtnWechart.setOnClickListener(this);

        // 设置下拉刷新
        setupRefresh();

        UserApiClient.refreshBinding(getActivity());
    }

    public void getMeMoney() {

        UserApi userApi = RetrofitService.getInstance().create(UserApi.class);
        HashMap<String, Object> params = new HashMap<>();
        // 0 is sent when no user id has been stored.
        params.put("userId", PrefUtil.getInt("userId", 0));
        userApi.myMoney(params).enqueue(new Callback<RspModel>() {
            @Override
            public void onFailure(Call<RspModel> call, Throwable t) {
                // On failure, pendingAmount and the shown balance keep their previous values.
                ToastUtil.show("服务器异常!!!");
            }

            @Override
            public void onResponse(Call<RspModel> call, Response<RspModel> response) {
                RspModel body = response.body();
                if (null != body && body.isOk()) {
                    LinkedTreeMap data = (LinkedTreeMap) body.getData();
                    // A body without an "id" entry leaves both pendingAmount and the displayed
                    // balance unchanged.
                    if (data != null && data.get("id") != null) {
                        pendingAmount = DataParseUtil.toInt(data.get("currentMoney"));
                        // For example, currentMoney 1050 sets pendingAmount to 1050 and the label
                        // to "10.50".
                        double money = pendingAmount * 0.01;
                        String amount = String.format("%.2f", money);
                        currentMoneyText.setText(amount);
                    }
                }
            }
        });
    }

    public final void setupRefresh() {
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getContext()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refresh) {
                System.out.println("下拉开始");
                // Clears an earlier no-more-data state so load-more works again after the refresh.
                refreshLayout.resetNoMoreData();
                beans = new ArrayList<>();
                page = 1;
                loadWithdrawals();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refresh) {
                // Advanced before the request so that loadWithdrawals sends the next page number.
                page++;
                loadWithdrawals();
            }
        });
    }

    public final void loadWithdrawals() {

        UserApi userApi = RetrofitService.getInstance().create(UserApi.class);
        HashMap<String, Object> params = new HashMap<>();
        Integer userId = PrefUtil.getInt("userId", 0);
        params.put("appType", "2");
        params.put("userId", userId);
        params.put("page", page);
        // Follows the same paging rules as the income list: rows are appended to beans, and the
        // whole list goes to the adapter.
        userApi.myWithdrawal(params).enqueue(new Callback<RspModel>() {
            @Override
            public void onFailure(Call<RspModel> call, Throwable t) {
                ToastUtil.show("服务器异常!!!");
                // the page was not loaded: the next load-more asks for it again
                page--;
                // Both are ended as failed because this callback cannot tell which gesture started
                // the call.
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
            }

            @Override
            public void onResponse(Call<RspModel> call, Response<RspModel> response) {
                RspModel body = response.body();
                if (null != body && body.isOk()) {
                    List<Map> list = (List<Map>) body.getData();
                    if (list != null && list.size() > 0) {
                        for (Map map : list) {
                            beans.add(new UserWithdrawalBean(map));
                        }
                        adapter.setData(beans);
                    }
                    // Fewer than 10 rows, or a null list, is taken as the last page and stops
                    // further load-more.
                    if (list == null || list.size() < 10) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
                // Reached for every response, including non-ok bodies, so the indicators always
                // stop.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    public void refreshAccountInfo() {
        // Clearing the flag here re-enables both buttons each time account info is refreshed, both
        // in initData and in reload.
        withdrawing = false;
        String alipayId = PrefUtil.getString("alipayId", null);
        // When no usable id is stored, the button text and nickname view keep their layout
        // defaults.
        if (alipayId != null && !alipayId.equals("") && !alipayId.equals("null")) {
            alipayBtnText.setText("立即提现");
            String nickname = PrefUtil.getString("alipayNickName", null);
            // A missing nickname is concatenated as the text "null".
            alipayNickText.setText("至支付宝 " + nickname);
            alipayNickText.setVisibility(View.VISIBLE);
        }

        String wechartId = PrefUtil.getString("wechartId", null);
        // Same id test as for alipay; a bound wechart account switches its button to the withdraw
        // label.
        if (wechartId != null && !wechartId.equals("") &&  !wechartId.equals("null") ) {
            wechartBtnText.setText("立即提现");
            String wechartNickName = PrefUtil.getString("wechartNickName", null);
            wechartNickText.setText("至微信 " + wechartNickName);
            wechartNickText.setVisibility(View.VISIBLE);
        }
    }

    public void reload() {
        // 获取当前金额
        getMeMoney();
        refreshAccountInfo();
        refreshLayout.autoRefresh();
    }
}
