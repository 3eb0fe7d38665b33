/*
 * Feedback screen: the submit button sends the text of opinion_et with the stored userId, 0 when
 * none is stored, in one request. The response's msg is toasted whenever a body arrives, success
 * or not, and only an ok response closes the activity. A network failure shows a fixed toast and
 * keeps the text on screen for another try. Back closes the screen without sending.
 */
package com.fenrania.tjapp.model.me;

import android.view.View;
import android.widget.EditText;

import base.BaseActivity;

import com.fenrania.tjapp.R;
import com.fenrania.tjapp.network.RetrofitService;
import com.fenrania.tjapp.network.request.RspModel;
import com.fenrania.tjapp.network.request.UserApi;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.support.PrefUtil;
import app.util.ToastUtil;

/**
 * Feedback: the text is sent with UserApi.userOpinion; the server's msg is shown, and the screen
 * closes once the server accepted it.
 */
public class OpinionActivity extends BaseActivity implements View.OnClickListener {
    public EditText opinionInput;

    @Override
    public int getLayoutId() {
        return R.layout.activity_opinion;
    }

    @Override
    public void initView() {
        opinionInput = findViewById(R.id.opinion_et);
        findViewById(R.id.back_iv).setOnClickListener(this);
        findViewById(R.id.submit_btn).setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    // 提交意见反馈
    public final void submitOpinion() {
        String content = opinionInput.getText().toString();
        UserApi userApi = RetrofitService.getInstance().create(UserApi.class);
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", PrefUtil.getInt("userId", 0));
        params.put("content", content);
        userApi.userOpinion(params).enqueue(new Callback<RspModel>() {
            @Override
            public void onFailure(Call<RspModel> call, Throwable t) {
                ToastUtil.show("服务器异常!!!");
            }

            @Override
            public void onResponse(Call<RspModel> call, Response<RspModel> response) {
                // Retrofit gives a null body for a non-2xx HTTP status, so such answers show no
                // toast and keep the screen open.
                RspModel rspModel = response.body();
                if (rspModel != null) {
                    ToastUtil.show(rspModel.getMsg());
                }
                if (rspModel != null && rspModel.isOk()) {
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_iv) {
            finish();
        }
        if (v.getId() == R.id.submit_btn) {
            submitOpinion();
        }
    }
}
