/*
 * A full-screen popup that binds a friend by code. The constructor inflates the layout and caches
 * its views. show() centres the window over the activity's decor view and only then wires the back
 * and bind clicks, and onClick sends those clicks to dismiss() or bindFriend(). bindFriend() reads
 * the entered code, checks its length and the stored user id, then posts both to the user API
 * asynchronously. It dismisses only when the server answers OK. The activity passed in is kept for
 * show() and is not cleared here.
 */
package app.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenrania.tjapp.R;
import com.fenrania.tjapp.network.RetrofitService;
import com.fenrania.tjapp.network.request.RspModel;
import com.fenrania.tjapp.network.request.UserApi;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.support.PrefUtil;
import app.support.ScreenUtil;

import app.util.DataParseUtil;
import app.util.ToastUtil;

public class BindFriendPopup extends PopupWindow implements View.OnClickListener {


    public TextView tvBack;
    public ImageView ivBack;

    public EditText friendCodeInput;
    public Button  bindButton;

    public Activity activity ;

    @SuppressLint("InflateParams")
    public BindFriendPopup(Activity activity) {
        this.setOutsideTouchable(false);
        // Width and height come from the full display metrics, so the window covers the whole
        // screen.
        DisplayMetrics displaySize = ScreenUtil.getDisplayMetrics(activity);
        int width = displaySize.widthPixels;
        int height = displaySize.heightPixels;
        this.setWidth(width);
        this.setHeight(height);

        View rootView = LayoutInflater.from(activity).inflate(R.layout.window_add_friend_popup, null);
        setContentView(rootView);

        tvBack = rootView.findViewById(R.id.back_tv);
        ivBack = rootView.findViewById(R.id.back_iv);
        friendCodeInput = rootView.findViewById(R.id.friend_code_tv);
        bindButton = rootView.findViewById(R.id.bind_friend);

        this.activity = activity ;
    }


    public final void bindFriend(){
        // The text is not trimmed, so surrounding spaces count toward the length check below.
        String code = friendCodeInput.getText().toString();

        try{
            // friend codes are exactly 8 characters long
            if (DataParseUtil.isEmpty(code) || code.length() != 8){
                ToastUtil.show("");
                return;
            }

            UserApi userApi = RetrofitService.getInstance().create(UserApi.class);
            HashMap  params = new HashMap();
            // 0 is the default when no user id was stored, so it doubles as the not-logged-in
            // marker, and no request is sent in that case.
            Integer id = PrefUtil.getInt("userId", 0);
            if(id == 0){
                ToastUtil.show("用户信息获取失败,请登录在试!");return;
            }
            params.put("userId", id);
            params.put("code", code );
            // The callback runs later on Retrofit's callback thread. On a non-2xx response, body()
            // is null, which lands in the else branch with a null-checked message.
            userApi.bindingFriend(params).enqueue(new Callback<RspModel>() {
                @Override
                public void onResponse(Call<RspModel> call, Response<RspModel> response) {

                    RspModel rspModel  = response.body();

                    if(rspModel!= null  && rspModel.isOk()){
                        ToastUtil.show("绑定好友成功!!!");
                        dismiss();
                    }else{
                        ToastUtil.show(rspModel != null ? rspModel.getMsg() : "");
                    }
                }
                @Override
                public void onFailure(Call<RspModel> call, Throwable t) {
                    ToastUtil.show("");
                }
            })   ;
        }catch (Exception e){
            ToastUtil.show("绑定好友失败!!");
        }


    }
    public void show() {
        this.showAtLocation(activity.getWindow()
                .getDecorView(), Gravity.CENTER, 0, 0);

        // Listeners are attached in show() rather than in the constructor, so the buttons do
        // nothing until show() has run once.
        ivBack.setOnClickListener(this);
        tvBack.setOnClickListener(this);

        bindButton.setOnClickListener(this);

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {

        // Both back controls close the popup. The ids differ, so at most one of the two ifs
        // matches a click.
        if( (v.getId() == R.id.back_iv ) || v.getId() == R.id.back_tv  ){
            dismiss();
        }

        if( ( v.getId() == R.id.bind_friend ) ) {
            bindFriend();
        }
    }
}
