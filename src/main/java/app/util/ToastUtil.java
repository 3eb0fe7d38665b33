package app.util;

import android.widget.Toast;

import com.fenrania.tjapp.MyApplication;

/**
 * Short toasts through the application context, so callers need no Context.
 */
public class ToastUtil {

    public static void show(String msg) {
        // Like any Toast, it must be called on a thread with a Looper.
        Toast.makeText(MyApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(String msg) {
        show(msg);
    }
}
