/*
 * Shows a centred popup and dims the host activity while it is open. show() places it over the
 * decor view and lowers the activity window's alpha to 0.5; dismiss() restores alpha 1 and then
 * drops the activity reference, so show() needs the activity and must come before dismiss(). A
 * click on either button first dismisses, then calls onConfirm for agree_btn or onCancel for any
 * other view, and only when a listener is set.
 */
package app.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.fenrania.tjapp.R;

import app.support.ScreenUtil;

/**
 * The daily timed-task popup opened by HomeActivity.checkTaskWindow(2). agree_btn confirms,
 * exit_tv cancels; both close the window first.
 */
public class TimedTaskWindow extends PopupWindow implements View.OnClickListener {

    public Activity activity;

    public interface TimedTaskWindowListener {
        void onCancel();

        void onConfirm();
    }

    public TimedTaskWindowListener listener;

    @SuppressLint("InflateParams")
    public TimedTaskWindow(Activity activity) {
        this.setOutsideTouchable(false);
        DisplayMetrics displaySize = ScreenUtil.getDisplayMetrics(activity);
        int width = displaySize.widthPixels;
        int height = displaySize.heightPixels;
        // Example: a 1080 x 2340 display gives a 756 x 936 window; the casts truncate any
        // fraction.
        this.setWidth((int) (width * 0.7));
        this.setHeight((int) (height * 0.4));

        View rootView = LayoutInflater.from(activity).inflate(R.layout.window_timed_task, null);
        rootView.findViewById(R.id.exit_tv).setOnClickListener(this);
        rootView.findViewById(R.id.agree_btn).setOnClickListener(this);
        setContentView(rootView);

        this.activity = activity;
    }

    /**
     * Changes the alpha of the whole activity window and sets FLAG_DIM_BEHIND; a null activity is
     * ignored, so a second dismiss(), which passes null, does nothing here.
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

    public void setListener(TimedTaskWindowListener listener) {
        this.listener = listener;
    }

    public void show() {
        this.showAtLocation(activity.getWindow()
                .getDecorView(), Gravity.CENTER, 0, 0);

        setWindowAlpha(activity, 0.5f);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        setWindowAlpha(activity, 1f);
        activity = null;
    }

    @Override
    public void onClick(View v) {

        // Dismissed before the callback, so the listener runs with the window closed and the
        // activity alpha back at 1.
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
