/*
 * A full-screen login prompt. The constructor sizes the inner panel to 75% by 40% of the screen
 * and the background image to full width by 60% of the height. It also wires the exit and login
 * clicks and builds the agreement text with clickable spans. showBoundAccount() and
 * showBoundWechat() switch the same content view into a bound-account state, filled from stored
 * nickname and avatar preferences. onClick cancels on anything but the login button or the bound
 * panel, and confirms only while the agreement box is ticked. The activity is held from
 * construction until dismiss() clears it.
 */
package app.popup;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrania.tjapp.R;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import app.web.WebLauncher;

import app.support.PrefUtil;
import app.support.ScreenUtil;

public class LoginPopup extends PopupWindow implements View.OnClickListener {

    public interface LoginListener {
        void onConfirm();

        void onCancel();
    }

    public LoginListener listener;
    public LinearLayout popView, isBindLayout;
    public ImageView bgImage;
    public CheckBox checkBox;

    public TextView checkBoxText;

    public Activity activity;

    public LoginPopup(Activity activity) {
        this.setOutsideTouchable(false);
        DisplayMetrics displaySize = ScreenUtil.getDisplayMetrics(activity);
        int width = displaySize.widthPixels;
        int height = displaySize.heightPixels;
        this.setWidth( width );
        this.setHeight( height );

        View rootView = LayoutInflater.from(activity).inflate(R.layout.window_login_popup, null);
        ImageView gameImage = rootView.findViewById(R.id.gameImage);
        bgImage = rootView.findViewById(R.id.bgImage);
        TextView gameName = rootView.findViewById(R.id.gameName);
        TextView recommend = rootView.findViewById(R.id.recommend);
        checkBox = rootView.findViewById(R.id.checkbox);
        checkBoxText = rootView.findViewById(R.id.checkbox_tv);

        popView = rootView.findViewById(R.id.popView);
        // The cast expects the panel's layout params to be RelativeLayout params; any other parent
        // type would throw ClassCastException here.
        RelativeLayout.LayoutParams popWindowLP = (RelativeLayout.LayoutParams) popView.getLayoutParams();
        // For example, a 1080×2340 screen gives an 810×936 panel and a 1080×1404 background image.
        popWindowLP.width = (int) (width * 0.75);
        popWindowLP.height = (int) (height * 0.4);

        popView.setLayoutParams(popWindowLP);

        RelativeLayout.LayoutParams bgImageLP = (RelativeLayout.LayoutParams) bgImage.getLayoutParams();

        bgImageLP.width = width;
        bgImageLP.height = (int) (height * 0.6);

        bgImage.setLayoutParams(bgImageLP);
        rootView.findViewById(R.id.exit_tv).setOnClickListener(this);
        rootView.findViewById(R.id.login_btn).setOnClickListener(this);

        setContentView(rootView);
        // Must run after checkBoxText is looked up above, because it writes into that view.
        setupAgreement(activity);

        // The agreement starts ticked, so the login button works without an extra tap.
        checkBox.setChecked(true);
        this.activity = activity;
    }

    /**
     * Switches the popup into the bound state using the alipayNickName and alipayAvatar
     * preferences. It must be called before dismiss(), because Glide.with needs the activity
     * field.
     */
    public void showBoundAccount() {

        View rootView = getContentView();

        // The bound panel is routed through onClick like the login button, so tapping it confirms
        // when the agreement is ticked.
        isBindLayout = rootView.findViewById(R.id.isBind);
        isBindLayout.setVisibility(View.VISIBLE);
        isBindLayout.setOnClickListener(this);
        TextView login_text = rootView.findViewById(R.id.login_text);
        login_text.setText("检测到本设备已登录绑定账户");

        ImageView btn_img_logo = rootView.findViewById(R.id.alipay_logo);
        btn_img_logo.setVisibility(View.GONE);


        ImageView btn_img = rootView.findViewById(R.id.btn_img);
        btn_img.setVisibility(View.GONE);

        TextView tv = rootView.findViewById(R.id.login_btn_text);
        tv.setText("");

        TextView nikeName = rootView.findViewById(R.id.nickName);
        nikeName.setText( PrefUtil.getString("alipayNickName", "") );

        ImageView hearderImage = rootView.findViewById(R.id.hearder_img);
        String alipayAvatar =  PrefUtil.getString("alipayAvatar", null);
        // The avatar is loaded only when a non-empty value is stored, and Glide crops it to a
        // circle.
        if(alipayAvatar!= null && !alipayAvatar.equals(""))
            com.bumptech.glide.Glide.with(activity).load(alipayAvatar).apply( com.bumptech.glide.request.RequestOptions.bitmapTransform (new CircleCrop() )).into(hearderImage);
    }

