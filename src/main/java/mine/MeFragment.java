/*
 * Fills the Me tab from stored preferences and routes its buttons. Login and settings open screens
 * for a result under HomeActivity's request codes, and the task entry asks the home activity for
 * the task page. initView must run before refresh, because refresh writes to the views found
 * there. refresh is public, so it can be rerun to pick up changed preferences.
 */
package mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenrania.tjapp.R;
import com.fenrania.tjapp.model.home.HomeActivity;
import com.fenrania.tjapp.model.me.LoginActivity;
import com.fenrania.tjapp.model.me.SettingsActivity;

import org.json.JSONException;
import org.json.JSONObject;

import base.BaseFragment;

import app.support.PrefUtil;

/**
 * Me tab: shows the stored user (nick name of the bound account, user id and invite code) and
 * leads to login, the settings screen and the task page. refresh() re-reads the stored values.
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {

    public TextView nickNameText;
    public TextView userIdText;
    public TextView inviteCodeText;
    public TextView loginButton;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_me;
    }

    @Override
    public void initView(View view, Bundle saveInstanceState) {
        nickNameText = view.findViewById(R.id.nickName);
        userIdText = view.findViewById(R.id.user_id);
        inviteCodeText = view.findViewById(R.id.invite_code);
        loginButton = view.findViewById(R.id.login_btn);

        loginButton.setOnClickListener(this);
        view.findViewById(R.id.my_task).setOnClickListener(this);
        view.findViewById(R.id.settings).setOnClickListener(this);
    }

    @Override
    public void initData() {
        refresh();
    }

    // 刷新用户信息
    public void refresh() {
        Boolean isLogin = PrefUtil.getBoolean("isLogin", false);
        String nickName = PrefUtil.getString("alipayNickName", null);
        // The alipay nick name comes first. A missing or empty one falls back to the wechat nick
        // name.
        if (nickName == null || nickName.equals("")) {
            nickName = PrefUtil.getString("wechartNickName", null);
        }
        if (!isLogin) {
            nickNameText.setText("未登录");
            loginButton.setVisibility(View.VISIBLE);
        } else {
            // When the user is logged in but has no nick name, a generic logged-in label is shown
            // instead of a blank.
            nickNameText.setText(nickName != null && !nickName.equals("") ? nickName : "已登录");
            loginButton.setVisibility(View.GONE);
        }

        String id = "";
        String code = "";
        // A missing record parses as an empty object. optString then gives empty id and code, so
        // the labels show only their prefixes.
        String userinfo = PrefUtil.getString("userInfo", "{}");
        try {
            JSONObject userObj = new JSONObject(userinfo);
            id = userObj.optString("id");
            code = userObj.optString("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        userIdText.setText("ID: " + id);
        inviteCodeText.setText("邀请码: " + code);
    }

    @Override
    public void onClick(View v) {
        // A click on any other view does nothing. The task entry casts getActivity() to
        // HomeActivity, so it needs that activity as its host.
        if (v.getId() == R.id.login_btn) {
            // 登录
            startActivityForResult(new Intent(getContext(), LoginActivity.class), HomeActivity.LOGIN_REQUEST_CODE);
        } else if (v.getId() == R.id.settings) {
            // 设置，退出登录时返回 13
            startActivityForResult(new Intent(getContext(), SettingsActivity.class), HomeActivity.LOGINOUT_REQUEST_CODE);
        } else if (v.getId() == R.id.my_task) {
            // 我的任务
            ((HomeActivity) getActivity()).getJxwTaskH5Url();
        }
    }
}
