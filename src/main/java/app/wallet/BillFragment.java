/*
 * Shows the user's received-income history as a paged list with pull-to-refresh and load-more.
 * initView binds the views and builds the clickable empty-state text; initData creates a
 * BillAdapter, wires the refresh callbacks and fetches page 1. Each fetch sends the user id and
 * the current page, turns every returned map into a UserReceivedBean, appends it to beans and
 * hands the whole list to the adapter. The page counter and the beans list are shared by the
 * refresh listener, the load-more listener and the network callbacks. Refresh resets both of them,
 * and load-more advances page before fetching.
 */
package app.wallet;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.fenrania.tjapp.R;
import com.fenrania.tjapp.bean.Bean;
import com.fenrania.tjapp.bean.UserReceivedBean;
import com.fenrania.tjapp.network.RetrofitService;
import com.fenrania.tjapp.network.request.RspModel;
import com.fenrania.tjapp.network.request.UserApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.support.PrefUtil;

import app.util.ToastUtil;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import base.BaseFragment;

public class BillFragment extends BaseFragment implements View.OnClickListener {

    public ListView listView;

    public BillAdapter adapter;

    public RefreshLayout refreshLayout;

    /**
     * Accumulates every loaded page; pull-to-refresh replaces it with a fresh list rather than
     * clearing it in place.
     */
    public ArrayList<Bean> beans = new ArrayList<>();

    /**
     * 页码
     */
    public int page = 1;

    /**
     * Shown when the server reports zero records, with hiddenLayout hidden at the same time.
     */
    public LinearLayout emptyLayout;

    public LinearLayout hiddenLayout;

    public TextView emptyText;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_bill;
    }

    @Override
    public void initData() {
        // Relies on initView having run first, since listView and refreshLayout are found there.
        adapter = new BillAdapter(this.getLayoutInflater());
        listView.setAdapter(adapter);
        setupRefresh();
        // The first fetch uses page 1, the field's initial value.
        loadReceived();
    }

    public final void setupRefresh() {
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getContext()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refresh) {
                System.out.println("下拉开始");
                // Clears the no-more-data state left by an earlier short page, so load-more works
                // again after the refresh.
                refreshLayout.resetNoMoreData();
                beans = new ArrayList<>();
                page = 1;
                loadReceived();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refresh) {
                // Advanced before the request so that loadReceived sends the next page number.
                page++;
                loadReceived();
            }
        });
    }

    public void loadReceived() {

        UserApi userApi = RetrofitService.getInstance().create(UserApi.class);
        HashMap<String, Object> params = new HashMap<>();
        // 0 is sent when no user id has been stored.
        Integer userId = PrefUtil.getInt("userId", 0);
        params.put("appType", "2");
        params.put("userId", userId);
        params.put("page", page);
        // enqueue runs the request off the main thread; on Android, Retrofit delivers these
        // callbacks on the main thread, so they can touch views directly.
        userApi.getUserReceivedList(params).enqueue(new Callback<RspModel>() {
            @Override
            public void onFailure(Call<RspModel> call, Throwable t) {
                ToastUtil.show("服务器异常!!!");
                // the page was not loaded: the next load-more asks for it again
                page--;
                // Both are ended as failed because this callback cannot tell whether a refresh or
                // a load-more started the call.
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
            }

            @Override
            public void onResponse(Call<RspModel> call, Response<RspModel> response) {
                RspModel body = response.body();
                if (null != body && body.isOk()) {
                    int total = body.getTotal();
                    // total counts all of the user's records, not just this page; zero switches
                    // the screen to the empty view.
                    if (total == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        hiddenLayout.setVisibility(View.GONE);
                    } else {
                        // Unchecked cast: the response data is expected to be a list of maps, one
                        // per income record.
                        List<Map> list = (List<Map>) body.getData();
                        if (list != null && list.size() > 0) {
                            for (Map map : list) {
                                beans.add(new UserReceivedBean(map));
                            }
                            // The adapter receives the full accumulated list, not only the new
                            // page.
                            adapter.setData(beans);
                        }
                        // A page with fewer than 10 rows is taken as the last one; for example, 7
                        // rows on page 3 stop load-more, while a full page of 10 keeps it on.
                        if (list == null || list.size() < 10) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    }
                }
                // Reached for every response, including non-ok or null bodies, so the refresh and
                // load-more indicators always stop.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initView(View view, Bundle saveInstanceState) {
        listView = view.findViewById(R.id.app_list);
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        emptyLayout = view.findViewById(R.id.empty_linear);
        emptyText = view.findViewById(R.id.empText);
        hiddenLayout = view.findViewById(R.id.hidden_li);

        setupEmptyText();
    }

    public final void setupEmptyText() {

        String needClickText = "快去试玩赚取吧";
        // Offsets count into outputText: the prefix "-- 暂无账单，" is 8 characters long, so
        // needClickText occupies 8 to 15, and 10 to 14 (end exclusive) makes the four characters
        // 试玩赚取 clickable.
        int startIndex = 10;
        int endIndex = 14;
        // 设置蓝色的字体和下划线
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Tapping the link finishes the host activity.
                getActivity().finish();
            }
        };
        String outputText = "-- 暂无账单，" + needClickText + " --";
        SpannableString spannableString = new SpannableString(outputText);
        spannableString.setSpan(clickableSpan, startIndex, endIndex, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        emptyText.setText(spannableString);
        // Without LinkMovementMethod the TextView would not dispatch taps to the ClickableSpan.
        emptyText.setMovementMethod(LinkMovementMethod.getInstance());
    }

}
