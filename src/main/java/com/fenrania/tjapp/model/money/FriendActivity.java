/*
 * Shows the current user's friends in a paged list with pull-to-refresh and load-more. loadFriends
 * sends the stored userId and the current page, appends each returned row map to friendList and
 * hands the whole list to the adapter. The page field and friendList are shared by the refresh
 * listener, the load-more listener and the network callback: refresh resets page to 1 and starts a
 * new list before loading, while load-more increments page first. A reply with fewer than 10 rows
 * marks the end of data, and a reported total of 0 swaps the list area for the empty view.
 */
package com.fenrania.tjapp.model.money;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import base.BaseActivity;

import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.fenrania.tjapp.R;
import com.fenrania.tjapp.network.RetrofitService;
import com.fenrania.tjapp.network.request.RspModel;
import com.fenrania.tjapp.network.request.UserApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.support.PrefUtil;

import app.util.ToastUtil;

import app.wallet.FriendAdapter;

public class FriendActivity extends BaseActivity implements View.OnClickListener {
    public RefreshLayout refreshLayout;
    public ListView listView;
    public FriendAdapter friendAdapter;
    public ImageView backButton;
    public LinearLayout emptyLayout, hiddenLayout;
    public TextView emptyText;
    /**
     * Accumulates rows across pages; only a refresh starts it over.
     */
    public ArrayList<Map> friendList = new ArrayList<>();
    /**
     * One-based; the first request, made from initData, asks for page 1.
     */
    public int page = 1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_friend;
    }

    @Override
    public void initData() {
        loadFriends();
    }

    @Override
    public void initView() {
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        listView = findViewById(R.id.app_list);
        emptyLayout = findViewById(R.id.empty_linear);
        emptyText = findViewById(R.id.empText);
        backButton = findViewById(R.id.back_iv);
        hiddenLayout = findViewById(R.id.hidden_li);
        // Needs emptyText, which is assigned a few lines above.
        showEmptyText();
        backButton.setOnClickListener(this);
        // The network callback uses friendAdapter, emptyLayout and refreshLayout, so all of them
        // must be assigned before the first reply to loadFriends arrives.
        friendAdapter = new FriendAdapter(getLayoutInflater());
        listView.setAdapter(friendAdapter);
        initRefresh();
    }

    // 初始化下拉刷新、上拉条加载
    public final void initRefresh() {
        ClassicsHeader classicsHeader = new ClassicsHeader(this);
        refreshLayout.setRefreshHeader(classicsHeader);
        ClassicsFooter classicsFooter = new ClassicsFooter(this);
        refreshLayout.setRefreshFooter(classicsFooter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                System.out.println("");
                // Re-enables load-more after an earlier short page switched it off.
                FriendActivity.this.refreshLayout.resetNoMoreData();
                friendList = new ArrayList<Map>();
                page = 1;
                loadFriends();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Incremented before the request, so after page 1 the next load-more asks for page
                // 2.
                page++;
                loadFriends();
            }
        });
    }


    // 加载好友列表
    public final void loadFriends() {
        UserApi userApi = RetrofitService.getInstance().create(UserApi.class);
        HashMap<String, Object> params = new HashMap<>();
        // Falls back to 0 when no userId is stored.
        Integer userId = PrefUtil.getInt("userId", 0);
        params.put("appType", "2");
        params.put("userId", userId);
        // The page value is read when the request is built, so later changes don't affect a
        // request already sent.
        params.put("page", page);

        Call<RspModel> call = userApi.friendList(params);
        call.enqueue(new Callback<RspModel>() {
            @Override
            public void onFailure(Call<RspModel> call, Throwable t) {
                ToastUtil.showToast("");
                // The callback can't tell which gesture started the request, so it ends both the
                // refresh and the load-more, marked as failed.
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
            }

            @Override
            public void onResponse(Call<RspModel> call, Response<RspModel> response) {
                RspModel rsp = response.body();
                if (rsp != null && rsp.isOk()) {
                    // Checked apart from the row count, so a zero total shows the empty view even
                    // if the data field holds rows.
                    if (rsp.getTotal() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        hiddenLayout.setVisibility(View.GONE);
                    }
                    // Unchecked cast; if data is not a List this line throws ClassCastException.
                    List<Map> maps = (List<Map>) rsp.getData();
                    if (maps != null && maps.size() > 0) {
                        for (Map map : maps) {
                            friendList.add(map);
                        }
                        friendAdapter.setData(friendList);
                    }
                    // Rows arrive in pages of 10: a reply of 7 rows ends loading, while exactly 10
                    // keeps load-more on until a later reply comes back short or with no rows.
                    if (maps == null || maps.size() < 10) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
                // Reached for any reply, including a null body or a not-ok status, so the refresh
                // indicators never stay spinning.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is handled; any other id returns.
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            default:
                return;
        }

    }

    // 空列表提示文字，点击"邀请赚钱"关闭页面
    public final void showEmptyText() {
        ClickableSpan clickReStart = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                finish();
            }
        };
        SpannableString spanString = new SpannableString("-- 暂无好友，快去邀请赚钱吧 --");
        // Offsets 10 to 14 cover exactly the four characters 邀请赚钱, so editing the text means
        // moving these offsets too.
        spanString.setSpan(clickReStart, 10, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        emptyText.setText(spanString);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        emptyText.setMovementMethod(LinkMovementMethod.getInstance());
    }

}