    /**
     * Same switch as showBoundAccount, but it reads the wechartNickName and wechartAvatar
     * preferences and also swaps the type button image.
     */
    public void showBoundWechat() {

        View rootView = getContentView();


        isBindLayout = rootView.findViewById(R.id.isBind);
        isBindLayout.setVisibility(View.VISIBLE);
        isBindLayout.setOnClickListener(this);
        TextView login_text = rootView.findViewById(R.id.login_text);
        login_text.setText("检测到本设备已登录绑定账户");

        ImageView btn_img_logo = rootView.findViewById(R.id.alipay_logo);
        btn_img_logo.setVisibility(View.GONE);


        ImageView btn_img = rootView.findViewById(R.id.btn_img);
        btn_img.setVisibility(View.GONE);

        TextView tv = rootView.findViewById(R.id.login_btn_text);
        tv.setText("");

        TextView nikeName = rootView.findViewById(R.id.nickName);
        nikeName.setText( PrefUtil.getString("wechartNickName", "") );

        ImageView hearderImage = rootView.findViewById(R.id.hearder_img);
        String wechartAvatar =  PrefUtil.getString("wechartAvatar", null);
        if(  wechartAvatar!= null && !wechartAvatar.equals("") )
            com.bumptech.glide.Glide.with(activity).load(wechartAvatar).apply( com.bumptech.glide.request.RequestOptions.bitmapTransform (new CircleCrop() )).into(hearderImage);

        ImageView typeButton = rootView.findViewById(R.id.typeBtn);
        com.bumptech.glide.Glide.with(activity).load( R.mipmap.wechart_btn ).into(typeButton);
    }


    public void setListener(LoginListener listener) {
        this.listener = listener;
    }

    public final void setupAgreement(Activity activity) {

        // The spans capture the activity parameter rather than the field, so they keep working
        // after dismiss() clears the field.
        ClickableSpan span2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebLauncher.open(activity, "");
            }
        };
        ClickableSpan span1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebLauncher.open(activity, "");
            }
        };
        ClickableSpan span3 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebLauncher.open(activity, "");
            }
        };

        SpannableString ss = new SpannableString("");
        // Each span is set only when the text is long enough for its range, because setSpan throws
        // when the end is past the text length. For example, span1 covers characters 5 to 10 and
        // span2 covers 12 to 17.
        if (ss.length() >= 11) ss.setSpan(span1, 5, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (ss.length() >= 18) ss.setSpan(span2, 12, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        checkBoxText.setText(ss);

        // LinkMovementMethod is what delivers taps to the ClickableSpans; without it the text
        // would not respond.
        checkBoxText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void dismiss() {
        super.dismiss();

        activity = null;
    }

    /**
     * Reads the activity field, which dismiss() sets to null, so a dismissed instance has no
     * activity to show over.
     */
    public void show() {
        this.showAtLocation(activity.getWindow()
                .getDecorView(), Gravity.CENTER, 0, 0);
    }

    @Override
    public void onClick(View v) {

        // The exit text, or anything else that is not the login button or the bound panel,
        // dismisses and cancels.
        if (v.getId() != R.id.login_btn && v.getId() != R.id.isBind) {
            this.dismiss();
            if (listener != null) listener.onCancel();
            return;
        }
        // the popup stays open so the user can tick the agreement and try again
        if (!checkBox.isChecked()) {
            Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
            return;
        }
        // Dismissing clears the activity field before onConfirm runs.
        this.dismiss();
        if (listener != null) listener.onConfirm();

    }

}
