/*
 * Builds the home screen's game grid, balance display and scrolling earnings notice from server
 * calls. initData starts the recommended-game request, and any HTTP response to it chains into
 * getMeGame. getMeGame merges the user's own games with that list and only then calls createView,
 * so dataList should be loaded before the user's games are placed. getMeMoney fills the two
 * balance labels and tells HomeActivity which task window to check, while getReflushReceived feeds
 * the notice ticker. Each card built in createView reports clicks to onClick, which resolves the
 * tapped game and asks HomeActivity for its H5 address.
 */
package com.fenrania.tjapp.model.home;

import app.popup.LineView;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrania.tjapp.MyApplication;
import com.fenrania.tjapp.R;
import com.fenrania.tjapp.bean.AppBean;
import com.fenrania.tjapp.model.money.InviteActivity;
import com.fenrania.tjapp.model.money.MoneyActivity;
import com.fenrania.tjapp.model.novice.NoviceActivity;
import com.fenrania.tjapp.network.RetrofitService;
import com.fenrania.tjapp.network.request.AppApi;
import com.fenrania.tjapp.network.request.GameDataApi;
import com.fenrania.tjapp.network.request.RspModel;
import com.fenrania.tjapp.network.request.UserApi;
import com.fenrania.tjapp.widget.GameItem;
import com.fenrania.tjapp.widget.GameItemHigh;
import com.fenrania.tjapp.widget.GameItemWide;
import com.fenrania.tjapp.widget.VerticalTextview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import base.BaseFragment;

import app.support.AppListUtil;
import app.support.PrefUtil;

import display.DensityUtil;

import app.util.DataParseUtil;
import app.util.ToastUtil;

