/*
 * Shows the user's invite code and friend count, and lets the user copy the code, open the full
 * friend list or share an invite link. initData reads the code from the userInfo JSON preference,
 * then requests the friend list only to show its total. The share button prefers the cached
 * invCode preference and, when that is empty, reads the code from userInfo and stores it for next
 * time. onClick checks the view id against each handled id in turn, and each id matches at most
 * one branch.
 */
package com.fenrania.tjapp.model.money;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.BaseActivity;

import com.fenrania.tjapp.R;
import com.fenrania.tjapp.network.RetrofitService;
import com.fenrania.tjapp.network.request.RspModel;
import com.fenrania.tjapp.network.request.UserApi;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.support.PrefUtil;
import app.support.ShareUtils;

import app.util.ToastUtil;

public class InviteActivity extends BaseActivity implements View.OnClickListener {
    public TextView inviteCode;
    public LinearLayout copyArea, friendArea;
    public ImageView backButton;
    public TextView friendNum;
    public Button inviteButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_invite;
    }

    @Override
    public void initData() {
        // The "{}" default parses, but getString("code") then throws JSONException and the code
        // label stays as the layout set it.
        String userinfo = PrefUtil.getString("userInfo", "{}");
        try {
            JSONObject userObj = new JSONObject(userinfo);
            String code = userObj.getString("code");
            // Depends on initView having already assigned inviteCode.
            inviteCode.setText(code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loadFriendCount();
    }

    @Override
    public void initView() {
        copyArea = findViewById(R.id.copy_area);
        inviteCode = findViewById(R.id.invite_code);
        friendArea = findViewById(R.id.openFriend);
        friendNum = findViewById(R.id.friendNum);
        backButton = findViewById(R.id.back_iv);
        inviteButton = findViewById(R.id.button);
        inviteButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        copyArea.setOnClickListener(this);
        friendArea.setOnClickListener(this);

    }

    // 获取好友数量
    public final void loadFriendCount() {
        UserApi userApi = RetrofitService.getInstance().create(UserApi.class);
        HashMap<String, Object> params = new HashMap<>();
        Integer userId = PrefUtil.getInt("userId", 0);
        params.put("appType", "2");
        // No page is sent, unlike the friend screen; only the total from the reply is used.
        params.put("userId", userId);

        Call<RspModel> call = userApi.friendList(params);
        call.enqueue(new Callback<RspModel>() {
            @Override
            public void onFailure(Call<RspModel> call, Throwable t) {
                ToastUtil.showToast("");
            }

            @Override
            public void onResponse(Call<RspModel> call, Response<RspModel> response) {
                RspModel rsp = response.body();
                if (rsp != null && rsp.isOk()) {
                    int totalNum = rsp.getTotal();
                    // Shows the server's total, 0 for a user with no friends; on failure or a
                    // not-ok reply the label is left unchanged.
                    friendNum.setText(totalNum + "");
                }

            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.copy_area) {
            //邀请码 - 复制
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies whatever the label currently shows, so if loading the code failed it copies
            // the layout's text.
            clipboard.setText(inviteCode.getText()); //把text的值传到剪贴板
            ToastUtil.showToast("");
        }
        if (view.getId() == R.id.openFriend) {
            //好友列表-查看全部
            startActivityForResult(new Intent(this, FriendActivity.class), 0);
        }
        if (view.getId() == R.id.back_iv) {
            finish();
        }
        if (view.getId() == R.id.button) {
            String invCode = PrefUtil.getString("invCode", "");
            // The preference default is "", so the null test and the equals test both send a
            // missing value into the fallback.
            if (invCode == null || invCode.equals("")) {
                String userinfo = PrefUtil.getString("userInfo", "{}");
                try {
                    JSONObject userObj = new JSONObject(userinfo);
                    // If userInfo has no code, this throws, nothing is cached and invCode stays as
                    // read, so the link ends with an empty parameter.
                    invCode = userObj.getString("code");
                    PrefUtil.putString("invCode", invCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            String webPath = "https://share.example/ywh5/invite.html?invCode=";
            String appDesc = "快来趣玩星球和我一起赚钱吧！！ ";
            // The shared text is the description, then the link, with the code appended directly
            // after the query parameter.
            ShareUtils.share(InviteActivity.this, appDesc + webPath + invCode, "");
        }
    }

}
