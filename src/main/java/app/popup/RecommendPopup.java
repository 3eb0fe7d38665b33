/*
 * A dimming popup, sized to 70% by 50% of the screen, that shows one recommended game from a map
 * with images, name, userNum and moneyNum entries. setRecommendData stores the map and fills the
 * views at once, but only while an activity is held. show(activity) stores the activity, shows the
 * window, fills the views again with coloured counts and dims the host window. dismiss() restores
 * full alpha and drops the activity, and onClick dismisses before calling the listener.
 */
package app.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenrania.tjapp.R;

import com.google.gson.internal.LinkedTreeMap;

import app.support.ScreenUtil;

public class RecommendPopup extends PopupWindow implements View.OnClickListener {

    public Activity activity;

    public ImageView gameImage;
    public TextView gameName, recommendText;

    /**
     * Gson produces LinkedTreeMap when it parses JSON objects into untyped maps; values are read
     * here with get(...).toString().
     */
    public LinkedTreeMap recommendData;

    public interface ConfirmDialogListener {
        void onConfirm();

        void onCancel();
    }

    public ConfirmDialogListener listener;

    @SuppressLint("InflateParams")
    public RecommendPopup(Activity activity) {
        this.setOutsideTouchable(false);
        DisplayMetrics displaySize = ScreenUtil.getDisplayMetrics(activity);
        int width = displaySize.widthPixels;
        int height = displaySize.heightPixels;
        this.setWidth((int) (width * 0.7));
        this.setHeight((int) (height * 0.5));

        View rootView = LayoutInflater.from(activity).inflate(R.layout.window_recommend_popup, null);
        gameImage = rootView.findViewById(R.id.gameImage);
        gameName = rootView.findViewById(R.id.gameName);
        recommendText = rootView.findViewById(R.id.recommend);
        rootView.findViewById(R.id.exit_tv).setOnClickListener(this);
        rootView.findViewById(R.id.agree_btn).setOnClickListener(this);

        setContentView(rootView);
    }

    /**
     * Sets the host window's alpha and the dim-behind flag. It does nothing for a null activity,
     * so a dismiss() before any show() leaves the window alone.
     */
    public final void setWindowAlpha(Activity ctx, float alpha) {
        if (ctx == null) {
            return;
        }
        WindowManager.LayoutParams param = ctx.getWindow().getAttributes();
        param.alpha = alpha;
        ctx.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ctx.getWindow().setAttributes(param);
    }

    public LinkedTreeMap getRecommendData() {
        return recommendData;
    }

    public void setRecommendData(LinkedTreeMap recommendData) {
        this.recommendData = recommendData;
        // Before the first show() the activity is null, so the data is only stored and is rendered
        // later by show().
        if (activity != null && gameName != null && recommendData != null) {
            try {
                com.bumptech.glide.Glide.with(activity).load(recommendData.get("images").toString()).into(gameImage);
                String name = recommendData.get("name").toString();
                // drop the last two characters of the name
                if (name != null) name = name.substring(0, name.length() - 2);
                gameName.setText(name);

                recommendText.setText("" + recommendData.get("userNum").toString() + "" + recommendData.get("moneyNum").toString() + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setListener(ConfirmDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void dismiss() {
        super.dismiss();

        setWindowAlpha(activity, 1f);
        activity = null;
    }

    public void show(Activity activity) {
        this.activity = activity;
        this.showAtLocation(activity.getWindow()
                .getDecorView(), Gravity.CENTER, 0, 0);


        // Rendering is wrapped so that a null map or a missing key only prints the error. The
        // window is already shown and is still dimmed below.
        try {
            com.bumptech.glide.Glide.with(activity).load(recommendData.get("images").toString()).into(gameImage);
            String name = recommendData.get("name").toString();
            if (name != null) name = name.replace("", "");
            gameName.setText(name);


            String userNum = recommendData.get("userNum").toString();
            String moneyNum = recommendData.get("moneyNum").toString();
            SpannableString spannableString = new SpannableString("" + userNum + "" + moneyNum + "");

            // Span offsets are computed from the string lengths. For example, with userNum "12"
            // and moneyNum "300", the first span covers 4 to 6 and the second covers 11 to 14.
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("")), 4, 4 + userNum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("")), 9 + userNum.length(), 9 + userNum.length() + moneyNum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            recommendText.setText(spannableString);

        } catch (Exception e) {
            e.printStackTrace();
        }


        // Dimming happens after the window is shown, and dismiss() undoes it with alpha 1.
        setWindowAlpha(activity, 0.5f);
    }

    @Override
    public void onClick(View v) {

        // Dismissing first restores the host window's alpha before the listener runs; any click
        // other than the agree button counts as cancel.
        this.dismiss();

        if (v.getId() == R.id.agree_btn) {
            if (listener != null) {
                listener.onConfirm();
            }
        } else {
            if (listener != null) {
                listener.onCancel();
            }
        }
    }

}