import com.google.gson.internal.LinkedTreeMap;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * area1 and area4 are tap targets. area3, area5, area7 and area8 are the four two-card rows of
     * recommended games. area6 holds the wide user-game cards and area9 the tall ones. area2 is
     * only looked up.
     */
    private LinearLayout area1;
    private LinearLayout area2;
    private LinearLayout area3;
    private LinearLayout area4;
    private LinearLayout area5;
    private LinearLayout area6;
    private LinearLayout area7;
    private LinearLayout area8;
    private LinearLayout area9;

    private TextView totalMoney;
    private TextView currentMoney;
    private TextView novice;
    /**
     * Ticker fed by getReflushReceived; it is started in onResume and stopped in onPause.
     */
    private VerticalTextview moneyNotice;

    private List<AppBean> dataList = new ArrayList<>();// 网络加载的游戏列表
    /**
     * Refilled by getMeGame on each OK response.
     */
    public List<AppBean> myGameList = new ArrayList<>();

    /**
     * Rebuilds the cards from dataList and myGameList, then hands dataList to
     * AppListUtil.uploadAppData. Each area is cleared only when its source list is non-empty, so
     * an empty list leaves the previous cards on screen.
     */
    private void createView() {
        if (dataList.size() > 0) {
            area3.removeAllViews();
            area5.removeAllViews();
            area7.removeAllViews();
            area8.removeAllViews();

            for (int i = 0; i < dataList.size(); i++) {
                AppBean app = dataList.get(i);
                GameItem gameItem = new GameItem(getContext());
                // Zero width with weight 1 makes the two cards of a row split its width equally.
                gameItem.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                gameItem.setOnGameClickListener(this);
                gameItem.setGame(app);
                LinearLayout rowItem = null;
                // Index i goes to row i / 2; for example, i = 5 lands in area7. From the ninth
                // item (i = 8) on, cards are built but skipped, so at most eight appear.
                if (i < 2) {
                    // 第一行
                    rowItem = area3;
                } else if (i < 4) {
                    // 第二行
                    rowItem = area5;
                } else if (i < 6) {
                    // 第三行
                    rowItem = area7;
                } else if (i < 8) {
                    // 第四行
                    rowItem = area8;
                } else {
                    continue;
                }

                rowItem.addView(gameItem);
            }

        }

        if (myGameList.size() > 0) {

            area6.removeAllViews();
            area9.removeAllViews();

            // The first two user games become wide cards in area6 and the next four become tall
            // cards in area9. The loop stops at the seventh, so at most six are shown.
            for (int i = 0; i < myGameList.size(); i++) {
                if (i < 2) {
                    GameItemWide gameItem = new GameItemWide(getContext());
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                    lp.setMargins(0, 10, 0, 10);
                    gameItem.setGameWithRewardButton(myGameList.get(i), false);
                    gameItem.setLayoutParams(lp);
                    gameItem.setOnGameClickListener(this);

                    area6.addView(gameItem);

                    // A divider follows only the first wide card, indented 68 dp from the left
                    // with 8 dp below it, so it separates the two wide cards.
                    if (i == 0) {
                        LineView lineView = new LineView(getContext());
                        LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2, 1);
                        int dp = DensityUtil.dp2px(getContext(), 8);
                        lineLp.setMargins(DensityUtil.dp2px(getContext(), 68), 0, 0, dp);
                        lineView.setLayoutParams(lineLp);
                        lineView.setBackgroundColor(Color.parseColor("#ffdbdee3"));
                        area6.addView(lineView);
                    }

                } else if (i < 6) {
                    GameItemHigh gameItem = new GameItemHigh(getContext());
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                    lp.setMargins(15, 10, 15, 10);
                    gameItem.setGame(myGameList.get(i));
                    gameItem.setLayoutParams(lp);
                    gameItem.setOnGameClickListener(this);

                    area9.addView(gameItem);
                } else {
                    break;
                }
            }
        }
        AppListUtil.uploadAppData(getContext(), dataList);
    }

    /**
     * 获取飘窗
     */
    private void getReflushReceived() {
        AppApi appApi = RetrofitService.getInstance().create(AppApi.class);
        HashMap<String, Object> param = new HashMap<>();
        Call<RspModel> call = appApi.reflushReceived(param);

        call.enqueue(new Callback<RspModel>() {
            @Override
            public void onFailure(Call<RspModel> call, Throwable t) {
                ToastUtil.show("服务器异常!!!");
            }

            @Override
            public void onResponse(Call<RspModel> call, Response<RspModel> response) {
                RspModel rspModel = response.body();
                if (rspModel != null && rspModel.isOk()) {
                    List<String> list = new ArrayList<>();
                    List<Map> mapList = (List<Map>) rspModel.getData();
                    if (mapList != null && mapList.size() > 0) {
                        String amount = null;
                        for (Map data : mapList) {
                            if (data != null) {
                                // receiveGold is read as cents: 50 becomes 0.50, and the line
                                // shows the nickname followed by the 0.50 yuan earned.
                                long cents = DataParseUtil.toLong(data.get("receiveGold"));
                                double yuan = 0.01 * cents;
                                amount = String.format("%.2f", yuan);
                                String str = DataParseUtil.getString(data.get("nickName")) + " 刚刚赚取了" + amount + "元";
                                list.add(str);
                            }
                        }
                    }
                    // When the reply has no usable entries, three fixed lines keep the ticker from
                    // being empty. A failed or non-OK reply leaves the ticker's current lines
                    // unchanged.
                    if (list.size() == 0) {
                        list.add("卖女孩的小火柴  刚刚赚取了0.50元");
                        list.add("善良的山羊  刚刚赚取了0.50元");
                        list.add("微笑的橡皮擦  刚刚赚取了0.50元");
                    }
                    moneyNotice.setTextList(list);
                }
            }
        });
    }

    /**
     * Loads the recommended games for appType 2 and the stored userId (0 when none is stored). A
     * network failure only shows a toast, so the grid is not rebuilt.
     */
    public void getGameData() {
        GameDataApi gameDataApi = RetrofitService.getInstance().create(GameDataApi.class);
        HashMap<String, Object> param = new HashMap<>();
        Integer userId = PrefUtil.getInt("userId", 0);
        param.put("appType", "2");
        param.put("userId", userId);
        Call<RspModel> call = gameDataApi.queryGameForMe(param);

        call.enqueue(new Callback<RspModel>() {
            @Override
            public void onFailure(Call<RspModel> call, Throwable t) {
                ToastUtil.show("服务器异常!!!");
            }

            @Override
            public void onResponse(Call<RspModel> call, Response<RspModel> response) {
                RspModel rspModel = response.body();
                if (rspModel != null && rspModel.isOk()) {
                    // dataList is replaced only on an OK reply; otherwise the previous list is
                    // kept and still passed on to getMeGame.
                    dataList = new ArrayList<>();
                    List<Map> mapList = (List<Map>) rspModel.getData();
                    if (mapList != null && mapList.size() > 0) {
                        for (Map data : mapList) {
                            AppBean appBean = new AppBean(data);
                            dataList.add(appBean);
                        }
                    }
                }
                // Called outside the OK check, so getMeGame runs even when this reply was empty or
                // rejected.
                getMeGame();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    /**
     * Loads the user's own games, removes them from the recommended list, tops the list up to six
     * and calls createView. Because it edits dataList, it depends on getGameData having filled
     * that list; when called from init, it works on whatever dataList already holds.
     */
    public void getMeGame() {
        UserApi userApi = RetrofitService.getInstance().create(UserApi.class);
        HashMap<String, Object> param = new HashMap<>();
        Integer userId = PrefUtil.getInt("userId", 0);
        param.put("appType", "2");
        param.put("userId", userId);
        Call<RspModel> call = userApi.myGameList(param);
        call.enqueue(new Callback<RspModel>() {
            @Override
            public void onFailure(Call<RspModel> call, Throwable t) {
                ToastUtil.show("服务器异常!!!");
            }

            @Override
            public void onResponse(Call<RspModel> call, Response<RspModel> response) {
                // The fragment left its screen before the reply came: nothing to show it on.
                if (getActivity() == null) return;
                RspModel rspModel = response.body();
                if (rspModel != null && rspModel.isOk()) {
                    myGameList = new ArrayList<>();
                    List<Map> mapList = (List<Map>) rspModel.getData();
                    if (mapList != null && mapList.size() > 0) {
                        for (Map data : mapList) {
                            AppBean appBean = new AppBean(data);
                            myGameList.add(appBean);

                            // Drops the first recommended game with the same gameId, so a game is
                            // not shown both as recommended and as the user's. The break ends the
                            // scan right after the removal.
                            for (AppBean innerApp : dataList) {
                                if (innerApp.getGameId().equals(appBean.getGameId())) {
                                    dataList.remove(innerApp);
                                    break;
                                }
                            }
                        }
                    }
                }
                // With fewer than six user games and at least eight recommended ones, games are
                // taken from the end of dataList until myGameList has six. Example: 2 user games
                // and 10 recommended add dataList[9], [8], [7] and [6]. Needing at most six
                // additions from at least eight entries keeps index from going below 2. The added
                // games also stay in dataList.
                if (myGameList.size() < 6 && dataList.size() > 7) {
                    int index = dataList.size() - 1;
                    while (myGameList.size() < 6) {
                        myGameList.add(dataList.get(index));
                        index -= 1;
                    }
                }
                createView();
            }
        });
    }

    /**
     * Fetches the balance and shows totalMoney and currentMoney in yuan. HomeActivity is then
     * asked to check task window 2 when the reply carries an account id, and 1 when it does not.
     * Nothing is called on a failed or non-OK reply.
     */
    public void getMeMoney() {
        UserApi userApi = RetrofitService.getInstance().create(UserApi.class);
        HashMap<String, Object> param = new HashMap<>();
        Integer userId = PrefUtil.getInt("userId", 0);
        // Without a stored userId (0 or less), MyApplication.mediaUserId is sent as the userId.
        userId = userId > 0 ? userId : MyApplication.mediaUserId;
        param.put("userId", userId);
        Call<RspModel> call = userApi.myMoney(param);

        call.enqueue(new Callback<RspModel>() {
            @Override
            public void onFailure(Call<RspModel> call, Throwable t) {
                ToastUtil.show("服务器异常!!!");
            }

            @Override
            public void onResponse(Call<RspModel> call, Response<RspModel> response) {
                // The fragment left its screen before the reply came: nothing to show it on.
                if (getActivity() == null) return;
                RspModel rspModel = response.body();
                if (rspModel != null && rspModel.isOk()) {
                    LinkedTreeMap map = (LinkedTreeMap) rspModel.getData();
                    if (map != null && map.get("id") != null) {
                        // 显示金额
                        Object totalGold = map.get("totalMoney");
                        // Amounts arrive in cents: 1234 becomes 12.34 after the 0.01 factor and
                        // two-decimal formatting.
                        Double total = DataParseUtil.toLongValue(totalGold) * 0.01;
                        String totalString = String.format("%.2f", total);
                        totalMoney.setText(totalString);

                        Object currentGold = map.get("currentMoney");
                        Double current = DataParseUtil.toLongValue(currentGold) * 0.01;
                        String currentString = String.format("%.2f", current);
                        currentMoney.setText(currentString);

                        ((HomeActivity) getActivity()).checkTaskWindow(2);
                    } else {
                        ((HomeActivity) getActivity()).checkTaskWindow(1);
                    }
                }
            }
        });
    }

    /**
     * Refreshes the balance and the user's games without reloading the recommended list.
     */
    public void init() {
        getMeMoney();
        getMeGame();
    }

    /**
     * Starts the recommended-list chain and the ticker request on every load. The balance is
     * fetched here only when the firstLogin preference is true; it defaults to false.
     */
    @Override
    public void initData() {
        getGameData();
        getReflushReceived();

        boolean firstLogin = PrefUtil.getBoolean("firstLogin", false);
        if (!firstLogin) return;

        getMeMoney();

    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        area1 = view.findViewById(R.id.area1);
        area2 = view.findViewById(R.id.area2);
        area3 = view.findViewById(R.id.area3);
        area4 = view.findViewById(R.id.area4);
        area5 = view.findViewById(R.id.area5);
        area6 = view.findViewById(R.id.area6);
        area7 = view.findViewById(R.id.area7);
        area8 = view.findViewById(R.id.area8);
        area9 = view.findViewById(R.id.area9);

        novice = view.findViewById(R.id.novice);
        totalMoney = view.findViewById(R.id.totalMoney);
        currentMoney = view.findViewById(R.id.currentMoney);
        moneyNotice = view.findViewById(R.id.money_notice);


        List<String> list = new ArrayList<>();
        list.add("卖女孩的小火柴  刚刚赚取了0.56元");
        moneyNotice.setTextStyle(10, 5, Color.parseColor("#ff666666"));
        moneyNotice.setTextStillTime(3000);
        moneyNotice.setAnimTime(300);

        area1.setOnClickListener(this);
        area4.setOnClickListener(this);
        novice.setOnClickListener(this);
    }

    /**
     * The three fixed targets open their screens, and the withdraw and invite screens are started
     * for a result under HomeActivity's request codes. Any other view is treated as a game card.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.area1) {
            // 立即提现
            Intent intent = new Intent(getContext(), MoneyActivity.class);
            startActivityForResult(intent, HomeActivity.MONEY_REQUEST_CODE);
        } else if (v.getId() == R.id.area4) {
            // 邀请
            Intent intent = new Intent(getContext(), InviteActivity.class);
            startActivityForResult(intent, HomeActivity.INVITE_REQUEST_CODE);
        } else if (v.getId() == R.id.novice) {
            // 新手指南
            Intent intent = new Intent(getContext(), NoviceActivity.class);
            startActivity(intent);
        } else {
            // The card type supplies the game first, and an AppBean tag overrides it. The bean's
            // platform picks which HomeActivity method builds the H5 address; other platforms do
            // nothing.
            AppBean bean = null;
            if (v instanceof GameItem) {
                GameItem gameItem = (GameItem) v;
                bean = gameItem.getApp();
            }
            if (v instanceof GameItemWide) {
                GameItemWide gameItemWide = (GameItemWide) v;
                bean = gameItemWide.getApp();
            }
            if (v instanceof GameItemHigh) {
                GameItemHigh gameItemHigh = (GameItemHigh) v;
                bean = gameItemHigh.getApp();
            }

            if (v.getTag() != null && v.getTag() instanceof AppBean) {
                System.out.println("----------");
                bean = (AppBean) v.getTag();
            }
            if (bean != null) {
                if (bean.getPlatform().equals("jxw")) {
                    String jxwGameId = bean.getJxwGameId();
                    ((HomeActivity) getActivity()).getJxwGameH5Url(jxwGameId);
                } else if (bean.getPlatform().equals("yw")) {
                    String ywGameId = bean.getYwGameId();
                    ((HomeActivity) getActivity()).getYwGameH5Url(ywGameId);
                }
            }
            // A JSONObject tag is handled separately: its ad_id is passed on as a jxw game id, and
            // a missing key is only printed.
            if (v.getTag() != null && v.getTag() instanceof JSONObject) {
                System.out.println("----------");
                JSONObject jxwApp = (JSONObject) v.getTag();
                try {
                    String gameId = jxwApp.getString("ad_id");
                    ((HomeActivity) getActivity()).getJxwGameH5Url(gameId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stops the ticker while the fragment is not in the foreground; onResume restarts it.
     */
    @Override
    public void onPause() {
        super.onPause();
        moneyNotice.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        moneyNotice.start();
    }
}
